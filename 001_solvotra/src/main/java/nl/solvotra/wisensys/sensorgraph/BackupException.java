package nl.solvotra.wisensys.sensorgraph;

/**
 * Class that represents an exception during
 * the backup restore process
 */
class BackupException extends Exception {
    /**
     * Only a message is kept; no cause is chained.
     */
    public BackupException(String message) {
        super(message);
    }
}
