/*
 * Checked exception that only carries a message string to its caller.
 */
package nl.solvotra.protocol.serialsensorconfiguration;

class InvalidMessageException extends Exception {

	public InvalidMessageException(String message) {
		super(message);
	}
}
