package sun.jndi.ldap;

import java.util.Vector;

/**
  * The result of one LDAP operation, as the server sent it.
  *
  * @see LdapClient
  */
class LdapResult {
	int status;		// LDAP result code
	String errorMessage;
	String[] referrals;	// referral URLs, or null
	Vector entries = new Vector();	// of LdapEntry

	/**
	  * Turns a compare's result into that of a base object search.
	  * LdapClient.compare leaves the compared entry in entries.
	  * @return false when the compare did not succeed.
	  */
	boolean compareToSearchResult() {
		switch (status) {
		case 6:	// compareTrue
			status = 0;
			return true;
		case 5:	// compareFalse
			status = 0;
			// compareFalse leaves no entry, so the search finds nothing. compareTrue keeps the
			// entry compare() added.
			entries.removeAllElements();
			return true;
		default:
			// status is left as is, for the caller to report.
			return false;
		}
	}
}
