/*
 * Table header whose tooltip shows the model's name for the column under the mouse.
 */
package nl.solvotra.swingx;

import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

import nl.solvotra.wisensys.sensorgraph.ToolTipTableModel;

import org.jdesktop.swingx.JXTableHeader;

class ToolTipHeader extends JXTableHeader {
	final ToolTipTableModel toolTipModel;

	public ToolTipHeader(final TableColumnModel model, final ToolTipTableModel toolTipModel) {
		super(model);
		this.toolTipModel = toolTipModel;
	}

	@Override
	public String getToolTipText(final MouseEvent e) {
		final int col = this.columnAtPoint(e.getPoint());
		final int modelCol = this.getTable().convertColumnIndexToModel(col);
		String retStr;
		// Any exception from the name lookup, such as for an out-of-range index, gives an empty
		// tooltip.
		try {
			retStr = this.toolTipModel.getColumnName(modelCol);
		} catch (final Exception e1) {
			retStr = "";
		}
		return retStr;
	}
}
