/*
 * Holds shared integer constants for the wireless sensor protocol: device IDs, network IDs,
 * device-type codes, two header flag bits and two address lengths. The class has no methods or
 * state, so callers compare or mask their own values against these fields. A device ID splits into
 * an upper 12-bit part and a low 4-bit process ID through the two masks, and each address field
 * has a zero broadcast value and a separate pair value.
 */
package nl.solvotra.wisensys.protocol;

public class GeneralProtocol {
    /* Device IDs */
    public static final int DEVICE_ID_BROADCAST = 0x0000;
    public static final int DEVICE_ID_MASTER = 0x0010;
    /**
     * Equals DEVICE_ID_MASK_NO_PROCESS_ID, so its process-ID bits are zero and masking it with
     * that mask leaves it unchanged.
     */
    public static final int DEVICE_ID_PAIR = 0xFFF0;
    /**
     * Keeps the upper 12 bits of a 16-bit device ID and clears the low 4; for 0x0013, 0x0013 &
     * 0xFFF0 gives 0x0010, which is DEVICE_ID_MASTER.
     */
    public static final int DEVICE_ID_MASK_NO_PROCESS_ID = 0xFFF0;
    /**
     * Complement of the mask above within 16 bits, keeping only the process ID; 0x0013 & 0x000F
     * gives 3, and (id & 0xFFF0) | (id & 0x000F) rebuilds the full ID.
     */
    public static final int DEVICE_ID_MASK_PROCESS_ID = 0x000F;

    /* Network IDs */
    public static final int NETWORK_ID_BROADCAST = 0x00;
    /**
     * Pair is the largest 8-bit value, like DEVICE_TYPE_PAIR, while broadcast is zero, like the
     * other broadcast constants.
     */
    public static final int NETWORK_ID_PAIR = 0xFF;

    /* Device types */
    public static final int DEVICE_TYPE_BROADCAST = 0x00;
    public static final int DEVTYPE_SENSOR_TEMPERATURE = 0x01;
    public static final int DEVTYPE_SENSOR_HUMIDITY = 0x02;
    public static final int DEVTYPE_SENSOR_HUMIDITY_TEMPERATURE = 0x03;
    public static final int DEVTYPE_SENSOR_SWITCH = 0x04;
    public static final int DEVTYPE_RS232_REPLACE = 0x05;
    public static final int DEVTYPE_SENSOR_VOLTAGE = 0x06;
    public static final int DEVTYPE_SENSOR_CURRENT = 0x07;
    public static final int DEVTYPE_SENSOR_ENERGY = 0x08;
    public static final int DEVTYPE_SENSOR_MOVEMENT = 0x09;
    public static final int DEVTYPE_SENSOR_LOW_VOLTAGE = 0x0A;
    public static final int DEVTYPE_SENSOR_ENERGY_MULTISWITCH = 0x0B;
    public static final int DEVTYPE_SENSOR_CO2_HUM_TEMP = 0x0C;
    public static final int DEVTYPE_SENSOR_PULSE = 0x0D;
    public static final int DEVTYPE_SENSOR_ENERGY_NO_SWITCH = 0x0E;
    public static final int DEVTYPE_SENSOR_DENDROMETER = 0x10;
    public static final int DEVTYPE_SENSOR_MILLIVOLTAGE = 0x11;
    public static final int DEVTYPE_SENSOR_RMS = 0x12;
    public static final int DEVTYPE_SENSOR_SWITCH_SUBSAMPLE = 0x13;
    public static final int DEVTYPE_SENSOR_SWITCH_PERCENTAGE = 0x14;
    public static final int DEVTYPE_SENSOR_RSSI = 0x15;
    public static final int DEVTYPE_SENSOR_SDI12_5CH = 0x16;
    public static final int DEVTYPE_SENSOR_SDI12_10CH = 0x17;
    public static final int DEVTYPE_SENSOR_STRAIN_GAUGE = 0x18;
    public static final int DEVTYPE_SENSOR_TEMPERATURE_HP = 0x19;
    public static final int DEVTYPE_SENSOR_EXTENDED_VOLTAGE_SENSOR_50V = 0x1A;
    /**
     * Multichannel temperature codes are not consecutive: even channel counts use 0x30 to 0x32 and
     * odd counts use 0x1C and 0x1D, so a type cannot be derived from a channel count by adding one
     * offset.
     */
    public static final int DEVTYPE_SENSOR_TEMPERATURE_2CH = 0x30;
    public static final int DEVTYPE_SENSOR_TEMPERATURE_3CH = 0x1C;
    public static final int DEVTYPE_SENSOR_TEMPERATURE_4CH = 0x31;
    public static final int DEVTYPE_SENSOR_TEMPERATURE_5CH = 0x1D;
    public static final int DEVTYPE_SENSOR_TEMPERATURE_6CH = 0x32;
    public static final int DEVTYPE_SENSOR_RS232_5CH_32 = 0x1E;
    public static final int DEVTYPE_SENSOR_MODBUS_5CH = 0x1F;
    public static final int DEVTYPE_SENSOR_MODBUS_10CH = 0x20;
    public static final int DEVTYPE_SENSOR_RS232_1CH_32 = 0x21;
    public static final int DEVTYPE_SENSOR_RS232_2CH_32 = 0x22;
    public static final int DEVTYPE_SENSOR_RS232_3CH_32 = 0x23;
    public static final int DEVTYPE_SENSOR_RS232_4CH_32 = 0x24;
    /**
     * The 16-bit RS232 codes run without gaps from 0x25 for one channel to 0x2E for ten, so
     * channel count n maps to 0x24 + n; the 32-bit codes cover one to four channels at 0x21 to
     * 0x24, with five at 0x1E.
     */
    public static final int DEVTYPE_SENSOR_RS232_1CH_16 = 0x25;
    public static final int DEVTYPE_SENSOR_RS232_2CH_16 = 0x26;
    public static final int DEVTYPE_SENSOR_RS232_3CH_16 = 0x27;
    public static final int DEVTYPE_SENSOR_RS232_4CH_16 = 0x28;
    public static final int DEVTYPE_SENSOR_RS232_5CH_16 = 0x29;
    public static final int DEVTYPE_SENSOR_RS232_6CH_16 = 0x2A;
    public static final int DEVTYPE_SENSOR_RS232_7CH_16 = 0x2B;
    public static final int DEVTYPE_SENSOR_RS232_8CH_16 = 0x2C;
    public static final int DEVTYPE_SENSOR_RS232_9CH_16 = 0x2D;
    public static final int DEVTYPE_SENSOR_RS232_10CH_16 = 0x2E;
    public static final int DEVTYPE_SENSOR_MODBUS_5CH_32F = 0x2F;
    public static final int DEVTYPE_SENSOR_LOADCELL = 0x33;
    public static final int DEVTYPE_SENSOR_VIRTUAL = 0x7C;
    public static final int DEVTYPE_SENSOR_REPEATER = 0x7F;
    public static final int DEVTYPE_SENSOR_HOST = 0x84;
    public static final int DEVTYPE_WS_RADIO_CPU = 0x86;
    public static final int DEVTYPE_WS_BASE_CPU = 0x87;
    public static final int DEVTYPE_WS_NW_BOARD = 0x88;
    public static final int DEVTYPE_WS_IO_BOARD = 0x89;
    public static final int DEVTYPE_WS_RANGE_EXTENDER = 0x8A;
    public static final int DEVTYPE_WS_TEST_TOOL = 0xE0;
    public static final int DEVICE_TYPE_PAIR = 0xFF;

    /**
     * The flags are distinct single bits, so both can be set with OR to give 3 and each tested
     * alone with AND.
     */
    public static final int FLAG_ENCRYPTED = 1;
    public static final int FLAG_EXTENDED_ADDR = 2;

    /**
     * The long address length is twice the short one, 8 against 4.
     */
    public static final int LONG_ADDR_LEN = 8;
    public static final int SHORT_ADDR_LEN = 4;
}
