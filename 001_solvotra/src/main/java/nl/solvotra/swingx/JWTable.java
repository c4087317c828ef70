/*
 * Sets up a SwingX table over a ToolTipTableModel with a tooltip header, fixed column order, no
 * sorting and single-row selection, and stores each column's visibility and width in
 * Settings.User. Keys are the prefix plus the model column index, with "_W" added for width. A
 * null prefix makes loadConfig and saveConfig do nothing. addDefaultHiddenColumn must run before
 * loadConfig for its default to apply. A cell value that is itself a sensor renderer draws its own
 * cell.
 */
package nl.solvotra.swingx;

import java.util.ArrayList;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import nl.solvotra.wisensys.sensorgraph.MyColor;
import nl.solvotra.wisensys.sensorgraph.SensorTableAppearanceRenderer;
import nl.solvotra.wisensys.sensorgraph.SensorTableSignalStrengthRenderer;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.ToolTipTableModel;

import org.jdesktop.swingx.JXTable;

public class JWTable extends JXTable {

	public static final int DEFAULT_WIDTH = 30;

	public static final int INDICATOR_WIDTH = 18;
	protected final ToolTipTableModel model;

	protected final String prefix;

	/**
	 * Model indices of the columns that start hidden when no visibility has been saved.
	 */
	private final ArrayList<Integer> defaultHiddenColumns;

	@SuppressWarnings("unchecked")
	public JWTable(final ToolTipTableModel model, final String prefix) {
		super(model);

		this.model = model;
		this.prefix = prefix;
		this.defaultHiddenColumns = new ArrayList(1);

		this.setTableHeader(new ToolTipHeader(this.getColumnModel(), this.model));
		this.getTableHeader().setReorderingAllowed(false);
        this.setOpaque(false);
		this.setSortable(false);
		this.setColumnControlVisible(false);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setGridColor(MyColor.VERY_LIGHT_GRAY);
		this.setFillsViewportHeight(false);
		this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		this.putClientProperty("useDTCRColorMemoryHack", null);
	}

	/**
	 * Negative indices and duplicates are ignored.
	 */
	public void addDefaultHiddenColumn(final int i) {
		if (!this.defaultHiddenColumns.contains(i) && i >= 0) {
			this.defaultHiddenColumns.add(i);
		}
	}

	public void loadConfig() {
		if (this.prefix != null) {
			for (int i = 0; i < this.model.getColumnCount(); i++) {
				final int j = i;
				final int viewIndex = this.convertColumnIndexToView(j);
				// Example: prefix "t" and column 2 read "t2_W" for the width and "t2" for
				// visibility; missing keys give 30 pixels and visible, or hidden if column 2 is
				// default-hidden.
				final int width = Settings.User.getInt(this.prefix + j + "_W", JWTable.DEFAULT_WIDTH);
				boolean visible;
				if (this.defaultHiddenColumns.contains(j)) {
					visible = Settings.User.getBoolean(this.prefix + j, false);
				} else {
					visible = Settings.User.getBoolean(this.prefix + j, true);
				}
				// A column missing from the view, where conversion gives -1, is left untouched.
				if (viewIndex >= 0) {
					this.getColumnExt(viewIndex).setPreferredWidth(width);
					this.getColumnExt(viewIndex).setVisible(visible);
				}
			}
		}
	}

	public void saveConfig() {
		if (this.prefix != null) {
			for (int i = 0; i < this.model.getColumnCount(); i++) {
				final int j = i;
				final int viewIndex = this.convertColumnIndexToView(j);
				if (viewIndex > -1) {
					Settings.User.setBoolean(this.prefix + j, this.getColumnExt(viewIndex).isVisible());
					Settings.User.setInt(this.prefix + j + "_W", this.getColumnExt(viewIndex).getWidth());
				} else {
					Settings.User.setBoolean(this.prefix + j, false);
					Settings.User.setInt(this.prefix + j + "_W", JWTable.DEFAULT_WIDTH);
				}
			}
		}
	}

	@Override
	public TableCellRenderer getCellRenderer(final int row, final int column) {
		// The model is queried directly, so view indices are converted to model indices first.
		final int convertedColumn = this.convertColumnIndexToModel(column);
		final int convertedRow = this.convertRowIndexToModel(row);
		final Object value = this.getModel().getValueAt(convertedRow, convertedColumn);
		if (value instanceof SensorTableAppearanceRenderer) {
			return (SensorTableAppearanceRenderer) value;
		} else if (value instanceof SensorTableSignalStrengthRenderer) {
			return (SensorTableSignalStrengthRenderer) value;
		} else {
			return super.getCellRenderer(row, column);
		}
	}

	public ToolTipTableModel getToolTipTableModel() {
		return this.model;
	}

	@Override
	public void removeNotify() {
		// Ends any edit before the table leaves its hierarchy, so no editor component stays
		// attached.
		if (this.isEditing()) {
			this.removeEditor();
		}
		super.removeNotify();
	}
}
