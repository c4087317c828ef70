package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

/**
 * Defines the alarm types that can be used to check if a sensor value has gone past a certain limit
 * 
 */

public enum AlarmType {
	/**
	 * The numbers are stored as alarmType in alarm.xml. Changing one changes the meaning of saved
	 * alarms.
	 */
	HIGHER(0, "alarm_label_typehigher", ">", "&gt;"),
	LOWER(1, "alarm_label_typelower", "<", "&lt;"),
	EQUAL(2, "alarm_label_typeequal", "=", "=");

	public final int type;
	public final String sign;
	public final String htmlSign;
	private final String keyDescription;

	private AlarmType(int type, String keyDescription, String sign, String htmlSign) {
		this.type = type;
		this.keyDescription = keyDescription;
		this.sign = sign;
		this.htmlSign = htmlSign;
	}

	/**
	 * Returns null when no constant has the given code, for example 3.
	 */
	public static AlarmType getAlarmType(int type) {
		for (AlarmType temp : AlarmType.values()) {
			if (temp.type == type)
				return temp;
		}
		return null;
	}

	@Override
	public String toString() {
		// Gives the translated label, so it changes with the language and cannot identify a
		// constant.
		return Translation.get(this.keyDescription);
	}
}
