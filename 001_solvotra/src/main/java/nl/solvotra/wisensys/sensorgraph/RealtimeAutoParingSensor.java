/*
 * Extends the realtime sensor with a device unique ID and a unique status, which starts as
 * UNKNOWN. When the status leaves NOT_DETECTED for a known value, the sensor's data type is reset
 * to type 1. `uniqueInfoToString` builds a dotted unique code with a mod-10 check digit and
 * appends the translated status.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;

public class RealtimeAutoParingSensor extends RealtimeSensor {
	private DeviceAddress deviceUniqueId = null;
	private WiSensysProtocol.DeviceUniqueStatus deviceUniqueStatus;

	public RealtimeAutoParingSensor(DeviceAddress address, DeviceAddress deviceUniqueId, Base base) {
		super(address, base);
		this.setDeviceUniqueId(deviceUniqueId);
		this.deviceUniqueStatus = WiSensysProtocol.DeviceUniqueStatus.UNKNOWN;
	}

	public WiSensysProtocol.DeviceUniqueStatus getDeviceUniqueStatus() {
		return this.deviceUniqueStatus;
	}

	public void setDeviceUniqueStatus(WiSensysProtocol.DeviceUniqueStatus deviceUniqueStatus) {
		// The data type is replaced only on a move out of NOT_DETECTED to a status other than
		// NOT_DETECTED or UNKNOWN; all other changes just store the status.
		if(this.deviceUniqueStatus == WiSensysProtocol.DeviceUniqueStatus.NOT_DETECTED && deviceUniqueStatus != WiSensysProtocol.DeviceUniqueStatus.NOT_DETECTED && deviceUniqueStatus != WiSensysProtocol.DeviceUniqueStatus.UNKNOWN ) {
			dataType= DataType.getDataType(1, this);
		}
		
		this.deviceUniqueStatus = deviceUniqueStatus;
	}

	public DeviceAddress getDeviceUniqueId() {
		return this.deviceUniqueId;
	}

	public void setDeviceUniqueId(DeviceAddress deviceUniqueId) {
		this.deviceUniqueId = deviceUniqueId;
	}

	/**
	 * Pads the device ID to five digits and puts the network ID in front of it. The first eight
	 * digits of that string feed the check digit. Example: network 123 and device 45 give "00045",
	 * then "12300045", then "123.000.45" followed by the check digit.
	 */
	public String uniqueInfoToString() {
		String deviceIDString = Integer.toString(getDeviceUniqueId().getDeviceID());
		String paddedDeviceIDString = "";
		String completeDeviceUniqueIDString = "";
		String completeDeviceUniqueCodeString = ""; 
		int[] digitArray = new int[8];
		
		
		// Pads with leading zeros only; a device ID longer than five digits is kept whole.
		for(int i=0; i< (5-deviceIDString.length()); i++) {
			paddedDeviceIDString = paddedDeviceIDString + "0";
		}
		
		paddedDeviceIDString = paddedDeviceIDString + deviceIDString;
		
		completeDeviceUniqueIDString = "" + getDeviceUniqueId().getNetworkID() + paddedDeviceIDString;
		
		// Needs at least eight digits in the combined string; a shorter network ID plus five
		// padded digits makes `substring` throw.
		for(int i=0; i<8; i++) {
			digitArray[i] = Integer.parseInt(completeDeviceUniqueIDString.substring(i, (i+1)));
		}

		completeDeviceUniqueCodeString = "" + getDeviceUniqueId().getNetworkID() + '.' + paddedDeviceIDString.substring(0, 3) + '.' + paddedDeviceIDString.substring(3) + WiSensysUtilities.checkdigitMod10(digitArray);
		
		completeDeviceUniqueCodeString = completeDeviceUniqueCodeString + "  status: " + Translation.get("device_unique_status_"+ this.getDeviceUniqueStatus().getValue());
		
		return completeDeviceUniqueCodeString;
	}

}
