/*
 * Event passed to SensorGraphListener implementations; its source object plus an integer eventType
 * code say what happened. The codes are the constants declared here. The constructor does not
 * check the type against them, so any integer is accepted.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.EventObject;

public class SensorGraphEvent extends EventObject {
	public static final int HARDWARE_CHANGED = 0;
	public static final int BASE_READY = 1;
	public static final int SENSOR_VALUE = 2;
	public static final int STATUS_BALLOON_TIP = 3;
	public static final int BASE_READY_QUIET = 4;
	public static final int ALARM_CHANGED = 5;
	public static final int ALARM_ADDED = 6;
	public static final int LOGGED_IN = 7;
	public static final int ALARM_STATE_CHANGED = 8;
	public static final int ACCESS_LEVEL_CHANGED = 9;
	/**
	 * Codes 10 to 15 are not defined; the numbering jumps from 9 to 16.
	 */
	public static final int SETTINGS_CHANGED = 16;
	public static final int BASE_CONNECTION = 17;
	public static final int FT232_SWITCH_CHANGED = 18;
	public static final int DEVICE_STATUS_CHANGED = 19;
	public static final int EXIT_PAIRING_MODE = 20;
	public static final int PARENT_CHANGED = 21;
	public static final int DATABASE_BACKUP_CREATED = 22;
	public static final int IMPORTANT_SENSORS_CHANGED = 23;
	public static final int STATE_UNIQUE_SENSOR_CHANGED = 24;
	public static final int STATE_UNIQUE_RANGE_EXTENDER_CHANGED = 25;
	public final int eventType;

	public SensorGraphEvent(Object source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public String toString() {
		// Shows the source's class name and the raw numeric event type, not the constant's name.
		return "Class: " + source.getClass().getName() + ", Event Type: " + eventType;
	}
}
