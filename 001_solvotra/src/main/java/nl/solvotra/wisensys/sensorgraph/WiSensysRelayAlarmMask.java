package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

/**
 * Relay alarms event mask.
 *
 */
public enum WiSensysRelayAlarmMask {
    /**
     * No relay alarms.
     */
    NONE(0x0, "None", "setting_name_relayalarmeventmask_none"),
    /**
     * Sensor alarms are sent to the relay.
     */
    SENSORS(0x01, "Sensor alarms", "setting_name_relayalarmeventmask_sensors"),
    /**
     * I/O-Board alarms are send to the relay.
     */
    IO_BOARD(0x02, "I/O-board alarms", "setting_name_relayalarmeventmask_ioboard"),
    /**
     * All alarms are send to the relay.
     */
    ALL(0xFF, "All", "setting_name_relayalarmeventmask_all");

    /**
     * The mask value that is associated with this enum state.
     */
    public final int mask;
    /**
     * The name of the mask.
     */
    public final String name;
    /**
     * Resolved on each toString call, while name stays the fixed English fallback.
     */
    private final String translationKey;

    /**
     * Creates a new alarm mask with the specified value and description.
     *
     * @param mask  The mask value that is associated with this enum state.
     * @param name  The name of the mask.
     * @param translationKey The translation key used by the GUI.
     */
    WiSensysRelayAlarmMask(int mask, String name, String translationKey) {
        this.mask = mask;
        this.name = name;
        this.translationKey = translationKey;
    }

    /**
     * Obtain the state associated with the specified value.
     *
     * @param mask The value associated with the state.
     * @return The state that is associated with the value.
     */
    public static WiSensysRelayAlarmMask getRelayAlarmMask(int mask) {
        // Unknown values give NONE, not null, and only exact matches count. A combined value such
        // as 0x03 (SENSORS 0x01 | IO_BOARD 0x02) is not ALL, so it maps to NONE.
        WiSensysRelayAlarmMask ret = NONE;
        for (WiSensysRelayAlarmMask alarmMask : values()) {
            if (alarmMask.mask == mask) {
                ret = alarmMask;
                break;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        // Looked up on every call, so the text follows the current translation.
        String translatedName = Translation.get(this.translationKey);
        // An empty translation falls back to the built-in English name.
        if (translatedName.length() == 0) {
            translatedName = this.name;
        }
        return translatedName;
    }
}
