/*
 * Separator with a minimum size of 2 by 2 pixels, so a layout that honours minimum sizes keeps it
 * visible.
 */
package nl.solvotra.swing;

import java.awt.Dimension;

import javax.swing.JSeparator;

public class JWSeparator extends JSeparator {

	public JWSeparator() {
		super();
		
		this.setMinimumSize(new Dimension(2,2));
	}
	
	public JWSeparator(int orientation) {
		
		super(orientation);
		
		this.setMinimumSize(new Dimension(2,2));
	}
	
}
