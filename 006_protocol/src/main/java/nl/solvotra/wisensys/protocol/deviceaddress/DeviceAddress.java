package nl.solvotra.wisensys.protocol.deviceaddress;

import nl.solvotra.wisensys.protocol.HexString;

/**
 * DeviceAddress
 * The address of a device in a network: network ID (8 bits), device type (8 bits) and device ID
 * (16 bits). As a long it is network << 24 | type << 16 | id.
 */
public class DeviceAddress implements Cloneable {

	private int networkID;
	private int deviceType;
	private int deviceID;

	public DeviceAddress(int networkID, int deviceType, int deviceID) {
		this.networkID = networkID;
		this.deviceType = deviceType;
		this.deviceID = deviceID;
	}

	public DeviceAddress(long address) {
		this((int) ((address >>> 24) & 0xFF), (int) ((address >>> 16) & 0xFF), (int) (address & 0xFFFF));
	}

	public int getNetworkID() {
		return networkID;
	}

	public void setNetworkID(int networkID) {
		this.networkID = networkID;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceAddress(int networkID, int deviceType, int deviceID) {
		this.networkID = networkID;
		this.deviceType = deviceType;
		this.deviceID = deviceID;
	}

	public long toLong() {
		return ((long) (networkID & 0xFF) << 24) | ((deviceType & 0xFF) << 16) | (deviceID & 0xFFFF);
	}

	/**
	 * True when network, type and ID are the same; null is never the same.
	 */
	public boolean isSame(DeviceAddress other) {
		return other != null && other.networkID == networkID && other.deviceType == deviceType && other.deviceID == deviceID;
	}

	public boolean isEqual(DeviceAddress other) {
		return isSame(other);
	}

	public Extended getDeviceAddressExtended() {
		return new Extended();
	}

	/**
	 * The address as the 4 data bytes of a setting: network, type, ID low byte, ID high byte.
	 */
	public class Extended {
		public int[] getByteArrayLSB() {
			return new int[] { networkID & 0xFF, deviceType & 0xFF, deviceID & 0xFF, (deviceID >> 8) & 0xFF };
		}
	}

	@Override
	public DeviceAddress clone() {
		return new DeviceAddress(networkID, deviceType, deviceID);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DeviceAddress && isSame((DeviceAddress) obj);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(toLong());
	}

	/**
	 * Hexadecimal form, e.g. 01:87:00a3.
	 */
	@Override
	public String toString() {
		return HexString.dechex(networkID, 2) + ":" + HexString.dechex(deviceType, 2) + ":" + HexString.dechex(deviceID, 4);
	}

	/**
	 * Decimal form, e.g. 1.135.163.
	 */
	public String toStringDecimal() {
		return networkID + "." + deviceType + "." + deviceID;
	}
}
