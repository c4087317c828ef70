/*
 * Delivers each StatusUpdate with its source object to all registered listeners in registration
 * order; a duplicate registration means duplicate delivery, and an exception from one listener
 * stops delivery to later ones.
 */
package nl.solvotra.wisensys.sensorgraph.eventhandler.status;

import java.util.ArrayList;

public class StatusUpdateDispatcher {
	private final ArrayList<StatusUpdateListener> listeners;
	
	public StatusUpdateDispatcher() {
		listeners = new ArrayList<StatusUpdateListener>();
	}
	
	public void registerListener(StatusUpdateListener listener) {
		listeners.add(listener);
	}
	
	public void unregisterListener(StatusUpdateListener listener) {
		listeners.remove(listener);
	}
	
	public void statusUpdated(Object source, StatusUpdate event) {
		for (StatusUpdateListener listener: listeners) {
			listener.statusUpdated(source, event);
		}
	}
}
