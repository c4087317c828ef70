/*
 * Defines named integer codes for a sensor radio protocol, with no methods and no state. The
 * groups are calibration function codes, data types, flag bits for the primary sensor byte, error
 * codes, message types, parameter ids, radio register addresses and frame flags. The same number
 * often appears in several groups; 0x01, for example, is a calibration code, a data type, a
 * message type and a parameter id. The meaning of a value therefore comes from the field it was
 * read from, not from the number.
 */
package nl.solvotra.wisensys.protocol;

/**
 * Every member is a static final int set from a literal, so it is a compile-time constant that
 * javac copies into each class that uses it. If a value changes here, every class that uses it
 * must be recompiled or it keeps the old number.
 */
public class SensorProtocol {

	// Sensor calibration functions
	public static final int SENS_CAL_COMPUTE_LOW = 0x01;
	/**
	 * The calibration function codes run from 0x01 to 0x05 with no gaps, and 0 has no name.
	 */
	public static final int SENS_CAL_COMPUTE_HIGH = 0x02;
	public static final int SENS_CAL_GET_READING = 0x03;
	public static final int SENS_CAL_GET_ADC = 0x04;
	public static final int SENS_CAL_TEST_POWER_DOWN = 0x05;

	// Data types.
	// The data types are as follows:

	// Types and what they will normally look like:
	// SENS_DATA_GENERAL type number = 0, int32_t sensor_data
	// SENS_DATA_TEMPERATURE, a 16bit signed temp in 1*C (value/10)
	// SENS_DATA_HUMIDITY, a 16bit signed Hum in %RH (value/10)
	// SENS_DATA_HUMIDITY_TEMP -> Humidity and temparature
	// SENS_DATA_VOLTAGE -> Voltage
	// SENS_DATA_CURRENT -> Current
	// SENS_DATA_SWITCH -> Switch
	// SENS_DATA_ENERGY -> Energy
	// SENS_DATA_POWER -> Power

	// The first item in a uint32_t is always the data type. The value will be
	// one of the enumerated values above.
	// The second item is always the value. It depends on the type what the
	// value represents:
	// SENS_DATA_GENERAL: value = sensor value
	// SENS_DATA_TEMPERATURE: value = temperature value in 1*C (value/10)
	// SENS_DATA_HUMIDITY: value = Humidity value in %RH (value/10)
	// SENS_DATA_HUMIDITY_TEMP: Humidity and temperature. Humidity value =
	// value&0xFFFF, temperature value = value>>16
	// SENS_DATA_VOLTAGE: value = Voltage
	// SENS_DATA_SWITCH: No extra value, the switches are set in the primary
	// sensor value
	// SENS_DATA_ENERGY -> Energy
	// SENS_DATA_MOVEMENT -> Movement sensor 0 -> Not moving, 1-7 ->
	// increasing movement, 255 -> Error
	// SENS_DATA_LOW_VOLTAGE -> Voltage with 1mV resolution
	// SENS_DATA_CO2_HUM_TEMP -> CO2, humidity and temparature

	public static final int SENS_DATA_GENERAL = 0x00;
	/**
	 * The temperature type carries tenths of a degree, so a raw 215 means 21.5 and a raw -35 means
	 * -3.5. Read from 16 bits, the raw value must be sign-extended, for example with a (short)
	 * cast. Otherwise 0xFFDD reads as 65501 instead of -35.
	 */
	public static final int SENS_DATA_TEMPERATURE = 0x01;
	public static final int SENS_DATA_HUMIDITY = 0x02;
	/**
	 * Using the split described above, a value of 0x00FA01F4 gives humidity 0x01F4 = 500, which is
	 * 50.0 %RH, and temperature 0x00FA = 250, which is 25.0. On an int, >> is an arithmetic shift,
	 * so a negative temperature in the upper half keeps its sign.
	 */
	public static final int SENS_DATA_HUMIDITY_TEMP = 0x03;
	public static final int SENS_DATA_VOLTAGE = 0x04;
	public static final int SENS_DATA_CURRENT = 0x05;
	public static final int SENS_DATA_SWITCH = 0x06;
	public static final int SENS_DATA_ENERGY = 0x07;
	public static final int SENS_DATA_POWER = 0x08;
	public static final int SENS_DATA_ENERGY_POWER = 0x09;
	public static final int SENS_DATA_MOVEMENT = 0x0A;
	public static final int SENS_DATA_LOW_VOLTAGE = 0x0B;
	public static final int SENS_DATA_CO2_HUM_TEMP = 0x0C;
	public static final int SENS_DATA_PULSE = 0x0D;
	public static final int SENS_DATA_ENERGY_KJOULE = 0x0E;
	public static final int SENS_DATA_PERCENTAGE = 0x0F;

	/**
	 * The sequence jumps from 0x0F to 0x11, and 0x12 is skipped too. A switch over these constants
	 * has no case for 0x10 or 0x12.
	 */
	public static final int SENS_DATA_MILI_VOLTAGE = 0x11;

	public static final int SENS_DATA_SWITCH_CHANGE = 0x13;
	public static final int SENS_DATA_SWITCH_PERC = 0x14;

	public static final int SENS_DATA_RSSI = 0x15;

	public static final int SENS_DATA_SDI12_5CH = 0x16;
	public static final int SENS_DATA_SDI12_10CH = 0x17;

	public static final int SENS_DATA_MVOLTAGE_3DEC = 0x18;

	public static final int SENS_DATA_TEMP_2DEC = 0x19;

	// Multi-sample data types
	public static final int SENS_DATA_MULTI_EDDY = 0xF0;
	/**
	 * Both multi-sample types still fit in one unsigned byte (0xF0 = 240). Taken from a signed
	 * Java byte they read as -16 and -15 unless masked with 0xFF first.
	 */
	public static final int SENS_DATA_MULTI_STRAIN = 0xF1;

	// Flags used in the primary sensor byte
	public static final int SENS_DATA_FLAG_INACTIVE = 0x01; // Set if last
															// sample was
															// inactivity (is
															// only set
															// sometimes)
	public static final int SENS_DATA_FLAG_EVENT = 0x02; // Set if event
															// occured since
															// last sample (is
															// only set
															// sometimes)
	public static final int SENS_DATA_FLAG_LOW_BATTERY = 0x08;
	/**
	 * Each flag is a single bit, and several can be set at once, so test a bit with (flags & mask)
	 * != 0 rather than comparing the whole byte. For example, 0xA8 = 0x80 | 0x20 | 0x08 means real
	 * time, alarm 1 and low battery. No flag uses bit 0x04. The mask test also works on a signed
	 * byte, because sign extension leaves bit 0x80 in place.
	 */
	public static final int SENS_DATA_FLAG_ALARM2 = 0x10; // Set if alarm 2
															// occured
	public static final int SENS_DATA_FLAG_ALARM1 = 0x20; // Set if alarm 1
															// occured
	public static final int SENS_DATA_FLAG_COMPRESSION = 0x40; // Set if
																// compression is
																// active
	public static final int SENS_DATA_FLAG_REAL_TIME = 0x80; // Set if real
																// time data

	// Sensor error codes
	public static final int SENS_ERR_NOT_SUPPORTED = 0;
	/**
	 * The error codes run from 0 to 4. Zero is SENS_ERR_NOT_SUPPORTED, a real error code, so zero
	 * cannot be read as "no error".
	 */
	public static final int SENS_ERR_DATA_INVALID = 1;
	public static final int SENS_ERR_RANGE = 2;
	public static final int SENS_ERR_NOT_PAIRING = 3;
	public static final int SENS_ERR_EEPROM = 4;

	// MESSAGE TYPES

	public static final int SENS_MSG_ERROR = 0x00;
	/**
	 * Message types share numbers with the other groups. SENS_MSG_CONFIRM = 0x04, for example,
	 * equals SENS_FLAG_MMS, so only the message type field gives these their meaning.
	 */
	public static final int SENS_MSG_DATA = 0x01;
	public static final int SENS_MSG_DATA_MMS = 0x02;
	public static final int SENS_MSG_CONFIRM = 0x04;
	/**
	 * The radio, parameter and data commands follow one pattern: a base code, GET at base + 1 and
	 * SET at base + 2. For parameters that is 0x20, 0x21 and 0x22.
	 */
	public static final int SENS_MSG_COM_RADIO = 0x10;
	public static final int SENS_MSG_COM_GET_RADIO = 0x11;
	public static final int SENS_MSG_COM_SET_RADIO = 0x12;
	public static final int SENS_MSG_COM_USE_RADIO = 0x13;
	public static final int SENS_MSG_COM_PARAM = 0x20;
	public static final int SENS_MSG_COM_GET_PARAM = 0x21;
	public static final int SENS_MSG_COM_SET_PARAM = 0x22;
	public static final int SENS_MSG_COM_GET_PARAM_NO = 0x23;
	public static final int SENS_MSG_COM_NUM_PARAM = 0x24;
	public static final int SENS_MSG_COM_GET_NUM_PARAM = 0x25;
	/**
	 * 0x2E has the same value as SENS_PAR_SINGLE_POINT_CAL, but the two live in different fields.
	 */
	public static final int SENS_MSG_COM_SET_ENCRYPTION = 0x2E;
	public static final int SENS_MSG_COM_DATA = 0x30;
	public static final int SENS_MSG_COM_GET_DATA = 0x31;
	public static final int SENS_MSG_COM_SET_DATA = 0x32;
	public static final int SENS_MSG_COM_HEART_BEAT = 0x33;
	public static final int SENS_MSG_COM_RECONNECT_REQ = 0x34;

	/**
	 * The pairing and device commands fill 0x40 to 0x4D, except for 0x44 and 0x45, which have no
	 * name here.
	 */
	public static final int SENS_MSG_COM_PAIR_REQ = 0x40;
	public static final int SENS_MSG_COM_ATTACH = 0x41;
	public static final int SENS_MSG_COM_SET_SENSOR_ADDR = 0x42;
	public static final int SENS_MSG_COM_SET_AP_ADDR = 0x43;
	public static final int SENS_MSG_COM_SET_PIN = 0x46;
	public static final int SENS_MSG_COM_RSSI = 0x47;
	public static final int SENS_MSG_COM_GET_RSSI = 0x48;
	public static final int SENS_MSG_COM_PING = 0x49;
	public static final int SENS_MSG_COM_FACTORY_RESET = 0x4A;
	public static final int SENS_MSG_COM_CALIBRATE = 0x4B;
	public static final int SENS_MSG_COM_VERSION = 0x4C;
	public static final int SENS_MSG_COM_GET_VERSION = 0x4D;
	/**
	 * Both values sit at the top of the byte range, so a signed Java byte holds them as -2 and -1.
	 * Compare them after masking with 0xFF.
	 */
	public static final int SENS_MSG_COM_NO_COMMAND = 0xFE;
	public static final int SENS_MSG_EXTENDED_MSG = 0xFF;

	// PARAMETERS

	public static final int SENS_PAR_NAME = 0x01;
	/**
	 * The parameter ids from SENS_PAR_NAME to SENS_PAR_UNIQUE_ID cover 0x01 to 0x5A with no gaps,
	 * which is 90 ids.
	 */
	public static final int SENS_PAR_TX_INTERVAL = 0x02;
	public static final int SENS_PAR_SAMPLE_INTERVAL = 0x03;
	public static final int SENS_PAR_CALIBRATE_LOW = 0x04;
	public static final int SENS_PAR_CALIBRATE_HIGH = 0x05;
	public static final int SENS_PAR_BATTERY_LEVEL = 0x06;
	public static final int SENS_PAR_TEMP_DELTA = 0x07;
	public static final int SENS_PAR_TEMP_MAX = 0x08;
	public static final int SENS_PAR_TEMP_MIN = 0x09;
	public static final int SENS_PAR_HUM_DELTA = 0x0A;
	public static final int SENS_PAR_HUM_MAX = 0x0B;
	public static final int SENS_PAR_HUM_MIN = 0x0C;
	public static final int SENS_PAR_TRANSMIT_MISSED = 0x0D;
	public static final int SENS_PAR_SW_VERSION = 0x0E;
	public static final int SENS_PAR_NORMALLY_OPEN = 0x0F;
	public static final int SENS_PAR_RANGE_HIGH = 0x10;
	public static final int SENS_PAR_PRIM_VAL_MAX = 0x11;
	public static final int SENS_PAR_PRIM_VAL_MIN = 0x12;

	/**
	 * The switch ids are not ordered by number: SWITCH_SET is 0x13, SWITCH1 is 0x1A, SWITCH2 is
	 * 0x18 and SWITCH3 is 0x19. A switch's id cannot be found by adding an offset to its number.
	 */
	public static final int SENS_PAR_SWITCH_SET = 0x13;
	public static final int SENS_PAR_GAIN = 0x14;
	public static final int SENS_PAR_THERMOCPL_TYPE = 0x15;
	public static final int SENS_PAR_PARENT_DEVICE = 0x16;
	public static final int SENS_PAR_BAT_CAPACITY = 0x17;

	public static final int SENS_PAR_SWITCH2_SET = 0x18;
	public static final int SENS_PAR_SWITCH3_SET = 0x19;
	public static final int SENS_PAR_SWITCH1_SET = 0x1A;
	public static final int SENS_PAR_ELEVATION = 0x1B;
	public static final int SENS_PAR_USE_ABC_LOGIC = 0x1C;
	public static final int SENS_PAR_LINEAR_CAL_HUM = 0x1D;
	public static final int SENS_PAR_LINEAR_CAL_TEMP = 0x1E;
	public static final int SENS_PAR_JOULES_PER_PULSE = 0x1F;

	public static final int SENS_PAR_CO2_MAX = 0x20;
	public static final int SENS_PAR_CO2_MIN = 0x21;

	public static final int SENS_PAR_SAMPLE_INTERVAL_EXTENDED = 0x22;
	public static final int SENS_PAR_SAMPLES_TOTAL = 0x23;
	public static final int SENS_PAR_SAMPLES_PER_ROT = 0x24;

	public static final int SENS_PAR_LINEAR_CAL_PERCENT = 0x25;
	public static final int SENS_PAR_LINEAR_CAL_VOLTAGE = 0x26;
	public static final int SENS_PAR_LINEAR_CAL_CURRENT = 0x27;
	public static final int SENS_PAR_LINEAR_CAL_LOW_VOLTAGE = 0x28;
	public static final int SENS_PAR_LINEAR_CAL_CO2 = 0x29;

	public static final int SENS_PAR_EXT_POWERON_TIME = 0x2A;

	public static final int SENS_PAR_MEASUREMENT_SCALE = 0x2B;
	public static final int SENS_PAR_MILIVOLT_MAX = 0x2C;
	public static final int SENS_PAR_MILIVOLT_MIN = 0x2D;
	public static final int SENS_PAR_SINGLE_POINT_CAL = 0x2E;

	/**
	 * The interval variant named 5 has the lower id, 0x2F, and the one named 3 has 0x30, so the
	 * digits in the names do not follow the id order.
	 */
	public static final int SENS_PAR_TX_INTERVAL_5 = 0x2F;
	public static final int SENS_PAR_TX_INTERVAL_3 = 0x30;

	public static final int SENS_PAR_CO2_LED_INDICATOR = 0x31;
	public static final int SENS_PAR_CO2_LED_LOWVALUE = 0x32;
	public static final int SENS_PAR_CO2_LED_HIGHVALUE = 0x33;

	public static final int SENS_PAR_RSSI_GREEN_ON = 0x34;
	public static final int SENS_PAR_RSSI_ORANGE_ON = 0x35;
	public static final int SENS_PAR_RSSI_RED_ON = 0x36;

	public static final int SENS_PAR_SDI_CMD_MEASURE = 0x37;
	public static final int SENS_PAR_SDI_MEASURE_CH = 0x38;

	public static final int SENS_PAR_TRANSMIT_MISSED_FAST = 0x39;
	public static final int SENS_PAR_MOBILE_SENSOR = 0x3a;
	public static final int SENS_PAR_RESET_COUNT_AT_TX = 0x3b;

	/**
	 * The first five Dallas address ids are 0x3B + n, so address 3 is 0x3E.
	 */
	public static final int SENS_PAR_DALLAS_ADDRESS_1 = 0x3c;
	public static final int SENS_PAR_DALLAS_ADDRESS_2 = 0x3d;
	public static final int SENS_PAR_DALLAS_ADDRESS_3 = 0x3e;
	public static final int SENS_PAR_DALLAS_ADDRESS_4 = 0x3f;
	public static final int SENS_PAR_DALLAS_ADDRESS_5 = 0x40;

	public static final int SENS_PAR_BAUDRATE = 0x41;
	public static final int SENS_PAR_DATABITS = 0x42;
	public static final int SENS_PAR_PARITY = 0x43;
	public static final int SENS_PAR_STOPBITS = 0x44;

	public static final int SENS_PAR_SENSORTYPE = 0x45;
	
	/**
	 * Addresses 6 to 10 use 0x40 + n instead, so address 7 is 0x47. One formula cannot cover all
	 * ten.
	 */
	public static final int SENS_PAR_DALLAS_ADDRESS_6 = 0x46;
	public static final int SENS_PAR_DALLAS_ADDRESS_7 = 0x47;
	public static final int SENS_PAR_DALLAS_ADDRESS_8 = 0x48;
	public static final int SENS_PAR_DALLAS_ADDRESS_9 = 0x49;
	public static final int SENS_PAR_DALLAS_ADDRESS_10 = 0x4a;
	
	public static final int SENS_PAR_LOADCELL_LOAD_MAX = 0x4b;
	public static final int SENS_PAR_LOADCELL_OUT_ZERO = 0x4c;
	public static final int SENS_PAR_LOADCELL_OUT_MAX = 0x4d;
	
	public static final int SENS_PAR_RECONNECT_INTERVAL = 0x4e;
	
	/**
	 * Data channel n has id 0x4E + n, so channel 1 is 0x4F and channel 10 is 0x58.
	 */
	public static final int SENS_PAR_DATACHANNEL_01_INFO = 0x4f;
	public static final int SENS_PAR_DATACHANNEL_02_INFO = 0x50;
	public static final int SENS_PAR_DATACHANNEL_03_INFO = 0x51;
	public static final int SENS_PAR_DATACHANNEL_04_INFO = 0x52;
	public static final int SENS_PAR_DATACHANNEL_05_INFO = 0x53;
	public static final int SENS_PAR_DATACHANNEL_06_INFO = 0x54;
	public static final int SENS_PAR_DATACHANNEL_07_INFO = 0x55;
	public static final int SENS_PAR_DATACHANNEL_08_INFO = 0x56;
	public static final int SENS_PAR_DATACHANNEL_09_INFO = 0x57;
	public static final int SENS_PAR_DATACHANNEL_10_INFO = 0x58;

	public static final int SENS_PAR_OUTPUT_ACTIVE_TIME = 0x59;
	public static final int SENS_PAR_UNIQUE_ID = 0x5a;

	/**
	 * The ids from here on start at 0x1000 = 4096 and do not fit in one byte. Narrowed to 8 bits
	 * they collide with lower ids; 0x1001, for example, becomes 0x01, the same as SENS_PAR_NAME.
	 */
	public static final int SENS_PAR_NUMBER_OF_SIMULATED_SENSORS = 0x1000;
	public static final int SENS_PAR_START_DEVICEID = 0x1001;
	public static final int SENS_PAR_SETPOINT = 0x1002;

	public static final int SENS_PAR_P_FACTOR = 0x1003;
	public static final int SENS_PAR_I_FACTOR = 0x1004;
	public static final int SENS_PAR_D_FACTOR = 0x1005;
	public static final int SENS_PAR_PROPORTIONAL_TIME = 0x1006;
	public static final int SENS_PAR_PID_AUTO_TUNING = 0x1007;
	public static final int SENS_PAR_TUNE_SYSTEM = 0x1008;
	public static final int SENS_PAR_REVERSE_BAND = 0x1009;
	/**
	 * These values run from 0 to 4, and the ones from 1 to 4 equal the parameter ids 0x01 to 0x04.
	 * Keep them apart from the id constants in any switch.
	 */
	public static final int SENS_PAR_THERMOCPL_TYPE_TEST = 0;
	public static final int SENS_PAR_THERMOCPL_TYPE_K = 1;
	public static final int SENS_PAR_THERMOCPL_TYPE_J = 2;
	public static final int SENS_PAR_THERMOCPL_TYPE_S = 3;
	public static final int SENS_PAR_THERMOCPL_TYPE_T = 4;

	// Radio Registers
	public static final int SENS_RADIO_CC1021_MAIN = 0x00; // Write
	/**
	 * The register addresses fall into two blocks: 0x00 to 0x27 for write and read/write
	 * registers, and 0x40 to 0x4B for read-only ones. Bit 0x40 is set in every read-only address
	 * and in no writable one, since 0x27 is below 0x40.
	 */
	public static final int SENS_RADIO_CC1021_INTERFACE = 0x01; // Write
	public static final int SENS_RADIO_CC1021_RESET = 0x02; // Write
	public static final int SENS_RADIO_CC1021_SEQUENCING = 0x03; // Write
	public static final int SENS_RADIO_CC1021_FREQ_2A = 0x04; // Read/Write
	public static final int SENS_RADIO_CC1021_FREQ_1A = 0x05; // Read/Write
	public static final int SENS_RADIO_CC1021_FREQ_0A = 0x06; // Read/Write
	public static final int SENS_RADIO_CC1021_CLOCK_A = 0x07; // Write
	public static final int SENS_RADIO_CC1021_FREQ_2B = 0x08; // Read/Write
	public static final int SENS_RADIO_CC1021_FREQ_1B = 0x09; // Read/Write
	public static final int SENS_RADIO_CC1021_FREQ_0B = 0x0A; // Read/Write
	public static final int SENS_RADIO_CC1021_CLOCK_B = 0x0B; // Write
	public static final int SENS_RADIO_CC1021_VCO = 0x0C; // Write
	public static final int SENS_RADIO_CC1021_MODEM = 0x0D; // Read/Write
	public static final int SENS_RADIO_CC1021_DEVIATION = 0x0E; // Read/Write
	public static final int SENS_RADIO_CC1021_AFC_CONTROL = 0x0F; // Read/Write
	public static final int SENS_RADIO_CC1021_FILTER = 0x10; // Read/Write
	public static final int SENS_RADIO_CC1021_VGA1 = 0x11; // Write
	public static final int SENS_RADIO_CC1021_VGA2 = 0x12; // Write
	public static final int SENS_RADIO_CC1021_VGA3 = 0x13; // Write
	public static final int SENS_RADIO_CC1021_VGA4 = 0x14; // Write
	public static final int SENS_RADIO_CC1021_LOCK = 0x15; // Write
	public static final int SENS_RADIO_CC1021_FRONTEND = 0x16; // Write
	public static final int SENS_RADIO_CC1021_ANALOG = 0x17; // Write
	public static final int SENS_RADIO_CC1021_BUFF_SWRING = 0x18; // Write
	public static final int SENS_RADIO_CC1021_BUFF_CURRENT = 0x19; // Write
	public static final int SENS_RADIO_CC1021_PLL_BW = 0x1A; // Write
	public static final int SENS_RADIO_CC1021_CALIBRATE = 0x1B; // Read/Write
	public static final int SENS_RADIO_CC1021_PA_POWER = 0x1C; // Read/Write
	public static final int SENS_RADIO_CC1021_MATCH = 0x1D; // Write
	public static final int SENS_RADIO_CC1021_PHASE_COMP = 0x1E; // Write
	public static final int SENS_RADIO_CC1021_GAIN_COMP = 0x1F; // Write
	public static final int SENS_RADIO_CC1021_POWER_DOWN = 0x20; // Write
	public static final int SENS_RADIO_CC1021_TEST1 = 0x21; // Write
	public static final int SENS_RADIO_CC1021_TEST2 = 0x22; // Write
	public static final int SENS_RADIO_CC1021_TEST3 = 0x23; // Write
	public static final int SENS_RADIO_CC1021_TEST4 = 0x24; // Write
	public static final int SENS_RADIO_CC1021_TEST5 = 0x25; // Write
	public static final int SENS_RADIO_CC1021_TEST6 = 0x26; // Write
	public static final int SENS_RADIO_CC1021_TEST7 = 0x27; // Write
	/**
	 * The read-only block starts at 0x40 and runs without gaps up to 0x4B.
	 */
	public static final int SENS_RADIO_CC1021_STATUS = 0x40; // Read only
	public static final int SENS_RADIO_CC1021_RESET_DONE = 0x41; // Read only
	public static final int SENS_RADIO_CC1021_RSSI = 0x42; // Read only
	public static final int SENS_RADIO_CC1021_AFC = 0x43; // Read only
	public static final int SENS_RADIO_CC1021_GAUSS_FILTER = 0x44; // Read
																	// only
	public static final int SENS_RADIO_CC1021_STATUS1 = 0x45; // Read only
	public static final int SENS_RADIO_CC1021_STATUS2 = 0x46; // Read only
	public static final int SENS_RADIO_CC1021_STATUS3 = 0x47; // Read only
	public static final int SENS_RADIO_CC1021_STATUS4 = 0x48; // Read only
	public static final int SENS_RADIO_CC1021_STATUS5 = 0x49; // Read only
	public static final int SENS_RADIO_CC1021_STATUS6 = 0x4A; // Read only
	public static final int SENS_RADIO_CC1021_STATUS7 = 0x4B; // Read only

	/**
	 * These three constants are separate bits and can be combined with OR: MMS | ACKNOWLEDGE =
	 * 0x0C, and adding encryption gives 0x8C. Their values also equal SENS_MSG_CONFIRM and the low
	 * battery and real time data flags, so only the field they sit in tells them apart.
	 */
	public static final int SENS_FLAG_MMS = 0x04;
	public static final int SENS_FLAG_ACKNOWLEDGE = 0x08;
	public static final int SENS_ENCRYPTION_STANDARD_LOWER_LAYER = 0x80;
}
