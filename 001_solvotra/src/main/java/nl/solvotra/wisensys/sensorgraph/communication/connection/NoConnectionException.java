package nl.solvotra.wisensys.sensorgraph.communication.connection;

/**
 * Throwable that is being thrown when a command or something else requires a connection and none was established
 */
public class NoConnectionException extends Exception {

    /**
     * Carries a fixed message and no cause.
     */
    public NoConnectionException() {
        super("No connection is open");
    }
}
