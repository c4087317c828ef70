/*
 * Text field of the given column count with centred text, no border and a white background.
 */
package nl.solvotra.swing;

import java.awt.Color;

import javax.swing.JTextField;

public class JWDateTimeTextField extends JTextField {

	public JWDateTimeTextField(int size) {
		super(size);
		this.setHorizontalAlignment(JTextField.CENTER);
		this.setBorder(null);
		this.setBackground(Color.WHITE);
	}
}
