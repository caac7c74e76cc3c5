/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

/**
  * One modification: the mode (1 add, 2 replace, 3 remove) and its attribute.
  */
public class ModificationItem {
	private int op;
	private Attribute attr;

	public ModificationItem(int op, Attribute attr) {
		this.op = op;
		this.attr = attr;
	}

	public int getModificationOp() {
		return op;
	}

	public Attribute getAttribute() {
		return attr;
	}
}
