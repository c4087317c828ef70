/*
 * Checked exception whose fixed message says the sequence is too old.
 */
package nl.solvotra.wisensys.sensorgraph.exception;

public class SequenceNotFittingException extends Exception {
	public SequenceNotFittingException() {
		super("The given sequence is too old, preceed to the next gap");
	}
}
