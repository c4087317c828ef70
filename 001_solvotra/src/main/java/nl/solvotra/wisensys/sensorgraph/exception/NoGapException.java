/*
 * Checked exception with a fixed message, signalling that no gap was found.
 */
package nl.solvotra.wisensys.sensorgraph.exception;

public class NoGapException extends Exception {
	public NoGapException() {
		super("No gap could be found");
	}
}
