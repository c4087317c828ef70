package nl.solvotra.wisensys.sensorgraph;

import java.util.Calendar;

import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;

/**
 * This class contains helper functions related to the WiSensys protocol.
 */
public class WiSensysUtilities {

    /**
     * Helper function for refreshing a sensor parameter.
     */
    public static void refreshParameter(RealtimeSensor sensor, int parameterNumber) {
            // Requests the parameter with this number from the sensor through its base. The new
            // parameter object is added to the sensor's list only when a reply arrives.
            WiSensysMessage message = null;
            WiSensysMessage tempMessage = null;

            Debug.println(sensor + " - Refreshing sensor parameter number: " + Integer.toString(Integer.valueOf(parameterNumber)), Debug.DEBUG_MASK_EVENT_LOG);
            // Each call builds its own BaseIO over the base's existing queue and addresses.
            BaseIO driver = new BaseIO(sensor.getBase().getBaseIOQueue(), 2, sensor.getBase().getHostDeviceAddress(), sensor.getBase().getBaseDeviceAddress(),sensor.getBase());

            message = driver.getSensorSettingNumberRequest(parameterNumber, sensor.getDeviceAddress());

            // Fields 32785, 32783 and 32831 of the reply are read. These are the same ids the
            // overload below uses for the setting and its flags.
            if (message != null){
                final WiSensysParameter idField = message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID);
                final WiSensysParameter settingField = message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA);
                final WiSensysParameter flagsField = message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_FLAGS);
                if ((idField != null) && (settingField != null)) {
                    final WiSensysParameter parameter = new WiSensysParameter(idField.getParameterData16BitUnsigned(),
                                                                                                settingField.getParameterData(),
                                                                                                settingField.getParameterLength());
                    if (flagsField != null) {
                        parameter.setParameterFlags(flagsField.getParameterData8BitUnsigned());
                    }
                    sensor.getParameters().add(parameter);
                }
            }
    }

    /**
     * Refresh a single sensor parameter.
     *
     * @param sensor    The sensor the parameter affects.
     * @param parameter The parameter to refresh.
     */
    public static void refreshParameter(RealtimeSensor sensor, WiSensysParameter parameter) {
        // Unlike the overload above, this updates the given parameter object in place. Without a
        // reply, nothing changes.
        WiSensysMessage message = null;
            WiSensysParameter setting = null;
            WiSensysParameter numberOfEntries = null;
            BaseIO driver = new BaseIO(sensor.getBase().getBaseIOQueue(), 2, sensor.getBase().getHostDeviceAddress(), sensor.getBase().getBaseDeviceAddress(),sensor.getBase());

            Debug.println(sensor + " - Refreshing sensor parameter: " + parameter.toString(), Debug.DEBUG_MASK_EVENT_LOG);
            message = driver.getSensorSettingRequest(sensor.getDeviceAddress(), parameter.getParameterID());
            if (message != null) {
                setting = message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA);
                numberOfEntries = message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_FLAGS);
                if (setting != null) {
                    parameter.setParameterData(setting.getParameterData());
                    parameter.setParameterFlags(setting.getParameterFlags());
                }
                // Flags are written twice. They come first from the setting field, then from the
                // 8-bit value of field 32831 when that field is present, so 32831 takes
                // precedence.
                if (numberOfEntries != null) {
                    parameter.setParameterFlags(numberOfEntries.getParameterData8BitUnsigned());
                }
            }
    }

    /**
     * Writes a debug line saying that a base station setting is being refreshed. It sends and
     * changes nothing.
     *
     * @param base    The base the setting belongs to.
     * @param setting The setting being refreshed.
     */
    public static void logSettingRefresh(HostDevice base, WiSensysSetting setting) {
        Debug.println(base + " - Refreshing base station setting: " + setting.toString(), Debug.DEBUG_MASK_EVENT_LOG);
    }
    public static void logSettingRefresh(IOBoard ioBoard, WiSensysSetting setting) {
        Debug.println(ioBoard.getBase() + " - Refreshing base station setting: " + setting.toString(), Debug.DEBUG_MASK_EVENT_LOG);
    }

    /**
     * This function returns a timestamp for the specified date and time parameters. <br>
     * The timezone is taken from the PC.
     *
     * @param date The date parameter.
     * @param time The time parameter.
     * @return The timestamp. If either the date or time parameter is null, 0 is returned.
     * @see WiSensysParameter
     */
    public static long getTimestamp(WiSensysParameter date, WiSensysParameter time) {
        // Starts from the current time in the PC's default time zone.
        final Calendar cal = Calendar.getInstance();
        // A result of 0 signals that a parameter was missing.
        long timestamp = 0;
        if ((date != null) && (time != null)) {
            // The year is little-endian over bytes 2 and 3: 0x34 and 0x12 give 0x1234. Byte 1 is a
            // month from 1 to 12. Calendar is lenient, so a month byte of 0 rolls back into the
            // previous year.
            cal.set(Calendar.YEAR, date.getParameterData()[2] + (date.getParameterData()[3] << 8));
            cal.set(Calendar.MONTH, date.getParameterData()[1] - 1);
            cal.set(Calendar.DAY_OF_MONTH, date.getParameterData()[0]);

            cal.set(Calendar.HOUR_OF_DAY, time.getParameterData()[0]);
            cal.set(Calendar.MINUTE, time.getParameterData()[1]);
            cal.set(Calendar.SECOND, time.getParameterData()[2]);
            // Cleared because getInstance carries the current milliseconds, which would otherwise
            // end up in the result.
            cal.set(Calendar.MILLISECOND, 0);
            timestamp = cal.getTimeInMillis();
        }
        return timestamp;
    }


    /**
     * Calculates a check digit using the Modulo 10 method.
     *
     * @param digits The input string, each char is an uint between 0-9.
     * @return The Modulo 10 check digit, a value from 0-9.
     */

    public static int checkdigitMod10(int[] digits) {
        // Weighting goes by index from the start of the array. Even indexes count once, odd
        // indexes are doubled, and a doubled value above 9 has 10 subtracted. For example, {1,2,3}
        // sums to 3 + 4 + 1 = 8.
        int result = 0;
        for (int i = digits.length - 1; i >= 0; i--) {
            if (i % 2 == 0)
                result += digits[i];
            else
            if (digits[i] * 2 > 9)
                result = result + (digits[i] * 2) - 10;
            else
                result += digits[i] * 2;
        }
        // Multiplying by 9 modulo 10 gives the amount that brings the sum to a multiple of 10: 8 *
        // 9 = 72, which gives 2, and 8 + 2 = 10. An empty array gives 0. Digits outside 0-9 are
        // not checked.
        return (result * 9) % 10;
    }
}
