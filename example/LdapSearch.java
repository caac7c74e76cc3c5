/*
 * Example: what a program of the java.naming API does with this provider.
 * Opens the context of an LDAP URL and prints each entry that a subtree
 * search finds, with its attributes.
 *
 * Usage: LdapSearch ldap://host:port/dn filter
 */
import java.naming.directory.AttributeEnumeration;
import java.naming.directory.DSContext;
import java.naming.directory.SearchConstraints;
import java.naming.directory.SearchEnumeration;
import java.naming.directory.SearchResult;
import java.util.Properties;

import sun.jndi.ldap.LdapCtxFactory;

public class LdapSearch {

	public static void main(String[] args) throws Exception {
		Properties env = new Properties();
		env.put("jndi.service.url", args[0]);

		// getInitialContext returns null, rather than throwing, for a URL it does not take
		// (another scheme, or the ssl protocol), so check before using the context.
		DSContext ctx = (DSContext)new LdapCtxFactory().getInitialContext(env);
		if (ctx == null) {
			System.err.println("Cannot open " + args[0]);
			System.exit(1);
		}

		SearchConstraints cons = new SearchConstraints();
		cons.setSearchScope(2);	// subtree
		SearchEnumeration results = ctx.search("", args[1], cons);
		while (results.hasMore()) {
			SearchResult result = results.next();
			// Names come relative to the URL's DN; the base entry itself prints as an empty line.
			System.out.println(result.getName());
			AttributeEnumeration attrs = result.getAttributes().getAttributes();
			while (attrs.hasMoreElements()) {
				System.out.println("\t" + attrs.next());
			}
		}
	}
}
