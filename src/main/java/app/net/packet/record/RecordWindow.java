/*
 * Holds unacknowledged data records keyed by id, filling each from up to 248 bytes of the
 * ByteSource, and decides what to send next. takeNext prefers ids queued for resending, then a
 * newly allocated record, then goes back to the oldest pending id. onAck drops confirmed records,
 * queues refused ones for resending, and queues later ids that fall more than 6 behind the acked
 * one. Both methods lock on the records table, and updateFull caps the window at 10 records whose
 * ids pass Clock.isWithin against the current clock.
 */
package app.net.packet.record;

import app.net.ByteSource;
import app.net.ProtocolException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The RecordWindow keeps sent data records until they are acknowledged and picks the records to
 * (re)send in the manner of the Go-Back-N protocol.
 */

public class RecordWindow {
	/**
	 * Ids in send order; touch moves a resent id to the end, so going back always picks the
	 * longest-waiting one.
	 */
	private Vector pendingIds = new Vector();
	private Hashtable attempts = new Hashtable();
	/**
	 * Ids to resend ahead of any new record, oldest first.
	 */
	private Vector resendIds = new Vector();
	private Hashtable records = new Hashtable();
	private boolean full = false;
	private ByteSource source;
	private Clock timer = new Clock();
	
	private static String errorMessages;
	
	static {
		int i = 0;
		char[] sa1 = "".toCharArray();
		for (int j=0, k=sa1.length; j<k; j++) {
			switch (j%5) {
				case 0: 
					i = 94; break;
				case 1: 
					i = 47; break;
				case 2: 
					i = 58; break;
				case 3: 
					i = 9; break;
				default: 
					i = 3;
			}
			sa1[j] ^= i;
		}
		String s1= (new String(sa1)).intern();
		errorMessages = s1;
	}

	public RecordWindow(ByteSource source) { this.source = source; }
	
	public DataRecord takeNext() throws ProtocolException {
		Integer id = null;

		synchronized(records) {
			// Records marked for resending come first
			if (resendIds.size() > 0) {
				try {
					id = (Integer)resendIds.elementAt(0);
					resendIds.removeElementAt(0);
					touch(id);
				} catch (ArrayIndexOutOfBoundsException ignore) {}
			}
			// Create a new record if possible
			if (id == null) id = allocateId();
			// go back N
			if ((id == null) && (pendingIds.size() > 0)) {
				try {
					// With nothing new available, the head of pendingIds is resent and moved to
					// the back, so repeated calls cycle through every pending record; PacketStream
					// stops its loop once an id comes up twice.
					id = (Integer)pendingIds.elementAt(0);
					touch(id);
				} catch (ArrayIndexOutOfBoundsException ignore) {}
			}
			if (id == null) return null;
	
			DataRecord packet = (DataRecord)records.get(id);
			if (packet == null) throw new ProtocolException(errorMessages);
			return packet;
		}
	}

	private void touch(Integer id) {
		if (this.pendingIds.contains(id)) {
			this.pendingIds.removeElement(id);
			this.pendingIds.addElement(id);
		}
		// Sending an id resets its attempt count to 0.
		if (this.attempts.containsKey(id)) this.attempts.put(id, new Integer(0));
	}

	public void onAck(AckRecord ack) {
		if (!ack.isDigestValid()) return;  // This would only happen when an ack packet is corrupted
		
		synchronized(records) {
			int id = ack.getRecordId();
			int idValue = 0;
			Integer idInteger = new Integer(id);
			if (records.get(idInteger) != null) {
				if (ack.isAcked()) { // Confirmed
					records.remove(idInteger);
					attempts.remove(idInteger);
					pendingIds.removeElement(idInteger);
					resendIds.removeElement(idInteger);
				} else if (!resendIds.contains(idInteger)) resendIds.addElement(idInteger);

				Enumeration attemptIds = attempts.keys();
				while (attemptIds.hasMoreElements()) {
					Integer nextAttemptIdInteger = (Integer)attemptIds.nextElement();
					idValue = nextAttemptIdInteger.intValue();
					// Only ids above the acked one are counted. An ack for id 5 sets pending id 13
					// to 8, which exceeds 6 and queues it for resending; id 9 gets 4 and waits.
					if ( (!resendIds.contains(nextAttemptIdInteger)) && (idValue > id) ) {
						Integer attemptCount = new Integer( Math.abs(id - idValue) );
						attempts.put(nextAttemptIdInteger, attemptCount);
						if (attemptCount.intValue() > 6) resendIds.addElement(nextAttemptIdInteger);
					}
				}
			}
			this.updateFull();
		}
	}

	public boolean isIdle() { return ( (source.isFinished()) && (records.size()==0) ); }
	
	protected Integer allocateId() throws ProtocolException {
		this.updateFull();
		if (full) return null;

		int id = this.timer.current();

		Integer idInteger = new Integer(id);
		// If the clock has come round to an id still unacknowledged, no new record is made until
		// that one clears.
		if (pendingIds.contains(idInteger)) return null;

		byte[] buffer = source.read(248);
		if ((buffer == null) || (buffer.length == 0)) return null;
		
		// The clock advances only after data was read, so an empty read does not use up an id.
		this.timer.advance();

		// Need to create a Record and add it to the records and return the record's working id
		DataRecord packet = new DataRecord();
		packet.setData(buffer);
		packet.setRecordId(id);
		// The digest is computed only after the data and id are set, so it covers the id in the
		// header.
		packet.refreshDigest();

		this.records.put(idInteger, packet);
		this.attempts.put(idInteger, new Integer(0));
		this.pendingIds.addElement(idInteger);
		
		this.updateFull();
		return idInteger;
	}

	private void updateFull() {
		boolean valid = true;
		if (this.records.size() > 0) {
			int now = this.timer.current();
			Integer packetId;
			
			Enumeration ids = this.records.keys();
			while ( (ids.hasMoreElements()) && (valid) ) {
				packetId = (Integer)ids.nextElement();
				valid = Clock.isWithin(now, packetId.intValue(), 24);
			}
		}
		// Ten or more records, or any record id failing the isWithin check, marks the window full
		// and stops allocateId.
		boolean hasRoom = this.records.size() < 10;
		this.full = (!valid) || (!hasRoom);
	}
}
