/*
 * Opens a TCP socket to an LDAP server, performs a simple bind synchronously, then runs as a
 * daemon thread that reads BER-framed replies and hands each one to the pending request with the
 * matching message id. Callers take an id from getMsgId, send through writeReq, which registers
 * the request before writing, and later fetch the answer with readReply. The msgId counter and the
 * pendingRequests list are shared between caller threads and the reader thread, and are changed
 * under this object's lock. Abandon and unbind build and send their own messages.
 */
package sun.jndi.ldap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
  * Provides connection to an LDAP server over TCP.
  *
  * @see LdapRequest
  *
  */

class LdapBinding extends Thread {
	/**
	 * Only gates the trace line printed by finalize.
	 */
	static boolean debug = false;

	String host, name;
	int port;
	InputStream inStream;
	OutputStream outStream;
	/**
	 * Last message id handed out; every sender pre-increments it, so ids grow by one per message.
	 */
	int msgId;
	/**
	 * Head of a singly linked list of requests awaiting replies, newest first.
	 */
	LdapRequest pendingRequests;

	LdapBinding(String host, int port, String name, String password)
		throws Exception {

		this.host = host;
		this.port = port;
		this.name = name;

		Socket sock = new Socket(host, port);
		inStream = sock.getInputStream();
		outStream = sock.getOutputStream();

		// bind
		if (bind(name, password) != 0) {
			sock.close();
			throw new Exception("Unable to bind.");
		}

		// The reader thread starts only after bind has taken its reply straight from the stream,
		// so the two never compete for input; as a daemon it does not keep the JVM alive.
		setDaemon(true);
		start();
	}

	synchronized int bind(String name, String password) {
		// The encoder writes into a fixed array and never grows it, so name, password and headers
		// must fit in 1024 bytes.
		Ber ber = new Ber(1024);
		ber.init();
		int myId = ++msgId;

		try {
			ber.beginSeq(Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR);
			ber.encodeInt(1);
			// 0x60 is the constructed application tag 0 of an LDAP bind request; the password goes
			// under context tag 0 as simple authentication.
			ber.beginSeq(0x60);	// bind request
			ber.encodeInt(2);	// LDAP version
			ber.encodeString(name);
			ber.encodeString(password, Ber.ASN_CONTEXT);
			ber.endSeq();
			ber.endSeq();
		} catch (Exception e) {
			System.err.println("ldap.bind: " + e);
		}

		try {
			byte[] reply = new byte[512];

			outStream.write(ber.getBuf(), 0, ber.getDataLen());

			// One read is expected to deliver the whole bind response, at most 512 bytes; a read
			// of 0 or 1 bytes counts as failure.
			int len = inStream.read(reply);

			if (len > 1) {
				Ber replyBer = new Ber(reply, len, 0);

				try {
					replyBer.parseSeq(null);

					if (myId != replyBer.parseInt()) {
						System.err.println("ldap.bind: wrong msgid - " + myId);
						return 1;
					}

					// The tag byte is read raw and its length skipped, leaving result code,
					// matched DN and error message; the result code is returned, so 0 means
					// success.
					switch (replyBer.parseByte()) {
					case 0x61: {	// bind response
						replyBer.parseLength();
						int ldaperr = replyBer.parseEnumeration();
						replyBer.parseString();	// matched DN
						replyBer.parseString();	// error message
						return ldaperr;
					}
					default: {
						System.err.println(
							"ldap.bind: incorrect reply");
						return 1;
					}
					}
				} catch (Exception e) {
					System.err.println("Caught exception " + e
						+ " processing bind result.");
				}

			} else {
				return 1;
			}
		} catch (Exception e) {
			System.err.println("Caught " + e + " while binding.");
		}

		// Every exception path ends here with 1, the same value the constructor treats as a failed
		// bind.
		return 1;
	}

	synchronized int getMsgId() {
		return ++msgId;
	}

	/**
	 * The request is linked in before its bytes are written, so a reply arriving at once still
	 * finds its entry; both steps run under the same lock.
	 */
	synchronized void writeReq(Ber ber, int myId) throws Exception {
		LdapRequest ldreq = new LdapRequest();
		ldreq.ber = ber;
		ldreq.msgId = myId;
		addLdapRequest(ldreq);
		outStream.write(ber.getBuf(), ber.getDataOffset(),
			ber.getDataLen());
	}

	/**
	 * The lookup holds the lock only briefly, and the reply comes from the request's getReplyBer;
	 * ids not pending, such as abandoned ones, yield null.
	 */
	Ber readReply(int myId) throws Exception {
		LdapRequest ldreq = findLdapRequest(myId);

		if (ldreq == null) {
			return null;
		} else {
			return ldreq.getReplyBer();
		}
	}

	synchronized void addLdapRequest(LdapRequest ldreq) {
		if (pendingRequests == null) {
			pendingRequests = ldreq;
			ldreq.next = null;
		} else {
			ldreq.next = pendingRequests;
			pendingRequests = ldreq;
		}
	}

	synchronized LdapRequest findLdapRequest(int myId) {
		LdapRequest ldreq = pendingRequests;

		while (ldreq != null) {
			if (ldreq.msgId == myId) {
				return ldreq;
			} else {
				ldreq = ldreq.next;
			}
		}

		return null;
	}

	/**
	 * After a match is unlinked its next is cleared, so the walk stops right after removing it.
	 */
	synchronized void destroyReq(int myId) {
		LdapRequest ldreq = pendingRequests;
		LdapRequest prev = null;

		while (ldreq != null) {
			if (ldreq.msgId == myId) {
				if (prev != null) {
					prev.next = ldreq.next;
				} else {
					pendingRequests = ldreq.next;
				}
				ldreq.next = null;
			}
			prev = ldreq;
			ldreq = ldreq.next;
		}
	}

	/**
	 * Ids no longer pending are ignored; otherwise an abandon request (0x50) naming the target
	 * goes out under a fresh id, and the target is dropped so later replies for it are reported as
	 * unknown.
	 */
	void abandonReq(int myId) throws Exception {
		if (findLdapRequest(myId) == null) {
			return;
		}

		Ber ber = new Ber(256);
		ber.init();
		int tmpId = getMsgId();

		try {
			ber.beginSeq(Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR);
			ber.encodeInt(tmpId);
			ber.beginSeq(0x50);	// abandon request
			ber.encodeInt(myId);
			ber.endSeq();
			ber.endSeq();
		} catch (Exception e) {
			System.err.println("ldap.abandon: " + e);
		}

		outStream.write(ber.getBuf(), ber.getDataOffset(),
			ber.getDataLen());
		destroyReq(myId);
	}

	synchronized void abandonOutstandingReqs() throws Exception {
		LdapRequest ldreq = pendingRequests;

		while (ldreq != null) {
			// abandonReq unlinks the request, so remember its successor first
			LdapRequest nextReq = ldreq.next;
			abandonReq(ldreq.msgId);
			pendingRequests = ldreq = nextReq;
		}
	}

	/**
	 * Sends an unbind request (0x42) under its own id; failures are only printed and no reply is
	 * awaited.
	 */
	synchronized void unbind() {
		Ber ber = new Ber(256);
		ber.init();
		int myId = ++msgId;

		try {
			ber.beginSeq(Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR);
			ber.encodeInt(myId);
			ber.beginSeq(0x42);	// unbind request
			ber.encodeNull();
			ber.endSeq();
			ber.endSeq();
			outStream.write(ber.getBuf(), ber.getDataOffset(),
				ber.getDataLen());
		} catch (Exception e) {
			System.err.println("ldap.unbind: " + e);
		}
	}

	protected void finalize() throws Throwable {

		if (debug) {
			System.out.println("LdapBinding: finalize called");
		}

		// Outstanding requests are abandoned before the unbind so the server hears about each one.
		try {
			abandonOutstandingReqs();
			unbind();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// this will be in its own thread
	public void run() {
		// Each pass reads one whole LDAPMessage: the 0x30 tag, a short or long form length, then
		// the body.
		while (true) {
			try {
				byte[] inbuf = new byte[1024];
				int offset = 0;
				int bytesRead = 0;
				int replyLen = 0;

				bytesRead = inStream.read(inbuf, offset, 1);
				if (bytesRead < 0) {
					return;
				}
				// Any byte other than a sequence tag is dropped, so the reader resyncs on the next
				// 0x30.
				if (inbuf[offset++] != (Ber.ASN_SEQUENCE | Ber.ASN_CONSTRUCTOR)) {
					continue;
				}

				bytesRead = inStream.read(inbuf, offset, 1);
				if (bytesRead < 0) {
					return;
				}

				// In short form this byte is the body length; with the high bit set, its low seven
				// bits count the length bytes that follow, 1 to 4.
				replyLen = inbuf[offset++];

				if ((replyLen & 0x80) == 0x80)  // long definite form
				{
					int cnt = replyLen & 0x07f;

					if (cnt == 0 || cnt > 4) {
						throw new Exception("ldap: invalid reply length");
					}

					int lenRead = 0;
					while (lenRead < cnt) {
						bytesRead = inStream.read(inbuf, offset + lenRead,
							cnt - lenRead);
						if (bytesRead < 0) {
							return;
						}
						lenRead += bytesRead;
					}

					offset += lenRead;

					int i = 0;

					for (replyLen = 0; i < cnt; i++) {
						// Length bytes start at index 2, after the tag and count byte; for 0x82
						// 0x01 0x2C this gives 0x012C = 300.
						replyLen = (replyLen << 8) + (inbuf[2 + i] & 0x0ff);
					}

					// Four length bytes can set the sign bit, giving a negative length.
					if (replyLen < 0) {
						throw new Exception("ldap: invalid reply length");
					}
				}

				// Read the rest of the LDAP result, growing the buffer
				// as the data arrives if the reply doesn't fit.
				while (replyLen > 0) {
					if (offset >= inbuf.length) {
						// The buffer at most doubles each time; with offset 1024 and 3000 bytes
						// still due, it grows to min(4024, 2048) = 2048.
						int newLen = (int)Math.min((long)offset + replyLen,
							(long)inbuf.length * 2);
						byte[] newbuf = new byte[newLen];

						System.arraycopy(inbuf, 0, newbuf, 0,
							offset);
						inbuf = newbuf;
					}

					// Reads are capped by both the bytes still due and the free space; short reads
					// just loop, and end of stream stops with what has arrived.
					bytesRead = inStream.read(inbuf, offset,
						Math.min(replyLen, inbuf.length - offset));
					if (bytesRead < 0) {
						break;
					}
					offset += bytesRead;
					replyLen -= bytesRead;
				}

				// bufsize is set to the bytes actually held, so parsing stops at the received
				// data.
				Ber ber = new Ber(inbuf, offset, 0);
				ber.parseSeq(null);
				int replyId = ber.parseInt();
				// Rewinds to the message start so the consumer parses from the outer sequence.
				ber.init();

				LdapRequest ldreq = findLdapRequest(replyId);
				if (ldreq != null) {
					ldreq.addReplyBer(ber);

					// Notify waiting thread that a reply is here.
					synchronized (ldreq.ber) {
						ldreq.ber.notify();
					}
				} else {
					System.err.println("Cannot find LdapRequest for " + replyId);
				}
			} catch (Exception e) {
				System.err.println("ldap: Caught " + e);
				if (e instanceof IOException) {
					return;	// the connection failed: stop reading, as at EOF
				}
			}
		}
	}
}
