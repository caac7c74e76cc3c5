/*
 * Pairs an entry's DN with its AttributeSet; the list and search enumerations read both fields
 * directly, and dump() writes the DN to standard error.
 */
package sun.jndi.ldap;

import java.naming.directory.AttributeEnumeration;
import java.naming.directory.AttributeSet;
import java.util.Enumeration;

/*
 * LDAP Search Entry representation.
 *
 * @see LdapSearchEnumerationImpl
 */
class LdapEntry {
    String DN;
    AttributeSet attributes;

    LdapEntry(String DN, AttributeSet attributes) {
	this.DN = DN;
	this.attributes = attributes;
    }

    void dump() {
	System.err.println("DN: " + DN);
	AttributeEnumeration ae = attributes.getAttributes();
	while (ae.hasMoreElements()) {
	    ae.next().toString();
	}
    }
}
