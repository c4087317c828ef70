/*
 * Read-only table model over a list of file entries, showing date, time, attributes, size and file
 * name in that column order, which differs from the item constructor's order. Rows come from the
 * list returned by getData, and no cell can be edited.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;

@SuppressWarnings("serial")
class SDFileListTableModel extends ToolTipTableModel
{
	public static final String[] columns = { Translation.get("date"),
											 Translation.get("time"),
											 Translation.get("sdfilelistdialog_filestable_columntitle_attributes"),
											 Translation.get("sdfilelistdialog_filestable_columntitle_size"),
											 Translation.get("sdfilelistdialog_filestable_columntitle_filename") };
	
	private final ArrayList<SDFileListTableItem> data = new ArrayList<SDFileListTableItem>();   
	
	public SDFileListTableModel()
	{
		
	}
	
	public ArrayList<SDFileListTableItem> getData()
	{
		return data;
	}
	
	// -------------------- TableModel -------------------- 
	public int getColumnCount()
	{
		return columns.length;
	}
	
	public int getRowCount()
	{
		return data.size();
	}
	
	public String getColumnName(int columnIndex)
	{
		return columns[columnIndex];
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
        return false;
    }
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		SDFileListTableItem item = data.get(rowIndex);
		
		switch(columnIndex)
		{
			case 0:
				return item.date;
			case 1:
				return item.time;
			case 2:
				return item.attribs;
			case 3:
				// The int size is boxed to an Integer for the table.
				return item.size;
			case 4:
				return item.name;
			default:
				return null;
		}
	}
	
	public String getToolTipText(int columnIndex)
	{
		try
		{
			// An index outside the five columns throws inside getColumnName and yields null, so no
			// tool tip is shown.
			return getColumnName(columnIndex);
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
