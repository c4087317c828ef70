package nl.solvotra.wisensys.protocol;

import nl.solvotra.translation.Translation;

/**
 * WiSensysRoutingEvent
 * The routing event parameter (WIS_IEI_ROUTING_EVENT) of a routing changed indication.
 */
public enum WiSensysRoutingEvent {
	/**
	 * -1 is not a protocol code; it stands for any code not listed.
	 */
	UNKNOWN(-1, "routing_event_unknown"),
	PARENT_CHANGED(0, "routing_event_parent_changed"),
	ATTACH_CANCEL(1, "routing_event_attach_cancel"),
	DEVICE_LOST(2, "routing_event_device_lost");

	public final int value;
	private final String translationKey;

	private WiSensysRoutingEvent(int value, String translationKey) {
		this.value = value;
		this.translationKey = translationKey;
	}

	/**
	 * Returns the constant with this code; an unknown code gives UNKNOWN.
	 */
	public static WiSensysRoutingEvent getRoutingEvent(final int value) {
		for (WiSensysRoutingEvent event : WiSensysRoutingEvent.values()) {
			if (event.value == value) {
				return event;
			}
		}
		return UNKNOWN;
	}

	public String toString() {
		return Translation.get(translationKey);
	}
}
