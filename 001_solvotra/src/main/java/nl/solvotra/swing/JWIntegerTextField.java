/*
 * Formatted text field for whole numbers, using the pattern "0" with US symbols, so no grouping
 * and no fraction.
 */
package nl.solvotra.swing;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JFormattedTextField;

public class JWIntegerTextField extends JFormattedTextField {
	
	public static final NumberFormat FORMAT = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
	
	public JWIntegerTextField() {
		super(FORMAT);
	}
	
	public int getInteger() throws Exception {
		try {

			// Parses the raw text, not the formatter's value, so empty or non-integer text throws
			// NumberFormatException to the caller.
			int value = Integer.parseInt(this.getText());
			return value;

		} catch (Exception ex) {
			throw ex;
		}
	}

	public void setInteger(int value) {
		this.setText(String.valueOf(value));
	}
	
	@Override
	public void setText(String t) {
		super.setText(t);
	}
}
