/*
 * Read-only table model listing linear equations with columns for title, translated value type,
 * graph title, unit and formula text. DialogViews fills the list through getData and relies on
 * column 3 being the unit column when it fixes that column's width.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.equation.EquationLinear;

class EquationTableModel extends ToolTipTableModel
{
	/**
	 * Translated once at class load; the order here fixes the column indexes used by getValueAt
	 * and DialogViews.
	 */
	public static final String[] columns = new String[]{Translation.get("viewpanel_equationtable_columntitle_equation"), Translation.get("viewpanel_equationtable_columntitle_datatype"),
			Translation.get("viewpanel_equationtable_columntitle_graph"), Translation.get("viewpanel_equationtable_columntitle_unit"), Translation.get("viewpanel_equationtable_columntitle_formula")};
	private final ArrayList<EquationLinear> data = new ArrayList<EquationLinear>();

	/**
	 * Constructor
	 */
	public EquationTableModel()
	{
		super();
	}

	/**
	 * @return the data
	 */
	public ArrayList<EquationLinear> getData()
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
			// getColumnName throws for a column outside the array; that is caught and null is
			// returned.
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
		// Rows are read through the Equation type, so every column uses only methods declared
		// there.
		final Equation conv = this.getData().get(rowIndex);

		switch (columnIndex)
		{
			case 0:
				return conv.getTitle();
			case 1:
				return conv.getValueType().getValType().toStringTranslated();
			case 2:
				return conv.getGraph().getTitle();
			case 3:
				return conv.getUnit();
			case 4:
				return conv.getFormulaString();
			default:
				return null;
		}
	}
}
