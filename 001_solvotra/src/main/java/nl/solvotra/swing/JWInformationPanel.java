/*
 * Panel showing an optional bold title above a message, each on its own row stretched across the
 * panel's width. The Type picks the background and text colours, and a null type leaves the panel
 * transparent with default label colours.
 */
package nl.solvotra.swing;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.wisensys.sensorgraph.MyColor;

public class JWInformationPanel extends JPanel {

	public enum Type {

		INFORMATION,
		ERROR,
		WARNING;

		public Color getBackground() {
			switch (this) {
			case ERROR:
				return Color.RED;
			case WARNING:
				return MyColor.DARK_ORANGE;
			case INFORMATION:
				return MyColor.DARK_BLUE;
			}
			// Reached only by a constant that the switch above does not list.
			return Color.WHITE;
		}
		
		public Color getForeground() {
			switch (this) {
			case ERROR:
			case WARNING:
			case INFORMATION:
				return Color.WHITE;
			}
			return Color.BLACK;
		}
	}
	
	private final Type type;

	private final JWLabelBold labelTitle;
	private final JWLabelHTML labelMessage;

	public JWInformationPanel(Type type, String title, String message) {
		
		this.type = type;
		
		// Make sure the JPanel gets a MigLayout
		this.setLayout(new MigLayout("fillx"));
		
		if (type != null) {
			this.setOpaque(true);
			this.setBackground(this.type.getBackground());
		} else {
			this.setOpaque(false);
		}
		this.setBorder(BorderFactory.createEtchedBorder());
		
		if (title != null) {
			labelTitle = new JWLabelBold(title);
			if (type !=null) labelTitle.setForeground(type.getForeground());
		} else {
			labelTitle = null;
		}
		
		// Create the message component
		labelMessage = new JWLabelHTML(message);
		if (type != null) labelMessage.setForeground(type.getForeground());

		// Add the components to the panel
		if (labelTitle != null) {
			// "growx, pushx, wrap" lets the component take all spare width and ends the row, so
			// the message starts on the next row.
			this.add(labelTitle, "growx, pushx, wrap");
		}
		
		this.add(labelMessage, "growx, pushx, wrap");
	}

	public JWInformationPanel(Type type, String message) {
		this(type, null, message);
	}
	
	public JWInformationPanel(String message) {
		this(null, null, message);
	}

	/**
	 * Updates only the message; the text passes through JWLabelHTML, so newlines become HTML
	 * breaks and it must not be null, since replaceAll is called on it.
	 */
	public void setMessage(String message) {
		this.labelMessage.setText(message);
	}
	
	public void setText(String text) {
		this.setMessage(text);
	}
}
