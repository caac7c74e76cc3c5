/*
 * Stand-in for the java.naming API that the LDAP provider plugs into.
 */
package java.naming;

/**
  * A naming context: operations on the names bound in it.
  */
public interface Context {
	Object lookup(String name) throws NamingException;

	void bind(String name, Object obj) throws NamingException;

	void rebind(String name, Object obj) throws NamingException;

	void unbind(String name) throws NamingException;

	void rename(String oldName, String newName) throws NamingException;

	NameClassEnumeration list(String name) throws NamingException;

	BindingEnumeration listBindings(String name) throws NamingException;

	void destroySubcontext(String name) throws NamingException;

	Context createSubcontext(String name) throws NamingException;

	Object lookupLink(String name) throws NamingException;

	NameParser getNameParser(String name) throws NamingException;
}
