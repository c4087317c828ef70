/*
 * Pairs a realtime sensor with a selection flag; new items start selected.
 */
package nl.solvotra.wisensys.sensorgraph;

class ItemConfigurationSensor {

	private final RealtimeSensor sensor;
	private boolean selected;

	public ItemConfigurationSensor(RealtimeSensor sensor) {
		this.sensor = sensor;
		this.selected = true;
	}

	public RealtimeSensor getSensor() {
		return sensor;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
