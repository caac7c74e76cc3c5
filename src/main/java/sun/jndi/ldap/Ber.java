package sun.jndi.ldap;

/**
  * Ber is a helper class for constructing/deconstructing Ber buffers.
  *
  * Note: very few error checking.
  *
  */

class Ber {
	/**
	 * Offset is the next byte to write or read; encoding and parsing both move it forward.
	 */
	Ber next;
	byte[] buf;
	int offset;
	/**
	 * Parse methods check reads against bufsize, not buf.length, so bytes past bufsize are treated
	 * as absent.
	 */
	int bufsize;
	int origOffset;

	int curSeqIndex;
	/**
	 * Each entry is the position of the 3 length bytes reserved by an open beginSeq; curSeqIndex
	 * counts open sequences.
	 */
	int [] seqOffset;
	/**
	 * Nesting depth limit: beginSeq throws when a 17th sequence would be opened.
	 */
	final static int MAX_SEQUENCES = 16;

	/// Ber tags

	public final static int ASN_BOOLEAN = 1;
	public final static int ASN_INTEGER = 2;
	public final static int ASN_BIT_STRING = 3;
	public final static int ASN_SIMPLE_STRING = 4;
	public final static int ASN_OCTET_STR = 4;
	public final static int ASN_NULL = 5;
	public final static int ASN_OBJECT_ID = 6;
	public final static int ASN_SEQUENCE = 16;
	public final static int ASN_SET = 17;

	public final static int ASN_PRIMITIVE = 0x0;
	public final static int ASN_UNIVERSAL = 0x0;
	/**
	 * Class and constructed bits are ORed into the tag number, e.g. ASN_SEQUENCE | ASN_CONSTRUCTOR
	 * gives 0x30.
	 */
	public final static int ASN_CONSTRUCTOR = 0x20;
	public final static int ASN_APPLICATION = 0x40;
	public final static int ASN_CONTEXT = 0x80;
	public final static int ASN_PRIVATE = 0xc0;

	public final static int ASN_ENUMERATED = 10;

	/**
	  * Construct a Ber buffer.
	  */

	Ber(int bufsize) {
		this.buf = new byte[bufsize];
		this.bufsize = bufsize;
		this.origOffset = 0;
		init();
	}

	/**
	  * Construct a Ber buffer.
	  */

	Ber(byte[] originalBuf, int originalBufsize,	int offset) {
		this.buf = originalBuf;
		this.bufsize = originalBufsize;
		this.origOffset = offset;
		init();
	}

	/**
	  * Initialize internal fields.
	  *
	  * Package-private method - for use within JNDI.
	  */

	void init() {
		offset = origOffset;
		seqOffset = new int[MAX_SEQUENCES];
		curSeqIndex = 0;
	}

	/**
	  * Start BER encoding of a sequence.
	  * @param type The type of the sequence.
	  */

	void beginSeq(int type) throws Exception {
		if (curSeqIndex >= MAX_SEQUENCES) {
			throw new Exception("Ber.beginSeq: Too many sequences.");
		}

		// No bounds check: writing past the array end throws ArrayIndexOutOfBoundsException.
		buf[offset++] = (byte)type;

		// 3 bytes to save room for length
		seqOffset[curSeqIndex] = offset;
		// The content length is unknown until endSeq, so the widest length form (0x82 plus two
		// bytes) is reserved now.
		offset += 3;
		curSeqIndex++;
	}

	/**
	  * Terminate BER encoding of a sequence.
	  */

	void endSeq() throws Exception {
		curSeqIndex--;

		if (curSeqIndex < 0) {
			throw new Exception("Ber.endSeq: Too few sequences.");
		}

		// Content bytes written since the matching beginSeq. For 5 bytes, 05 goes in the first
		// reserved byte, the content moves back 2 bytes and offset drops by 2.
		int len = offset - seqOffset[curSeqIndex] - 3;

		if (len < 128) {
			buf[seqOffset[curSeqIndex]] = (byte)len;
			// System.arraycopy copies overlapping ranges within one array correctly.
			System.arraycopy(buf, seqOffset[curSeqIndex] + 3, buf,
				seqOffset[curSeqIndex] + 1, len);
			offset -= 2;
		} else if (len < 256) {
			buf[seqOffset[curSeqIndex]] = (byte)0x81;
			buf[seqOffset[curSeqIndex]+1] = (byte)len;
			System.arraycopy(buf, seqOffset[curSeqIndex] + 3, buf,
				seqOffset[curSeqIndex] + 2, len);
			offset--;
		} else if (len < 65536) {
			buf[seqOffset[curSeqIndex]] = (byte)0x82;
			buf[seqOffset[curSeqIndex]+1]= (byte)(len >> 8);
			buf[seqOffset[curSeqIndex]+2]= (byte)(len & 0x0ff);
		} else {
			throw new Exception("Ber.endSeq: Seq too long.");
		}
	}

	/**
	  * BER encode a byte.
	  * @param b The byte.
	  */

	void encodeByte(int b) throws Exception {
		buf[offset++] = (byte)b;
	}

	/**
	  * Delete previous byte.
	  */

	void deleteByte() {
		offset--;
	}

	/**
	  *  Get buffer.
	  */

	byte[] getBuf() throws Exception {

		if (curSeqIndex != 0) {
			throw new Exception("Ber: Error - Unmatched begin/end seq.");
		}

		return buf;
	}

	/**
	  * Get length of encoded data.
	  */

	int getDataLen() {
		return offset - origOffset;
	}

	/**
	  * Get data start offset.
	  */

	int getDataOffset() {
		return origOffset;
	}


	/**
	  * BER encode an integer field.
	  * @param val The integer value.
	  */

	void encodeInt(int val) throws Exception {
		int i, mask = 0xff800000;

		// Drops leading bytes that only repeat the sign bit, keeping at least one: 127 gives 7f,
		// 128 gives 00 80, -1 gives ff.
		for (i = 4; (((val & mask) == 0) || ((val & mask) == mask))
			&& i > 1; i--, val <<= 8);

		buf[offset++] = ASN_INTEGER;
		buf[offset++] = (byte)i;

		mask = 0xff000000;
		while (i-- > 0) {
			// The arithmetic shift can set high bits, but the byte cast keeps only the low 8.
			buf[offset++] = (byte)((val & mask)>>24);
			val <<=8;
		}
	}

	void encodeInt(int val, int tag) throws Exception {
		int i, mask = 0xff800000;

		for (i = 4; (((val & mask) == 0) || ((val & mask) == mask))
			&& i > 1; i--, val <<= 8);

		buf[offset++] = (byte)tag;
		buf[offset++] = (byte)i;


		mask = 0xff000000;
		while (i-- > 0) {
			buf[offset++] = (byte)((val & mask)>>24);
			val <<=8;
		}
	}

	void encodeInt(int val, int tag, int len) throws Exception {
		// Only the fixed 4-byte form is built, whatever the value.
		if (len != 4) {
			throw new Exception("Cannot build int of size "+len);
		}

		buf[offset++] = (byte)tag;
		buf[offset++] = (byte)len;


		int mask = 0xff000000;
		while (len-- > 0) {
			buf[offset++] = (byte)((val & mask)>>24);
			val <<=8;
		}
	}

	/**
	  * BER encode a boolean field.
	  * @param val The boolean value.
	  */

	void encodeBoolean(boolean val) throws Exception {
		buf[offset++] = ASN_BOOLEAN;
		buf[offset++] = 0x01;
		buf[offset++] = (val == true)?(byte)0xff:0;
	}

	/**
	  * BER encode a length: one byte below 128, else 0x80 plus the
	  * count of the bytes that follow.
	  */

	void encodeLength(int len) throws Exception {
		if (len < 128) {
			buf[offset++] = (byte)len;
			return;
		}
		// Long form: 0x80 ORed with the count of length bytes, most significant first; 300 encodes
		// as 82 01 2c.
		int n = (len < 256) ? 1 : (len < 65536) ? 2 : (len < 0x1000000) ? 3 : 4;
		buf[offset++] = (byte)(0x80 | n);
		while (n-- > 0) {
			buf[offset++] = (byte)(len >> (8 * n));
		}
	}

	/**
	  * BER encode a String field.
	  * @param val The String value.
	  */

	void encodeString(String val) throws Exception {
		// A null string encodes as an empty octet string.
		int len = (val==null)?0:val.length();

		buf[offset++] = ASN_OCTET_STR;
		encodeLength(len);

		if (len > 0) {
			// This String.getBytes overload keeps only the low 8 bits of each char, so len chars
			// fill exactly len bytes.
			val.getBytes(0, len, buf, offset);
			offset += len;
		}
	}

	/**
	  * BER encode an octet string field.
	  * @param val The bytes of the octet string.
	  */

	void encodeOctetString(byte[] val) throws Exception {
		buf[offset++] = ASN_OCTET_STR;
		// val must not be null.
		encodeLength(val.length);

		if (val.length > 0) {
			System.arraycopy(val, 0, buf, offset, val.length);
			offset += val.length;
		}
	}

	/**
	  * BER encode a String field.
	  * @param val The String value.
	  * @param tag The BER tag for the string.
	  */

	void encodeString(String val, int tag) throws Exception {
		buf[offset++] = (byte)tag;
		int len = (val==null)?0:val.length();
		encodeLength(len);

		if (len > 0) {
			val.getBytes(0, len, buf, offset);
			offset += len;
		}
	}

	/**
	  * BER encode a list of String fields.
	  * @param val The String array.  Null strings are interpreted as
	  * Null entries in the array.
	  */

	void encodeStringArray(String[] val) throws Exception {
		// A null array writes nothing; null elements are written as empty strings.
		if (val == null) {
			return;
		}

		for (int i = 0; i < val.length; i++) {
			encodeString(val[i]);
		}
	}

	/**
	  * BER encode an object ID field.
	  * @param oid The object ID to encode.
	  */

	void encodeOID(OID oid) throws Exception {
		int i;

		// The {0, 0} OID is written with length 1 and a single zero byte; parseOID turns an empty
		// body back into {0, 0}.
		if (oid.num_subid == 2 && oid.getSubid(0) == 0
			&& oid.getSubid(1) == 0) {	// null oid
			buf[offset++] = ASN_OBJECT_ID;
			buf[offset++] = (byte)(oid.num_subid - 1);
			buf[offset++] = 0;
		} else {
			buf[offset++] = ASN_OBJECT_ID;
			// The length counts one byte for the first two subids and one per remaining subid: 5
			// subids give length 4.
			buf[offset++] = (byte)(oid.num_subid - 1);
			// Subids 0 and 1 are not read; this fixed byte is always written in their place.
			buf[offset++] = 43;
			oid.setCurrentSubid(2);
			for (i = 2; i < oid.num_subid; i++) {
				buf[offset++] = (byte)oid.getNextSubid();
			}
		}
	}

	/**
	  * BER encode a null field.
	  */

	void encodeNull() throws Exception {
		buf[offset++] = ASN_NULL;
		buf[offset++] = 0;
	}


	/**
	  * Parse Ber length field.
	  */

	int parseLength() throws Exception {
		int len;

		if (bufsize-offset < 1) {
			throw new Exception("Ber.parseLength: Insufficient data.");
		}

		// Short form if the high bit is clear; otherwise the low 7 bits count the length bytes, 1
		// to 4.
		if (((len = (buf[offset++] & 0x0ff)) & 0x80 )  == 0x80) {
			int lenlen = len & 0x07f;
			if (lenlen == 0) {
				throw new Exception("Ber.parseLength: Indefinite length!");
			}
			if (lenlen > 4) {
				throw new Exception("Ber.parseLength: Too long!");
			}

			if (bufsize-offset < lenlen + 1) {
				throw new Exception("Ber.parseLength: Insufficient data.");
			}

			len = 0;

			for (int i = 0; i < lenlen; i++) {
				len = (len << 8) + (buf[offset++] & 0x0ff);
			}
		}

		return len;
	}

	/**
	  * BER parse a sequence.
	  * @return The sequence type.
	  */

	int parseSeq(int[] len) throws Exception {
		int rtnval = buf[offset++] & 0x0ff;
		int llen = parseLength();
		if (len != null)
			len[0] = llen;
		return rtnval;
	}

	/**
	  * Set parse offset.
	  * @param delta The number of bytes to skip (positive or negative).
	  */

	void seek(int delta) throws Exception {
		// Offset may end equal to bufsize.
		if (((offset + delta) > bufsize) || ((offset + delta) < 0)) {
			throw new Exception("ber.seek: out of range");
		}

		offset += delta;
	}

	/**
	  * BER parse a byte.
	  * @return The byte.
	  */

	int parseByte() throws Exception {

		if (bufsize-offset < 1) {
			throw new Exception("ber.parseByte: insufficient bytes");
		}

		return (buf[offset++] & 0xff);
	}

	/**
	  * BER parse a byte. This does not advance the offset.
	  * @return The byte.
	  */

	int peekByte() throws Exception {

		if (bufsize-offset < 1) {
			throw new Exception("ber.peekByte: insufficient bytes");
		}

		return buf[offset] & 0377;
	}

	/**
	  * BER parse an enumeration
	  * @return The integer value.
	  */

	int parseEnumeration() throws Exception {
		return parseIntWithTag(ASN_ENUMERATED);
	}

	/**
	  * BER parse an integer
	  * @return The integer value.
	  */

	int parseInt() throws Exception {
		return parseIntWithTag(ASN_INTEGER);
	}

	/**
	  * BER parse an integer
	  * @return The integer value.
	  */

	int parseIntWithTag(int i_tag) throws Exception {
		int tag, len;

		if ((tag = (buf[offset++] & 0xff)) != i_tag) {
			throw new Exception("Ber.parseIntWTag: Does'nt equal tag - 0x"+
				Integer.toString(i_tag, 16));
		}

		len = parseLength();

		if (len > 4) {
			throw new Exception("Ber.parseIntWTag: ints > 32 bits not supp!");
		}
		if (len > (bufsize-offset)) {
			throw new Exception("Ber.parseIntWTag: Insufficient data!");
		}

		// Sign-extends big-endian two's complement: ff 38 gives 0x7f38 = 32568, minus 32768 =
		// -200. For len 4, 1 << 31 is Integer.MIN_VALUE and the subtraction wraps to the right
		// value.
		byte c = buf[offset++];
		boolean neg = (c & 0x80) == 0x80;
		int val = c & 0x7f;

		for (int i = 1; i < len; i++) {
			val = (val << 8) | (buf[offset++] & 0xff);
		}
		if (neg) {
			val -= 1 << (8 * len - 1);	// two's complement
		}
		return val;
	}

	/**
	  * BER parse a string
	  * @return The String value.
	  */

	String parseString() throws Exception {
		int tag, len;

		if ((tag = buf[offset++] & 0xff) != ASN_OCTET_STR) {
			throw new Exception("Ber.parseString: Not simple string - " +
				Integer.toHexString(tag));
		}

		len = parseLength();
		if (len > bufsize - offset) {
			throw new Exception("Ber.parseString: Insufficient data!");
		}

		String val;

		if (len == 0) {
			val = "";
		} else {
			// This constructor uses 0 as each char's high byte, so each byte becomes one char, the
			// reverse of encodeString.
			val = new String(buf, 0, offset, len);
			offset += len;
		}

		return val;
	}

	/**
	  * BER parse an octet string with the given tag.
	  * @return The bytes of the octet string.
	  */

	byte[] parseOctetString(int i_tag, int[] bytesread) throws Exception {
		int offsetwas = offset, tag, len;

		if ((tag = buf[offset++] & 0xff) != i_tag) {
			throw new Exception(
				"Ber.parseBinaryData: Not of type - "
				+ Integer.toHexString(tag));
		}

		len = parseLength();
		if (len > bufsize - offset) {
			throw new Exception("Ber.parseString: Insufficient data!");
		}

		byte[] val = new byte[len];
		if (len > 0) {
			System.arraycopy(buf, offset, val, 0, len);
			offset += len;
		}

		if (bytesread != null) {
			// Counts tag, length and content bytes consumed.
			bytesread[0] = offset-offsetwas;
		}

		return val;
	}


	/**
	  * BER parse an object ID
	  * @return The object ID.
	  */

	OID parseOID() throws Exception {
		int len;
		OID oid = new OID();

		if ((buf[offset++] & 0xff) != ASN_OBJECT_ID) {
			throw new Exception("Ber.parseOID: Incorrect type - "+
				Integer.toString(buf[offset-1], 16));
		}

		if ((len = parseLength()) == 0) {
			oid.addSubid(0);
			oid.addSubid(0);
			return oid;
		}

		byte ch = buf[offset++];

		// The first body byte carries two subids as first*40 + second: 43 gives 1 and 3.
		int first = ch % 40;
		oid.addSubid((ch - first) / 40);
		oid.addSubid(first);
		len--;

		while (len > 0) {
			int subid = 0;
			// Later subids are base-128, high bit meaning more bytes follow: 86 48 gives 6*128 +
			// 72 = 840.
			do {
				ch = buf[offset++];
				len--;
				subid = (subid << 7) + (ch & 0x7f);
			} while ((ch & 0x80) == 0x80 );

			oid.addSubid(subid);
		}

		// A trailing NULL (tag and zero length byte) after the OID is skipped.
		if (buf[offset] == Ber.ASN_NULL) {
			offset += 2;
		}

		return oid;
	}

	int bytesLeft() {
		return bufsize-offset;
	}
}
