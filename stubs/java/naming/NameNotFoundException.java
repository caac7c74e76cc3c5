/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

public class NameNotFoundException extends NamingException {
	public NameNotFoundException(Name resolvedName, Object resolvedObj,
		Name remainingName, String explanation) {
		super(resolvedName, resolvedObj, remainingName, explanation);
	}
}
