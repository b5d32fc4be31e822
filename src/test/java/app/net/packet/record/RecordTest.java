/*
 * Checks that data and ack records survive encode and decode with their id, payload, acked state,
 * valid digest and the flag passed to encode. It also checks that decode rejects malformed byte
 * arrays with a FormatException.
 */
package app.net.packet.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RecordTest {
	@Test
	public void recordsSurviveEncodeAndDecode() throws Exception {
		DataRecord data = new DataRecord();
		data.setRecordId(100);
		data.setData(new byte[] {1, 2, 3});
		data.refreshDigest();
		// The argument to encode sets the flag that Record.isFlagged reads back from the bytes.
		byte[] bytes = data.encode(true);
		assertTrue(Record.isFlagged(bytes));
		DataRecord decodedData = new DataRecord();
		decodedData.decode(bytes);
		assertEquals(100, decodedData.getRecordId());
		assertArrayEquals(new byte[] {1, 2, 3}, decodedData.getTrailer());
		assertTrue(decodedData.isDigestValid());

		AckRecord ack = new AckRecord();
		ack.setRecordId(100);
		ack.setAcked(true);
		ack.refreshDigest();
		bytes = ack.encode(false);
		assertFalse(Record.isFlagged(bytes));
		AckRecord decodedAck = new AckRecord();
		decodedAck.decode(bytes);
		assertEquals(100, decodedAck.getRecordId());
		assertTrue(decodedAck.isAcked());
		assertTrue(decodedAck.isDigestValid());
	}

	@Test
	public void malformedRecordsAreRefused() {
		assertMalformed(new DataRecord(), new byte[0]);
		assertMalformed(new DataRecord(), new byte[3]);
		assertMalformed(new AckRecord(), new byte[7]);
		assertMalformed(new AckRecord(), new byte[] {1, 0, 0, 0, 0, 2});
	}

	private static void assertMalformed(Record record, byte[] bytes) {
		try {
			record.decode(bytes);
			// fail throws an AssertionError, which the catch below lets through, so only a
			// FormatException passes; any other exception also fails the test.
			fail();
		} catch (FormatException expected) {}
	}
}
