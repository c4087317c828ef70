/*
 * Table model over a list of sensor data channel items, with an editable in-use checkbox in column
 * 0 and read-only columns for device ID, sensor name, channel title and the title of the channel's
 * current equation. Callers fill the list returned by getData and must fire a change event
 * themselves; setValueAt writes the in-use flag back into the item and fires a cell update.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;

class EquationSensorsTableModel extends ToolTipTableModel
{
	/**
	 * Titles are translated once, when the class is loaded, so a later language change does not
	 * reach them.
	 */
	public static final String[] columns = new String[]{Translation.get("viewequationeditdialog_sensortable_columntitle_inuse"), Translation.get("id"), Translation.get("sensor"), Translation.get("datachannel"),
			Translation.get("viewequationeditdialog_sensortable_columntitle_current")};
	private final ArrayList<SensorDataChannelListItem> data = new ArrayList<SensorDataChannelListItem>();

	/**
	 * Constructor
	 */
	public EquationSensorsTableModel()
	{
		super();
	}

	/**
	 * @return the data
	 */
	public ArrayList<SensorDataChannelListItem> getData()
	{
		return this.data;
	}

	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public int getRowCount()
	{
		return this.getData().size();
	}

	@Override
	public String getColumnName(final int columnIndex)
	{
		return columns[columnIndex];
	}

	@Override
	public boolean isCellEditable(final int row, final int col)
	{
		switch (col)
		{
			case 0:
				return true;
			default:
				return false;
		}
	}

	@Override
	public String getToolTipText(final int column)
	{
		// An out-of-range column makes getColumnName throw, which is caught so the tooltip is
		// null.
		try
		{
			return this.getColumnName(column);
		}
		catch (final Exception e)
		{
		}
		return null;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final SensorDataChannelListItem item = this.getData().get(rowIndex);

		switch (columnIndex)
		{
			case 0:
				return item.isInUse();
			case 1:
				return item.dataChannel.getDataType().getSensor().getDeviceAddress().getDeviceID();
			case 2:
				return item.dataChannel.getDataType().getSensor().getFriendlyName();
			case 3:
				return item.dataChannel.getTitle();
			case 4:
				return item.dataChannel.getEquation().getTitle();
			default:
				return null;
		}
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
	{
		final SensorDataChannelListItem item = this.getData().get(rowIndex);

		switch (columnIndex)
		{
			case 0:
				// The value is cast to Boolean, so column 0 only takes Boolean input.
				item.setIsInUse((Boolean) aValue);
				break;
			default:
				break;

		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
