/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

/**
  * One entry found by a search: its name, its object and its attributes.
  */
public class SearchResult {
	private String name;
	private Object obj;
	private AttributeSet attrs;

	public SearchResult(String name, Object obj, AttributeSet attrs) {
		this.name = name;
		this.obj = obj;
		this.attrs = attrs;
	}

	public String getName() {
		return name;
	}

	public Object getObject() {
		return obj;
	}

	public AttributeSet getAttributes() {
		return attrs;
	}
}
