package nl.solvotra.wisensys.sensorgraph.io;

import java.util.concurrent.BlockingQueue;

import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Base;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.HostRangeExtender;
import nl.solvotra.wisensys.sensorgraph.HostTestTool;
import nl.solvotra.wisensys.sensorgraph.alert.attention.AttentionAlert;

/**
 * Input and output for generic host-device
 */
public class HostDeviceIO extends GeneralIO
{
	/**
	 * Constructor
	 * @param aWiSensysMessageQueue	Message queue
	 * @param aSourcePort			Source port
	 * @param aSource				Source address
	 * @param aDestination			Destination address
	 * @param aHostDevice			Host-device
	 */
	protected HostDeviceIO(BlockingQueue<WiSensysMessage> aWiSensysMessageQueue,int aSourcePort,DeviceAddress aSource,DeviceAddress aDestination,HostDevice aHostDevice)
	{	
		// call base constructor
		super(aWiSensysMessageQueue,aSourcePort,aSource,aDestination,aHostDevice);
	}

	/**
	 * Send get ADC power value request message
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getADCPowerValueRequest()
	{
		// Each request here first clears iLastError, so an error code left by an earlier call is
		// not carried into this one. The second argument to sendMessageAndWait is the command ID
		// of the reply to wait for: here 0xE0 answers request 0x9B.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x9B);
			
		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xE0);
		
		return lRetVal;
	}
	
	
	/**
	 * Send get number of sensors settings request
	 * @param aDeviceAddress Device address
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getNumberOfSensorSettingsRequest(DeviceAddress aDeviceAddress)
	{
		// The device address goes in through the single-argument WiSensysParameter constructor.
		// getDeviceUniqueId, getDeviceState and getDeviceParentRequest instead tag the address
		// explicitly with ID 0x8000.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x46);
			
		// set device address
		lRequest.setParameter(new WiSensysParameter(aDeviceAddress));
			
		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xA3);
		
		// return result
		return lRetVal;
	}
	
	
	/**
	 * Send get number of sensors settings request
	 * @param aDeviceAddress Device address
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getNumberOfDeviceSettingsRequest(DeviceAddress aDeviceAddress)
	{
		// Device settings are counted with exactly the same message as sensor settings (command
		// 0x46, reply 0xA3), so both methods always send identical requests.
		return getNumberOfSensorSettingsRequest(aDeviceAddress);
	}


	/**
	 * Send get number of sensors request
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getNumberOfSensorsRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x44);
		
		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xA1);
		
		return lRetVal;				
	}


	/**
	 * Send get sensor number request
	 * @param aSensorNumber Sensor number
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getSensorNumberRequest(int aSensorNumber)
	{
		// The sensor number is sent as a two-byte parameter (ID 0x801C), so only 0 to 0xFFFF
		// (65535) is accepted. Anything else sets error 8 and returns null before a message is
		// built or sent.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// check if range is valid
		if(aSensorNumber < 0 || aSensorNumber > 0xFFFF)
		{
			iLastError=8;
			return null;
		}
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x45);
			
		// Set sensor number
		lRequest.setParameter(new WiSensysParameter(0x801C,aSensorNumber,2));
			
		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xA2);
		
		return lRetVal;				
	}


	/**
	 * Send get device unique id request
	 * @param aDeviceAddress Device address
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getDeviceUniqueId(DeviceAddress aDeviceAddress)
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x61);
			
		// set device address
		lRequest.setParameter(new WiSensysParameter(0x8000,aDeviceAddress));
			
		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xAB);
		
		return lRetVal;
	}


	/**
	 * Determine if device is online or offline 
	 * @param aDeviceAddress Device address
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getDeviceState(DeviceAddress aDeviceAddress)
	{
		WiSensysMessage lRetVal=null;

		// clear error
		iLastError=0;
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x4C);
			
		// set device address
		lRequest.setParameter(new WiSensysParameter(0x8000,aDeviceAddress));

		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xA9);

		return lRetVal;
	}


	/**
	 * Send get sensor setting number request
	 * @param aSettingsNumber	Settings number
	 * @param aDeviceAddress	Device address
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getSensorSettingNumberRequest(int aSettingsNumber,DeviceAddress aDeviceAddress)
	{
		// The settings number is sent in one byte (ID 0x801B), so only 0 to 255 passes.
		// Out-of-range input sets error 8 and returns null without sending.
		WiSensysMessage lRetVal=null;
			
		// clear error
		iLastError=0;
		
		// check if values are valid
		if(aSettingsNumber < 0 || aSettingsNumber > 0xFF)
		{
			iLastError=8;
			return null;
		}
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
   		lRequest.setCommandID(0x47);
			
		// set settings number
		lRequest.setParameter(new WiSensysParameter(0x801B,aSettingsNumber,1));
			
		// set device address
		lRequest.setParameter(new WiSensysParameter(aDeviceAddress));

		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xA4);	
		
		return lRetVal;
	}


	/**
	 * Send get device setting number request
	 * @param aSettingsNumber	Settings number
	 * @param aDeviceAddress	Device address
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getDeviceSettingNumberRequest(int aSettingsNumber,DeviceAddress aDeviceAddress)
	{
		// Delegates unchanged, so device settings use command 0x47, reply 0xA4 and the same 0 to
		// 255 check as sensor settings.
		return getSensorSettingNumberRequest(aSettingsNumber,aDeviceAddress);
	}


	/**
	 * Send get sensor setting request
	 * @param aDeviceAddress	Destination device address;
	 * @param aSettingsAddress	Sensor settings address
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getSensorSettingRequest(DeviceAddress aDeviceAddress,int aSettingsAddress)
	{
		// The settings address is limited to 0 to 32767 (0x7FFF), even though it travels as a
		// two-byte parameter (ID 0x8011). 32768 and up, or any negative value, sets error 8 and
		// returns null without sending.
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// check values
		if(aSettingsAddress < 0 || aSettingsAddress > 32767)
		{
			iLastError=8;
			return null;			
		}
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x42);
		
		// set device address
		lRequest.setParameter(new WiSensysParameter(aDeviceAddress));
			
		// set settings address
		lRequest.setParameter(new WiSensysParameter(0x8011,aSettingsAddress,2));
			
		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xA0);
	    
		return lRetVal;
	}


	/**
	 * Send login request
	 * @param aAccounts		Accounts
	 * @param aPasswordCRC	Password CRC
	 * @return WiSensysMessage on success
	 */
	public WiSensysMessage loginRequest(int aAccounts,int aPasswordCRC)
	{
		// Neither argument is range-checked. aAccounts is sent as one byte (ID 0x8041) and
		// aPasswordCRC as four bytes (ID 0x8042).
		WiSensysMessage lRetVal=null;

		// clear error
		iLastError=0;
		
		// create parameters
		WiSensysParameter lParam1 = new WiSensysParameter(0x8041,aAccounts,1);
        WiSensysParameter lParam2 = new WiSensysParameter(0x8042,aPasswordCRC,4);
              
        // create login request message
        WiSensysMessage lRequest=new WiSensysMessage();
        lRequest.setCommandID(0x4D);
        
        // set parameters
        lRequest.setParameter(lParam1);
        // The ignore call below comes before sendMessageAndWait, which blocks. Settings-changed
        // indications are therefore already suppressed while the confirmation (command 33) is
        // awaited.
        lRequest.setParameter(lParam2);

        // ignore any settings changed indications
        AttentionAlert.getInstance().ignoreSettingsChangedIndication(20000L);
          	    	        
        // send request and wait for confirmation
        lRetVal=sendMessageAndWait(lRequest, 33);

		return lRetVal;
	}


	/**
	 * Send logout request
	 * @return WiSensysMessage on success
	 */
	public WiSensysMessage logoutRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;

		// Create logout request message
		WiSensysMessage lRequest=new WiSensysMessage();
    	// As in loginRequest, settings-changed indications are suppressed for 20000L before the
    	// blocking send, and confirmation command 33 is the reply awaited.
    	lRequest.setCommandID(0x4E);

		// ignore any settings changed indications
        AttentionAlert.getInstance().ignoreSettingsChangedIndication(20000L);
    	    	        
    	// send request and wait for confirmation
    	lRetVal=sendMessageAndWait(lRequest, 33);
	    
    	
		return lRetVal;
	}


	/**
	 * Send reset password request
	 * @param aAccounts		Accounts
	 * @return WiSensysMessage on success
	 */
	public WiSensysMessage resetPasswordRequest(int aAccounts)
	{
		// Unlike login and logout, this does not suppress settings-changed indications. aAccounts
		// is sent unchecked as one byte with ID 0x8041.
		WiSensysMessage lRetVal=null;

		// clear error
		iLastError=0;
		
		// create parameter
        WiSensysParameter lParam1 = new WiSensysParameter(0x8041,aAccounts,1);
              
        // create reset password request message
        WiSensysMessage lRequest=new WiSensysMessage();
        lRequest.setCommandID(0x4F);
        
        // set parameter
        lRequest.setParameter(lParam1);
          	    	        
        // send request and wait for confirmation
        lRetVal=sendMessageAndWait(lRequest, 33);

		return lRetVal;
	}


	/**
	 * Sends get capabilities request message
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getCapabilitiesRequest()
	{
		// Host devices use command 0x54 with reply 0xA6 for capabilities. IOBoardIO uses a
		// different pair, 0x40 and 0xA0.
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;
			
		// clear error
		iLastError=0;
		
		// create request message
		lRequest=new WiSensysMessage();
			
   		// set command id
	    lRequest.setCommandID(0x54);
	    
	    // send request and wait for response
	    lRetVal=sendMessageAndWait(lRequest, 0xA6);
	    
	    // return response
	    return lRetVal;
	}


	/**
	 * Send get number of child devices request message
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getNumberOfChildDevicesRequest()
	{
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;
			
		// clear error
		iLastError=0;
		
		// create request message
		lRequest=new WiSensysMessage();
			
   		// set command id
	    lRequest.setCommandID(0x55);
		
	    // send request and wait for response
	    lRetVal=sendMessageAndWait(lRequest, 0xA7);
	    
	    // return response
	    return lRetVal;
	}


	/**
	 * Send get child device number request message
	 * @param aChildDeviceNumber Child device number
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getChildDeviceNumberRequest(int aChildDeviceNumber)
	{
		// The child device number shares parameter ID 0x801C and the two-byte width with the
		// sensor number. Values outside 0 to 0xFFFF set error 8 and return null without sending.
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;
			
		// clear error
		iLastError=0;

		// check if range is valid
		if(aChildDeviceNumber < 0 || aChildDeviceNumber > 0xFFFF)
		{
			iLastError=8;
			return null;
		}
		
		// create request message
		lRequest=new WiSensysMessage();
			
   		// set command id
	    lRequest.setCommandID(0x56);
		
	    // create parameter
	    WiSensysParameter lParam=new WiSensysParameter(0x801C,aChildDeviceNumber,2);

	    // set parameter
	    lRequest.setParameter(lParam);
	    
	    // send request and wait for response
	    lRetVal=sendMessageAndWait(lRequest, 0xA8);
	    
	    // return response
	    return lRetVal;
	}


	/**
	 * Send get device parent request message
	 * @param aDeviceAddress Device address
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getDeviceParentRequest(DeviceAddress aDeviceAddress)
	{
		// The address is tagged with ID 0x8000, as in getDeviceUniqueId and getDeviceState.
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;
			
		// clear error
		iLastError=0;
		
		// create request message
		lRequest=new WiSensysMessage();
			
   		// set command id
	    lRequest.setCommandID(0x57);
		
	    // set device address
	    WiSensysParameter lParam=new WiSensysParameter(0x8000,aDeviceAddress);
	    
	    // set parameter
	    lRequest.setParameter(lParam);
	    
	    // send request and wait for response
	    lRetVal=sendMessageAndWait(lRequest, 0xAA);
	    
	    // return response
	    return lRetVal;
	}


	/**
	 * Sends get current access level request message
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getCurrentAccessLevelRequest()
	{
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;
			
		// clear error
		iLastError=0;
		
		// create request message
		lRequest=new WiSensysMessage();
			
   		// set command id
	    lRequest.setCommandID(0x53);
		
	    // send request and wait for response
	    lRetVal=sendMessageAndWait(lRequest, 0xA5);
	    
	    // return response
	    return lRetVal;
	}


	/**
	 * Create and return a new HostDeviceIO object 
	 * @param aWiSensysMessageQueue	Message queue
	 * @param aSourcePort			Source port
	 * @param aSource				Source address
	 * @param aDestination			Destination address
	 * @param aHostDevice			Host-device
	 * @return					New IO object on success or null on failure
	 */
	public static HostDeviceIO createHostDeviceIO(BlockingQueue<WiSensysMessage> aWiSensysMessageQueue,int aSourcePort,DeviceAddress aSource,DeviceAddress aDestination,HostDevice aHostDevice)
	{
		// Picks the IO subclass from the runtime type of aHostDevice, tested in this order. Any
		// other type, or a null aHostDevice (instanceof is false for null), returns null, so
		// callers must check the result.
		HostDeviceIO lIO=null;

		try
		{
			// check if device is a base station
			if(aHostDevice instanceof Base)
			{
				lIO=new BaseIO(aWiSensysMessageQueue,aSourcePort,aSource,aDestination,(Base) aHostDevice);
			}
			else if(aHostDevice instanceof HostRangeExtender)
			{
				lIO=new RangeExtenderIO(aWiSensysMessageQueue,aSourcePort,aSource,aDestination,(HostRangeExtender) aHostDevice);
			}
			else if(aHostDevice instanceof HostTestTool)
			{
				lIO=new TestToolIO(aWiSensysMessageQueue,aSourcePort,aSource,aDestination,(HostTestTool) aHostDevice);	
			}
		}
		catch(Exception e)
		{
			// A constructor exception is only printed, and the caller then gets the same null as
			// for an unsupported device type.
			e.printStackTrace();
		}

		return lIO;
	}
}
