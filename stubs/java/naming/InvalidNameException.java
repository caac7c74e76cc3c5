/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

public class InvalidNameException extends NamingException {
	public InvalidNameException(String name, String explanation) {
		super(null, null, new CompositeName(name), explanation);
	}
}
