/*
 * Table cell renderer that ignores the cell value and paints one horizontal line across the middle
 * of the cell in the data channel's series paint and line stroke. The background is white when it
 * comes from the look and feel, or the explicitly set color otherwise.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.TableCellRenderer;

import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

public class SensorTableAppearanceRenderer extends JLabel implements TableCellRenderer {
	
	private final DataChannel dataChannel;
	
	public SensorTableAppearanceRenderer (DataChannel dataChannel) {
		this.dataChannel = dataChannel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		return this;
	}
	
	@Override
	public void paint(Graphics g) {
		// Any exception while painting, such as a series paint that is not a Color, is swallowed,
		// leaving the cell as far as it was painted.
		try {
			Graphics2D g2 = (Graphics2D)g;
			
			if (getBackground() instanceof ColorUIResource) {
				g2.setColor(Color.WHITE);
			} else {
				g2.setColor(getBackground());
			}
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setColor(Color.WHITE);
			g2.setColor((java.awt.Color) dataChannel.getTimeSeriesPaint());
			g2.setStroke(dataChannel.getDataChannelLineAppearance().getStroke());
			g2.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
			super.paint(g2);
		} catch (Exception e) {
		}
	}
	
}
