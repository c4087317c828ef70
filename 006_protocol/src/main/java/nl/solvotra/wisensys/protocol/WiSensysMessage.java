/*
 * Holds one WiSensys air message (flags, destination and source device addresses, a command ID and
 * an ordered list of ID/length/data parameters) and converts it to and from a flat byte array and
 * a Base64 string. Decoding runs from parseFromString or the byte constructor into
 * setBytesArrayRepresentation, which reads the ten-byte header and passes the rest to
 * convertParameters. Encoding runs the other way, through getBytesArrayRepresentation and then
 * parseToString. getCommandString turns the command ID into a readable name, picking a table by
 * command range and by the destination or source device type. The timestamp stays on the object
 * and is never written to or read from the bytes.
 */
package nl.solvotra.wisensys.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

import java.util.Base64;

/**
 * Getters and setters hand over the stored objects themselves. The address objects and the
 * parameter vector a caller receives are the ones this message encodes.
 */
public class WiSensysMessage {

    //Instance variables
    private DeviceAddress destinationDeviceAddress;                //4 bytes = network,devicetype,deviceLowbyte,deviceHighbyte
    /**
     * Only the low 8 bits are written when encoding. Flags above 0xFF lose their upper bits in the
     * byte form.
     */
    private int iFlags;                              //1 byte  = flags
    /**
     * Only the low 8 bits are written. The value's range decides which name table getCommandString
     * uses.
     */
    private int iCommandID;                          //1 byte  = AIR message command id
    private DeviceAddress sourceDeviceAddress;                     //4 bytes = network,devicetype,deviceLowbyte,deviceHighbyte
    /**
     * Changes only through setTimestamp and starts at 0. Neither encoding nor decoding touches it,
     * so a message rebuilt from bytes or Base64 reports 0.
     */
    private long lTimestamp;                          //timestamp
    /**
     * Order matters: parameters are encoded in vector order, and getParameterByID returns the
     * first entry with a matching ID.
     */
    private final Vector<WiSensysParameter> vParameters;     //<WiSensysParameter> - vector of parameter

    public static final int COMMAND_STRING_LENGTH = 50;

    /**
     * Default constructor: Zero WiSensysMessage.
     */
    public WiSensysMessage() {
        // Gives a message with zeroed addresses and no parameters, so it encodes to the ten header
        // bytes only.
        iCommandID = 0x00;
        lTimestamp = 0;
        iFlags = 0x00;
        vParameters = new Vector<WiSensysParameter>();
        sourceDeviceAddress = new DeviceAddress(0, 0, 0);
        destinationDeviceAddress = new DeviceAddress(0, 0, 0);
    }

    /**
     * Constructor: Create a WiSensysMessage object for a given bytes array.
     *
     * @param bytes
     * @throws Exception
     */
    public WiSensysMessage(final byte[] bytes) throws Exception {
        // The vector must exist before decoding, because convertParameters appends into it. If
        // fewer than ten bytes are given, an index exception from setBytesArrayRepresentation
        // propagates and no object is built.
        vParameters = new Vector<WiSensysParameter>();
        setBytesArrayRepresentation(bytes);
    }

    /**
     * Constructor: Create a WiSensysMessage object for a given SensorMessage.
     *
     * @param sensorMessage
     */
    public WiSensysMessage(final SensorMessage sensorMessage) {
        // Wraps a sensor message. Both addresses are the sensor message's own objects, and command
        // 0xF0 is set. The sensor message's full encoding becomes the data of a single parameter
        // with ID 0x8015, which encodes as 0x15, 0x80, the length byte, then the sensor bytes.
        sourceDeviceAddress = sensorMessage.getSourceDeviceAddress();
        destinationDeviceAddress = sensorMessage.getDestinationDeviceAddress();
        iCommandID = 0xF0;
        iFlags = 0x00;
        vParameters = new Vector<WiSensysParameter>();
        // The length passed is the size of that same encoding, so data and length byte agree when
        // this parameter is encoded.
        vParameters.add(new WiSensysParameter(0x8015, sensorMessage.getBytesArrayRepresentation(), sensorMessage.getBytesArrayRepresentation().length));
    }

    /**
     * Reads parameter records from arrayByte and appends each to vParameters. A record is an ID
     * low byte, an ID high byte, one length byte, then that many data values, all expected in
     * 0–255. It returns false as soon as a record's data would run past iPayloadLength, keeping
     * the records already added, and returns true otherwise. Example: {0x15, 0x80, 0x02, 0xAA,
     * 0xBB} with length 5 adds one parameter, ID 0x8015 with data {0xAA, 0xBB}, and returns true.
     */
    public boolean convertParameters(final int[] arrayByte, final int iPayloadLength) {
        int idxParameter = 0;

        // Loops only while at least three bytes, a full record header, remain. One or two trailing
        // bytes are skipped, and a payload length of 0 to 2 adds nothing.
        while (idxParameter < iPayloadLength - 2) {
            final WiSensysParameter wiSensysParameter = new WiSensysParameter();
            // The ID is little-endian: the second byte is the high byte, so 0x15, 0x80 gives
            // 0x8015.
            wiSensysParameter.setParameterID((arrayByte[idxParameter + 1] << 8) + arrayByte[idxParameter]);
            wiSensysParameter.setParameterLength(arrayByte[idxParameter + 2]);

            // A record fits when idx + 3 + length <= payload length. With idx 0, length 2 and
            // payload 4, 5 > 4, so it returns false.
            if ((idxParameter + wiSensysParameter.getParameterLength() + 2 + 1) > iPayloadLength) {
                return false;
            }

            final int[] arrayParameterData = new int[wiSensysParameter.getParameterLength()];
            for (int i = 0; i < wiSensysParameter.getParameterLength(); i++) {
                // Data starts right after the three header bytes of the current record.
                arrayParameterData[i] = arrayByte[idxParameter + 2 + 1 + i];
            }
            wiSensysParameter.setParameterData(arrayParameterData);
            // Moves to the first byte of the next record, skipping its 3-byte header and its data.
            idxParameter += (2 + 1 + wiSensysParameter.getParameterLength());
            vParameters.add(wiSensysParameter);
        }
        return true;
    }

    /**
     * Returns the bytes array representation of this object.
     *
     * @return bytes array representation of this object.
     */
    public byte[] getBytesArrayRepresentation() {
        // Writes fields in the order decoding expects. First come the flags, then the destination
        // (network, type, device ID low, device ID high) and the source in the same layout. Then
        // come the command ID and, for each parameter, its ID low byte, ID high byte, length and
        // data. A message with no parameters gives 10 bytes; each parameter adds 3 plus its
        // length, so one parameter of length 2 makes 15.
        final List<Byte> payloadList = new ArrayList<Byte>(10);
        payloadList.add((byte) (iFlags & 0xFF));

        payloadList.add((byte) (destinationDeviceAddress.getNetworkID() & 0xFF));
        payloadList.add((byte) (destinationDeviceAddress.getDeviceType() & 0xFF));
        payloadList.add((byte) (destinationDeviceAddress.getDeviceID() & 0xFF));
        // The device ID is split little-endian, low byte first, matching how
        // setBytesArrayRepresentation rebuilds it from indexes 3 and 4 (or 7 and 8).
        payloadList.add((byte) ((destinationDeviceAddress.getDeviceID() >> 8) & 0xFF));

        payloadList.add((byte) (sourceDeviceAddress.getNetworkID() & 0xFF));
        payloadList.add((byte) (sourceDeviceAddress.getDeviceType() & 0xFF));
        payloadList.add((byte) (sourceDeviceAddress.getDeviceID() & 0xFF));
        payloadList.add((byte) ((sourceDeviceAddress.getDeviceID() >> 8) & 0xFF));

        // The command comes after both addresses, at index 9, where setBytesArrayRepresentation
        // reads it.
        payloadList.add((byte) (iCommandID & 0xFF));

        for (int i = 0; i < vParameters.size(); i++) {
            payloadList.add((byte) (vParameters.get(i).getParameterID() & 0xFF));
            payloadList.add((byte) ((vParameters.get(i).getParameterID() >> 8) & 0xFF));
            // The length takes one byte, so it must stay within 0–255 for the record to decode
            // back to the same data.
            payloadList.add((byte) (vParameters.get(i).getParameterLength() & 0xFF));
            // Writes only the first getParameterLength() data entries, so the data array must hold
            // at least that many.
            for (int l = 0; l < vParameters.get(i).getParameterLength(); l++) {
                payloadList.add((byte) (vParameters.get(i).getParameterData()[l] & 0xFF));
            }
        }

        //create the array
        final byte[] payload = new byte[payloadList.size()];
        for (int i = 0; i < payloadList.size(); i++) {
            payload[i] = payloadList.get(i);
        }

        return payload;
    }

    /**
     * Overwrites the flags, both addresses and the command from the first ten bytes, then decodes
     * bytes 10 onward as parameters. With fewer than ten bytes an ArrayIndexOutOfBoundsException
     * is thrown. Fields assigned before the failing index keep their new values.
     */
    public void setBytesArrayRepresentation(byte[] bytes) throws Exception {
        try {
            iFlags = bytes[0] & 0xFF;

            // Masking with 0xFF undoes Java's signed bytes, so 0x80 becomes 128 rather than -128.
            // Example: bytes 1–4 of 0x01, 0x42, 0x34, 0x12 give network 0x01, type 0x42, device ID
            // 0x1234.
            destinationDeviceAddress = new DeviceAddress(bytes[1] & 0xFF, bytes[2] & 0xFF, ((bytes[4] & 0xFF) << 8) + (bytes[3] & 0xFF));
            sourceDeviceAddress = new DeviceAddress(bytes[5] & 0xFF, bytes[6] & 0xFF, ((bytes[8] & 0xFF) << 8) + (bytes[7] & 0xFF));

            // The command sits at index 9, right after the two 4-byte addresses.
            iCommandID = bytes[9] & 0xFF;

            //convert parameters
            final int[] arrayByte = new int[bytes.length - 10];
            // Exactly ten bytes leave an empty payload, so no parameters are decoded.
            int iPayloadLength = bytes.length - 10;
            for (int i = 0; i < arrayByte.length; i++) {
                // Masking here means convertParameters only ever sees values 0–255.
                arrayByte[i] = bytes[10 + i] & 0xFF;
            }
            convertParameters(arrayByte, iPayloadLength);
        } catch (Exception e) {
            throw e;
        }
    }

    public int getCommandID() {
        return iCommandID;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return string representation of this object.
     */
    public String getDebugMessage() {

        // One-line form: the command name, then both addresses through their toString, then each
        // parameter's own debug text with no separator between them.
        final StringBuffer message = new StringBuffer();
        message.append("WISENSYS - ");
        message.append(getCommandString(iCommandID, sourceDeviceAddress, destinationDeviceAddress));
        message.append(" dest: ");
        message.append(destinationDeviceAddress);
        message.append(" src: ");
        message.append(sourceDeviceAddress);

        for (int i = 0; i < vParameters.size(); i++) {
            message.append(vParameters.get(i).getDebugMessage());
        }
        return message.toString();
    }

    /**
     * Returns a detailed string representation of this object.
     *
     * @return detailed string representation of this object.
     */
    public String getDebugMessageExtended() {

        // Multi-line form. The command is shown as unpadded lowercase hex, so 0x0A prints "a". The
        // flags are shown in binary without leading zeros, so 5 prints "101". Each address appears
        // in its normal and decimal forms, then each parameter gets a tab-indented block.
        final StringBuilder message = new StringBuilder();
        message.append("WISENSYS - ");
        message.append(getCommandString(iCommandID, sourceDeviceAddress, destinationDeviceAddress) + "\n");
        message.append("command:     " + Integer.toHexString(iCommandID) + "\n");
        message.append("flags:       " + Integer.toBinaryString(getFlags()) + "\n");
        message.append("source:      " + sourceDeviceAddress.toString() + " (" + sourceDeviceAddress.toStringDecimal() + ")\n");
        message.append("destination: " + destinationDeviceAddress.toString() + " (" + destinationDeviceAddress.toStringDecimal() + ")\n");
        for (int i = 0; i < vParameters.size(); i++) {
            message.append(vParameters.get(i).getDebugMessageExtended('\t') + "\n");
        }
        return message.toString();
    }

    public String getCommandString() {
        // Names this message's own command, using its stored addresses.
        return getCommandString(iCommandID, sourceDeviceAddress, destinationDeviceAddress);
    }

    /**
     * Chooses a name table by command range. 0x00–0x1F are generic requests, and 0x40–0x9F are
     * requests named by the destination's device type. 0x20–0x3F are generic confirmations and
     * indications, and 0xA0 and above are named by the source's device type. Device types 0x86,
     * 0x87 and 0x89 have their own tables labelled RADIO, BASE and I/O, and any other type gets a
     * generic entry. Unlisted codes come back as hex. The address parameters hide the fields, so
     * only the passed addresses are read.
     */
    public String getCommandString(final int iWiSensysAirCommand, final DeviceAddress sourceDeviceAddress, final DeviceAddress destinationDeviceAddress) {

        // Negative values also land in this first branch and show as their low byte in hex, so -1
        // gives "0xff".
        if (iWiSensysAirCommand <= 0x1f || (iWiSensysAirCommand >= 0x40 && iWiSensysAirCommand <= 0x9f)) {
            if (iWiSensysAirCommand <= 0x1F) {
                switch (iWiSensysAirCommand) {
                    case 0x00:
                        return "POLL_REQ";
                    case 0x01:
                        return "RESET_REQ";
                    case 0x02:
                        return "GET_VERSION_REQ";
                    case 0x03:
                        return "GET_PRODUCTID_REQ";
                    case 0x04:
                        return "SET_BAUDRATE_REQ";
                    case 0x05:
                        return "SET_ADDRESS_REQ";
                    case 0x07:
                        return "GET_STATISTICS_REQ";
                    case 0x08:
                        return "RESET_FACTORY_DEFAULTS_REQ";
                    case 0x09:
                        return "GET_EVENT_REQ";
                    case 0x0A:
                        return "CLEAR_EVENT_LOG_REQ";
                    case 0x0B:
                        return "GET_NO_OF_SETTINGS_REQ";
                    case 0x0C:
                        return "GET_SETTING_NO_REQ";
                    case 0x0D:
                        return "SET_SETTING_REQ";
                    case 0x0E:
                        return "GET_SETTING_REQ";
                    case 0x0F:
                        return "CLEAR_STATISTICS_REQ";
                    case 0x10:
                        return "GET_DEBUG_INFO_REQ";
                    case 0x11:
                        return "CLEAR_DEBUG_INFO_REQ";
                    default:
                        // An unlisted generic request shows as two hex digits, so 0x06 gives
                        // "0x06".
                        return "0x" + getHexString(iWiSensysAirCommand);
                }
            } else {
                //iWiSensysAirCommand between 0x40 and 0x9F: requests, named by destination device type

                switch (destinationDeviceAddress.getDeviceType()) {
                    // This branch reads the destination's device type, so the destination must be
                    // non-null for commands 0x40–0x9F.
                    case 0x86:
                        //Wireless Radio
                        switch (iWiSensysAirCommand) {
                            case 0x40:
                                return "RADIO SET_PA_POWER_REQ";
                            case 0x41:
                                return "RADIO GET_PA_POWER_REQ";
                            case 0x42:
                                return "RADIO SET_RADIO_REGISTER_REQ";
                            case 0x43:
                                return "RADIO GET_RADIO_REGISTER_REQ";
                            case 0x44:
                                return "RADIO GET_PINCODE_REQ";
                            case 0x45:
                                return "RADIO SET_PINCODE_REQ";
                            case 0x46:
                                return "RADIO GET_ENCRYPTION_STATE_REQ";
                            case 0x47:
                                return "RADIO SET_ENCRYPTION_STATE_REQ";
                            case 0x48:
                                return "RADIO SET_SENSOR_MSG_FLAG_REQ";
                            case 0x51:
                                return "RADIO ENABLE_SENSOR_RX_REQ";
                            default:
                                // An unlisted radio request, such as 0x49, gives "RADIO 0x49".
                                return "RADIO 0x" + getHexString(iWiSensysAirCommand);

                        }
                    // Every inner switch returns on every path, including its default, so no case
                    // falls through into the next.
                    case 0x87:

                        //Wireless Base
                        switch (iWiSensysAirCommand) {
                            case 0x40:
                                return "BASE ADD_SENSOR_REQ";
                            case 0x41:
                                return "BASE REMOVE_SENSOR_REQ";
                            case 0x42:
                                return "BASE GET_SENSOR_SETTING_REQ";
                            case 0x43:
                                return "BASE SET_SENSOR_SETTING_REQ";
                            case 0x44:
                                return "BASE GET_NUM_OF_SENSORS_REQ";
                            case 0x45:
                                return "BASE GET_SENSOR_NUM_REQ";
                            case 0x46:
                                return "BASE GET_NUM_OF_SENS_SET_REQ";
                            case 0x47:
                                return "BASE GET_SENS_SET_NUM_REQ";
                            case 0x48:
                                return "BASE ENTER_PAIRMODE_REQ";
                            case 0x49:
                                return "BASE EXTEND_PAIR_MODE_REQ";
                            case 0x4A:
                                return "BASE EXIT_PAIR_MODE_REQ";
                            case 0x4B:
                                return "BASE MOVE_SENSOR_REQ";
                            case 0x4C:
                                return "BASE GET_SENSOR_STATE_REQ";
                            case 0x4D:
                                return "BASE LOGIN_REQ";
                            case 0x4E:
                                return "BASE LOGOUT_REQ";
                            case 0x4F:
                                return "BASE RESET_PASSWORD_REQ";
                            case 0x51:
                                return "BASE CREATE_SENSOR_REQ";
                            case 0x52:
                                return "BASE CREATE_SENS_SET_REQ";
                            case 0x53:
                                return "BASE GET_CUR_ACCESS_LEVEL_REQ";
                            case 0x54:
                                return "BASE GET_CAPABILITIES_REQ";
                            case 0x55:
                                return "BASE GET_NO_OF_CHILDDEVS_REQ";
                            case 0x56:
                                return "BASE GET_CHILDDEV_NUMBER";
                            case 0x57:
                                return "BASE GET_DEVICEPARRENT_REQ";
                            case 0x60:
                                return "BASE_CREATE_DEVICE_UNIQUEID_REQ";
                            case 0x61:
                                return "BASE_GET_DEVICEUNIQUEID_REQ";
                            case 0x62:
                                return "BASE_REMOVE_WITH_RESULT_REQ";
                            // Codes 0x9A–0x9D are still requests here because they lie below 0xA0.
                            case 0x9A:
                                return "BASE SET_TEST_TOOL_RELAY_REQ";
                            case 0x9B:
                                return "BASE GET_ADC_POWER_VALUE_REQ";
                            case 0x9C:
                                return "BASE SET_SENSOR_POWER_REQ";
                            case 0x9D:
                                return "BASE SET_ANA_PORT_OUTPUT_REQ";
                            default:
                                return "BASE 0x" + getHexString(iWiSensysAirCommand);
                        }
                    case 0x89:
                        //Wireless IO


                        switch (iWiSensysAirCommand) {
                            case 0x40:
                                return "I/O GET_CAPABILITIES_REQ";
                            case 0x41:
                                return "I/O FIND_FILE_REQ";
                            case 0x42:
                                return "I/O STORE_DELETE_FILE_REQ";
                            case 0x43:
                                return "I/O GET_STORAGE_STATUS_REQ";
                            case 0x44:
                                return "I/O FORMAT_STORAGE_REQ";
                            case 0x45:
                                return "I/O CLEAR_STORAGE_REQ";
                            case 0x46:
                                return "I/O RETRIEVE_STORE_DATA_REQ";
                            case 0x47:
                                return "I/O GET_NO_OF_ANA_OUTP_REQ";
                            case 0x48:
                                return "I/O GET_ANA_PORT_SET_REQ";
                            case 0x49:
                                return "I/O SET_ANA_PORT_SET_REQ";
                            case 0x4A:
                                return "I/O GET_RTC_REQ";
                            case 0x4B:
                                return "I/O SET_RTC_REQ";
                            case 0x4C:
                                return "I/O RESET_ALARM_RELAY_REQ";
                            case 0x4D:
                                return "I/O STORAGE_EJECT_CARD_REQ";
                            case 0x4E:
                                return "I/O GET_ANA_PORT_EXT_SET_REQ";
                            case 0x50:
                                return "I/O GET_MODEM_INFO_REQ";
                            case 0x51:
                                return "I/O GET_NETWORK_STATE_REQ";
                            case 0x52:
                                return "I/O RESET_MODEM_REQ";
                            case 0x53:
                                return "I/O SET_RELAYSTATE_REQ";
                            case 0x54:
                                return "I/O POWER_OFF_REQ";
                            case 0x55:
                                return "I/O STREAM_FILE_DATA_REQ";
                            case 0x56:
                                return "I/O CANCEL_FILE_STREAM_REQ";
                            case 0x57:
                                return "I/O GET_FILE_INFO_REQ";
                            default:
                                return "I/O 0x" + getHexString(iWiSensysAirCommand);
                        }

                    // Example: command 0x45 to a device of type 0x42 gives "Dev 0x42 Req 45"
                    // followed by trailing spaces.
                    default:
                        // sensor-specific
                        return "Dev 0x" + getHexString(destinationDeviceAddress.getDeviceType()) + " Req " + getHexString(iWiSensysAirCommand) + "       ";

                }
            }
        } else {
            //iWiSensysAirCommand between 0x20 and 0x3F, or above 0x9F

            //General confirmations and indications
            if (iWiSensysAirCommand >= 0x20 && iWiSensysAirCommand <= 0x3F) {
                // Returns on every path, so codes 0x20–0x3F never reach the source-type lookup
                // below. For example, 0x2A gives "0x2a".
                switch (iWiSensysAirCommand) {
                    case 0x20:
                        return "ERROR_CFM";
                    case 0x21:
                        return "GENERAL_CFM";
                    case 0x22:
                        return "GET_VERSION_CFM";
                    case 0x23:
                        return "GET_PRODUCT_ID_CFM";
                    case 0x24:
                        return "GET_STATISTICS_CFM";
                    case 0x25:
                        return "GET_EVENT_CFM";
                    case 0x26:
                        return "GET_NO_OF_SETTINGS_CFM";
                    case 0x27:
                        return "GET_SETTING_NO_CFM";
                    case 0x28:
                        return "GET_SETTING_CFM";
                    case 0x29:
                        return "GET_DEBUG_INFO_CFM";
                    case 0x30:
                        return "NO_CONFIG_IND";
                    case 0x31:
                        return "DEBUG_IND";
                    case 0x32:
                        return "ATTENTION_IND";
                    case 0x33:
                        return "HEARTBEAT_IND";
                    case 0x34:
                        return "STARTUP_IND";
                    case 0x35:
                        return "AIR_MESSAGE_IND";
                    case 0x36:
                        return "MMS_AIR_MESSAGE_IND";
                    case 0x37:
                        return "ACTION_COMPLETED_IND";
                    default:
                        return "0x" + getHexString(iWiSensysAirCommand);
                }
            }

            //Device specific confirmations and indications, named by source device type
            switch (sourceDeviceAddress.getDeviceType()) {
                // Reached only for commands above 0x9F, and it reads the source's device type, so
                // the source must be non-null here.
                case 0x87:
                    //BASE

                    switch (iWiSensysAirCommand) {
                        case 0xA0:
                            return "BASE GET_SENSOR_SETTING_CFM";
                        case 0xA1:
                            return "BASE GET_NUM_OF_SENSORS_CFM";
                        case 0xA2:
                            return "BASE GET_SENSOR_NUM_CFM";
                        case 0xA3:
                            return "BASE GET_NUM_OF_SENS_SET_CFM";
                        case 0xA4:
                            return "BASE GET_SENSOR_SET_NUM_CFM";
                        case 0xA5:
                            return "BASE GET_CUR_ACCESS_LEVEL_CFM";
                        case 0xA6:
                            return "BASE GET_CAPABILITIES_CFM";
                        case 0xA7:
                            return "BASE GET_NO_OF_CHILDDEVS_CFM";
                        case 0xA8:
                            return "BASE GET_CHILDDEV_NO_CFM";
                        case 0xA9:
                            return "BASE GET_SENSOR_STATE_CFM";
                        case 0xAA:
                            return "BASE GET_DEVPARRENT_CFM";
                        case 0xAB:
                            return "BASE_GET_DEVICEUNIQUEID_CFM";
                        case 0xAC:
                            return "BASE_CREATE_DEVICE_UNIQUEID_CFM";
                        case 0xAD:
                            return "BASE_REMOVE_WITH_RESULT_CFM";
                        case 0xE0:
                            return "BASE GET_ADC_POWER_VALUD_CFM";
                        case 0xF0:
                            return "BASE FOUND_NEW_SENSOR_IND";
                        case 0xF1:
                            return "BASE EXIT_PAIR_MODE_IND";
                        case 0xF2:
                            return "BASE ADDED_NEW_SENSOR_IND";
                        case 0xF3:
                            return "BASE REMOVED_SENSOR_IND";
                        case 0xF4:
                            return "BASE SENSOR_OUT_OF_RANGE_IND";
                        case 0xF5:
                            return "BASE SETTINGS_CHANGED_IND";
                        case 0xF6:
                            return "BASE ROUTING_CHANGED_IND";
                        case 0xF7:
                            return "BASE DEVICE_STATE_CHANGED_IND";
                        default:
                            return "BASE 0x" + getHexString(iWiSensysAirCommand);

                    }

                case 0x86:
                    //RADIO

                    switch (iWiSensysAirCommand) {
                        case 0xA0:
                            return "RADIO GET_PA_POWER_CFM";
                        case 0xA1:
                            return "RADIO GET_RADIO_REGISTER_CFM";
                        case 0xA2:
                            return "RADIO GET_PINCODE_CFM";
                        case 0xA3:
                            return "RADIO GET_ENCRYPT_STATE_CFM";
                        case 0xF0:
                            return "RADIO AIR_MESSAGE_IND";
                        case 0xF1:
                            return "RADIO MMS_AIR_MESSAGE_IND";

                        default:
                            return "RADIO 0x" + getHexString(iWiSensysAirCommand);
                    }
                case 0x89:
                    //I/O


                    switch (iWiSensysAirCommand) {
                        case 0xA0:
                            return "I/O GET_CAPABILITIES_CFM";
                        case 0xA1:
                            return "I/O FIND_FILE_CFM";
                        case 0xA2:
                            return "I/O GET_STORE_STATUS_CFM";
                        case 0xA3:
                            return "I/O RETRIEVE_STORE_DATA_CFM";
                        case 0xA4:
                            return "I/O GET_NO_OF_ANA_OUTP_CFM";
                        case 0xA5:
                            return "I/O GET_ANA_PORT_SET_CFM";
                        case 0xA6:
                            return "I/O GET_RTC_CFM";
                        case 0xA7:
                            return "I/O GET_ANA_PORT_EXT_SET_CFM";
                        case 0xA8:
                            return "I/O GET_MODEM_INFO_CFM";
                        case 0xA9:
                            return "I/O GET_NETWORK_STATE_CFM";
                        case 0xAA:
                            return "I/O STORE_GET_FILE_INFO_CFM";
                        case 0xF0:
                            return "I/O STREAM_FILE_DATA_IND";
                        default:
                            return "I/O 0x" + getHexString(iWiSensysAirCommand);
                    }
                default:
                    //SENSOR

                    switch (iWiSensysAirCommand) {
                        // 0xF0 is also the command the SensorMessage constructor sets. With a
                        // source of any type other than 0x86, 0x87 or 0x89, that message is named
                        // "SENSOR WIS_RADIO_AIR_MESSAGE_IND".
                        case 0xF0:
                            return "SENSOR WIS_RADIO_AIR_MESSAGE_IND";
                        case 0xF1:
                            return "SENSOR WIS_RADIO_MMS_AIR_MESSAGE_IND";
                        default:
                            // Example: command 0xB0 from a source of type 0x42 gives "0x42 0xb0".
                            return "0x" + getHexString(sourceDeviceAddress.getDeviceType()) + " 0x" + getHexString(iWiSensysAirCommand);
                    }

            }
        }
    }

    public DeviceAddress getDestinationDeviceAddress() {
        return destinationDeviceAddress;
    }

    public int getFlags() {
        return iFlags;
    }

    /**
     * Returns two lowercase hex digits of the low byte, always zero-padded: 0x0A gives "0a", and
     * 0x123 gives "23".
     */
    private String getHexString(final int iValue) {
        return Integer.toHexString((iValue >> 4) & 0xF) + Integer.toHexString(iValue & 0xF);
    }

    public int getNumberOfParameters() {
        return vParameters.size();
    }

    /**
     * Returns the live vector, so changes made through it alter what is encoded.
     */
    public Vector<WiSensysParameter> getParameters() {
        return vParameters;
    }

    /**
     * The index follows encoding order. An out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public WiSensysParameter getParameter(final int index) {
        return vParameters.get(index);
    }

    /**
     * Scans in order and returns the first parameter with this ID, or null when none matches.
     */
    public WiSensysParameter getParameterByID(final int iParameterID) {
        for (int i = 0; i < vParameters.size(); i++) {
            if (vParameters.get(i).getParameterID() == iParameterID) {
                return vParameters.get(i);
            }
        }
        return null;
    }

    public DeviceAddress getSourceDeviceAddress() {
        return sourceDeviceAddress;
    }

    public long getTimestamp() {
        return lTimestamp;
    }

    /**
     * A new command can move the message to a different name table in getCommandString.
     */
    public void setCommandID(final int commandID) {
        this.iCommandID = commandID;
    }

    /**
     * A null address here makes getBytesArrayRepresentation throw NullPointerException, since it
     * reads every address field.
     */
    public void setDestinationDeviceAddress(final DeviceAddress destinationDeviceAddress) {
        this.destinationDeviceAddress = destinationDeviceAddress;
    }

    public void setFlags(final int flags) {
        this.iFlags = flags;
    }

    /**
     * Replaces by ID: one existing entry with the same ID is removed and the new one is appended
     * at the end. Replacing therefore moves the parameter to the last position in the encoded
     * bytes. If several entries share the ID, the others stay.
     */
    public void setParameter(final WiSensysParameter parameter) {
        //remove the existing parameter with the same ID
        final WiSensysParameter actualParameter = this.getParameterByID(parameter.getParameterID());
        if (actualParameter != null) {
            vParameters.remove(actualParameter);
        }

        vParameters.add(parameter);
    }

    public void setSourceDeviceAddress(DeviceAddress sourceDeviceAddress) {
        this.sourceDeviceAddress = sourceDeviceAddress;
    }

    public void setTimestamp(final long timestamp) {
        this.lTimestamp = timestamp;
    }

    /**
     * Uses the standard Base64 alphabet with padding and no line breaks. The timestamp is not part
     * of the result.
     */
    public String parseToString() {
        // String representation is base64
        final byte[] arrayMessage = this.getBytesArrayRepresentation();
        String strMessage = Base64.getEncoder().encodeToString(arrayMessage);
        return strMessage;
    }

    /**
     * The MIME decoder ignores line breaks and other characters outside the Base64 alphabet, so
     * wrapped text still decodes. Malformed Base64 throws IllegalArgumentException, and fewer than
     * ten decoded bytes throw from the byte constructor.
     */
    public static WiSensysMessage parseFromString(String strMessage) throws Exception {
        try {
            final byte[] arrayMessage = Base64.getMimeDecoder().decode(strMessage);
            return new WiSensysMessage(arrayMessage);
        } catch (Exception e) {
            throw e;
        }
    }
}
