/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

public class PartialResultException extends NamingException {
	public PartialResultException(String explanation) {
		super(explanation);
	}
}
