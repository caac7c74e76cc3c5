/*
 * Builds LDAP contexts from URLs. getObjectInstance chooses by argument type: null gives an
 * ldapURLContext that parses each name later, a String gives one context, and a String[] tries
 * each URL in turn. getUsingURL splits a URL into host, optional port and base entry.
 */
package sun.jndi.url.ldap;

import java.naming.Context;
import java.naming.NamingException;
import java.naming.spi.ObjectFactory;
import java.util.Properties;

import sun.jndi.ldap.LdapCtx;

/**
 * A factory for LDAP "ldap://" URLs. 
 */
public class ldapURLContextFactory implements ObjectFactory {

    public ldapURLContextFactory() {}

    public Object getObjectInstance(Object urlInfo, Properties environment)
        throws Exception {

	System.out.println("ldapURLContextFactory " + urlInfo);

	if (urlInfo == null) {
	    return new ldapURLContext(environment);
	} else if (urlInfo instanceof String) {
	    return getUsingURL((String)urlInfo, environment);
	} else if (urlInfo instanceof String[]) {
	    return getUsingURLs((String[])urlInfo, environment);
	} else {
	    throw new IllegalArgumentException(
		"ldapURLContextFactory.getObjectInstance: " +
		"argument must be an LDAP URL String or array of LDAP URLs");
	}
    }

    static Context getUsingURL(String url, Properties env)
	    throws NamingException {

	LdapCtx ctx;
	int prefixLen = url.indexOf("://") + 3;
	int hostColon = url.indexOf(':', prefixLen);
	int p = url.indexOf('/', prefixLen);
	String base = (p < 0) ? "" : url.substring(p + 1);

	// A colon means a port only if it comes before the first slash or if there is no slash;
	// otherwise port 0 is passed.
	if (hostColon >= 0 && (hostColon < p || p < 0)) {
	    // there is a colon and is for a port
	    String host = url.substring(prefixLen, hostColon);
	    int port = Integer.parseInt(
		url.substring(hostColon + 1, (p < 0) ? url.length() : p));
	    ctx = new LdapCtx(base, host, port, null, null, env);
	} else {
	    String host = (p < 0) ? 
		url.substring(prefixLen) : url.substring(prefixLen, p);
	    ctx = new LdapCtx(base, host, 0, null, null, env);
	}
	return ctx;
    }

    private static Context getUsingURLs(String[] urls, Properties env) {

	Context urlCtx = null;

	// Returns the first context that is built; a URL that throws NamingException is skipped, and
	// null results if none succeeds or the array is empty.
	for (int i = 0; i < urls.length; i++) {
	    try {
		urlCtx = getUsingURL(urls[i], env);
		if (urlCtx != null)
		    return urlCtx;
	    } catch (NamingException e) {
		// ignore and try next URL
	    }
	}
	return null;
    }
}
