/*
 * Formatted text field for numbers that reads and writes its raw text, formatted by the shared
 * LONG or DOUBLE format or by one the caller passes in.
 */
package nl.solvotra.swing;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;

public class JWNumericTextField extends JFormattedTextField {

	public static final NumberFormat LONG;
	public static final NumberFormat DOUBLE;
	
	static {
		// Create the long format
		LONG = new DecimalFormat();
		// No fraction digits and no grouping, so the field shows whole numbers like 1234 rather
		// than 1,234.
		LONG.setMaximumFractionDigits(0);
		LONG.setMinimumIntegerDigits(1);
		LONG.setGroupingUsed(false);
		
		// Create the double format
		DOUBLE = new DecimalFormat();
		// At least one fraction digit, so 2 is written as 2.0, using the default locale's decimal
		// separator.
		DOUBLE.setMinimumFractionDigits(1);
		DOUBLE.setMinimumIntegerDigits(1);
		DOUBLE.setGroupingUsed(false);
	}
	public final NumberFormat formatter;
	
	public JWNumericTextField(NumberFormat formatter) {
		super(formatter);
		this.formatter = formatter;

	}
	
	public int getInteger() throws Exception {
		try {

			int value = Integer.parseInt(this.getText());
			return value;

		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public double getDouble() throws Exception {
		try {

			double value = Double.parseDouble(this.getText());
			return value;

		} catch (Exception ex) {
			// Try comma
			try {
				
				// The second try accepts a comma as the decimal separator, so "3,5" reads as 3.5;
				// if that fails too, its exception goes to the caller.
				double value = Double.parseDouble(this.getText().replace(',', '.'));
				return value;
			} catch (Exception ex2) {
				throw ex2;
			}
		}
	}
	
	public void setText(double value) {
		try {
			
			this.setText(this.formatter.format(value));
			
		} catch (Exception ex2) {
			// Falls back to plain Java number text if the formatter throws.
			this.setText(String.valueOf(value));
		}
	}

	public void setText(int value) {
		try {
			
			this.setText(this.formatter.format(value));
			
		} catch (Exception ex2) {
			this.setText(String.valueOf(value));
		}
	}

	public void setEmpty() {
		this.setText("");
	}

}
