/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

/**
  * The root of the naming exceptions: the name resolved so far, its object,
  * the name that remained, and the exception that caused it.
  */
public class NamingException extends Exception {
	protected Name resolvedName;
	protected Object resolvedObj;
	protected Name remainingName;
	protected Throwable rootException;

	public NamingException() {
	}

	public NamingException(String explanation) {
		super(explanation);
	}

	public NamingException(Name resolvedName, Object resolvedObj,
		Name remainingName) {
		this(resolvedName, resolvedObj, remainingName, null);
	}

	public NamingException(Name resolvedName, Object resolvedObj,
		Name remainingName, String explanation) {
		super(explanation);
		this.resolvedName = resolvedName;
		this.resolvedObj = resolvedObj;
		this.remainingName = remainingName;
	}

	public Throwable getRootCause() {
		return rootException;
	}

	public void setRootCause(Throwable e) {
		rootException = e;
	}

	public Throwable getCause() {
		return rootException;
	}

	public String toString() {
		return (remainingName == null) ? super.toString()
			: super.toString() + " [remaining name: " + remainingName + "]";
	}
}
