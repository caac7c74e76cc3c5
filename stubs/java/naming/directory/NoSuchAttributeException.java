/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

import java.naming.Name;
import java.naming.NamingException;

public class NoSuchAttributeException extends NamingException {
	public NoSuchAttributeException(Name resolvedName, Object resolvedObj,
		Name remainingName, String explanation) {
		super(resolvedName, resolvedObj, remainingName, explanation);
	}
}
