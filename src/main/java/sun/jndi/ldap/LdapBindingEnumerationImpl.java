/*
 * Walks entries already gathered in an LdapResult, turning each into a Binding named by the last
 * component of the entry's DN, with an object built from its objectClass values. posn moves from
 * zero up to limit, which is fixed when the enumeration is built.
 */
package sun.jndi.ldap;

import java.naming.Binding;
import java.naming.BindingEnumeration;
import java.naming.Name;
import java.naming.NamingException;
import java.naming.directory.Attribute;
import java.naming.directory.AttributeEnumeration;
import java.naming.directory.AttributeSet;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
  * Enumerates the bindings of a pre-fetched LDAP search result.
  *
  * @see LdapCtx LdapCtxFactory
  *
  */

class LdapBindingEnumerationImpl implements BindingEnumeration {
	LdapCtx homeCtx;
	Vector entries;
	/**
	 * Taken once from the vector's size, so entries added later are not visited.
	 */
	int limit;
	int posn;

	LdapBindingEnumerationImpl(LdapCtx ctx, LdapResult answer, String dn,
		Object resultObj, String name) throws NamingException {

		entries = answer.entries;
		limit = entries.size();
		homeCtx = ctx;
	}

	/**
	 * A NamingException becomes null here, but running past the end still throws
	 * NoSuchElementException.
	 */
	public Object nextElement() {
		try {
			return next();
		} catch (NamingException e) {
			return null;
		}
	}

	public boolean hasMoreElements() {
		return posn < limit;
	}

	public boolean hasMore() throws NamingException {
		return hasMoreElements();
	}

	public Binding next() throws NamingException {


		if (posn < limit) {
			LdapEntry entry = (LdapEntry)entries.elementAt(posn++);
			String dn = entry.DN;
			String uid;

			try {
				Name parsedName = LdapCtx.parser.parse(dn);

				// The component at the highest index becomes the name; if the DN does not parse,
				// the whole DN is used.
				uid = parsedName.getComponent(parsedName.getComponentCount() - 1);

			} catch (NamingException e) {
				e.printStackTrace();
				uid = dn;

			}

			AttributeSet attrs = entry.attributes;
			Object o = null;
			AttributeEnumeration all = attrs.getAttributes();

			// The first objectClass attribute, matched regardless of case, decides the object;
			// without one the binding holds null.
			while (all.hasMoreElements()) {
				Attribute attr = all.next();

				if (attr.getAttributeId().equalsIgnoreCase(
					"objectClass")) {

					o = LdapCtxFactory.getObjectInstance(homeCtx, dn,
						attr.getValues());
					break;
				}
			}

			return new Binding(uid, o);

		} else {
			throw new NoSuchElementException(
				"invalid enumeration handle");
		}
	}
}
