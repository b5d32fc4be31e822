package app.net.packet.record;

/**
 * AckRecords acknowledge the receipt of data records on the other side of the connection. They carry the 
 * RecordId of the data record they answer and a one-byte trailer telling whether that record was accepted.
 */
public class AckRecord extends Record {
	private boolean acked;
	
	private static String[] errorMessages;
	
	static {
		int i = 0;
		char[] sa1 = "".toCharArray();
		for (int j=0, k=sa1.length; j<k; j++) {
			switch (j%5) {
				case 0: 
					i = 112; break;
				case 1: 
					i = 41; break;
				case 2: 
					i = 120; break;
				case 3: 
					i = 99; break;
				default: 
					i = 87;
			}
			sa1[j] ^= i;
		}
		String s1= (new String(sa1)).intern();
		char[] sa2 = "".toCharArray();
		for (int j=0, k=sa2.length; j<k; j++) {
			switch (j%5) {
				case 0: 
					i = 112; break;
				case 1: 
					i = 41; break;
				case 2: 
					i = 120; break;
				case 3: 
					i = 99; break;
				default: 
					i = 87;
			}
			sa2[j] ^= i;
		}
		String s2= (new String(sa2)).intern();
		
		errorMessages = new String[] {s1, s2};
	}
	
	
	public boolean isAcked() { return this.acked; }
	
	public void setAcked(boolean acked) { this.acked = acked; }
	
	public byte[] flagBytes() {
		byte[] buffer = new byte[1];
		buffer[0] = (this.acked) ? (byte)1 : (byte)0;
		return buffer;
	}

	public byte[] getTrailer() { return this.flagBytes(); }
	
	public void setTrailer(byte[] bytes) throws FormatException {
		if (bytes.length != 1) throw new FormatException(errorMessages[1]);

		if (bytes[0] == (byte)0) this.setAcked(false);
		else if (bytes[0] == (byte)1) this.setAcked(true);
		else throw new FormatException(errorMessages[0]);
	}
}
