package nl.solvotra.wisensys.sensorgraph.io;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.HostDevice;

/**
 * Input and output for WiSensysTT-Board
 */
public class TestToolIO extends HostDeviceIO
{
	/**
	 * Constructor
	 * @param aWiSensysMessageQueue	Message queue
	 * @param aSourcePort			Source port
	 * @param aSource				Source address
	 * @param aDestination			Destination address
	 * @param aHostDevice			Host-device
	 */
	public TestToolIO(BlockingQueue<WiSensysMessage> aWiSensysMessageQueue,int aSourcePort,DeviceAddress aSource,DeviceAddress aDestination,HostDevice aHostDevice)
	{	
		// call base constructor
		super(aWiSensysMessageQueue,aSourcePort,aSource,aDestination,aHostDevice);
		
		// set device type
		destinationAddress.setDeviceType(224);
	}


	/**
	 * Wait for given message
	 * @param aWaitTime
	 * @param aCommandIDs
	 * @return	WiSensysMessage on success or null on failure
	 */
	public WiSensysMessage waitForMessage(long aWaitTime,int... aCommandIDs)
	{
		// Takes at most ioConf.dleRetries messages from the queue, each poll waiting up to
		// aWaitTime ms. Messages whose command ID is not in aCommandIDs are consumed and dropped,
		// and with an empty aCommandIDs nothing ever matches.
		WiSensysMessage lRetVal=null;
		
		try
		{
			// wait for one of the expected messages
	    	for(int i=0;i<ioConf.dleRetries;i++)
	    	{
	    		// On timeout poll returns null, so getCommandID below throws. The catch turns that
	    		// into a null result, which means the first empty wait ends the search.
	    		WiSensysMessage lResponse=queue.poll(aWaitTime, TimeUnit.MILLISECONDS);

	    		// get response command id
	    		int lReceivedCommandID=lResponse.getCommandID();

	    		// check if message contains the expected message
	    		for(int c : aCommandIDs)
		    	{
	    			if(c==lReceivedCommandID)
	    			{
	    				lRetVal=lResponse;
	    				return lRetVal;
	    			}
	    		}
	    		
	    	}
		}
		catch(InterruptedException e)
		{
			// interrupted: no message, keep the interrupt status
			Thread.currentThread().interrupt();
		}
		catch(Exception e)
		{
			// timeout: no message
		}

		return lRetVal;
	}
	

	/**
	 * Sends Enter pair mode request
	 * @param aMeshaddress Mesh address
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage enterPairModeRequest(int aMeshaddress)
	{
		// The mesh address is a two-byte parameter (ID 0x8014). Only 0 to 0xFFFF passes; anything
		// else sets error 8 and returns null.
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;
			
		// clear error
		iLastError=0;
		
		// check if mesh address is valid
		if(aMeshaddress < 0 || aMeshaddress > 0xFFFF)
		{
			iLastError=8;
			return null;
		}
		
		
		// create request message
		lRequest=new WiSensysMessage();
			
   		// set command id
	    lRequest.setCommandID(0x48);
	    
	    // set mesh address
	    WiSensysParameter lParam=new WiSensysParameter(0x8014,aMeshaddress,2);
	    
	    // set parameter
	    lRequest.setParameter(lParam);	
	    
		// send request and wait for response
	    lRetVal=sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}


	/**
	 * Send Exit pair mode request
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage exitPairModeRequest()
	{
		WiSensysMessage lRequest;
		WiSensysMessage lRetVal=null;
			
		// clear error
		iLastError=0;
		
		// create request message
		lRequest=new WiSensysMessage();
			
   		// set command id
	    lRequest.setCommandID(0x4A);
	    
		// send request and wait for response
	    lRetVal=sendMessageAndWait(lRequest, 33);
		
		return lRetVal;
	}

	
	/**
	 * Send set test tool relay request
	 * @param aRelay	Relay number
	 * @param aEnable	Default relay state
	 * @return WiSensysMessage or null on failure
	 */
	public WiSensysMessage sendSetTestToolRelayRequest(int aRelay,boolean aEnable)
	{
		// Sends the same request object up to iRetries+1 times, so iRetries 0 means one attempt.
		// After the loop, iLastError holds the last attempt's outcome: 3 for a mismatched or
		// incomplete reply, 6 for no reply, 0 for an unexpected command.
		WiSensysMessage lRequest=null;
		WiSensysMessage lResponse=null;
		WiSensysMessage lRetVal=null;
		
		// clear error
		iLastError=0;
		
		// check if values are valid
		if(aRelay < 0 || aRelay > 255)
		{
			iLastError=8;
			return null;
		}
		
		// create request message
		lRequest=new WiSensysMessage();
			
   		// set command id
	    lRequest.setCommandID(0x9A);
	    
		// set relay
		lRequest.setParameter(new WiSensysParameter(0x8021,aRelay,1));							

		// set relay default state
		lRequest.setParameter(new WiSensysParameter(0x8020,aEnable?1:0,1));
		
		// send request and wait for response
    	for (int i=0; i<iRetries+1; i++)
    	{
        	// send request
			sendMessage(lRequest);
			
			// wait for response
			lResponse=waitForResponse(iTimeOut,0x9A,33);
				
        	
			// did we get a confirm message?
			if (lResponse!=null && lResponse.getCommandID()==WiSensysProtocol.WIS_GENERAL_CFM)
			{
				// get command id
				WiSensysParameter lPar1=lResponse.getParameterByID(WiSensysProtocol.WIS_IEI_COMMAND_ID);
				
				// check if parameter exists
				if(lPar1!=null)
				{
					// check if it matches
					if(lPar1.getParameterData8BitUnsigned()==0x9A)
					{
						// This is the only path that returns a response. A confirmation must name
						// 0x9A in parameter 0x8003 to count.
						lRetVal=lResponse;
						iLastError=0;
						break;
					}
					else
					{
						// error
						iLastError=3;
					}
				}
				else
				{
					// error
					iLastError=3;
				}
			}
			else if (lResponse!=null && lResponse.getCommandID()==WiSensysProtocol.WIS_ERROR_CFM)
			{
				// get command id
				WiSensysParameter lPar1=lResponse.getParameterByID(WiSensysProtocol.WIS_IEI_COMMAND_ID);
				WiSensysParameter lPar2=lResponse.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
				
				// check if parameter exists
				if(lPar1!=null && lPar2!=null)
				{
					// check if it matches
					if(lPar1.getParameterData8BitUnsigned()==0x9A)
					{
						// set error
						iLastError=lPar2.getParameterData8BitUnsigned();
					}
					else
					{
						// error
						iLastError=0;
					}
					
					// A complete command-32 reply stops the retries. If it names 0x9A, iLastError
					// takes the device's code from 0x8006; otherwise it is 0. Null is returned
					// either way.
					break;
				}
				else
				{
					// error
					iLastError=3;
				}
			}
			else if (lResponse!=null)
			{
				// invalid response
				iLastError=0;
			}
			else
			{
				// no response received
				iLastError=6;
			}
    	}
		
		return lRetVal;
	}
}
