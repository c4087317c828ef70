/*
 * Shows a read-only table of SensorState rows with device address, friendly name, parent gateway
 * and a status column. The status cell is a new StringArray built on each call from two nullable
 * Boolean flags, out of range and broadcasting. It may therefore hold none, one or both translated
 * labels. getData returns the backing list, which callers fill directly.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;
import nl.solvotra.utilities.StringArray;

@SuppressWarnings("serial")
class ModelSensorState extends ToolTipTableModel {

	public static final String[] columns = new String[] {
		Translation.get("address"),
		Translation.get("sensor"),
		Translation.get("gateway"),
		Translation.get("status"),
	};
	
	private final ArrayList<SensorState> data = new ArrayList<>();
	
	public ModelSensorState() {
		
	}
	
	public ArrayList<SensorState> getData() {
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
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		SensorState sensorState = data.get(row);
		switch (column) {
			case 0: return sensorState.sensor.getDeviceAddress().toString();
			case 1: return sensorState.sensor.getFriendlyName();
			// A missing parent device shows the translated "na" text.
			case 2: return sensorState.parentDevice != null ? sensorState.parentDevice.toString() : Translation.get("na");
			case 3:
				StringArray out = new StringArray();
				
				// The null checks keep unboxing of an unknown flag from throwing; null is treated
				// like false.
				if (sensorState.isOutOfRange != null && sensorState.isOutOfRange) {
					out.addString(Translation.get("status_norange"));
				}
				
				if (sensorState.isBroadcasting != null && sensorState.isBroadcasting) {
					out.addString(Translation.get("status_broadcasting"));
				}
				return out;
		}
		return null;
	}
	
	@Override
	public String getToolTipText(int column) {
		return columns[column];
	}

}
