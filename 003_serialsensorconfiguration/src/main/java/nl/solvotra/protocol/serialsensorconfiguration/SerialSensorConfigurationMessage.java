/*
 * Holds one configuration-protocol frame: a process byte, a command byte and zero or more
 * parameter bytes, kept as unsigned ints 0-255. Frames come in through the byte[] constructor or
 * setMessageData, which split the first two bytes off as the IDs. They go out through
 * getMessageData, which rebuilds the same layout. The parameter helpers read the payload as plain
 * text, escaped text for logging, or a single unsigned byte.
 */
package nl.solvotra.protocol.serialsensorconfiguration;

/**
 * Message definition:
 * 
 *  processID = process ID
 *  commandID = Command ID, request/response
 *  data = Parameter data, length > = 0
 */
public class SerialSensorConfigurationMessage {

	/**
	 * Set only by the command-ID constructor; a message built from bytes leaves it at 0.
	 */
	private long timestamp;
	
	private int processID;
	private int commandID;
	
	private int[] parameterData;
	/**
	 * Every constructor and setter keeps this equal to parameterData.length, and the helpers loop
	 * on this count.
	 */
	private int parameterLength;
	
	public SerialSensorConfigurationMessage(int commandID)
	{
		this.processID = 0;
		this.timestamp = System.currentTimeMillis();
		
		this.commandID = commandID;
		parameterData = new int[0];
	}
	
	public SerialSensorConfigurationMessage(byte[] data)
	{
		// The whole array is treated as the frame, so it must hold at least the two ID bytes.
		setMessageData(data, data.length);
	}
	
	public String getDebugMessage()
	{
		StringBuilder result = new StringBuilder();
		result.append("SDI12-CONF -");
		
		result.append(" process: " + byte2hex(processID));
		result.append(" command: " + byte2hex(commandID));
		result.append(" length: " + parameterLength);
		
		if (parameterLength > 0)
			result.append(" data: " + parameterDataToEscapedString());
		
		return result.toString();
	}
	
	/**
	 * Pads to two digits: 10 becomes "A" and then "0A", while 255 gives "FF".
	 */
	public static String byte2hex(int b) {
	    // Return hex string.
		String result = Integer.toString(b, 16).toUpperCase();
		if (result.length() < 2)
			result = "0" + result;
		
	    return result;
	}
	
	public void setCommandID(int commandID)
	{
		this.commandID = commandID;
	}
	
	public int getCommandID()
	{
		return this.commandID;
	}
	
	public void setProcessID(int processID)
	{
		this.processID = processID;
	}
	
	public int getProcessID()
	{
		return this.processID;
	}
	
	public long getTimestamp()
	{
		return this.timestamp;
	}
	
	public void setMessageParameterData(byte[] data, int length)
	{
		// A length of zero or less returns without touching the current parameters.
		if (length > 0)
		{
			parameterData = new int[length];
			parameterLength = length;
				
			for (int i = 0; i < length; i++)
			{
				// Masking keeps the unsigned value, so byte -1 is stored as 255.
				parameterData[i] = data[i] & 0xFF;
			}
		}
	}
	
	public void setMessageData(byte[] data, int length)
	{
		// data must hold at least two bytes, and length must not exceed data.length.
		this.processID = data[0] & 0xFF;
		this.commandID = data[1] & 0xFF;
		
		if (length > 2)
		{
			// Example: length 5 gives three parameters taken from data[2] to data[4].
			parameterData = new int[length - 2];
			parameterLength = length - 2;
			
			for (int i = 0; i < length - 2; i++)
			{
				parameterData[i] = data[i + 2] & 0xFF;
			}
		}
		else
		{
			parameterData = new int[0];
			parameterLength = 0;
		}
	}
	
	public byte[] getMessageData()
	{
		byte[] p = getParamaterData();
		// Layout is [processID, commandID, parameters...], the inverse of setMessageData.
		byte[] result = new byte[2 + p.length];
		
		result[0] = (byte) (processID & 0xFF);
		result[1] = (byte) (commandID & 0xFF);
		
		if (p.length > 0)
		{
			for (int i = 0; i < p.length; i++)
			{
				result[2+i] = (byte) (p[i] & 0xFF);
			}
		}
		
		return result;
	}
	
	public byte[] getParamaterData()
	{
		byte[] result = new byte[parameterLength];
		
		if (parameterLength > 0)
		{
			for (int i = 0; i < parameterLength; i++)
			{
				result[i] = (byte) (parameterData[i] & 0xFF);
			}
		}
		
		return result;
	}
	
	public String parameterDataToString(boolean includeZeros)
	{
		String result = "";
		
		for (int i = 0; i < parameterLength; i++)
		{
			// Stop at the first zero unless zeros are included
			if (!includeZeros && parameterData[i] == 0)
			{
				break;
			}
			
			try {
				// Each value 0-255 becomes the char with that same code.
				result += (char) parameterData[i];
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		
		return result;
	}
	
	public String parameterDataToEscapedString()
	{
		StringBuilder retval = new StringBuilder();
		// Passing false ends the text before the first zero byte, so {0} is never emitted.
		String not_escaped = parameterDataToString(false);
		
		for(int i = 0; i < not_escaped.length(); i++)
		{
		    char ch = not_escaped.charAt(i);
		
		    if (ch == '\t')
		    {
		    	retval.append(ch);
		    	continue;
		    }
		    
		    if (ch >= 32 && ch <= 126)
		    {
		    	retval.append(ch);
		        continue;
		    }
		    
		    if (ch >= 0x80 && ch <= 0xFF)
		    {
		    	retval.append(ch);
		        continue;
		    }
		    
		    // Remaining control codes, including 127, are written as their decimal code in braces,
		    // e.g. carriage return becomes {13}.
		    retval.append("{").append((int)ch).append("}");
		}
		
		return retval.toString();
	}
	
	public int parameterDataToUINT8() throws IllegalArgumentException
	{
		int result = 0;
		
		// Only a one-byte payload converts; an empty or longer payload throws.
		if (parameterLength == 1)
		{
			result = parameterData[0];
		} else {
			throw new IllegalArgumentException("Invalid length.");
		}
		
		return result;
	}
}
