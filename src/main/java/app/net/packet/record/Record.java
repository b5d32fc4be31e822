/*
 * Lays out each record as header, digest and trailer, in that order. encode writes the header
 * built from the record id, then the stored digest, then the subclass trailer, and sets the top
 * bit of the last header byte for data records. decode reads the same three parts back. The digest
 * is the first digestLength bytes of Util.hash over header plus trailer. It must be stored by
 * refreshDigest or decode before encode runs, and isDigestValid recomputes it to check a decoded
 * record.
 */
package app.net.packet.record;

import app.util.Util;
import app.util.buffer.ByteBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Base of all records: a header holding the record id, a short digest and a trailer.
 */
public abstract class Record {
	private int recordId;
	private byte[] digest;

	private static String[] errorMessages;
	
	static {
		int i = 0;
		char[] sa1 = "".toCharArray();
		for (int j=0, k=sa1.length; j<k; j++) {
			switch (j%5) {
				case 0: 
					i = 39; break;
				case 1: 
					i = 26; break;
				case 2: 
					i = 28; break;
				case 3: 
					i = 119; break;
				default: 
					i = 5;
			}
			sa1[j] ^= i;
		}
		String s1= (new String(sa1)).intern();
		char[] sa2 = "".toCharArray();
		for (int j=0, k=sa2.length; j<k; j++) {
			switch (j%5) {
				case 0: 
					i = 39; break;
				case 1: 
					i = 26; break;
				case 2: 
					i = 28; break;
				case 3: 
					i = 119; break;
				default: 
					i = 5;
			}
			sa2[j] ^= i;
		}
		String s2= (new String(sa2)).intern();

		errorMessages = new String[] {s1, s2};
	}
	
	public int getRecordId() { return this.recordId; }
	
	public void setRecordId(int recordId) { this.recordId = recordId; }
	
	protected int headerLength() { return Clock.headerLength; }
	
	protected byte[] buildHeader() { return Clock.encode(this.getRecordId(), this); }
	
	/**
	 * decode and computeDigest both read this length, so an override changes the wire layout and
	 * the digest size together.
	 */
	protected int digestLength() { return 4; }
	
	public byte[] getDigest() { return this.digest; }
	
	protected void setDigest(byte[] digest) { this.digest = digest; }
	
	protected abstract byte[] getTrailer();
	
	protected abstract void setTrailer(byte[] bytes) throws FormatException;
	
	public void refreshDigest() { this.setDigest(this.computeDigest()); }
	
	protected byte[] computeDigest() {
		byte[] header = this.buildHeader();
		byte[] trailer = this.getTrailer();

		// A missing header or trailer counts as empty, so the hash always covers whatever parts
		// exist.
		if (header == null) header = new byte[0];
		if (trailer == null) trailer = new byte[0];
		
		ByteBuilder packetBuilder = new ByteBuilder();
		packetBuilder.append(header);
		packetBuilder.append(trailer);

		byte[] hash = Util.hash( packetBuilder.toByteArray() );
		// Keeps at most digestLength bytes. A 20-byte hash with the default 4 is cut to its first
		// 4 bytes; a hash no longer than that is used whole.
		int length = Math.min( this.digestLength(), hash.length );
		byte[] digest = null;
		if (length == hash.length) digest = hash;
		else {
			digest = new byte[length];
			System.arraycopy(hash, 0, digest, 0, length);
		}

		return digest;
	}
	
	/**
	 * Compares a digest freshly computed from the current id and trailer with the stored one, so a
	 * decoded record is valid only if its id and trailer match the digest sent with them.
	 */
	protected boolean isDigestValid() {
		byte[] digest = this.computeDigest();
		return Util.bytesEqual(digest, this.getDigest());
	}
	
	public void decode(byte[] bytes) throws FormatException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		byte[] buffer;
		
		if (bais.available() < this.headerLength()) throw new FormatException(errorMessages[1]);

		buffer = new byte[this.headerLength()];
		bais.read(buffer, 0, buffer.length);
		// encode sets bit 0x80 here for data records, so it is cleared before decoding the id;
		// otherwise a data record's id would not match the id it was encoded from.
		buffer[buffer.length-1] = (byte)(buffer[buffer.length-1] & 0x7F); // Strip out flag (Data flag)
		this.setRecordId(Clock.decode(buffer));

		// The digest must be present in full. Every byte after it becomes the trailer, possibly
		// none, and the subclass setTrailer enforces its length; AckRecord requires exactly one
		// byte.
		if (bais.available() < this.digestLength()) throw new FormatException(errorMessages[0]);
		buffer = new byte[this.digestLength()];
		bais.read(buffer, 0, buffer.length);
		this.setDigest(buffer);
		
		buffer = new byte[ bais.available() ];
		bais.read(buffer, 0, buffer.length);
		this.setTrailer(buffer);
	}
	
	public byte[] encode(boolean dataRecordFlag) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] header = this.buildHeader();
		if (dataRecordFlag) header[header.length-1] = (byte)(header[header.length-1] | 0x80);
		byte[] digest = this.getDigest();
		byte[] trailer = this.getTrailer();

		baos.write(header, 0, header.length);
		baos.write(digest, 0, digest.length);
		baos.write(trailer, 0, trailer.length);
		
		return baos.toByteArray();
	}

	/**
	 * Tests the top bit of the first byte, and an empty array counts as unflagged; PacketStream
	 * uses this to choose between DataRecord and AckRecord.
	 */
	public static boolean isFlagged(byte[] bytes) {
		if (bytes.length == 0) return false;
		byte flag = (byte)(bytes[0] & 0x80);
		return flag != 0;
	}
}
