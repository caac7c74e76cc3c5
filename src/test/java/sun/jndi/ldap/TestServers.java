package sun.jndi.ldap;

import java.net.InetAddress;
import java.naming.NamingException;
import java.naming.directory.Attribute;
import java.naming.directory.AttributeSet;
import java.naming.directory.SearchConstraints;
import java.naming.directory.SearchEnumeration;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/*
 * In-memory directory servers under o=test for the tests, and helpers.
 */
class TestServers {

	/**
	  * A server on a free port of address, holding the example's entries
	  * when withData is set; cn=admin binds with "secret".
	  */
	static InMemoryDirectoryServer start(String address, boolean withData)
		throws Exception {
		InMemoryDirectoryServerConfig config =
			new InMemoryDirectoryServerConfig("o=test");
		config.addAdditionalBindCredentials("cn=admin", "secret");
		// Port 0 lets the system pick a free port, which getListenPort reports once the server
		// listens.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
			"ldap", InetAddress.getByName(address), 0, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		if (withData) {
			// With true the import clears existing entries first; the path is relative to the
			// working directory.
			server.importFromLDIF(true, "example/test.ldif");
		}
		server.startListening();
		return server;
	}

	static Properties env(InMemoryDirectoryServer server, String dn) {
		Properties env = new Properties();
		// The URL names localhost whatever address start was given, so the server must listen
		// where localhost resolves.
		env.put("jndi.service.url", "ldap://localhost:"
			+ server.getListenPort() + "/" + dn);
		return env;
	}

	/** A set of id, value pairs; a null value adds none. */
	static AttributeSet attrs(String... pairs) {
		AttributeSet set = new AttributeSet();
		// Pairs are read two at a time; an odd count throws on pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			// A repeated id, matched ignoring case, adds to the attribute already there:
			// attrs("sn", "a", "SN", "b") gives one sn with two values.
			Attribute attr = set.getAttribute(pairs[i]);
			if (attr == null) {
				attr = new Attribute(pairs[i]);
				set.addAttribute(attr);
			}
			if (pairs[i + 1] != null) {
				attr.addValue(pairs[i + 1]);
			}
		}
		return set;
	}

	/** The values of id, separated by spaces, or null. */
	static String values(AttributeSet set, String id)
		throws NamingException {
		Attribute attr = set.getAttribute(id);
		if (attr == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = attr.getValues(); e.hasMoreElements();) {
			sb.append(sb.length() > 0 ? " " : "").append(e.nextElement());
		}
		return sb.toString();
	}

	static SearchConstraints cons(int scope, String[] attrs) {
		SearchConstraints cons = new SearchConstraints();
		cons.setSearchScope(scope);
		cons.setReturningAttributes(attrs);
		return cons;
	}

	/** The sorted names of the results. */
	static Vector names(SearchEnumeration results) throws NamingException {
		Vector names = new Vector();
		while (results.hasMore()) {
			names.addElement(results.next().getName());
		}
		// Sorted so the result does not depend on the order in which the server returns entries.
		Collections.sort(names);
		return names;
	}
}
