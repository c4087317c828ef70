/*
 * Checked exception that only carries a message string to its caller.
 */
package nl.solvotra.protocol.serialsensorconfiguration;

class InvalidDataException extends Exception {

	public InvalidDataException(String message) {
		super(message);
	}
}
