/*
 * Receiving side of the record protocol: every record handed to accept yields exactly one queued
 * ack carrying its id. The ack is positive only when the digest checks and the id is the next
 * expected one or one already written.
 */
package app.net.packet.record;

import app.net.ByteSource;
import app.net.ProtocolException;

import java.util.Vector;

/**
 * The RecordQueue takes the data records that come in, writes their data to the ByteSource in order and
 * queues an AckRecord answering each of them.
 */
public class RecordQueue {
	private Vector acks = new Vector();
	private ByteSource source;
	private Clock expected = new Clock();

	public RecordQueue(ByteSource source) { this.source = source; }

	public void accept(DataRecord record) throws ProtocolException {
		int id = record.getRecordId();
		boolean acked = false;

		if (record.isDigestValid()) {
			// Only the expected id is written, so data reaches the output strictly in order and
			// each id is written once per wrap.
			if (id == this.expected.current()) {
				this.source.write(record.getTrailer());
				this.expected.advance();
				acked = true;
			} else if (Clock.isWithin(this.expected.current() - 1, id, 24)) {
				// Taken before and its ack may be lost: the sender keeps records up to 24 ids before its newest
				acked = true;
			}
		}

		// An ack is built even for corrupt or out-of-order records, so the sender gets a negative
		// ack for them.
		AckRecord ack = new AckRecord();
		ack.setRecordId(id);
		ack.setAcked(acked);
		ack.refreshDigest();
		this.acks.addElement(ack);
	}

	/** Returns the oldest waiting ack, or null. */
	public AckRecord takeAck() {
		if (this.acks.isEmpty()) return null;
		AckRecord ack = (AckRecord)this.acks.elementAt(0);
		this.acks.removeElementAt(0);
		return ack;
	}

	public boolean isEmpty() { return this.acks.isEmpty(); }
}
