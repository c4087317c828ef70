/*
 * Wraps a realtime sensor and one of its data channels as an item in a list. It carries a volatile
 * in-use flag, starting as false, that other threads can see. Its text reads as the sensor name
 * with its bracketed ID, the channel title, then " - " and the equation title.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

class SensorDataChannelListItem {

	public final DataChannel dataChannel;
	public final RealtimeSensor sensor;
	private volatile boolean isInUse;

	public SensorDataChannelListItem(RealtimeSensor sensor, DataChannel dataChannel) {
		this.sensor = sensor;
		this.dataChannel = dataChannel;
		isInUse = false;
	}

	public void setIsInUse(boolean isInUse) {
		this.isInUse = isInUse;
	}

	public boolean isInUse() {
		return isInUse;
	}

	public String toString() {

		String strBuilt = sensor.getFriendlyNameID() + ", " + dataChannel.getTitle();

		strBuilt += " - " + dataChannel.getEquation().getTitle();

		return strBuilt;
	}

}
