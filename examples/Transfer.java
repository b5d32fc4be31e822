/*
 * Copies one file into another by running a sending and a receiving PacketStream against each
 * other in one thread, with a simulated link between them. Each round lets both streams queue up
 * to 4096 bytes of packets. It then carries the sender's packets to the receiver and the
 * receiver's packets back, dropping each one with probability loss and counting packets carried
 * and dropped.
 */
import app.net.ByteSource;
import app.net.packet.PacketStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Sends file IN to file OUT through two PacketStreams over a link that loses the share LOSS of the packets.
 * Usage: java -cp target/classes examples/Transfer.java IN OUT [LOSS]
 */
public class Transfer {
	/**
	 * Fixed seed, so the same input and loss give the same drops on every run.
	 */
	private static Random random = new Random(1);
	private static double loss;
	private static int sent = 0;
	private static int lost = 0;

	public static void main(String[] args) throws Exception {
		loss = (args.length > 2) ? Double.parseDouble(args[2]) : 0.2;
		try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(args[1])) {
			PacketStream sender = new PacketStream(new ByteSource(in, OutputStream.nullOutputStream()));
			PacketStream receiver = new PacketStream(new ByteSource(InputStream.nullInputStream(), out));
			while (!sender.isFinished()) {
				sender.send(4096);
				receiver.send(4096);
				carry(sender, receiver);
				carry(receiver, sender);
			}
		}
		// Runs after the try block has closed OUT, so the file length counts every byte written.
		System.out.println("packets sent: " + sent + ", lost: " + lost + ", bytes arrived: " + new File(args[1]).length());
	}

	/** Carries the outgoing packets of one stream to the other, as the link would, losing some. */
	private static void carry(PacketStream from, PacketStream to) {
		for (byte[] packet = from.takeOutgoing(); packet != null; packet = from.takeOutgoing()) {
			sent++;
			if (random.nextDouble() < loss) lost++;
			else to.receive(packet);
		}
	}
}
