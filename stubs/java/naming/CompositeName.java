/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

import java.util.StringTokenizer;
import java.util.Vector;

/**
  * A name of the '/'-separated components of its string.
  */
public class CompositeName implements Name {
	protected Vector components = new Vector();

	public CompositeName() {
	}

	/**
	 * StringTokenizer skips empty tokens and honours no escapes or quotes, so "a//b" gives two
	 * components here; javax.naming.CompositeName gives three, with an empty one.
	 */
	public CompositeName(String name) {
		StringTokenizer st = new StringTokenizer(name, "/");
		while (st.hasMoreTokens()) {
			components.addElement(st.nextToken());
		}
	}

	public String getComponent(int posn) {
		return (String)components.elementAt(posn);
	}

	public int getComponentCount() {
		return components.size();
	}

	public Name getPrefix(int posn) {
		return copy(0, posn);
	}

	public Name getSuffix(int posn) {
		return copy(posn, components.size());
	}

	public void appendName(Name name) {
		for (int i = 0; i < name.getComponentCount(); i++) {
			components.addElement(name.getComponent(i));
		}
	}

	public void appendComponent(String comp) {
		components.addElement(comp);
	}

	public boolean isPrefix(Name start) {
		if (start.getComponentCount() > components.size()) {
			return false;
		}
		for (int i = 0; i < start.getComponentCount(); i++) {
			if (!getComponent(i).equals(start.getComponent(i))) {
				return false;
			}
		}
		return true;
	}

	public Object clone() {
		try {
			CompositeName n = (CompositeName)super.clone();
			n.components = (Vector)components.clone();
			return n;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	// A name of the same class holding components from..to-1.
	private Name copy(int from, int to) {
		CompositeName n = (CompositeName)clone();
		n.components = new Vector(components.subList(from, to));
		return n;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < components.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(components.elementAt(i));
		}
		return sb.toString();
	}
}
