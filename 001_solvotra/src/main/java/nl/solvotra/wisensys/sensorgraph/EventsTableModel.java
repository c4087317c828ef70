/*
 * Read-only table model showing event messages as severity, time, source, title and text. The
 * timestamp column adds the consecutive count in parentheses when it is above 1, and a failing
 * sender lookup leaves the source cell empty.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.Date;
import java.util.LinkedList;

import nl.solvotra.translation.Translation;
import nl.solvotra.utilities.StringArray;

class EventsTableModel extends ToolTipTableModel
{
	public static final String[] columns = new String[]{Translation.get("summarypanel_columntitle_severity"), Translation.get("timestamp"), Translation.get("summarypanel_columntitle_source"),
			Translation.get("title"), Translation.get("value")};
	/**
	 * A LinkedList, so get(rowIndex) in getValueAt walks the list and costs time linear in the row
	 * index for each cell.
	 */
	private final LinkedList<EventMessage> data = new LinkedList<EventMessage>();

	/**
	 * Constructor
	 */
	public EventsTableModel()
	{
		super();
	}

	/**
	 * @return the data
	 */
	public LinkedList<EventMessage> getData()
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
		return false;
	}

	@Override
	public String getToolTipText(final int column)
	{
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
		final EventMessage em = this.getData().get(rowIndex);
		switch (columnIndex)
		{
			case 0:
				final StringArray result = new StringArray();
				result.addString(em.type.toString());
				return result;
			case 1:
				String str = "";
				final long messageTimestamp = em.timestamp;
				// The constructor sets the timestamp from currentTimeMillis, so this branch is the
				// usual one; with a count of 3 the cell reads the formatted date followed by "
				// (3)", while the other branch shows only "(3)".
				if (messageTimestamp > 0)
				{
					str += PHPDateFormat.formatDateTime(new Date(messageTimestamp));
					str += (em.getSequenceConsecutive() > 1 ? " (" + em.getSequenceConsecutive() + ")" : "");
				}
				else
				{
					str += (em.getSequenceConsecutive() > 1 ? "(" + em.getSequenceConsecutive() + ")" : "");
				}
				return str;

			case 2:
				try
				{
					// A null sender or a failing getSenderName gives a null, empty cell instead of
					// an exception.
					return em.sender.getSenderName();
				}
				catch (final Exception e)
				{
				}
				return null;
			case 3:
				return em.title;
			case 4:
				return em.text;
			default:
				return null;
		}
	}
}
