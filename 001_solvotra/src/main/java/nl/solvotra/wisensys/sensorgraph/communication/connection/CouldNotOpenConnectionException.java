package nl.solvotra.wisensys.sensorgraph.communication.connection;

/**
 * Throwable when a Connection could not be opened or reset.
 */
public class CouldNotOpenConnectionException extends Exception {

    /**
     * Used with the cause's message text.
     */
    public CouldNotOpenConnectionException() {
        super();
    }
    public CouldNotOpenConnectionException(String message) {
        super(message);
    }
}
