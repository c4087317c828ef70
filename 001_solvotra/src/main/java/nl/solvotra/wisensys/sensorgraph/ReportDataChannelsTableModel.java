/*
 * Backs a table that lists data channels, with a selection checkbox in column 0 and read-only base
 * station, sensor and equation title columns. Rows come straight from the list returned by
 * getData, so row count and values follow whatever that list holds, and only the selected flag can
 * be changed through the table.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;

@SuppressWarnings("serial")
class ReportDataChannelsTableModel extends ToolTipTableModel
{
	/**
	 * Titles are looked up once, when the class is initialised, and this one array drives column
	 * count, names and tool tips.
	 */
	public static final String[] columns = { Translation.get("reporteditdialog_datachannelstable_columntitle_selected"), Translation.get("basestation"), Translation.get("sensor"), Translation.get("datachannel") };
	
	private final ArrayList<DataChannelTableItem> data = new ArrayList<DataChannelTableItem>(); 
	
	public ReportDataChannelsTableModel()
	{
		
	}
	
	public ArrayList<DataChannelTableItem> getData()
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
		switch(columnIndex)
		{
			case 0:
				return true;
			case 1:
			case 2:
			case 3:
				return false;
		}
		
		return false;
    }
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		DataChannelTableItem item = data.get(rowIndex);
		
		switch(columnIndex)
		{
			case 0:
				return item.isSelected();
			case 1:
				// A real-time sensor shows its base station here; any other sensor appears in both
				// column 1 and column 2.
				if(item.dataChannel.getDataType().getSensor() instanceof RealtimeSensor)
					return (((RealtimeSensor)(item.dataChannel.getDataType().getSensor())).getBase());
				
				// Not a real-time sensor: show the sensor itself
				return item.dataChannel.getDataType().getSensor();
			case 2:
				return item.dataChannel.getDataType().getSensor();
			case 3:
				return item.dataChannel.getEquation().getTitle();
			default:
				return null;
		}
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		DataChannelTableItem item = getData().get(rowIndex);
		
        switch(columnIndex)
        {
	        case 0:
	        	// Column 0 is the only editable cell, so value is expected to be a Boolean; other
	        	// columns are left unchanged but are still announced as updated.
	        	item.setSelected((Boolean)value);
	        	break;
        }
        
        fireTableCellUpdated(rowIndex, columnIndex);
	}
	
	public String getToolTipText(int columnIndex)
	{
		try
		{
			return getColumnName(columnIndex);
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
