/*
 * Shows one column, headed by the translated graph title, with each row giving a Graph's title.
 * Rows are read straight from the list that getData hands out, so callers add or remove graphs
 * there and the row count follows that list's size.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;

/**
 * Read-only rows of graphs, one per list entry, showing the graph title.
 */
class GraphTableModel extends ToolTipTableModel
{
	public static final String[] columns = new String[]{Translation.get("viewpanel_graphtable_columntitle_graph")};
	private final ArrayList<Graph> data = new ArrayList<Graph>();

	public GraphTableModel()
	{
		super();
	}

	/**
	 * @return the data
	 */
	public ArrayList<Graph> getData()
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
		// An out-of-range column makes getColumnName throw; the exception is swallowed and null
		// becomes the tooltip.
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
		final Graph graph = this.getData().get(rowIndex);

		// Only column 0 exists; any other index gives null.
		switch (columnIndex)
		{
			case 0:
				return graph.getTitle();
			default:
				return null;
		}
	}
}
