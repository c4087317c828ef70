/*
 * Bit flags that mark the state of a sensor data item.
 */
package nl.solvotra.wisensys.protocol;

public class OAMPProtocol {
    /* Sensor data flags */
    public static final int SENS_DATA_FLAG_OAMP_ALARM = 0x10000;
    public static final int SENS_DATA_FLAG_SD = 0x20000;
    public static final int SENS_DATA_FLAG_INVALID = 0x40000;
    public static final int SENS_DATA_FLAG_UNCONFIGURED = 0x80000;
    public static final int SENS_DATA_FLAG_DELAYED = 0x100000;
}
