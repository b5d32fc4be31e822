/*
 * Appends whole arrays to a growing buffer; toByteArray returns a fresh copy of everything
 * appended so far.
 */
package app.util.buffer;

import java.io.ByteArrayOutputStream;

/**
 * Joins byte arrays into one.
 */
public class ByteBuilder {
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public void append(byte[] bytes) { this.buffer.write(bytes, 0, bytes.length); }

	public byte[] toByteArray() { return this.buffer.toByteArray(); }
}
