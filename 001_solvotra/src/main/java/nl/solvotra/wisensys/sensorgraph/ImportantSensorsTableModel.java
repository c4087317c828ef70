/*
 * Table model for a list of data channels, one row per channel and one column per translated
 * title. Each cell is read from the channel or from the realtime sensor of its data type. The
 * sample time and value columns are empty for channels that are not configured.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.LinkedList;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

class ImportantSensorsTableModel extends ToolTipTableModel {

	/**
	 * Translated once, when the class loads; changing the language later does not change these
	 * titles.
	 */
	public final static String[] columns = new String[] { Translation.get("status"), Translation.get("rssi"), Translation.get("basestation"), Translation.get("id"), Translation.get("sensorpanel_columntitle_sensortype"), Translation.get("name"), Translation.get("sensorpanel_columntitle_lastsampletime"), Translation.get("sensorpanel_columntitle_lastsample"), Translation.get("sensorpanel_columntitle_minsampletime"), Translation.get("sensorpanel_columntitle_minsample"), Translation.get("sensorpanel_columntitle_maxsampletime"), Translation.get("sensorpanel_columntitle_maxsample") };

	private final LinkedList<DataChannel> data;

	public ImportantSensorsTableModel() {
		data = new LinkedList<DataChannel>();
	}

	/**
	 * The live list: the model keeps no copy, so changes made through it are what the table shows.
	 */
	public LinkedList<DataChannel> getData() {
		return data;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final DataChannel dataChannel = data.get(rowIndex);
		// The cast assumes each channel's sensor is a RealtimeSensor.
		RealtimeSensor sensor = (RealtimeSensor) dataChannel.getDataType().getSensor();

		switch (columnIndex) {
			case 0: return SensorTableModel.getStatusString(dataChannel);
			case 1: return SensorTableModel.getRxPowerBar(dataChannel);
			case 2: return sensor.getBase().toString();
			case 3: return sensor.getDeviceAddress().getDeviceID();
			case 4: return Sensor.getDefaultSensorTypeString(sensor.getDeviceAddress());
			case 5: return sensor.getFriendlyName();
			// Columns 6 to 11 give null for an unconfigured channel, which leaves the cell blank.
			case 6: return dataChannel.isNotConfigured() == false ? dataChannel.getSampleTimestampString() : null;
			case 7: return dataChannel.isNotConfigured() == false ? dataChannel.getLastSampleString() : null;
			case 8: return dataChannel.isNotConfigured() == false ? dataChannel.getLowestSampleTimestampString() : null;
			case 9: return dataChannel.isNotConfigured() == false ? dataChannel.getLowestSampleString() : null;
			case 10: return dataChannel.isNotConfigured() == false ? dataChannel.getHighestSampleTimestampString() : null;
			case 11: return dataChannel.isNotConfigured() == false ? dataChannel.getHighestSampleString() : null;
		}

		// Reached only for an index past 11.
		return null;
	}
	
	@Override
	public String getToolTipText(int column) {
		// An index outside the titles throws inside getColumnName; the exception is caught here
		// and null is returned.
		try {
			return getColumnName(column);
		} catch(Exception exept) {
			return null;
		}
	}

}
