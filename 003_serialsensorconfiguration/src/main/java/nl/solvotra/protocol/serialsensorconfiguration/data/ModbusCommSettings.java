/*
 * Holds the Modbus serial settings as a baud-rate choice and a parity choice, each an enum whose
 * number is the code sent on the wire. getBytes writes the two codes as a two-byte array, and
 * parseFromBytes reads them back. Unknown or missing codes map to 19200 baud and even parity, the
 * same defaults the no-argument constructor uses.
 */
package nl.solvotra.protocol.serialsensorconfiguration.data;

public class ModbusCommSettings {
	
	private Baudrate baudrate;
	private Parity parity;
	
	public enum Parity
	{
		NONE(0, "None"),
		EVEN(1, "Even (default)"),
		ODD(2, "Odd");
		
		public final int parity;
		public final String key;
		
		Parity(int parity, String key)
		{
			this.parity = parity;
			this.key = key;
		}
		
		public static Parity getParity(int parity)
		{
			// Unmatched codes fall back to EVEN, e.g. 5 returns EVEN.
			Parity result = EVEN;
			
			for (Parity p : Parity.values())
			{
				if (p.parity == parity)
				{
					result = p;
					break;
				}
			}
			
			return result;
		}
		
		public String toString()
		{
			// Returns the display label rather than the constant name.
			return this.key;
		}
	};

	public enum Baudrate
	{
		/**
		 * The number is a table code from 0 to 8, not the rate itself; 3 means 9600.
		 */
		BAUDRATE_1200(0, "1200"),
		BAUDRATE_2400(1, "2400"),
		BAUDRATE_4800(2, "4800"),
		BAUDRATE_9600(3, "9600"),
		BAUDRATE_14400(4, "14.4k"),
		BAUDRATE_19200(5, "19.2k (default)"),
		BAUDRATE_38400(6, "38.4k"),
		BAUDRATE_57600(7, "57.6k"),
		BAUDRATE_115200(8, "115.2k");
		
		public final int baudrate;
		public final String key;
		
		Baudrate(int baudrate, String key)
		{
			this.baudrate = baudrate;
			this.key = key;
		}
		
		public static Baudrate getBaudrate(int baudrate)
		{
			Baudrate result = BAUDRATE_19200;
			
			for (Baudrate b : Baudrate.values())
			{
				if (b.baudrate == baudrate)
				{
					result = b;
					break;
				}
			}
			
			return result;
		}
		
		public String toString()
		{
			return this.key;
		}
	};
	
	public ModbusCommSettings(Baudrate baudrate, Parity parity)
	{
		this.baudrate = baudrate;
		this.parity = parity;
	}
	
	public ModbusCommSettings()
	{
		this(Baudrate.BAUDRATE_19200, Parity.EVEN);
	}
	
	public ModbusCommSettings(byte[] reading)
	{
		parseFromBytes(reading);
	}
	
	/*
	 * Getters & Setters
	 */
	
	public Baudrate getBaudrate() {
		return baudrate;
	}

	public void setBaudrate(Baudrate baudrate) {
		this.baudrate = baudrate;
	}

	public Parity getParity() {
		return parity;
	}

	public void setParity(Parity parity) {
		this.parity = parity;
	}

	/**
	 * Returns a byte array for this protocol object
	 * @return the byte[]
	 */
	public byte[] getBytes()
	{
		byte[] message = new byte[2];
		
		// Baud code first, then parity code; both fields must be non-null here.
		message[0] = (byte) ((this.baudrate.baudrate) & 0xFF);
		message[1] = (byte) ((this.parity.parity) & 0xFF);
		
		return message;
	}
	
	/**
	 * (Re)Populates the properties of this object
	 * @param message
	 */
	public void parseFromBytes(byte[] message)
	{
		// Defaults apply when the array is shorter than two bytes, so {3} gives 9600 baud and even
		// parity.
		byte tmp_baudrate = (byte) Baudrate.BAUDRATE_19200.baudrate;
		byte tmp_parity = (byte) Parity.EVEN.parity;
		
		if (message.length >= 1)
		{
			tmp_baudrate = message[0];
		}
		
		if (message.length >= 2)
		{
			tmp_parity = message[1];
		}
		
		// Convert the tmp data values
		Baudrate baudrate = Baudrate.getBaudrate(tmp_baudrate);
		Parity parity = Parity.getParity(tmp_parity);
		
		// Set the properties
		this.setBaudrate(baudrate);
		this.setParity(parity);
	}
}
