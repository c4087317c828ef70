/*
 * Holds one data-link message as a command code, a packet number and a payload copied in, and
 * renders it as a hex debug line that toString returns.
 */
package nl.solvotra.protocol.datalink;

public class DataLinkMessage {
	public static final int DLE_MAX_PACKET_LEN = 256;
	public static final int BYTE_STX = 1; //Start of message.
	public static final int BYTE_ETX = 2; //End of message.
	public static final int BYTE_DATA = 3; //Data chunk.
	public static final int BYTE_ERROR = 4; //Data is unknown or too short use resend.
	public static final int BYTE_NONE = 5; //Not a real byte, used for the state machine. 
	private byte[] data;
	private int command;
	private int packetNumber;
	
	public DataLinkMessage(int command, int packetNr){
		this(command,packetNr,new byte[0]);
	}
		
	public DataLinkMessage(int command, int packetNr, byte[] data){
		this.command = command;
		this.packetNumber = packetNr;
		this.setData(data);
	}
	
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		// Copies element by element so later changes to the caller's array do not alter this
		// message; a null array throws NullPointerException here.
		this.data =new byte[data.length];
		for(int i = 0; i < data.length; i++){
			this.data[i] = data[i];
		}
	}
	public int getCommand() {
		return command;
	}
	public void setCommand(int cmd) {
		this.command = cmd;
	}
	public int getPacketNumber() {
		return packetNumber;
	}
	public void setPacketNumber(int packetNumber) {
		this.packetNumber = packetNumber;
	}
	
	public String getDebugMessage(){
		StringBuilder s = new StringBuilder();
		s.append("DLE - ");
		// Two places keep only the low byte, so command 0x1A3 prints as "a3".
		s.append("0x"+toHexString(this.command, 2));
		s.append(" packet: "+toHexString(this.packetNumber, 2));
		s.append(" length: "+this.data.length);
		if(data.length > 0){
			s.append(" data: ");
			// Bytes are printed back to back with no separator, two hex digits each.
			for(byte d : data){
				s.append(toHexString(d, 2));
			}
		}
		return s.toString();
	}
	
	public String toString(){
		return this.getDebugMessage();
	}
	/**
	 * Takes the lowest nibble each pass and prepends it; the arithmetic shift keeps negative
	 * values' sign bits, so -1 with 2 places gives "ff".
	 */
	public static String toHexString(int b, int places) {
        StringBuffer s = new StringBuffer();
        char hexChars[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        for (int i = 0; i<places; i++) {
            s.insert(0, hexChars[b & 0x0f]);
            b >>= 4;
        }
        
        return s.toString();
    }
}
