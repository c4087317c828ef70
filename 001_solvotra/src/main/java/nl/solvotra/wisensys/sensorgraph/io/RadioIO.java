package nl.solvotra.wisensys.sensorgraph.io;

import java.util.concurrent.BlockingQueue;

import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.HostDevice;

/**
 * Input and output for the WiSensysRF-Board
 */
public class RadioIO extends GeneralIO
{
	/**
	 * Constructor
	 * @param aWiSensysMessageQueue	Message queue
	 * @param aSourcePort			Source port
	 * @param aSource				Source address
	 * @param aDestination			Destination address
	 * @param aHostDevice			Host-device
	 */
	public RadioIO(BlockingQueue<WiSensysMessage> aWiSensysMessageQueue,int aSourcePort,DeviceAddress aSource,DeviceAddress aDestination,HostDevice aHostDevice)
	{	
		// call base constructor
		super(aWiSensysMessageQueue,aSourcePort,aSource,aDestination,aHostDevice);
		
		// set device type
		destinationAddress.setDeviceType(134);
	}

	/**
	 * Send get encryption state request
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getEncryptionStateRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x46);
			
		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xA3);
		
		return lRetVal;
	}


	/**
	 * Send get power request
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getPAPowerRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x41);
			
		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xA0);
		
		return lRetVal;
	}


	/**
	 * Send get pincode request
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getPincodeRequest()
	{
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// create request message
		WiSensysMessage lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x44);
			
		// send request
		lRetVal=sendMessageAndWait(lRequest, 0xA2);
		
		return lRetVal;
	}


	/**
	 * Send set encryption state request
	 * @param aEncryptionState true to enable encryption, false to disable encryption
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage setEncryptionStateRequest(boolean aEncryptionState)
	{
		// The state is one byte with ID 0x8005, 1 to enable encryption and 0 to disable it. The
		// device acknowledges with confirmation command 33 rather than a data reply.
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;
				
		// clear error
		iLastError=0;
		
		// create parameter
		WiSensysParameter lParam=new WiSensysParameter(0x8005,aEncryptionState?1:0,1);
				    		
		// create set encryption state request message
		lRequest=new WiSensysMessage();

		// set command id
		lRequest.setCommandID(0x47);

		// set parameter
		lRequest.setParameter(lParam);				
		
		// send request and wait for response
		lRetVal=sendMessageAndWait(lRequest,33);

		return lRetVal;
	}
	

	/**
	 * Send set power request
	 * @param aPowerLevel Power level
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage setPAPowerRequest(int aPowerLevel)
	{
		// The power level is sent in one byte (ID 0x8009), so values outside 0 to 255 set error 8
		// and return null without sending anything.
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// check if power level is valid
		if(aPowerLevel < 0 || aPowerLevel > 0xFF)
		{
			iLastError=8;
			return null;
		}
		
		// create request message
		lRequest=new WiSensysMessage();		
		lRequest.setCommandID(0x40);
		
		// create parameter
		WiSensysParameter lParam1=new WiSensysParameter(0x8009,aPowerLevel,1);
		
		// add parameter
		lRequest.setParameter(lParam1);
		
		// send request and wait for response
		lRetVal=sendMessageAndWait(lRequest,33);
		
		return lRetVal;
	}
	
	
	/**
	 * Send set sensor RX state request
	 * @param aUseFirmwareCommand Use firmware commando
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage setSetSensorRXState(boolean aUseFirmwareCommand)
	{
		// The flag is one byte with ID 0x802F, set to 1 when the firmware command is to be used
		// and 0 otherwise.
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;

		// clear error
		iLastError=0;

		// create parameter
		WiSensysParameter lParam1=new WiSensysParameter(0x802F,aUseFirmwareCommand?1:0,1);

		// create request message
		lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x51);

		// add parameter
		lRequest.setParameter(lParam1);

		// send request and wait for response
		lRetVal=sendMessageAndWait(lRequest,33);

		return lRetVal;
	}


	/**
	 * Send get register request
	 * @param aRegisterToGet Register to get
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage getRegisterRequest(int aRegisterToGet)
	{
		// aRegisterToGet is sent as one byte with ID 0x800C without a range check. The register
		// contents come back in the 0xA1 reply.
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;

		// clear error
		iLastError=0;

		// create parameter
		WiSensysParameter lParam1=new WiSensysParameter(0x800C,aRegisterToGet,1);

		// create request message
		lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x43);

		// add parameter
		lRequest.setParameter(lParam1);

		// send request and wait for response
		lRetVal=sendMessageAndWait(lRequest,0xA1);

		return lRetVal;
	}
	
	
	/**
	 * Send set register request
	 * @param aRegisterToSet Register to set
	 * @param aRegisterValue Register value
	 * @return WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage setRegisterRequest(int aRegisterToSet,int aRegisterValue)
	{
		// Register number and value share one parameter (ID 0x800D) as a two-entry array, register
		// first. Neither is range-checked.
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;

		// clear error
		iLastError=0;

		// create parameter
		WiSensysParameter lParam1=new WiSensysParameter(0x800D,new int[] { aRegisterToSet,aRegisterValue },2);
		
		// create request message
		lRequest=new WiSensysMessage();
		lRequest.setCommandID(0x42);

		// add parameter
		lRequest.setParameter(lParam1);

		// send request and wait for response
		lRetVal=sendMessageAndWait(lRequest,33);

		return lRetVal;
	}	
}
