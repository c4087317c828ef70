/*
 * Callbacks SensorEventDispatcher invokes for sensor lifecycle, parent and RSSI changes;
 * implementations must supply all five methods.
 */
package nl.solvotra.wisensys.sensorgraph.eventhandler.sensor;

import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;

public interface SensorEventListener {
	public void sensorAdded(RealtimeSensor sensor);
	public void sensorRemoved(RealtimeSensor sensor);
	public void sensorChanged(RealtimeSensor sensor);
	
	public void sensorParentChanged(RealtimeSensor sensor);
	
	public void sensorRSSIValueChanged(RealtimeSensor sensor, Object node);
}
