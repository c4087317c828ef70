/*
 * Renders equalize-table cells that hold a sensor table item. Selected items show a tick icon with
 * bold text, and unselected ones a faded tick with plain text, both labelled with the item's text.
 * Other values, or a non-label component from the SwingX default renderer, are returned unchanged.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;

class DialogEqualizeCellRenderer extends DefaultTableRenderer{

	public DialogEqualizeCellRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if(component instanceof JLabel && value instanceof DialogEqualizeSensorTableItem) {
			JLabel label = (JLabel) component;
			DialogEqualizeSensorTableItem item = (DialogEqualizeSensorTableItem) value;

			label.setIcon(item.isSelected()?WiSensysIcon.TICK.getImageIcon() : WiSensysIcon.TICK_FADED.getImageIcon());
			label.setFont(label.getFont().deriveFont(item.isSelected() ? Font.BOLD : Font.PLAIN));
			label.setText(item.toString());

			return label;
		} else {
			return component;
		}
	}
}
