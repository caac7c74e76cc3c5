/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

/**
  * The name of a bound object and the name of its class.
  */
public class NameClassPair {
	private String name;
	private String className;

	public NameClassPair(String name, String className) {
		this.name = name;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}
}
