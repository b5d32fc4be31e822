/*
 * Pushes 40000 random bytes through two PacketStreams over a link that drops or corrupts packets,
 * then checks that the receiver wrote exactly the input.
 */
package app.net.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.net.ByteSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;

public class PacketStreamTest {
	@Test
	public void lossyTransferDeliversTheWholeStream() throws Exception {
		Random random = new Random(7);
		byte[] input = new byte[40000];
		random.nextBytes(input);
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		PacketStream sender = new PacketStream(new ByteSource(new ByteArrayInputStream(input), new ByteArrayOutputStream()));
		PacketStream receiver = new PacketStream(new ByteSource(new ByteArrayInputStream(new byte[0]), received));

		// An empty packet and a two-byte packet reach the receiver before any real traffic, and
		// the transfer must still complete.
		receiver.receive(new byte[0]);
		receiver.receive(new byte[] {(byte)0x80, 1});
		// The round cap keeps a stalled protocol from hanging the test; if it is reached, the
		// assertions below fail instead.
		for (int round = 0; round < 20000 && !sender.isFinished(); round++) {
			sender.send(2000);
			receiver.send(2000);
			carry(sender, receiver, random);
			carry(receiver, sender, random);
		}

		assertTrue(sender.isFinished());
		assertArrayEquals(input, received.toByteArray());
	}

	private static void carry(PacketStream from, PacketStream to, Random random) {
		for (byte[] packet = from.takeOutgoing(); packet != null; packet = from.takeOutgoing()) {
			double chance = random.nextDouble();
			if (chance < 0.15) continue;
			// In [0.15, 0.3), one random byte is XORed with a nonzero value, so it always changes;
			// an empty packet would make nextInt throw.
			if (chance < 0.3) packet[random.nextInt(packet.length)] ^= (byte)(1 + random.nextInt(255));
			to.receive(packet);
		}
	}
}
