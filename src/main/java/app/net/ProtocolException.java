/*
 * Checked exception for protocol or data-movement failures; it carries only a message.
 */
package app.net;

/**
 * Thrown when a channel meets data that breaks the protocol or cannot move its data.
 */
public class ProtocolException extends Exception {
	public ProtocolException(String message) { super(message); }
}
