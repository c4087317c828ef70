/*
 * Relays realtime sensor events to registered listeners in registration order, passing each
 * argument through unchanged. Besides add, remove and change it forwards parent changes and RSSI
 * changes, and RSSI changes carry an untyped node object.
 */
package nl.solvotra.wisensys.sensorgraph.eventhandler.sensor;

import java.util.ArrayList;

import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;

public class SensorEventDispatcher {
	/**
	 * A plain ArrayList with no synchronization, so registration and dispatch must stay on one
	 * thread or be coordinated by the caller.
	 */
	private final ArrayList<SensorEventListener> listeners;
	
	public SensorEventDispatcher() {
		listeners = new ArrayList<SensorEventListener>();
	}
	
	public void registerListener(SensorEventListener listener) {
		listeners.add(listener);
	}
	
	public void unregisterListener(SensorEventListener listener) {
		listeners.remove(listener);
	}
	
	public void sensorAdded(RealtimeSensor sensor) {
		for (SensorEventListener listener: listeners) {
			listener.sensorAdded(sensor);
		}
	}
	
	public void sensorRemoved(RealtimeSensor sensor) {
		for (SensorEventListener listener: listeners) {
			listener.sensorRemoved(sensor);
		}
	}
	
	public void sensorChanged(RealtimeSensor sensor) {
		for (SensorEventListener listener: listeners) {
			listener.sensorChanged(sensor);
		}
	}
	
	public void sensorParentChanged(RealtimeSensor sensor) {
		for (SensorEventListener listener: listeners) {
			listener.sensorParentChanged(sensor);
		}
	}
	
	/**
	 * The node goes to every listener as given, with no type check here.
	 */
	public void sensorRSSIValueChanged(RealtimeSensor sensor, Object node) {
		for (SensorEventListener listener: listeners) {
			listener.sensorRSSIValueChanged(sensor, node);
		}
	}
}
