package nl.solvotra.wisensys.sensorgraph.io;

import java.util.concurrent.BlockingQueue;

import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.HostDevice;

/**
 * Input and output for WiSensysIO Board
 */
public class IOBoardIO extends GeneralIO
{
	/**
	 * Constructor
	 * @param aWiSensysMessageQueue	Message queue
	 * @param aSourcePort			Source port
	 * @param aSource				Source address
	 * @param aDestination			Destination address
	 * @param aHostDevice			Host-device
	 */
	public IOBoardIO(BlockingQueue<WiSensysMessage> aWiSensysMessageQueue,int aSourcePort,DeviceAddress aSource,DeviceAddress aDestination,HostDevice aHostDevice)
	{	
		// call base constructor
		super(aWiSensysMessageQueue,aSourcePort,aSource,aDestination,aHostDevice);
		
		// set device type
		destinationAddress.setDeviceType(137);
	}

	
	/**
	 * Send clear storage request 
	 * @return WiSensysMessage on success, null on failure 
	 */
	public WiSensysMessage clearStorageRequest()
	{
		// This command carries no parameters and is acknowledged by the generic confirmation,
		// command 33, rather than a dedicated reply ID.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x45);

		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}

	
	/**
	 * Send find file request 
	 * @param aFindLatestFile	Find latest file instead of oldest file
	 * @return WiSensysMessage on success, null on failure 
	 */
	public WiSensysMessage findFileRequest(boolean aFindLatestFile)
	{
		// The flag is one byte with ID 0x8016: 1 asks for the latest file, 0 for the oldest.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create parameter
		WiSensysParameter lParam1 = new WiSensysParameter(0x8016, aFindLatestFile ? 1 : 0, 1);

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x41);
		lRequest.setParameter(lParam1);

		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA1);
		
		return lRetVal;
	}

	
	/**
	 * Send get file info request 
	 * @param aFilename		Filename
	 * @return WiSensysMessage on success, null on failure 
	 */
	public WiSensysMessage getFileInfoRequest(String aFilename)
	{
		// aFilename must not be null, because its length() is read while building the parameter
		// and throws before anything is sent. The length given is the character count. The reply
		// awaited is 0xA1, the same ID findFileRequest waits for.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create parameter
		WiSensysParameter lParam1 = new WiSensysParameter(0x8033, aFilename, aFilename.length());

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x57);
		lRequest.setParameter(lParam1);

		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA1);
		
		return lRetVal;
	}

	

	/**
	 * Send format storage request 
	 * @return WiSensysMessage on success, null on failure 
	 */
	public WiSensysMessage formatStorageRequest()
	{
		// Like clearStorageRequest, this has no parameters and expects confirmation command 33.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x44);

		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}
	
	
	/**
	 * Send get analog port extended settings request
	 * @param aAnalogPortNumber Analog port number
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage getAnalogPortExtendedSettings(int aAnalogPortNumber)
	{
		// aAnalogPortNumber is not range-checked and is sent as one byte with ID 0x8021. This
		// differs from getAnalogPortSettingsRequest only in command (0x4E instead of 0x48) and
		// reply (0xA7 instead of 0xA5).
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x4E);

		// create parameter
		WiSensysParameter lParam=new WiSensysParameter(0x8021,aAnalogPortNumber,1);
		
		// set parameter
		lRequest.setParameter(lParam);

		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA7);
		
		return lRetVal;
	}

	
	/**
	 * Send get analog port settings request
	 * @param aAnalogPortNumber Analog port number
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage getAnalogPortSettingsRequest(int aAnalogPortNumber)
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x48);

		// create parameter
		WiSensysParameter lParam=new WiSensysParameter(0x8021,aAnalogPortNumber,1);
		
		// set parameter
		lRequest.setParameter(lParam);

		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA5);
		
		return lRetVal;
	}


	/**
	 * Send get capabilities request 
	 * @return WiSensysMessage
	 */
	public WiSensysMessage getCapabilitiesRequest()
	{
		// The IO board asks for capabilities with command 0x40 and reply 0xA0, not the 0x54/0xA6
		// pair in HostDeviceIO.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x40);
		
		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA0);
		
		return lRetVal;
	}


	/**
	 * Get modem information request 
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getModemInfoRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x50);

		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA8);
		
		return lRetVal;
	}

	
	/**
	 * Get network state request 
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getNetworkStateRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x51);

		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA9);
		
		return lRetVal;
	}


	/**
	 * Send get number of analog output request
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getNumberOfAnalogOutputsRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x47);
		
		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA4);
		
		return lRetVal;
	}


	/**
	 * Send get RTC (Real Time Clock) request
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getRTCRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x4A);
		
		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA6);
		
		return lRetVal;
	}

	
	/**
	 * Send read file data request 
	 * @param aFilename		Filename
	 * @param aOffset		Offset
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage readFileDataRequest(String aFilename,int aOffset)
	{
		// The filename parameter is added before the four-byte offset (ID 0x8036). A null filename
		// throws at length() before sending, as in getFileInfoRequest.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// Set parameter
		WiSensysParameter lParam1 = new WiSensysParameter(0x8033,aFilename,aFilename.length());
		WiSensysParameter lParam2 = new WiSensysParameter(0x8036,aOffset,4);
		
		// create read file data request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x46);
		lRequest.setParameter(lParam1);
		lRequest.setParameter(lParam2);

		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA3);
		
		return lRetVal;
	}


	/**
	 * Send reset alarm relay request
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage resetAlarmRelayRequest()
	{
		// Sends command 0x4C with no parameters, exactly the message resetRelayStateRequest
		// builds.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x4C);
		
		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}


	/**
	 * Send request to the device to check amount of logging storage
	 * @return WiSensysMessage on success, null on failure
	 */
	public WiSensysMessage retrieveStorageStatusRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x43);
		
		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 0xA2);
		
		return lRetVal;
	}


	/**
	 * Send set analog port setting request
	 * @param aPortNumber		Port number
	 * @param aSettings			One or more port setting(s)
	 * @return WiSensysMessage on success, null on failure
	 */
	public WiSensysMessage setAnalogPortSettingRequest(int aPortNumber,WiSensysParameter... aSettings)
	{
		// The port number (one byte, ID 0x8021) is always the first parameter, followed by
		// aSettings in the caller's order. With no settings, only the port is sent. A null array
		// makes the for-each throw before sending.
		WiSensysMessage lRetVal=null;
		
		// set parameters
		WiSensysParameter lParam1 = new WiSensysParameter(0x8021,aPortNumber,1);

		// create request
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x49);
		lRequest.setParameter(lParam1);

		// add all provided settings
	    for (WiSensysParameter lTempParam : aSettings)
	    {
	    	lRequest.setParameter(lTempParam);
	    }

		// send request and wait for response
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}
	

	/**
	 * Sends the set RTC (Real Time Clock) request
	 * @param aMonth
	 * @param aDay
	 * @param aYear
	 * @param aHour
	 * @param aMinute
	 * @param aSecond
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage setRTCRequest(int aMonth, int aDay, int aYear, int aHour, int aMinute, int aSecond)
	{
		// The date parameter holds four entries: month, day, then the year split low byte first.
		// For 2024 (0x07E8) that gives 232 (0xE8) then 7. Month, day, hour, minute and second are
		// passed unchecked and unmasked.
		WiSensysMessage lRetVal=null;
		
		// create data for date parameter
		int lDateParameter[] = new int[4];
		lDateParameter[0] = aMonth;
		lDateParameter[1] = aDay;
		lDateParameter[2] = aYear & 0xFF;
		lDateParameter[3] = (aYear >> 8) & 0xFF;
		
		// create data for time parameter
		int lTimeParameter[] = new int[3];
		lTimeParameter[0] = aHour;
		lTimeParameter[1] = aMinute;
		lTimeParameter[2] = aSecond;

		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x4B);
		lRequest.setParameter(new WiSensysParameter(0x801E,lDateParameter,4));
		lRequest.setParameter(new WiSensysParameter(0x801D,lTimeParameter,3));
		
		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}
	
	
	/**
	 * Send storage eject card request
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage storageEjectCardRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x4D);
		
		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}
	

	/**
	 * Send storage delete file request
	 * @param aFilename
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage storageDeleteFileRequest(String aFilename)
	{
		// A null aFilename throws at length() before sending. Success is signalled by confirmation
		// command 33.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create parameters
		WiSensysParameter lParam=new WiSensysParameter(0x8033,aFilename,aFilename.length());

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x42);
		lRequest.setParameter(lParam);
		
		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}


	/**
	 * Send the reset modem request
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage resetModemRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x52);
		
		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}


	/**
	 * Send force send GPRS data request
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage forceSendGPRSDataRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x58);
		
		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}


	/**
	 * Send erase GPRS data in flash request
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage eraseGPRSDataInFlashRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x59);
		
		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}


	/**
	 * Send set relay state request
	 * @param aEnabled	Enable or disable relay
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage setRelayStateRequest(boolean aEnabled)
	{
		// The state is sent as one byte with ID 0x8020: 1 enables the relay, 0 disables it.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x53);
		lRequest.setParameter(new WiSensysParameter(0x8020, aEnabled ? 1 : 0, 1));
		
		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}


	/**
	 * Send reset relay state request
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage resetRelayStateRequest()
	{
		// Identical to resetAlarmRelayRequest: command 0x4C with no parameters, confirmed by
		// command 33.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError = 0;

		// create request message
		WiSensysMessage lRequest = new WiSensysMessage();
		lRequest.setCommandID(0x4C);
		
		// send request and wait for confirmation
		lRetVal = sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}
}
