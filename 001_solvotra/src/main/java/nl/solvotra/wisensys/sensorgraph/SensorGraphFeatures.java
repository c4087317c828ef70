/*
 * Global feature switch: ALARM_LOGGING starts enabled and, being a public non-final static, can be
 * changed at runtime by any code.
 */
package nl.solvotra.wisensys.sensorgraph;

public class SensorGraphFeatures {
	public static boolean ALARM_LOGGING = true;
}
