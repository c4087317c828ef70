/*
 * Holds a logged sensor's device address, name and a map from data channel index to database
 * channel ID, and turns them into a LogSensor on request. The matching RealtimeSensor is looked up
 * once, at construction. Items sort by their "name (device ID)" text.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.HashMap;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

public class LogSensorDatabaseItem implements Comparable<LogSensorDatabaseItem> {

	private final DeviceAddress deviceAddress;
	private final String friendlyName;
	private final RealtimeSensor realSensor;

	/**
	 * Key is the channel index within the data type, value the database data channel ID; adding an
	 * index again replaces its earlier ID.
	 */
	HashMap<Integer, Integer> sensorDataChannelIDs;

	public LogSensorDatabaseItem(DeviceAddress deviceAddress, String friendlyName) {
		this.deviceAddress = deviceAddress;
		this.friendlyName = friendlyName;
		this.sensorDataChannelIDs = new HashMap<Integer, Integer>(1);

		this.realSensor = LogSensor.retrieveRealSensor(deviceAddress);
	}

	public void addSensorDataChannelID(int dataChannelIndex, int dataChannelID) {
		sensorDataChannelIDs.put(dataChannelIndex, dataChannelID);
	}
	
	public RealtimeSensor getRealtimeSensor() {
		return realSensor;
	}
	
	public DeviceAddress getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * Builds a new LogSensor on every call. The stored name only applies when no matching
	 * RealtimeSensor exists, because LogSensor ignores renames otherwise.
	 */
	public LogSensor getLogSensor(boolean main) {
		LogSensor logSensor = new LogSensor(deviceAddress, main);
		final int size = logSensor.getDataType().getDataChannels().size();
		DataChannel currentDC = null;
		logSensor.setFriendlyName(friendlyName);
		
		// Each channel index of the data type is looked up in the stored IDs.
		// Indices past the data type's channel count are skipped.
		for(int i = 0; i < size; i++) {
			Integer id = sensorDataChannelIDs.get(i);
			if(id != null && i < size) {
				currentDC = logSensor.getDataType().getDataChannel(i);
				currentDC.setDbDataChannelID(id);
			}
		}

		return logSensor;
	}
	
	@Override
	public int compareTo(LogSensorDatabaseItem otherItem) {
		// Both sides are compared through toString, so the friendly name decides first and the
		// device ID only breaks ties, both passed to NaturalStringOrder.
		final String friendlyStr = this.toString();
		final String friendlyStr2 = otherItem.toString();
		return NaturalStringOrder.compareNatural(friendlyStr, friendlyStr2);
	}
	
	@Override
	public String toString() {
		return friendlyName + " (" + this.deviceAddress.getDeviceID() + ")";
	}

}
