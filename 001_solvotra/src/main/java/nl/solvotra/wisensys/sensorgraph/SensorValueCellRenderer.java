/*
 * Renders SensorValue cells as right-aligned text from SensorValue.toString on top of the SwingX
 * default table renderer. Other values are left exactly as the default renders them.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;

class SensorValueCellRenderer extends DefaultTableRenderer {

	public SensorValueCellRenderer() {
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Both checks are needed: the default component may not be a JLabel, and other columns
		// pass other value types.
		if (c instanceof JLabel && value instanceof SensorValue) {
			JLabel label = (JLabel)c;
			SensorValue sensorValue = (SensorValue)value;
			
			label.setHorizontalAlignment(JLabel.RIGHT);
			label.setText(sensorValue.toString());
			
			return label;
		}
		
		return c;
	}
	
}
