/*
 * Maps an int device state code to one of three enum constants. Each constant carries a code, an
 * English description and a translation key. Lookups scan values() and fall back to UNKNOWN, and
 * toString prefers the translated text.
 */
package nl.solvotra.wisensys.protocol;

import nl.solvotra.translation.Translation;

public enum WiSensysDeviceState {
	UNKNOWN(-1, "Device state unknown", "device_state_unknown"),
	OUT_OF_RANGE(0, "Device is out of range", "device_state_outofrange"),
	IN_RANGE(1, "Device is in range", "device_state_inrange");
	
	private final int deviceState;
	private final String description;
	private final String translationKey;

	private WiSensysDeviceState(int deviceState, String description, String translationKey) {
		this.deviceState = deviceState;
		this.description = description;
		this.translationKey = translationKey;
	}
	
	/**
	 * Returns the first constant whose code equals the argument. Any code other than 0 or 1 gives
	 * UNKNOWN, for example 5, and -1 matches UNKNOWN directly.
	 */
	public static WiSensysDeviceState getDeviceState(int deviceStateStringId) {
		WiSensysDeviceState returnVal = WiSensysDeviceState.UNKNOWN;
		for(WiSensysDeviceState value: WiSensysDeviceState.values()) {
			if(value.deviceState == deviceStateStringId) {
				returnVal = value;
				break;
			}
		}
		return returnVal;
}
	
	public String toString() {
		String retTranslation = Translation.get(translationKey);
		// Fall back to the built-in description when no translation exists
		if(retTranslation.length() == 0) {
			retTranslation = description;
		}
		
		return retTranslation;
	}
	
	/**
	 * Gives the same result as getDeviceState for every input.
	 */
	public static WiSensysDeviceState fromInt(int iVal){
		for(WiSensysDeviceState s: WiSensysDeviceState.values()){
			if(s.deviceState==iVal){
				return s;
			}
		}
		return WiSensysDeviceState.UNKNOWN;
	}
}
