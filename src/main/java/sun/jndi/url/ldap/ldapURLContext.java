/*
 * Resolves every name given to it as a complete LDAP URL rather than as a name relative to this
 * context. getContext passes the name and the stored environment to
 * ldapURLContextFactory.getUsingURL, which builds a context rooted at the URL's path. Each String
 * operation then calls the same method on that context with the empty name, so it acts on the
 * entry the URL names. Each Name overload converts its argument with toString and delegates to the
 * matching String overload. The only shared state is the Properties environment, which is handed
 * to every context built and can be replaced through addToEnvironment.
 */
package sun.jndi.url.ldap;

import java.naming.BindingEnumeration;
import java.naming.Context;
import java.naming.Name;
import java.naming.NameClassEnumeration;
import java.naming.NameParser;
import java.naming.NamingException;
import java.naming.directory.AttributeSet;
import java.naming.directory.DSContext;
import java.naming.directory.ModificationEnumeration;
import java.naming.directory.SearchConstraints;
import java.naming.directory.SearchEnumeration;
import java.util.Properties;

public class ldapURLContext implements DSContext {
    private static String urlPrefix = "ldap:";

    /**
     * Environment handed to every context that getContext builds; only the reference is stored
     * here, and addToEnvironment replaces it.
     */
    Properties myEnv;

    ldapURLContext(Properties myEnv) {
	this.myEnv = myEnv;
    }

    private DSContext getContext(String name) throws NamingException {
	System.out.println("getContext: " + name);
	Context ctx = ldapURLContextFactory.getUsingURL(name, myEnv);
	    
	if (ctx instanceof DSContext) {
	    return (DSContext)ctx;
	} else {
	    throw new NamingException("Invalid URL: " + name);
	}
    }


    // Context methods

    public Object lookup(String name) throws NamingException {
	// The empty name addresses the resolved context's own base, so this returns the object named
	// by the URL itself.
	return getContext(name).lookup("");
    }

    public Object lookup(Name name) throws NamingException {
	// The Name must print as a full URL, because getContext parses its string form.
	return lookup(name.toString());
    }

    public void bind(String name, Object obj) throws NamingException {
	// The object is bound at the URL's base entry, not beneath this context.
	getContext(name).bind("", obj);
    }

    public void bind(Name name, Object obj) throws NamingException {
	bind(name.toString(), obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
	getContext(name).rebind("", obj);
    }

    public void rebind(Name name, Object obj) throws NamingException {
	rebind(name.toString(), obj);
    }

    public void unbind(String name) throws NamingException {
	getContext(name).unbind("");
    }

    public void unbind(Name name) throws NamingException {
	unbind(name.toString());
    }

    public void rename(String oldname, String newname)  
	    throws NamingException {
	// Only oldname is resolved as a URL; newname is passed on unchanged, so the resolved context
	// interprets it relative to its own base.
	getContext(oldname).rename("", newname);
    }

    public void rename(Name oldname, Name newname) throws NamingException {
	rename(oldname.toString(), newname.toString());
    }

    public NameClassEnumeration list(String name) throws NamingException {
	// Lists the children of the entry named by the URL.
	return getContext(name).list("");
    }

    public NameClassEnumeration list(Name name) throws NamingException {
	return list(name.toString());
    }

    public BindingEnumeration listBindings(String name) throws NamingException {
	return getContext(name).listBindings("");
    }

    public BindingEnumeration listBindings(Name name) throws NamingException {
	return listBindings(name.toString());
    }

    public void destroySubcontext(String name) throws NamingException {
	getContext(name).destroySubcontext("");
    }

    public void destroySubcontext(Name name) throws NamingException {
	destroySubcontext(name.toString());
    }

    public Context createSubcontext(String name) throws NamingException {
	return getContext(name).createSubcontext("");
    }

    public Context createSubcontext(Name name) throws NamingException {
	return createSubcontext(name.toString());
    }

    public Object lookupLink(String name) throws NamingException {
	// Like lookup, this acts on the URL's own entry through the empty name.
	return getContext(name).lookupLink("");
    }

    public Object lookupLink(Name name) throws NamingException {
	return lookupLink(name.toString());
    }

    public NameParser getNameParser(String name) throws NamingException {
	// The parser comes from the context built for this URL, not from this URL context.
	return getContext(name).getNameParser("");
    }

    public NameParser getNameParser(Name name) throws NamingException {
	return getNameParser(name.toString());
    }

    public String composeName(String name, String prefix)
	    throws NamingException {
	if (prefix.equals("")) {
	    return name;
	} else if (name.equals("")) {
	    return prefix;
	}
	return prefix + "/" + name;
    }

    public Name composeName(Name name, Name prefix)
	throws NamingException {
	// Appends to a clone of prefix so that appendName adds the components to the result object
	// rather than directly to the caller's prefix.
	Name result = (Name)prefix.clone();
	result.appendName(name);
	return result;
    }

    public Properties addToEnvironment(Properties myEnv)
        throws NamingException {

	    // Replaces the stored environment with the argument rather than merging into it; contexts
	    // that getContext builds afterwards receive the new Properties.
	    this.myEnv = myEnv;

	    return this.myEnv;
    }

    public Properties removeFromEnvironment(Properties myEnv)
	    throws NamingException {
        return this.myEnv;
    }

    public Properties getEnvironment() throws NamingException {
        // Returns the stored reference itself, so changes made by the caller reach contexts that
        // getContext builds later.
        return myEnv;
    }

    // methods from DSContext

    public AttributeSet getAttributes(String name) throws NamingException {
	// The directory methods follow the same pattern: resolve the URL, then act on its base entry
	// through the empty name.
	return getContext(name).getAttributes("");
    }

    public AttributeSet getAttributes(Name name) throws NamingException {
	return getAttributes(name.toString());
    }

    public AttributeSet getAttributes(String name, String[] ids) 
	    throws NamingException {
	// ids is forwarded unchanged, so the resolved context decides which attributes to return.
	return getContext(name).getAttributes("", ids);
    }

    public AttributeSet getAttributes(Name name, String[] ids) 
	    throws NamingException {
	return getAttributes(name.toString(), ids);
    }

    public void modifyAttributes(String name, int mod_op, AttributeSet attrs)
	    throws NamingException {
	// mod_op and attrs are forwarded as given; this class never inspects them.
	getContext(name).modifyAttributes("", mod_op, attrs);
    }

    public void modifyAttributes(Name name, int mod_op, AttributeSet attrs)
	    throws NamingException {
	modifyAttributes(name.toString(), mod_op, attrs);
    }

    public void modifyAttributes(String name, ModificationEnumeration mods)
	    throws NamingException {
	getContext(name).modifyAttributes("", mods);
    }

    public void modifyAttributes(Name name, ModificationEnumeration mods)
	    throws NamingException {
	modifyAttributes(name.toString(), mods);
    }

    public void bind(String name, Object obj, AttributeSet attrs)
	    throws NamingException {
	getContext(name).bind("", obj, attrs);
    }

    public void bind(Name name, Object obj, AttributeSet attrs)
	    throws NamingException {
	bind(name.toString(), obj, attrs);
    }

    public void rebind(String name, Object obj, AttributeSet attrs)
	    throws NamingException {
	getContext(name).rebind("", obj, attrs);
    }

    public void rebind(Name name, Object obj, AttributeSet attrs)
	    throws NamingException {
	rebind(name.toString(), obj, attrs);
    }

    public DSContext createSubcontext(String name, AttributeSet attrs)
	    throws NamingException {
	// Creates the subcontext at the entry named by the URL and returns the DSContext that the
	// resolved context produces.
	return getContext(name).createSubcontext("", attrs);
    }

    public DSContext createSubcontext(Name name, AttributeSet attrs)
	    throws NamingException {
	return createSubcontext(name.toString(), attrs);
    }

    public DSContext getSchema(String name) throws NamingException {
	// The schema is taken from the context built for this URL.
	return getContext(name).getSchema("");
    }

    public DSContext getSchema(Name name) throws NamingException {
	return getSchema(name.toString());
    }

    public DSContext getSchemaClassDefinition(String name) throws NamingException {
	return getContext(name).getSchemaClassDefinition("");
    }

    public DSContext getSchemaClassDefinition(Name name) throws NamingException {
	return getSchemaClassDefinition(name.toString());
    }

    // Search

    public SearchEnumeration search(String name, AttributeSet matchingAttributes)
	    throws NamingException {
	// The search starts at the base entry named by the URL.
	return getContext(name).search("", matchingAttributes);
    }

    public SearchEnumeration search(Name name, AttributeSet matchingAttributes)
	    throws NamingException {
	return search(name.toString(), matchingAttributes);
    }

    public SearchEnumeration search(String name,
	    AttributeSet matchingAttributes, String[] attributesToReturn)
	    throws NamingException {
	// The array of attribute names is passed through unchanged.
	return getContext(name).search("", matchingAttributes, attributesToReturn);
    }

    public SearchEnumeration search(Name name,
	    AttributeSet matchingAttributes, String[] attributesToReturn)
	    throws NamingException {
	return search(name.toString(), matchingAttributes, attributesToReturn);
    }

    public SearchEnumeration search(String name, String filter,
	    SearchConstraints cons) throws NamingException {
	// The filter string and constraints are forwarded unchanged to the resolved context.
	return getContext(name).search("", filter, cons);
    }

    public SearchEnumeration search(Name name, String filter,
	    SearchConstraints cons) throws NamingException {
	return search(name.toString(), filter, cons);
    }

    public SearchEnumeration search(String name, String filterExpr,
	    Object[] filterArgs, SearchConstraints cons)
	    throws NamingException {
	// filterArgs is forwarded with filterExpr for the resolved context to combine.
	return getContext(name).search("", filterExpr, filterArgs, cons);
    }

    public SearchEnumeration search(Name name, String filterExpr,
	    Object[] filterArgs, SearchConstraints cons)
	    throws NamingException {
	return search(name.toString(), filterExpr, filterArgs, cons);
    }
}
