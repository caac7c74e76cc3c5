package sun.jndi.ldap;

import java.naming.directory.Attribute;
import java.naming.directory.AttributeEnumeration;
import java.naming.directory.AttributeSet;
import java.naming.directory.InvalidSearchFilterException;
import java.util.Enumeration;
import java.util.Vector;

/**
  * Sends the operations of an LdapCtx to the LDAP server over an
  * LdapBinding and returns the server's results (RFC 1777, RFC 2251).
  *
  * @see LdapCtx LdapBinding LdapResult
  */
class LdapClient {
	final static int BUFSIZE = 16384;
	/**
	 * Universal SEQUENCE, constructed. It serves both the LDAPMessage envelope and every inner
	 * SEQUENCE.
	 */
	final static int SEQ = Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR;

	// protocol operations
	final static int LDAP_REQ_SEARCH = 0x63;
	/**
	 * A search answers with any number of entries (0x64) and references (0x73) before its one
	 * result; exchange() collects entries and skips references.
	 */
	final static int LDAP_REP_SEARCH = 0x64;
	final static int LDAP_REP_REFERENCE = 0x73;
	final static int LDAP_REQ_MODIFY = 0x66;
	final static int LDAP_REQ_ADD = 0x68;
	/**
	 * DelRequest is the DN itself under an application tag, with no SEQUENCE around it, so
	 * delete() passes this tag to encodeString instead of opening a sequence.
	 */
	final static int LDAP_REQ_DELETE = 0x4a;
	final static int LDAP_REQ_MODRDN = 0x6c;
	final static int LDAP_REQ_COMPARE = 0x6e;

	LdapBinding ldap;

	/**
	  * Connects to the server and binds as user.
	  */
	LdapClient(String host, int port, String user, String password)
		throws Exception {
		ldap = new LdapBinding(host, port, user, password);
	}

	LdapResult search(String dn, int scope, int deref, int sizeLimit,
		int timeLimit, boolean typesOnly, String[] attrs, String filter)
		throws Exception {

		// The same id must reach exchange(): replies are read back by it.
		int id = ldap.getMsgId();
		Ber ber = message(id);
		ber.beginSeq(LDAP_REQ_SEARCH);
		ber.encodeString(dn);
		// The field order is fixed by SearchRequest. Scope and deref are ENUMERATED, while the two
		// limits are plain INTEGERs.
		ber.encodeInt(scope, Ber.ASN_ENUMERATED);
		ber.encodeInt(deref, Ber.ASN_ENUMERATED);
		ber.encodeInt(sizeLimit);
		ber.encodeInt(timeLimit);
		ber.encodeBoolean(typesOnly);
		encodeFilter(ber, filter);
		ber.beginSeq(SEQ);
		ber.encodeStringArray(attrs);	// none asks for all
		ber.endSeq();
		ber.endSeq();
		return exchange(ber, id);
	}

	LdapResult add(LdapEntry entry) throws Exception {
		int id = ldap.getMsgId();
		Ber ber = message(id);
		ber.beginSeq(LDAP_REQ_ADD);
		ber.encodeString(entry.DN);
		ber.beginSeq(SEQ);
		AttributeEnumeration ae = entry.attributes.getAttributes();
		while (ae.hasMoreElements()) {
			encodeAttribute(ber, ae.next());
		}
		ber.endSeq();
		ber.endSeq();
		return exchange(ber, id);
	}

	LdapResult delete(String dn) throws Exception {
		int id = ldap.getMsgId();
		Ber ber = message(id);
		ber.encodeString(dn, LDAP_REQ_DELETE);
		return exchange(ber, id);
	}

	/**
	  * operations[i] (0 add, 1 delete, 2 replace) applies to attrs[i].
	  */
	LdapResult modify(String dn, int[] operations, Attribute[] attrs)
		throws Exception {

		int id = ldap.getMsgId();
		Ber ber = message(id);
		ber.beginSeq(LDAP_REQ_MODIFY);
		ber.encodeString(dn);
		ber.beginSeq(SEQ);
		// attrs must have at least operations.length elements; a shorter array throws
		// ArrayIndexOutOfBoundsException partway through the encoding.
		for (int i = 0; i < operations.length; i++) {
			ber.beginSeq(SEQ);
			ber.encodeInt(operations[i], Ber.ASN_ENUMERATED);
			encodeAttribute(ber, attrs[i]);
			ber.endSeq();
		}
		ber.endSeq();
		ber.endSeq();
		return exchange(ber, id);
	}

	LdapResult modrdn(String dn, String newRdn, boolean deleteOldRdn)
		throws Exception {

		int id = ldap.getMsgId();
		Ber ber = message(id);
		ber.beginSeq(LDAP_REQ_MODRDN);
		ber.encodeString(dn);
		ber.encodeString(newRdn);
		ber.encodeBoolean(deleteOldRdn);
		ber.endSeq();
		return exchange(ber, id);
	}

	/**
	  * A failure to reach the server gives status 80 (other).
	  */
	LdapResult compare(String dn, String attrId, String value) {
		LdapResult res;

		try {
			int id = ldap.getMsgId();
			Ber ber = message(id);
			ber.beginSeq(LDAP_REQ_COMPARE);
			ber.encodeString(dn);
			ber.beginSeq(SEQ);
			ber.encodeString(attrId);
			ber.encodeString(value);
			ber.endSeq();
			ber.endSeq();
			// Any failure, including a bad encoding, ends here, so compare never throws.
			res = exchange(ber, id);
		} catch (Exception e) {
			res = new LdapResult();
			res.status = 80;
			res.errorMessage = e.toString();
		}
		// the compared entry, for compareToSearchResult
		res.entries.addElement(new LdapEntry(dn, new AttributeSet()));
		return res;
	}

	/*
	 * Starts the message SEQUENCE { messageID, protocolOp }.
	 */
	private Ber message(int id) throws Exception {
		Ber ber = new Ber(BUFSIZE);
		ber.beginSeq(SEQ);
		ber.encodeInt(id);
		return ber;
	}

	/*
	 * Ends and sends the message, then reads the replies up to the result:
	 * search entries go into its entries.
	 */
	private LdapResult exchange(Ber ber, int id) throws Exception {
		LdapResult res = new LdapResult();

		// Closes the envelope that message() opened. Each request method must first close its own
		// protocolOp, or the lengths nest wrongly.
		ber.endSeq();
		try {
			ldap.writeReq(ber, id);
			while (true) {
				Ber reply;
				// wait() needs ber's monitor. The one-second timeout rechecks for a reply and a
				// live connection even if no notify comes.
				synchronized (ber) {
					while ((reply = ldap.readReply(id)) == null) {
						if (!ldap.isAlive()) {	// the connection ended: no reply comes
							throw new Exception("ldap: connection closed");
						}
						ber.wait(1000);
					}
				}
				reply.parseSeq(null);
				reply.parseInt();	// messageID
				// op is the protocolOp's tag. Any tag but an entry or a reference is taken as the
				// final LDAPResult.
				int op = reply.parseSeq(null);
				if (op == LDAP_REP_SEARCH) {
					res.entries.addElement(parseEntry(reply));
				} else if (op != LDAP_REP_REFERENCE) {
					parseResult(reply, res);
					return res;
				}
			}
		} finally {
			// Runs on every exit, including the connection-closed throw, so the id's queue is
			// always released.
			ldap.destroyReq(id);
		}
	}

	/*
	 * LDAPResult: resultCode, matchedDN, errorMessage, [3] referral URLs.
	 */
	private void parseResult(Ber ber, LdapResult res) throws Exception {
		res.status = ber.parseEnumeration();
		ber.parseString();	// matchedDN
		res.errorMessage = ber.parseString();
		// The referral is optional; the bytesLeft check keeps peekByte from reading past the
		// reply.
		if (ber.bytesLeft() > 0 && ber.peekByte() ==
			(Ber.ASN_CONTEXT | Ber.ASN_CONSTRUCTOR | 3)) {
			Vector urls = new Vector();
			int end = seqEnd(ber);
			while (ber.offset < end) {
				urls.addElement(ber.parseString());
			}
			res.referrals = new String[urls.size()];
			urls.copyInto(res.referrals);
		}
	}

	/*
	 * SearchResultEntry: objectName, SEQUENCE OF { type, SET OF value }.
	 */
	private LdapEntry parseEntry(Ber ber) throws Exception {
		String dn = ber.parseString();
		AttributeSet attrs = new AttributeSet();
		// Every attribute value is read as a string.
		int end = seqEnd(ber);

		while (ber.offset < end) {
			// The attribute SEQUENCE's length is not needed: its SET of values bounds the loop
			// below.
			ber.parseSeq(null);
			Attribute attr = new Attribute(ber.parseString());
			int valsEnd = seqEnd(ber);
			while (ber.offset < valsEnd) {
				attr.addValue(ber.parseString());
			}
			attrs.addAttribute(attr);
		}
		return new LdapEntry(dn, attrs);
	}

	// Parses a sequence's header, returns the offset of its end.
	private static int seqEnd(Ber ber) throws Exception {
		int[] len = new int[1];
		ber.parseSeq(len);
		// offset now points at the contents. For a 2-byte header at 10 with length 5, contents
		// start at 12 and end at 17.
		return ber.offset + len[0];
	}

	// SEQUENCE { type, SET OF value }
	private static void encodeAttribute(Ber ber, Attribute attr)
		throws Exception {

		ber.beginSeq(SEQ);
		ber.encodeString(attr.getAttributeId());
		ber.beginSeq(Ber.ASN_SET | Ber.ASN_CONSTRUCTOR);
		Enumeration vals = attr.getValues();
		while (vals.hasMoreElements()) {
			ber.encodeString(vals.nextElement().toString());
		}
		ber.endSeq();
		ber.endSeq();
	}

	/**
	  * Encodes an RFC 2254 filter string as the Filter of RFC 2251.
	  * A lone item may come without its parentheses.
	  */
	static void encodeFilter(Ber ber, String filter) throws Exception {
		// Trim first, so leading spaces do not hide the '(' and "sn=Jones" becomes "(sn=Jones)".
		String f = filter.trim();
		int end = -1;

		if (!f.startsWith("(")) {
			f = "(" + f + ")";
		}
		try {
			end = encodeFilter(ber, f, 0);
		} catch (RuntimeException e) {
			// runs past the end, or a bad escape
		}
		// Also rejects text after the filter. For "(sn=a))", parsing stops at 6 of 7.
		if (end != f.length()) {
			throw new InvalidSearchFilterException("Bad filter: " + filter);
		}
	}

	/*
	 * Encodes the filter in parentheses at pos, returns the position after it
	 * or -1. Items of a list may be separated by spaces.
	 */
	private static int encodeFilter(Ber ber, String f, int pos)
		throws Exception {

		if (f.charAt(pos) != '(') {
			return -1;
		}
		pos = skipSpaces(f, pos + 1);
		char c = f.charAt(pos);
		if (c == '&' || c == '|' || c == '!') {
			// Context tags [0], [1] and [2], constructed, are and, or and not.
			ber.beginSeq(c == '&' ? 0xa0 : c == '|' ? 0xa1 : 0xa2);
			pos = skipSpaces(f, pos + 1);
			do {
				pos = encodeFilter(ber, f, pos);
				if (pos < 0) {
					return -1;
				}
				pos = skipSpaces(f, pos);
			} while (c != '!' && f.charAt(pos) == '(');
			ber.endSeq();
		} else {
			// An item ends at its first ')', so a literal ')' must be written \29. Without any
			// ')', end is -1 and substring throws.
			int end = f.indexOf(')', pos);
			encodeItem(ber, f.substring(pos, end));
			pos = end;
		}
		// After an item, pos is at its ')'. After a list, it is at the first non-space, which must
		// close the list.
		return (f.charAt(pos) == ')') ? pos + 1 : -1;
	}

	/*
	 * attr=value (equality, substrings or presence), attr>=value,
	 * attr<=value or attr~=value.
	 */
	private static void encodeItem(Ber ber, String item) throws Exception {
		// With no '=', or '=' first as in "(=a)", attrEnd is negative and charAt throws, which
		// makes the filter bad.
		int eq = item.indexOf('=');
		int attrEnd = eq - 1;
		int tag;

		// The character before '=' chooses the match. Otherwise it is equality and the attribute
		// runs up to '='.
		switch (item.charAt(attrEnd)) {
		case '>':
			tag = 0xa5;
			break;
		case '<':
			tag = 0xa6;
			break;
		case '~':
			tag = 0xa8;
			break;
		default:
			tag = 0xa3;
			attrEnd = eq;
		}
		String attr = item.substring(0, attrEnd);
		String value = item.substring(eq + 1);

		// Wildcards are found in the raw value and unescaped afterwards, so \2a is a literal '*':
		// "(description=\2a)" is an equality match.
		if (tag == 0xa3 && value.equals("*")) {
			ber.encodeString(attr, Ber.ASN_CONTEXT | 7);	// present
		} else if (tag == 0xa3 && value.indexOf('*') >= 0) {
			// "A*e*th" gives initial "A" [0], any "e" [1] and final "th" [2]. "*ice*" gives only
			// any "ice". Empty pieces between stars are dropped.
			ber.beginSeq(0xa4);
			ber.encodeString(attr);
			ber.beginSeq(SEQ);
			int start = 0, star;
			while ((star = value.indexOf('*', start)) >= 0) {
				if (star > start) {	// initial or any
					ber.encodeString(unescape(value.substring(start, star)),
						Ber.ASN_CONTEXT | (start == 0 ? 0 : 1));
				}
				start = star + 1;
			}
			if (start < value.length()) {	// final
				ber.encodeString(unescape(value.substring(start)),
					Ber.ASN_CONTEXT | 2);
			}
			ber.endSeq();
			ber.endSeq();
		} else {
			ber.beginSeq(tag);
			ber.encodeString(attr);
			ber.encodeString(unescape(value));
			ber.endSeq();
		}
	}

	// Decodes the \XX escapes of a filter value.
	private static String unescape(String value) {
		StringBuffer sb = new StringBuffer(value.length());

		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				// Exactly two hex digits follow: \2a gives '*'. A short or non-hex escape throws a
				// RuntimeException, which makes the filter bad.
				c = (char)Integer.parseInt(value.substring(i + 1, i + 3), 16);
				i += 2;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Only ' ' counts as a space; a tab does not.
	 */
	private static int skipSpaces(String f, int pos) {
		while (pos < f.length() && f.charAt(pos) == ' ') {
			pos++;
		}
		return pos;
	}
}
