/*
 * Label whose font is derived with the bold bit toggled by XOR, so a plain default font becomes
 * bold.
 */
package nl.solvotra.swing;

import java.awt.Font;

import javax.swing.JLabel;

public class JWLabelBold extends JLabel {

	public JWLabelBold() {
		this.setFont(this.getFont().deriveFont(this.getFont().getStyle() ^ Font.BOLD));
	}
	
	public JWLabelBold(String text) {
		super(text);
		this.setFont(this.getFont().deriveFont(this.getFont().getStyle() ^ Font.BOLD));
	}
}
