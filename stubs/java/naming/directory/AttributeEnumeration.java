/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

import java.util.Enumeration;

public interface AttributeEnumeration extends Enumeration {
	Attribute next();
}
