/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

public interface NameParser {
	Name parse(String name) throws NamingException;
}
