/*
 * Starts two in-memory LDAP servers and makes ou=remote,o=test on the local one a referral to the
 * same entry on the remote one. It then checks that a context over the local server follows the
 * referral for a lookup and a one-level search. With following switched off, the same lookup must
 * instead throw LdapReferralException carrying the referral URL.
 */
package sun.jndi.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static sun.jndi.ldap.TestServers.cons;
import static sun.jndi.ldap.TestServers.names;
import static sun.jndi.ldap.TestServers.values;

import java.naming.directory.DSContext;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/*
 * Referrals: ou=remote,o=test on one server refers to another server.
 */
public class LdapReferralTest {

	@Test
	public void referralsAreFollowedOrHandedToTheCaller() throws Exception {
		InMemoryDirectoryServer remote = TestServers.start("127.0.0.1", false);
		InMemoryDirectoryServer local = TestServers.start("127.0.0.1", false);
		try {
			// The port is read only after start, because TestServers.start listens on port 0; the
			// trailing slash lets a DN be appended directly.
			String url = "ldap://localhost:" + remote.getListenPort() + "/";
			remote.add("dn: o=test", "objectClass: organization", "o: test");
			remote.add("dn: ou=remote,o=test", "objectClass: organizationalUnit",
				"ou: remote");
			remote.add("dn: cn=x,ou=remote,o=test", "objectClass: person",
				"cn: x", "sn: y");
			local.add("dn: o=test", "objectClass: organization", "o: test");
			// The referral class needs ref, and extensibleObject lets the entry also carry ou.
			local.add("dn: ou=remote,o=test", "objectClass: referral",
				"objectClass: extensibleObject", "ou: remote",
				"ref: " + url + "ou=remote,o=test");

			Properties env = TestServers.env(local, "o=test");
			DSContext ctx = (DSContext)new LdapCtxFactory().getInitialContext(env);
			// The name is relative to o=test from env; the local server answers with a referral,
			// so this passes only if the provider repeats the lookup on the remote server.
			DSContext x = (DSContext)ctx.lookup("cn=x,ou=remote");
			assertEquals("y", values(x.getAttributes(""), "sn"));
			// Scope 1 is one level with all attributes, so only the direct child cn=x is expected.
			assertEquals(Arrays.asList("cn=x"),
				names(ctx.search("ou=remote", "(sn=y)", cons(1, null))));

			env.put("jndi.service.followReferrals", "false");
			ctx = (DSContext)new LdapCtxFactory().getInitialContext(env);
			try {
				ctx.lookup("cn=x,ou=remote");
				fail();
			} catch (LdapReferralException e) {
				// The expected URL is the ref DN with the unresolved part, cn=x, put in front.
				assertEquals(url + "cn=x,ou=remote,o=test",
					((String[])e.getReferralInfo())[0]);
			}
		} finally {
			remote.shutDown(true);
			local.shutDown(true);
		}
	}
}
