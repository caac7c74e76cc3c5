package sun.jndi.ldap;

import java.naming.CompositeName;
import java.naming.Name;
import java.naming.NameParser;
import java.naming.NamingException;

/**
  * Parses distinguished names. Component 0 of a parsed name is the
  * rightmost RDN, the last component is the leaf.
  *
  * @see LdapCtx
  */
class LdapNameParser implements NameParser {

	public Name parse(String dn) throws NamingException {
		return new LdapName(dn);
	}

	/**
	  * A DN, printed leaf first with its RDNs separated by commas.
	  */
	static class LdapName extends CompositeName {

		LdapName(String dn) {
			boolean quoted = false;
			int start = 0;

			// One step past the end reads as ',', so the last RDN is added without a separate
			// step.
			for (int i = 0; i <= dn.length(); i++) {
				char c = (i < dn.length()) ? dn.charAt(i) : ',';
				if (c == '\\') {
					// The escaped character is skipped but kept, so "cn=a\,b" stays one component,
					// backslash included.
					i++;	// an escaped character never splits
				} else if (c == '"') {
					quoted = !quoted;
				} else if (c == ',' && !quoted) {
					String rdn = dn.substring(start, i).trim();
					// Empty pieces are dropped: "" parses to no components.
					if (rdn.length() > 0) {
						components.insertElementAt(rdn, 0);
					}
					start = i + 1;
				}
			}
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			for (int i = components.size() - 1; i >= 0; i--) {
				sb.append(components.elementAt(i));
				if (i > 0) {
					sb.append(',');
				}
			}
			return sb.toString();
		}
	}
}
