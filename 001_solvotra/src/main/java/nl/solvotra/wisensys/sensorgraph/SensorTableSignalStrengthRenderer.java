/*
 * Cell renderer showing the given text beside a 5-pixel-wide bar whose height is the given
 * fraction of the cell height. The bar is drawn in the given color over a white or explicitly set
 * background, and the cell value is ignored.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXLabel;

public class SensorTableSignalStrengthRenderer extends JXLabel implements TableCellRenderer {
	
	private final double percentage;
	private final Color color;

	public SensorTableSignalStrengthRenderer (double percentage, Color color, String toolTipText) {
		this.percentage = percentage;
		this.color = color;
		setText(toolTipText);
        // Not opaque, so super.paint keeps the bar instead of filling the background; the 10-pixel
        // left border keeps the text clear of the bar.
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		return this;
	}
	
	@Override
	public void paint(Graphics g) {
		try {
			Graphics2D g2 = (Graphics2D)g;
			// Truncated to whole pixels: a 20-pixel cell at 0.6 gets a 12-pixel bar starting at y
			// = 8.
			int height = (int)(this.getHeight() * percentage);
			
			if (getBackground() instanceof ColorUIResource) {
				g2.setColor(Color.WHITE);
			} else {
				g2.setColor(getBackground());
			}
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setColor(color);
			g2.fillRect(0, getHeight() - height, 5, getHeight());
			super.paint(g2);
		} catch (Exception e) {
		}
	}
	
}
