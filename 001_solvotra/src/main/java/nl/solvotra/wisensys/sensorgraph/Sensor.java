/*
 * Base class for every sensor, built around a DeviceAddress and a DataType whose channels hold the
 * per-channel details. The static helpers switch on the device type code to give a default title,
 * a type label, a channel count, and a channel index for a parameter. Names fall back to the
 * translated default title when no friendly name is set. Subclasses must assign dataType before
 * calling getSensorOrCreateSensor, which binds each channel to its database ID.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;

public abstract class Sensor implements Comparable<Sensor>, EventMessageSender {
	/**
	 * Null means no user-chosen name, and the getters then build one from the device type and ID.
	 */
	protected volatile String strFriendlyName;
	protected boolean hasGraph;
	protected DeviceAddress deviceAddress;
	protected DataType dataType;
	/**
	 * Null until a heartbeat is stored through setLastHeartbeatMessage.
	 */
	protected volatile WiSensysHeartbeatMessage heartbeatMessage;

	public Sensor(DeviceAddress deviceAddress, boolean hasGraph) {
		this.hasGraph = hasGraph;
		this.deviceAddress = deviceAddress;
		heartbeatMessage = null;
	}

	/**
	 * True as soon as any channel allows alarms; a data type with no channels gives false.
	 */
	public boolean canHaveAlarms() {
		ArrayList<DataChannel> datachannels = getDataType().getDataChannels();
		for (int i = 0; i < getDataType().getDataChannels().size(); i++) {
			if (datachannels.get(i).canHaveAlarms()) { return true; }
		}
		return false;
	}

	public boolean canHaveAnalogOutput() {
		ArrayList<DataChannel> datachannels = getDataType().getDataChannels();
		for (int i = 0; i < datachannels.size(); i++) {
			if (datachannels.get(i).canHaveAnalogOutput()) { return true; }
		}
		return false;
	}

	/**
	 * Sorts by natural string order of friendly names, so for example "Sensor 2" comes before
	 * "Sensor 10". Any exception from the comparison makes the two sensors count as equal rather
	 * than failing the sort.
	 */
	public int compareTo(Sensor b) {
		try {
			return NaturalStringOrder.compareNatural(getFriendlyName(), b.getFriendlyName());
		} catch (Exception ex) {
			return 0;
		}
	}

	public DataType getDataType() {
		return dataType;
	}

	public DeviceAddress getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * Without a friendly name, a device of type 1 with ID 5 gives the translated temperature title
	 * followed by " (5)".
	 */
	public String getFriendlyName() {
		if (strFriendlyName != null) {
			return strFriendlyName;
		} else {
			return getDefaultSensorTitleString(getDeviceAddress()) + " (" + getDeviceAddress().getDeviceID() + ")";
		}
	}

	/**
	 * Unlike getFriendlyName, the device ID is always appended, in square brackets, even when a
	 * friendly name is set, for example "Kitchen [5]".
	 */
	public String getFriendlyNameID() {
		StringBuilder out = new StringBuilder();
		if (strFriendlyName != null) {
			out.append(strFriendlyName);
		} else {
			out.append(getDefaultSensorTitleString(getDeviceAddress()));
		}
		out.append(" [").append(getDeviceAddress().getDeviceID()).append("]");
		return out.toString();
	}

	/**
	 * Packs the network ID, shifted left 24 bits, the device type, shifted left 16 bits, and the
	 * device ID into one number by addition. For example, network 2, type 3, ID 7 gives 33554432 +
	 * 196608 + 7 = 33751047. A null address gives 0.
	 */
	public long getSensorID() {
		if (deviceAddress != null)
			return (deviceAddress.getNetworkID() << 24) + (deviceAddress.getDeviceType() << 16) + deviceAddress.getDeviceID();
		else
			return 0;
	}

	/**
	 * Asks the database for this sensor's channel IDs (the true argument is passed through as
	 * given) and assigns ids[i] to channel i in order. Channels beyond the returned array keep
	 * their current ID. An exception on one channel is printed and the loop continues with the
	 * next.
	 */
	public void getSensorOrCreateSensor() {
		int[] ids = SensorGraph.getSensorGraph().getDB().getSensorDataTypeIDs(this, true);

		for (int i = 0; i < dataType.getDataChannels().size(); i++) {
			try {
				if (i >= ids.length) continue;
				dataType.getDataChannel(i).setDbDataChannelID(ids[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean hasGraph() {
		return hasGraph;
	}

	public void setFriendlyName(String name) {
		strFriendlyName = name;
	}

	public WiSensysHeartbeatMessage getLastHeartbeatMessage() {
		return heartbeatMessage;
	}

	public void setLastHeartbeatMessage(WiSensysHeartbeatMessage heartbeatMessage) {
		this.heartbeatMessage = heartbeatMessage;
	}

	/**
	 * The label used when this sensor sends event messages: a translated "sensor" prefix, then the
	 * friendly name.
	 */
	public String getSenderName() {
		return Translation.get("sensor") + ": " + getFriendlyName();
	}

	/**
	 * Parameters 8 and 9 map to channel 1 for device type 3, channel 2 for type 12, and channel 0
	 * otherwise. Parameters 11 and 12 map to channel 1 for type 12 and channel 0 otherwise. Every
	 * other parameter maps to channel 0.
	 */
	public static int getChannelIndexForParameter(DeviceAddress deviceAddress, int paramID) {
		switch (paramID) {
		case 8:
		case 9:
			switch (deviceAddress.getDeviceType()) {
			case 3:
				return 1;
			case 12:
				return 2;
			default:
				return 0;
			}
		case 11:
		case 12:
			switch (deviceAddress.getDeviceType()) {
			case 12:
				return 1;
			default:
				return 0;
			}
		}
		return 0;
	}

/**
 * Maps the device type to a translated title key. Types with no case here, such as 5, 9, 15, 26,
 * 27 or anything above 51, get the "unknown" title. Type 25 reuses the temperature title with "
 * (HP)" appended, and type 21 uses the plain "rssi" key.
 */
public static String getDefaultSensorTitleString(DeviceAddress deviceAddress) {
		switch (deviceAddress.getDeviceType()) {
		case 1:
			return Translation.get("sensor_title_temperature");
		case 2:
			return Translation.get("sensor_title_humidity");
		case 3:
			return Translation.get("sensor_title_humiditytemperature");
		case 4:
			return Translation.get("sensor_title_switch");
		case 6:
			return Translation.get("sensor_title_voltage");
		case 7:
			return Translation.get("sensor_title_current");
		case 8:
			return Translation.get("sensor_title_energy");
		case 10:
			return Translation.get("sensor_title_low_voltage");
		case 11:
			return Translation.get("sensor_title_energy_multiswitch");
		case 12:
			return Translation.get("sensor_title_co2");
		case 13:
			return Translation.get("sensor_title_pulse");
		case 14:
			return Translation.get("sensor_title_energy_noswitch");
		case 16:
			return Translation.get("sensor_title_dendrometer");
		case 17:
			return Translation.get("sensor_title_millivoltage");
		case 18:
			return Translation.get("sensor_title_voltage_rms");
		case 19:
			return Translation.get("sensor_title_switch_subsampling");
		case 20:
			return Translation.get("sensor_title_switch_percentage");
		case 21:
			return Translation.get("rssi");
		case 22:
			return Translation.get("sensor_title_sdi12_5ch");
		case 23:
			return Translation.get("sensor_title_sdi12_10ch");
		case 24:
			return Translation.get("sensor_title_strain_gauge");
		case 25:
			return Translation.get("sensor_title_temperature") + " (HP)";
		case 28:
			return Translation.get("sensor_title_temperature_3ch");
		case 29:
			return Translation.get("sensor_title_temperature_5ch");
		case 30:
			return Translation.get("sensor_title_rs232_5ch_32");
		case 31:
			return Translation.get("sensor_title_modbus_5ch");
		case 32:
			return Translation.get("sensor_title_modbus_10ch");
		case 33:
			return Translation.get("sensor_title_rs232_1ch_32");
		case 34:
			return Translation.get("sensor_title_rs232_2ch_32");
		case 35:
			return Translation.get("sensor_title_rs232_3ch_32");
		case 36:
			return Translation.get("sensor_title_rs232_4ch_32");
		case 37:
			return Translation.get("sensor_title_rs232_1ch_16");
		case 38:
			return Translation.get("sensor_title_rs232_2ch_16");
		case 39:
			return Translation.get("sensor_title_rs232_3ch_16");
		case 40:
			return Translation.get("sensor_title_rs232_4ch_16");
		case 41:
			return Translation.get("sensor_title_rs232_5ch_16");
		case 42:
			return Translation.get("sensor_title_rs232_6ch_16");
		case 43:
			return Translation.get("sensor_title_rs232_7ch_16");
		case 44:
			return Translation.get("sensor_title_rs232_8ch_16");
		case 45:
			return Translation.get("sensor_title_rs232_9ch_16");
		case 46:
			return Translation.get("sensor_title_rs232_10ch_16");
		case 47:
			return Translation.get("sensor_title_modbus_5ch_32f");
		case 48:
			return Translation.get("sensor_title_temperature_2ch");
		case 49:
			return Translation.get("sensor_title_temperature_4ch");
		case 50:
			return Translation.get("sensor_title_temperature_6ch");
		case 51:
			return Translation.get("sensor_title_loadcell");
		default:
			return Translation.get("sensor_title_unknown");
		}
	}

	/**
	 * Same type-to-key mapping as the title method, but with the sensor_type_ keys. Type 17 shares
	 * the voltage type label with type 6.
	 */
	public static String getDefaultSensorTypeString(DeviceAddress deviceAddress) {
		switch (deviceAddress.getDeviceType()) {
		case 1:
			return Translation.get("sensor_type_temperature");
		case 2:
			return Translation.get("sensor_type_humidity");
		case 3:
			return Translation.get("sensor_type_humiditytemperature");
		case 4:
			return Translation.get("sensor_type_switch");
		case 6:
			return Translation.get("sensor_type_voltage");
		case 7:
			return Translation.get("sensor_type_current");
		case 8:
			return Translation.get("sensor_type_energy");
		case 10:
			return Translation.get("sensor_type_low_voltage");
		case 11:
			return Translation.get("sensor_type_energy_multiswitch");
		case 12:
			return Translation.get("sensor_type_co2");
		case 13:
			return Translation.get("sensor_type_pulse");
		case 14:
			return Translation.get("sensor_type_energy_noswitch");
		case 16:
			return Translation.get("sensor_type_dendrometer");
		case 17:
			return Translation.get("sensor_type_voltage");
		case 18:
			return Translation.get("sensor_type_voltage_rms");
		case 19:
			return Translation.get("sensor_type_switch_subsampling");
		case 20:
			return Translation.get("sensor_type_switch_percentage");
		case 21:
			return Translation.get("rssi");
		case 22:
			return Translation.get("sensor_type_sdi12_5ch");
		case 23:
			return Translation.get("sensor_type_sdi12_10ch");
		case 24:
			return Translation.get("sensor_type_strain_gauge");
		case 25:
			return Translation.get("sensor_type_temperature") + " (HP)";
		case 28:
			return Translation.get("sensor_type_temperature_3ch");
		case 29:
			return Translation.get("sensor_type_temperature_5ch");
		case 30:
			return Translation.get("sensor_type_rs232_5ch_32");
		case 31:
			return Translation.get("sensor_type_modbus_5ch");
		case 32:
			return Translation.get("sensor_type_modbus_10ch");
		case 33:
			return Translation.get("sensor_type_rs232_1ch_32");
		case 34:
			return Translation.get("sensor_type_rs232_2ch_32");
		case 35:
			return Translation.get("sensor_type_rs232_3ch_32");
		case 36:
			return Translation.get("sensor_type_rs232_4ch_32");
		case 37:
			return Translation.get("sensor_type_rs232_1ch_16");
		case 38:
			return Translation.get("sensor_type_rs232_2ch_16");
		case 39:
			return Translation.get("sensor_type_rs232_3ch_16");
		case 40:
			return Translation.get("sensor_type_rs232_4ch_16");
		case 41:
			return Translation.get("sensor_type_rs232_5ch_16");
		case 42:
			return Translation.get("sensor_type_rs232_6ch_16");
		case 43:
			return Translation.get("sensor_type_rs232_7ch_16");
		case 44:
			return Translation.get("sensor_type_rs232_8ch_16");
		case 45:
			return Translation.get("sensor_type_rs232_9ch_16");
		case 46:
			return Translation.get("sensor_type_rs232_10ch_16");
		case 47:
			return Translation.get("sensor_type_modbus_5ch_32f");
		case 48:
			return Translation.get("sensor_type_temperature_2ch");
		case 49:
			return Translation.get("sensor_type_temperature_4ch");
		case 50:
			return Translation.get("sensor_type_temperature_6ch");
		case 51:
			return Translation.get("sensor_type_loadcell");
		default:
			return Translation.get("sensor_type_unknown");
		}
	}

	/**
	 * Types not listed, for example 1, get a single channel. Type 3 gets 2 channels, and types 23,
	 * 32 and 46 get 10.
	 */
	public static int getNumberOfChannels(DeviceAddress deviceAddress) {
		switch (deviceAddress.getDeviceType()) {
		case 3:
		case 34:
		case 38:
		case 48:
			return 2;
		case 12:
		case 28:
		case 35:
		case 39:
			return 3;
		case 36:
		case 40:
		case 49:
			return 4;
		case 22:
		case 29:
		case 30:
		case 31:
		case 41:
		case 47:
			return 5;
		case 32:
		case 23:
		case 46:
			return 10;
		case 42:
		case 50:
			return 6;
		case 43:
			return 7;
		case 44:
			return 8;
		case 45:
			return 9;
		default:
			return 1;
		}
	}

}
