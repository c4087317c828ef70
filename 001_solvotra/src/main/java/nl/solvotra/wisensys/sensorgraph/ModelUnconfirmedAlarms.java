/*
 * Shows LoggedAlarm entries as a read-only table of alarm ID, trigger time and trigger message.
 * Rows are read from the list returned by getData, so whoever fills that list decides which alarms
 * appear. Every cell reports not editable, and setValueAt discards whatever it is given.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;

@SuppressWarnings("serial")
class ModelUnconfirmedAlarms extends ToolTipTableModel {

	public static final String[] columns = new String[]{
		Translation.get("alarmslogdialog_columntitle_id"),
		Translation.get("alarmslogdialog_columntitle_triggered"),
		Translation.get("alarmslogdialog_columntitle_message")
	};
	
	private final ArrayList<LoggedAlarm> data = new ArrayList<>();
	
	public ModelUnconfirmedAlarms() {}
	
	public ArrayList<LoggedAlarm> getData() {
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
			default: return false;
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		LoggedAlarm alarm = data.get(row);
		switch (column) {
			case 0: return alarm.id;
			case 1: return PHPDateFormat.formatDateTime(alarm.timestampTriggered);
			// A null message shows as an empty string rather than null.
			case 2: return alarm.messageTriggered != null ? alarm.messageTriggered : "";
		}
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		
	}
	
	@Override
	public String getToolTipText(int column) {
		try {
			// An out-of-range column index is caught and gives an empty tooltip.
			return columns[column];
		} catch (Exception e) {
			return "";
		}
	}

}
