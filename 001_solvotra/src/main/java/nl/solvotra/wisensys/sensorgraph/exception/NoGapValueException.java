/*
 * Checked exception with a fixed message for when no gap values exist.
 */
package nl.solvotra.wisensys.sensorgraph.exception;

public class NoGapValueException extends Exception {
	public NoGapValueException() {
		super("No values could be found to be used for gaps");
	}
}
