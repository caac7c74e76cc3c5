package sun.jndi.ldap;

import java.naming.Context;
import java.naming.Name;
import java.naming.NamingException;
import java.naming.ReferralException;
import java.util.Properties;

/**
  * This is an extension of ReferralException class and provides support
  * for LDAP V3 Referrals (cf RFC 2251).
  *
  * @see LdapReferralContext
  */

public class LdapReferralException extends ReferralException {

    /**
     * Null until setReferralInfo is called; getReferralContext and toString use it as set.
     */
    private String[] referrals;
    private Properties envprops;
    private String nextName;
    /**
     * Constructs a new instance of LdapReferralException with resolved information
     * and the environment and name used to build the referral context.
     * The referral URLs are set later with setReferralInfo().
     * @param remainingName The remaining name.
     * @param remainingNewName 
     * @param resolvedName The resolved name.
     * @param explanation Exception explanation
     * @param envprops Environment
     * @param nextName Name passed on to the referral context
     */

    public LdapReferralException(Name remainingName, Object remainingNewName,
                                       Name resolvedName, String explanation,
                                       Properties envprops, String nextName) {
        super(remainingName, remainingNewName, resolvedName, explanation);
	this.envprops = envprops;
	this.nextName = nextName;
    }

    /**
     * Constructs a new instance of LdapReferralException with resolved
     * information but without environment and next name.
     */

    public LdapReferralException(Name remainingName, Object remainingNewName,
                                       Name resolvedName){
        // This and the other shorter constructors leave envprops and nextName null.
        super(remainingName, remainingNewName, resolvedName);
    }

    /**
     * Constructs an ReferralException with a explanation.
     *
     * @param explanation Detailed explanation or null
     */

    public LdapReferralException(String explanation){
        super(explanation);
    }

    /**
     *
     * Constructs an ReferralException with no explanation
     */

    public LdapReferralException(){ 
    }

    public Context getReferralContext() throws NamingException {
        return new LdapReferralContext(referrals, envprops, nextName);
    }

    public Object getReferralInfo() {
        return referrals;
    }

    public void setReferralInfo(String[] setreferrals) {
        referrals = setreferrals;
    }

    public String toString() {
	String s = "";
        // Throws NullPointerException if no referrals were set; each URL is followed by a newline.
        for (int i=0; i < referrals.length; i++ ) 
	    s += referrals[i] + '\n';
	return s;
    }
}
