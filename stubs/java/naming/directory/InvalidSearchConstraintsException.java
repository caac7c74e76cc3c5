/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

import java.naming.NamingException;

public class InvalidSearchConstraintsException extends NamingException {
	public InvalidSearchConstraintsException(String explanation) {
		super(explanation);
	}
}
