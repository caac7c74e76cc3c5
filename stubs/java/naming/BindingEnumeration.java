/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

import java.util.Enumeration;

public interface BindingEnumeration extends Enumeration {
	boolean hasMore() throws NamingException;

	Binding next() throws NamingException;
}
