/*
 * Ids wrap modulo 128, and encode keeps only the low seven bits, so 130 encodes as 2. For
 * isWithin, now 2 and id 126 give (2 - 126 + 128) % 128 = 4, which lies inside any range of at
 * least 4.
 */
package app.net.packet.record;

/**
 * Counts record ids, which are 7 bits (0 to 127) and wrap, and encodes them in the one-byte record header.
 */
public class Clock {
	public static final int headerLength = 1;

	private static final int ids = 128;

	private int current = 0;

	public int current() { return this.current; }

	public void advance() { this.current = (this.current + 1) % ids; }

	public static byte[] encode(int id, Record record) {
		byte[] header = new byte[headerLength];
		header[0] = (byte)(id & 0x7F);
		return header;
	}

	public static int decode(byte[] header) { return header[0] & 0x7F; }

	/** True when id lies at most range ids before now, counted across the wrap. */
	public static boolean isWithin(int now, int id, int range) {
		return ((now - id + ids) % ids) <= range;
	}
}
