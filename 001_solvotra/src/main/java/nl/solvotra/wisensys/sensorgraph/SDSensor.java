/*
 * A Sensor without a graph that gets its data type from DataType using the fixed code 8. Its
 * constructor binds each data channel to its database ID by calling getSensorOrCreateSensor. It
 * keeps its heartbeat in its own field, so the overridden getter and setter never touch the base
 * class's heartbeatMessage.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;

public class SDSensor extends Sensor {
	public volatile long lastRealtimeTimestamp;
	/**
	 * Separate from Sensor.heartbeatMessage; only the overrides below read and write it.
	 */
	private volatile WiSensysHeartbeatMessage lastHeartbeatMessageSD;

	public SDSensor(DeviceAddress deviceAddress) {
		super(deviceAddress, false);
		dataType = DataType.getDataType(
			8,
			this
		);
		lastRealtimeTimestamp = 0L;
		// Must run after dataType is assigned, because it iterates the data type's channels.
		getSensorOrCreateSensor();
	}

	public void setLastHeartbeatMessage(WiSensysHeartbeatMessage lastHeartbeatMessage) {
		lastHeartbeatMessageSD = lastHeartbeatMessage;
	}

	public WiSensysHeartbeatMessage getLastHeartbeatMessage() {
		return lastHeartbeatMessageSD;
	}

	public String toString() {
		return "SDSensor [sensor=" + super.toString() + ", address=" + getDeviceAddress() + "]";
	}
}
