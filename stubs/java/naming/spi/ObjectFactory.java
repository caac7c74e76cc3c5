/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.spi;

import java.util.Properties;

public interface ObjectFactory {
	Object getObjectInstance(Object obj, Properties env) throws Exception;
}
