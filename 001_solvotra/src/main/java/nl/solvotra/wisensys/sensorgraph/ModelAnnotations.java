/*
 * Presents a list of LoggedAnnotation objects as a three-column table: a selection checkbox, the
 * formatted timestamp and the text. getData returns the model's own backing list, so callers fill
 * or clear it directly and row numbers index into it. Edits flow back through setValueAt, which
 * either sets the annotation's selected flag or replaces its text and marks it updated. It then
 * notifies listeners for that cell.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.Date;

import nl.solvotra.translation.Translation;

@SuppressWarnings("serial")
class ModelAnnotations extends ToolTipTableModel {

	public static final String[] columns = new String[]{
		Translation.get("select"),
		Translation.get("timestamp"),
		Translation.get("value"),
	};
	
	private final ArrayList<LoggedAnnotation> data = new ArrayList<>();
	
	public ModelAnnotations() {
		
	}
	
	public ArrayList<LoggedAnnotation> getData() {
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
	public boolean isCellEditable(int row, int column) {
		// Only the checkbox and text columns are editable; the timestamp column is read-only.
		switch (column) {
			case 0: return true;
			case 2: return true;
			default: return false;
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		LoggedAnnotation loggedAnnotation = data.get(row);
		switch (column) {
			case 0: return loggedAnnotation.isSelected();
			case 1:
				return PHPDateFormat.formatDateTime(new Date(loggedAnnotation.getTimestamp()));
			case 2: return loggedAnnotation.getAnnotationText();
		}
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		LoggedAnnotation loggedAnnotation = data.get(row);
		switch (column) {
			case 0:
				// Selected
				if (value instanceof Boolean) {
					loggedAnnotation.markSelected((Boolean) value);
				}
				break;
			case 2:
				// Edit
				if (value instanceof String) {
					loggedAnnotation.setAnnotationText((String) value);
					loggedAnnotation.markUpdated(true);
				}
				break;
		}
		
		// Notify the table the data is updated
		fireTableCellUpdated(row, column);
	}
	
	@Override
	public String getToolTipText(int column) {
		return columns[column];
	}

}
