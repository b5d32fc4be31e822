/*
 * Adapts a pair of java.io streams to the channel code: read hands out chunks of the input for
 * sending, and write appends delivered data to the output. Both turn an IOException into a
 * ProtocolException carrying its text.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The application's end of a stream: the data to send is read from its input, the data received in order
 * is written to its output.
 */
public class ByteSource {
	private InputStream input;
	private OutputStream output;
	private boolean finished = false;

	public ByteSource(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	/** Returns up to max bytes to send, or null at the end of the input. */
	public byte[] read(int max) throws ProtocolException {
		// Once the end of input has been seen, the stream is not read again and every later call
		// returns null.
		if (this.finished) return null;
		try {
			byte[] buffer = new byte[max];
			int count = this.input.read(buffer, 0, max);
			if (count < 0) {
				this.finished = true;
				return null;
			}
			// The input may fill fewer than max bytes, so the result is trimmed to count; max 0
			// gives an empty array.
			byte[] bytes = new byte[count];
			System.arraycopy(buffer, 0, bytes, 0, count);
			return bytes;
		} catch (IOException e) {
			throw new ProtocolException(e.toString());
		}
	}

	public void write(byte[] bytes) throws ProtocolException {
		try {
			this.output.write(bytes);
		} catch (IOException e) {
			throw new ProtocolException(e.toString());
		}
	}

	public boolean isFinished() { return this.finished; }
}
