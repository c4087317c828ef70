package nl.solvotra.wisensys.sensorgraph.appearance;

import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

/**
 * Tells that the color, line or visibility of a data channel was changed.
 */
public class AppearanceChangedEvent {
	public final DataChannel dataChannel;
	
	public AppearanceChangedEvent(DataChannel dataChannel) {
		this.dataChannel = dataChannel;
	}
}
