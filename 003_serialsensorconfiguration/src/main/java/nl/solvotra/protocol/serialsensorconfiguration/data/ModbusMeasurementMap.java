/*
 * Models a table of Modbus read mappings, each an Item of six bytes: command, option flags,
 * divider, device address and a little-endian register number. The constructor fills every slot
 * with a zeroed Item. getBytes concatenates the slots into one block, and parseFromBytes splits
 * such a block back into new Items. The nested enums translate raw command, option and divider
 * bytes to named values. Item stores the raw bytes, so callers convert with getCommand or
 * getDivider and test flags with getOption.
 */
package nl.solvotra.protocol.serialsensorconfiguration.data;

public class ModbusMeasurementMap {
	
	private final Item[] mappings;
	
	/**
	 * Bound used by setMapping, getMapping and parseFromBytes, separate from the array length
	 * given to the constructor.
	 */
	public static final int ITEM_COUNT = 10;
	
	/**
	 * The loop fills every one of the itemCount slots with an empty Item.
	 */
	public ModbusMeasurementMap(int itemCount)
	{
		mappings = new Item[itemCount];
		
		for (int i = 0; i < mappings.length; i++)
		{
			mappings[i] = new Item();
		}
	}
	
	public ModbusMeasurementMap(int itemCount, byte[] reading)
	{
		// Slots not covered by reading keep the empty Items from this(itemCount).
		this(itemCount);
		parseFromBytes(reading);
	}
	
	public static enum Command 
	{
		READ_HOLDING_REGISTERS((byte) 0x03, "Read Holding Register"),
		READ_INPUT_REGISTERS((byte) 0x04, "Read Input Register");
		
		public static final Command DEFAULT = READ_HOLDING_REGISTERS;
		
		public final byte command;
		public final String name;
		
		Command(byte command, String name)
		{
			this.command = command;
			this.name = name;
		}
		
		public String toString()
		{
			return name;
		}
		
		/**
		 * Unknown codes map to DEFAULT, so a zeroed Item reads back as READ_HOLDING_REGISTERS.
		 */
		public static Command getCommand(byte command)
		{
			Command result = DEFAULT;
			
			for (Command c : Command.values())
			{
				if (c.command == command)
				{
					result = c;
					break;
				}
			}
			
			return result;
		}
	}; // Command
	
	public static enum Option 
	{
		SWAP_REGISTERS((byte) 0x1), // 0000 0001
		READ_16BITS((byte)	0x2); // 0000 0010
		
		/**
		 * Flags combine in one options byte; both set gives 0x03.
		 */
		public final byte flag;
		Option(byte b)
		{
			this.flag = b;
		}
	}; // Option
	
	public static enum Divider 
	{
		NO_CONVERSION( (byte) 0x0, "No conversion"),
		DIVIDE_BY_1( (byte) 0x1, "Convert 32-bits to 16-bits"),
		DIVIDE_BY_10( (byte) 0x2, "32b > 16b, x ÷ 10"),
		DIVIDE_BY_100( (byte) 0x3, "32b > 16b, x ÷ 100"),
		DIVIDE_BY_1000( (byte) 0x4, "32b > 16b, x ÷ 1000"),
		DIVIDE_BY_10000( (byte) 0x5, "32b > 16b, x ÷ 10000"),
		DIVIDE_BY_100000( (byte) 0x6, "32b > 16b, x ÷ 100000"),
		DIVIDE_BY_1000000( (byte) 0x7, "32b > 16b, x ÷ 1000000");
		
		public final byte divider;
		public final String name;
		
		Divider(byte divider, String name)
		{
			this.divider = divider;
			this.name = name;
		}
		
		public String toString()
		{
			return name;
		}
		
		public static Divider getDivider(byte divider)
		{
			// Any code outside 0x0 to 0x7 reads as NO_CONVERSION.
			Divider result = NO_CONVERSION;
			
			for (Divider d : Divider.values())
			{
				if (d.divider == divider)
				{
					result = d;
					break;
				}
			}
			
			return result;
		}
	}; // Divider
	
	//
	// Measurement mapping
	//
	
	public class Item
	{
		/**
		 * Item is an inner, non-static class, so each one is created through a map instance; these
		 * limits are what the setters clamp to.
		 */
		public static final int ADDRESS_MIN = 0;
		public static final int ADDRESS_MAX = 255;
		
		public static final int REGISTER_MIN = 0;
		public static final int REGISTER_MAX = 65535;
		
		/**
		 * Size of one Item in the byte stream, and the stride the map uses in getBytes and
		 * parseFromBytes.
		 */
		public static final int ITEM_LENGTH = 6;
		
		private byte command = 0;
		private byte options = 0;
		private byte divider = 0;
		
		private int address = 0;
		private int register = 0;
		
		public Item() {}
		
		public Item(byte[] reading)
		{
			this();
			parseFromBytes(reading);
		}
		
		public int getAddress()
		{
			return this.address;
		}
		
		public void setAddress(int address)
		{
			// Out-of-range values are clamped, not rejected: -5 becomes 0 and 300 becomes 255.
			if (address < ADDRESS_MIN)
			{
				address = ADDRESS_MIN;
			}
			else if (address > ADDRESS_MAX)
			{
				address = ADDRESS_MAX;
			}
			
			this.address = address;
		}
		
		public int getRegister()
		{
			return this.register;
		}
		
		public void setRegister(int register)
		{
			if (register < REGISTER_MIN)
			{
				register = REGISTER_MIN;
			}
			else if (register > REGISTER_MAX)
			{
				register = REGISTER_MAX;
			}
			
			this.register = register;
		}
		
		public byte getCommand()
		{
			return command;
		}

		public void setCommand(byte command)
		{
			this.command = command;
		}

		/**
		 * Private because callers work on one flag at a time through getOption and setOption.
		 */
		private byte getOptions()
		{
			return options;
		}

		private void setOptions(byte options)
		{
			this.options = options;
		}
		
		public boolean getOption(Option option)
		{
			// True only when every bit of the flag is set; with options 0x02, SWAP_REGISTERS is
			// false and READ_16BITS is true.
			return ( (this.options & option.flag) == option.flag);
		}
		
		public void setOption(Option option, boolean enabled)
		{
			if (enabled)
			{
				this.options |= option.flag;
			} else {
				// ~flag clears just that bit, and the compound assignment narrows the result back
				// to a byte.
				this.options &= ~option.flag;
			}
		}

		public void setDivider(byte divider)
		{
			this.divider = divider;
		}
		
		public byte getDivider()
		{
			return this.divider;
		}
		
		/**
		 * Returns a byte array for this protocol object
		 * @return the byte[]
		 */
		public byte[] getBytes()
		{
			byte[] result = new byte[ITEM_LENGTH];
			int i = 0;
			
			result[i++] = command;
			result[i++] = options;
			result[i++] = divider;
			result[i++] = (byte) ((address) & 0xFF);
			// The register goes low byte first: 0x1234 is written as 0x34 and then 0x12.
			result[i++] = (byte) ((register >> 0) & 0xFF);
			result[i++] = (byte) ((register >> 8) & 0xFF);
			
			return result;
		}
		
		/**
		 * (Re)Populates the properties of this object
		 * @param message
		 */
		public void parseFromBytes(byte[] message)
		{
			// Temp vars for properties
			byte tmp_command = 0;
			byte tmp_options = 0;
			byte tmp_divider = 0;
			int tmp_address = 0;
			int tmp_register = 0;
			
			// A wrong-sized array returns early and leaves every field unchanged.
			if (message.length != ITEM_LENGTH)
			{
				return;
			}
			
			tmp_command = message[0];
			tmp_options = message[1];
			tmp_divider = message[2];
			tmp_address = (message[3]) & 0xFF;
			// Rebuilds the little-endian register; masking stops sign extension, so bytes 0xFF and
			// 0xFF give 65535.
			tmp_register = ((message[5] & 0xFF) << 8) + (message[4] & 0xFF) + tmp_register;
			
			// Set the properties
			this.setCommand(tmp_command);
			this.setOptions(tmp_options);
			this.setDivider(tmp_divider);
			this.setAddress(tmp_address);
			this.setRegister(tmp_register);
		}

		public String toString()
		{
			// Command, options and divider print as signed bytes, so 0x80 shows as -128.
			return "Modbus mapping [" + "command=" + this.getCommand() + ", options=" + this.getOptions()
					+ ", divider=" + this.getDivider() + ", address=" + this.getAddress() + ", register=" + this.getRegister() + "]";
		}
	} // Item
	
	public void setMapping(int index, Item mapping)
	{
		// The accepted range is 0 to ITEM_COUNT-1, that is 0 to 9.
		if (index >= 0 && index < ITEM_COUNT)
		{
			mappings[index] = mapping;
		}
		else
		{
			throw new IllegalArgumentException("The position must be between 0 and " + (ITEM_COUNT - 1));
		}
	}
	
	public Item getMapping(int index)
	{
		// Returns null for an index outside 0 to ITEM_COUNT-1 instead of throwing, unlike
		// setMapping.
		Item result = null;
		
		for (int i = 0; i < ITEM_COUNT; i++)
		{
			if (i == index)
			{
				result = mappings[i];
				break;
			}
		}
		
		return result;
	}
	
	public Item[] getMappings()
	{
		// Returns the live array, so changes made through it alter this map.
		return mappings;
	}
	
	public int getLength()
	{
		return mappings.length;
	}
	
	/**
	 * Returns a byte array for this protocol object
	 * @return the byte[]
	 */
	public byte[] getBytes()
	{
		// One ITEM_LENGTH block per slot: ten slots give 60 bytes, and slot 2 fills bytes 12 to
		// 17.
		byte[] message = new byte[mappings.length * Item.ITEM_LENGTH];
	
		byte[] item = null;
		int i = 0;
		int j = 0;
		item = null;
		
		// Process all measurement mapping items
		for (i = 0; i < mappings.length; i++)
		{
			item = mappings[i].getBytes();
			
			// Process all the bytes in this item
			for (j = 0; j < item.length; j++)
			{
				message[(i * Item.ITEM_LENGTH) + j] = item[j];
			}
		}
		
		return message;
	}
	
	/**
	 * (Re)Populates the properties of this object
	 * @param message
	 */
	public void parseFromBytes(byte[] message)
	{
		Item tmpItem;
		byte[] tmpItemBytes = null;
		int i = 0;
		int j = 0;
		
		tmpItem = null;
		tmpItemBytes = null;
		
		// A length that is not a multiple of six is ignored entirely, and the current slots stay
		// as they were.
		if ((message.length % Item.ITEM_LENGTH) != 0)
		{
			return;
		}
		
		for (i = 0; i < message.length; i = i + Item.ITEM_LENGTH)
		{
			tmpItemBytes = new byte[Item.ITEM_LENGTH];
			
			for (j = 0; j < Item.ITEM_LENGTH; j++)
			{
				tmpItemBytes[j] = message[i + j];
			}
			
			// Blocks past ITEM_COUNT are dropped; an 18-byte message replaces slots 0 to 2 and
			// leaves the rest untouched.
			if ( (i / Item.ITEM_LENGTH) < ITEM_COUNT)
			{
				tmpItem = new Item(tmpItemBytes);
				mappings[(i / Item.ITEM_LENGTH)] = tmpItem;
			}
		}
	}
	
	public String toString()
	{
		return "Sensor measurement map [" + mappings.length + "]";
	}
	
}
