/*
 * Checked exception carrying only a message, thrown for rejected sensor data.
 */
package nl.solvotra.wisensys.protocol;

public class InvalidSensorDataException extends Exception {
    public InvalidSensorDataException(String msg) {
        super(msg);
    }
}
