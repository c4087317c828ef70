package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import nl.solvotra.wisensys.protocol.HexString;

/**
 * Table model used during debug mask selection.
 * 
 */
class DebugMaskTableModel extends ToolTipTableModel {

	/**
	 * The collection of column names for this model.
	 */
	public static final String[] columns = { "", "Mask", "Description" };
	
	/**
	 * Contains the actual data.
	 */
	private final ArrayList<DebugMaskTableItem> data = new ArrayList<DebugMaskTableItem>();
	
	/**
	 * Constructor.
	 */
	public DebugMaskTableModel() {
		
	}
	
	/**
	 * @return Returns the data.
	 */
	public ArrayList<DebugMaskTableItem> getData() {
		// Returns the live list, not a copy. Changes made through it change what the table
		// reports.
		return data;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columns.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return data.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int columnIndex) {
		return columns[columnIndex];
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the check-box column 0 can be edited. Mask and description are read-only.
		boolean result = false;
		
		switch (columnIndex) {
		case 0:
			result = true;
			break;
	
		default:
			result = false;
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			// Values other than Boolean are ignored. A bad row index is caught and printed instead
			// of thrown.
			if (aValue instanceof Boolean) {
				try {
					getData().get(rowIndex).setEnabled((Boolean) aValue);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		default:
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object result = null;
		
		// Throws IndexOutOfBoundsException for a row outside 0 to getRowCount() - 1.
		final DebugMaskTableItem debugMaskTableItem = data.get(rowIndex);
		
		switch (columnIndex) {
		case 0:
			result = (Boolean) debugMaskTableItem.isEnabled();
			break;
		case 1:
			// The "0x" prefix is added here to the hex text of mask.value.
			result = "0x" + HexString.toHexString(debugMaskTableItem.mask.value, 4);
			break;
		case 2:
			result = debugMaskTableItem.mask.toString();
			break;
		default:
			result = null;
		}
	
		return result;
	}

	/* (non-Javadoc)
	 * @see ToolTipTableModel#getToolTipText(int)
	 */
	@Override
	public String getToolTipText(int columnIndex) {
	    try {
	        return getColumnName(columnIndex);
	    }
	    catch (Exception e) {
	    	// A column index outside the three columns yields null instead of an exception.
	    	return null;
	    }
	}

}
