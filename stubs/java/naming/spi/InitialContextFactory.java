/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.spi;

import java.naming.Context;
import java.naming.NamingException;
import java.util.Properties;

public interface InitialContextFactory {
	Context getInitialContext(Properties env) throws NamingException;
}
