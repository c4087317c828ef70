/*
 * Holds a RealtimeSensor, the address of its parent device and two flags, all fixed at
 * construction.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

class SensorState {

	public final RealtimeSensor sensor;
	public final DeviceAddress parentDevice;
	/**
	 * Boxed Booleans, so each flag may also be null.
	 */
	public final Boolean isOutOfRange;
	public final Boolean isBroadcasting;
	
	public SensorState (RealtimeSensor sensor, DeviceAddress parentDevice, Boolean isOutOfRange, Boolean isBroadcasting) {
		this.sensor = sensor;
		this.parentDevice = parentDevice;
		this.isOutOfRange = isOutOfRange;
		this.isBroadcasting = isBroadcasting;
	}
	
}
