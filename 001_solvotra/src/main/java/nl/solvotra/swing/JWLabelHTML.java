/*
 * Label that shows its text as HTML, turning each newline into a line break and dropping carriage
 * returns, so "a\r\nb" shows as two lines.
 */
package nl.solvotra.swing;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public class JWLabelHTML extends JLabel {

	public final static Color WARNING = Color.RED;

	public JWLabelHTML(String text) {
		this.setText(text);
		this.setPreferredSize(new Dimension(0,0));
	}

	public JWLabelHTML(String text, Color c) {
		this(text);
		this.setForeground(c);
	}
	
	@Override
	public void setText(String t) {
		super.setText("<html><body>" + t.replaceAll("\n", "<br />").replaceAll("\r", "") + "</body></html>");
	}
	
	
}
