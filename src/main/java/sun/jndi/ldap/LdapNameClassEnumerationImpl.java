/*
 * Walks the entries of an LdapResult in order, turning each one into a NameClassPair made of one
 * component of its DN and a class name taken from its objectClass attribute. The constructor fixes
 * the entry count as limit, and posn advances by one on each next().
 */
package sun.jndi.ldap;

import java.naming.Name;
import java.naming.NameClassEnumeration;
import java.naming.NameClassPair;
import java.naming.NamingException;
import java.naming.directory.Attribute;
import java.naming.directory.AttributeEnumeration;
import java.naming.directory.AttributeSet;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

// An implementation of list()
class LdapNameClassEnumerationImpl implements NameClassEnumeration {

    Vector entries;
    int posn;
    int limit;

    LdapNameClassEnumerationImpl(LdapResult answer, String dn,
	Object resultObj, String name) throws NamingException {

	entries = answer.entries;
	// limit is set once, so entries added to the Vector afterwards are never enumerated.
	limit = entries.size();
    }


    /**
     * The next entry is converted to a NameClassPair.
     */

    public Object nextElement() {
	try {
	    return (next());
	} 
	catch(NamingException ne) {
	    // A NamingException from next() comes back as a null element instead of being thrown.
	    return (null);
	}
    }


    public boolean hasMore() throws NamingException {
	return (hasMoreElements());
    }


    public boolean hasMoreElements() {
	if (posn >= limit) {
	    return (false);
	}
	else {
	    return (true);
	}
    }

    public NameClassPair next() throws NamingException {
	if (posn >= limit) {
	    // Reading past the end throws NoSuchElementException, not NamingException.
	    throw new NoSuchElementException("invalid enumeration handle");
	}
	LdapEntry e = (LdapEntry)entries.elementAt(posn);
	posn++;

	// Name: should be relative to parent ...	
	String name = e.DN;
	try {
	    Name parsedName = LdapCtx.parser.parse(name);
	    // Keeps the component at index count-1, so a three-component DN yields component 2; if
	    // parsing fails, the full DN is kept.
	    name = parsedName.getComponent(parsedName.getComponentCount()-1);
	}
	catch(NamingException ne) {
	    ne.printStackTrace();
	}

	// Class name: get from the objectClass attribute
	String className = null;
	AttributeSet attributes = e.attributes;
	AttributeEnumeration ae = attributes.getAttributes();
	while (ae.hasMoreElements()) {
	    Attribute attr = ae.next();
	    if (attr.getAttributeId().equalsIgnoreCase("objectClass")) {
		// The first objectClass attribute decides, and the result is LdapCtx's class name whatever
		// its values; without one, className stays null.
		className = LdapCtxFactory.getObjectClassName(attr.getValues());
		break;
	    }
	}
        return new NameClassPair(name, className);
    }
}
