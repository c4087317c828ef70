package nl.solvotra.wisensys.sensorgraph.io;

import java.util.concurrent.BlockingQueue;

import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.HostRangeExtender;

/**
 * Input and output for WiSensysRE-Board
 */
public class RangeExtenderIO extends HostDeviceIO
{
	/**
	 * Constructor
	 * @param aWiSensysMessageQueue	Message queue
	 * @param aSourcePort			Source port
	 * @param aSource				Source address
	 * @param aDestination			Destination address
	 * @param aHostDevice			Host-device
	 */
	public RangeExtenderIO(BlockingQueue<WiSensysMessage> aWiSensysMessageQueue,int aSourcePort,DeviceAddress aSource,DeviceAddress aDestination,HostRangeExtender aHostDevice)
	{	
		// call base constructor
		super(aWiSensysMessageQueue,aSourcePort,aSource,aDestination,aHostDevice);
		
		// set device type
		destinationAddress.setDeviceType(138);
	}
}
