/*
 * Callback interface: implementers get each SensorGraphEvent and branch on its eventType code.
 */
package nl.solvotra.wisensys.sensorgraph;

public interface SensorGraphListener {
	public void sensorGraphEventFired(SensorGraphEvent e);
}
