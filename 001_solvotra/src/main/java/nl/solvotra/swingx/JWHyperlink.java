/*
 * Builds a hyperlink with the given text and action listener that keeps its unclicked colour after
 * being clicked.
 */
package nl.solvotra.swingx;

import java.awt.event.ActionListener;

import org.jdesktop.swingx.JXHyperlink;

public class JWHyperlink extends JXHyperlink {
	public JWHyperlink(final String text, final ActionListener actionListener) {
		super();
		this.setText(text);
		this.setClickedColor(this.getUnclickedColor());
		this.addActionListener(actionListener);
	}
}
