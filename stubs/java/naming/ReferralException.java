/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

/**
  * A referral met while resolving a name: the referral information and a
  * context in which the operation goes on.
  */
public abstract class ReferralException extends NamingException {
	public ReferralException() {
	}

	public ReferralException(String explanation) {
		super(explanation);
	}

	public ReferralException(Name resolvedName, Object resolvedObj,
		Name remainingName) {
		super(resolvedName, resolvedObj, remainingName);
	}

	public ReferralException(Name resolvedName, Object resolvedObj,
		Name remainingName, String explanation) {
		super(resolvedName, resolvedObj, remainingName, explanation);
	}

	public abstract Context getReferralContext() throws NamingException;

	public abstract Object getReferralInfo();
}
