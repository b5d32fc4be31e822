/*
 * Feeds single-byte data records straight to a RecordQueue and checks which ones get a positive
 * ack and which bytes reach the output.
 */
package app.net.packet.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.net.ByteSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RecordQueueTest {
	private ByteArrayOutputStream received = new ByteArrayOutputStream();
	private RecordQueue queue = new RecordQueue(new ByteSource(new ByteArrayInputStream(new byte[0]), this.received));

	private boolean accept(int id, boolean corrupt) throws Exception {
		DataRecord record = new DataRecord();
		record.setRecordId(id);
		record.setData(new byte[] {(byte)id});
		record.refreshDigest();
		// The data is changed after refreshDigest, so the record fails its digest check.
		if (corrupt) record.setData(new byte[] {(byte)(id + 1)});
		this.queue.accept(record);
		AckRecord ack = this.queue.takeAck();
		assertEquals(id, ack.getRecordId());
		assertTrue(ack.isDigestValid());
		assertTrue(this.queue.isEmpty());
		return ack.isAcked();
	}

	@Test
	public void recordsAreTakenOnlyInOrderAndOnce() throws Exception {
		// Id 1 before 0 and a corrupt 0 are refused; a good 0 is written, and a repeated 0 is
		// acked but not written again.
		assertFalse(this.accept(1, false));
		assertFalse(this.accept(0, true));
		assertEquals(0, this.received.size());
		assertTrue(this.accept(0, false));
		assertTrue(this.accept(0, false));
		assertTrue(this.accept(1, false));
		assertArrayEquals(new byte[] {0, 1}, this.received.toByteArray());
	}

	@Test
	public void recordStillInTheSendersWindowIsAckedAgain() throws Exception {
		// The sender's window holds records up to 24 ids before the newest one it sent
		for (int id = 0; id <= 25; id++) this.accept(id, false);
		// After ids 0 to 25 the queue expects 26, and id 1 gives (25 - 1 + 128) % 128 = 24, just
		// inside the range of 24, so it is acked without being written again.
		assertTrue(this.accept(1, false));
		assertEquals(26, this.received.size());
	}
}
