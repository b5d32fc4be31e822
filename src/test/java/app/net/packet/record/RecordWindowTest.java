/*
 * Drives a RecordWindow by hand, taking records with takeNext and feeding acks with onAck. It
 * checks the limit of ten records in flight, the order of resends and the handling of bad acks.
 */
package app.net.packet.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.net.ByteSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RecordWindowTest {
	private static RecordWindow window(int bytes) {
		return new RecordWindow(new ByteSource(new ByteArrayInputStream(new byte[bytes]), new ByteArrayOutputStream()));
	}

	private static AckRecord ack(int id, boolean acked) {
		AckRecord ack = new AckRecord();
		ack.setRecordId(id);
		ack.setAcked(acked);
		ack.refreshDigest();
		return ack;
	}

	@Test
	public void noNewRecordPastTenInFlight() throws Exception {
		RecordWindow window = window(248 * 20);
		for (int id = 0; id < 10; id++) assertEquals(id, window.takeNext().getRecordId());
		// With ten unacked records out, takeNext repeats id 0 instead of issuing id 10.
		assertEquals(0, window.takeNext().getRecordId());
	}

	@Test
	public void refusedRecordIsResentFirst() throws Exception {
		RecordWindow window = window(248 * 20);
		for (int id = 0; id < 3; id++) window.takeNext();
		window.onAck(ack(1, false));
		// A negative ack for record 1 puts it ahead of new records, so record 3 follows it.
		assertEquals(1, window.takeNext().getRecordId());
		assertEquals(3, window.takeNext().getRecordId());
	}

	@Test
	public void corruptedAckIsIgnored() throws Exception {
		RecordWindow window = window(10);
		window.takeNext();
		assertEquals(0, window.takeNext().getRecordId());
		AckRecord corrupted = ack(0, false);
		// The ack is changed after refreshDigest, so it fails its digest check and must not clear
		// record 0.
		corrupted.setAcked(true);
		window.onAck(corrupted);
		assertFalse(window.isIdle());
		window.onAck(ack(0, true));
		assertTrue(window.isIdle());
	}
}
