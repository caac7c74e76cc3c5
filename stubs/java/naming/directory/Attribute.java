/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

import java.naming.NamingException;
import java.util.Enumeration;
import java.util.Vector;

/**
  * An attribute: its id and its values.
  */
public class Attribute {
	private String id;
	private Vector values = new Vector();

	public Attribute(String id) {
		this.id = id;
	}

	public String getAttributeId() {
		return id;
	}

	public Enumeration getValues() throws NamingException {
		return values.elements();
	}

	public int getValueCount() {
		return values.size();
	}

	public void addValue(Object value) {
		values.addElement(value);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(id).append(':');
		for (int i = 0; i < values.size(); i++) {
			sb.append(' ').append(values.elementAt(i));
		}
		return sb.toString();
	}
}
