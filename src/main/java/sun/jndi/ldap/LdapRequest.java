/*
 * Queues reply Bers for one request: addReplyBer appends at the tail, getReplyBer removes from the
 * head, and both synchronize on the request.
 */
package sun.jndi.ldap;

class LdapRequest {

    LdapRequest next;
    Ber ber;
    int msgId;		

    private Ber replyBer;

    synchronized void addReplyBer(Ber newBer) {
	Ber ber = replyBer;
	Ber prevBer = null;

	// Add to end of list
        while (ber != null) {
	    prevBer = ber;
            ber = ber.next;
        }	

	if (prevBer != null) {
	    prevBer.next = newBer;
	} else {
	    replyBer = newBer;
	}
    }

    synchronized Ber getReplyBer() {
	Ber ber = replyBer;
	if (replyBer != null) {
	    replyBer = replyBer.next;
	}
	return ber;
    }
}
