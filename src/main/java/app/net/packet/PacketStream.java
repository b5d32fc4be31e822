package app.net.packet;

import app.net.packet.record.AckRecord;
import app.net.packet.record.Record;
import app.net.packet.record.DataRecord;
import app.net.packet.record.RecordQueue;
import app.net.packet.record.RecordWindow;
import app.net.ByteSource;
import app.net.Channel;
import app.net.ProtocolException;

import java.util.Vector;

/**
 * Channel that exchanges data and acknowledgement records and resends unacknowledged data records
 * in the manner of the Go-Back-N protocol.
 */
public class PacketStream extends Channel {
	private RecordQueue dataQueue;
	private RecordWindow ackWindow;

	private static String[] errorMessages;
	
	static {
		int i = 0;
		char[] sa1 = "".toCharArray();
		for (int j=0, k=sa1.length; j<k; j++) {
			switch (j%5) {
				case 0: 
					i = 11; break;
				case 1: 
					i = 125; break;
				case 2: 
					i = 29; break;
				case 3: 
					i = 24; break;
				default: 
					i = 48;
			}
			sa1[j] ^= i;
		}
		String s1= (new String(sa1)).intern();
		char[] sa2 = "".toCharArray();
		for (int j=0, k=sa2.length; j<k; j++) {
			switch (j%5) {
				case 0: 
					i = 11; break;
				case 1: 
					i = 125; break;
				case 2: 
					i = 29; break;
				case 3: 
					i = 24; break;
				default: 
					i = 48;
			}
			sa2[j] ^= i;
		}
		String s2= (new String(sa2)).intern();

		errorMessages = new String[] {s1, s2};
	}

	public PacketStream(ByteSource source) {
		this.dataQueue = new RecordQueue(source);
		this.ackWindow = new RecordWindow(source);
	}

	protected int pump() throws ProtocolException {
		// With a zero quota only the incoming records are processed
		this.fill(0);

		return 1;
	}

	protected void fill(int quota) throws ProtocolException {
		while (this.hasIncoming()) {
			try {
				Object packet = this.parseRecord(this.nextIncoming());
				if (packet instanceof DataRecord) this.dataQueue.accept((DataRecord)packet);
				else if (packet instanceof AckRecord) this.ackWindow.onAck((AckRecord)packet);
			} catch (ProtocolException ignore) {}
		}

		boolean fetching = true;
		int size = 0;

		// Pull all pending acks out of the queue until quota is hit
		while (size < quota && fetching) {
			AckRecord packet = this.dataQueue.takeAck();
			if (packet != null) {
				byte[] bytes = this.serializeRecord(packet);
				size += bytes.length;
				this.queueOutgoing(bytes);
				this.flushOutgoing();
			} else fetching = false;
		}

		fetching = true;

		// Pull records out of the window until quota is hit, records are exhausted or a record comes up twice
		Vector recurring = new Vector();
		while (size < quota && fetching) {
			Record packet = this.ackWindow.takeNext();
			if (packet != null) {
				Integer id = new Integer( packet.getRecordId() );
				if (!recurring.contains(id)) {
					recurring.addElement(id);
					byte[] bytes = this.serializeRecord(packet);
					size += bytes.length;
					this.queueOutgoing(bytes);
					this.flushOutgoing();
				} else fetching = false;
			} else fetching = false;
		}

		if (this.dataQueue.isEmpty() && this.ackWindow.isIdle()) this.setFinished(true);
	}

	protected Object parseRecord(byte[] bytes) throws ProtocolException {
		Record record = null;

		if (bytes.length < 1) throw new ProtocolException(errorMessages[1]);

		if (Record.isFlagged(bytes)) {  // Data Packet
			record = new DataRecord();
			record.decode(bytes);
		} else {  // Ack Packet
			record = new AckRecord();
			record.decode(bytes);
		}
		
		return record;
	}
/**
 * 
 * @param record The record to encode
 * @return the encoded record in byte form
 */
	protected byte[] serializeRecord(Record record) throws ProtocolException {
		byte[] buffer = null;
		
		if (record instanceof DataRecord) buffer = record.encode(true);
		else if (record instanceof AckRecord) buffer = record.encode(false);
		else throw new ProtocolException(errorMessages[0]);

		return buffer;
	}
}
