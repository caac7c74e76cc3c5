/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

import java.naming.NamingException;
import java.util.Enumeration;

public interface SearchEnumeration extends Enumeration {
	boolean hasMore() throws NamingException;

	SearchResult next() throws NamingException;
}
