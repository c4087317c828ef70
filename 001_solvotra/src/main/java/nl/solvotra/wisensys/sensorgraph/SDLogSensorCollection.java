package nl.solvotra.wisensys.sensorgraph;

import java.util.HashMap;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

/**
 * Caches one SDSensor per device address for a single CSV file.
 */
public class SDLogSensorCollection
{
	// Device address, sensor
	public HashMap<Long, SDSensor> sensors = new HashMap<Long, SDSensor>();
	
	public SDSensor getSensor(DeviceAddress deviceAddress)
	{
		// Packs the address into one key. Example: network 1, type 3, ID 5 gives 16777216 + 196608
		// + 5 = 16973829. Keys stay distinct only while the ID fits in 16 bits and the type in 8
		// bits.
		long sensorKey = (deviceAddress.getNetworkID()<<24) + (deviceAddress.getDeviceType()<<16) + deviceAddress.getDeviceID();
		
		// Check if this sensor already exists in this file
		SDSensor sdSensor = null;
		
		sdSensor = sensors.get(sensorKey);
		
		// -- Does the sensor exist in this CSV file ? --
		if(sdSensor == null)
		{
			// It does not yet exist
			sdSensor = new SDSensor(deviceAddress);
			
			
			// -- Get the dbDataChannel references --
			// Get the used dbDataChannel IDs of this sensor, in the order of its data channels
			int[] dbDataChannelIDs = SensorGraph.getSensorGraph().getDB().getSensorDataTypeIDs(sdSensor, true);
			
			// IDs are assigned by position, so the database order must match the order of the
			// sensor's data channels.
			for(int i=0; i<dbDataChannelIDs.length; i++)
			{
				// Save the dbDataChannelID of this data channel inside the data channel
				sdSensor.getDataType().getDataChannel(i).setDbDataChannelID(dbDataChannelIDs[i]);
			}
			
			// Add it at the list
			sensors.put(sensorKey, sdSensor);
		}
			
		return sdSensor;
	}
}
