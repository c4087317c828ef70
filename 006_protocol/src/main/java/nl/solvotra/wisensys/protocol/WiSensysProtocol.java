package nl.solvotra.wisensys.protocol;

/**
 * Numeric identifiers of the WiSensys message protocol: command ids, source ids, event ids,
 * statistics ids, setting ids, information element identifiers (IEIs) and parameter values. Every
 * field is a public static final int set from a literal, so the compiler copies the value into
 * each class that uses it. After a value changes here, every user must be recompiled, or it keeps
 * the old number. Values are only unique within their own group. The same number appears in
 * several groups with different meanings, so the group a value belongs to has to be known before
 * it is read.
 */
public class WiSensysProtocol {
    /**
     * General commands shared by all groups. Requests use 0 to 17, confirmations 32 to 41 and
     * indications 48 to 57. The application groups further down mostly start again at 64 for
     * requests, 160 for confirmations and 240 for indications. A number in this low range
     * therefore never matches an application command, but application commands match each other.
     */
    public static final int WIS_POLL_REQ = 0;
    public static final int WIS_RESET_REQ = 1;
    public static final int WIS_GET_VERSION_REQ = 2;
    public static final int WIS_GET_PRODUCT_ID_REQ = 3;
    public static final int WIS_SET_BAUDRATE_REQ = 4;
    public static final int WIS_SET_ADDRESS_REQ = 5;
    /**
     * No general command uses the value 6, so a lookup by value for 6 finds nothing in this group.
     */
    public static final int WIS_GET_STATISTICS_REQ = 7;
    //    Note: Resetting to factory settings is processed by MMS. This will clear all
//    pairings as well
    public static final int WIS_RESET_FACTORY_DEFAULTS_REQ = 8;
    public static final int WIS_GET_EVENT_REQ = 9;
    public static final int WIS_CLEAR_EVENT_LOG_REQ = 10;
    public static final int WIS_GET_NO_OF_SETTINGS_REQ = 11;
    public static final int WIS_GET_SETTING_NO_REQ = 12;
    public static final int WIS_SET_SETTING_REQ = 13;
    public static final int WIS_GET_SETTING_REQ = 14;
    public static final int WIS_CLEAR_STATISTICS_REQ = 15;
    public static final int WIS_GET_DEBUG_INFO_REQ = 16;
    public static final int WIS_CLEAR_DEBUG_INFO_REQ = 17;
    /**
     * Generic confirmations. Several IO board requests further down name WIS_GENERAL_CFM as their
     * response instead of a dedicated confirmation, so a handler waiting for those replies has to
     * accept 33 as well.
     */
    public static final int WIS_ERROR_CFM = 32;
    public static final int WIS_GENERAL_CFM = 33;
    public static final int WIS_GET_VERSION_CFM = 34;
    public static final int WIS_GET_PRODUCT_ID_CFM = 35;
    public static final int WIS_GET_STATISTICS_CFM = 36;
    public static final int WIS_GET_EVENT_CFM = 37;
    public static final int WIS_GET_NO_OF_SETTINGS_CFM = 38;
    public static final int WIS_GET_SETTING_NO_CFM = 39;
    public static final int WIS_GET_SETTING_CFM = 40;
    public static final int WIS_GET_DEBUG_INFO_CFM = 41;

    /**
     * Indications of the general group, 48 to 57, between the general confirmations and the
     * application requests that begin at 64.
     */
    public static final int WIS_NO_CONFIG_IND = 48;
    public static final int WIS_DEBUG_IND = 49;
    public static final int WIS_ATTENTION_IND = 50;
    public static final int WIS_HEARTBEAT_IND = 51;
    public static final int WIS_STARTUP_IND = 52;
    public static final int WIS_GENERAL_AIR_MESSAGE_IND = 53;
    public static final int WIS_MMS_AIR_MESSAGE_IND = 54;
    public static final int WIS_ACTION_COMPLETED_IND = 55;
    // 	update signal to the gui
    public static final int WIS_STATUS_UPDATE_IND = 56;
    public static final int WIS_GENERAL_DELAYED_AIR_MESSAGE_IND = 57;

    // Commands for the wis radio module.
    public static final int WIS_RADIO_SET_PA_POWER_REQ = 64;
    /**
     * Command ids from 64 upward are per application. 64 above is also WIS_BASE_ADD_SENSOR_REQ,
     * WIS_IO_BOARD_GET_CAPABILITIES_REQ, WIS_OAMP_GET_TIME_REQ and
     * WIS_TESTTOOL_TEST_POWERSUPPLY_REQ, and 65 likewise appears in several groups. A Java switch
     * cannot hold two of these as case labels together, because duplicate constant labels do not
     * compile. Dispatch has to pick the application first and then switch on the id.
     */
    public static final int WIS_RADIO_GET_PA_POWER_REQ = 65;
    // Message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_SET_RADIO_REGISTER_REQ = 66;
    // Message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_GET_RADIO_REGISTER_REQ = 67;
    // Message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_GET_PINCODE_REQ = 68;
    // Message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_SET_PINCODE_REQ = 69;
    // Message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_GET_ENCRYPTION_STATE_REQ = 70;
    // Message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_SET_ENCRYPTION_STATE_REQ = 71;
    // message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_SET_SENSOR_MSG_FLAG_REQ = 72;
    // message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_ENABLE_SENSOR_RX_REQ = 81;
    // Enabling and disabling of book keeping sensor message acknowledgement for sensors
    public static final int WIS_RAD_GET_SENSOR_ACK_STATE_REQ = 0x52;
    /**
     * Written in hexadecimal unlike the rest of this group: 0x52 is 82 and 0x53 is 83, directly
     * after WIS_RADIO_ENABLE_SENSOR_RX_REQ at 81. In the base group the same 82 and 83 are
     * WIS_BASE_CREATE_SENSOR_SETTING_REQ and WIS_BASE_GET_CURRENT_ACCESS_LEVEL_REQ. The
     * confirmation 0xA4 below is 164, one past WIS_RADIO_GET_ENCRYPTION_STATE_CFM at 163.
     */
    public static final int WIS_RAD_SET_SENSOR_ACK_STATE_REQ = 0x53;

    // Confirmation and indication messages generated by the MMS Radio Module.
    public static final int WIS_RADIO_GET_PA_POWER_CFM = 160;
    // message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_GET_RADIO_REGISTER_CFM = 161;
    // message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_GET_PINCODE_CFM = 162;
    // message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_GET_ENCRYPTION_STATE_CFM = 163;
    // Enabling and disabling of book keeping sensor message acknowledgement for sensors
    public static final int WIS_RAD_GET_SENSOR_ACK_STATE_CFM = 0xA4;

    // Indication of a message received
    public static final int WIS_RADIO_AIR_MESSAGE_IND = 240;
    // message received by transceiver but not implemented / not used
    public static final int WIS_RADIO_MMS_AIR_MESSAGE_IND = 241;

    // Commands for the wis base station application
    // Message is send to child gateways during pairing
    public static final int WIS_BASE_ADD_SENSOR_REQ = 64;
    // Message is send to child gateways during pairing
    public static final int WIS_BASE_REMOVE_SENSOR_REQ = 65;
    // Message is send to child gateways
    public static final int WIS_BASE_GET_SENSOR_SETTING_REQ = 66;
    // Message is send to child gateways
    public static final int WIS_BASE_SET_SENSOR_SETTING_REQ = 67;
    // Message is send to child gateways
    public static final int WIS_BASE_GET_NUM_OF_SENSORS_REQ = 68;
    // Message is send to child gateways
    public static final int WIS_BASE_GET_SENSOR_NUM_REQ = 69;
    // Message is send to child gateways
    public static final int WIS_BASE_GET_NUM_OF_SENSOR_SETTINGS_REQ = 70;
    // Message is send to child gateways
    public static final int WIS_BASE_GET_SENSOR_SETTING_NUM_REQ = 71;
    // Message is send to child gateways
    public static final int WIS_BASE_ENTER_PAIRMODE_REQ = 72;
    // Message is send to child gateways
    public static final int WIS_BASE_EXTEND_PAIR_MODE_REQ = 73;
    // Message is send to child gateways
    public static final int WIS_BASE_EXIT_PAIR_MODE_REQ = 74;
    // Message is send to child gateways
    public static final int WIS_BASE_MOVE_SENSOR_REQ = 75;
    // Message is send to child gateways
    public static final int WIS_BASE_GET_SENSOR_STATE_REQ = 76;
    // Message is send to child gateways
    public static final int WIS_BASE_LOGIN_REQ = 77;
    // Message is send to child gateways
    public static final int WIS_BASE_LOGOUT_REQ = 78;
    // Message is send to child gateways
    public static final int WIS_BASE_RESET_PASSWORD_REQ = 79;
    // Message is send to child gateways
    public static final int WIS_BASE_CREATE_SENSOR_REQ = 81;
    // Message is send to child gateways
    public static final int WIS_BASE_CREATE_SENSOR_SETTING_REQ = 82;
    /**
     * Answered by WIS_BASE_GET_CURRENT_ACCESS_LEVEL_CFM (165). The value 83 is also
     * WIS_RAD_SET_SENSOR_ACK_STATE_REQ and WIS_IO_BOARD_SET_RELAYSTATE_REQ in other groups.
     */
    public static final int WIS_BASE_GET_CURRENT_ACCESS_LEVEL_REQ = 83;
    /**
     * Answered by WIS_BASE_GET_CAPABILITIES_CFM (166).
     */
    public static final int WIS_BASE_GET_CAPABILITIES_REQ = 84;
    // Message is send to child gateways
    public static final int WIS_BASE_GET_NUMBER_OF_CHILDDEVS_REQ = 85;
    /**
     * A request, although the name has no _REQ suffix. The comment on
     * WIS_BASE_GET_CHILDDEV_NUMBER_CFM (168) names it as the message being answered.
     */
    public static final int WIS_BASE_GET_CHILDDEV_NUMBER = 86;
    /**
     * Answered by WIS_BASE_GET_DEVICEPARENT_CFM (170).
     */
    public static final int WIS_BASE_GET_DEVICEPARENT_REQ = 87;
    public static final int WIS_BASE_POLL_CHILD_DEVICE_REQ = 88;    // Message is send to child gateways
    // Message is send to child gateways
    public static final int WIS_BASE_REFRESH_DEVICE_SETTINGS_REQ = 89;
    // Message is send to mobile devices to give new unique and friendly names
    public static final int WIS_BASE_CREATE_DEVICE_UNIQUEID_REQ = 96;
    // Message is send to mobile devices to give new unique and friendly names
    public static final int WIS_BASE_GET_DEVICEUNIQUEID_REQ = 97;
    // Message is send to child gateways
    public static final int WIS_BASE_REMOVE_WITH_RESULT_REQ = 98;
    // Message is send to child gateways
    public static final int WIS_BASE_CREATE_DEVICESETTING_WITH_RESULT_REQ = 99;

    /**
     * Test tool requests use 154 to 157, outside both the 64 to 99 request block and the 160 to
     * 174 confirmation block of this group, so none of them shares a value with another base
     * command. Only WIS_BASE_GET_ADC_POWER_VALUE_REQ has a confirmation of matching name, at 224.
     */
    public static final int WIS_BASE_SET_TEST_TOOL_RELAY_REQ = 154;
    public static final int WIS_BASE_GET_ADC_POWER_VALUE_REQ = 155;
    public static final int WIS_BASE_SET_SENSOR_POWER_REQ = 156;
    public static final int WIS_BASE_SET_ANALOGUE_PORT_OUTPUT_REQ = 157;

    /**
     * These four are aliases. 81, 82, 70 and 71 are the same wire values as
     * WIS_BASE_CREATE_SENSOR_REQ, WIS_BASE_CREATE_SENSOR_SETTING_REQ,
     * WIS_BASE_GET_NUM_OF_SENSOR_SETTINGS_REQ and WIS_BASE_GET_SENSOR_SETTING_NUM_REQ. Either name
     * sends the same message. Changing one value without its twin would turn one command into two.
     */
    public static final int WIS_BASE_CREATE_DEVICE_REQ = 81;
    public static final int WIS_BASE_CREATE_DEVICE_SETTING_REQ = 82;
    /**
     * Same value as WIS_BASE_GET_NUM_OF_SENSOR_SETTINGS_REQ, so it is answered by
     * WIS_BASE_GET_NUM_OF_SENSOR_SETTINGS_CFM (163).
     */
    public static final int WIS_BASE_GET_NUM_OF_DEVICE_SETTINGS_REQ = 70;
    /**
     * Same value as WIS_BASE_GET_SENSOR_SETTING_NUM_REQ, so it is answered by
     * WIS_BASE_GET_SENSOR_SETTING_NUM_CFM (164).
     */
    public static final int WIS_BASE_GET_DEVICE_SETTING_NUM_REQ = 71;

    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_SENSOR_SETTING_REQ
    public static final int WIS_BASE_GET_SENSOR_SETTING_CFM = 160;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_NUM_OF_SENSORS_REQ
    public static final int WIS_BASE_GET_NUM_OF_SENSORS_CFM = 161;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_SENSOR_NUM_REQ
    public static final int WIS_BASE_GET_SENSOR_NUM_CFM = 162;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_NUM_OF_SENSOR_SETTINGS_REQ
    public static final int WIS_BASE_GET_NUM_OF_SENSOR_SETTINGS_CFM = 163;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_SENSOR_SETTING_NUM_REQ
    public static final int WIS_BASE_GET_SENSOR_SETTING_NUM_CFM = 164;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_CURRENT_ACCESS_LEVEL_REQ
    public static final int WIS_BASE_GET_CURRENT_ACCESS_LEVEL_CFM = 165;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_CAPABILITIES_REQ
    public static final int WIS_BASE_GET_CAPABILITIES_CFM = 166;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_NUMBER_OF_CHILDDEVS_REQ
    public static final int WIS_BASE_GET_NUMBER_OF_CHILDDEVS_CFM = 167;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_CHILDDEV_NUMBER
    public static final int WIS_BASE_GET_CHILDDEV_NUMBER_CFM = 168;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_SENSOR_STATE_REQ
    public static final int WIS_BASE_GET_SENSOR_STATE_CFM = 169;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_DEVICEPARENT_REQ
    public static final int WIS_BASE_GET_DEVICEPARENT_CFM = 170;
    // Message is send from child gateways to MMS Radio Module
    // Reply on Message WIS_BASE_GET_DEVICEUNIQUEID_REQ
    public static final int WIS_BASE_GET_DEVICEUNIQUEID_CFM = 171;
    /**
     * Named as the confirmation of WIS_BASE_CREATE_DEVICE_UNIQUEID_REQ (96). It takes 172, the
     * next value after WIS_BASE_GET_DEVICEUNIQUEID_CFM.
     */
    public static final int WIS_BASE_CREATE_DEVICE_UNIQUEID_CFM = 172;

    // Message is send to child gateways
    public static final int WIS_BASE_REMOVE_WITH_RESULT_CFM = 173;
    // Message is send to child gateways
    public static final int WIS_BASE_CREATE_DEVICESETTING_WITH_RESULT_CFM = 174;

    /**
     * 224 lies between the confirmation block (160 to 174) and the indication block (240 to 249)
     * of this group, and no other base constant uses it.
     */
    public static final int WIS_BASE_GET_ADC_POWER_VALUE_CFM = 224;

    // Message is send from MMS Radio Module to child gateways
    // Indicates that a sensor is in pairing mode
    public static final int WIS_BASE_FOUND_NEW_SENSOR_IND = 240;
    // Message is send from MMS Radio Module to child gateways
    // Indicates that a sensor pairing mode is closed either by timeout or by interruption
    public static final int WIS_BASE_EXIT_PAIR_MODE_IND = 241;
    // Message is send from MMS Radio Module to child gateways
    // Indication of a new sensor
    public static final int WIS_BASE_ADDED_NEW_SENSOR_IND = 242;
    // Message is send from MMS Radio Module to child gateways
    // Indication that a sensor has been removed
    public static final int WIS_BASE_REMOVED_SENSOR_IND = 243;
    // Message is send from MMS Radio Module to child gateways
    // Indicates that a sensor is lost
    public static final int WIS_BASE_SENSOR_OUT_OF_RANGE_IND = 244;
    // Message is send from MMS Radio Module to child gateways
    public static final int WIS_BASE_SETTINGS_CHANGED_IND = 245;
    // Message is send from MMS Radio Module to child gateways
    public static final int WIS_BASE_ROUTING_CHANGED_IND = 246;
    // Message is send from MMS Radio Module to child gateways
    public static final int WIS_BASE_DEVICE_STATE_CHANGED_IND = 247;
    // Message is send from MMS Radio Module to child gateways
    public static final int WIS_BASE_RSSI_INFORMATION_IND = 248;
    // Message is send from MMS Radio Module to child gateways
    // Indication that a devices uqnique state is updated
    public static final int WIS_BASE_DEVICE_UNIQUEID_STATE_CHANGED_IND = 249;


    /**
     * 254 lies above every command id in this class, the highest other being 249, so it cannot be
     * taken for a real command of any group.
     */
    public static final int WIS_INVALID_CMD = 254;

    // Commands for the wis iobase application
    // Message is send to the IO Base response is WIS_IO_BOARD_GET_CAPABILITIES_CFM
    public static final int WIS_IO_BOARD_GET_CAPABILITIES_REQ = 64;
    // Message is send to the IO Base response is WIS_IO_BOARD_FIND_FILE_CFM
    public static final int WIS_IO_BOARD_FIND_FILE_REQ = 65;
    // Message is send to the IO Base response is WIS_GENERAL_CFM
    public static final int WIS_IO_BOARD_STORAGE_DELETE_FILE_REQ = 66;
    // Message is send to the IO Base response is WIS_IO_BOARD_GET_STORAGE_STATUS_CFM
    public static final int WIS_IO_BOARD_GET_STORAGE_STATUS_REQ = 67;
    // Message is send to the IO Base
    public static final int WIS_IO_BOARD_FORMAT_STORAGE_REQ = 68;
    // Message is send to the IO Base
    public static final int WIS_IO_BOARD_CLEAR_STORAGE_REQ = 69;
    // Message is send to the IO Base response is WIS_IO_BOARD_RETRIEVE_STORAGE_DATA_CFM
    public static final int WIS_IO_BOARD_RETRIEVE_STORAGE_DATA_REQ = 70;
    // Message is send to the IO Base response is WIS_IO_BOARD_GET_NO_OF_ANALOG_OUTPUTS_CFM
    public static final int WIS_IO_BOARD_GET_NO_OF_ANALOG_OUTPUTS_REQ = 71;
    // Message is send to the IO Base response is WIS_IO_BOARD_GET_ANALOG_PORT_SETTINGS_CFM
    public static final int WIS_IO_BOARD_GET_ANALOG_PORT_SETTINGS_REQ = 72;
    // Message is send to the IO Base
    public static final int WIS_IO_BOARD_SET_ANALOG_PORT_SETTINGS_REQ = 73;
    // Message is send to the IO Base response is WIS_IO_BOARD_GET_RTC_CFM
    public static final int WIS_IO_BOARD_GET_RTC_REQ = 74;
    // Message is send to the IO Base
    public static final int WIS_IO_BOARD_SET_RTC_REQ = 75;
    // Message is send to the IO Base
    public static final int WIS_IO_BOARD_RESET_ALARM_RELAY_REQ = 76;
    // Message is send to the IO Base response is WIS_GENERAL_CFM
    public static final int WIS_IO_BOARD_STORAGE_EJECT_CARD_REQ = 77;
    // Message is send to the IO Base response is WIS_IO_BOARD_GET_ANALOG_PORT_EXT_SET_CFM
    public static final int WIS_IO_BOARD_GET_ANALOG_PORT_EXT_SET_REQ = 78;
    // Message is send to the IO Base response is WIS_IO_BOARD_GET_MODEM_INFO_CFM
    public static final int WIS_IO_BOARD_GET_MODEM_INFO_REQ = 80;
    // Message is send to the IO Base response is WIS_IO_BOARD_GET_NETWORK_STATE_CFM
    public static final int WIS_IO_BOARD_GET_NETWORK_STATE_REQ = 81;
    // Message is send to the IO Base
    public static final int WIS_IO_BOARD_RESET_MODEM_REQ = 82;
    // Message is send to the IO Base response is WIS_GENERAL_CFM
    public static final int WIS_IO_BOARD_SET_RELAYSTATE_REQ = 83;
    // Message is send to the IO Base
    public static final int WIS_IO_BOARD_POWER_OFF_REQUEST = 84;
    // Message is send to the IO Base response is WIS_GENERAL_CFM
    public static final int WIS_IO_BOARD_STORAGE_STREAM_FILE_DATA_REQ = 85;
    // Message is send to the IO Base
    public static final int WIS_IO_BOARD_STORAGE_CANCEL_FILE_STREAM_REQ = 86;
    // Message is send to the IO Base to get information about file
    public static final int WIS_IO_BOARD_STORAGE_GET_FILE_INFO_REQ = 87;
    // Message is send to the IO Base to force HTTP Connection
    public static final int WIS_IO_BOARD_HTTP_FORCE_CONNECT_REQ = 88;
    // Message is send to the IO Base to erase the complete flash chip
    public static final int WIS_IO_BOARD_HTTP_ERASE_FLASH_REQ = 89;

    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_GET_CAPABILITIES_REQ
    public static final int WIS_IO_BOARD_GET_CAPABILITIES_CFM = 160;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_FIND_FILE_REQ
    public static final int WIS_IO_BOARD_FIND_FILE_CFM = 161;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_GET_STORAGE_STATUS_REQ
    public static final int WIS_IO_BOARD_GET_STORAGE_STATUS_CFM = 162;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_RETRIEVE_STORAGE_DATA_REQ
    public static final int WIS_IO_BOARD_RETRIEVE_STORAGE_DATA_CFM = 163;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_GET_NO_OF_ANALOG_OUTPUTS_REQ
    public static final int WIS_IO_BOARD_GET_NO_OF_ANALOG_OUTPUTS_CFM = 164;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_GET_ANALOG_PORT_SETTINGS_REQ
    public static final int WIS_IO_BOARD_GET_ANALOG_PORT_SETTINGS_CFM = 165;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_GET_RTC_REQ
    public static final int WIS_IO_BOARD_GET_RTC_CFM = 166;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_GET_ANALOG_PORT_EXT_SET_REQ
    public static final int WIS_IO_BOARD_GET_ANALOG_PORT_EXT_SET_CFM = 167;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_GET_MODEM_INFO_REQ
    public static final int WIS_IO_BOARD_GET_MODEM_INFO_CFM = 168;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_GET_NETWORK_STATE_REQ
    public static final int WIS_IO_BOARD_GET_NETWORK_STATE_CFM = 169;
    // Message is send from IO Base to TTP Source address
    // Response to WIS_IO_BOARD_STORAGE_GET_FILE_INFO_REQ
    public static final int WIS_IO_BOARD_STORAGE_GET_FILE_INFO_CFM = 170;

    // Message is send from MMS Base to TTP Source address
    // Response to WIS_IO_BOARD_STORAGE_STREAM_FILE_DATA_REQ
    public static final int WIS_IO_BOARD_STREAM_FILE_DATA_IND = 240;

    // Commands for the OAM Portal handler
    // Message is send to the MMS Base
    public static final int WIS_OAMP_GET_TIME_REQ = 64;
    // Message is received from MMS Base as a response to message WIS_OAMP_GET_TIME_REQ
    public static final int WIS_OAMP_GET_TIME_CFM = 160;

    // Commands for the wistestool
    // Message is send to the testtool
    // Indicates the response is WIS_TESTTOOL_TEST_RESULT_IND
    public static final int WIS_TESTTOOL_TEST_POWERSUPPLY_REQ = 64;
    // Message is send to the testtool
    // Indicates the response is WIS_TESTTOOL_TEST_RESULT_IND
    public static final int WIS_TESTTOOL_TEST_PTTBUTTONS_REQ = 65;
    // Message is send to the testtool
    // Indicates the response is WIS_TESTTOOL_TEST_RESULT_IND
    public static final int WIS_TESTTOOL_TEST_INDUCTIVE_PAIRING_REQ = 66;
    // Message is send to the testtool
    // Indicates the response is WIS_TESTTOOL_TEST_RESULT_IND
    public static final int WIS_TESTTOOL_TEST_AUDIO_REQ = 67;
    // Message is send to the testtool
    public static final int WIS_TESTTOOL_TURN_ON_OFF_DUT_REQ = 68;
    // Message is send to the testtool
    // Indicates the response is WIS_TESTTOOL_TEST_RESULT_IND
    public static final int WIS_TESTTOOL_TEST_RESISTORS_REQ = 69;
    // Indication is send by the testtool
    // Response to the following messages: WIS_TESTTOOL_TEST_POWERSUPPLY_REQ, WIS_TESTTOOL_TEST_PTTBUTTONS_REQ,
    // WIS_TESTTOOL_TEST_INDUCTIVE_PAIRING_REQ, WIS_TESTTOOL_TEST_AUDIO_REQ, WIS_TESTTOOL_TEST_RESISTORS_REQ
    public static final int WIS_TESTTOOL_TEST_RESULT_IND = 240;
    // Indication is send by the testtool
    public static final int WIS_TESTTOOL_TEST_FINISHED_IND = 241;
    // Message is send by the testtool
    public static final int WIS_TESTTOOL_TEST_ERROR_IND = 242;

    // Source ids
    public static final int WIS_SOURCE_IOBOARD_DATASTORE = 0;
    /**
     * Source ids run from 0 to 38 without gaps; WIS_SOURCE_IOBOARD_DATASTORE above is 0. The last
     * three use the prefix WISP_SOURCEID_ but continue the same sequence, so a search by the
     * WIS_SOURCE_ prefix alone misses them.
     */
    public static final int WIS_SOURCE_EVENT_LOG = 1;
    public static final int WIS_SOURCE_IOBOARD_SD_CARD = 2;
    public static final int WIS_SOURCE_GENERAL_DEVICE = 3;
    public static final int WIS_SOURCE_IOBOARD_ANALOGOUTPUT = 4;
    public static final int WIS_SOURCE_IOBOARD_ATAL = 5;
    public static final int WIS_SOURCE_IOBOARD_BASEHANDLER = 6;
    public static final int WIS_SOURCE_IOBOARD_APPLICATION = 7;
    public static final int WIS_SOURCE_IOBOARD_MODBUS = 8;
    public static final int WIS_SOURCE_IOBOARD_EXTERNALHANDLER = 9;
    public static final int WIS_SOURCE_GENERAL_TIMER = 10;
    public static final int WIS_SOURCE_GENERAL_WATCHDOG = 11;
    public static final int WIS_SOURCE_IOBOARD_HTTP_SENDTASK = 12;
    public static final int WIS_SOURCE_IOBOARD_HTTP_SENSORTASK = 13;
    public static final int WIS_SOURCE_IOBOARD_GPRS = 14;
    public static final int WIS_SOURCE_IOBOARD_DATA_TAKER = 15;
    public static final int WIS_SOURCE_GENERAL_SETTINGS = 16;
    public static final int WIS_SOURCE_BASE_SYNC_TASK = 17;
    public static final int WIS_SOURCE_BASE_PAIR_TASK = 18;
    public static final int WIS_SOURCE_BASE_OUT_OF_RANGE_TASK = 19;
    public static final int WIS_SOURCE_BASE_RADIOHANDLER = 20;
    public static final int WIS_SOURCE_BASE_EXTERNALHANDLER = 21;
    public static final int WIS_SOURCE_IOBOARD_TCPIP_WHOTCP = 22;
    public static final int WIS_SOURCE_IOBOARD_TCPIP_TASK = 23;
    public static final int WIS_SOURCE_IOBOARD_EXTERNAL_TX_HANDLER = 24;
    public static final int WIS_SOURCE_IOBOARD_DEBUG_HANDLER = 25;
    public static final int WIS_SOURCE_IOBOARD_DIALINAPP = 26;
    public static final int WIS_SOURCE_IOBOARD_POWER_OFF = 27;
    public static final int WIS_SOURCE_BASE_NETWORK_ROUTING = 28;
    public static final int WIS_SOURCE_BASE_CHILD_DEV_MAN = 29;
    public static final int WIS_SOURCE_BASE_NETWORK_LAYER = 30;
    public static final int WIS_SOURCE_BASE_SENSATTACH_TASK = 31;
    public static final int WIS_SOURCE_BASE_SENSUPDATE_TASK = 32;
    public static final int WIS_SOURCE_BASE_RADIO_HANDLER_TX = 33;
    public static final int WIS_SOURCE_IOBOARD_VOMAR = 34;
    public static final int WIS_SOURCE_BASE_AIRAPPLICATION = 35;
    public static final int WISP_SOURCEID_IOBOARD_HTTP_GENERAL = 36;
    public static final int WISP_SOURCEID_GENERAL_STACKMONITOR = 37;
    public static final int WISP_SOURCEID_IOBOARD_OAMPSERVER = 38;

    /**
     * Event ids are grouped by their upper bits: 0x1xx module, 0x2xx communication, 0x3xx
     * database, 0x4xx file, 0x5xx device, 0x6xx clock, 0x7xx TCP/IP, 0x8xx network, 0x9xx modem,
     * 0xAxx unique id, 0xBxx memory. Within a group the low byte counts up, e.g. 0x200, 0x201,
     * 0x202. Constants prefixed EVLOG_ share this numbering with the WIS_EVENT_ ones.
     */
    public static final int WIS_EVENT_NONE = 0;
    public static final int WIS_EVENT_UNHANDLED_COMMAND = 1;
    public static final int WIS_EVENT_UNEXPECTED_MESSAGE = 2;
    public static final int WIS_EVENT_MISSING_PARAMETER = 3;
    public static final int WIS_EVENT_RETRIEVE_PARAMETER_ERROR = 4;
    /**
     * First of the 0x100 group. The stop event next to it carries the EVLOG_ prefix but is 0x101
     * of the same group.
     */
    public static final int WIS_EVENT_MODULE_STARTED = 0x100;
    public static final int EVLOG_EVENT_MODULE_STOPPED = 0x101;
    public static final int WIS_EVENT_TOO_MANY_RETRIES = 0x200;
    public static final int WIS_EVENT_TOO_MUCH_DATA = 0x201;
    public static final int WIS_EVENT_COMMUNICATION_ERROR = 0x202;
    public static final int WIS_EVENT_DATABASE_ADD_ERROR = 0x300;
    public static final int WIS_EVENT_DATABASE_REMOVE_ERROR = 0x301;
    public static final int WIS_EVENT_DATABASE_NOT_FOUND_ERROR = 0x302;
    public static final int WIS_EVENT_DATABASE_TOO_MANY_DEVICES = 0x303;
    public static final int WIS_EVENT_FILE_FREE_ERROR = 0x400;
    public static final int WIS_EVENT_FILE_CLOSE_ERROR = 0x401;
    public static final int WIS_EVENT_FILE_CREATE_ERROR = 0x402;
    public static final int WIS_EVENT_FILE_READ_ERROR = 0x403;
    public static final int WIS_EVENT_FILE_WRITE_ERROR = 0x404;
    public static final int WIS_EVENT_FILE_REMOVE_ERROR = 0x405;
    public static final int WIS_EVENT_FILE_REMOVED = 0x406;
    public static final int WIS_EVENT_DEVICE_NORMAL_STARTUP = 0x500;
    public static final int WIS_EVENT_DEVICE_WATCHDOG_RESET = 0x501;
    public static final int EVLOG_EVENT_EXTENDER_ADDRESS_SET = 0x502;
    public static final int EVLOG_EVENT_EXTENDER_ADDRESS_RESET = 0x503;
    public static final int WIS_EVENT_DEVICE_RTC_READ_ERROR = 0x600;
    public static final int WIS_EVENT_TCPIP_APPLICATION_REGISTRATION_ERROR = 0x700;
    public static final int WIS_EVENT_TCPIP_APPLICATION_REGISTERED = 0x701;
    public static final int WIS_EVENT_TCPIP_NO_DNS_SERVER = 0x702;
    public static final int WIS_EVENT_TCPIP_INVALID_IP_ADDRESS = 0x703;
    public static final int WIS_EVENT_TCPIP_HOSTNAME_RESOLVE_ERROR = 0x704;
    public static final int WIS_EVENT_DEVICE_NETWORK_DISCONNECTED = 0x800;
    public static final int WIS_EVENT_DEVICE_NETWORK_UP = 0x801;
    public static final int WIS_EVENT_DEVICE_NO_MAC_ADDRESS = 0x802;
    public static final int EVLOG_EVENT_NWK_COULD_NOT_INIT_IF = 0x803;
    public static final int WIS_EVENT_MDM_INIT_ERROR = 0x900;
    /**
     * 0xA00 is 2560, not the 0xA000 (40960) of the data store events further down. One zero more
     * or less moves an event into another group.
     */
    public static final int WIS_EVLOG_EVENT_NO_UNIQUE_ID = 0xA00;
    public static final int WIS_EVENT_MEMORY_FULL = 0xB00;
    public static final int WIS_EVENT_STACK_NEARLY_FULL = 0xB01;
    // Event is generated event will stay
    public static final int WIS_EVENT_EVENT_LOG_CLEARED = 0x8000;
    /**
     * From 0xA000 upward each subsystem has its own 0x100 block: 0xA0xx data store, 0xA1xx SD
     * card, 0xA2xx GPRS, 0xA3xx HTTP, 0xA4xx general settings, 0xA5xx dial-in, 0xA6xx base air
     * application, 0xA7xx OAMP server. WIS_EVENT_EVENT_LOG_CLEARED just above is 0x8000, the same
     * value as WIS_IEI_ADDRESS_SHORT.
     */
    public static final int WIS_EVENT_DATA_STORE_START_RETRIEVE_SENS = 0xA000;
    public static final int WIS_EVENT_DATA_STORE_READY_RETRIEVE_SENS = 0xA001;
    public static final int WIS_EVENT_DATA_STORE_SENS_NO_MISMATCH = 0xA002;
    public static final int WIS_EVENT_SD_CARD_NOT_INITIALISED = 0xA100;
    public static final int WIS_EVENT_SD_CARD_INITIALISED = 0xA101;
    public static final int WIS_EVENT_SD_CARD_FORMATTED = 0xA102;
    public static final int WIS_EVENT_SD_CARD_FULL_ERROR = 0xA103;
    public static final int WIS_EVENT_SD_CARD_REMOVED = 0xA104;
    public static final int WIS_EVENT_SD_CARD_INIT_ERROR = 0xA105;
    public static final int WIS_EVENT_SD_CARD_EJECTED = 0xA106;
    public static final int WIS_EVENT_SD_CARD_CLEARED = 0xA107;
    public static final int WIS_EVENT_SD_CARD_FORMAT_ERROR = 0xA108;
    /**
     * The EVLOG_ SD card events continue the SD block at 0xA109 to 0xA10B.
     */
    public static final int EVLOG_EVENT_SDCARD_HARDWARE_RESET = 0xA109;
    public static final int EVLOG_EVENT_SDCARD_RESET_FAILED = 0xA10A;
    public static final int EVLOG_EVENT_SDCARD_OLD_FILE_REMOVED = 0xA10B;
    public static final int WIS_EVENT_GPRS_APN_NOTSET = 0xA200;
    public static final int WIS_EVENT_GPRS_NETWORK_PROBLEMS = 0xA201;
    public static final int WIS_EVENT_GPRS_MODEM_PROBLEMS = 0xA202;
    public static final int WIS_EVENT_GPRS_NO_SIMCARD_INSERTED = 0xA203;
    public static final int WIS_EVENT_GPRS_INVALID_PIN = 0xA204;
    public static final int WIS_EVENT_GPRS_PUK_REQUIRED = 0xA205;
    public static final int WIS_EVENT_GPRS_REGISTRATION_DENIED = 0xA206;
    public static final int WIS_EVENT_GPRS_ROAMING_NOT_ALLOWED = 0xA207;
    public static final int WIS_EVENT_GPRS_WRONG_SIM_CARD = 0xA208;
    public static final int WIS_EVENT_HTTP_LOGIN_INFO_NOT_SET = 0xA300;
    public static final int WIS_EVENT_HTTP_INVALID_URI = 0xA301;
    public static final int WIS_EVENT_HTTP_NO_SERVER_RESPONSE = 0xA302;
    public static final int WIS_EVENT_HTTP_PAGE_ERROR = 0xA303;
    public static final int WIS_EVENT_HTTP_SERVER_CONNECT_ERROR = 0xA304;
    public static final int EVLOG_EVENT_HTTP_PAGEMNGR_INIT_ERROR = 0xA305;
    public static final int EVLOG_EVENT_HTTP_FLASH_ERASED = 0xA306;
    public static final int EVLOG_EVENT_HTTP_FLASH_ERASE_FAILED = 0xA307;
    public static final int EVLOG_EVENT_HTTP_FLASH_PAGE_ERROR = 0xA308;
    public static final int WIS_EVENT_GENERAL_CHECKSUM_1_COPY = 0xA400;
    public static final int WIS_EVENT_GENERAL_CHECKSUM_2_COPY = 0xA401;
    public static final int WIS_EVENT_GENERAL_SETTINGS_VERSION_MISMATCH = 0xA402;
    public static final int WIS_EVENT_GENERAL_LOADED_SUCCESSFULLY = 0xA403;
    public static final int WIS_EVENT_DIALIN_NO_PHONENUMBER_SET = 0xA500;

    /// The Baseapplication detected a device with the same address
    public static final int WIS_EVENT_BASEAIRAPP_DUPLICATE_ADDRESS = 0xA600;
    public static final int WIS_EVENT_OAMPSERVER_NO_CONNECT_ADDRESS = 0xA700;
    public static final int WIS_EVENT_OAMPSERVER_TCP_PORT_NOT_SET = 0xA701;
    /**
     * Statistics ids start at 0xF000. No event id in this class (highest 0xA701) and no IEI
     * (highest 0xE007) reaches this range, so a statistics id never shares a value with either.
     * Each module has its own block, e.g. 0xF0xx radio, 0xF2xx and 0xF3xx base, 0xF4xx to 0xF7xx
     * IO board.
     */
    public static final int WIS_STAT_IEI_RAD_PACKET_OK = 0xF000;
    public static final int WIS_STAT_IEI_RAD_PACKET_INVAL_CRC = 0xF001;
    public static final int WIS_STAT_IEI_RAD_PACKET_INVAL_LEN = 0xF002;
    public static final int WIS_STAT_IEI_RAD_PACKET_WRONG_ADDR = 0xF003;
    public static final int WIS_STAT_IEI_RAD_PACKET_INVAL_STRONG_CRC = 0xF004;
    public static final int WIS_STAT_IEI_RAD_SERIAL_TX_QUEUE_FULL = 0xF005;
    public static final int WIS_STAT_IEI_RAD_SWITCH_TO_RX_ERROR = 0xF006;
    public static final int WIS_STAT_IEI_RAD_SWITCH_TO_TX_ERROR = 0xF007;
    public static final int WIS_STAT_IEI_RAD_IGNORED_MESSAGES = 0xF008;
    public static final int WIS_STAT_IEI_RAD_FREE_STACK = 0xF009;
    public static final int WIS_STAT_IEI_RAD_MSG_SIZE_ERR = 0xF00A;
    public static final int WIS_STAT_IEI_RAD_TX_PASS_FAILED = 0xF00B;
    // StatisticSensorSync statistics
    public static final int WIS_STAT_IEI_BASE_SYNC_SENSREC_NOTFOUND = 0xF200;
    public static final int WIS_STAT_IEI_BASE_SYNC_SENSSET_NOTCHANGED = 0xF201;
    public static final int WIS_STAT_IEI_BASE_SYNC_SENSSET_RETRIEVE_ERR = 0xF202;
    public static final int WIS_STAT_IEI_BASE_SYNC_SENSMSG_SEND_ATTEMPT = 0xF203;
    public static final int WIS_STAT_IEI_BASE_SYNC_SENSMSG_SEND_SUCCESS = 0xF204;
    public static final int WIS_STAT_IEI_BASE_SYNC_SENSMSG_SEND_ERR = 0xF205;
    public static final int WIS_STAT_IEI_BASE_SYNC_SENSORS_LOST = 0xF206;
    public static final int WIS_STAT_IEI_BASE_SYNC_LOCK_FAILED_DATA = 0xF207;
    public static final int WIS_STAT_IEI_BASE_SYNC_LOCK_FAILED_LOOKUP = 0xF208;
    public static final int WIS_STAT_IEI_BASE_SYNC_SAME_SEQUENCE = 0xF209;
    public static final int WIS_STAT_IEI_BASE_SYNC_SAMESEQ_DIFMSG = 0xF20A;
    /**
     * The numbering jumps from 0xF20A to 0xF225, so 0xF20B to 0xF224 are unassigned. Values there
     * still stay below the connection block at 0xF240.
     */
    public static final int WIS_STAT_IEI_BASE_SYNC_REFRESH_SUCCESSFUL = 0xF225;
    public static final int WIS_STAT_IEI_BASE_SYNC_REFRESH_UPDATED = 0xF226;
    // StatisticsBaseConnections statistics
    public static final int WIS_STAT_IEI_BASE_CONN_NOOFCONNECTIONS = 0xF240;
    /**
     * 0xF240 and 0xF241 make up the whole connection block; the application block starts at
     * 0xF260.
     */
    public static final int WIS_STAT_IEI_BASE_CONN_NOOFTIMEOUTS = 0xF241;
    // StatisticsBaseAirApplication statistics
    public static final int WIS_STAT_IEI_BASE_APP_FORWARD_COPY_ERR = 0xF260;
    public static final int WIS_STAT_IEI_BASE_APP_FORWARD_PASS_ERR = 0xF261;
    public static final int WIS_STAT_IEI_BASE_APP_FILTERED_MOBILE_MSGS = 0xF262;
    public static final int WIS_STAT_IEI_BASE_APP_EXTENDER_RECONNECT = 0xF263;
    // StatisticsBaseNetworkRouting statistics
    public static final int WIS_STAT_IEI_BASE_NWKR_LOCAL_PASS_ERR = 0xF280;
    /**
     * The routing block fills all sixteen values from 0xF280 to 0xF28F, starting with
     * WIS_STAT_IEI_BASE_NWKR_LOCAL_PASS_ERR above. The second-network counters therefore continue
     * at 0xF2A0, not 0xF290.
     */
    public static final int WIS_STAT_IEI_BASE_NWKR_SENSOR_DEVICES = 0xF281;
    public static final int WIS_STAT_IEI_BASE_NWKR_BASEDEV_DEVICES = 0xF282;
    public static final int WIS_STAT_IEI_BASE_NWKR_DEVICE_NOT_FOUND = 0xF283;
    public static final int WIS_STAT_IEI_BASE_NWKR_INVALID_ROUTE = 0xF284;
    public static final int WIS_STAT_IEI_BASE_NWKR_ROUTE_TO_CHILD = 0xF285;
    public static final int WIS_STAT_IEI_BASE_NWKR_ROUTE_ATTEMPT = 0xF286;
    public static final int WIS_STAT_IEI_BASE_NWKR_ROUTE_FAILURE = 0xF287;
    public static final int WIS_STAT_IEI_BASE_NWKR_STRIP_FAILURE = 0xF288;
    public static final int WIS_STAT_IEI_BASE_NWKR_RADIO_PASS_ERR = 0xF289;
    public static final int WIS_STAT_IEI_BASE_NWKR_ROUTED_GATEWAY = 0xF28A;
    public static final int WIS_STAT_IEI_BASE_NWKR_ROUTED_CHILD = 0xF28B;
    public static final int WIS_STAT_IEI_BASE_NWKR_INVALID_SENSOR = 0xF28C;
    public static final int WIS_STAT_IEI_BASE_NWKR_NWKLAY_PASS_ERR = 0xF28D;
    public static final int WIS_STAT_IEI_BASE_NWKR_NO_ROUTE = 0xF28E;
    public static final int WIS_STAT_IEI_BASE_NWKR_LOCK_FAILED = 0xF28F;
    // WIS_STATIEI_BASE_NWKR_SECOND_* are used by statisticsStruc.statistics.networkRouting.dataSecondNetwork
    public static final int WIS_STAT_IEI_BASE_NWKR_SEC_LOCK_FAILED = 0xF2A0;
    /**
     * Second-network counters run from 0xF2A0 to 0xF2A8, kept apart from the first-network routing
     * block.
     */
    public static final int WIS_STAT_IEI_BASE_NWKR_SEC_TOTAL_MSGS = 0xF2A1;
    public static final int WIS_STAT_IEI_BASE_NWKR_SEC_FAILED_MSGS = 0xF2A2;
    public static final int WIS_STAT_IEI_BASE_NWKR_SEC_TX_ATTEMPTS = 0xF2A3;
    public static final int WIS_STAT_IEI_BASE_NWKR_SEC_RX_RESP = 0xF2A4;
    public static final int WIS_STAT_IEI_BASE_NWKR_SEC_VALID_RESP = 0xF2A5;
    public static final int WIS_STAT_IEI_BASE_NWKR_SEC_INVAL_RESP = 0xF2A6;
    public static final int WIS_STAT_IEI_BASE_NWKR_SEC_PAUSE_RX = 0xF2A7;
    public static final int WIS_STAT_IEI_BASE_NWKR_SEC_RESUME_RX = 0xF2A8;
    // StatisticsBaseRadioHandler statistics
    public static final int WIS_STAT_IEI_BASE_RADIOH_CURRENT_STATE = 0xF2C0;
    /**
     * Radio handler counters share the 0xF2C0 window with the retry queue block at 0xF2D0, which
     * leaves 0xF2C4 to 0xF2CF unused.
     */
    public static final int WIS_STAT_IEI_BASE_RADIOH_RADIO_SWITCH_ERR = 0xF2C1;
    public static final int WIS_STAT_IEI_BASE_RADIOH_SENSOR_RX_PAUSED = 0xF2C2;
    public static final int WIS_STAT_IEI_BASE_RADIOH_SENSOR_RX_RESUMED = 0xF2C3;
    // StatisticsBaseRadioHandlerRetryQueue statistics
    public static final int WIS_STAT_IEI_BASE_RADIOH_RTRQ_ADD_QUEUE = 0xF2D0;
    /**
     * Retry queue counters run from 0xF2D0 to 0xF2D7.
     */
    public static final int WIS_STAT_IEI_BASE_RADIOH_RTRQ_ADD_ERROR = 0xF2D1;
    public static final int WIS_STAT_IEI_BASE_RADIOH_RTRQ_RETRY_MSG = 0xF2D2;
    public static final int WIS_STAT_IEI_BASE_RADIOH_RTRQ_MSG_SUCCESS = 0xF2D3;
    public static final int WIS_STAT_IEI_BASE_RADIOH_RTRQ_MSG_FAILED = 0xF2D4;
    public static final int WIS_STAT_IEI_BASE_RADIOH_RTRQ_RETRIES_SENT = 0xF2D5;
    public static final int WIS_STAT_IEI_BASE_RADIOH_RTRQ_INVALID_ACKS = 0xF2D6;
    public static final int WIS_STAT_IEI_BASE_RADIOH_RTRQ_RX_ACKS = 0xF2D7;
    // StatisticsAttachDevices statistics
    public static final int WIS_STAT_IEI_BASE_ATTACH_ATTEMPTS_STARTED = 0xF300;
    public static final int WIS_STAT_IEI_BASE_ATTACH_SUCCESS = 0xF301;
    public static final int WIS_STAT_IEI_BASE_ATTACH_FAILED = 0xF302;
    public static final int WIS_STAT_IEI_BASE_ATTACH_LOCK_FAILED = 0xF303;
    // StatisticsSensorData statistics
    public static final int WIS_STAT_IEI_BASE_DATATAB_STORE_ATTEMPT = 0xF340;
    public static final int WIS_STAT_IEI_BASE_DATATAB_STORE_SUCCESS = 0xF341;
    public static final int WIS_STAT_IEI_BASE_DATATAB_STORE_ERROR = 0xF342;
    public static final int WIS_STAT_IEI_BASE_DATATAB_DEVICE_MOVES = 0xF343;
    public static final int WIS_STAT_IEI_BASE_DATATAB_PAGES_AVAIL = 0xF344;
    public static final int WIS_STAT_IEI_BASE_DATATAB_PAGES_FREE = 0xF345;
    public static final int WIS_STAT_IEI_BASE_DATATAB_PAGES_ALLOCATED = 0xF346;
    public static final int WIS_STAT_IEI_BASE_DATATAB_PAGES_DESTROYED = 0xF347;
    public static final int WIS_STAT_IEI_BASE_DATATAB_READ_FAULTS = 0xF348;
    // StatisticsChildDevManager statistics
    public static final int WIS_STAT_IEI_BASE_CDEVM_LOCK_FAILED = 0xF380;
    public static final int WIS_STAT_IEI_BASE_CDEVM_SAME_SEQUENCE = 0xF381;
    public static final int WIS_STAT_IEI_BASE_CDEVM_SAMESEQ_DIFMSG = 0xF382;
    public static final int WIS_STAT_IEI_BASE_CDEVM_SET_EXTENDER_ADDR = 0xF383;
    public static final int WIS_STAT_IEI_BASE_CDEVM_RESET_EXTENDER_ADDR = 0xF384;
    // StatisticsRssiUpdate statistics
    public static final int WIS_STAT_IEI_BASE_RSSI_UPDATE_STARTED = 0xF3C0;
    public static final int WIS_STAT_IEI_BASE_RSSI_UPDATE_SUCCESS = 0xF3C1;
    /// Failed to start
    public static final int WIS_STAT_IEI_BASE_RSSI_UPDATE_FAILED = 0xF3C2;
    /**
     * RSSI message counters follow the update counters in the same 0xF3C0 block, 0xF3C3 to 0xF3C5.
     */
    public static final int WIS_STAT_IEI_BASE_RSSI_UPDMSGS_RECEIVED = 0xF3C3;
    public static final int WIS_STAT_IEI_BASE_RSSI_UPDMSGS_PROCESSED = 0xF3C4;
    public static final int WIS_STAT_IEI_BASE_RSSI_UPDMSGS_FAILED = 0xF3C5;
    // StatisticsIoAnalogProcess statistics
    public static final int WIS_STAT_IEI_IO_ATAL_MSGSRECEIVED = 0xF400;
    public static final int WIS_STAT_IEI_IO_ATAL_MSGSHANDLED = 0xF401;
    public static final int WIS_STAT_IEI_IO_ATAL_SENSORFOUND = 0xF402;
    // StatisticsIoDataStore statistics
    public static final int WIS_STAT_IEI_IO_DATAS_NOOFSENSORS = 0xF440;
    // StatisticsIoModbusHandler statistics
    public static final int WIS_STAT_IEI_IO_MODBUS_MSGRECEIVED = 0xF480;
    public static final int WIS_STAT_IEI_IO_MODBUS_VALID_REQ = 0xF481;
    public static final int WIS_STAT_IEI_IO_MODBUS_INVALID_REQ = 0xF482;
    public static final int WIS_STAT_IEI_IO_MODBUS_INVALID_REQDATA = 0xF483;
    // StatisticsIoHttpSendTask statistics
    public static final int WIS_STAT_IEI_IO_HTTP_RESP_BUFFER_FULL = 0xF4C0;
    public static final int WIS_STAT_IEI_IO_HTTP_POST_BUFFER_FULL = 0xF4C1;
    public static final int WIS_STAT_IEI_IO_HTTP_PROCESSED_DATA_MSGS = 0xF4C2;
    public static final int WIS_STAT_IEI_IO_HTTP_FLUSHED_MSGS = 0xF4C3;
    public static final int WIS_STAT_IEI_IO_HTTP_UNHANDLED_SENS_TYPES = 0xF4C4;
    public static final int WIS_STAT_IEI_IO_HTTP_TX_ATTEMPTS = 0xF4C5;
    public static final int WIS_STAT_IEI_IO_HTTP_TX_SUCCESS = 0xF4C6;
    public static final int WIS_STAT_IEI_IO_HTTP_TX_FAILURE = 0xF4C7;
    public static final int WIS_STAT_IEI_IO_HTTP_DATA_PAGES_ACCEPTED = 0xF4C8;
    public static final int WIS_STAT_IEI_IO_HTTP_DATA_PAGES_REJECTED = 0xF4C9;
    public static final int WIS_STAT_IEI_IO_HTTP_DATAPAGE_PAGE_FLUSHED = 0xF4CA;
    public static final int WIS_STAT_IEI_IO_HTTP_SERIAL_PAGE_READ = 0xF4CB;
    public static final int WIS_STAT_IEI_IO_HTTP_SERIAL_PAGE_READ_ERR = 0xF4CC;
    public static final int WIS_STAT_IEI_IO_HTTP_SERIAL_PAGE_WRITE = 0xF4CD;
    public static final int WIS_STAT_IEI_IO_HTTP_SERIAL_PAGE_DONE = 0xF4CE;
    // StatisticsIoApplication statistics
    public static final int WIS_STAT_IEI_IO_APP_CURRENTSTATE = 0xF500;
    // StatisticsIoDataTaker statistics
    public static final int WIS_STAT_IEI_IO_DATA_TAKER_MSGSRECEIVED = 0xF540;
    /**
     * Data taker counters at 0xF540 follow the same order as the ATAL counters at 0xF400: messages
     * received, messages handled, sensor found.
     */
    public static final int WIS_STAT_IEI_IO_DATA_TAKER_MSGSHANDLED = 0xF541;
    public static final int WIS_STAT_IEI_IO_DATA_TAKER_SENSORFOUND = 0xF542;
    // StatisticsIoGprs statistics
    public static final int WIS_STAT_IEI_IO_GPRS_SWRESET = 0xF580;
    /**
     * GPRS counters run from 0xF580 to 0xF58A. The last two use the prefix WIS_STAT_IEI_IO_MODEM_
     * but sit in the same block.
     */
    public static final int WIS_STAT_IEI_IO_GPRS_HWRESET = 0xF581;
    public static final int WIS_STAT_IEI_IO_GPRS_LAST_SUCCESS_STEP = 0xF582;
    public static final int WIS_STAT_IEI_IO_GPRS_MODEM_RSSI = 0xF583;
    public static final int WIS_STAT_IEI_IO_GPRS_MODEM_BER = 0xF584;
    public static final int WIS_STAT_IEI_IO_GPRS_MODEM_ADC_0 = 0xF585;
    public static final int WIS_STAT_IEI_IO_GPRS_MODEM_ADC_1 = 0xF586;
    public static final int WIS_STAT_IEI_IO_GPRS_MODEM_ADC_2 = 0xF587;
    public static final int WIS_STAT_IEI_IO_GPRS_MODEM_ADC_3 = 0xF588;
    public static final int WIS_STAT_IEI_IO_MODEM_LASTTX_RSSI = 0xF589;
    public static final int WIS_STAT_IEI_IO_MODEM_LASTTX_BER = 0xF58A;
    // StatisticsIoSdCard statistics
    public static final int WIS_STAT_IEI_SD_READ_FILE_DATA_REQ = 0xF5C0;
    public static final int WIS_STAT_IEI_SD_TX_FILE_DATA_RESP = 0xF5C1;
    public static final int WIS_STAT_IEI_SD_EOF_EOF = 0xF5C2;
    public static final int WIS_STAT_IEI_SD_FILE_READ_ERRORS = 0xF5C3;
    public static final int WIS_STAT_IEI_SD_FILE_SEEK_ERRORS = 0xF5C4;
    public static final int WIS_STAT_IEI_SD_RX_SENSOR_DATA = 0xF5C5;
    public static final int WIS_STAT_IEI_SD_NO_OF_DATA_LOGS = 0xF5C6;

    /**
     * These IO_SDCARD counters continue the SD block from 0xF5C7 to 0xF5CF under a different
     * prefix. Both prefixes have to be read together before a value is added, and the next unused
     * value in this block is 0xF5D0.
     */
    public static final int WIS_STAT_IEI_IO_SDCARD_UNHANDLED_SENSTYPE = 0xF5C7;
    public static final int WIS_STAT_IEI_IO_SDCARD_FILE_WRITE_ERROR = 0xF5C8;
    public static final int WIS_STAT_IEI_IO_SDCARD_DISK_FULL_ERROR = 0xF5C9;
    public static final int WIS_STAT_IEI_IO_SDCARD_RESET_ATTEMPTS = 0xF5CA;
    public static final int WIS_STAT_IEI_IO_SDCARD_HWRESETS = 0xF5CB;

    public static final int WIS_STAT_IEI_IO_SDCARD_FILESYSTEM = 0xF5CC;
    public static final int WIS_STAT_IEI_IO_SDCARD_STREAM_STARTED = 0xF5CD;
    public static final int WIS_STAT_IEI_IO_SDCARD_STREAM_COMPLETED = 0xF5CE;
    public static final int WIS_STAT_IEI_IO_SDCARD_STREAM_FAILED = 0xF5CF;
    // StatisticsIoExternalTxHandler statistics
    public static final int WIS_STAT_IEI_EXT_TX_RECEIVED_MSG = 0xF600;
    public static final int WIS_STAT_IEI_EXT_TX_QUEUE_FULL = 0xF601;
    public static final int WIS_STAT_IEI_EXT_TX_UNABLE_TO_ROUTE = 0xF602;
    // StatisticsIoTcpip statistics
    public static final int WIS_STAT_IEI_TCPIP_CURRENTSTATE = 0xF640;
    public static final int WIS_STAT_IEI_TCPIP_NETWORK_DISCONNECT = 0xF641;

    /**
     * WIS_STAT_IEI_TCPIP_PACKETS_RECEIVED (0xF642) and WIS_STAT_IEI_IO_TCPIP_RECEIVED_PACKETS
     * (0xF643) are two separate ids with nearly the same name, so one is easily used where the
     * other is meant.
     */
    public static final int WIS_STAT_IEI_TCPIP_PACKETS_RECEIVED = 0xF642;

    /// Total received ip packets
    public static final int WIS_STAT_IEI_IO_TCPIP_RECEIVED_PACKETS = 0xF643;
    /// Total sent ip packets
    public static final int WIS_STAT_IEI_IO_TCPIP_SENT_PACKETS = 0xF644;
    /// Number of dropped ip packets for any reason.
    public static final int WIS_STAT_IEI_IO_TCPIP_DROPPED_PACKETS = 0xF645;
    /// Dropped due to wrong version or header length.
    public static final int WIS_STAT_IEI_IO_TCPIP_DROPPED_VERS_LENGTH = 0xF646;
    /// Dropped due to wrong ip length or high ip length error.
    public static final int WIS_STAT_IEI_IO_TCPIP_DROPPED_IP_LENGTH = 0xF647;
    /// Dropped because of fragmentation
    public static final int WIS_STAT_IEI_IO_TCPIP_DROPPED_FRAGMENTED = 0xF648;
    /// Number of ip packets with checksum errors
    public static final int WIS_STAT_IEI_IO_TCPIP_CHECKSUM_ERRORS = 0xF649;
    /// Number of packets with a bad protocol number
    public static final int WIS_STAT_IEI_IO_TCPIP_PROTOCOL_ERRORS = 0xF64A;
    // ICMP pakcets
    /// Total input ICMP packets.
    public static final int WIS_STAT_IEI_IO_TCPIP_ICMP_RECEIVED = 0xF64B;
    /// Total output ICMP packets.
    public static final int WIS_STAT_IEI_IO_TCPIP_ICMP_SENT = 0xF64C;
    /// Total dropped.
    public static final int WIS_STAT_IEI_IO_TCPIP_ICMP_DROPPED = 0xF64D;
    /// Icmp packets with a wrong type
    public static final int WIS_STAT_IEI_IO_TCPIP_ICMP_TYPE_ERROR = 0xF64E;
    // TCP Packets
    /// Total input TCP packets.
    public static final int WIS_STAT_IEI_IO_TCPIP_TCP_RECEIVED = 0xF64F;
    /// Total output TCP packets.
    public static final int WIS_STAT_IEI_IO_TCPIP_TCP_SENT = 0xF650;
    /// Total dropped.
    public static final int WIS_STAT_IEI_IO_TCPIP_TCP_DROPPED = 0xF651;
    /// Total packets received with ulp checksum errors.
    public static final int WIS_STAT_IEI_IO_TCPIP_TCP_CHECKSUM_ERROR = 0xF652;
    /// Packets received with bad active ACK
    public static final int WIS_STAT_IEI_IO_TCPIP_TCP_ACK_ERROR = 0xF653;
    /// Number of received bad TCP connection resets.
    public static final int WIS_STAT_IEI_IO_TCPIP_TCP_RESET = 0xF654;
    /// Connection retransmitted due to timeout.
    public static final int WIS_STAT_IEI_IO_TCPIP_TCP_REXMIT = 0xF655;
    /// Connection request dropped.
    public static final int WIS_STAT_IEI_IO_TCPIP_TCP_SYNDROPPED = 0xF656;
    /// Connection request dropped and a reset send.
    public static final int WIS_STAT_IEI_IO_TCPIP_TCP_SYNRST = 0xF657;
    // UDP Packets
    /// Total input UDP packets.
    public static final int WIS_STAT_IEI_IO_TCPIP_UDP_RECEIVED = 0xF658;
    /// Total output UDP packets.
    public static final int WIS_STAT_IEI_IO_TCPIP_UDP_SENT = 0xF659;
    /// Total dropped.
    public static final int WIS_STAT_IEI_IO_TCPIP_UDP_DROPPED = 0xF65A;
    /// Total packets received with ulp checksum errors.
    public static final int WIS_STAT_IEI_IO_TCPIP_UDP_CHECKSUM_ERROR = 0xF65B;

    // StatisticsIoOAmpPConnection statistics
    public static final int WIS_STAT_IEI_IO_OAMPIP_NOOFCONNECTIONS = 0xF680;
    public static final int WIS_STAT_IEI_IO_OAMPIP_UNEXPECTEDCLOSE = 0xF681;
    public static final int WIS_STAT_IEI_IO_OAMPIP_EXISTINGRECONNECT = 0xF682;
    public static final int WIS_STAT_IEI_IO_OAMPIP_NEWCONNECTION = 0xF683;
    public static final int WIS_STAT_IEI_IO_OAMPIP_ERRCREATECONN = 0xF684;
    public static final int WIS_STAT_IEI_IO_OAMPIP_NEWOAMPCONFLICT = 0xF685;
    public static final int WIS_STAT_IEI_IO_OAMPIP_NOFREECONNECTION = 0xF686;
    public static final int WIS_STAT_IEI_IO_OAMPIP_CONNECTATTEMPT = 0xF687;
    public static final int WIS_STAT_IEI_IO_OAMPIP_CONNECTIONTIMEOUT = 0xF688;
    public static final int WIS_STAT_IEI_IO_OAMPIP_COMMUNICATIONPAUSE = 0xF689;
    // StatisticsIoConnectionManager statistics
    public static final int WIS_STAT_IEI_IO_CONNMNGR_NOOFCONNECTIONS = 0xF6C0;
    // StatisticsIoOampHandler statistics
    public static final int WIS_STAT_IEI_OAMPH_MSGRECEIVED = 0xF700;
    /**
     * The last id of this block, 0xF705, carries the prefix WIS_STAT_IEI_IO_OAMPH_ instead of
     * WIS_STAT_IEI_OAMPH_. It still belongs to the same 0xF700 block, so a search by one prefix
     * misses it.
     */
    public static final int WIS_STAT_IEI_OAMPH_MSGTOPROCESS = 0xF701;
    public static final int WIS_STAT_IEI_OAMPH_FORWARD_ERROR = 0xF702;
    public static final int WIS_STAT_IEI_OAMPH_MSGS_FROM_NOTCONNECTED = 0xF703;
    public static final int WIS_STAT_IEI_OAMPH_LOCAL_HANDLE_ERRORS = 0xF704;
    public static final int WIS_STAT_IEI_IO_OAMPH_IGNOREMSG = 0xF705;
    // StatisticsIoServerDial statistics
    public static final int WIS_STAT_IEI_IO_DIALIN_CALL_ATTEMPTS = 0xF740;
    /**
     * Dial-in counters run from 0xF740 to 0xF745. The OAMP server counters below use 0xF760,
     * 0xF762 and 0xF763, with 0xF761 unassigned.
     */
    public static final int WIS_STAT_IEI_IO_DIALIN_WAIT_CONNECTION = 0xF741;
    public static final int WIS_STAT_IEI_IO_DIALIN_CONNECT_ESTABLISH = 0xF742;
    public static final int WIS_STAT_IEI_IO_DIALIN_CONNMNGR_REFUSE = 0xF743;
    public static final int WIS_STAT_IEI_IO_DIALIN_CONN_KILLS = 0xF744;
    public static final int WIS_STAT_IEI_IO_DIALIN_CONNECT_FAILED = 0xF745;
    /// Number of times the OAMP connection was tried
    public static final int WIS_STAT_IEI_IO_OAMPSERVER_CALL_ATTEMPS = 0xF760;
    /// Number of successfull connects
    public static final int WIS_STAT_IEI_IO_OAMPSERVER_CONNECT_ESTABLISH = 0xF762;
    /// Number of time the connection was refused
    public static final int WIS_STAT_IEI_IO_OAMPSERVER_CONNMNGR_REFUSE = 0xF763;
    // StatistoicsIoVomarHandler statistics
    /// Message is received time out.
    public static final int WIS_STAT_IEI_IO_VOMAR_MSG_RECEIVED = 0xF780;
    /// Trigger message is handled.
    public static final int WIS_STAT_IEI_IO_VOMAR_MSG_HANDLED = 0xF781;
    /// Invalid message found
    public static final int WIS_STAT_IEI_IO_VOMAR_MSG_INVALID = 0xF782;
    ///Analog Output message, /result of the trigger message
    public static final int WIS_STAT_IEI_IO_VOMAR_OUTPUT_SENT = 0xF783;
    // StatisticsIoNetworkInterface statistics
    /// Total received bytes from the ethernet driver.
    public static final int WIS_STAT_IEI_IO_NIC_RX_BYTES = 0xF7C0;
    /// Total recieved packets from the ethernet driver.
    public static final int WIS_STAT_IEI_IO_NIC_RX_PACKETS = 0xF7C1;
    /// Total sent bytes to the ethernet driver.
    public static final int WIS_STAT_IEI_IO_NIC_TX_BYTES = 0xF7C2;
    /// Total sent packets to the ethernet driver.
    public static final int WIS_STAT_IEI_IO_NIC_TX_PACKETS = 0xF7C3;
    /// Total number of dropped receive packets.
    public static final int WIS_STAT_IEI_IO_NIC_NO_OVERFLOWS = 0xF7C4;
    // General statistics
    /// Free heap memory.
    public static final int WIS_STAT_IEI_FREE_HEAP = 0xF980;
    /// Invalid statistics IDs used in comparisons.
    public static final int WIS_STAT_IEI_GEN_INVALID_STAT_IDS = 0xF9F0;
    // Wismem statistics
    /// Wismem free memory
    public static final int WIS_STAT_IEI_WISMEM_FREE_MEMORY = 0xFA00;
    /// Wismem, max blocks in use
    public static final int WIS_STAT_IEI_WISMEM_MAX_IN_USE = 0xFA01;
    /// Wismem, amount of failed allocations
    public static final int WIS_STAT_IEI_WISMEM_ALLOC_FAILED = 0xFA02;
    /// WisMem, amount of invalid pointers passed
    public static final int WIS_STAT_IEI_WISMEM_INVALID_PTR = 0xFA03;
    /// WisMem, event pool maxima statistics.
    public static final int WIS_STAT_IEI_WISMEM_EVENT_MAX_IN_USE = 0xFA10;
    /**
     * Event pool counters run from 0xFA10 to 0xFA13, separate from the memory counters at 0xFA00
     * to 0xFA03.
     */
    public static final int WIS_STAT_IEI_WISMEM_EVENT_NEARING_MAX = 0xFA11;
    public static final int WIS_STAT_IEI_WISMEM_EVENT_ENOUGH_BUF_FREE = 0xFA12;
    public static final int WIS_STAT_IEI_WISMEM_EVENT_ALL_BUF_FREE = 0xFA13;
    // Stack high water marks per process
    /// HTTP Sensor task process
    public static final int WIS_STAT_IEI_HTTP_SENSOR_TASK = 0xFB00;
    /// HTTP Send task process
    public static final int WIS_STAT_IEI_HTTP_SEND_TASK = 0xFB01;
    /// Ioboard analog process
    public static final int WIS_STAT_IEI_ANALOG_PROCESS = 0xFB02;
    /// Ioboard ATAL process
    public static final int WIS_STAT_IEI_ATAL_HANDLER = 0xFB03;
    /// Ioboard MOD BUS process
    public static final int WIS_STAT_IEI_MODBUS_HANDLER = 0xFB04;
    /// Data taker process
    public static final int WIS_STAT_IEI_DATATAKER_HANDLER = 0xFB05;
    /// Ioboard base handler process
    public static final int WIS_STAT_IEI_BASE_HANDLER = 0xFB06;
    /// Ioboard base application
    public static final int WIS_STAT_IEI_APPLICATION = 0xFB07;
    /// IO Board OAMP handler,
    public static final int WIS_STAT_IEI_OAMP_HANDLER = 0xFB08;
    /// Ioboard SD card process
    public static final int WIS_STAT_IEI_SD_CARD_PROCESS = 0xFB09;
    /**
     * IO board stack marks fill 0xFB00 to 0xFB0F. The IO OAMP server mark declared further down
     * takes 0xFB10, and the base stack marks start at 0xFB20.
     */
    public static final int WIS_STAT_IEI_TCPIP_STACK = 0xFB0A;
    public static final int WIS_STAT_IEI_OAMP_TX_HANDLER = 0xFB0B;
    public static final int WIS_STAT_IEI_STACK_IO_SERVER_DIAL = 0xFB0C;
    public static final int WIS_STAT_IEI_STACK_IO_POWER_OFF = 0xFB0D;
    public static final int WIS_STAT_IEI_STACK_IO_VOMAR_IO = 0xFB0E;
    public static final int WIS_STAT_IEI_STACK_DATASTORE = 0xFB0F;
    /// Base external handler process
    public static final int WIS_STAT_IEI_EXTERNAL_HANDLER = 0xFB20;
    /// Radio handler process
    public static final int WIS_STAT_IEI_RADIO_HANDLER = 0xFB21;
    /// Pairingprocess
    public static final int WIS_STAT_IEI_PAIRING_PROCESS = 0xFB22;
    /// sensor sync process
    public static final int WIS_STAT_IEI_SYNC_PROCESS = 0xFB23;
    /// Sensor out of range process
    public static final int WIS_STAT_IEI_OUT_OF_RANGE_PROCESS = 0xFB24;
    /// Base connection manager process.
    public static final int WIS_STAT_IEI_STACK_BASE_CONNMNGR = 0xFB25;
    /// Base air application process
    public static final int WIS_STAT_IEI_STACK_BASE_APPLICAITON = 0xFB26;
    /// Base network routing process
    public static final int WIS_STAT_IEI_STACK_BASE_ROUTING_PROCESS = 0xFB27;
    /// Base child device management process
    public static final int WIS_STAT_IEI_STACK_BASE_CHILDDEV_MAN = 0xFB28;
    /// Base primary network layer
    public static final int WIS_STAT_IEI_STACK_BASE_NWKLAY = 0xFB29;
    /// Base sensor attach task process
    public static final int WIS_STAT_IEI_STACK_BASE_SENSATT_TASK = 0xFB2A;
    /// Base sensor update task process
    public static final int WIS_STAT_IEI_STACK_BASE_SENSUPDATE_TASK = 0xFB2B;
    /// Base radio handler transmit process
    public static final int WIS_STAT_IEI_STACK_BASE_RADIO_HANDLER_TX = 0xFB2C;
    // DLEC stack high water marks (one column / instance)
    /// Dlec instance 1, receive task process.
    public static final int WIS_STAT_IEI_DLE_1_RECEIVE = 0xFBE0;
    /// Dlec instance 1, transmit task process.
    public static final int WIS_STAT_IEI_DLE_1_TRANSMIT = 0xFBE1;
    /// Dlec instance 2, receive task process.
    public static final int WIS_STAT_IEI_DLE_2_RECEIVE = 0xFBE2;
    /// Dlec instance 2, transmit task process.
    public static final int WIS_STAT_IEI_DLE_2_TRANSMIT = 0xFBE3;
    /// Dlec instance 3, receive task process.
    public static final int WIS_STAT_IEI_DLE_3_RECEIVE = 0xFBE4;
    /// Dlec instance 3, transmit task process.
    public static final int WIS_STAT_IEI_DLE_3_TRANSMIT = 0xFBE5;
    /// Dlec instance 4, receive task process.
    public static final int WIS_STAT_IEI_DLE_4_RECEIVE = 0xFBE6;
    /// Dlec instance 4, transmit task process.
    public static final int WIS_STAT_IEI_DLE_4_TRANSMIT = 0xFBE7;
    /// Dlec instance 5, receive task process.
    public static final int WIS_STAT_IEI_DLE_5_RECEIVE = 0xFBE8;
    /// Dlec instance 5, transmit task process.
    public static final int WIS_STAT_IEI_DLE_5_TRANSMIT = 0xFBE9;
    // Timer task stat
    public static final int WIS_STAT_IEI_TIMER_PROCESS = 0xFBF0;
    // Watchdog stat
    public static final int WIS_STAT_IEI_WATCHDOG_PROCESS = 0xFBF1;
    // Stack monitor stat
    public static final int WIS_STAT_IEI_STACK_GEN_STACKMON = 0xFBF2;

    /**
     * 0xFBF0 to 0xFBF3 are the general task stacks. WIS_STAT_IEI_STACK_IO_OAMP_SERVER just below
     * is declared here, but its value 0xFB10 places it right after the IO board stack block ending
     * at 0xFB0F, not after 0xFBF3.
     */
    public static final int WIS_STAT_IEI_STACK_GEN_DEBUGHANDLER = 0xFBF3;

    // CUI part
    public static final int WIS_STAT_IEI_STACK_IO_OAMP_SERVER = 0xFB10;

    // Queue stats for all main queues in the system
    // Base external receive queue
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_EXTERNAL_RX = 0xFC00;
    /// Base external transmit queue
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_EXTERNAL_TX = 0xFC01;
    /// Dle instance base radio handler receive
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_RADIO_DLE_RX = 0xFC02;
    /// Dle instance base radio handler transmit
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_RADIO_DLE_TX = 0xFC03;
    /// Base radio handler air transmit
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_RADIO_AIR_TX = 0xFC04;
    /// Base radio handler air acknowledge
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_RADIO_AIR_ACK = 0xFC05;
    /// Base sensor synchronization transmit task
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_SENSSYNC_GEN = 0xFC06;
    /// Base sensor synchronization reply task
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_SENSSYNC_REPLY = 0xFC07;
    /// Base sensor synchronization update task
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_SENSSYNC_UPD = 0xFC08;
    /// Base pairing
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_PAIRING = 0xFC09;
    /// Base attach sensors task
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_ATTACH = 0xFC0A;
    /// Base network routing
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_NWK_ROUTING = 0xFC0B;
    /// Base network layer
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_NWK_LAYER = 0xFC0C;
    /// Base local command queue
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_LOCAL_CMD = 0xFC0D;
    /// Base child device manager task.
    public static final int WIS_STAT_IEI_MSGQ_OF_BASE_CHILD_DEV_MNGR = 0xFC0E;

    /// Ioboard base tx queue
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_BASE_TX = 0xFC50;
    /// Ioboard base rx queue
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_BASE_RX = 0xFC51;
    /// Ioboard OAMP rx queue
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_OAMP_RX = 0xFC52;
    /// Ioboard OAMP serial tx
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_OAMP_SER_TX = 0xFC53;
    /// Ioboard external trx
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_EXTERNAL_TX = 0xFC54;
    /// Ioboard local command queue
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_LOCAL_CMD = 0xFC55;
    /// Ioboard analog outputs
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_ANA_OUT = 0xFC56;
    /// Ioboard HTTP Task
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_HTTP = 0xFC57;
    /// SD card task
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_SDCARD = 0xFC58;
    /// TCP/IP transmit task 1
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_OAMP_IP_TX_0 = 0xFC59;
    /// TCP/IP transmit task 2
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_OAMP_IP_TX_1 = 0xFC5A;
    /// TCP/IP transmit task 3
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_OAMP_IP_TX_2 = 0xFC5B;
    /// Power off queue
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_POWEROFF = 0xFC5C;
    /// Dialin transmit queue
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_DIALIN_TX = 0xFC5D;
    /// IO queue
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_VOMARIO = 0xFC5E;
    /// DataStorage queue
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_DATASTORE = 0xFC5F;
    /// OAMP Server TX queue
    public static final int WIS_STAT_IEI_MSGQ_OF_IO_OAMPSERVER_TX = 0xFC60;


    // Serial flash statistics (used in factory test)
    public static final int WIS_STAT_IEI_SERFLASH_PAGE_WRITES = 0xFD00;
    public static final int WIS_STAT_IEI_SERFLASH_PAGE_READS = 0xFD01;
    public static final int WIS_STAT_IEI_SERFLASH_BUFFER_WRITES = 0xFD02;
    public static final int WIS_STAT_IEI_SERFLASH_BUFFER_READS = 0xFD03;
    public static final int WIS_STAT_IEI_SERFLASH_AUTO_PAGE_REWRITES = 0xFD04;
    public static final int WIS_STAT_IEI_SERFLASH_PAGE_ERASES = 0xFD05;
    public static final int WIS_STAT_IEI_SERFLASH_CHIP_ERASES = 0xFD06;
    public static final int WIS_STAT_IEI_SERFLASH_COMPARES = 0xFD07;
    public static final int WIS_STAT_IEI_SERFLASH_COMPARE_FAILS = 0xFD08;
    // Flash chip offset
    public static final int WIS_STAT_IEI_FLASHCHIP0_OFS = 0;
    /**
     * When a chip offset is added to a flash id above, chip 1 moves 0xFD00 to 0xFD20 and 0xFD08 to
     * 0xFD28. The flash ids span only 0x00 to 0x08 within their block, so the ranges of the two
     * chips stay apart.
     */
    public static final int WIS_STAT_IEI_FLASHCHIP1_OFS = 32;
    /**
     * DLE receive counters run from 0xFF00 to 0xFF0E, and transmit counters from 0xFF20 to 0xFF25.
     */
    public static final int WIS_STAT_IEI_DLESTAT_RXPACKETS = 0xFF00;
    public static final int WIS_STAT_IEI_DLESTAT_RXDATAPACKETS = 0xFF01;
    public static final int WIS_STAT_IEI_DLESTAT_RXDOUBLEDATAPACKETS = 0xFF02;
    public static final int WIS_STAT_IEI_DLESTAT_RXQUEUEFULL = 0xFF03;
    public static final int WIS_STAT_IEI_DLESTAT_RXUNKNOWNPACKETS = 0xFF04;
    public static final int WIS_STAT_IEI_DLESTAT_RXMEMFULL = 0xFF05;
    public static final int WIS_STAT_IEI_DLESTAT_RXACKPOSTED = 0xFF06;
    public static final int WIS_STAT_IEI_DLESTAT_RXACKRECV = 0xFF07;
    public static final int WIS_STAT_IEI_DLESTAT_RXNACKRECV = 0xFF08;
    public static final int WIS_STAT_IEI_DLESTAT_RX_CHAR_ERROR = 0xFF09;
    public static final int WIS_STAT_IEI_DLESTAT_RX_CHECKSUM_ERROR = 0xFF0A;
    public static final int WIS_STAT_IEI_DLESTAT_RXCHARERROR_NOPKT = 0xFF0B;
    public static final int WIS_STAT_IEI_DLESTAT_RXMINLENERR = 0xFF0C;
    public static final int WIS_STAT_IEI_DLESTAT_RXMAXLENERR = 0xFF0D;
    public static final int WIS_STAT_IEI_DLESTAT_RXINVALIDDLEINDATA = 0xFF0E;
    public static final int WIS_STAT_IEI_DLESTAT_TXPACKETS = 0xFF20;
    public static final int WIS_STAT_IEI_DLESTAT_TXRETRIES = 0xFF21;
    public static final int WIS_STAT_IEI_DLESTAT_TXACKSEND = 0xFF22;
    public static final int WIS_STAT_IEI_DLESTAT_TXNACKSEND = 0xFF23;
    public static final int WIS_STAT_IEI_DLESTAT_TXDATASEND = 0xFF24;
    public static final int WIS_STAT_IEI_DLESTAT_TXFAILED = 0xFF25;
    // Interface stats per instance
    public static final int WIS_STAT_IEI_DLEINSTANCE0_OFS = 0;
    /**
     * Offsets step by 64 per instance. When an offset is added to a DLESTAT id above, which span
     * 0xFF00 to 0xFF25 (38 values), no two instances overlap. With the largest offset, 0xFF25 +
     * 192 = 0xFFE5, which still fits in two bytes. A further instance at 256 would move 0xFF00 to
     * 0x10000, which no longer fits.
     */
    public static final int WIS_STAT_IEI_DLEINSTANCE1_OFS = 64;   // Base
    public static final int WIS_STAT_IEI_DLEINSTANCE2_OFS = 128;
    public static final int WIS_STAT_IEI_DLEINSTANCE3_OFS = 192;
    /**
     * Base station settings use 0 to 6, and IO board settings start at 0x1000, so a base setting
     * id never equals an IO board setting id.
     */
    public static final int WIS_BASE_SETTING_UNIQUE_ID = 0;	///< Unique ID for CUI
    public static final int WIS_BASE_SETTING_FRIENDLY_NAME = 1;	///< Friendly name
    public static final int WIS_BASE_SETTING_RANGE_TIME_OUT = 2;	///< Time for sensor to be removed
    public static final int WIS_BASE_SETTING_PASSWORD_READ_ONLY = 3;	///< Base station password
    public static final int WIS_BASE_SETTING_PASSWORD_ADMINISTRATOR = 4;	///< Base station password
    public static final int WIS_BASE_SETTING_DEFAULT_GATEWAY = 5;	///< Make this device default gateway at startup
    public static final int WIS_BASE_SETTING_ROOT_BASESTATION = 6;	///< Make this device the root base station
    /**
     * IO board settings are grouped in steps of 0x20 (0x1020 RS485, 0x1060 HTTP, 0x1080 GPRS,
     * 0x10A0 relay, 0x10C0 dial-in). MODBUS at 0x1040 and ATAL at 0x1050 split one such step in
     * half.
     */
    public static final int WIS_IO_BOARD_SETTING_IP_USE_DHCP = 0x1000;	///< Use DCHP for network settings
    public static final int WIS_IO_BOARD_SETTING_IP_ADDRESS = 0x1001;	///< Static IP address
    public static final int WIS_IO_BOARD_SETTING_IP_NETWORK_MASK = 0x1002;	///< Network masks
    public static final int WIS_IO_BOARD_SETTING_IP_DEFAULT_GATEWAY = 0x1003;	///< Default router
    public static final int WIS_IO_BOARD_SETTING_IP_DEVICE_NAME = 0x1004;	///< Device name
    public static final int WIS_IO_BOARD_SETTING_IP_DNS_SERVER = 0x1005;	///< Include DNS for HTTP server <-> host translation
    public static final int WIS_IO_BOARD_SETTING_ETH_MAC_ADDRESS = 0x1006;	///< Mac address
    public static final int WIS_IO_BOARD_SETTING_RS485_BAUDRATE = 0x1020;	///< Set baudrate
    public static final int WIS_IO_BOARD_SETTING_RS485_MODE = 0x1021;	///< Set full/half-duplex
    public static final int WIS_IO_BOARD_SETTING_RS485_PARITY = 0x1022;	///< Set parity type
    public static final int WIS_IO_BOARD_SETTING_MODBUS_SLAVE_ADDRESS = 0x1040;	///< Set modbus slave address
    public static final int WIS_IO_BOARD_SETTING_ATAL_DEVICE_ADDRESS = 0x1050;	///< Device ID
    public static final int WIS_IO_BOARD_SETTING_ATAL_MULTI_INPUT_DEVICE = 0x1051;	///< Multi input support
    public static final int WIS_IO_BOARD_SETTING_HTTPDB_REQUEST_URI = 0x1060;	///< HTTP Server Request URI
    public static final int WIS_IO_BOARD_SETTING_HTTPDB_HOSTNAME = 0x1061;	///< HTTP Server hostname
    public static final int WIS_IO_BOARD_SETTING_HTTPDB_POST_INTERVAL = 0x1062;	///< HTTP Post interval
    public static final int WIS_IO_BOARD_SETTING_HTTPDB_POST_INTERVAL_ALARM = 0x1063;	///< HTTP Post interval on alarm
    public static final int WIS_IO_BOARD_SETTING_HTTPDB_IP_PORT = 0x1064;	///< HTTP IP PORT
    public static final int WIS_IO_BOARD_SETTING_HTTPDB_MASTER_UNIQUE_ID = 0x1065;	///< HTTP Master Unique ID (Postfix)
    public static final int WIS_IO_BOARD_SETTING_GPRS_APN = 0x1080;	///< Set access point name
    public static final int WIS_IO_BOARD_SETTING_GPRS_USERNAME = 0x1081;	///< Set username
    public static final int WIS_IO_BOARD_SETTING_GPRS_PASSWORD = 0x1082;	///< Set password
    public static final int WIS_IO_BOARD_SETTING_GPRS_ROAMING_ENABLED = 0x1083;	///< Set roaming enabled
    public static final int WIS_IO_BOARD_SETTING_GPRS_SIM_ICCID = 0x1084;	///< Set iccid card
    public static final int WIS_IO_BOARD_SETTING_RELAY_ENABLED = 0x10A0;	///< Enable or disable alarm relay
    public static final int WIS_IO_BOARD_SETTING_ALARM_EVENT_MASK = 0x10A1;	///< Select relevant alarm events
    public static final int WIS_IO_BOARD_SETTING_RELAY_HOLD_TIME = 0x10A2;	///< Set hold time between alarm signals
    public static final int WIS_IO_BOARD_SETTING_SERVERDIAL_CALL_SERVER_FIRST = 0x10C0;	///< Set if server wants to call first before hanging up
    public static final int WIS_IO_BOARD_SETTING_SERVERDIAL_SERVER_CALL_DELAY = 0x10C1;	///< Set the delay between server calls
    public static final int WIS_IO_BOARD_SETTING_SERVERDIAL_SERVER_PHONE_NO = 0x10C2;	///< Set the phone number to call if server wants to take the initiative
    public static final int WIS_IO_BOARD_SETTING_SERVERDIAL_MODEM_OFF_IN_CALL_DELAY = 0x10C3;	///< Set the delay modem is hangin up after incoming call
    public static final int WIS_IO_BOARD_SETTING_POWEROFF_POWER_OFF_DELAY = 0x10E0;	///< Set off delay
    public static final int WIS_IO_BOARD_SETTING_MODEM_BAUDRATE = 0x1100;	///< Set baudrate used by modem
    public static final int WIS_IO_BOARD_SETTING_MODEM_SUPPORT_UP_FIRMWARE = 0x1101;	///< Set support up/download firmware on modem
    public static final int WIS_IO_BOARD_SETTING_OAMPSERVER_CONNECT_DELAY = 0x1120;	///< Set the delay between attempts
    public static final int WIS_IO_BOARD_SETTING_OAMPSERVER_CONNECT_ADDRESS = 0x1121;	///< Set the address of the connect server
    public static final int WIS_IO_BOARD_SETTING_OAMPSERVER_CONNECT_TCPPORT = 0x1122;	///< Set TCPIP Port
    /**
     * IEIs start at 0x8000. The same number is also WIS_EVENT_EVENT_LOG_CLEARED, so whether 0x8000
     * is an element or an event follows only from where it was read. WIS_LEN_IEI_FIELD gives two
     * bytes for an IEI, and every IEI here stays below 0x10000.
     */
    public static final int WIS_IEI_ADDRESS_SHORT = 0x8000;                    	///< First element of the Technology Test Protocol
    public static final int WIS_IEI_ADDRESS_LONG = 0x8001;
    public static final int WIS_IEI_BAUDRATE = 0x8002;
    public static final int WIS_IEI_COMMAND_ID = 0x8003;
    public static final int WIS_IEI_DEVICE_ID = 0x8004;
    public static final int WIS_IEI_ENCRYPTION = 0x8005;
    public static final int WIS_IEI_ERROR = 0x8006;
    public static final int WIS_IEI_MORE = 0x8007;
    public static final int WIS_IEI_NETWORK_ID = 0x8008;
    public static final int WIS_IEI_PAPOWER = 0x8009;
    public static final int WIS_IEI_PINCODE = 0x800A;
    public static final int WIS_IEI_PRODUCT_ID = 0x800B;
    public static final int WIS_IEI_RADIO_REGISTER = 0x800C;
    public static final int WIS_IEI_RADIO_REG_VALUE = 0x800D;
    public static final int WIS_IEI_RS485_MODE = 0x800E;
    public static final int WIS_IEI_SETTING_DATA = 0x800F;
    public static final int WIS_IEI_SETTING_DESC = 0x8010;
    public static final int WIS_IEI_SETTING_ID = 0x8011;
    public static final int WIS_IEI_SOFTWARE_VERSION = 0x8012;
    public static final int WIS_IEI_HAVEMESSAGE = 0x8013;
    public static final int WIS_IEI_TIMEOUT = 0x8014;
    public static final int WIS_IEI_AIR_MESSAGE = 0x8015;
    public static final int WIS_IEI_RESTART = 0x8016;
    public static final int WIS_IEI_ADDRESS_SECOND_SHORT = 0x8017;
    public static final int WIS_IEI_ADDRESS_SECOND_LONG = 0x8018;
    public static final int WIS_IEI_SEVERITY = 0x8019;
    public static final int WIS_IEI_DEBUG_STRING = 0x801A;
    public static final int WIS_IEI_SETTING_NUM = 0x801B;
    /**
     * WIS_IEI_DEVICE_NUM further down has the same value, 0x801C, so both names denote one
     * element.
     */
    public static final int WIS_IEI_SENSOR_NUM = 0x801C;
    public static final int WIS_IEI_TIME = 0x801D;
    public static final int WIS_IEI_DATE = 0x801E;
    public static final int WIS_IEI_SLAVE_ADDR = 0x801F;
    public static final int WIS_IEI_RELAY_STATE = 0x8020;
    public static final int WIS_IEI_ID = 0x8021;
    public static final int WIS_IEI_BASE_ID = 0x8022;
    public static final int WIS_IEI_DAC_VALUE_MAX = 0x8023;	///< Max value
    public static final int WIS_IEI_DAC_VALUE_MIN = 0x8024;	///< Minimal value
    public static final int WIS_IEI_MEASURE_VALUE_MAX = 0x8025;	///< Max value
    public static final int WIS_IEI_MEASURE_VALUE_MIN = 0x8026;	///< Minimal value
    public static final int WIS_IEI_DAC_OFFSET = 0x8027;	///< For slave/master offset
    public static final int WIS_IEI_CAPABILITIES = 0x8028;
    public static final int WIS_IEI_NO_OF_ANALOG_OUTPUTS = 0x8029;	///< Number of analog outputs
    public static final int WIS_IEI_DAC_ERROR_VALUE = 0x802A;	///< Value on error
    public static final int WIS_IEI_MEASURE_DATA_IDX = 0x802B;	///< Data index
    public static final int WIS_IEI_SOURCE_ID = 0x802C;
    public static final int WIS_IEI_EVENT_ID = 0x802D;
    public static final int WIS_IEI_SENSOR_POWER = 0x802E;	///< Sensor voltage
    public static final int WIS_IEI_ON_OFF = 0x802F;	///< Enable/disable sensor power
    public static final int WIS_IEI_SENSOR_STATE = 0x8030;	///< State of the sensor (ATAL/Modbus)
    public static final int WIS_IEI_DAC_TEST_VALUE = 0x8031;	///< DAC test value
    public static final int WIS_IEI_TEST_MODE = 0x8032;	///< Test mode
    public static final int WIS_IEI_FILE_NAME = 0x8033;	///< Filename
    public static final int WIS_IEI_FILE_SIZE = 0x8034;	///< File size
    public static final int WIS_IEI_CARD_STATUS = 0x8035;	///< Card status example: data_writing,...
    public static final int WIS_IEI_OFFSET = 0x8036;	///< Offset in sd card stream file data
    public static final int WIS_IEI_SIZE = 0x8037;	///< Size
    public static final int WIS_IEI_DATA = 0x8038;	///< Data
    /**
     * After 0x8039 the numbering skips 0x803A and 0x803B.
     */
    public static final int WIS_IEI_FILE_ATTRIBUTE = 0x8039;	///< File attribute
    public static final int WIS_IEI_MEASURE_VALUE_MAX_32 = 0x803C;	///< Maximal measuring value range
    public static final int WIS_IEI_MEASURE_VALUE_MIN_32 = 0x803D;	///< Minimal measuring value range
    public static final int WIS_IEI_RUNNING_AVERAGE_DEPTH = 0x803E;	///< Setting for the digital filter
    public static final int WIS_IEI_SETTING_FLAGS = 0x803F;	///< Settings flags
    public static final int WIS_IEI_ANALOGUE_OUTPUT = 0x8040;	///< On/off for analog output
    public static final int WIS_IEI_ACCESS_LEVEL = 0x8041;	///< Current acces level
    public static final int WIS_IEI_PASSWORD = 0x8042;	///< Base station password
    public static final int WIS_IEI_INFOSTRING = 0x8043;	///< Infostring
    public static final int WIS_IEI_IP_DNS = 0x8044;	///< DNS Address
    public static final int WIS_IEI_IP_DEFAULT_ROUTER = 0x8045;	///< Default Router Address
    public static final int WIS_IEI_IP_HOST_ADDRESS = 0x8046;	///< Host Address
    public static final int WIS_IEI_IP_NETMASK = 0x8047;	///< Netmask address
    public static final int WIS_IEI_ETH_NETWORK_STATE = 0x8048;	///< State of the network
    public static final int WIS_IEI_DELAYED = 0x8049;	///< Message is delayed
    public static final int WIS_IEI_ROUTING_EVENT = 0x804A;	///< Routing event
    public static final int WIS_IEI_DEVICE_STATE = 0x804B;	///< State of the device
    public static final int WIS_IEI_SENSOR_BROADCAST = 0x804C;	///< Indicator sensor that not yet attached is trying to join
    public static final int WIS_IEI_EXIT_PAIRING_REASON = 0x804D;	///< Reason for exiting pairing mode
    public static final int WIS_IEI_RSSI = 0x804E;
    public static final int WIS_IEI_IP_DNS_BACKUP = 0x804F;	///< DNS Backup server address
    public static final int WIS_IEI_TRANSACTION_ID = 0x8050;
    public static final int WIS_IEI_STATISTICS_ID = 0x8051;
    /**
     * After 0x8052 the numbering jumps to 0x8060, so 0x8053 to 0x805F are unassigned.
     */
    public static final int WIS_IEI_STATUS = 0x8052;
    public static final int WIS_IEI_DEVICEUNIQUEID = 0x8060;
    public static final int WIS_IEI_DEVICEUNIQUESTATE = 0x8061;
    /**
     * Debug queue elements start at 0xD000 and test elements at 0xE000. Both stay below the
     * statistics ids at 0xF000.
     */
    public static final int WIS_IEI_DBG_QUEUE_CUR_WAITING = 0xD000;
    public static final int WIS_IEI_DBG_QUEUE_FULL_ERRORS = 0xD001;
    public static final int WIS_IEI_DBG_QUEUE_MAX_WAITING = 0xD002;
    public static final int WIS_IEI_DBG_QUEUE_NAME = 0xD003;
    public static final int WIS_IEI_DBG_QUEUE_SIZE = 0xD004;
    public static final int WIS_IEI_DBG_QUEUE_TOTAL_POSTED = 0xD005;
    public static final int WIS_IEI_CURRENT = 0xE000;
    public static final int WIS_IEI_VOLTAGE = 0xE001;
    public static final int WIS_IEI_TTP_ERROR = 0xE002;
    public static final int WIS_IEI_LED_STATE = 0xE003;
    public static final int WIS_IEI_SINE_FREQUENCY = 0xE004;
    public static final int WIS_IEI_SINE_OFFSET = 0xE005;
    public static final int WIS_IEI_SINE_TYPE = 0xE006;
    public static final int WIS_IEI_SINE_AMPLITUDE = 0xE007;
    /**
     * Alias of WIS_IEI_SENSOR_NUM (0x801C), not a new element. Changing one without the other
     * would make them two different elements.
     */
    public static final int WIS_IEI_DEVICE_NUM = 0x801C;
    /**
     * Capability flags are single bits and may be combined. A board with ethernet, RS485 and a
     * real time clock reports 0x0001 | 0x0002 | 0x0040 = 0x0043. The highest flag, 0x0400, needs
     * eleven bits, so these values do not fit in one byte.
     */
    public static final int WIS_IO_BOARD_CAP_FLAG_ETHERNET = 0x0001;		///< Device supports ethernet
    public static final int WIS_IO_BOARD_CAP_FLAG_RS485 = 0x0002;		///< Device supports RS485
    public static final int WIS_IO_BOARD_CAP_FLAG_CARD_STORAGE = 0x0004;		///< Device supports storage on *external* SD Card
    public static final int WIS_IO_BOARD_CAP_FLAG_HTTPDB = 0x0008;		///< Device supports storage on internal flash and uploading to a HTTP server.
    public static final int WIS_IO_BOARD_CAP_FLAG_ANALOG_OUTPUT = 0x0010;		///< Device supports analog output
    public static final int WIS_IO_BOARD_CAP_FLAG_ALARM_RELAY = 0x0020;		///< Device supports an alarm relay
    public static final int WIS_IO_BOARD_CAP_FLAG_REALTIME_CLOCK = 0x0040;		///< Device supports a realtime calendar clock
    public static final int WIS_IO_BOARD_CAP_FLAG_SUPPORT32BIT = 0x0080;		///< Device supports 32bit values
    public static final int WIS_IO_BOARD_CAP_FLAG_GPRS = 0x0100;
    public static final int WIS_IO_BOARD_CAP_FLAG_DIALIN = 0x0200;
    public static final int WIS_IO_BOARD_CAP_FLAG_AUTO_POWER_OFF = 0x0400;
    /**
     * Base capability flags reuse the low bits. 0x01 here is the same value as
     * WIS_IO_BOARD_CAP_FLAG_ETHERNET, so a capability word only has meaning together with the kind
     * of device that reported it.
     */
    public static final int WIS_BASE_CAP_FLAG_EXTENDER = 0x01;
    public static final int WIS_BASE_CAP_FLAG_EXTENDER_UNIQUE = 0x02;
    /**
     * Plain numbers, not bits. OR-ing WIS_LED_STATE_ORANGE (3) with WIS_LED_STATE_NOT_BLINKING (4)
     * gives 7, which is no defined state.
     */
    public static final int WIS_LED_STATE_OFF = 0;		///< LEDs are off
    public static final int WIS_LED_STATE_GREEN = 1;		///< Green LED is default state
    public static final int WIS_LED_STATE_RED = 2;		///< Red light
    public static final int WIS_LED_STATE_ORANGE = 3;		///< Orange light on wicom devices
    public static final int WIS_LED_STATE_NOT_BLINKING = 4;		///< LED is not blinking
    public static final int WIS_LED_STATE_BLINKING = 5;		///< LED is blinking
    /**
     * Field widths in bytes. A one-byte length holds at most 255 as an unsigned value.
     */
    public static final int WIS_LEN_LENGTH = 1;
    public static final int WIS_LEN_IEI_FIELD = 2;
    public static final int WIS_LEN_UINT8 = 1;
    public static final int WIS_LEN_INT8 = 1;
    public static final int WIS_LEN_UINT16 = 2;
    public static final int WIS_LEN_INT16 = 2;
    public static final int WIS_LEN_UINT32 = 4;
    public static final int WIS_LEN_INT32 = 4;
    // Exit pairing constants
    // Indicator sensor has paired successfully
    public static final int WIS_EXITPAIR_SENSOR_PAIRED = 0;
    // Indicator oamp has send pause command
    public static final int WIS_EXITPAIR_OAMP_REQUEST = 1;
    // Indicator writing in db failed
    public static final int WIS_EXITPAIR_WRITE_ERROR = 2;
    // Indicator a timeout occurred (for virtual devices)
    public static final int WIS_EXITPAIR_MODE_TIMEOUT = 3;
    // Indicator the pairmode has reached max number of retries (for virtual devices)
    public static final int WIS_EXITPAIR_MAX_RETRIES = 4;
    // Sensor error indication (for virtual devices)
    public static final int WIS_EXITPAIR_SENSOR_ERROR = 5;
    /**
     * Index 0 is both the flag position and the marker for an index in a non-existing part. The
     * value alone cannot tell the two apart.
     */
    public static final int WIS_MSG_IDX_FLAG = 0;		///< Message starts after the frame flag header
    public static final int WIS_MSG_IDX_INVALID = 0;		///< Index in non-existing message part
    public static final int WIS_MSG_IDX_DEST_ADDR = 1;		///< Destination address
    // Access level constants
    // Read only can read but nothing more
    public static final int WIS_PAR_ACCESS_LEVEL_READ_ONLY = 0;
    /**
     * Levels 0 to 2 are consecutive. WIS_PAR_ACCESS_LEVEL_GOD below is 0xFF (255), the largest
     * unsigned one-byte value, not 3.
     */
    public static final int WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR = 1;
    public static final int WIS_PAR_ACCESS_LEVEL_DEVELOPMENT = 2;
    // Private accesslevel > gives access to all settings
    public static final int WIS_PAR_ACCESS_LEVEL_GOD = 0xFF;

    // RS485 databit constants
    public static final int WIS_PAR_DATABITS_5 = 0;
    /**
     * The value is an index, not the bit count: bits = value + 5. WIS_PAR_DATABITS_8 is 3 because
     * 3 + 5 = 8, and WIS_PAR_DATABITS_5 above is 0.
     */
    public static final int WIS_PAR_DATABITS_6 = 1;
    public static final int WIS_PAR_DATABITS_7 = 2;
    public static final int WIS_PAR_DATABITS_8 = 3;
    public static final int WIS_PAR_DATABITS_9 = 4;

    /**
     * Likewise stop bits = value + 1, so WIS_PAR_STOPBITS_2 is 1.
     */
    public static final int WIS_PAR_STOPBITS_1 = 0;
    public static final int WIS_PAR_STOPBITS_2 = 1;
    // Available baudrate types
    public static final int WIS_PAR_BAUDRATE_0 = 0;
    /**
     * Baud rates are given as an index, not as the rate, so 9600 baud is 7. The rate itself, e.g.
     * 9600, lies far outside the defined 0 to 14. WIS_PAR_BAUDRATE_0 above is 0.
     */
    public static final int WIS_PAR_BAUDRATE_110 = 1;
    public static final int WIS_PAR_BAUDRATE_300 = 2;
    public static final int WIS_PAR_BAUDRATE_600 = 3;
    public static final int WIS_PAR_BAUDRATE_1200 = 4;
    public static final int WIS_PAR_BAUDRATE_2400 = 5;
    public static final int WIS_PAR_BAUDRATE_4800 = 6;
    public static final int WIS_PAR_BAUDRATE_9600 = 7;
    public static final int WIS_PAR_BAUDRATE_14400 = 8;
    public static final int WIS_PAR_BAUDRATE_19200 = 9;
    public static final int WIS_PAR_BAUDRATE_28800 = 10;
    public static final int WIS_PAR_BAUDRATE_38400 = 11;
    public static final int WIS_PAR_BAUDRATE_57600 = 12;
    public static final int WIS_PAR_BAUDRATE_115200 = 13;
    public static final int WIS_PAR_BAUDRATE_230400 = 14;

    // Used by diaglog box constants
    public static final int WIS_PAR_BOOLEAN_FALSE = 0;
    public static final int WIS_PAR_BOOLEAN_TRUE = 1;
    /**
     * Card status values are single bits and combine. A present, initialised card is 1 | 4 = 5,
     * and if it is also write protected the value is 7. No constant stands for 0, which means no
     * bit is set.
     */
    public static final int WIS_PAR_CARD_STATUS_PRESENT = 1;		///< Card is present in the device
    public static final int WIS_PAR_CARD_STATUS_WRITE_PROTECTED = 2;		///< Card is write protected
    public static final int WIS_PAR_CARD_STATUS_INITIALISED = 4;		///< Card is initialised
    public static final int WIS_PAR_CARD_STATUS_CARD_FAILURE = 8;		///< Card failure

    /**
     * Error codes use 0 to 25 and 32 to 37; 26 to 31 are unassigned.
     */
    public static final int WIS_PAR_ERROR_NO_ERROR = 0;		///< No error occurred
    public static final int WIS_PAR_ERROR_DESTINATION_NOT_REACHABLE = 1;		///< General no response
    public static final int WIS_PAR_ERROR_COMMAND_NOT_SUPPORTED = 2;		///< General unsupported command
    public static final int WIS_PAR_ERROR_MISSING_PARAMETERS = 3;		///< General missing conditional parameters
    public static final int WIS_PAR_ERROR_INTERNAL_ERROR = 4;		///< Command could not be processed
    public static final int WIS_PAR_ERROR_OUT_OF_MEMORY = 5;		///< Unable to handle the requested action
    public static final int WIS_PAR_ERROR_TIMED_OUT = 6;		///< General timeout occurred
    public static final int WIS_PAR_ERROR_PROCESS_FAILED = 7;		///< The process on the device failed
    public static final int WIS_PAR_ERROR_INVALID_PARAMETER = 8;		///< Invalid parameter value
    public static final int WIS_PAR_ERROR_COMMAND_NOT_ALLOWED = 9;		///< The command is not allowed at this time
    public static final int WIS_PAR_ERROR_FILE_NOT_FOUND = 10;		///< SD CARD
    public static final int WIS_PAR_ERROR_EXT_STORAGE_CARD_NOT_PRESENT = 11;	///< SD CARD
    public static final int WIS_PAR_ERROR_WRITE_PROTECTED = 12;		///< SD CARD
    public static final int WIS_PAR_ERROR_READ = 13;		///< SD CARD
    public static final int WIS_PAR_ERROR_EOF = 14;		///< SD CARD
    public static final int WIS_PAR_ERROR_EXT_STORAGE_CARD_NOT_INITIALISED = 15;	///< SD CARD
    public static final int WIS_PAR_ERROR_FILE_CLOSE = 16;		///< SD CARD
    public static final int WIS_PAR_ERROR_FILE_CREATE = 17;		///< SD CARD
    public static final int WIS_PAR_ERROR_WRITE = 18;		///< SD CARD
    public static final int WIS_PAR_ERROR_DISK_FULL = 19;		///< SD CARD
    public static final int WIS_PAR_ERROR_MAX_CONNECTIONS_REACHED = 20;	///< Modbus - No more connections available
    public static final int WIS_PAR_ERROR_INVALID_PASSWORD = 21;		///< Invalid password
    public static final int WIS_PAR_ERROR_NO_ACCESS = 22;		///< No access
    public static final int WIS_PAR_ERROR_ALREADY_EXISTS = 23;		///< The item already exists
    public static final int WIS_PAR_ERROR_INVALID_PARAMETER_LENGTH = 24;	///< Invalid parameter length
    public static final int WIS_PAR_ERROR_DYNBAL_PULSE_INT_TOO_LONG = 25;	///< Dynamic balancing - Pulse interval too long

    /**
     * Numbering resumes at 32 after 25.
     */
    public static final int WIS_PAR_ERROR_DYNBAL_MEASUREMENT_PENDING = 32;	///< Dynamic balancing - Measurement pending
    public static final int WIS_PAR_ERROR_COULD_NOT_HANDLE_CMD_STATE = 33;	///< Internaly the command cannot be processed
    public static final int WIS_PAR_ERROR_INVALID_PARENT_DEV = 34;		///< A wrong parent device address is provided
    public static final int WIS_PAR_ERROR_NOT_FOUND = 35;		///< Not found

    public static final int WIS_PAR_ERROR_PARENT_UNKNOWN = 36;		///< Parent device unknown
    public static final int WIS_PAR_ERROR_NOT_A_CHILD = 37;		///< Device is not a child
    // File attributes SD card
    public static final int WIS_PAR_FILE_ATTRIBUTE_READ_ONLY = 0x01;
    /**
     * Attribute values are single bits and combine; a hidden read-only file is 0x01 | 0x02 = 0x03.
     */
    public static final int WIS_PAR_FILE_ATTRIBUTE_HIDDEN = 0x02;
    public static final int WIS_PAR_FILE_ATTRIBUTE_SYSTEM = 0x04;
    public static final int WIS_PAR_FILE_ATTRIBUTE_VOLUME_ID = 0x08;
    public static final int WIS_PAR_FILE_ATTRIBUTE_DIRECTORY = 0x10;
    public static final int WIS_PAR_FILE_ATTRIBUTE_ARCHIVE = 0x20;
    /**
     * Duplex and parity are plain numbers, not bits. Parity uses 0 to 2, and the duplex default is
     * 0.
     */
    public static final int WIS_SETTING_RS485_DUPLEX_FULL = 0;		///< Rs485 full duplex (default)
    public static final int WIS_SETTING_RS485_DUPLEX_HALF = 1;		///< Rs485 half duplex
    public static final int WIS_SETTING_RS485_PARITY_NONE = 0;		///< No parity
    public static final int WIS_SETTING_RS485_PARITY_EVEN = 1;		///< Even parity
    public static final int WIS_SETTING_RS485_PARITY_ODD = 2;		///< Odd parity
    public static final int WIS_SEVERITY_INFO = 0;		///< Information event severity
    public static final int WIS_SEVERITY_WARNING = 1;		///< Warning event severity
    public static final int WIS_SEVERITY_ERROR = 2;		///< Error event severity
    public static final int WIS_SEVERITY_CRITICAL = 3;		///< Critical event (corrupt device / reboot device / damage something)
    // Sine wizard
    public static final int WIS_SINE_TYPE_AOFF_BOFF = 0;	///< A off B off = Fail (A = STP1, B = STP2) (TTP line 1 and 2)
    /**
     * WIS_SINE_TYPE_AON_BON is 4, not 1 | 2 = 3. OR-ing the A-on and B-on values gives 3, which is
     * no defined type, so a combined state cannot be built from the single-line values.
     */
    public static final int WIS_SINE_TYPE_AON_BOFF = 1;	///< A on B off  = Ok (A = STP1, B = STP2) (TTP line 1 and 2)
    public static final int WIS_SINE_TYPE_AOFF_BON = 2;	///< A off B on  = Fail (A = STP1, B = STP2) (TTP line 1 and 2)
    public static final int WIS_SINE_TYPE_AON_BON = 4;	///< A on B on   = Fail (A = STP1, B = STP2) (TTP line 1 and 2)
    // General
    public static final int WIS_TTP_ERROR_NO_ERROR = 0;
    public static final int WIS_TTP_ERROR_COMMUNICATION_ERROR = 1;	///< Communication error
    public static final int WIS_TTP_ERROR_DUT_STARTUP = 2;	///< Dut startup error
    public static final int WIS_TTP_ERROR_DUT_COLOR = 3;	///< DUT color
    public static final int WIS_TTP_ERROR_DUT_PAIRING = 4;	///< DUT pairing
    public static final int WIS_TTP_ERROR_TIME_OUT = 5;	///< DUT time out
    /// Boolean setting type.
    public static final int SETTING_TYPE_BOOLEAN = 1;					///< Use only 1 and 0 values.
    /// Integer setting type.
    public static final int SETTING_TYPE_INT = 2;
    /// String setting type.
    public static final int SETTING_TYPE_STRING = 3;
    /// IP address setting type.
    public static final int SETTING_TYPE_IP = 4;
    /// One byte setting type.
    public static final int SETTING_TYPE_BYTE = 5;
    /// General byte array setting type.
    public static final int SETTING_TYPE_BYTE_ARRAY = 6;
    /// MAC address setting type.
    public static final int SETTING_TYPE_MAC_ADDRESS = 7;
    /// Address setting type.
    public static final int SETTING_TYPE_DEVICE_ADDRESS = 8;
    /// URL setting type.
    public static final int SETTING_TYPE_URL = 9;
    /**
     * Parameter types use different numbers from the SETTING_TYPE_* values above. String is 3
     * there and 0x1 here; boolean is 1 there and 0x2 here. A value from one set read as the other
     * names the wrong type. 0x0 stands for an unknown type.
     */
    public static final int PAR_TYPE_UNKNOWN                 = 0x0;
    public static final int PAR_TYPE_STRING                  = 0x1;
    public static final int PAR_TYPE_BOOLEAN                 = 0x2;
    public static final int PAR_TYPE_INT8_SIGNED             = 0x3;
    public static final int PAR_TYPE_INT8_UNSIGNED           = 0x4;
    public static final int PAR_TYPE_INT16_SIGNED            = 0x5;
    public static final int PAR_TYPE_INT16_UNSIGNED          = 0x6;
    public static final int PAR_TYPE_DOUBLE16_SIGNED         = 0x7;
    public static final int PAR_TYPE_DOUBLE16_UNSIGNED       = 0x8;
    public static final int PAR_TYPE_INT32_SIGNED            = 0x9;
    public static final int PAR_TYPE_INT32_UNSIGNED          = 0xA;
    public static final int PAR_TYPE_DOUBLE32_SIGNED         = 0xB;
    public static final int PAR_TYPE_DOUBLE32_UNSIGNED       = 0xC;
    public static final int PAR_TYPE_IP_ADDRESS              = 0xD;
    public static final int PAR_TYPE_DEVICE_ADDRESS          = 0xE;
    public static final int PAR_TYPE_MAC_ADDRESS             = 0xF;
    public static final int PAR_TYPE_LINEAR_CALIBRATION      = 0x10;
    public static final int PAR_TYPE_DOUBLE8_SIGNED          = 0x11;
    public static final int PAR_TYPE_DOUBLE8_UNSIGNED        = 0x12;
    public static final int PAR_TYPE_DALLAS_ID               = 0x13;
    /// 12 bytes of specific data type to store information on data channel amplifider
    public static final int PAR_TYPE_12BYTES_DCHANNEL_STRUC  = 0x14;

    /**
     * Status of a device's unique id, kept as explicit numbers rather than ordinals. ordinal()
     * would give NOT_UNIQUE 0 and UNKNOWN 1, which differ from the values below, so conversion has
     * to go through getValue() and fromInt(). Reordering the constants leaves their numbers alone,
     * but changing a number changes what fromInt() accepts.
     */
    public enum DeviceUniqueStatus {
        /**
         * The only negative value. Every value must stay distinct, because fromInt() returns the
         * first constant that matches.
         */
        NOT_UNIQUE(-1),
        UNKNOWN(0),
        NOT_DETECTED(1),
        CONNECTING(2),
        CONNECTED(3),
        SYNCHRONIZED(4);

        private final int value;

        DeviceUniqueStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a raw status number to its constant by scanning every value. Any number not listed,
         * such as 5 or 255, comes back as UNKNOWN. A real 0 gives the same result, so the caller
         * cannot tell an unexpected status from a reported unknown one. NOT_UNIQUE matches only
         * the int -1. If the number was read as an unsigned byte, 0xFF arrives as 255 and falls
         * through to UNKNOWN instead.
         */
        public static DeviceUniqueStatus fromInt(int value) {
            // values() hands out a fresh copy of the constant array on each call, so every lookup
            // allocates a six-element array. The scan follows declaration order, and the first
            // constant whose value matches wins.
            for (DeviceUniqueStatus status : DeviceUniqueStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            // Fallback for every unmatched value. The method never returns null, so callers need
            // no null check, but they also get no signal that the input was out of range.
            return DeviceUniqueStatus.UNKNOWN;
        }
    }
}
