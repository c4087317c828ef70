package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;

/**
 * Single read-only column of sensor items. The cell value is the item itself, so the column class
 * taken from row 0 selects DialogEqualizeCellRenderer.
 */
@SuppressWarnings("serial")
class DialogEqualizeSensorTableModel extends ToolTipTableModel {

	public static final String[] columns = { Translation.get("sensor") };

	private final ArrayList<DialogEqualizeSensorTableItem> data = new ArrayList<DialogEqualizeSensorTableItem>();

	public DialogEqualizeSensorTableModel() {

	}

	/**
	 * Returns the live list; the caller fires the table event after changing it.
	 */
	public ArrayList<DialogEqualizeSensorTableItem> getData() {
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
		return data.get(row);
	}

	@Override
	public String getToolTipText(int column) {
		try {
			return columns[column];
		} catch (Exception e) {
			return "";
		}
	}
}
