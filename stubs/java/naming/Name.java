/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

/**
  * An ordered list of name components.
  */
public interface Name extends Cloneable {
	String getComponent(int posn);

	int getComponentCount();

	/** The first posn components. */
	Name getPrefix(int posn);

	/** The components from posn on. */
	Name getSuffix(int posn);

	/** Adds the components of name at the end. */
	void appendName(Name name);

	/** True when the components of start begin this name. */
	boolean isPrefix(Name start);

	Object clone();
}
