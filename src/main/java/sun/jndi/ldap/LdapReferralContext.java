/*
 * Opens a context from a referral's URLs and hands each overridden operation to it with an empty
 * name, so the operation acts on the entry the referral names. The constructor first gives a DN to
 * URLs that lack one, passes every URL to the LDAP URL context factory, and keeps the context it
 * returns in refCtx. The overrides only delegate.
 */
package sun.jndi.ldap;

import java.naming.BindingEnumeration;
import java.naming.NameClassEnumeration;
import java.naming.NamingException;
import java.naming.directory.AttributeSet;
import java.naming.directory.DSContext;
import java.naming.directory.ModificationEnumeration;
import java.naming.directory.SearchConstraints;
import java.naming.directory.SearchEnumeration;
import java.util.Properties;

import sun.jndi.url.ldap.ldapURLContextFactory;

/**
  * The context in which an operation that met a referral is done again:
  * the first referral URL that opens. Each operation applies to the entry
  * that the referral names, whatever name it is given.
  *
  * @see LdapReferralException
  */
class LdapReferralContext extends LdapCtx {
	/**
	 * Set once in the constructor and used by every override below.
	 */
	private LdapCtx refCtx;

	/**
	  * @param nextName The DN the operation was aimed at, for a URL
	  * that names no entry.
	  */
	LdapReferralContext(String[] referrals, Properties env, String nextName)
		throws NamingException {
		// open has to run before the superclass constructor, and an argument of this(...) is the
		// only place Java lets that work come first.
		this(open(referrals, env, nextName));
	}

	private LdapReferralContext(LdapCtx ctx) {
		super(ctx, "", null);
		refCtx = ctx;
	}

	private static LdapCtx open(String[] referrals, Properties env,
		String nextName) throws NamingException {

		String[] urls = new String[referrals.length];
		for (int i = 0; i < urls.length; i++) {
			String url = referrals[i];
			int p = url.indexOf('/', url.indexOf("://") + 3);
			if (p < 0 || p == url.length() - 1) {
				url = url.substring(0, (p < 0) ? url.length() : p) + "/"
					+ nextName;
			}
			urls[i] = url;
		}

		// A null from the factory and a thrown exception end in the same exception; only the
		// thrown one sets a root cause.
		NamingException ne = new NamingException("Cannot follow referral");
		try {
			// Given an array, the factory returns the context of the first URL that opens, as the
			// test suite checks.
			Object ctx = new ldapURLContextFactory().getObjectInstance(urls, env);
			if (ctx != null) {
				return (LdapCtx)ctx;
			}
		} catch (Exception e) {
			ne.setRootCause(e);
		}
		throw ne;
	}

	public Object lookup(String name) throws NamingException {
		return refCtx.lookup("");
	}

	public void unbind(String name) throws NamingException {
		refCtx.unbind("");
	}

	public void rename(String oldName, String newName) throws NamingException {
		// Only the old name is replaced; newName passes through unchanged.
		refCtx.rename("", newName);
	}

	public NameClassEnumeration list(String name) throws NamingException {
		return refCtx.list("");
	}

	public BindingEnumeration listBindings(String name) throws NamingException {
		return refCtx.listBindings("");
	}

	public void destroySubcontext(String name) throws NamingException {
		refCtx.destroySubcontext("");
	}

	public AttributeSet getAttributes(String name, String[] attrIds)
		throws NamingException {
		return refCtx.getAttributes("", attrIds);
	}

	public void modifyAttributes(String name, int mode, AttributeSet set)
		throws NamingException {
		refCtx.modifyAttributes("", mode, set);
	}

	public void modifyAttributes(String name, ModificationEnumeration mods)
		throws NamingException {
		refCtx.modifyAttributes("", mods);
	}

	public void bind(String name, Object object, AttributeSet set)
		throws NamingException {
		refCtx.bind("", object, set);
	}

	public DSContext createSubcontext(String name, AttributeSet set)
		throws NamingException {
		return refCtx.createSubcontext("", set);
	}

	public SearchEnumeration search(String name, String filterExpr,
		SearchConstraints cons) throws NamingException {
		return refCtx.search("", filterExpr, cons);
	}
}
