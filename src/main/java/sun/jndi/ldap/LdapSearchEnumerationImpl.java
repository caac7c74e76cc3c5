package sun.jndi.ldap;

import java.naming.CompositeName;
import java.naming.Name;
import java.naming.NamingException;
import java.naming.directory.Attribute;
import java.naming.directory.AttributeEnumeration;
import java.naming.directory.AttributeSet;
import java.naming.directory.SearchEnumeration;
import java.naming.directory.SearchResult;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/*
 * The SearchResult Enumeration used in the LdapCtx searches.
 * This is an enumeration of an answer set - the answer having been
 * gathered up a priori. The answers are converted to SearchResults.
 *
 */
class LdapSearchEnumerationImpl implements SearchEnumeration {
    int posn;
    int limit;
    LdapCtx homeCtx;
    Name startName;
    Vector entries;

    LdapSearchEnumerationImpl(LdapCtx homeCtx, LdapResult answer, String starter)
            throws NamingException {
        // Any non-zero result status fails the whole search, with the status as message text.
        if (answer.status != 0) {
	    throw new NamingException(new CompositeName(starter), this,
					       null,
					       String.valueOf(answer.status));
        }

	startName = LdapCtx.parser.parse(starter);
	entries = answer.entries;
	limit = entries.size();
        this.homeCtx = homeCtx;
    }

    /*
     * The next entry is converted to a SearchResult.
     */

    public Object nextElement() {
	try {
	    return (next());
	}
	catch(NamingException ne) {
	    return (null);
	}
    }

    public boolean hasMoreElements() {
	if (posn >= limit) {
	    return (false);
	}
	return (true);
    }


    public boolean hasMore() throws NamingException {
	return (hasMoreElements());
    }


    public SearchResult next() throws NamingException {
	if (posn >= limit) {
            throw new NoSuchElementException("invalid enumeration handle");
	}
	LdapEntry e = (LdapEntry)entries.elementAt(posn);
        posn++;

        // Name: this is the name of the target relative to the context
        // named by the starter parameter in the Ldap operation. So we have
        // to remove the extra components ..
        String name = e.DN;
	try {
	    Name parsedName = LdapCtx.parser.parse(name);

	    // Results under the search base are named relative to it, e.g. "cn=a,o=x" under base "o=x"
	    // becomes "cn=a"; other names stay as full DNs.
	    if (parsedName.isPrefix(startName)) {
		parsedName = parsedName.getSuffix(startName.getComponentCount());
		name = parsedName.toString();
	    }
	}
	catch(NamingException ne) {
	    ne.printStackTrace();
	}

	AttributeSet attributes = e.attributes;

	Object obj = null;
	AttributeEnumeration ae = attributes.getAttributes();
	while (ae.hasMoreElements()) {
	    Attribute attr = ae.next();
	    if (attr.getAttributeId().equalsIgnoreCase("objectClass")) {
		// The object is built from the full DN, not the relative name.
		obj = LdapCtxFactory.getObjectInstance(homeCtx, e.DN, attr.getValues());
		break;
	    }
	}
        return new SearchResult(name, obj, attributes);
    }
}
