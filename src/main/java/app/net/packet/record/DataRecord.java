/*
 * Trailer access reads and writes the data field directly, so the same array is shared rather than
 * copied.
 */
package app.net.packet.record;

/**
 * DataRecords carry a piece of the stream as their trailer.
 */
public class DataRecord extends Record {
	private byte[] data;

	public void setData(byte[] data) { this.data = data; }

	public byte[] getTrailer() { return this.data; }

	public void setTrailer(byte[] bytes) { this.setData(bytes); }
}
