/*
 * Groups the command-byte values used in SerialSensorConfigurationMessage: requests sit at 0x30
 * and below, replies and status codes at 0x81 and above.
 */
package nl.solvotra.protocol.serialsensorconfiguration;

public class SerialSensorConfigurationProtocol {

	//
	// Commands (Incoming)
	//
	
	public static final int CMD_CHECK_CONNECTION = 0x00;
	public static final int CMD_GET_SW_VERSION = 0x01;
	public static final int CMD_GET_HW_VERSION = 0x02;
	public static final int CMD_GET_DEVICE_TYPE = 0x03;
	public static final int CMD_SET_DEVICE_TYPE = 0x04;
	
	/**
	 * SDI-12 codes use 0x10 to 0x16 and Modbus codes 0x25 to 0x28; the SDI-12 bus request sits at
	 * 0x20.
	 */
	public static final int CMD_GET_SENSOR_IDS_SDI12 = 0x10;
	public static final int CMD_GET_SENSOR_INFO_SDI12 = 0x11;
	public static final int CMD_SET_SENSOR_INFO_SDI12 = 0x12;
	public static final int CMD_DELETE_SENSOR_INFO_SDI12 = 0x13;
	
	public static final int CMD_GET_MEASUREMENT_MAP_SDI12 = 0x15;
	public static final int CMD_SET_MEASUREMENT_MAP_SDI12 = 0x16;
	
	public static final int CMD_GET_MEASUREMENT_MAP_MODBUS = 0x25;
	public static final int CMD_SET_MEASUREMENT_MAP_MODBUS = 0x26;
	public static final int CMD_GET_COMM_SETTINGS_MODBUS = 0x27;
	public static final int CMD_SET_COMM_SETTINGS_MODBUS = 0x28;
	
	public static final int CMD_BUS_REQUEST_SDI12 = 0x20;
	
	public static final int CMD_BUS_LOGGING = 0x30;
	
	
	//
	// Commands (Outgoing)
	//
	
	public static final int CMD_GENERAL_CFM = 0xF0;
	/**
	 * 0xF0 to 0xF2 have no matching request code.
	 */
	public static final int CMD_ERROR_CFM = 0xF1;
	public static final int CMD_HEARTBEAT = 0xF2;
	
	/**
	 * Each reply code from here to the end equals its request code with bit 0x80 set: 0x01 gives
	 * 0x81, 0x15 gives 0x95, 0x27 gives 0xA7.
	 */
	public static final int CMD_SW_VERSION = 0x81;
	public static final int CMD_HW_VERSION = 0x82;
	public static final int CMD_DEVICE_TYPE = 0x83;

	public static final int CMD_SENSOR_IDS_SDI12 = 0x90;
	public static final int CMD_SENSOR_INFO_SDI12 = 0x91;
	public static final int CMD_MAP_SDI12 = 0x95;
	
	public static final int CMD_BUS_RESPONSE = 0xA0;
	public static final int CMD_MAP_MODBUS = 0xA5;
	public static final int CMD_COMM_SETTINGS_MODBUS = 0xA7;
	
	public static final int CMD_LOG_INFO = 0xB0;
	
}
