/*
 * Represents one sensor known to the database, holding its numeric ID and name. The constructor
 * marks whether the live network currently has a sensor with the same ID. The packed ID is split
 * into three parts for the device address and for the display text, which gets " (paired)" when
 * that network sensor exists.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import java.util.ArrayList;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;

public class DatabaseSensor
{
	/**
	 * existsInSystem is set once, during construction, from the network's sensor list. It is
	 * public and volatile, so other threads can update it later and readers will see the change.
	 */
	public volatile boolean existsInSystem;
	public final long sensorID;
	public final String sensorName;
	
	public DatabaseSensor(long sensorID, String sensorName)
	{
		this.sensorID = sensorID;
		this.sensorName = sensorName;
		this.existsInSystem = false;
		
		// Check whether this sensor exists
		ArrayList<RealtimeSensor> realtimeSensors = SensorGraph.getNetwork().getSensors();
		
		// The scan stops at the first realtime sensor whose getSensorID equals this ID.
		for (int i = 0; i < realtimeSensors.size(); i++)
		{
			RealtimeSensor realtimeSensor = realtimeSensors.get(i);
			long realtimeSensorID = realtimeSensor.getSensorID();
			
			if (sensorID == realtimeSensorID)
			{
				this.existsInSystem = true;
				break;
			}
		}
	}
	
	public boolean existsInSystem()
	{
		return this.existsInSystem;
	}
	
	public DeviceAddress getDeviceAddress()
	{
		// Bits 24–31, bits 16–23 and the low 16 bits of the ID become the three address parts. For
		// example, ID 0x01020003 gives 1, 2 and 3, and any bits above 31 are dropped.
		return new DeviceAddress((int) ((this.sensorID >> 24) & 0xFF), (int) ((this.sensorID >> 16) & 0xFF), (int) (this.sensorID & 0xFFFF));
	}
	
	public String toString()
	{
		String result = "";
		
		// The ID is split the same way as in getDeviceAddress, so ID 0x01020003 named "Lab" prints
		// as "1-2-3: Lab".
		result += ((this.sensorID >> 24) & 0xFF) + "-" + ((this.sensorID >> 16) & 0xFF) + "-" + (this.sensorID & 0xFFFF) + ": " + this.sensorName;
		
		if (this.existsInSystem)
		{
			result += " (paired)";
		}
		
		return result;
	}
}
