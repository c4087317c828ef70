/*
 * Lists WiSensysEvent objects as a read-only six-column table: the id field, the event code in
 * hex, the timestamp, source, severity and description. getData hands out the backing list, so
 * callers change rows by editing it. Lookups for source, severity and description may throw. Each
 * is caught per cell and the exception message is shown in its place, so one bad event does not
 * stop the rest of the row from rendering.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.HexString;

@SuppressWarnings("serial")
class ModelEvents extends ToolTipTableModel {

	public static final String[] columns = new String[] {
			"#", Translation.get("id"), Translation.get("timestamp"), Translation.get("source"), Translation.get("severity"), Translation.get("event")
	};

	private final ArrayList<WiSensysEvent> data = new ArrayList<>();
	
	public ModelEvents() {
		
	}

	public ArrayList<WiSensysEvent> getData() {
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
		WiSensysEvent event = data.get(row);
		switch (column) {
			case 0: return "" + event.id;
			// The second argument asks HexString for four digits, shown after a 0x prefix.
			case 1: return "0x" + HexString.toHexString(event.getEvent(), 4);
			case 2:
				// A timestamp of zero or below gives an empty cell instead of a formatted date.
				if (event.getTimestamp() > 0) {
					return PHPDateFormat.formatDateTime(event.getTimestamp());
				} else {
					return null;
				}
			case 3:
				try {
					return event.getSource();
				} catch (Exception e) {
					return e.getMessage();
				}
			case 4:
				try {
					return event.getSeverity();
				} catch (Exception e) {
					return e.getMessage();
				}
			case 5:
				try {
					return event.getDescription();
				} catch (Exception e) {
					return e.getMessage();
				}
		}
		return null;
	}
	
	@Override
	public String getToolTipText(int column) {
		return columns[column];
	}

}
