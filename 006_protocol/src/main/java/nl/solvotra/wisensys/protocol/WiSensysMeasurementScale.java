/*
 * Maps scale codes 0x00 to 0x06 to constants carrying a fixed mV label, found by a linear scan in
 * getMeasurementScale; toString returns the label.
 */
package nl.solvotra.wisensys.protocol;

/**
 * WiSensysMeasurementScale
 * Measurement scales; unknown values fall back to 600 mV.
 */
public enum WiSensysMeasurementScale {

	SCALE_1200MV(0x00, "1200 mV"),
	SCALE_600MV(0x01, "600 mV"),
	SCALE_300MV(0x02, "300 mV"),
	SCALE_150MV(0x03, "150 mV"),
	SCALE_75MV(0x04, "75 mV"),
	SCALE_38MV(0x05, "38 mV"),
	SCALE_19MV(0x06, "19 mV");
	
	/**
	 * MIN and MAX hold the first and last codes, 0x00 and 0x06, and the codes between them are
	 * contiguous.
	 */
	public static final WiSensysMeasurementScale MIN = SCALE_1200MV;
	public static final WiSensysMeasurementScale MAX = SCALE_19MV;
	
	public final int scale;
	public final String description;
	
	
	private WiSensysMeasurementScale(int scale, String description) {
		this.scale = scale;
		this.description= description;
	}
	
	public static WiSensysMeasurementScale getMeasurementScale(int value) {
		for(WiSensysMeasurementScale iei: WiSensysMeasurementScale.values()) {
			if (iei.scale == value) {
				return iei;
			}
		}
		return SCALE_600MV;
	}
	
	@Override public String toString() {
		return description;
	}
}
