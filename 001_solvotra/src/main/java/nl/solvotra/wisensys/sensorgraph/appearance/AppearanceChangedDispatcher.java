/*
 * Every fired AppearanceChangedEvent goes to each listener in turn. A listener registered twice is
 * called twice.
 */
package nl.solvotra.wisensys.sensorgraph.appearance;

import java.util.ArrayList;

/**
 * Calls listeners in registration order, like the dispatchers in eventhandler.
 */
public class AppearanceChangedDispatcher {
	private final ArrayList<AppearanceChangedListener> listeners;
	
	public AppearanceChangedDispatcher() {
		listeners = new ArrayList<AppearanceChangedListener>();
	}
	
	public void registerListener(AppearanceChangedListener listener) {
		listeners.add(listener);
	}
	
	public void fireAppearanceChangedEvent(AppearanceChangedEvent event) {
		for (AppearanceChangedListener listener: listeners) {
			listener.appearanceChanged(event);
		}
	}
}
