/*
 * Holds one sensor air message: the source and destination addresses, message flags, the 4-bit
 * sensor flags and sequence number, a command ID and a data payload. A message is built empty and
 * filled through setters, or unpacked from the air-message parameter of a WiSensysMessage, and
 * getBytesArrayRepresentation packs it into a 12-byte header followed by the payload. For sensor
 * data, payload bytes 0..3 are a header (type, flags, 16-bit little-endian sequence) and values
 * start at byte 4; most decoders read them little-endian and scale by getPrecision of the source
 * device type. Parameter accessors instead read a 16-bit ID from bytes 0..1 and the value from
 * byte 2 on.
 */
package nl.solvotra.wisensys.protocol;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

public final class SensorMessage
{
	private DeviceAddress sourceDeviceAddress = null;		// Senders device address
	private DeviceAddress destinationDeviceAddress = null;	// Target device address
	private int iFlags = 0x00;								// Message specific flags
	private int iSensorFlags = 0x00;						// Sensor flags (4 bits)
	private int iSequenceNumber = 0x00;						// Sequence number of this message (4 bits)
	private int iCommandID = 0x00;							// Command ID
	private int iDataLength = 0;							// Length of additional data
	private int[] iDataArray = null;						// Additional data
	/**
	 * Set once at construction, so it records when this object was created, not when the
	 * underlying message arrived.
	 */
	private final long timestamp;

	public SensorMessage()
	{
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * The parameter layout is: byte 0 holds sensor flags in the high nibble and the sequence in
	 * the low nibble, byte 1 the command, byte 2 the declared data length, and data from byte 3.
	 * For example {0x53, 0x10, 0x02, 0xAA, 0xBB} gives sensor flags 5, sequence 3, command 0x10
	 * and data {0xAA, 0xBB}. Throws when the parameter is absent.
	 */
	public SensorMessage(WiSensysMessage msg) throws Exception
	{
		this.timestamp = System.currentTimeMillis();

		setFlags(msg.getFlags());
		setDestinationDeviceAddress(msg.getDestinationDeviceAddress());
		setSourceDeviceAddress(msg.getSourceDeviceAddress());

		// Check for Air message data parameter!
		WiSensysParameter param = msg.getParameterByID(WiSensysProtocol.WIS_IEI_AIR_MESSAGE);
		if (param != null)
		{
			int[] paramdata = param.getParameterData();
			if (paramdata.length > 0)
			{
				setSensorFlags((paramdata[0] >> 4) & 0x0F);
				setSequenceNumber((paramdata[0] >> 0) & 0x0F);
				// Three bytes are needed before the command and length can be read; with only one
				// or two, the command and data keep their defaults.
				if (paramdata.length > 2)
				{
					setCommandID(paramdata[1]);
					if (paramdata.length - 3 > 0)
					{
						int[] data = new int[paramdata.length-3];
						for (int i = 0; i < paramdata.length - 3; i++)
						{
							data[i] = paramdata[i + 3];
						}
						// The length byte, not the count of bytes received, sets the payload size:
						// setData pads a short payload with zeros and cuts a long one.
						setData(data, paramdata[2]);
					}
					else
					{
						setData(null, 0);
					}
				}
			}
		}
		else
		{
			throw new Exception("No air message encapsulated");
		}
	}

	/**
	 * Both device addresses must be set first, since they are read without a null check. Layout:
	 * flags, destination network/type/ID, source network/type/ID (IDs low byte first), packed
	 * sensor flags and sequence, command, length, then the payload bytes copied unmasked.
	 */
	public int[] getBytesArrayRepresentation()
	{
		int[] data = new int[12 + iDataLength];
		data[0] = (iFlags >> 0) & 0xFF;
		data[1] = (destinationDeviceAddress.getNetworkID() & 0xFF);
		data[2] = (destinationDeviceAddress.getDeviceType() & 0xFF);
		data[3] = (destinationDeviceAddress.getDeviceID() & 0xFF);
		data[4] = (destinationDeviceAddress.getDeviceID() >> 8) & 0xFF;
		data[5] = (sourceDeviceAddress.getNetworkID() & 0xFF);
		data[6] = (sourceDeviceAddress.getDeviceType() & 0xFF);
		data[7] = (sourceDeviceAddress.getDeviceID() & 0xFF);
		data[8] = (sourceDeviceAddress.getDeviceID() >> 8) & 0xFF;
		// Sensor flags 5 and sequence 3 pack to 0x53; both are already limited to 4 bits by their
		// setters.
		data[9] = ((iSensorFlags<<4)+iSequenceNumber) & 0xFF;
		data[10] = (iCommandID >> 0) & 0xFF;
		data[11] = (iDataLength >> 0) & 0xFF;
		for (int i = 0; i < iDataLength; i++)
		{
			data[12+i] = iDataArray[i];
		}
		return data;
	}

	public int getCommandID() {
		return iCommandID;
	}

	public int[] getDataArray() {
		return iDataArray;
	}

	public int getDataLength() {
		return iDataLength;
	}

	/**
	 * Payload bytes are appended as two hex digits each with no separator, so {0x0A, 0xFF} reads
	 * "0aff".
	 */
	public String getDebugMessage() {
		// f: flags; sn: sequence: dest: destination; src: source; cmd: command; data: datafield
		String ret = "SensorMessage -> f: "+ iSensorFlags +" sn: "+ iSequenceNumber +" dest: "+ destinationDeviceAddress +" src: "+ sourceDeviceAddress +" cmd: " + getHexString(iCommandID) + " data: ";
		if (iDataLength > 0)
		{
			for (int i = 0; i < iDataLength; i++)
			{
				ret += getHexString(iDataArray[i]);
			}
		}
		else
		{
			ret += "none";
		}
		return ret;
	}

	public String getDebugMessageExtended() {
		return getDebugMessage();
	}

	public DeviceAddress getDestinationDeviceAddress() {
		return destinationDeviceAddress;
	}

	/**
	 * Skips the 4 header bytes and reads each following group of 4 bytes as a little-endian IEEE
	 * 754 float. If the value bytes are not a multiple of 4, the loop indexes past the result
	 * array (7 bytes gives an array of 0 with one iteration), and the resulting exception is
	 * rethrown as InvalidSensorDataException.
	 */
	public float[] getFloatValuesArrayIEEE754() throws InvalidSensorDataException
	{
		float[] fval = null;
		if (iDataArray != null)
		{
			if (iDataLength >= (4+1))
			{
				try
				{
					fval = new float[(iDataLength - 4) >> 2];
					try
					{
						for (int i = 0; i < (iDataLength-4); i += 4)
						{
							fval[i >> 2] = Float.intBitsToFloat( ( ((char)(iDataArray[i+4+3] & 0xFF)) << 24 ) +
												     ( ((char)(iDataArray[i+4+2] & 0xFF)) << 16 ) +
												     ( ((char)(iDataArray[i+4+1] & 0xFF)) << 8 ) +
												     ((char)(iDataArray[i+4+0] & 0xFF)) << 0);
						}
					}
					catch (Exception e)
					{
						throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
					}
				}
				catch (Exception e)
				{
					throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
				}
			}
			else
			{
				throw new InvalidSensorDataException("No sensor values available -> "+ getDebugMessage());
			}
		}
		else
		{
			throw new InvalidSensorDataException("No sensor data available -> "+ getDebugMessage());
		}
		return fval;
	}

	/**
	 * Each pair after the header is a signed 16-bit little-endian value divided by the source
	 * device's precision. For bytes 0xF6, 0xFF: the high byte cast to short gives 0xFF00 = -256,
	 * ORed with 0xF6 gives -10, and with the default precision 10 the value is -1.0. An odd count
	 * of value bytes overruns and ends in InvalidSensorDataException.
	 */
	public double[] getDoubleValuesArray() throws InvalidSensorDataException
	{
		double[] dval = null;
		if (iDataArray != null)
		{
			if (iDataLength >= (4+1))
			{
				try
				{
					dval = new double[(iDataLength - 4) >> 1];
					try
					{
						for (int i = 0; i < (iDataLength-4); i+=2)
						{
							dval[i >> 1] = ((double) ((short)((char)(iDataArray[i+4+1] & 0xFF) << 8) | ((char)(iDataArray[i+4-0] & 0xFF) << 0))) / ((double)getPrecision(sourceDeviceAddress));
						}
					}
					catch (Exception e)
					{
						throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
					}
				}
				catch (Exception e)
				{
					throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
				}
			}
			else
			{
				throw new InvalidSensorDataException("No sensor values available -> "+ getDebugMessage());
			}
		}
		else
		{
			throw new InvalidSensorDataException("No sensor data available -> "+ getDebugMessage());
		}
		return dval;
	}

	/**
	 * Pairs are read from byte 0, so the four header bytes are decoded as values too; each pair is
	 * sign-extended as a 16-bit little-endian number and no precision scaling is applied.
	 */
	public int[] getIntegerValuesArray(boolean signed) throws InvalidSensorDataException
	{
		int[] ival = null;
		if (iDataArray != null)
		{
			if (iDataLength >= (2))
			{
				try
				{
					ival = new int[(iDataLength) >> 1];
					try
					{
						for (int i = 0; i < (iDataLength); i+=2)
						{
							ival[i >> 1] = ((short)( ((char)(iDataArray[i+1] & 0xFF) << 8) | ((char)(iDataArray[i+0] & 0xFF)) << 0));
						}
					}
					catch (Exception e)
					{
						throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
					}
				}
				catch (Exception e)
				{
					throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
				}
			}
			else
			{
				throw new InvalidSensorDataException("No sensor values available -> "+ getDebugMessage());
			}
		}
		else
		{
			throw new InvalidSensorDataException("No sensor data available -> "+ getDebugMessage());
		}
		return ival;
	}	
	
	/**
	 * Each byte after the header is taken unsigned, since the char-masked value is below 256 and
	 * the short cast cannot make it negative; 0xC8 with precision 10 yields 20.0.
	 */
	public double[] getDoubleValuesArray8bit() throws InvalidSensorDataException
	{
		double[] dval = null;
		if (iDataArray != null)
		{
			if (iDataLength >= (4+1))
			{
				try
				{
					dval = new double[(iDataLength - 4)];
					try
					{
						for (int i = 0; i < (iDataLength-4); i++)
						{
							dval[i] = ((double)(short)(((char)(iDataArray[i+4] & 0xFF))))/((double)getPrecision(sourceDeviceAddress));
						}
					}
					catch (Exception e)
					{
						throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
					}
				}
				catch (Exception e)
				{
					throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
				}
			}
			else
			{
				throw new InvalidSensorDataException("No sensor values available -> "+ getDebugMessage());
			}
		}
		else
		{
			throw new InvalidSensorDataException("No sensor data available -> "+ getDebugMessage());
		}
		return dval;
	}

	public int getFlags() {
		return iFlags;
	}

	/**
	 * Only the low 8 bits are shown, in lowercase: 0x1AB becomes "ab".
	 */
	private String getHexString(int value)
	{
		char[] hexNybbleLUT = new char[]{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		int ms_nybble = (value >> 4) & 0x0F;
		int ls_nybble = (value >> 0) & 0x0F;
		return ""+hexNybbleLUT[ms_nybble]+hexNybbleLUT[ls_nybble];
	}

	/**
	 * Two's-complement conversion of the unsigned reading: 0xFFF6 = 65526 becomes -10.
	 */
	public int getSensorData16BitSigned() {
		int datai = getSensorData16BitUnsigned();
		if (datai > 32767)
		{
			datai = datai - 65536;
		}
		return datai;
	}

	/**
	 * Needs at least 6 payload bytes and reads the first value at bytes 4..5 little-endian; a
	 * shorter payload returns 0, which cannot be told apart from a real zero.
	 */
	public int getSensorData16BitUnsigned() {
		int datai = 0;
		if (iDataLength > 5) {
			datai += (iDataArray[4] & 0xFF);
			datai += (iDataArray[5] & 0xFF) << 8;
		}
		return datai;
	}

	/**
	 * Same conversion for one byte: 0xF6 = 246 becomes -10.
	 */
	public int getSensorData8BitSigned() {
		int datai = getSensorData8BitUnsigned();
		if (datai > 127)
		{
			datai = datai - 256;
		}
		return datai;
	}

	/**
	 * Needs at least 5 bytes; the first value byte is at index 4.
	 */
	public int getSensorData8BitUnsigned() {
		int datai = 0;
		if (iDataLength > 4)
		{
			datai = iDataArray[4] & 0xFF;
		}
		return datai;
	}

	/**
	 * Byte 1 of the payload, returned without masking; see sensorDataFlagsToString for the bits it
	 * carries.
	 */
	public int getSensorDataFlags() {
		if (iDataLength > 1)
		{
			return iDataArray[1];
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Bytes 2..3 combined little-endian, so {.., .., 0x34, 0x12} gives 0x1234.
	 */
	public int getSensorDataSequence() {
		if (iDataLength > 3)
		{
			return ((iDataArray[3] & 0xFF) << 8)+(iDataArray[2] & 0xFF);
		}
		else
		{
			return 0;
		}
	}

	public int getSensorDataType() {
		if (iDataLength > 0)
		{
			return iDataArray[0];
		}
		else
		{
			return 0;
		}
	}

	public int getSensorParameterData16BitSigned() {
		int datai = getSensorParameterData16BitUnsigned();
		if (datai > 32767)
		{
			datai = datai - 65536;
		}
		return datai;
	}

	/**
	 * Only a payload of exactly 4 bytes (2-byte ID plus 2-byte value) yields a value; any other
	 * length returns 0.
	 */
	public int getSensorParameterData16BitUnsigned() {
		int datai = 0;
		if (iDataLength == 4) {
			datai += (iDataArray[2] & 0xFF);
			datai += (iDataArray[3] & 0xFF) << 8;
		}
		return datai;
	}

	public int getSensorParameterData8BitSigned() {
		int datai = getSensorParameterData8BitUnsigned();
		if (datai > 127)
		{
			datai = datai - 256;
		}
		return datai;
	}

	/**
	 * Only a payload of exactly 3 bytes (2-byte ID plus one value byte) yields a value.
	 */
	public int getSensorParameterData8BitUnsigned() {
		int datai = 0;
		if (iDataLength == 3) {
			datai = iDataArray[2] & 0xFF;
		}
		return datai;
	}

	/**
	 * Reads from byte 2 until a zero byte or the end of the payload, mapping each byte straight to
	 * a char of the same code.
	 */
	public String getSensorParameterDataString() {
		String ret = "";
		for (int i = 2; i < iDataLength; i++)
		{
			if (iDataArray[i] == 0)
			{
				break;
			}
			ret += (char)(iDataArray[i] & 0xFF);
		}
		return ret;
	}

	/**
	 * Bytes 0..1 little-endian: {0x02, 0x01} gives 0x0102.
	 */
	public int getSensorParameterID() {
		int id = 0;
		if (iDataLength > 1) {
			id += (iDataArray[0] & 0xFF);
			id += (iDataArray[1] & 0xFF) << 8;
		}
		return id;
	}

	public int getSequenceNumber() {
		return iSequenceNumber;
	}

	public DeviceAddress getSourceDeviceAddress() {
		return sourceDeviceAddress;
	}

	/**
	 * Signed 16-bit little-endian values after the header, unscaled: bytes 0xF6, 0xFF give -10.
	 */
	public int[] getValuesArray() throws InvalidSensorDataException
	{
		int[] ival = null;
		if (iDataArray != null)
		{
			if (iDataLength >= (4+1))
			{
				try
				{
					ival = new int[(iDataLength - 4) >> 1];
					try
					{
						for (int i = 0; i < (iDataLength-4); i+=2)
						{
							ival[i >> 1] = (short)( (((char)(iDataArray[i+4+1] & 0xFF)) << 8) | ((char)(iDataArray[i+4-0] & 0xFF)) );
						}
					}
					catch (Exception e)
					{
						throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
					}
				}
				catch (Exception e)
				{
					throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
				}
			}
			else
			{
				throw new InvalidSensorDataException("No sensor values available -> "+ getDebugMessage());
			}
		}
		else
		{
			throw new InvalidSensorDataException("No sensor data available -> "+ getDebugMessage());
		}
		return ival;
	}

	/**
	 * Same layout without sign extension: bytes 0xF6, 0xFF give 65526.
	 */
	public int[] getValuesArray16bit() throws InvalidSensorDataException
	{
		int[] ival = null;
		if (iDataArray != null)
		{
			if (iDataLength >= (4+1))
			{
				try
				{
					ival = new int[(iDataLength - 4) >> 1];
					try
					{
						for (int i = 0; i < (iDataLength-4); i+=2)
						{
							ival[i >> 1] = (((iDataArray[i+4+1] & 0xFF) << 8) | (iDataArray[i+4-0] & 0xFF));
						}
					}
					catch (Exception e)
					{
						throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
					}
				}
				catch (Exception e)
				{
					throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
				}
			}
			else
			{
				throw new InvalidSensorDataException("No sensor values available -> "+ getDebugMessage());
			}
		}
		else
		{
			throw new InvalidSensorDataException("No sensor data available -> "+ getDebugMessage());
		}
		return ival;
	}

	/**
	 * Groups of 4 little-endian bytes after the header; a top byte of 0x80 or more makes the int
	 * negative. A count of value bytes that is not a multiple of 4 overruns and is reported as
	 * InvalidSensorDataException.
	 */
	public int[] getValuesArray32bit() throws InvalidSensorDataException
	{
		int[] ival = null;
		if (iDataArray != null)
		{
			if (iDataLength >= (4+1))
			{
				try
				{
					ival = new int[(iDataLength - 4) >> 2];
					for (int i = 0; i < (iDataLength-4); i+=4)
					{
						ival[i >> 2] = ( ((char)(iDataArray[i+4+3] & 0xFF)) << 24 ) +
						               ( ((char)(iDataArray[i+4+2] & 0xFF)) << 16 ) +
							           ( ((char)(iDataArray[i+4+1] & 0xFF)) << 8 ) +
							           ((char)(iDataArray[i+4+0] & 0xFF)) << 0;
					}
				}
				catch (Exception e)
				{
					throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
				}
			}
			else
			{
				throw new InvalidSensorDataException("No sensor values available -> "+ getDebugMessage());
			}
		}
		else
		{
			throw new InvalidSensorDataException("No sensor data available -> "+ getDebugMessage());
		}
		return ival;
	}	
	

	/**
	 * One unsigned value per byte after the header, range 0..255, unscaled.
	 */
	public int[] getValuesArray8bit() throws InvalidSensorDataException
	{
		int[] ival = null;
		if (iDataArray != null)
		{
			if (iDataLength >= (4+1))
			{
				try
				{
					ival = new int[(iDataLength - 4)];
					try
					{
						for (int i = 0; i < (iDataLength-4); i++)
						{
							ival[i+0] = (short)( (((char)(iDataArray[i+4+0] & 0xFF)) << 0) );
						}
					}
					catch (Exception e)
					{
						throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
					}
				}
				catch (Exception e)
				{
					throw new InvalidSensorDataException("Invalid length -> "+ getDebugMessage());
				}
			}
			else
			{
				throw new InvalidSensorDataException("No sensor values available -> "+ getDebugMessage());
			}
		}
		else
		{
			throw new InvalidSensorDataException("No sensor data available -> "+ getDebugMessage());
		}
		return ival;
	}

	public void setCommandID(int iCommandID) {
		this.iCommandID = iCommandID;
	}

	/**
	 * The old payload is cleared first, so a null array or a length of zero or less leaves the
	 * message empty. Otherwise the array is sized to the given length, copying what fits and
	 * zero-filling the rest: {1, 2} with length 4 becomes {1, 2, 0, 0}.
	 */
	public void setData(int[] iData, int iDataLength)
	{
		this.iDataArray = null;
		this.iDataLength = 0;
		if (iData != null)
		{
			if (iDataLength > 0)
			{
				this.iDataArray = new int[iDataLength];
				for (int i = 0; i < iDataLength; i++)
				{
					this.iDataArray[i] = 0;
					if (i < iData.length)
					{
						this.iDataArray[i] = iData[i];
					}
				}
				this.iDataLength = iDataLength;
			}
		}
	}

	/**
	 * A clone is stored, so later changes to the caller's address do not reach this message; the
	 * argument must not be null.
	 */
	public void setDestinationDeviceAddress(DeviceAddress destinationDeviceAddress) {
		this.destinationDeviceAddress = destinationDeviceAddress.clone();
	}

	/**
	 * Keeps the existing four header bytes (zero where absent) and writes each value multiplied by
	 * the source device's precision, truncated to int, as two little-endian bytes. Set the source
	 * address first, since it selects the scale: 12.34 at precision 100 becomes 1234 = 0x04D2,
	 * stored as 0xD2, 0x04. Scaled values outside 16 bits keep only their low 16 bits.
	 */
	public void setDoubleValuesArray(double[] dval)
	{
		int[] data = new int[4+(dval.length*2)];
		if (iDataArray == null)
		{
			data[0] = 0;
			data[1] = 0;
			data[2] = 0;
			data[3] = 0;
		}
		else
		{
			data[0] = ((iDataArray.length >= 1) ? (iDataArray[0] & 0xFF) : 0);
			data[1] = ((iDataArray.length >= 2) ? (iDataArray[1] & 0xFF) : 0);
			data[2] = ((iDataArray.length >= 3) ? (iDataArray[2] & 0xFF) : 0);
			data[3] = ((iDataArray.length >= 4) ? (iDataArray[3] & 0xFF) : 0);
		}
		for (int i = 0; i < dval.length; i++)
		{
			data[i*2+4+0] = (int)(dval[i]*((double)getPrecision(sourceDeviceAddress))) & 0xFF;
			data[i*2+4+1] = ((int)(dval[i]*((double)getPrecision(sourceDeviceAddress))) >> 8) & 0xFF;
		}
		iDataArray = data;
		iDataLength = data.length;
	}

	public void setFlags(int iFlags) {
		this.iFlags = iFlags;
	}

	/**
	 * Builds the 4-byte header from type, flags and a little-endian 16-bit sequence, then appends
	 * the value bytes unmasked; a null value array gives a header-only payload.
	 */
	public void setSensorData(int iSensorData00, int iSensorData01, int iSensorData02_03, int[] iSensorDataXX)
	{
		if (iSensorDataXX != null)
		{
			this.iDataArray = new int[4+iSensorDataXX.length];
		}
		else
		{
			this.iDataArray = new int[4];
		}
		this.iDataArray[0] = (iSensorData00 & 0xFF);
		this.iDataArray[1] = (iSensorData01 & 0xFF);
		this.iDataArray[2] = (iSensorData02_03 & 0xFF);
		this.iDataArray[3] = ((iSensorData02_03 >> 8) & 0xFF);
		if (iSensorDataXX != null)
		{
			for (int i = 0; i < iSensorDataXX.length; i++)
			{
				try
				{
					this.iDataArray[4+i] = iSensorDataXX[i];
				}
				catch (Exception e)
				{
					this.iDataArray[4+i] = 0;
				}
			}
		}
		this.iDataLength = this.iDataArray.length;
	}

	/**
	 * Masked to 4 bits because it shares one byte with the sequence number in the serialized form.
	 */
	public void setSensorFlags(int iSensorFlags) {
		this.iSensorFlags = iSensorFlags & 0x0F;
	}

	/**
	 * Only values 0..15 are kept, so 17 is stored as 1.
	 */
	public void setSequenceNumber(int iSequenceNumber) {
		this.iSequenceNumber = iSequenceNumber & 0x0F;
	}

	public void setSourceDeviceAddress(DeviceAddress sourceDeviceAddress) {
		this.sourceDeviceAddress = sourceDeviceAddress.clone();
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	// Divisor used to scale raw sensor values, depending on the device type
	public static int getPrecision(DeviceAddress devaddr)
	{
		// With a null address or a device type not listed below, raw values are divided by 10. For
		// device type 0x06 the divisor is 100, so a raw 2150 reads as 21.5.
		int DEFAULT_PRECISION = 10;
		int prec = DEFAULT_PRECISION;
		if (devaddr != null)
		{
			switch (devaddr.getDeviceType())
			{
				case 0x04:
				case 0x08:
				case 0x0B:
				case 0x09:
				{
					prec = 1;
					break;
				}
				case 0x06:
				case 0x07:
				{
					prec = 100;
					break;
				}
				case 0x0A:
				{
					prec = 1000;
					break;
				}
				default:
				{
					break;
				}
			}
		}
		return prec;
	}

    /**
     * Checks bits 0x20, 0x10 and 0x08 in that order and appends a translated label for each set
     * bit, each followed by ", ", so a non-empty result ends with a trailing separator; other bits
     * are ignored and no set bits gives an empty string.
     */
    public static String sensorDataFlagsToLongString(int iSensorDataFlags) {
		StringBuffer res = new StringBuffer();
        if ((iSensorDataFlags & 0x20) == 0x20) {                //ALARM 1
            res.append(Translation.get("flags_alarm1"));
            res.append(", ");
        }
        if ((iSensorDataFlags & 0x10) == 0x10) {                //ALARM 2
            res.append(Translation.get("flags_alarm2"));
            res.append(", ");
        }
        if ((iSensorDataFlags & 0x08) == 0x08) {                //Battery LOW
            res.append(Translation.get("flags_batterylow"));
            res.append(", ");
        }
		return res.toString();
    }

    /**
     * Compact form of the same three bits: 0x28 gives "1B", 0x38 gives "12B".
     */
    public static String sensorDataFlagsToString(int iSensorDataFlags) {
		StringBuffer res = new StringBuffer();
        if ((iSensorDataFlags & 0x20) == 0x20) {                //ALARM 1
            res.append("1");
        }
        if ((iSensorDataFlags & 0x10) == 0x10) {                 //ALARM 2
            res.append("2");
        }
        if ((iSensorDataFlags & 0x08) == 0x08) {                //Battery LOW
            res.append("B");
        }
		return res.toString();
    }
}
