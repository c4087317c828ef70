package nl.solvotra.swing;

import java.awt.Dimension;

import javax.swing.JButton;

public class JWDateTimePickerButton extends JButton {

	/**
	 * A zero minimum width leaves the width entirely to the layout.
	 */
	public JWDateTimePickerButton() {
		// Make the custom button at least this high
		this.setMinimumSize(new Dimension(0, 10));
		this.setHorizontalAlignment(JButton.CENTER);
	}

}
