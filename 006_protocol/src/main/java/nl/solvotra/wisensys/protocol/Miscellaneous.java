/*
 * Sentinel readings for 32-, 16- and 8-bit sensor values, marking unconfigured or invalid data.
 */
package nl.solvotra.wisensys.protocol;

public class Miscellaneous {
    /* 32-bit sensor value */
    public static final int SENS_VALUE_UNCONFIGURED_32 = 0x7FFFFFFF;
    public static final int SENS_VALUE_INVALID_32 = 0x7FFFFFFE;

    /* 16-bit sensor value */
    public static final int SENS_VALUE_UNCONFIGURED_16 = 0x7FFF;
    public static final int SENS_VALUE_INVALID_16 = 0x7ffe;

    /* 8-bit sensor value */
    public static final int SENS_VALUE_UNCONFIGURED_8 = 0x7f;
    public static final int SENS_VALUE_INVALID_8 = 0x7e;
}
