/*
 * Lists BroadcastHostDevice entries as a read-only two-column table: the device name, then its IP
 * address as text from getHostAddress. Rows come from the live list returned by getData, which
 * callers fill.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;

/**
 * The host devices found by the TCP/IP search, one row each: name and IP address.
 */
@SuppressWarnings("serial")
class ModelTCPIPHostDevices extends ToolTipTableModel {

	public static final String[] columns = new String[] {
		Translation.get("name"),
		Translation.get("address"),
	};

	private final ArrayList<BroadcastHostDevice> data = new ArrayList<>();

	public ModelTCPIPHostDevices() {

	}

	public ArrayList<BroadcastHostDevice> getData() {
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
		BroadcastHostDevice device = data.get(row);
		// Columns past 1 fall through to the null below.
		switch (column) {
			case 0: return device.name;
			case 1: return device.address.getHostAddress();
		}
		return null;
	}

	@Override
	public String getToolTipText(int column) {
		// An out-of-range column throws here, where getValueAt gives null.
		return columns[column];
	}

}
