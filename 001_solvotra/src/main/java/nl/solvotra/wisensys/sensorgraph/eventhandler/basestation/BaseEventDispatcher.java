/*
 * Relays base added, removed and changed events to every registered listener, calling each in the
 * order it was registered.
 */
package nl.solvotra.wisensys.sensorgraph.eventhandler.basestation;

import java.util.ArrayList;

import nl.solvotra.wisensys.sensorgraph.Base;

public class BaseEventDispatcher {
	private final ArrayList<BaseEventListener> listeners;
	
	public BaseEventDispatcher() {
		listeners = new ArrayList<BaseEventListener>();
	}
	
	public void registerListener(BaseEventListener listener) {
		// There is no duplicate check, so a listener registered twice is called twice per event,
		// and one unregister removes only one copy.
		listeners.add(listener);
	}
	
	public void unregisterListener(BaseEventListener listener) {
		listeners.remove(listener);
	}
	
	public void baseAdded(Base base) {
		for (BaseEventListener listener: listeners) {
			listener.baseAdded(base);
		}
	}
	
	public void baseRemoved(Base base) {
		for (BaseEventListener listener: listeners) {
			listener.baseRemoved(base);
		}
	}
	
	public void baseChanged(Base base) {
		for (BaseEventListener listener: listeners) {
			listener.baseChanged(base);
		}
	}
}
