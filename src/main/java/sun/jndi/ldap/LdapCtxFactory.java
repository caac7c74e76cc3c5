package sun.jndi.ldap;

import java.naming.Context;
import java.naming.NamingException;
import java.naming.spi.InitialContextFactory;
import java.naming.spi.ObjectFactory;
import java.util.Enumeration;
import java.util.Properties;

/**
  * An ldap implementation of the ObjectFactory and InitialContextFactory interfaces.
  *<p>
  * Both getObjectInstance() and getInitialContext() create an LdapCtx from a
  * DN and the environment. The URL in the "jndi.service.url" property
  * (default "ldap:///") must use the "ldap" scheme. Its host and port are
  * handed to the LdapCtx, and its DN portion, if present, is appended to the
  * given DN. SSL is not supported. When no environment is given, the LdapCtx
  * is created from the DN alone.
  * @see LdapCtx
  * @see LdapReferralContext
  */

public class LdapCtxFactory implements ObjectFactory,InitialContextFactory {

    private Properties myProperties;
    static Class ldapCtxClass;
    /**
      * Creates an LdapCtx instance for the DN given by obj.
      * @param obj A string DN; any other object is treated as the empty DN.
      * @param inputEnv The possibly null environment.
      */

    public Object getObjectInstance(Object obj, Properties inputEnv)
                                             throws java.lang.Exception 
    {
        // Any non-String obj, including null, is treated as the empty DN rather than rejected.
        return createCtx((obj instanceof String)?(String)obj:"", inputEnv);
    }

    /**
      * Creates an LdapCtx instance using the LDAP V3 DN specified by "" and URL
      * specified in environment.
      * @param inputEnv The possible null environment.
      */      

    public Context getInitialContext(Properties inputEnv) 
                                     throws NamingException {
        return createCtx("", inputEnv);
    }

    /**
     * A failure to connect or bind reaches the caller as a NamingException. Any other failure,
     * including an unsupported scheme, SSL or a bad port number, is printed and
     * turned into a null return, so callers must check for null.
     */
    protected LdapCtx createCtx(String dnStr, Properties inputEnv ) throws NamingException {

	try {

	    if (inputEnv != null) {
		//Get the URL Config parameter first.
		String urlConfig = inputEnv.getProperty("jndi.service.url", "ldap:///");

		// A URL without "://" yields a null scheme, so this line throws NullPointerException,
		// which the catch below also turns into null.
		if(!getScheme(urlConfig).equals("ldap")) {
		    throw new IllegalArgumentException("Unsupported URL scheme");
		}

                String dnFromUrl = getDN(urlConfig);
                String hostPortFromUrl = getHostPort(urlConfig);
                String host = getHost(hostPortFromUrl);
                int port = getPort(hostPortFromUrl);

		if (dnFromUrl != null && !dnFromUrl.equals("")){
		    //Url includes DN
		    if (dnStr==null || dnStr.equals("")) {
			dnStr = dnFromUrl;
		    }else {
			dnStr = dnStr + "," + dnFromUrl;
		    }
		}

		String protocol =
		    inputEnv.getProperty("jndi.security.protocol", "none");

		// Handle SSL

		if (protocol.equals("ssl")) {
                    throw new IllegalArgumentException("SSL not supported yet");
                }

		//Authentication parameters
		String authMechanism =
		    inputEnv.getProperty("jndi.security.authentication", "none");

		String name = inputEnv.getProperty("jndi.security.principal");
		String pwd = inputEnv.getProperty("jndi.security.credentials");
		
		// The authentication mechanism read above is not passed on; only principal and credentials
		// are.
		return new LdapCtx (dnStr, host, port, name, pwd, inputEnv);
	    } else {
		return new LdapCtx (dnStr);
	    }	    
	}
	catch(NamingException ne) {
	    throw ne;
	}
	catch(Exception ne) {
	    ne.printStackTrace();
	    return null;
	}
    }



    //Get the object class name ...

    static String getObjectClassName(Enumeration vals) {

	// The class is loaded once and cached without synchronization; a race only repeats the same
	// lookup.
	if (ldapCtxClass == null) {
	    ldapCtxClass = loadClass("sun.jndi.ldap.LdapCtx");
	}

	return ldapCtxClass.getName();

    }

    /**
     * vals is ignored by the name lookup, so every entry becomes an LdapCtx whatever its
     * objectClass values.
     */
    static Object getObjectInstance(LdapCtx referenceCtx, String dn, Enumeration vals) {
	String className = getObjectClassName(vals);
	return new LdapCtx(referenceCtx, dn, className);
    }        

    //Scheme
    private static String getScheme(String url) {
	int index = url.indexOf("://");
	if (index < 0)
	    return null;
	else
	    return url.substring(0, index);
    }

    // DN
    private static String getDN(String url) {
	int start, end;
	// The search starts after "://", so the slashes of the scheme separator are skipped; with no
	// "://" the search begins at index 2.
	start = url.indexOf('/',url.indexOf("://")+3);
	if (start<0)
	    return null;
	start++;
	
	end = url.indexOf('?',start);
	if (end < 0) 
	    return url.substring(start);
	else
	    return url.substring(start,end);
	    
    }

    // HostPort
    private static String getHostPort(String url) {
	
	int     end, start = url.indexOf("://")+3;
	// indexOf returned -1, so there is no "://" and no host part.
	if (start == 2) 
	    return null;

	end = url.indexOf('/',start);
	if (end == start)
	    return null;

	if (end < 0) 
	    return url.substring(start);
	else
	    return url.substring(start,end);

    }

    // Host 
    private static String getHost(String hostPort) {
	if (hostPort==null)
	    return null;

	int index = hostPort.indexOf(':');
	if (index < 0)
	    return hostPort;
	else
	    return hostPort.substring(0,index) ;
    }

    // Port 
    private static int getPort(String hostPort) {
	if (hostPort == null)
	    return 0;

	int index = hostPort.indexOf(':');
	if (index < 0)
	    return 0;
	else
	    return Integer.parseInt(hostPort.substring(index+1));
    }
    
    /**
     * A missing class is reported as an Error, so it escapes callers that only catch Exception.
     */
    static Class loadClass(String className){

	try {
	    return Class.forName(className);
	}catch(java.lang.ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }


}
