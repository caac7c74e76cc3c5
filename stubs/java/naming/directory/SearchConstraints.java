/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

/**
  * How a search is done: scope (0 base object, 1 one level, 2 subtree),
  * attributes to return (null for all), alias dereferencing and limits.
  */
public class SearchConstraints {
	private int scope = 1;
	private String[] returningAttributes;
	private boolean derefLink;
	private long countLimit;
	private int timeLimit;

	public int getSearchScope() {
		return scope;
	}

	public void setSearchScope(int scope) {
		this.scope = scope;
	}

	public String[] getReturningAttributes() {
		return returningAttributes;
	}

	public void setReturningAttributes(String[] attrs) {
		returningAttributes = attrs;
	}

	public boolean getDerefLinkFlag() {
		return derefLink;
	}

	public long getCountLimit() {
		return countLimit;
	}

	public int getTimeLimit() {
		return timeLimit;
	}
}
