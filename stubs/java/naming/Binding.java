/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

/**
  * A name and the object bound to it.
  */
public class Binding {
	private String name;
	private Object obj;

	public Binding(String name, Object obj) {
		this.name = name;
		this.obj = obj;
	}

	public String getName() {
		return name;
	}

	public Object getObject() {
		return obj;
	}
}
