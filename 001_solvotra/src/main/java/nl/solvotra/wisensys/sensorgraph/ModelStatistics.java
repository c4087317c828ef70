/*
 * Presents WiSensysStatistic entries as a three-column table of hex ID, description and value.
 * Rows are read straight from the list that getData returns, so whoever fills that list controls
 * the rows.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.HexString;

@SuppressWarnings("serial")
class ModelStatistics extends ToolTipTableModel {

	public static final String[] columns = new String[] {
			Translation.get("id"), Translation.get("description"), Translation.get("value")
	};

	private final ArrayList<WiSensysStatistic> data = new ArrayList<>();
	
	public ModelStatistics() {
		
	}

	public ArrayList<WiSensysStatistic> getData() {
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
	public Object getValueAt(int row, int column) {
		WiSensysStatistic statistic = data.get(row);
		switch (column) {
			// The ID is padded to four hex digits after a 0x prefix.
			case 0: return "0x" + HexString.toHexString(statistic.id, 4);
			case 1:
				try {
					// A description lookup that throws leaves the cell empty (null) and does not
					// abort rendering.
					return statistic.getDescription();
				} catch (Exception e) {
					return null;
				}
			case 2: return statistic.value;
		}
		return null;
	}
	
	@Override
	public String getToolTipText(int column) {
		return columns[column];
	}

}
