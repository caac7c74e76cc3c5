/*
 * Runs LdapCtx through its operations against an in-memory directory server that is started once
 * for the class, and checks both results and the exceptions that failures map to. The shared
 * context ctx has its base at o=test, so names in the tests are relative to that DN. Some tests
 * build their own contexts, servers or environments, and global changes (defaultPort, a system
 * property) are undone in finally blocks. Each writing test uses its own common names, so the
 * tests do not depend on running order.
 */
package sun.jndi.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sun.jndi.ldap.TestServers.attrs;
import static sun.jndi.ldap.TestServers.cons;
import static sun.jndi.ldap.TestServers.names;
import static sun.jndi.ldap.TestServers.values;

import java.naming.Binding;
import java.naming.BindingEnumeration;
import java.naming.CompositeName;
import java.naming.InvalidNameException;
import java.naming.Name;
import java.naming.NameAlreadyBoundException;
import java.naming.NameClassEnumeration;
import java.naming.NameClassPair;
import java.naming.NameNotFoundException;
import java.naming.NamingException;
import java.naming.NoPermissionException;
import java.naming.OperationNotSupportedException;
import java.naming.PartialResultException;
import java.naming.directory.AttributeSet;
import java.naming.directory.DSContext;
import java.naming.directory.InvalidSearchFilterException;
import java.naming.directory.ModificationEnumeration;
import java.naming.directory.ModificationItem;
import java.naming.directory.NoSuchAttributeException;
import java.naming.directory.SearchResult;
import java.util.Arrays;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import sun.jndi.url.ldap.ldapURLContextFactory;

/*
 * The jobs of LdapCtx, opened by LdapCtxFactory, against a directory server
 * holding the example's entries. Tests that write do so under ou=scratch.
 */
public class LdapCtxTest {
	static InMemoryDirectoryServer server;
	static Properties env;
	static DSContext ctx;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServers.start("127.0.0.1", true);
		// The parent must exist before any test adds a child below it.
		server.add("dn: ou=scratch,o=test", "objectClass: organizationalUnit",
			"ou: scratch");
		env = TestServers.env(server, "o=test");
		// Opened once and shared by most tests.
		ctx = (DSContext)new LdapCtxFactory().getInitialContext(env);
	}

	@AfterClass
	public static void stop() {
		server.shutDown(true);
	}

	static AttributeSet person(String cn) {
		return attrs("objectClass", "person", "cn", cn, "sn", cn);
	}

	static void addPerson(String cn) throws Exception {
		server.add("dn: cn=" + cn + ",ou=scratch,o=test", "objectClass: person",
			"cn: " + cn, "sn: " + cn);
	}

	@Test
	public void initialContextBindsAsPrincipalAtUrlDn() throws Exception {
		Properties env = TestServers.env(server, "ou=people,o=test");
		// Relative names resolve against the URL's DN, so cn=Alice Smith here means cn=Alice
		// Smith,ou=people,o=test.
		env.put("jndi.security.principal", "cn=admin");
		env.put("jndi.security.credentials", "secret");
		DSContext people = (DSContext)new LdapCtxFactory().getInitialContext(env);
		assertEquals("Smith", values(people.getAttributes("cn=Alice Smith"), "sn"));

		// A wrong password must make opening the context fail, not a later operation.
		env.put("jndi.security.credentials", "wrong");
		try {
			new LdapCtxFactory().getInitialContext(env);
			fail();
		} catch (NamingException e) {
		}
	}

	@Test
	public void otherSchemeOrSslGivesNull() throws Exception {
		Properties env = new Properties();
		env.put("jndi.service.url", "http://localhost:" + server.getListenPort());
		// An unknown scheme and ssl are not errors: the factory answers null, as the example
		// program checks.
		assertNull(new LdapCtxFactory().getInitialContext(env));
		env = TestServers.env(server, "o=test");
		env.put("jndi.security.protocol", "ssl");
		assertNull(new LdapCtxFactory().getInitialContext(env));
	}

	@Test
	public void objectInstanceNamesBelowDnAndUrlDn() throws Exception {
		// The name is relative to the environment URL's DN, o=test.
		DSContext people = (DSContext)new LdapCtxFactory()
			.getObjectInstance("ou=people", env);
		assertEquals("Jones", values(people.getAttributes("cn=Bob Jones"), "sn"));
		// a URL whose DN is empty adds nothing to dn
		people = (DSContext)new LdapCtxFactory().getObjectInstance("ou=people,o=test",
			TestServers.env(server, ""));
		assertEquals("Jones", values(people.getAttributes("cn=Bob Jones"), "sn"));
	}

	@Test
	public void lookupGivesContextOfEntry() throws Exception {
		DSContext alice = (DSContext)ctx.lookup("cn=Alice Smith,ou=people");
		assertEquals("Smith", values(alice.getAttributes(""), "sn"));
		// lookupLink also returns a context for the entry.
		assertTrue(ctx.lookupLink("ou=people") instanceof LdapCtx);
		try {
			ctx.lookup("cn=Nobody,ou=people");
			fail();
		} catch (NameNotFoundException e) {
		}
	}

	@Test
	public void listGivesEachChildOnce() throws Exception {
		// Names come relative to ou=people, Alice before Bob; joining them with ';' catches both
		// duplicates and a wrong order.
		NameClassEnumeration list = ctx.list("ou=people");
		String names = "";
		while (list.hasMore()) {
			NameClassPair pair = list.next();
			assertEquals("sun.jndi.ldap.LdapCtx", pair.getClassName());
			names += pair.getName() + ";";
		}
		assertEquals("cn=Alice Smith;cn=Bob Jones;", names);

		BindingEnumeration bindings = ctx.listBindings("ou=people");
		names = "";
		while (bindings.hasMore()) {
			Binding binding = bindings.next();
			// Reading cn from each binding's object shows that the object is a context bound to
			// that child.
			names += values(((DSContext)binding.getObject()).getAttributes(""),
				"cn") + "=" + binding.getName() + ";";
		}
		assertEquals("Alice Smith=cn=Alice Smith;Bob Jones=cn=Bob Jones;", names);
	}

	@Test
	public void getAttributesGivesAllOrThoseNamed() throws Exception {
		AttributeSet all = ctx.getAttributes("cn=Bob Jones,ou=people");
		assertEquals("Jones", values(all, "sn"));
		assertEquals("555-0202", values(all, "telephoneNumber"));
		// Naming attribute ids restricts the result to exactly those attributes.
		AttributeSet some = ctx.getAttributes("cn=Bob Jones,ou=people",
			new String[] {"sn"});
		assertEquals(1, some.getAttributeCount());
		assertEquals("Jones", values(some, "sn"));
	}

	@Test
	public void bindAndCreateSubcontextAddEntries() throws Exception {
		ctx.bind("cn=Carol,ou=scratch", null, person("Carol"));
		assertEquals("Carol", values(ctx.getAttributes("cn=Carol,ou=scratch"), "sn"));
		DSContext dave = ctx.createSubcontext("cn=Dave,ou=scratch", person("Dave"));
		assertEquals("Dave", values(dave.getAttributes(""), "cn"));
		try {
			// The server's refusal of a second entry at the same DN maps to
			// NameAlreadyBoundException.
			ctx.bind("cn=Carol,ou=scratch", null, person("Carol"));
			fail();
		} catch (NameAlreadyBoundException e) {
		}
		try {
			// An entry with no attributes is refused, and nothing is left behind on the server.
			ctx.createSubcontext("cn=Eve,ou=scratch", new AttributeSet());
			fail();
		} catch (NamingException e) {
			assertNull(server.getEntry("cn=Eve,ou=scratch,o=test"));
		}
		// a DN and values of 128 characters and more
		String name = "Carol".repeat(40);
		// At 200 characters, the DN and values need BER's multi-byte length form, which lengths of
		// 128 and more use.
		ctx.bind("cn=" + name + ",ou=scratch", null, person(name));
		assertEquals(name, server.getEntry("cn=" + name + ",ou=scratch,o=test")
			.getAttributeValue("sn"));
	}

	@Test
	public void modifyAttributesByModeOrItems() throws Exception {
		addPerson("Frank");
		String frank = "cn=Frank,ou=scratch";
		// Mode 1 adds telephoneNumber 1 and descriptions a and b, mode 2 replaces the number with
		// 2, and mode 3 removes only description a, leaving 2 and b as asserted below.
		ctx.modifyAttributes(frank, 1, attrs("telephoneNumber", "1",
			"description", "a", "description", "b"));
		ctx.modifyAttributes(frank, 2, attrs("telephoneNumber", "2"));
		ctx.modifyAttributes(frank, 3, attrs("description", "a"));
		AttributeSet set = ctx.getAttributes(frank);
		assertEquals("2", values(set, "telephoneNumber"));
		assertEquals("b", values(set, "description"));

		// Mode 3 with no value removes the whole description attribute; mode 1 adds seeAlso.
		ctx.modifyAttributes(frank, new ModificationEnumeration(
			new ModificationItem[] {
				new ModificationItem(3, attrs("description", null)
					.getAttribute("description")),
				new ModificationItem(1, attrs("seeAlso", "cn=x")
					.getAttribute("seeAlso"))}));
		// The assertions below show that rebind replaced sn and kept seeAlso.
		ctx.rebind(frank, null, attrs("sn", "Franklin"));
		set = ctx.getAttributes(frank);
		assertNull(values(set, "description"));
		assertEquals("cn=x", values(set, "seeAlso"));
		assertEquals("Franklin", values(set, "sn"));
	}

	@Test
	public void renameKeepsParent() throws Exception {
		addPerson("Gina");
		// The new name is only an RDN; the entry stays under ou=scratch.
		ctx.rename("cn=Gina,ou=scratch", "cn=Gin");
		assertEquals("Gina", values(ctx.getAttributes("cn=Gin,ou=scratch"), "sn"));
		assertNull(server.getEntry("cn=Gina,ou=scratch,o=test"));
	}

	@Test
	public void unbindAndDestroySubcontextDelete() throws Exception {
		addPerson("Hal");
		addPerson("Ida");
		// Both calls delete the entry.
		ctx.unbind("cn=Hal,ou=scratch");
		ctx.destroySubcontext("cn=Ida,ou=scratch");
		assertNull(server.getEntry("cn=Hal,ou=scratch,o=test"));
		assertNull(server.getEntry("cn=Ida,ou=scratch,o=test"));
	}

	@Test
	public void searchByAttributesEscapesValues() throws Exception {
		assertEquals(Arrays.asList("cn=Alice Smith"),
			names(ctx.search("ou=people", attrs("sn", "Smith"))));
		// '*' is taken as itself
		assertEquals(Arrays.asList("cn=Bob Jones"), names(ctx.search("ou=people",
			attrs("description", "user*", "sn", null), new String[] {"cn"})));
		// Asking only for cn returns one attribute, even though the search matched on description.
		assertEquals(1, ctx.search("ou=people", attrs("description", "user*"),
			new String[] {"cn"}).next().getAttributes().getAttributeCount());
	}

	@Test
	public void searchByFilterInScopeRelativeToBase() throws Exception {
		// Scope 0 returns the base itself, whose name relative to the base is empty; scope 1
		// returns only the children; scope 2 returns the base and everything below it.
		assertEquals(Arrays.asList(""),
			names(ctx.search("ou=people", "(objectClass=*)", cons(0, null))));
		assertEquals(Arrays.asList("ou=people", "ou=scratch"),
			names(ctx.search("", "(ou=*)", cons(1, null))));
		assertEquals(Arrays.asList("", "cn=Alice Smith", "cn=Bob Jones"),
			names(ctx.search("ou=people", "(objectClass=*)", cons(2, null))));
		SearchResult result = ctx.search("ou=people", "(sn=Jones)",
			cons(1, new String[] {"telephoneNumber", "objectClass"})).next();
		// Each result carries a context for its entry as its object.
		assertTrue(result.getObject() instanceof LdapCtx);
		AttributeSet set = result.getAttributes();
		assertEquals(2, set.getAttributeCount());
		assertEquals("555-0202", values(set, "telephoneNumber"));
		try {
			// A missing search base is reported as NameNotFoundException, not as an empty result.
			ctx.search("ou=nobody", "(objectClass=*)", cons(1, null));
			fail();
		} catch (NameNotFoundException e) {
		}
	}

	@Test
	public void filtersOfEachKind() throws Exception {
		// LdapClient.unescape runs after the value has been scanned for '*'. So (description=\\2a)
		// is an equality test for a literal star and matches nothing, while user\\2a matches Bob's
		// literal user*. \\2A shows that hex case does not matter, and (& (sn=Smith)(cn=*)) shows
		// that spaces after the operator are skipped.
		String[][] cases = {
			{"(sn=Smith)", "A"}, {"sn=Jones", "B"},
			{"(&(objectClass=person)(sn=Jones))", "B"},
			{"(& (sn=Smith)(cn=*))", "A"}, {"(|(sn=Smith)(sn=Jones))", "AB"},
			{"(!(sn=Smith))", "B"}, {"(cn=Al*)", "A"}, {"(cn=*ice*)", "A"},
			{"(cn=*Jones)", "B"}, {"(cn=A*e*th)", "A"}, {"(sn>=K)", "A"},
			{"(sn<=K)", "B"}, {"(description=*)", "AB"},
			{"(description=\\2a)", ""}, {"(description=user\\2a)", "B"},
			{"(description=admin \\28lead\\29)", "A"}, {"(description=user\\2A*)", "B"},
		};
		for (int i = 0; i < cases.length; i++) {
			String found = "";
			java.util.Iterator it = names(ctx.search("ou=people", cases[i][0],
				cons(1, null))).iterator();
			while (it.hasNext()) {
				// The fourth character of a relative name, as A from cn=Alice Smith, stands for
				// that entry.
				found += ((String)it.next()).substring(3, 4);
			}
			assertEquals(cases[i][0], cases[i][1], found);
		}
		try {
			// the server has no approximate matching, and says so
			ctx.search("ou=people", "(sn~=Jones)", cons(1, null));
			fail();
		} catch (InvalidSearchFilterException e) {
		}
		// Each fails in LdapClient.encodeFilter. In (sn=Smith no ')' is found, so substring
		// throws; (&(sn=a) runs off the end; \\zz is not hex; (sn=a)) leaves text after the end;
		// and (=a) has no attribute, so charAt(-1) throws. Each runtime exception becomes
		// InvalidSearchFilterException.
		String[] bad = {"(sn=Smith", "(&(sn=a)", "(sn=\\zz)", "(sn=a))", "(=a)"};
		for (int i = 0; i < bad.length; i++) {
			try {
				ctx.search("ou=people", bad[i], cons(1, null));
				fail(bad[i]);
			} catch (NamingException e) {
				// The filter exception reaches the caller as the root cause of a NamingException.
				assertTrue(bad[i], e.getRootCause()
					instanceof InvalidSearchFilterException);
			}
		}
	}

	@Test
	public void searchWithArgumentsEscapesStrings() throws Exception {
		// Arguments are escaped before substitution, so user* matches only the literal value and *
		// is no presence test.
		assertEquals(Arrays.asList("cn=Bob Jones"), names(ctx.search("ou=people",
			"(description={0})", new Object[] {"user*"}, cons(1, null))));
		assertEquals(Arrays.asList(), names(ctx.search("ou=people",
			"(sn={0})", new Object[] {"*"}, cons(1, null))));
	}

	@Test
	public void returnCodesGiveTheirExceptions() throws Exception {
		Object[][] cases = {
			{32, NameNotFoundException.class}, {68, NameAlreadyBoundException.class},
			{50, NoPermissionException.class}, {16, NoSuchAttributeException.class},
			{18, InvalidSearchFilterException.class}, {34, InvalidNameException.class},
			{53, OperationNotSupportedException.class}, {10, LdapReferralException.class},
			{9, PartialResultException.class}, {0, NamingException.class},
		};
		// processReturnCode is static and is called directly, with no server.
		LdapResult res = new LdapResult();
		CompositeName name = new CompositeName("cn=x");
		for (int i = 0; i < cases.length; i++) {
			res.status = ((Integer)cases[i][0]).intValue();
			try {
				LdapCtx.processReturnCode(res, null, null, name, null, "o=test");
			} catch (NamingException e) {
				assertEquals(cases[i][1], e.getClass());
			}
		}
		res.status = 99;
		try {
			LdapCtx.processReturnCode(res, null, null, name, null, "o=test");
		} catch (NamingException e) {
			// A code missing from the table gives a generic message that holds the number.
			assertEquals("Unknown return code ( 99)", e.getMessage());
		}
		res.status = 9;
		// For status 9, the referral URLs come from the lines of errorMessage after the first.
		res.errorMessage = "referred\nldap://a/o=test\nldap://b/o=test";
		try {
			LdapCtx.processReturnCode(res, null, null, name, null, "o=test");
		} catch (LdapReferralException e) {
			assertEquals(Arrays.asList("ldap://a/o=test", "ldap://b/o=test"),
				Arrays.asList((String[])e.getReferralInfo()));
		}
		res.errorMessage = "referred";
		try {
			LdapCtx.processReturnCode(res, null, null, name, null, "o=test");
			fail();
		} catch (LdapReferralException e) {
			// With no URL lines, the referral exception still comes, with an empty array.
			assertEquals(0, ((String[])e.getReferralInfo()).length);
		}
	}

	@Test
	public void unsupportedOperationsSaySo() throws Exception {
		LdapCtx c = (LdapCtx)ctx;
		// Seven operations, one per case, each of which must refuse with
		// OperationNotSupportedException.
		for (int i = 0; i < 7; i++) {
			try {
				switch (i) {
				case 0: c.bind("cn=x", "x"); break;
				case 1: c.rebind("cn=x", "x"); break;
				case 2: c.createSubcontext("cn=x"); break;
				case 3: c.getSchema(""); break;
				case 4: c.getSchemaClassDefinition("person"); break;
				case 5: c.addToEnvironment(new Properties()); break;
				default: c.removeFromEnvironment(new Properties());
				}
				fail("operation " + i);
			} catch (OperationNotSupportedException e) {
			}
		}
		// The == check shows that getEnvironment returns the very Properties object that was
		// passed in.
		assertTrue(((LdapCtx)new LdapCtxFactory().getInitialContext(env))
			.getEnvironment() == env);
	}

	@Test
	public void namesParseLeafLastAndComposeInDnOrder() throws Exception {
		// Escaped and quoted commas do not split, and spaces around RDNs are trimmed. That leaves
		// three components, with o=test as component 0.
		Name dn = ctx.getNameParser("").parse("cn=a\\,b, ou=\"x,y\" ,o=test");
		assertEquals(3, dn.getComponentCount());
		assertEquals("o=test", dn.getComponent(0));
		assertEquals("cn=a\\,b", dn.getComponent(2));
		// getSuffix(1) keeps components 1 and 2, and getPrefix(2) keeps 0 and 1; each is printed
		// leaf first.
		assertEquals("cn=a\\,b,ou=\"x,y\"", dn.getSuffix(1).toString());
		assertEquals("ou=\"x,y\",o=test", dn.getPrefix(2).toString());
		assertTrue(dn.isPrefix(LdapCtx.parser.parse("o=test")));
		assertEquals(0, LdapCtx.parser.parse("").getComponentCount());
		// composeName puts the name before the prefix, in DN order.
		assertEquals("cn=a,o=x", ((LdapCtx)ctx).composeName("cn=a", "o=x"));
	}

	@Test
	public void policiesMapCompositeNames() throws Exception {
		Properties env = TestServers.env(server, "o=test");
		// Each line maps a name to an RDN, tab-separated; the environment's value takes precedence
		// over the system property set next.
		env.put("jndi.ldap.policies", "people\tou=people\nstaff\tou=scratch");
		System.setProperty("jndi.ldap.policies", "people\tou=scratch");
		try {
			LdapCtx c = (LdapCtx)new LdapCtxFactory().getInitialContext(env);
			assertEquals("Smith", values(c.getAttributes("people/cn=Alice Smith"), "sn"));
			// people and staff are mapped and joined leaf first after the leading a/x, giving
			// c,ou=scratch,ou=people,a/x. A name with no mapped component comes back unchanged.
			assertEquals("c,ou=scratch,ou=people,a/x",
				c.composeName("a/x/people/staff/c", ""));
			assertEquals("a/b", c.composeName("a/b", ""));
			// without policies in the environment, the system property's
			c = (LdapCtx)new LdapCtxFactory().getInitialContext(
				TestServers.env(server, "o=test"));
			assertEquals("cn=x,ou=scratch", c.composeName("people/cn=x", ""));
		} finally {
			// The property is global to the JVM, so it is cleared even when an assertion fails.
			System.clearProperty("jndi.ldap.policies");
		}
	}

	@Test
	public void urlContextsTakeWholeUrls() throws Exception {
		String url = "ldap://localhost:" + server.getListenPort() + "/";
		ldapURLContextFactory factory = new ldapURLContextFactory();
		// With no name, the factory gives a context that takes whole URLs as names.
		DSContext any = (DSContext)factory.getObjectInstance(null, env);
		assertEquals("Smith", values(any.getAttributes(
			url + "cn=Alice Smith,ou=people,o=test"), "sn"));
		assertTrue(any.lookup(url + "ou=people,o=test") instanceof LdapCtx);
		DSContext people = (DSContext)factory.getObjectInstance(
			url + "ou=people,o=test", env);
		assertEquals("Jones", values(people.getAttributes("cn=Bob Jones"), "sn"));
		// Port 1 has no server, so the context comes from the second URL.
		people = (DSContext)factory.getObjectInstance(new String[] {
			"ldap://localhost:1/o=test", url + "ou=people,o=test"}, env);
		assertEquals("Jones", values(people.getAttributes("cn=Bob Jones"), "sn"));
	}

	@Test
	public void baseScopeAttrValueIsComparedOnTheFullName() throws Exception {
		// At base scope, a filter without parentheses matches only when the base entry's own value
		// does.
		assertEquals(Arrays.asList(""), names(ctx.search("cn=Alice Smith,ou=people",
			"sn=Smith", cons(0, null))));
		assertEquals(Arrays.asList(), names(ctx.search("cn=Alice Smith,ou=people",
			"sn=Jones", cons(0, null))));
	}

	@Test
	public void urlHostWithoutPortIsUsed() throws Exception {
		InMemoryDirectoryServer other = TestServers.start("127.0.0.2", true);
		// defaultPort is static and serves URLs without a port; it is restored in finally so that
		// other tests see the usual value.
		int port = LdapCtx.defaultPort;
		LdapCtx.defaultPort = other.getListenPort();
		try {
			Properties env = new Properties();
			env.put("jndi.service.url", "ldap://127.0.0.2/o=test");
			DSContext c = (DSContext)new LdapCtxFactory().getInitialContext(env);
			assertEquals("Smith", values(c.getAttributes("cn=Alice Smith,ou=people"), "sn"));
		} finally {
			LdapCtx.defaultPort = port;
			other.shutDown(true);
		}
	}

	@Test(timeout = 20000)
	public void aFailedConnectionEndsItsReaderAndFailsOperations()
		throws Exception {
		InMemoryDirectoryServer other = TestServers.start("127.0.0.1", true);
		LdapBinding ldap = new LdapClient("localhost", other.getListenPort(),
			null, null).ldap;
		// Closing the input stream ends the binding's reader; join waits up to 5 seconds for it.
		ldap.inStream.close();
		ldap.join(5000);
		assertFalse(ldap.isAlive());

		DSContext c = (DSContext)new LdapCtxFactory().getInitialContext(
			TestServers.env(other, "o=test"));
		// After shutdown, the operation must fail rather than hang. LdapClient.exchange checks
		// isAlive after each one-second wait for a reply, and the 20 second timeout bounds the
		// test.
		other.shutDown(true);
		try {
			c.getAttributes("");
			fail();
		} catch (NamingException e) {
		}
	}
}
