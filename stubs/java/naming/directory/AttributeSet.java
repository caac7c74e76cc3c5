/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

import java.util.Enumeration;
import java.util.Vector;

/**
  * The attributes of an object.
  */
public class AttributeSet {
	private Vector attributes = new Vector();

	public void addAttribute(Attribute attr) {
		attributes.addElement(attr);
	}

	/** The attribute with this id, ignoring case, or null. */
	public Attribute getAttribute(String id) {
		for (int i = 0; i < attributes.size(); i++) {
			Attribute attr = (Attribute)attributes.elementAt(i);
			if (attr.getAttributeId().equalsIgnoreCase(id)) {
				return attr;
			}
		}
		return null;
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public AttributeEnumeration getAttributes() {
		final Enumeration e = attributes.elements();
		return new AttributeEnumeration() {
			public boolean hasMoreElements() {
				return e.hasMoreElements();
			}

			public Object nextElement() {
				return e.nextElement();
			}

			public Attribute next() {
				return (Attribute)e.nextElement();
			}
		};
	}
}
