/*
 * As a ProtocolException subtype, it is caught by every handler of ProtocolException.
 */
package app.net.packet.record;

import app.net.ProtocolException;

/**
 * Thrown when the bytes of a record are malformed.
 */
public class FormatException extends ProtocolException {
	public FormatException(String message) { super(message); }
}
