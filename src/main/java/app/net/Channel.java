/*
 * Keeps the packet queues shared between a protocol subclass and whatever drives the link. Packets
 * handed in by receive wait in incoming until the subclass reads them. Packets the subclass queues
 * stay hidden in queued until flushOutgoing moves them, in order, to outgoing, where takeOutgoing
 * returns them oldest first. poll and send only forward to the subclass's pump and fill.
 */
package app.net;

import java.util.Vector;

/**
 * Base of the channels: holds the packets that came in from the link, the packets that go out to it and
 * the finished flag. The link's side hands packets in with receive, takes them with takeOutgoing and
 * drives the channel with poll and send.
 */
public abstract class Channel {
	private Vector incoming = new Vector();
	private Vector queued = new Vector();
	private Vector outgoing = new Vector();
	private boolean finished = false;

	/** Processes the incoming packets only. */
	protected abstract int pump() throws ProtocolException;

	/** Processes the incoming packets, then queues about quota bytes of packets to go out. */
	protected abstract void fill(int quota) throws ProtocolException;

	public void receive(byte[] packet) { this.incoming.addElement(packet); }

	/** Returns the next packet for the link, or null. */
	public byte[] takeOutgoing() {
		if (this.outgoing.isEmpty()) return null;
		byte[] packet = (byte[])this.outgoing.elementAt(0);
		this.outgoing.removeElementAt(0);
		return packet;
	}

	public int poll() throws ProtocolException { return this.pump(); }

	public void send(int quota) throws ProtocolException { this.fill(quota); }

	protected boolean hasIncoming() { return !this.incoming.isEmpty(); }

	/**
	 * The caller must check hasIncoming first: on an empty queue, elementAt(0) throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected byte[] nextIncoming() {
		byte[] packet = (byte[])this.incoming.elementAt(0);
		this.incoming.removeElementAt(0);
		return packet;
	}

	protected void queueOutgoing(byte[] packet) { this.queued.addElement(packet); }

	/** Makes the queued packets available to the link. */
	protected void flushOutgoing() {
		// Moving whole batches means the link only ever sees packets that have been flushed.
		this.outgoing.addAll(this.queued);
		this.queued.removeAllElements();
	}

	public boolean isFinished() { return this.finished; }

	protected void setFinished(boolean finished) { this.finished = finished; }
}
