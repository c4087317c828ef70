package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

/**
 * A device that other devices can use as their gateway: a host device (base station) or a range
 * extender.
 */
public interface GatewayDevice {
	public DeviceAddress getDeviceAddress();
}
