/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

import java.naming.NamingException;

public class InvalidSearchFilterException extends NamingException {
	public InvalidSearchFilterException(String explanation) {
		super(explanation);
	}
}
