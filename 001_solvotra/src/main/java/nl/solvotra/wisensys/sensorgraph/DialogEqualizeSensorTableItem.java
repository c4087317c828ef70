package nl.solvotra.wisensys.sensorgraph;

/**
 * One row of the equalize dialog: a sensor and whether it takes part.
 */
class DialogEqualizeSensorTableItem {

	final RealtimeSensor sensor;
	private boolean selected;

	public DialogEqualizeSensorTableItem(RealtimeSensor sensor) {
		this.sensor = sensor;
		this.selected = false;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return sensor.toString();
	}
}
