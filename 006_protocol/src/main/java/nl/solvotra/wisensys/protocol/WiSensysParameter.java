package nl.solvotra.wisensys.protocol;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

/**
 * Holds one protocol parameter: an ID, flag bits, a declared length and the value bytes. Each byte
 * is kept as an int in 0..255, least significant byte first. The properties (name, type, limits,
 * editability, visibility) are derived from the ID and the flags, so they must be recomputed
 * whenever either of those changes.
 */
public class WiSensysParameter implements Cloneable
{

    /**
     * An inner (non-static) class, so each instance keeps a reference to its WiSensysParameter.
     */
    public class WiSensysParameterProperties
    {

	public volatile boolean isEditable;
	public volatile boolean isVisible;
	public volatile int max_limit;
	public volatile int min_limit;
	public volatile String friendlyName;
	public volatile int type;

	/**
	 * These defaults are what an unknown parameter ID ends up with.
	 */
	public WiSensysParameterProperties()
	{
	    super();
	    isEditable = false;
	    isVisible = false;
	    friendlyName = Translation.get("parameter_name_unknown");
	    type = 0;
	    min_limit = 0;
	    max_limit = 0;
	}

	/**
	 * @param isEditable the isEditable to set
	 */
	public void setEditable(boolean isEditable)
	{
	    this.isEditable = isEditable;
	}

	/**
	 * @param friendlyName the friendlyName to set
	 */
	public void setFriendlyName(String friendlyName)
	{
	    this.friendlyName = friendlyName;
	}

	/**
	 * @param max_limit the max_limit to set
	 */
	public void setMaxLimit(int max_limit)
	{
	    this.max_limit = max_limit;
	}

	/**
	 * @param min_limit the min_limit to set
	 */
	public void setMinLimit(int min_limit)
	{
	    this.min_limit = min_limit;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type)
	{
	    this.type = type;
	}

	/**
	 * @param isVisible the isVisible to set
	 */
	public void setVisible(boolean isVisible)
	{
	    this.isVisible = isVisible;
	}
    }

    /**
     * Read only while properties are computed. Changing it later does not affect existing
     * instances until their ID or flags are set again.
     */
    public static boolean bCalibrationEnabled = false;

    private int[] iParameterData;
    private int iParameterFlags;
    private int iParameterID;
    private int iParameterLength;

    /**
     * Stays null after the no-argument constructor until setParameterID or setParameterFlags runs.
     * Every typed getter and setter reads it.
     */
    private WiSensysParameterProperties properties = null;

    private volatile String validityError = "";

    /**
     * Leaves data null and properties null. setParameterID or setParameterFlags, and
     * setParameterData, must follow before the value methods are used.
     */
    public WiSensysParameter()
    {
	super();
	this.iParameterID = 0;
	this.iParameterLength = 0;
	this.iParameterData = null;
	this.iParameterFlags = 0;
    }

    /**
     * The address layout is [network ID, device type, device ID low byte, device ID high byte].
     * For example, device ID 0x1234 gives 0x34 then 0x12. getParameterDataDeviceAddress reads this
     * layout back.
     */
    public WiSensysParameter(DeviceAddress addr)
    {
	this.iParameterID = 32768;
	this.iParameterData = new int[4];
	this.iParameterData[0] = addr.getNetworkID();
	this.iParameterData[1] = addr.getDeviceType();
	this.iParameterData[2] = addr.getDeviceID() & 0xFF;
	this.iParameterData[3] = addr.getDeviceID() >> 8;
	this.iParameterLength = iParameterData.length;
	this.properties = getProperties();
    }

    /**
     * @param iParameterID
     * @param addr
     */
    public WiSensysParameter(int iParameterID, DeviceAddress addr)
    {
	this.iParameterID = iParameterID;
	this.iParameterData = new int[4];
	this.iParameterData[0] = addr.getNetworkID();
	this.iParameterData[1] = addr.getDeviceType();
	this.iParameterData[2] = addr.getDeviceID() & 0xFF;
	this.iParameterData[3] = addr.getDeviceID() >> 8;
	this.iParameterLength = iParameterData.length;
	this.properties = getProperties();
    }

    /**
     * @param iParameterID
     * @param iParameterData
     * @param iParameterLength
     */
    public WiSensysParameter(int iParameterID, int iParameterData, int iParameterLength)
    {
	// The int is split little-endian into iParameterLength bytes. For example, 500 with length 2
	// gives [0xF4, 0x01]. Beyond 4 bytes the arithmetic shift repeats the sign, so a negative
	// value fills the tail with 0xFF. A length of 0 gives an empty array.
	int tempInt = iParameterData;

	this.iParameterID = iParameterID;
	this.iParameterData = new int[iParameterLength];
	for (int i = 0; i < iParameterLength; i++)
	{
	    this.iParameterData[i] = tempInt & 0xFF;
	    tempInt = tempInt >> 8;
	}
	this.iParameterLength = iParameterLength;
	this.properties = getProperties();
    }

    /**
     * @param iParameterID
     * @param iParameterData
     * @param iParameterLength
     */
    public WiSensysParameter(int iParameterID, int[] iParameterData, int iParameterLength)
    {
	// The source is truncated to iParameterLength or padded with zeros to reach it. For example,
	// [1, 2] with length 4 gives [1, 2, 0, 0].
	this.iParameterID = iParameterID;
	this.iParameterData = new int[iParameterLength];
	for (int i = 0; i < iParameterLength; i++)
	{
	    this.iParameterData[i] = 0;
	    if (i < iParameterData.length)
		this.iParameterData[i] = iParameterData[i];
	}
	this.iParameterLength = iParameterLength;
	this.properties = getProperties();
    }

    /**
     * @param iParameterID
     * @param iParameterData
     * @param iParameterLength
     */
    public WiSensysParameter(int iParameterID, String iParameterData, int iParameterLength)
    {
	// Each char is stored as its int code and the rest is padded with zeros. A char above 255 is
	// kept as is, so it does not fit a single byte.
	this.iParameterID = iParameterID;
	this.iParameterData = new int[iParameterLength];
	for (int i = 0; i < iParameterLength; i++)
	{
	    this.iParameterData[i] = 0;
	    if (i < iParameterData.length())
		this.iParameterData[i] = iParameterData.toCharArray()[i];
	}
	this.iParameterLength = iParameterLength;
	this.properties = getProperties();
    }

    /**
     * Check the value of the parameter to perform comparison with regard to the minimum and maximum limit of the parameter
     * 
     * @return [boolean] true if in range, false when not
     */
    public boolean checkParameterValueBooleanLimits(boolean bValue)
    {
	// The value itself is never inspected. The result is true only for type 2 with limits 0..1,
	// and false for every other type.
	WiSensysParameterProperties props = getParameterProperties();
	if (props.type == 2)
	{
	    if ((props.min_limit == 0) && (props.max_limit == 1))
	    {
		// there is no out of range value for a boolean
		return true;
	    }
	}
	return false;
    }

    /**
	 * @deprecated Use {@link #checkParameterValueDoubleLimits(double, double)} instead.
	 */
    @Deprecated
	public boolean checkParameterValueDoubleLimits(double fValue)
	{
	    // The deprecated form passes 0.1 as the factor applied to the limits, the same factor the
	    // deprecated getter and setter apply to the value.
	    return checkParameterValueDoubleLimits(fValue, 0.1);
	}
    
    /**
     * Check the value of the parameter to perform comparison with regard to the minimum and maximum limit of the parameter
     * 
     * @return [boolean] true if in range, false when not
     */
    public boolean checkParameterValueDoubleLimits(double fValue, double scale)
    {
		// The limits are stored as raw integers and scaled here to match getParameterValueDouble.
		// For example, ID 8 has limits ±32767, which at scale 0.1 become ±3276.7. ID 6 uses 0.01,
		// so its 0..10000 becomes 0..100.0. Both bounds are inclusive.
		WiSensysParameterProperties props = getParameterProperties();
		double minLimit;
		double maxLimit;
		switch(iParameterID)
		{
		case 6:
	    	minLimit = (double) props.min_limit * 0.01;
	    	maxLimit = (double) props.max_limit * 0.01;
    		break;
    		default:
    	    	minLimit = (double) props.min_limit * scale;
    	    	maxLimit = (double) props.max_limit * scale;
    	    	break;
		}

		if ((fValue >= minLimit) && (fValue <= maxLimit))
	    return true;
		else
	    return false;
    }

    /**
     * Check the value of the parameter to perform comparison with regard to the minimum and maximum limit of the parameter
     * 
     * @return [boolean] true if in range, false when not
     */
    public boolean checkParameterValueIntegerLimits(int iValue)
    {
	// Only the integer types 3, 4, 5, 6, 9 and 10 are checked. Any other type returns false. Both
	// bounds are inclusive.
	WiSensysParameterProperties props = getParameterProperties();
	if ((props.type == 9) || (props.type == 10)
	    || (props.type == 5) || (props.type == 6)
	    || (props.type == 3) || (props.type == 4))
	{
	    if ((iValue < props.min_limit) || (iValue > props.max_limit))
	    {
		return false;
	    }
	    else
	    {
		return true;
	    }
	}
	return false;
    }

    /**
     * Check the value of the parameter to perform comparison with regard to the minimum and maximum limit of the parameter
     * 
     * @return [boolean] true if in range, false when not
     */
    public boolean checkParameterValueStringLimits(String strValue)
    {
	// Only type 1 is checked, against the string length with inclusive bounds. strValue must not
	// be null.
	WiSensysParameterProperties props = getParameterProperties();
	if (props.type == 1)
	{
	    if ((strValue.length() < props.min_limit) || (strValue.length() > props.max_limit))
	    {
		return false;
	    }
	    else
	    {
		return true;
	    }
	}
	return false;
    }

    /**
     * Clone this object
     * 
     * @return [Object] cloned object
     */
    @Override
    public Object clone()
    {
	try
	{
	    WiSensysParameter clone = (WiSensysParameter) super.clone();
	    // The data array is copied so edits to the clone's bytes do not reach the original. The
	    // properties object is still shared between the two, because Object.clone copies the
	    // reference.
	    clone.iParameterData = iParameterData.clone();
	    return clone;
	}
	catch (CloneNotSupportedException e)
	{
	    throw new InternalError(e.getMessage());
	}
    }

    /**
     * Compare values of parameter
     * 
     * @return [boolean] true if same, false when not
     */
    public boolean compareValues(WiSensysParameter compared)
    {
	// The ID and length must match before any byte is compared. The loop runs over this object's
	// array length.
	boolean rsp = true;
	if (this.iParameterID != compared.iParameterID)
	    rsp = false;
	if (rsp && this.iParameterLength != compared.iParameterLength)
	    rsp = false;

	for (int x = 0; (x < iParameterData.length) && rsp; x++)
	{
	    if (this.iParameterData[x] != compared.iParameterData[x])
	    {
		rsp = false;
	    }
	}
	return rsp;
    }

    /**
     * Get debug message
     * 
     * @return [String] debug message
     */
    public String getDebugMessage()
    {
	StringBuilder message = new StringBuilder();
	message.append(" [id: ").append(HexString.dechex(this.getParameterID(), 4)).append(", ");
	message.append("length: ").append(this.getParameterLength()).append(", ");
	message.append("data: ");
	// Prints iParameterLength entries, so the length must not exceed the array.
	for (int y = 0; y < getParameterLength(); y++)
	{
	    message.append(HexString.dechex(this.iParameterData[y], 2));
	}
	message.append("]");
	return message.toString();
    }

    /**
     * Get extended debug message
     * 
     * @return [String] extended debug message
     */
    public String getDebugMessageExtended(char indentChar)
    {
	StringBuilder strReturn = new StringBuilder();
	strReturn.append(indentChar + "   ?\n");
	strReturn.append(indentChar + "   parameter: " + HexString.dechex(this.iParameterID, 4) + "\n");
	strReturn.append(indentChar + "   flags:     " + Integer.toBinaryString(this.iParameterFlags) + "\n");
	strReturn.append(indentChar + "   value:     " + getReadableValue() + "\n");
	strReturn.append(indentChar + "   length:    " + this.getParameterLength() + "\n");
	strReturn.append(indentChar + "   raw:       ");
	// Lists every array entry, which can differ from the length line above after setParameterData
	// or setParameterLength.
	for (int iter : this.getParameterData())
	{
	    strReturn.append(HexString.dechex(iter, 2) + " ");
	}
	return strReturn.toString();
    }
    
    /**
     * Formats the first 4 bytes as a dotted quad. With fewer entries the partial text built so far
     * is returned, for example "10.0." when only 2 exist.
     */
    public String getIPValue()
    {
    	String rsp = "";
    	try
    	{
        	rsp += iParameterData[0] + ".";
        	rsp += iParameterData[1] + ".";
        	rsp += iParameterData[2] + ".";
        	rsp += iParameterData[3];
    	}
    	catch(Exception e) { /* just silently fail */ }
    	return rsp;
    }

    /**
     * Get parameter data
     * 
     * @return [int[]] byte-array with parameter data
     */
    public int[] getParameterData()
    {
	// Returns the live array, so writes through it change this parameter.
	return iParameterData;
    }

    /**
     * Get parameter data as if it is a 16 bit signed int (WiSensysProtocol.PAR_TYPE_16BITSIGNED)
     * 
     * @return [int] the value of the parameter
     */
    public int getParameterData16BitSigned()
    {
	int iReturn = 0;
	if (iParameterLength == 2)
	{
	    // Little-endian, then two's complement. For example, [0x18, 0xFC] gives 64536, which
	    // becomes -1000. A length other than 2 returns 0, so 0 can also mean a mismatched length.
	    iReturn = iParameterData[0] + (iParameterData[1] << 8);
	    if (iReturn > 32767)
	    {
		iReturn -= 65536;
	    }
	}
	return iReturn;
    }

    /**
     * Get parameter data as if it is a 16 bit unsigned int (WiSensysProtocol.PAR_TYPE_16BITUNSIGNED)
     * 
     * @return [int] the value of the parameter
     */
    public int getParameterData16BitUnsigned()
    {
	int iReturn = 0;
	if (iParameterLength == 2)
	{
	    iReturn = iParameterData[0] + (iParameterData[1] << 8);
	}
	return iReturn;
    }

    /**
     * Get parameter data as if it is a 32 bit signed int (WiSensysProtocol.PAR_TYPE_32BITSIGNED)
     * 
     * @return [int] the value of the parameter
     */
    public int getParameterData32BitSigned()
    {
	int iReturn = 0;
	if (iParameterLength == 4)
	{
	    // A length other than 4 returns 0. A high byte of 0x80 or above already gives a negative
	    // int through the shift.
	    iReturn = iParameterData[0] + (iParameterData[1] << 8) + (iParameterData[2] << 16) + (iParameterData[3] << 24);
	    if (iReturn > 2147483647)
	    {
		iReturn -= 4294967296l;
	    }
	}
	return iReturn;
    }

    /**
     * Get parameter data as if it is a 32 bit unsigned int (WiSensysProtocol.PAR_TYPE_32BITUNSIGNED)
     * 
     * @return [int] the value of the parameter
     */
    public int getParameterData32BitUnsigned()
    {
	int iReturn = 0;
	if (iParameterLength == 4)
	{
	    // This is computed in int arithmetic, so values of 0x80000000 and above come out negative.
	    // A length other than 4 returns 0.
	    iReturn = iParameterData[0] + (iParameterData[1] << 8) + (iParameterData[2] << 16) + (iParameterData[3] << 24);
	}
	return iReturn;
    }

    /**
     * Get parameter data as if it is a 8 bit signed int (WiSensysProtocol.PAR_TYPE_8BITSIGNED)
     * 
     * @return [int] the value of the parameter
     */
    public int getParameterData8BitSigned()
    {
	int iReturn = 0;
	if (iParameterLength == 1)
	{
	    iReturn = iParameterData[0];
	    // For example, 0xFF becomes -1. A length other than 1 returns 0.
	    if (iReturn > 127)
	    {
		iReturn -= 256;
	    }
	}
	return iReturn;
    }

    /**
     * Get parameter data as if it is a 8 bit unsigned int (WiSensysProtocol.PAR_TYPE_8BITUNSIGNED)
     * 
     * @return [int] the value of the parameter
     */
    public int getParameterData8BitUnsigned()
    {
	int iReturn = 0;
	if (iParameterLength == 1)
	{
	    iReturn = iParameterData[0];
	}
	return iReturn;
    }
    
    /**
     * Returns null when the length is not 4, so callers must handle null.
     */
    public DeviceAddress getParameterDataDeviceAddress()
    {
    	DeviceAddress strReturn = null;
		if (iParameterLength == 4)
		{
		    strReturn = new DeviceAddress(iParameterData[0], iParameterData[1], (iParameterData[2] + (iParameterData[3] << 8)));
		}
		return strReturn;
    }
    
    public String getParameterDataString()
    {
    	return getParameterDataString(false);
    }
    
    /**
     * Reading stops at the first zero byte unless bIncludeBytesValue0 is set. In that case all
     * iParameterLength bytes are used, with zeros kept as '\0' characters.
     */
    public String getParameterDataString(boolean bIncludeBytesValue0)
    {
		String strReturn = new String();
		for (int count = 0; count < iParameterLength; count++)
		{
		    // NULL-bytes mark the end of the string
		    if (iParameterData[count] != 0 || (iParameterData[count] == 0 && bIncludeBytesValue0))
		    {
				strReturn += (char) iParameterData[count];
		    }
		    else
		    {
		    	break;
		    }
		}
		return strReturn;
    }
    
    /**
     * Layout for type 20: bytes 0-1 hold the unit type and bytes 2-3 the precision type, both
     * little-endian. Bytes 4-11 hold a name of up to 8 characters ending at the first zero. At
     * least 12 entries are needed. For other types an empty structure is returned.
     */
    public dataChannel12bytesStructure getParameterDataChannel12bytesStructure()
    {
    	String strReturn = new String();
    	dataChannel12bytesStructure cnl = new dataChannel12bytesStructure();
    	long iReturn = 0;
		if (properties.type == 20)
		{
			iReturn = iParameterData[0] + (iParameterData[1] << 8);
			cnl.setUnitType((int)iReturn);
			iReturn = iParameterData[2] + (iParameterData[3] << 8);
			cnl.setPrecisionType((int)iReturn);		

			for (int count = 4; count < 12; count++)
			{
			    // NULL-bytes mark the end of the string
			    if (iParameterData[count] != 0)
			    {
					strReturn += (char) iParameterData[count];
			    }
			    else
			    {
			    	break;
			    }
			}
			cnl.setName(strReturn);
			cnl.setParameterID(getParameterID());
		    
		}
		return cnl;
    }
    
    public void setParameterDataChannel12bytesStructure(dataChannel12bytesStructure cnl)
    {
		if (properties.type == 20)
		{
			byte hi,lo;
			
			hi = (byte)(cnl.getUnitType() >>> 8);
			lo = (byte)(cnl.getUnitType());
			iParameterData[0] = lo & 0xFF;
			iParameterData[1] = hi & 0xFF;

			hi = (byte)(cnl.getPrecisionType() >>> 8);
			lo = (byte)(cnl.getPrecisionType());
			iParameterData[2] = lo & 0xFF;
			iParameterData[3] = hi & 0xFF;		

			// The name is cut to 8 characters and padded with zeros. The method needs at least 12
			// entries, does nothing unless the type is 20, and leaves iParameterLength unchanged.
			for (int count = 4; count < 12; count++)
			{
			    // pad the name with NULL-bytes
			    if (count-4 >= cnl.getName().length()) 
			    {
			    	iParameterData[count] = 0;
			    }
			    else
			    {
			    	iParameterData[count] = cnl.getName().charAt(count-4) & 0xFF;
			    }
			}
		}
    }

    /**
     * Get parameter flags
     * 
     * @return [int] in which is stored the parameter flags
     */
    public int getParameterFlags()
    {
	return this.iParameterFlags;
    }

    /**
     * Get parameter ID
     * 
     * @return [int] in which is stored the parameter ID
     */
    public int getParameterID()
    {
	return iParameterID;
    }

    /**
     * @return the iParameterLength
     */
    public int getParameterLength()
    {
	return iParameterLength;
    }

    /**
     * Get the properties of the parameter
     * 
     * @return [WiSensysParameterProperties] object
     */
    public WiSensysParameterProperties getParameterProperties()
    {
	return this.properties;
    }

    /**
     * Get parameter value as if it is a boolean (WiSensysProtocol.PAR_TYPE_BOOLEAN)
     * 
     * @return [boolean] the value of the parameter
     */
    public boolean getParameterValueBoolean()
    {
	boolean bReturn = false;
	if (iParameterLength == 1)
	{
	    // Any non-zero byte counts as true. A length other than 1 reads as false.
	    if (iParameterData[0] != 0)
		bReturn = true;
	}

	return bReturn;
    }

    /**
     * Get parameter value as if it is a 10th double (WiSensysProtocol.PAR_TYPE_16BITUNSIGNED / WiSensysProtocol.PAR_TYPE_16BITSIGNED)
	 * @deprecated Use {@link #getParameterValueDouble(double scale)} instead.
     */
    @Deprecated
	public double getParameterValueDouble()
	{
	    return getParameterValueDouble(0.1);
	}
    
    /**
     * Get parameter value as if it is a 10th double (WiSensysProtocol.PAR_TYPE_16BITUNSIGNED / WiSensysProtocol.PAR_TYPE_16BITSIGNED)
     * 
     * @return [double] the value of the parameter
     */
    public double getParameterValueDouble(double scale)
    {
		// This works in three passes: assemble the little-endian bytes according to the type,
		// sign-extend the signed types, then scale. Types not listed yield 0.0. A length that does
		// not match the type also yields 0.0.
		double fReturn = 0;
		long iReturn = 0;
	
		// multibyte
		switch (getParameterProperties().type)
		{
		case 7:
		case 8:
		    if ((iParameterLength == 2) && (iParameterData.length >= 2))
		    {
			iReturn = iParameterData[0] + (iParameterData[1] << 8);
		    }
		    break;
		case 11:
		case 12:
		    if ((iParameterLength == 4) && (iParameterData.length >= 4))
		    {
			iReturn = iParameterData[0] + (iParameterData[1] << 8) + (iParameterData[2] << 16) + (iParameterData[3] << 24);
		    }
		    break;
		case 17:
		case 18:
		    if ((iParameterLength == 2) && (iParameterData.length >= 2))
		    {
			iReturn = iParameterData[0] + (iParameterData[1] << 8);
		    }
		    break;
		default:
		    break;
		}
	
		// signed
		switch (getParameterProperties().type)
		{
		// For type 7, the bytes [0x9C, 0xFF] give 65436, which becomes -100 and is then -10.0 at
		// scale 0.1.
		case 7:
		    if ((iReturn & 0x8000) > 0)
		    {
			iReturn = iReturn - 65536;
		    }
		    break;
		case 11:
		    if ((iReturn & 0x80000000) > 0)
		    {
			iReturn = iReturn - 4294967296l;
		    }
		    break;
		case 17:
		    if ((iReturn & 0x80) > 0)
		    {
		    	iReturn = iReturn - 256;
		    }
		    break;
		default:
		    break;
		}
	
		// specific
		switch(iParameterID)
		{
		// ID 6 is always scaled by 0.01, so a raw 330 reads as about 3.3 even when the caller
		// passes scale 1.
		case 6:
		    fReturn = (double) iReturn * 0.01;
			break;
		default:
		    fReturn = (double) iReturn * scale;
			break;
		}
		
		return fReturn;
    }

    /**
     * Get parameter value as if it is a int (WiSensysProtocol.PAR_TYPE_8BIT, _16BIT or _32BIT (SIGNED en UNSIGNED))
     * 
     * @return [int] the value of the parameter
     */
    public int getParameterValueInt()
    {
	// Types 5 and 6 read 2 bytes, types 3 and 4 read 1 byte, and types 9 and 10 read 4 bytes. Any
	// other type, or a length that does not fit, returns 0. For example, type 3 with byte 0xF6
	// gives -10.
	long iReturn = 0;

	// multibyte
	if ((getParameterProperties().type == 6) || (getParameterProperties().type == 5))
	{
	    if ((iParameterLength == 2) && (iParameterData.length >= 2))
	    {
		iReturn = iParameterData[0] + (iParameterData[1] << 8);
	    }
	}
	else if ((getParameterProperties().type == 3) || (getParameterProperties().type == 4))
	{
	    if ((iParameterLength == 1) && (iParameterLength >= 1))
	    {
		iReturn = iParameterData[0];
	    }
	}
	else if ((getParameterProperties().type == 10) || (getParameterProperties().type == 9))
	{
	    if ((iParameterLength == 4) && (iParameterData.length >= 4))
	    {
		iReturn = iParameterData[0] + (iParameterData[1] << 8) + (iParameterData[2] << 16) + (iParameterData[3] << 24);
	    }
	}
	// signed
	if ((getParameterProperties().type == 5) && ((iReturn & 0x8000) > 0))
	{
	    iReturn = iReturn - 65536;
	}
	else if ((getParameterProperties().type == 3) && ((iReturn & 0x80) > 0))
	{
	    iReturn = iReturn - 256;
	}
	else if ((getParameterProperties().type == 9) && ((iReturn & ~0x7FFFFFFF) > 0))
	{
	    iReturn = iReturn - 4294967296l;
	}

	return (int) iReturn;
    }

    /**
     * Get parameter value as if it is a string (WiSensysProtocol.PAR_TYPE_TEXT)
     * 
     * @return [string] the value of the parameter
     */
    public String getParameterValueString()
    {
	// Check type
	String strReturn = new String();
	// Only type 1 is decoded, and any other type yields "". The first zero byte ends the string.
	if (getParameterProperties().type != 1)
	{
	    return strReturn;
	}

	for (int count = 0; count < iParameterLength; count++)
	{
	    // NULL-bytes mark the end of the string
	    if (iParameterData[count] != 0)
	    {
		strReturn += (char) iParameterData[count];
	    }
	    else
	    {
		break;
	    }
	}

	return strReturn;
    }

    /**
     * Get type of parameter
     * 
     * @return [int] that indicates the type of the parameter
     */
    public int getParameterValueType()
    {
	return getParameterProperties().type;
    }

    /**
     * Get the properties of the parameter ID
     * 
     * @return [WiSensysParameterProperties] object
     */
    private WiSensysParameterProperties getProperties()
    {
	// Built fresh on each call from iParameterID and iParameterFlags. Unknown IDs keep the
	// constructor defaults: the unknown-name translation, type 0, not editable, not visible, and
	// limits 0..0.
	WiSensysParameterProperties props = new WiSensysParameterProperties();

	switch (this.iParameterID)
	{
	/**
	 * Device-specific parameters
	 */

/** Common **/
	// PAR_PARNAME (human readable label / indentifier of the sensor / device)
	case 1:
	    props.setFriendlyName(Translation.get("parameter_name_parname"));
	    props.setType(1);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    // This matches the 15-character cap in setParameterValueString.
	    props.setMaxLimit(15);
	    break;

	/** Data transmitter section **/
	// PAR_PARTXINTERVAL (send a message over air for every X measurement)
	case 2:
	    props.setFriendlyName(Translation.get("parameter_name_partxinterval"));
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(1);
	    props.setMaxLimit(10);
	    break;
	// PAR_PARTXINTERVAL_5
	case 47:
	    props.setFriendlyName(Translation.get("parameter_name_partxinterval_5"));
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(1);
	    props.setMaxLimit(5);
	    break;  
	// PAR_PARTXINTERVAL_3
	case 48:
	    props.setFriendlyName(Translation.get("parameter_name_partxinterval_3"));
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(1);
	    props.setMaxLimit(3);
	    break;

	// PAR_PARSAMPLEINTERVAL (sample interval)
	case 3:
	    props.setFriendlyName(Translation.get("parameter_name_parsampleinterval"));
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(1);
	    props.setMaxLimit(250);
	    break;

	// PAR_SAMPLEINTEVAL_EXT (extended sample intervall value)
	case 34:
	    props.setFriendlyName(Translation.get("parameter_name_parsampleintervalextended"));
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;

	// PAR_PARTRANSMITMISSED (boolean variant)
		case 13:
		    props.setFriendlyName(Translation.get("parameter_name_partransmitmissed"));
		    props.setType(2);
		    props.setEditable(true);
		    props.setVisible(true);
		    props.setMinLimit(0);
		    props.setMaxLimit(1);
		    break;

	// PAR_PARTRANSMITMISSED (8 bit variant)
		case 57:
		    props.setFriendlyName(Translation.get("parameter_name_partransmitmissed"));
		    props.setType(4);
		    props.setEditable(true);
		    props.setVisible(true);
		    props.setMinLimit(0);
		    props.setMaxLimit(2);
		    break;	
		
	// PAR_MOBILEMODEENABLED
		case 58:
		    props.setFriendlyName("Mobile mode enabled");
		    props.setType(2);
		    props.setEditable(true);
		    props.setVisible(true);
		    props.setMinLimit(0);
		    props.setMaxLimit(1);
		    break;
			
	// PAR_MOBILE_SENSOR
		case 78:
		    props.setFriendlyName("Mobile sensor");
		    props.setType(2);
		    props.setEditable(true);
		    props.setVisible(true);
		    props.setMinLimit(0);
		    props.setMaxLimit(1);
		    break;
			
	// PAR_RESET_COUNTER_ON_TX (reset counter value on each transmit)
		case 59:
		    props.setFriendlyName("Reset counter value on each transmit");
		    props.setType(2);
		    props.setEditable(true);
		    props.setVisible(true);
		    props.setMinLimit(0);
		    props.setMaxLimit(1);
		    break;	
	    
	// PAR_SIMULATEDNUMOFSENSORS (total number of simulated sensors)
	case 4096:
	    props.setFriendlyName("Number of simulated sensors");
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(1);
	    props.setMaxLimit(250);
	    break;	
	    
	// PAR_SIMSENSSTARTADDRESS (simulated start device ID)
	case 4097:
	    props.setFriendlyName("Sensor start device ID");
	    props.setType(6);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(1);
	    props.setMaxLimit(65535);
	    break;	

	/** Data logger section **/
	// PAR_PARMAXLIMIT (upper limit)
	case 8:
	    props.setFriendlyName(Translation.get("parameter_name_partempmax"));
	    props.setType(7);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;
	// PAR_PARMINLIMIT (lower limit)
	case 9:
	    props.setFriendlyName(Translation.get("parameter_name_partempmin"));
	    props.setType(7);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;
	// PAR_PARDELTALIMIT (delta value)
	case 7:
	    props.setFriendlyName(Translation.get("parameter_name_partempdelta"));
	    props.setType(7);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;

/** Sensor specific **/
	
	// PAR_PARCALIBRATELOW (low calibration value)
	case 4:
	    props.setFriendlyName(Translation.get("parameter_name_parcalibratelow"));
	    props.setType(5);
	    props.setEditable(true);
	    // Visibility is taken from bCalibrationEnabled at the moment properties are built, not
	    // when they are read.
	    props.setVisible(bCalibrationEnabled);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;
	// PAR_PARCALIBRATEHIGH (high calibration value)
	case 5:
	    props.setFriendlyName(Translation.get("parameter_name_parcalibratehigh"));
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(bCalibrationEnabled);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;
	// PAR_PARRANGEHIGH (high range value)
	case 16:
	    props.setFriendlyName(Translation.get("parameter_name_parrangehigh"));
	    props.setType(6);
	    props.setEditable(true);
	    props.setVisible(bCalibrationEnabled);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;
	    
	// PAR_PARGAIN
	case 20:
	    props.setFriendlyName(Translation.get("parameter_name_pargain"));
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(-2047);
	    props.setMaxLimit(2047);
	    break;    
	    
	// PAR_PARNORMALLYOPEN (switch NO/NC)
	case 15:
	    props.setFriendlyName(Translation.get("parameter_name_parnormallyopen"));
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;
	// PAR_PARSWITCHSET (switch ON/OFF)
	case 19:
	    props.setFriendlyName(Translation.get("parameter_name_parswitchset"));
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;
	    
	// PAR_SWITCH1SET (switch 1 ON/OFF)
	case 26:
	    props.setFriendlyName(Translation.get("parameter_name_parswitch1set"));
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break; 
	    
	// PAR_SWITCH2SET (switch 2 ON/OFF)
	case 24:
	    props.setFriendlyName(Translation.get("parameter_name_parswitch2set"));
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break; 
	    
	// PAR_SWITCH3SET (switch 3 ON/OFF)
	case 25:
	    props.setFriendlyName(Translation.get("parameter_name_parswitch3set"));
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break; 	    
	    
	// PAR_PARTHERMOCOUPLETYPE (thermocouple type)
	case 21:
	    props.setFriendlyName(Translation.get("parameter_name_thermocpltype"));
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(4);
	    break;
	    
	// PAR_PARELEVATION (elevation value)
	case 27:
	    props.setFriendlyName(Translation.get("parameter_name_elevation"));
	    props.setType(6);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;
	    
	// PAR_USE_ABC_LOGIC (ABC enabled for CO2 measurements)
	case 28:
	    props.setFriendlyName(Translation.get("parameter_name_use_abc_logic"));
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;
	    
	// PAR_MAX_CO2 (upper trigger limit CO2)
	case 32:
	    props.setFriendlyName(Translation.get("parameter_name_parmaxco2"));
	    props.setType(8);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;
	// PAR_MIN_CO2 (lower trigger limit CO2)
	case 33:
	    props.setFriendlyName(Translation.get("parameter_name_parminco2"));
	    props.setType(8);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;
	    
    // PAR_USE_CO2_LED (Enabled / Disabled CO2 LED)
	case 49:
	    props.setFriendlyName("Use LED for CO2-level indication");
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;
	    
    // PAR_CO2_LIMIT_LED_GREEN (green to yellow)
	case 50:
	    props.setFriendlyName("LED color green-to-yellow value");
	    props.setType(6);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;
	    
    // PAR_CO2_LIMIT_LED_ORANGE (yellow to red)
	case 51:
	    props.setFriendlyName("LED color yellow-to-red value");
	    props.setType(6);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;

	// RSSI indication levels
	case 52:
	    props.setFriendlyName("RSSI green ON");
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(255);
	    break;
	case 53:
	    props.setFriendlyName("RSSI orange ON");
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(255);
	    break;
	case 54:
	    props.setFriendlyName("RSSI red ON");
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(255);
	    break;
	    
	// PAR_PARBATCAPACITY (battery capacity)
	case 23:
	    props.setFriendlyName(Translation.get("parameter_name_parbatcapacity"));
	    props.setType(6);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(1);
	    props.setMaxLimit(65535);
	    break;

	// parent device
	case 22:
	    props.setFriendlyName(Translation.get("parameter_name_parent_device"));
	    props.setType(6);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;

	// PAR_PARBATTERYLEVELVOLT (battery level in volt of device)
	case 6:
	    props.setFriendlyName(Translation.get("parameter_name_parbatterylevel"));
	    props.setType(7);
	    props.setEditable(false);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    // The value is stored in hundredths (see the ID 6 cases in the double methods), so 10000
	    // means 100.0.
	    props.setMaxLimit(10000);
	    break;
	    
	// PAR_EXT_POWERON_TIME (extended power-on time)
	case 42:
	    props.setFriendlyName(Translation.get("parameter_name_ext_poweron_time"));
	    props.setType(8);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(5000);
	    break;
	    
	// PAR_PARPRIMVALMAX (upper limit for primary value)
	case 17:
	    props.setFriendlyName(Translation.get("parameter_name_parprimvalmax"));
	    props.setType(7);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;
	// PAR_PARPRIMVALMIN (lower limit for primary value)
	case 18:
	    props.setFriendlyName(Translation.get("parameter_name_parprimvalmin"));
	    props.setType(7);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;

		// PAR_PARRELHUMIDITYMAX (upper humidity limit)
		case 11:
		    props.setFriendlyName(Translation.get("parameter_name_parhummax"));
		    props.setType(7);
		    props.setEditable(true);
		    props.setVisible(false);
		    props.setMinLimit(-32767);
		    props.setMaxLimit(32767);
		    break;
		// PAR_PARRELHUMIDITYMIN (lower humidity limit)
		case 12:
		    props.setFriendlyName(Translation.get("parameter_name_parhummin"));
		    props.setType(7);
		    props.setEditable(true);
		    props.setVisible(false);
		    props.setMinLimit(-32767);
		    props.setMaxLimit(32767);
		    break;
		// PAR_PARRELHUMIDITYALARMDELTA (humidity delta value)
		case 10:
		    props.setFriendlyName(Translation.get("parameter_name_parhumdelta"));
		    props.setType(7);
		    props.setEditable(true);
		    props.setVisible(true);
		    props.setMinLimit(-32767);
		    props.setMaxLimit(32767);
		    break;
	    
		// PAR_PARMILIVOLTMAX (max. milivolt value)
		case 44:
		    props.setFriendlyName(Translation.get("parameter_name_parmilivoltmax"));
		    props.setType(11);
		    props.setEditable(true);
		    props.setVisible(false);
		    props.setMinLimit(-2147483647);
		    props.setMaxLimit(2147483647);
		    break;
		// PAR_PARMILIVOLTMIN (min. milivolt value)
		case 45:
		    props.setFriendlyName(Translation.get("parameter_name_parmilivoltmin"));
		    props.setType(11);
		    props.setEditable(true);
		    props.setVisible(false);
		    props.setMinLimit(-2147483647);
		    props.setMaxLimit(2147483647);
		    break;
		    
	// PAR_LIN_HUM_CALIB (linear humidity calibration values)
	case 29:
	    props.setFriendlyName(Translation.get("parameter_name_linear_humidity_calibration"));
	    props.setType(9);
	    props.setEditable(true);
	    props.setVisible(false);
	    // No limits are set here, so they stay 0..0 and checkParameterValueIntegerLimits accepts
	    // only 0 for the linear calibration IDs.
	    break;

	// PAR_LIN_TEMP_CALIB (linear temperature calibration values)
	case 30:
	    props.setFriendlyName(Translation.get("parameter_name_linear_temperature_calibration"));
	    props.setType(9);
	    props.setEditable(true);
	    props.setVisible(false);
	    break;
	    
	// PAR_LIN_CO2_CALIB (linear CO2 calibration values)
	case 41:
	    props.setFriendlyName(Translation.get("parameter_name_linear_co2_calibration"));
	    props.setType(9);
	    props.setEditable(true);
	    props.setVisible(false);
	    break;	    

	// PAR_LIN_PERC_CALIB (linear percentage calibration values)
	case 37:
	    props.setFriendlyName(Translation.get("parameter_name_linear_percentage_calibration"));
	    props.setType(9);
	    props.setEditable(true);
	    props.setVisible(false);
	    break;	   

	// PAR_LIN_VOLT_CALIB (linear voltage calibration values)
	case 38:
	    props.setFriendlyName(Translation.get("parameter_name_linear_voltage_calibration"));
	    props.setType(9);
	    props.setEditable(true);
	    props.setVisible(false);
	    break;		
	    
	// PAR_LIN_CURR_CALIB (linear current calibration values)
	case 39:
	    props.setFriendlyName(Translation.get("parameter_name_linear_current_calibration"));
	    props.setType(9);
	    props.setEditable(true);
	    props.setVisible(false);
	    break;
	    
	// PAR_LIN_LOW_VOLT_CALIB (linear low voltage calibration values)
	case 40:
	    props.setFriendlyName(Translation.get("parameter_name_linear_lowvoltage_calibration"));
	    props.setType(9);
	    props.setEditable(true);
	    props.setVisible(false);
	    break;		    
	    
	// PAR_JOULES_PER_PULSE (joules per pulse value)
	case 31:
	    props.setFriendlyName(Translation.get("parameter_name_joules_per_pulse"));
	    props.setType(10);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(2147483647); 
	    break;	    
	// PAR_MEASUREMENT_SCALE (measurement scale)
	case 43:
	    props.setFriendlyName(Translation.get("parameter_name_measurement_scale"));
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(WiSensysMeasurementScale.MIN.scale);
	    props.setMaxLimit(WiSensysMeasurementScale.MAX.scale);
	    break;	    

	case 46:
	    props.setFriendlyName("Single point calibration 1");
	    props.setType(6);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;

	// SDI commands
	case 55:
	    props.setFriendlyName(Translation.get("parameter_name_parsdicmdmeasure"));
	    props.setType(1);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(15);
	    break;
	case 56:
	    props.setFriendlyName(Translation.get("parameter_name_parsdimeasurech"));
	    props.setType(1);
	    props.setEditable(true);
	    props.setVisible(true);
	    // Minimum and maximum are both 5, so only strings of exactly 5 characters pass
	    // checkParameterValueStringLimits.
	    props.setMinLimit(5);
	    props.setMaxLimit(5);
	    break;

	// Dallas element IDs
	case 60:
	    props.setFriendlyName("Dallas element ID [channel 1]");
	    // Type 19 values are read and written through getDallasID and setDallasID. The typed
	    // getters and the limit checks do not handle it, so the 8..8 limits are not read by any
	    // check here.
	    props.setType(19);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(8);
	    props.setMaxLimit(8);
	    break;
	case 61:
	    props.setFriendlyName("Dallas element ID [channel 2]");
	    props.setType(19);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(8);
	    props.setMaxLimit(8);
	    break;
	case 62:
	    props.setFriendlyName("Dallas element ID [channel 3]");
	    props.setType(19);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(8);
	    props.setMaxLimit(8);
	    break;
	case 63:
	    props.setFriendlyName("Dallas element ID [channel 4]");
	    props.setType(19);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(8);
	    props.setMaxLimit(8);
	    break;
	case 64:
	    props.setFriendlyName("Dallas element ID [channel 5]");
	    props.setType(19);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(8);
	    props.setMaxLimit(8);
	    break;
	case 70:
	    props.setFriendlyName("Dallas element ID [channel 6]");
	    props.setType(19);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(8);
	    props.setMaxLimit(8);
	    break;

	// serial port settings
	case 65:
	    props.setFriendlyName("Baudrate");
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(1);
	    props.setMaxLimit(14);
	    break;
	case 66:
	    props.setFriendlyName("Databits");
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);	// WIS_PAR_DATABITS_5 (codes, not bit counts)
	    props.setMaxLimit(4);	// WIS_PAR_DATABITS_9
	    break;
	case 67:
	    props.setFriendlyName("Parity");
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(2);
	    break;
	case 68:
	    props.setFriendlyName("Stopbits");
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);	// WIS_PAR_STOPBITS_1 (codes, not bit counts)
	    props.setMaxLimit(1);	// WIS_PAR_STOPBITS_2
	    break;
	case 69:
	    props.setFriendlyName("Connected sensor");
	    props.setType(4);
	    props.setEditable(false);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(255);
	    break;

	// load cell settings
	case 75:
	    props.setFriendlyName("Load cell maximum load in KG");
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(10000);
	    break;
	case 76:
	    props.setFriendlyName("Load cell output without load in uV/V");
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(-1000);
	    props.setMaxLimit(1000);
	    break;
	case 77:
	    props.setFriendlyName("Load cell output with max. load in uV/V");
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(10000);
	    break;

	// data channel structures
	case 79:
	    props.setFriendlyName("Datachannel 1");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;
	case 80:
	    props.setFriendlyName("Datachannel 2");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;
	case 81:
	    props.setFriendlyName("Datachannel 3");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;
	case 82:
	    props.setFriendlyName("Datachannel 4");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;
	case 83:
	    props.setFriendlyName("Datachannel 5");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;
	case 84:
	    props.setFriendlyName("Datachannel 6");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;
	case 85:
	    props.setFriendlyName("Datachannel 7");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;
	case 86:
	    props.setFriendlyName("Datachannel 8");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;
	case 87:
	    props.setFriendlyName("Datachannel 9");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;
	case 88:
	    props.setFriendlyName("Datachannel 10");
	    props.setType(20);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;

	case 89:
	    props.setFriendlyName("Output activiation time");
	    props.setType(6);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(9999);
	    break;

	case 90:
	    props.setFriendlyName(Translation.get("parameter_name_uniquesensoraddres"));
	    props.setType(1);
	    props.setEditable(false);
	    props.setVisible(true);
	    break;

	// controller settings
	case 4098:
	    props.setFriendlyName("Setpoint");
	    props.setType(7);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;
	case 4099:
	    props.setFriendlyName("P-factor");
	    props.setType(8);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;
	case 4100:
	    props.setFriendlyName("I-factor");
	    props.setType(8);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;
	case 4101:
	    props.setFriendlyName("D-factor");
	    props.setType(8);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(65535);
	    break;
	case 4102:
	    props.setFriendlyName("Proportional time");
	    props.setType(8);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(600);
	    break;
	case 4103:
	    props.setFriendlyName("Use tuned PID");
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;
	case 4104:
	    props.setFriendlyName("Tune system");
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;
	case 4105:
	    props.setFriendlyName("Reverse band");
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;
	    
	/**
	 * EIID parameters
	 */
	// PAR_WIDEADDRESSSHORT (address of this device)
	case 32768:
	    props.setFriendlyName(Translation.get("parameter_name_wisieiaddressshort"));
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    break;

	// PAR_WIDEADDRESSLONG
	case 32865:
	    props.setFriendlyName(Translation.get("parameter_name_uniquesensoraddres"));
	    // No type is set, so it stays 0. getReadableValue then gives "<unknown>", and the typed
	    // getters return their defaults.
	    props.setEditable(false);
	    props.setVisible(false);
	    break;

	// read-only short address
	case 32864:
	    props.setFriendlyName(Translation.get("parameter_name_wisieiaddressshort"));
	    props.setType(4);
	    props.setEditable(false);
	    props.setVisible(false);
	    break;

	// PAR_WIEIASWVERSION (Software version string (5 chars))
	case 14:
	    props.setFriendlyName(Translation.get("parameter_name_parswversion"));
	    props.setType(1);
	    props.setEditable(false);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(5);
	    break;

	// ID
	case 32801:
	    props.setFriendlyName(Translation.get("parameter_name_wisieiid"));
	    props.setType(5);
	    props.setEditable(false);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(32767);
	    break;

	// PAR_WIEIDACVALUEMAX (max. DAC output value)
	case 32803:
	    props.setFriendlyName(Translation.get("parameter_name_wisieidacvaluemax"));
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(4000);
	    break;

	// PAR_WIEIDACVALUEMIN (min. DAC output value)
	case 32804:
	    props.setFriendlyName(Translation.get("parameter_name_wisieidacvaluemin"));
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(4000);
	    break;

	// PAR_WIEIMEASUREVALUEMAX (max. measure value)
	case 32805:
	    props.setFriendlyName(Translation.get("parameter_name_wisieimeasurevaluemax"));
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;

	// PAR_WIEIMEASUREVALUEMIN (min. measure value)
	case 32806:
	    props.setFriendlyName(Translation.get("parameter_name_wisieimeasurevaluemin"));
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(-32767);
	    props.setMaxLimit(32767);
	    break;

	// PAR_WIEIACVALUEOFFSET (DAC offset)
	case 32807:
	    props.setFriendlyName(Translation.get("parameter_name_wisieidacoffset"));
	    props.setType(3);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(95);
	    break;

	// PAR_WIEIMEASUREDATAIDX (measurement data index)
	case 32811:
	    props.setFriendlyName(Translation.get("parameter_name_wisieimeasuredataidx"));
	    props.setType(3);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;

	// PAR_WIEIDACERRORVALUE (DAC error value)
	case 32810:
	    props.setFriendlyName(Translation.get("parameter_name_wisieidacerrorvalue"));
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(4000);
	    break;

	// DAC test value
	case 32817:
	    props.setFriendlyName(Translation.get("parameter_name_wisieidactestvalue"));
	    props.setType(5);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(0);
	    props.setMaxLimit(4000);
	    break;

	// test mode
	case 32818:
	    props.setFriendlyName(Translation.get("parameter_name_wisieitestmode"));
	    props.setType(2);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(0);
	    props.setMaxLimit(1);
	    break;

	// 32 bit max. measure value
	case 32828:
	    props.setFriendlyName(Translation.get("parameter_name_wisieimeasurevaluemax"));
	    props.setType(9);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(Integer.MIN_VALUE);
	    props.setMaxLimit(Integer.MAX_VALUE);
	    break;

	// 32 bit min. measure value
	case 32829:
	    props.setFriendlyName(Translation.get("parameter_name_wisieimeasurevaluemin"));
	    props.setType(9);
	    props.setEditable(true);
	    props.setVisible(false);
	    props.setMinLimit(Integer.MIN_VALUE);
	    props.setMaxLimit(Integer.MAX_VALUE);
	    break;

	// PAR_WIEI_RUNNING_AVERAGE_DEPTH (number of samples for running average)
	case 32830:
	    props.setFriendlyName(Translation.get("parameter_name_running_average_depth"));
	    props.setType(4);
	    props.setEditable(true);
	    props.setVisible(true);
	    props.setMinLimit(1);
	    props.setMaxLimit(5);
	    break;
	    
	/**
	 * Unknown parameter: keep default properties
	 */
	default:
	    // silently ignore
	    break;
	}

	/** Dynamic properties **/
	// Mark the name when flag bit 7 is set
	if ((getParameterFlags() & (1 << 7)) == (1 << 7))
	{
	    // Flag bit 7 (0x80) appends " *" to the name. This is why setParameterFlags recomputes the
	    // properties, and why a name with the marker no longer matches the translated text.
	    props.setFriendlyName(props.friendlyName + " *");// add indication
	}

	return props;
    }

    /**
     * Is the value of the parameter editable
     * 
     * @return [boolean] true if editable, false when not
     */
    public boolean isParameterValueEditable()
    {
	return getParameterProperties().isEditable;
    }

    /**
     * Is the value of the parameter visible
     * 
     * @return [boolean] true if visible, false when not
     */
    public boolean isParameterValueVisible()
    {
	return getParameterProperties().isVisible;
    }

    /**
     * The stored layout is [before low, before high, after low, after high], the reverse of the
     * argument order. For example, before=100 and after=250 give [0x64, 0x00, 0xFA, 0x00]. A new
     * array replaces the old one, and iParameterLength is not updated.
     */
    public void setLinearCalibration(int ivalAfter, int ivalBefore)
    {
    	int[] calibdata = new int[4];
    	calibdata[0] = ivalBefore & 0xff;
    	calibdata[1] = (ivalBefore >> 8) & 0xff;
    	calibdata[2] = ivalAfter & 0xff;
    	calibdata[3] = (ivalAfter >> 8) & 0xff;    	
    	this.setParameterData(calibdata);
    }
    
    /**
     * Set the parameter data
     * 
     * @param [int[]] value byte-array with parameter data
     */
    public void setParameterData(int[] value)
    {
	// Stores the caller's array itself and does not touch iParameterLength. The typed getters
	// check iParameterLength, so the two must be kept consistent by the caller.
	this.iParameterData = value;
    }

    /**
     * Writes into the existing array, which must hold at least 4 entries. Unlike the address
     * constructor, every byte is masked to 0..255 here.
     */
    public void setParameterDataDeviceAddress(int networkID, int deviceType, int uniqueSensorAddress)
    {
	iParameterData[0] = networkID & 0xff;
	iParameterData[1] = deviceType & 0xff;
	iParameterData[2] = uniqueSensorAddress & 0xff;
	iParameterData[3] = (uniqueSensorAddress >> 8) & 0xff;
    }
    
    /**
     * Set the parameter flags
     * 
     * @param [int] in which is stored the parameter flags
     */
    public synchronized void setParameterFlags(int value)
    {
	// The properties must be rebuilt because the friendly name depends on flag bit 7. The ID and
	// the existing data are kept.
	this.iParameterFlags = value;
	// recalculate current properties
	this.properties = getProperties();
    }

    /**
     * Set parameter ID
     * 
     * @param value
     */
    public void setParameterID(int value)
    {
	// Rebuilds name, type and limits for the new ID. The data array and length are left as they
	// are, so callers must make the bytes fit the new type.
	this.iParameterID = value;
	// recalculate current properties
	this.properties = getProperties();
    }

    /**
     * @param iParameterLength
     *            the iParameterLength to set
     */
    public void setParameterLength(int iParameterLength)
    {
	// Does not resize the data array. A length larger than the array makes the loops in the
	// setters and getDebugMessage run past its end.
	this.iParameterLength = iParameterLength;
    }

    /**
     * Set parameter value as if it is a boolean (WiSensysProtocol.PAR_TYPE_BOOLEAN)
     * 
     * @param [boolean] the value of the parameter
     */
    public void setParameterValueBoolean(boolean value)
    {
	// This writes only for type 2 with length 1, storing 1 or 0, and otherwise returns silently.
	if (getParameterProperties().type != 2)
	{
	    return;
	}

	if (iParameterLength != 1)
	{
	    return;
	}

	if (value == true)
	{
	    iParameterData[0] = 1;
	}
	else
	{
	    iParameterData[0] = 0;
	}
    }

    /**
     * Set parameter value as if it is a 10th double (WiSensysProtocol.PAR_TYPE_16BITUNSIGNED / WiSensysProtocol.PAR_TYPE_16BITSIGNED)
     * 
     * @deprecated Use {@link #setParameterValueDouble(double value, double scale)} instead.
     */
	
	@Deprecated
	public void setParameterValueDouble(double value)
	{
	    setParameterValueDouble(value, 0.1);
	}
    
    /**
     * Set parameter value as if it is a 10th double (WiSensysProtocol.PAR_TYPE_16BITUNSIGNED / WiSensysProtocol.PAR_TYPE_16BITSIGNED)
     */
    public void setParameterValueDouble(double value, double scale)
    {
		// multibyte
		switch (getParameterProperties().type)
		{
		case 7:
		case 8:
		    if (iParameterLength != 2)
		    {
				return;
		    }
		    break;
	    case 11:
		case 12:
		    if (iParameterLength != 4)
		    {
			return;
		    }
		    break;
		// Only types 7, 8, 11 and 12 with a matching length (2 or 4) are written. Any other
		// combination returns without a change.
		default:
		    return;
		}
	
		// The value is divided by the scale and rounded to the nearest step. For example, 21.5 at
		// scale 0.1 becomes 215, stored as [0xD7, 0x00]. ID 6 always uses 0.01 regardless of the
		// scale argument.
		int valueInt;
		switch(iParameterID)
		{
		case 6:
		    valueInt = (int) Math.round(value / 0.01);
			break;
		default:
			valueInt = (int) Math.round(value / scale);
			break;
		}
		// The 32-bit types are serialised from this long, so for type 11 the offset by 2^32 keeps
		// the value within the unsigned 32-bit range.
		long valueLong = valueInt;
	
		// signed
		switch (getParameterProperties().type)
		{
		// For type 7, -10.0 at scale 0.1 gives -100, which becomes 65436 and is stored as [0x9C,
		// 0xFF].
		case 7:
		    if (valueInt < 0)
			valueInt = 65536 + valueInt;
		    break;
		case 11:
		    if (valueInt < 0)
			valueLong = 4294967296l + valueInt;
		    break;
		}
	
		switch (getParameterProperties().type)
		{
		case 7:
		case 8:
		    iParameterData[0] = valueInt & 0xFF;
		    iParameterData[1] = (valueInt >> 8) & 0xFF;
		    break;
		case 11:
		case 12:
		    iParameterData[0] = (int) (valueLong & 0xFF);
		    iParameterData[1] = (int) ((valueLong >> 8) & 0xFF);
		    iParameterData[2] = (int) ((valueLong >> 16) & 0xFF);
		    iParameterData[3] = (int) ((valueLong >> 24) & 0xFF);
		    break;
		}
    }

    /**
     * Set parameter value as if it is a int (WiSensysProtocol.PAR_TYPE_8BIT, _16BIT or _32BIT (SIGNED en UNSIGNED))
     * 
     * @param [int] value for the value of the parameter
     */
    public void setParameterValueInt(int value)
    {
	// map int to byte-array
	int valueSet = value;

	// signed
	if ((getParameterProperties().type == 5) && (valueSet < 0))
	{
	    // Two's complement for the narrow signed types. For example, type 3 with -10 becomes 246
	    // (0xF6).
	    valueSet = 65536 + valueSet;
	}
	else if ((getParameterProperties().type == 3) && (valueSet < 0))
	{
	    valueSet = 256 + valueSet;
	}
	else if ((getParameterProperties().type == 9) && (valueSet < 0))
	{
	    valueSet = (int) (4294967296l + valueSet);
	}

	// Writes exactly iParameterLength bytes, least significant first, whatever the type. The array
	// must hold at least that many. For example, type 5 with -1000 becomes 64536, stored as [0x18,
	// 0xFC].
	for (int i = 0; i < iParameterLength; i++)
	{

	    iParameterData[i] = valueSet & 0xFF;
	    valueSet = valueSet >> 8;
	}
    }

    /**
     * Set parameter value as if it is a string (WiSensysProtocol.PAR_TYPE_TEXT)
     * 
     * @param [string] the value of the parameter
     */
    public void setParameterValueString(String value)
    {
	// The value must not be null even for non-text types, because its length is read before the
	// type check.
	int setLength = value.length();

	// Check type
	if (getParameterProperties().type != 1)
	{
	    return;
	}

	// update length and ensure byte-array has enough space
	if (setLength >= 15)
	{
	    // At 15 characters or more, the value is cut to 15 and stored with no terminating zero.
	    // For example, a 20-character name keeps its first 15 characters and the length is 15.
	    setLength = 15; // user have to see that the value is limited
	    // The array is replaced, so references obtained earlier through getParameterData no longer
	    // see the value.
	    this.iParameterData = new int[setLength];
	    this.iParameterLength = setLength;
	}
	else
	{
	    // Shorter values get one extra byte for the terminating zero. For example, "abc" becomes
	    // [a, b, c, 0] with length 4, and "" becomes [0] with length 1.
	    this.iParameterData = new int[setLength + 1];
	    this.iParameterLength = setLength + 1;
	}

	// Copy value
	for (int count = 0; count < setLength; count++)
	{
	    iParameterData[count] = value.toCharArray()[count];
	}

	// Set null-byte when length < 15
	if (setLength < 15)
	{
	    iParameterData[setLength] = 0;
	}
    }
    
    /**
     * Gives 8 bytes as two-digit hex separated by colons. On a shorter or null array, whatever was
     * built before the exception is returned.
     */
    public String getDallasID()
    {
    	String rsp = "";
    	try
    	{
        	rsp += HexString.dechex(iParameterData[0], 2) + ":";
        	rsp += HexString.dechex(iParameterData[1], 2) + ":";
        	rsp += HexString.dechex(iParameterData[2], 2) + ":";
        	rsp += HexString.dechex(iParameterData[3], 2) + ":";
        	rsp += HexString.dechex(iParameterData[4], 2) + ":";
        	rsp += HexString.dechex(iParameterData[5], 2) + ":";
        	rsp += HexString.dechex(iParameterData[6], 2) + ":";
        	rsp += HexString.dechex(iParameterData[7], 2);
    	}
    	catch(Exception e) { /* just silently fail */ }
    	return rsp;
    }
    
    /**
     * Exactly 8 colon-separated fields are required. Any other count returns false and leaves the
     * data unchanged.
     */
    public boolean setDallasID(String value)
    {
    	String[] values = value.split("\\:");
    	
    	if(values.length != 8)
    		return false;
    	
    	// The array is reallocated only when its size differs from 8. If it already has 8 entries,
    	// iParameterLength is left as it was.
    	if(iParameterData.length != 8)
    	{
    		iParameterData = new int[8];
    		iParameterLength = 8;
    	}
    	
    	iParameterData[0] = HexString.hexdec(values[0]);
    	iParameterData[1] = HexString.hexdec(values[1]);
    	iParameterData[2] = HexString.hexdec(values[2]);
    	iParameterData[3] = HexString.hexdec(values[3]);
    	iParameterData[4] = HexString.hexdec(values[4]);
    	iParameterData[5] = HexString.hexdec(values[5]);
    	iParameterData[6] = HexString.hexdec(values[6]);
    	iParameterData[7] = HexString.hexdec(values[7]);
    	return true;
    }
    
    public String toNonHTMLString()
    {
    	String rsp = getParameterProperties().friendlyName;
    	rsp = rsp.replaceAll("<br>", " ");
    	// This runs after the <br> replacement, so line breaks become spaces and the remaining
    	// tags are removed. The reluctant match turns "<b>x</b>" into "x" instead of dropping the
    	// whole span.
    	rsp = rsp.replaceAll("<(.|\n)+?>", "");
    	return rsp;
    }

    /**
     * Get friendly / human readable parameter name
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
		return getParameterProperties().friendlyName;
    }
    
    public String getValidityError()
    {
    	return validityError;
    }
    
    /**
     * This must list the same IDs as the type 9 calibration cases in getProperties and the
     * calibration branch of getReadableValue.
     */
    public boolean isLinearCalibrationParameter()
    {
    	switch (iParameterID)
    	{
    	case 29:		// linear humidity calibration values
    	case 30:		// linear temperature calibration values
    	case 41:		// linear CO2 calibration values
    	case 37: 		// linear percentage calibration values
    	case 38:		// linear voltage calibration values
    	case 39:		// linear current calibration values
    	case 40:	// linear low voltage calibration values
    		return true;
    	default:
    		return false;
    	}
    }
    
    public String getReadableValue()
    {
    	// ID-specific wording is tried first and wins over the type-based formatting below.
    	switch (iParameterID)
		{
    	case 2:				// transmit interval
    	case 47:
    	case 48:
    		return String.valueOf(getParameterData8BitUnsigned() + " measurements");
    	case 21:				// thermocouple type
    		WiSensysProtocolThermCplType thermCplType = WiSensysProtocolThermCplType.getThermCplType(getParameterData8BitUnsigned());
    		return thermCplType.toString();
    	case 43:				// measurement scale
    		WiSensysMeasurementScale scale = WiSensysMeasurementScale.getMeasurementScale(getParameterData8BitUnsigned());
    		return scale.toString();
    	case 29:					// linear humidity calibration values
    	case 30:					// linear temperature calibration values
    	case 41:					// linear CO2 calibration values
    	case 37: 					// linear percentage calibration values
    	case 38:					// linear voltage calibration values
    	case 39:					// linear current calibration values
    	case 40:				// linear low voltage calibration values
    		return "Linear calibration value";
    	case 79:					// data channel structures
    	case 80:
    	case 81:
    	case 82:
    	case 83:
    	case 84:
    	case 85:
    	case 86:
    	case 87:
    	case 88:
    		return "Data channel structure";
    	default:
    		break;
		}

    	// PROPERTY TYPE SPECIFIC PARSING --------------------------------------------------
		switch (properties.type)
		{

    	case 1:
    		return getParameterDataString();

    	case 2:
    		if (getParameterValueBoolean())
    		{
    			return "yes";
    		}
    		return "no";
    		
    	// byte values    -------------------------------------------------------------------------------------------
    	case 3:
    		return String.valueOf(getParameterData8BitSigned());
    		 		
    	case 4:
    		return String.valueOf(getParameterData8BitUnsigned());
    		
    	// Words  -------------------------------------------------------------------------------------------
    	case 5:
    		return String.valueOf(getParameterData16BitSigned());

    	case 6:
    		return String.valueOf(getParameterData16BitUnsigned());
	    
    	// Integer values  -------------------------------------------------------------------------------------------
    	case 10:
    		return String.valueOf(getParameterData32BitUnsigned());  
    		
    	case 9:
    		return String.valueOf(getParameterData32BitSigned());  
    		
    	// double values   ------------------------------------------------------------------------------------------- 		
    	case 7:
    	case 8:
    	case 11:
    	case 12:
    		// Scale 1 shows the raw stored integer as a double, for example "215.0". ID 6 is still
    		// scaled by 0.01 inside getParameterValueDouble.
    		return String.valueOf(getParameterValueDouble(1));
	    
	    default:
	    	return "<unknown>";
		}
    }
}
