/*
 * Relays range extender events to registered listeners in registration order; an exception thrown
 * by one listener stops delivery to the rest.
 */
package nl.solvotra.wisensys.sensorgraph.eventhandler.rangeextender;

import java.util.ArrayList;

import nl.solvotra.wisensys.sensorgraph.RangeExtender;

public class RangeExtenderEventDispatcher {
	private final ArrayList<RangeExtenderEventListener> listeners;
	
	public RangeExtenderEventDispatcher() {
		listeners = new ArrayList<RangeExtenderEventListener>();
	}
	
	public void registerListener(RangeExtenderEventListener listener) {
		listeners.add(listener);
	}
	
	public void unregisterListener(RangeExtenderEventListener listener) {
		// Removes only the first equal entry; an unregistered listener is ignored.
		listeners.remove(listener);
	}
	
	public void rangeExtenderAdded(RangeExtender rangeExtender) {
		// Registering or unregistering from inside a callback changes the list mid-iteration and
		// makes this for-each throw ConcurrentModificationException.
		for (RangeExtenderEventListener listener: listeners) {
			listener.rangeExtenderAdded(rangeExtender);
		}
	}
	
	public void rangeExtenderRemoved(RangeExtender rangeExtender) {
		for (RangeExtenderEventListener listener: listeners) {
			listener.rangeExtenderRemoved(rangeExtender);
		}
	}
	
	public void rangeExtenderChanged(RangeExtender rangeExtender) {
		for (RangeExtenderEventListener listener: listeners) {
			listener.rangeExtenderChanged(rangeExtender);
		}
	}
}
