/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

/**
  * The modifications of one modifyAttributes call, in order.
  */
public class ModificationEnumeration {
	private ModificationItem[] items;
	private int posn;

	public ModificationEnumeration(ModificationItem[] items) {
		this.items = items;
	}

	public int getModificationItemCount() {
		return items.length;
	}

	public boolean hasMoreElements() {
		return posn < items.length;
	}

	public ModificationItem next() {
		return items[posn++];
	}
}
