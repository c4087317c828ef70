/*
 * Table model with one row per DataChannel in a list shared through getData, and sixteen columns
 * whose translated headers are resolved once when the class loads. getValueAt casts each channel's
 * sensor to RealtimeSensor and maps the column index to status strings, signal strength,
 * visibility, identity text or sample values, returning null on any failure. Sample and timestamp
 * columns stay empty unless the channel is configured and valid and its sensor has data. Only the
 * visibility column is editable, and setValueAt writes it back to the channel.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.Date;

import nl.solvotra.translation.Translation;
import nl.solvotra.utilities.StringArray;
import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueAutoFormatter;

class SensorTableModel extends ToolTipTableModel {

	private static final String[] columns = new String[] {
		Translation.get("status"),
		Translation.get("rssi"),
		Translation.get("sensorpanel_columntitle_visible"),
		Translation.get("sensorpanel_columntitle_appearance"),
		Translation.get("basestation"),
		Translation.get("id"),
		Translation.get("sensorpanel_columntitle_sensortype"),
		Translation.get("name"),
		Translation.get("datachannel"),
		Translation.get("sensorpanel_columntitle_lastsampletime"),
		Translation.get("sensorpanel_columntitle_lastsample"),
		Translation.get("sensorpanel_columntitle_minsampletime"),
		Translation.get("sensorpanel_columntitle_minsample"),
		Translation.get("sensorpanel_columntitle_maxsampletime"),
		Translation.get("sensorpanel_columntitle_maxsample"),
		Translation.get("information")
	};
	
	private final ArrayList<DataChannel> data = new ArrayList<DataChannel>();
	
	public SensorTableModel() {
	}
	
	/**
	 * Returns the live backing list; this class fires no table events when callers change it.
	 */
	public ArrayList<DataChannel> getData() {
		return data;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}
	
	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	/**
	 * Builds the info column text from the sensor's last message. It stays empty with no message,
	 * when out of range, for command IDs other than 1 and 51, and for non-realtime data with none
	 * of the missing-data codes.
	 */
	private String getLastMessageString (RealtimeSensor sensor) {
		SensorMessage lastMessage = sensor.getLastMessage();
		long lastMissingMessageTimestamp = sensor.getDataType().getLastMissedDataTimestamp();
		
		String s = "";
		if (lastMessage != null && !sensor.isOutOfRange()) {
			String lastMessageTime = PHPDateFormat.formatTime(new Date(lastMessage.getTimestamp()));
			switch (lastMessage.getCommandID()) {
			
				case 1: // sensor data
					// 0x80: realtime, 0x20: alarm 1, 0x10: alarm 2
					if ( (lastMessage.getSensorDataFlags() & 0x80) != 0) {
						// Flag bits combine, so flags 0xA0 give the realtime text followed by
						// alarm 1.
						s = lastMessageTime + " - " + Translation.get("flags_realtime");
						if ( (lastMessage.getSensorDataFlags() & 0x20) == 0x20) {
							s += ", " + Translation.get("flags_alarm1");
						}
						if ( (lastMessage.getSensorDataFlags() & 0x10) == 0x10) {
							s += ", " + Translation.get("flags_alarm2");
						}
					} else if (lastMissingMessageTimestamp > 0l) {
						// Without the realtime bit, the missed-data timestamp selects the text: a
						// positive value is shown as a date, and -1 and -2 pick the discarding and
						// queueing texts.
						s = lastMessageTime + " - " + Translation.format("flags_receivingmissingdata", new String[] { PHPDateFormat.formatDateTime(lastMissingMessageTimestamp) });
					} else if (lastMissingMessageTimestamp == -1l) {
						s = lastMessageTime + " - " + Translation.get("flags_discardingmissingdata");
					} else if (lastMissingMessageTimestamp == -2l) {
						s = lastMessageTime + " - " + Translation.get("flags_queueingmissingdata");
					}
					break;
					
				case 51: // heartbeat
					try {
						int[] ints = lastMessage.getIntegerValuesArray(false);
						// A heartbeat needs exactly three integers; the second and third are
						// integer-divided by 60, so 3599 shows as 59.
						if (ints.length == 3) {
							s = lastMessageTime + " - " + Translation.format("flags_heartbeat", new String[] { String.valueOf(ints[1] / 60), String.valueOf(ints[2] / 60) });
						} else {
							s = lastMessageTime + " - " + Translation.get("error");
						}
					} catch (Exception e) {
						// Errors from reading the values show in the cell instead of propagating.
						s = lastMessageTime + " - " + Translation.get("error") + " - " + e.getMessage();
					}
					break;
					
				default:
					break;
				
			}
		}
		return s;
	}
	
	/**
	 * Returns null, an empty cell, unless the sensor is a RealtimeSensor with a last message, is
	 * in range and has a non-negative RSSI.
	 */
	public static Integer getRxPowerBar(DataChannel dataChannel) {
		Integer i = null;

		RealtimeSensor sensor = null;
		Sensor sensorIn = dataChannel.getDataType().getSensor();
		if (sensorIn instanceof RealtimeSensor) {
			sensor = (RealtimeSensor)sensorIn;
			if (sensor.getLastMessage() != null && !sensor.isOutOfRange()) {
				int rssi = sensor.getRSSI();
				if (rssi >= 0) {
					i = rssi;
				}
			}

		}	
		return i;
	}

	/**
	 * Collects every applicable status in this order: device-unique status, alarm, out of range,
	 * not configured, invalid value. The result is empty when none apply, and the cast throws for
	 * non-realtime sensors.
	 */
	public static StringArray getStatusString (DataChannel dataChannel) {
		RealtimeSensor sensor = (RealtimeSensor)dataChannel.getDataType().getSensor();

		StringArray s = new StringArray();
		
		if (sensor instanceof RealtimeAutoParingSensor) {
			WiSensysProtocol.DeviceUniqueStatus deviceUniqueStatus = ((RealtimeAutoParingSensor)sensor).getDeviceUniqueStatus();
			switch (deviceUniqueStatus) { 
			
			case UNKNOWN:
			case CONNECTING:
			case NOT_DETECTED:
				// Only these three states add text, looked up by a key built from the status
				// value.
				String deviceUniqueString = Translation.get("device_unique_status_" + ((RealtimeAutoParingSensor)sensor).getDeviceUniqueStatus().getValue());
				s.addString(deviceUniqueString);
				break;
				
			default:
				break;
			
			}
		}
		// Alarm shows only once the sensor has data as well as an exceeded trip value.
		if ( sensor.isTripValueExceeded() && sensor.hasData() ) {
			s.addString(Translation.get("status_alarm"));
		}
		if ( sensor.isOutOfRange() ) {
			s.addString(Translation.get("status_norange"));
		}
		if ( dataChannel.isNotConfigured() ) {
			s.addString(Translation.get("status_notconfigured"));
		}
		if ( dataChannel.isValueInvalid() ) {
			s.addString(Translation.get("status_invalidvalue"));
		}

		return s;
	}
	
	/**
	 * Any exception, including a bad row index or a sensor that is not a RealtimeSensor, yields
	 * null for the cell.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			DataChannel dataChannel = data.get(rowIndex);
			RealtimeSensor sensor = (RealtimeSensor)dataChannel.getDataType().getSensor();
			ValueAutoFormatter timeSeriesValueFormatter = dataChannel.getValueFormatter();
			String unit = dataChannel.getUnit();

			boolean notConfigured = dataChannel.isNotConfigured();
			boolean valueInvalid = dataChannel.isValueInvalid();
			boolean hasData = sensor.hasData();
			
			switch (columnIndex) {
			case 0: // status
				return getStatusString(dataChannel);
			case 1: // rssi
				return getRxPowerBar(dataChannel);
			case 2: // visible
				return dataChannel.getTimeSeriesVisibility();
			case 3: // Timeseries appearance
				// A new renderer is built on every call, bound to this row's channel.
				SensorTableAppearanceRenderer sensorTableAppearanceRenderer = new SensorTableAppearanceRenderer(dataChannel);
				return sensorTableAppearanceRenderer;
			case 4: // base station
				return sensor.getBase().toString();
			case 5: // id
				return sensor.getDeviceAddress().getDeviceID();
			case 6: // sensor type
				return Sensor.getDefaultSensorTypeString(sensor.getDeviceAddress());
			case 7: // name
				return sensor.getFriendlyName();
			case 8: // data channel
				return dataChannel;
			case 9: // sampletime
				// Columns 9 to 14 share this guard, so a channel that is unconfigured, invalid or
				// without data shows empty cells.
				return !notConfigured && !valueInvalid && hasData ? dataChannel.getSampleTimestampString() : null;
			case 10: // sample
				// Values are wrapped in SensorValue so sorting compares numbers and
				// SensorValueCellRenderer can right-align the formatted text.
				return !notConfigured && !valueInvalid && hasData ? new SensorValue( dataChannel.getLastEquatedValue(), unit, timeSeriesValueFormatter) : null;
			case 11: // min sampletime
				return !notConfigured && !valueInvalid && hasData ? dataChannel.getLowestSampleTimestampString() : null;
			case 12: // min sample
				return !notConfigured && !valueInvalid && hasData ? new SensorValue( dataChannel.getLowestEquatedSample(), unit, timeSeriesValueFormatter) : null;
			case 13: // max sampletime
				return !notConfigured && !valueInvalid && hasData ? dataChannel.getHighestSampleTimestampString() : null;
			case 14: // max sample
				return !notConfigured && !valueInvalid && hasData ? new SensorValue( dataChannel.getHighestEquatedSample(), unit, timeSeriesValueFormatter) : null;
			case 15: // info
				return getLastMessageString(sensor);
			default:
				break;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

        switch (columnIndex) {
        case 2: // Visible
            return true;
        default:
            return false;
        }
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// A non-Boolean value for column 2 throws before the update event fires; other columns
		// only fire the event.
		DataChannel dataChannel = data.get(rowIndex);

		Boolean visibleValue;
		
        switch (columnIndex) {
        case 2: // Visible
			visibleValue = (Boolean)aValue;
        	dataChannel.setTimeSeriesVisibility(visibleValue);
        	break;
        default:
        	break;
		}
        
		fireTableCellUpdated(rowIndex, columnIndex);
	}
	
	@Override
	public String getToolTipText(int row) {
		try {
			return columns[row];
		} catch (Exception e) {
		}
		return null;
	}
	
	public RowEditorModel editor;
	
}
