package nl.solvotra.wisensys.sensorgraph;

/**
 * Exception that is thrown when a synchronization of
 * the base station is required, but a synchronization
 * is already running.
 */
class BasestationAlreadySynchronizingException extends Exception {}
