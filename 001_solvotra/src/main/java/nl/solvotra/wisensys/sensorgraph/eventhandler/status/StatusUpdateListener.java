/*
 * Callback receiving a StatusUpdate together with the object that reported it.
 */
package nl.solvotra.wisensys.sensorgraph.eventhandler.status;

public interface StatusUpdateListener {
	public void statusUpdated(Object source, StatusUpdate event);
}
