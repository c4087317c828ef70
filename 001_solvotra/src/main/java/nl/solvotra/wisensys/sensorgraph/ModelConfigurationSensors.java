/*
 * Shows a list of ItemConfigurationSensor entries as a table with three columns: the sensor, its
 * default type text and a selected checkbox. getData exposes the backing list itself, so rows
 * follow whatever callers put in it. Ticking the checkbox stores the flag on the item. It then
 * asks the configuration panel's all-sensors panel to refresh its parameters for that sensor's
 * base. No table event is fired here.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;

@SuppressWarnings("serial")
class ModelConfigurationSensors extends ToolTipTableModel {

	public static final String[] columns = new String[]{
		Translation.get("sensor"),
		Translation.get("sensorpanel_columntitle_sensortype"),
		Translation.get("selected")
	};
	
	private final ArrayList<ItemConfigurationSensor> data = new ArrayList<>();
	
	public ModelConfigurationSensors() {}
	
	public ArrayList<ItemConfigurationSensor> getData() {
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
		switch (column) {
			case 2: return true;
			default: return false;
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		ItemConfigurationSensor item = data.get(row);
		switch (column) {
			case 0: return item.getSensor();
			// The type text is derived from the device address each time, not stored on the item.
			case 1: return Sensor.getDefaultSensorTypeString(item.getSensor().getDeviceAddress());
			case 2: return item.isSelected();
		}
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		ItemConfigurationSensor item = data.get(row);
		
		switch (column) {
			case 2:
				// Selected
				if (value instanceof Boolean) {
					item.setSelected((Boolean) value);
				}
				
				// This runs even if the value was not a Boolean, so every edit of this column
				// triggers the refresh.
				PanelConfiguration.getSensorAllPanel().updateParameters(item.getSensor().getBase());
				
				break;
		}
	}
	
	@Override
	public String getToolTipText(int column) {
		try {
			// An out-of-range column makes the array lookup in getColumnName throw; that is caught
			// and turned into null.
			return getColumnName(column);
		} catch (Exception e) {
			return null;
		}
	}

}
