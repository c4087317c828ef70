/*
 * Represents a live sensor reached through a base station. It keeps the sensor's settings as
 * WiSensysParameter objects and turns some of them into alarms and data-channel configuration. It
 * also tracks whether the sensor is out of range, with counters, and passes incoming
 * SensorMessages to its data type. addParameter and changeParameter share one mapping from
 * parameter ID to effect: ID 1 renames the sensor, paired IDs create or move HIGHER/LOWER alarms
 * with owner 0, and IDs 79 to 88 configure channels 0 to 9. refresh either downloads every setting
 * over a BaseIO when none are stored, or re-reads each stored one, while a static counter records
 * how many refreshes are running.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.InvalidSensorDataException;
import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.dataChannel12bytesStructure;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel_12_BytesStructure;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.valuetype.PrecisionType;
import nl.solvotra.wisensys.sensorgraph.valuetype.UnitType;

/**
 * Sensor subclass whose data type, alarms and channel settings are driven by parameters read from
 * the device. The base passed in is the one used for refresh requests and parent lookup.
 */
public class RealtimeSensor extends Sensor {
	/**
	 * Base station this sensor was found through; refresh sends its requests via this base and
	 * getParentDevice asks it for the parent address.
	 */
	protected Base base;
	/**
	 * True after setOutOfRange(true) until setOutOfRange(false); handleSensorMessage clears it for
	 * every non-null message, so any received message counts as being back in range.
	 */
	protected volatile boolean bOutOfRange;
	/**
	 * Number of consecutive out-of-range reports since the sensor was last in range; reset to 0
	 * when the state changes from out of range to in range.
	 */
	protected volatile long lOutOfRangeCurrent;
	/**
	 * Running total of out-of-range reports; within this class it only grows, and both counters
	 * are shown in getDataFlagsString when calibration is enabled.
	 */
	protected volatile long lOutOfRangeTotal;
	/**
	 * Flags byte of the last live (non-historical) data message; isBatteryLow tests bit value 8 of
	 * it and getDataFlagsString turns it into text.
	 */
	protected int iDataFlags;

	/**
	 * Settings in the order they were added. Lookups by ID scan it linearly and return the first
	 * match, because addParameter does not check for an existing entry with the same ID.
	 */
	protected Vector<WiSensysParameter> vParameters;

	/**
	 * Set by any message, by setOutOfRange and by a valid heartbeat; once true it stays true
	 * unless setHasData(false) is called.
	 */
	protected volatile boolean hasData;

	/**
	 * Most recent non-null message passed to handleSensorMessage, whatever its command ID, or null
	 * after resetLastSensorMessage.
	 */
	protected volatile SensorMessage lastSensorMessage;

	/**
	 * Sequence number of the last live data message, -1 until one arrives; historical messages do
	 * not change it.
	 */
	protected volatile int lastSequenceNumber;

	/**
	 * Integer.MIN_VALUE until setRSSI stores a reading.
	 */
	private int rssi;

	/**
	 * Number of refresh calls currently running across all sensors; changed only under the
	 * RealtimeSensor.class lock and read by isSensorsRefreshing.
	 */
	protected static volatile int SENSORS_REFRESHING = 0;

	/**
	 * Registers as a sensor with the superclass, picks the data type from the device type and sets
	 * the defaults. The database record is loaded or created last, so the defaults are already in
	 * place when that step runs.
	 */
	public RealtimeSensor(DeviceAddress address, Base base) {
		super(address, true);

		this.base = base;

		// Device type 123 gets data type -3 and every other device type gets data type 1; the data
		// type owns the channels that alarms and channel settings are later attached to.
		if (getDeviceAddress().getDeviceType() == 123)
			dataType = DataType.getDataType(-3, this);
		else
			dataType = DataType.getDataType(1, this);

		bOutOfRange = false;
		lOutOfRangeCurrent = 0;
		lOutOfRangeTotal = 0;
		iDataFlags = 0;
		strFriendlyName = "";
		vParameters = new Vector<WiSensysParameter>();

		hasData = false;

		lastSequenceNumber = -1;

		rssi = Integer.MIN_VALUE;

		// Load the values from the database and/or create an entry in the
		// database if it does not exist
		getSensorOrCreateSensor();
	}

	/**
	 * Reloads the stored appearance of each channel of the current data type, passing false
	 * unchanged to DataChannel.loadAppearance.
	 */
	final public void loadAppearance() {
		for (DataChannel d : dataType.getDataChannels()) {
			DataChannel.loadAppearance(d, false);
		}
	}

	/**
	 * Appends a setting and applies its side effect by ID. ID 1 renames the sensor and stores the
	 * name in the database. Each HIGHER/LOWER pair adds a new alarm with owner 0, whose limit is
	 * the parameter value read at the channel's precision. IDs 79 to 88 configure channel ID minus
	 * 79. Other IDs are only stored, and a null parameter is ignored. Adding the same alarm ID
	 * twice stores two entries and creates two alarms.
	 */
	public void addParameter(WiSensysParameter p) {
		int devtype = 0;
		DataChannel dc = null;

		if (p == null)
			return;

		// Stored first, so the parameter stays in the list even if applying it below throws.
		getParameters().add(p);

		// If certain parameters were changed
		switch (p.getParameterID()) {
			// The parameter's string data becomes the friendly name; setFriendlyName fires its
			// events before the database row is updated.
			case 1:
				setFriendlyName(p.getParameterDataString());
				SensorGraph.getSensorGraph().getDB().updateSensorName(this);
				break;

			// HIGHER alarm on channel 1 for device type 3, channel 2 for device type 12, and
			// channel 0 otherwise; for example device type 12 puts this alarm on channel 2.
			case 8:
				devtype = getDeviceAddress().getDeviceType();

				// Default channel
				int channel = 0;

				if (devtype == 3) channel = 1;
				else if (devtype == 12) channel = 2;

				// Get the datachannel associated with the alarm
				dc = getDataType().getDataChannel(channel);

				// Owner 0 marks the alarm as parameter-driven; changeParameter later finds it by
				// that owner and the HIGHER type when it moves the limit.
				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.HIGHER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			// Same channel choice as ID 8, but the alarm created is a LOWER one.
			case 9:
				devtype = getDeviceAddress().getDeviceType();

				// Default channel
				channel = 0;

				if (devtype == 3) channel = 1;
				else if (devtype == 12) channel = 2;

				// Get the datachannel associated with the alarm
				dc = getDataType().getDataChannel(channel);

				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.LOWER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			// For this pair only device type 12 shifts the alarm, to channel 1; device type 3
			// stays on channel 0.
			case 11:
				devtype = getDeviceAddress().getDeviceType();

				// Default channel
				channel = 0;

				if (devtype == 12) channel = 1;

				// Get the datachannel associated with the alarm
				dc = getDataType().getDataChannel(channel);

				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.HIGHER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			// Mirror of ID 11 for the LOWER alarm: channel 1 on device type 12, channel 0
			// otherwise.
			case 12:
				devtype = getDeviceAddress().getDeviceType();

				// Default channel
				channel = 0;

				if (devtype == 12) channel = 1;

				// Get the datachannel associated with the alarm
				dc = getDataType().getDataChannel(channel);

				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.LOWER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			// IDs 17/18, 32/33 and 44/45 always use channel 0, whatever the device type; the first
			// ID of each pair sets a HIGHER limit and the second a LOWER one.
			case 17:
				// Default channel
				channel = 0;

				// Get the datachannel associated with the alarm
				dc = getDataType().getDataChannel(channel);

				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.HIGHER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			case 18:
				// Default channel
				channel = 0;

				// Get the datachannel associated with the alarm
				dc = getDataType().getDataChannel(channel);

				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.LOWER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			case 32:
				// Default channel 0
				dc = getDataType().getDataChannel(0);

				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.HIGHER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			case 33:
				// Default channel 0
				dc = getDataType().getDataChannel(0);

				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.LOWER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			case 44:
				// Default channel
				channel = 0;

				// Get the datachannel associated with the alarm
				dc = getDataType().getDataChannel(channel);

				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.HIGHER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			case 45:
				// Default channel
				channel = 0;

				// Get the datachannel associated with the alarm
				dc = getDataType().getDataChannel(channel);

				dc.addAlarm(new Alarm(dc, dc.getTitle(), 0, AlarmType.LOWER, p
						.getParameterValueDouble(dc.getValueType().getPrecision()), p));
				break;

			// -------------------------------[Sensor Datachannel
			// Settings]--------------------------------

			case 79:
				// Channel-setting IDs 79 through 88 map in order to channels 0 through 9, so for
				// example ID 83 configures channel 4.
				setDataChannel(0, p.getParameterDataChannel12bytesStructure());
				break;

			case 80:
				setDataChannel(1, p.getParameterDataChannel12bytesStructure());
				break;

			case 81:
				setDataChannel(2, p.getParameterDataChannel12bytesStructure());
				break;

			case 82:
				setDataChannel(3, p.getParameterDataChannel12bytesStructure());
				break;

			case 83:
				setDataChannel(4, p.getParameterDataChannel12bytesStructure());
				break;

			case 84:
				setDataChannel(5, p.getParameterDataChannel12bytesStructure());
				break;

			case 85:
				setDataChannel(6, p.getParameterDataChannel12bytesStructure());
				break;

			case 86:
				setDataChannel(7, p.getParameterDataChannel12bytesStructure());
				break;

			case 87:
				setDataChannel(8, p.getParameterDataChannel12bytesStructure());
				break;

			case 88:
				setDataChannel(9, p.getParameterDataChannel12bytesStructure());
				break;
		}
	}

	/**
	 * Copies the structure's name into the equation title and turns its unit code into the
	 * UnitType text used as the equation's unit.
	 */
	private void setEquation(Equation equation, dataChannel12bytesStructure chStructure) {
		equation.setTitle(chStructure.getName());
		equation.setUnit(UnitType.getUnitType(chStructure.getUnitType()).toString());
	}

	/**
	 * Applies a 12-byte channel structure to channel chIndex in four steps: equation title and
	 * unit, the structure itself, the value precision and the channel's parameter ID. The channel
	 * at that index must be a DataChannel_12_BytesStructure, otherwise the casts throw
	 * ClassCastException.
	 */
	private void setDataChannel(int chIndex, dataChannel12bytesStructure chStructure) {
		setEquation(getDataType().getDataChannel(chIndex).getEquation(), chStructure);
		((DataChannel_12_BytesStructure) getDataType().getDataChannel(chIndex))
				.setDataChannelStructure(chStructure);

		// When dataChannelStructure is changed, ValueType of
		// the dataChannel needs to be updated
		((DataChannel_12_BytesStructure) getDataType().getDataChannel(chIndex)).getValueType()
				.setPrecision(PrecisionType.fromInt(chStructure.getPrecisionType()));

		// When dataChannelStructure is changed, parameter id of datachannel has changed.
		((DataChannel_12_BytesStructure) getDataType().getDataChannel(chIndex))
				.setParamID(chStructure.getParameterID());
	}

	/**
	 * Overwrites the data and length of the stored setting with the same ID, then applies it
	 * again. ID 1 sets the name. Alarm IDs set the limit of every existing owner-0 alarm of the
	 * matching type. IDs 79 to 88 set name, precision type, unit type and value precision. With no
	 * stored setting for that ID it changes nothing and returns false, otherwise true. It creates
	 * no alarms; it only moves the limits of alarms already present.
	 */
	public boolean changeParameter(WiSensysParameter p) {
		DataChannel dc = null;
		Alarm alarm = null;

		// p must not be null, since its ID is read before any check.
		WiSensysParameter oldParameter = getParameter(p.getParameterID());

		if (oldParameter == null)
			return false;

		// The array is cloned so the stored setting does not share its byte array with p; later
		// writes to p's array leave it unchanged.
		oldParameter.setParameterData(p.getParameterData().clone());
		oldParameter.setParameterLength(p.getParameterLength());

		// If certain parameters were changed
		switch (oldParameter.getParameterID()) {
			case 1:
				setFriendlyName(oldParameter.getParameterDataString());
				SensorGraph.getSensorGraph().getDB().updateSensorName(this);
				break;

			// Channel choice matches addParameter for ID 8: channel 1 on device type 3, channel 2
			// on device type 12, channel 0 otherwise.
			case 8:
				int devtype = getDeviceAddress().getDeviceType();

				// Default channel
				int channel = 0;

				if (devtype == 3) channel = 1;
				else if (devtype == 12) channel = 2;

				// Get the datachannel associated with the alarm
				dc = getDataType().getDataChannels().get(channel);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					// Every alarm on the channel is checked, so all owner-0 HIGHER alarms get the
					// new limit, and alarms with any other owner keep theirs.
					if (alarm.getAlarmOwner() == 0
							&& alarm.getAlarmType() == AlarmType.HIGHER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;

			case 9:
				devtype = getDeviceAddress().getDeviceType();

				// Default channel
				channel = 0;

				if (devtype == 3) channel = 1;
				else if (devtype == 12) channel = 2;

				// Default channel
				dc = getDataType().getDataChannels().get(channel);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					if (alarm.getAlarmOwner() == 0
							&& alarm.getAlarmType() == AlarmType.LOWER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;

			// Device type 12 uses channel 1 for this pair and every other type channel 0, as in
			// addParameter.
			case 11:
				devtype = getDeviceAddress().getDeviceType();

				// Default channel
				channel = 0;

				if (devtype == 12) channel = 1;

				// Default channel
				dc = getDataType().getDataChannels().get(channel);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					if (alarm.getAlarmOwner() == 0
							&& alarm.getAlarmType() == AlarmType.HIGHER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;

			case 12:
				devtype = getDeviceAddress().getDeviceType();

				// Default channel
				channel = 0;

				if (devtype == 12) channel = 1;

				// Default channel
				dc = getDataType().getDataChannels().get(channel);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					if (alarm.getAlarmOwner() == 0
							&& alarm.getAlarmType() == AlarmType.LOWER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;

			// IDs 17/18, 32/33 and 44/45 update alarms on channel 0 only.
			case 17:
				// Default channel
				channel = 0;

				// Default channel
				dc = getDataType().getDataChannels().get(channel);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					if (alarm.getAlarmOwner() == 0
							&& alarm.getAlarmType() == AlarmType.HIGHER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;

			case 18:
				// Default channel
				channel = 0;

				// Default channel
				dc = getDataType().getDataChannels().get(channel);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					if (alarm.getAlarmOwner() == 0
							&& alarm.getAlarmType() == AlarmType.LOWER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;

			case 32:
				// Default channel 0
				dc = getDataType().getDataChannels().get(0);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					if (alarm.getAlarmOwner() == 0
							&& alarm.getAlarmType() == AlarmType.HIGHER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;

			case 33:
				// Default channel 0
				dc = getDataType().getDataChannels().get(0);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					if (alarm.getAlarmOwner() == 0
							&& alarm.getAlarmType() == AlarmType.LOWER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;

			case 44:
				// Default channel
				channel = 0;

				// Default channel
				dc = getDataType().getDataChannels().get(channel);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					if (alarm.getAlarmOwner() == 0 && alarm.getAlarmType() == AlarmType.HIGHER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;

			case 45:
				// Default channel
				channel = 0;

				// Default channel
				dc = getDataType().getDataChannels().get(channel);

				// Loop through all alarms
				for (int i = 0; i < dc.getAlarms().size(); i++) {
					alarm = dc.getAlarms().get(i);

					if (alarm.getAlarmOwner() == 0 && alarm.getAlarmType() == AlarmType.LOWER) {
						alarm.setAlarmLimitValue(oldParameter.getParameterValueDouble(dc
								.getValueType().getPrecision()));
					}
				}
				break;
			// -----------------------------------[Sensor Datachannel
			// Settings]---------------------------------
			case 79:
				// Channel 0
				channel = 0;

				// Only the name, precision type and unit type inside the existing structure and
				// the value precision are updated. The equation title and unit and the channel's
				// parameter ID set by setDataChannel stay as they were. Values are read from p,
				// which holds the same data just copied into the stored setting.
				DataChannel_12_BytesStructure dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

			case 80:
				// Channel 1
				channel = 1;

				dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

			case 81:
				// Channel 2
				channel = 2;

				dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

			case 82:
				// Channel 3
				channel = 3;

				dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

			case 83:
				// Channel 4
				channel = 4;

				dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

			case 84:
				// Channel 5
				channel = 5;

				dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

			case 85:
				// Channel 6
				channel = 6;

				dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

			case 86:
				// Channel 7
				channel = 7;

				dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

			case 87:
				// Channel 8
				channel = 8;

				dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

			case 88:
				// Channel 9
				channel = 9;

				dc12 =
						(DataChannel_12_BytesStructure) getDataType().getDataChannels().get(channel);
				dc12.getDataChannelStructure().setName(
						p.getParameterDataChannel12bytesStructure().getName());
				dc12.getDataChannelStructure().setPrecisionType(
						p.getParameterDataChannel12bytesStructure().getPrecisionType());
				dc12.getDataChannelStructure().setUnitType(
						p.getParameterDataChannel12bytesStructure().getUnitType());
				dc12.getValueType().setPrecision(
						PrecisionType.fromInt(p.getParameterDataChannel12bytesStructure()
								.getPrecisionType()));
				break;

		}
		// Reached for every stored ID, including those with no side effect.
		return true;
	}

	public Base getBase() {
		return base;
	}

	public long getCurrentOutOfRangeCount() {
		return lOutOfRangeCurrent;
	}

	public int getDataFlags() {
		return iDataFlags;
	}

	/**
	 * Builds the status text: the out-of-range message alone when out of range, otherwise the flag
	 * text plus a note chosen by getLastMissedDataTimestamp. A positive timestamp adds the time of
	 * the missing data being received, -1 adds the discarding text, -2 the queueing text, and 0
	 * adds nothing. With calibration enabled the current and total out-of-range counts follow as "
	 * (current / total)".
	 */
	public String getDataFlagsString() {
		StringBuffer sb = new StringBuffer();

		if (isOutOfRange()) {
			sb.append(Translation.get("flags_outofrange"));
		} else {
			long lastmissingdata = getDataType().getLastMissedDataTimestamp();

			sb.append(SensorMessage.sensorDataFlagsToLongString(iDataFlags));

			if (lastmissingdata > 0) {
				sb.append(", ");
				sb.append(Translation.format("flags_receivingmissingdata",
						new String[] { PHPDateFormat.formatDateTime(lastmissingdata) }));
			} else if (lastmissingdata == -1L) {
				sb.append(", ");
				sb.append(Translation.get("flags_discardingmissingdata"));
			} else if (lastmissingdata == -2L) {
				sb.append(", ");
				sb.append(Translation.get("flags_queueingmissingdata"));
			}
		}

		if (WiSensysParameter.bCalibrationEnabled) {
			sb.append(" (");
			sb.append(getCurrentOutOfRangeCount());
			sb.append(" / ");
			sb.append(getTotalOutOfRangeCount());
			sb.append(")");
		}

		// Strips one trailing ", " and one leading ", ". For example an empty flag text with a -1
		// timestamp yields ", " plus the discarding text, and the leading separator is removed.
		return sb.toString().replaceAll(", $", "").replaceAll("^, ", "");
	}

	/**
	 * Tests bit value 8 of the last live flags; for flags 0x89, 0x89 & 8 is 8, so the result is
	 * true.
	 */
	public boolean isBatteryLow() {
		if ((iDataFlags & 8) == 8)
			return true;
		else
			return false;
	}

	/**
	 * Stops at the first channel whose trip value is exceeded. An exception while scanning is
	 * swallowed and the result found so far is returned, which is false if no channel matched
	 * before it.
	 */
	public boolean isTripValueExceeded() {
		boolean tripValueExceeded = false;
		try {
			for (DataChannel dataChannel : getDataType().getDataChannels()) {
				if (dataChannel.isTripValueExceeded()) {
					tripValueExceeded = true;
					break;
				}
			}
		} catch (Exception e) {
			// Ignore
		}
		return tripValueExceeded;
	}

	/**
	 * Any nonzero last-missed-data timestamp counts, including the -1 and -2 values that
	 * getDataFlagsString shows as discarding or queueing.
	 */
	public boolean isProcessingMissedData() {
		if (getDataType().getLastMissedDataTimestamp() == 0)
			return false;
		else
			return true;
	}

	/**
	 * Returns an empty array when the message values cannot be read, so a caller looping over the
	 * result does nothing for a bad message.
	 */
	protected double[] getDoubleValuesArray(SensorMessage message) {
		try {
			return message.getDoubleValuesArray();
		} catch (Exception e) {
			Debug.println("Invalid sensor data", Debug.DEBUG_MASK_PROCESS_RX_APP);
			return new double[0];
		}
	}

	/**
	 * Linear scan that returns the first stored setting with this ID, or null when none matches.
	 */
	public WiSensysParameter getParameter(int parameterID) {
		for (int i = 0; i < vParameters.size(); i++) {
			if (vParameters.get(i).getParameterID() == parameterID)
				return vParameters.get(i);
		}
		return null;
	}

	/**
	 * Returns the live list, not a copy; refresh copies it before iterating.
	 */
	public Vector<WiSensysParameter> getParameters() {
		return vParameters;
	}

	/**
	 * Parameter 3 read as an unsigned byte, so 0 to 255. When the parameter is missing, the null
	 * access throws and 1 is returned, as it is for unreadable data.
	 */
	public int getSampleInterval() {
		try {
			return getParameter(3).getParameterData8BitUnsigned();
		} catch (Exception e) {
			return 1;
		}
	}

	public long getTotalOutOfRangeCount() {
		return lOutOfRangeTotal;
	}

	/**
	 * Same scheme with parameter 2: its unsigned byte value, or 1 when the parameter is absent or
	 * cannot be read.
	 */
	public int getTransmitInterval() {
		try {
			return getParameter(2).getParameterData8BitUnsigned();
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Entry point for a received message. A non-null message is stored, clears the out-of-range
	 * state and is dispatched by command ID: 1 goes to the data type, 32 can update parameter 6,
	 * and 51 is a heartbeat. Messages with other IDs are only stored. A SENSOR_VALUE event is
	 * fired in every case, including a null message.
	 */
	public void handleSensorMessage(SensorMessage message, long timestamp, boolean historical) {
		setHasData(true);

		if (message != null) {
			lastSensorMessage = message;

			// Receiving anything means the sensor was reached, so if it was out of range this
			// fires DEVICE_STATUS_CHANGED and resets the current out-of-range count.
			setOutOfRange(false);

			if (message.getCommandID() == 1) {
				// Only messages that have bit 0x80 set in their flags and are not marked
				// historical update the flags and sequence number and go to processRealData. All
				// other data messages go to processMissedData together with the historical flag.
				if ((message.getSensorDataFlags() & 0x80) == 0x80
						&& !historical) {
					// Store the last known sensor flags
					iDataFlags = message.getSensorDataFlags();

					// Store the last known sequence number
					lastSequenceNumber = message.getSensorDataSequence();

					// Process the real data
					getDataType().processRealData(message, timestamp);
				} else {
					// Process the historical data
					getDataType().processMissedData(message, historical);
				}
			} else if (message.getCommandID() == 32) {
				// Parameter 6 is updated only when the message refers to it and it is already
				// stored; it is never added here.
				if (message.getSensorParameterID() == 6 && getParameter(6) != null) {
					getParameter(6).setParameterValueInt(
							message.getSensorParameterData16BitUnsigned());
				}
			} else if (message.getCommandID() == 51) {
				// Heartbeat values are stored only when the message yields exactly three integers.
				processHeartbeat(message, timestamp);
			}
		}
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.SENSOR_VALUE);
	}

	public boolean isOutOfRange() {
		return bOutOfRange;
	}

	public void setCurrentOutOfRangeCount(long count) {
		lOutOfRangeCurrent = count;
	}

	@Override
	public void setFriendlyName(String friendlyname) {
		synchronized (this) {
			strFriendlyName = friendlyname;
		}

		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
		SensorGraph.SENSOR_EVENT_DISPATCHER.sensorChanged(this);
	}

	/**
	 * Records a range report and acts on state changes. Going out of range fires
	 * DEVICE_STATUS_CHANGED and, when Alarm.ALL_ALARMS_ACTIVE, posts a warning event and sounds
	 * the general alarm. Coming back fires the same event. Each out-of-range report adds one to
	 * both counters, and returning to range resets only the current count. For example, reports
	 * true, true, false leave current 0 and total 2.
	 */
	public void setOutOfRange(boolean outofrange) {
		// Any range report, in or out, counts as contact with the sensor.
		hasData = true; // We have received some data from the sensor

		// Whether the sensor was out of range
		// If the sensor is out of range now
		if (!bOutOfRange && outofrange) {
			SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.DEVICE_STATUS_CHANGED);
			if (Alarm.ALL_ALARMS_ACTIVE) {

				// The event panel is updated through invokeLater, so the change runs on the Swing
				// event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						PanelSystem.addEventMessage(EventMessage.createEventMessage(
								RealtimeSensor.this, EventMessageType.WARNING,
								Translation.get("status_norange"),
								Translation.get("event_sensoroutofrange")));
					}
				});

				// execute hands the alarm to the shared executor, so this method returns without
				// waiting for it.
				SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
					public void run() {
						GeneralAlarmFactory.soundGeneralAlarm(getFriendlyName(),
								Translation.get("status_norange") + ": "
										+ RealtimeSensor.this.toString(),
								Translation.format("alarm_sensoroutofrange", new String[] {
										RealtimeSensor.this.toString(),
										PHPDateFormat.formatTime(new Date()) }));
					}
				});
			}
		} else if (bOutOfRange && !outofrange) {
			SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.DEVICE_STATUS_CHANGED);
		}

		if (outofrange) {
			setCurrentOutOfRangeCount(getCurrentOutOfRangeCount() + 1);
			setTotalOutOfRangeCount(getTotalOutOfRangeCount() + 1);
		} else {
			// The reset happens only on the transition, so repeated in-range reports leave the
			// already-zero count alone.
			if (bOutOfRange != outofrange) {
				setCurrentOutOfRangeCount(0);
			}
		}

		// Assigned last, because the checks above compare the new value against the previous
		// state.
		bOutOfRange = outofrange;
	}

	public void setTotalOutOfRangeCount(long count) {
		lOutOfRangeTotal = count;
	}

	/**
	 * A friendly name of "Freezer" with device ID 42 gives "Freezer (42)"; an empty name uses the
	 * translated word for sensor instead.
	 */
	public String toString() {
		String friendlyname = getFriendlyName();

		if (!friendlyname.isEmpty()) {
			return friendlyname + " (" + getDeviceAddress().getDeviceID() + ")";
		} else
			return Translation.get("sensor") + " (" + getDeviceAddress().getDeviceID() + ")";
	}

	/**
	 * Parameter 14 as a string, or the translated "na" text when it is missing or its data cannot
	 * be read as a string.
	 */
	public String getSoftwareVersion() {
		WiSensysParameter p;
		try {
			p = getParameter(14);
			if (p != null) {
				return p.getParameterDataString();

			}
		} catch (Exception e) {
			return Translation.get("na");
		}

		return Translation.get("na");
	}

	/**
	 * Parameter 90 as a string; an empty string both when it is missing and when reading it
	 * throws.
	 */
	public String getSensorParamUniqueID() {
		try {
			WiSensysParameter p = getParameter(90);
			if (p == null)
				return "";
			else
				return p.getParameterDataString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the unique ID with the MOD10 check digit added
	 * 
	 * @return the unique ID followed by its check digit, or an empty string
	 */
	public String getSensorParamUniqueIDWithChecksum() {
		String uid = getSensorParamUniqueID();
		int[] modData = new int[8];

		if (uid.equals("")) {
			return "";
		}
		// The ID must split into exactly three dot-separated parts (the character class makes the
		// dot literal); any other count returns an empty string.
		String[] components = uid.split("[.]");
		if (components.length != 3) {
			return "";
		}
		// The parts are joined and the first eight characters are each parsed as one digit, so the
		// joined text must hold at least eight decimal digits. For example "12.345.678" joins to
		// "12345678", giving digits 1 to 8, and the result is the original ID with the check digit
		// appended.
		String mod10Data = components[0] + components[1] + components[2];
		for (int i = 0; i < 8; i++) {
			modData[i] = Integer.parseInt(mod10Data.substring(i, i + 1));
		}
		return uid + WiSensysUtilities.checkdigitMod10(modData);
	}

	/**
	 * Reads the message's integer values. Only when there are exactly three does it store them
	 * with the receive time as the heartbeat and mark the sensor as having data; other counts and
	 * unreadable data leave the previous heartbeat in place.
	 */
	public void processHeartbeat(SensorMessage sm, long now) {
		int[] settings;
		try {
			settings = sm.getIntegerValuesArray(false);
			if (settings.length == 3) {
				heartbeatMessage = new WiSensysHeartbeatMessage(settings[0], settings[1],
						settings[2], now);
				setHasData(true);
			}
		} catch (InvalidSensorDataException e) {
		}

	}

	public boolean hasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	/**
	 * Runs under this sensor's lock, so two refreshes of one sensor never overlap. With no stored
	 * settings it asks the base for the number of settings, then for each setting by index, adding
	 * each valid reply through addParameter. Otherwise it passes each stored setting on for
	 * refreshing and applies the channel settings again. Nothing is requested when the base is
	 * missing or not alive. In silent mode no progress job or error dialog is shown.
	 */
	public synchronized void refresh(boolean silentMode, int timeout,
			BlockingQueue<WiSensysMessage> queue) {
		// Snapshot of the list, so settings added by addParameter during the loops below do not
		// change what is iterated or the job size.
		Vector<WiSensysParameter> parametersCopy = new Vector<WiSensysParameter>(getParameters());

		Base foundBase = getBase();

		Job job = null;

		int numberOfSettings = 0;
		WiSensysParameter settingItemNumber = null;
		WiSensysParameter parameterID = null;
		WiSensysParameter parameterValue = null;
		WiSensysParameter parameterFlags = null;

		try {
			// The global counter is kept under the class lock and undone in the finally block, so
			// it drops back even when a request throws.
			synchronized (RealtimeSensor.class) {
				SENSORS_REFRESHING++;
			}

			if (getBase() != null && getBase().isAlive()) {
				WiSensysParameter newParam = null;
				WiSensysMessage result = null;
				Debug.println("SETTINGS " + getDeviceAddress() + " - Retrieving sensor settings",
						Debug.DEBUG_MASK_PROCESS_DISCOVER);

				// Outside silent mode a progress job is registered with the job dialog and is
				// removed at the end of this branch.
				if (!silentMode) {
					job = SensorGraph.getJobDialog().createJob(
							"Refreshing settings for sensor " + toString());

					// The job size is the number of stored settings, which is 0 on the path that
					// downloads them.
					job.setMax(parametersCopy.size());
				}

				// No settings are known yet, so all of them are downloaded.
				if (parametersCopy.size() == 0) {
					BaseIO baseIO =
							new BaseIO(queue, timeout, foundBase.getHostDeviceAddress(),
									foundBase.getBaseDeviceAddress(), foundBase);
					// The BaseIO constructor receives the caller's timeout, and this call then
					// sets 12000 for the requests below. A count reply must have command 163; a
					// WIS_ERROR_CFM reply or no reply shows an error instead.
					baseIO.setTimeOut(12000);

					// Send the request for requesting the number of settings
					result = baseIO.getNumberOfSensorSettingsRequest(deviceAddress);

					// If there is a positive response
					if (result != null && result.getCommandID() == 163) {
						// Get the number of settings the sensor has
						numberOfSettings =
								result.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM)
										.getParameterData8BitUnsigned();

						// Settings are requested one at a time by index, from 0 to
						// numberOfSettings minus 1. A reply with command 164 is accepted only if
						// it carries an ID and data and echoes the same index. A WIS_ERROR_CFM
						// reply shows the error text, and no reply shows a generic error. Failed
						// items are skipped and the loop continues.
						Debug.println("SETTINGS " + getDeviceAddress()
								+ " - Number of settings found: " + numberOfSettings, Debug.DEBUG_MASK_PROCESS_DISCOVER);

						// For every setting
						for (int i = 0; i < numberOfSettings; i++) {
							// Send request for sensor setting request message
							result = baseIO.getSensorSettingNumberRequest(i, deviceAddress);

							// If a response is received
							if (result != null
									&& result.getCommandID() == 164) {
								// Get parameters
								settingItemNumber =
										result.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM);
								parameterID = result.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID);
								parameterValue = result.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA);
								parameterFlags = result.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_FLAGS);

								// Check if the id and value are present and if the
								// sensor setting item number is correct
								if (parameterID != null && parameterValue != null
										&& settingItemNumber != null
										&& settingItemNumber.getParameterData8BitUnsigned() == i) {
									// Convert the parameter to a new
									// WiSensysParameter
									newParam =
											new WiSensysParameter(parameterID
													.getParameterData16BitUnsigned(),
													parameterValue.getParameterData(),
													parameterValue.getParameterLength());
									// Flags are set only when the reply includes them.
									if (parameterFlags != null)
										newParam.setParameterFlags(parameterFlags
												.getParameterData8BitUnsigned());

									// ADd the newly retrieve setting to the
									// parameter list
									addParameter(newParam);

									Debug.println("SETTINGS " + getDeviceAddress()
											+ " - Refreshed setting: " + newParam, Debug.DEBUG_MASK_PROCESS_DISCOVER);
								} else {
									// Error
									if (!silentMode) {
										// A reply that fails the index or presence check is
										// dropped. Outside silent mode a modal dialog is shown,
										// which holds this loop until the user closes it.
										JOptionPane.showMessageDialog(
												SensorGraph.getSensorGraph(),
												Translation.format("couldnotretrievesettings",
														new String[] { toString() }),
												Translation.get("error"),
												JOptionPane.ERROR_MESSAGE);
									}
								}
							}
							// If error
							else if (result != null
									&& result.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
								if (!silentMode) {
									JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
											Translation.format("couldnotretrievesettingserror",
													new String[] {
															toString(),
															WiSensysFunctions.getErrorString(result) }),
											Translation.get("error"), JOptionPane.ERROR_MESSAGE);
								}
							}
							// If no response
							else {
								if (!silentMode) {
									JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
											Translation.format("couldnotretrievesettings",
													new String[] { toString() }),
											Translation.get("error"), JOptionPane.ERROR_MESSAGE);
								}
							}
						}
					}
					// If there was an error
					else if (result != null
							&& result.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
						if (!silentMode) {
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation
									.format(
											"couldnotretrievesettingserror",
											new String[] {
													toString(),
													WiSensysFunctions.getErrorString(result) }),
									Translation.get("error"), JOptionPane.ERROR_MESSAGE);
						}
					}
					// If no response
					else {
						if (!silentMode) {
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
									Translation.format("couldnotretrievesettings",
											new String[] { toString() }),
									Translation.get("error"), JOptionPane.ERROR_MESSAGE);
						}
					}
				} else {
					// Request all settings of the sensor
					for (WiSensysParameter p : parametersCopy) {
						// Each stored setting is passed to WiSensysUtilities.refreshParameter, and
						// channel-setting IDs 79 to 88 are then applied again to channels 0 to 9
						// through setDataChannel.
						WiSensysUtilities.refreshParameter(this, p);
						switch (p.getParameterID()) {
							case 79:
								setDataChannel(0, p.getParameterDataChannel12bytesStructure());
								break;

							case 80:
								setDataChannel(1, p.getParameterDataChannel12bytesStructure());
								break;

							case 81:
								setDataChannel(2, p.getParameterDataChannel12bytesStructure());
								break;

							case 82:
								setDataChannel(3, p.getParameterDataChannel12bytesStructure());
								break;

							case 83:
								setDataChannel(4, p.getParameterDataChannel12bytesStructure());
								break;

							case 84:
								setDataChannel(5, p.getParameterDataChannel12bytesStructure());
								break;

							case 85:
								setDataChannel(6, p.getParameterDataChannel12bytesStructure());
								break;

							case 86:
								setDataChannel(7, p.getParameterDataChannel12bytesStructure());
								break;

							case 87:
								setDataChannel(8, p.getParameterDataChannel12bytesStructure());
								break;

							case 88:
								setDataChannel(9, p.getParameterDataChannel12bytesStructure());
								break;
						}
						// One progress step per stored setting, matching the job maximum set
						// above.
						if (job != null)
							job.increaseValue();
					}
				}

				if (job != null) {
					SensorGraph.getJobDialog().removeJob(job);
				}
			}
		} finally {
			synchronized (RealtimeSensor.class) {
				SENSORS_REFRESHING--;
			}
		}
	}

	public SensorMessage getLastMessage() {
		return lastSensorMessage;
	}

	/**
	 * getLastMessage returns null until handleSensorMessage receives another non-null message.
	 */
	public void resetLastSensorMessage() {
		lastSensorMessage = null;
	}

	public void setRSSI(int rssi) {
		this.rssi = rssi;
	}

	public int getRSSI() {
		return rssi;
	}

	/**
	 * Sets the database ID of every channel of the current data type to 0.
	 */
	public void resetDataChannelDbID() {
		for (DataChannel c : dataType.getDataChannels()) {
			c.setDbDataChannelID(0);
		}
	}

	/**
	 * Get the DeviceAddress of the parent of this sensor
	 * 
	 * @return DeviceAddress object, or null if it could not be determined
	 */
	public DeviceAddress getParentDevice() {
		DeviceAddress d = null;

		// Any exception from the base lookup, including one from a null base, results in null.
		try {
			d = base.getParentDevice(this, getDeviceAddress());
		} catch (Exception e) {
			d = null;
		}

		return d;
	}

	/**
	 * True when at least one channel shows its time series; a data type with no channels gives
	 * false.
	 */
	public boolean isVisible() {
		boolean visible = false;
		for (DataChannel dc : getDataType().getDataChannels()) {
			if (dc.getTimeSeriesVisibility()) {
				visible = true;
				break;
			}
		}
		return visible;
	}

	/**
	 * Reads the volatile counter without the lock; true while any sensor's refresh is between its
	 * increment and its decrement.
	 */
	public static boolean isSensorsRefreshing() {
		return SENSORS_REFRESHING > 0;
	}
}
