/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming.directory;

import java.naming.Context;
import java.naming.NamingException;

/**
  * A directory context: a naming context whose objects have attributes.
  */
public interface DSContext extends Context {
	AttributeSet getAttributes(String name) throws NamingException;

	AttributeSet getAttributes(String name, String[] attrIds)
		throws NamingException;

	void modifyAttributes(String name, int mode, AttributeSet attrs)
		throws NamingException;

	void modifyAttributes(String name, ModificationEnumeration mods)
		throws NamingException;

	void bind(String name, Object obj, AttributeSet attrs)
		throws NamingException;

	void rebind(String name, Object obj, AttributeSet attrs)
		throws NamingException;

	DSContext createSubcontext(String name, AttributeSet attrs)
		throws NamingException;

	DSContext getSchema(String name) throws NamingException;

	DSContext getSchemaClassDefinition(String name) throws NamingException;

	SearchEnumeration search(String name, AttributeSet matchingAttributes)
		throws NamingException;

	SearchEnumeration search(String name, AttributeSet matchingAttributes,
		String[] attributesToReturn) throws NamingException;

	SearchEnumeration search(String name, String filter,
		SearchConstraints cons) throws NamingException;

	SearchEnumeration search(String name, String filterExpr,
		Object[] filterArgs, SearchConstraints cons) throws NamingException;
}
