/*
 * Decodes Modbus sensor messages whose readings are 32-bit signed integers, split over five
 * channels, for both live and gap-recovered data. The message payload is read as 32-bit values and
 * cut into groups of five, one per channel. A count that is not a multiple of five drops the
 * message. Two reserved values at the top of the int range become 0 with a flag bit. Live groups
 * are graphed, alarm-checked and logged with a computed timestamp. Missed groups are multiplied
 * per channel and queued to the missed data handler with the message timestamp.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelModbus_INT32;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeModbus_5ch extends DataType {

    /**
     * Group size: five consecutive 32-bit values make one reading, with offset i belonging to
     * channel i.
     */
    private static final int NUMBER_OF_CHANNELS = 5;

    public DataTypeModbus_5ch(int id, Sensor parent) {
        super(id, parent);

        for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
            // Creates channels 0 to 4, matching the value offsets within a group.
            dataChannels.add(new DataChannelModbus_INT32(this, "_default_unknown", new ValueType(ValueType.ValueTypes.VALUE_TYPE_MODBUS_INT32), i, true, null));
        }
    }

    @Override
    public void processMissedData(final SensorMessage receivedMessage, boolean multiplyValues) {
        int[] values = null;

        // While the database is read-only, recovered data is skipped entirely and
        // lastMissedDataTimestamp stays as it was.
        if (DB.READONLY) {
            return;
        }

        try {
            values = getValuesArray32bit(receivedMessage);

            // Check if valuesArray can be divided by the number of channels
            if (values.length % NUMBER_OF_CHANNELS != 0) {
                // For example, 12 values leave 2 over, so nothing from this message is queued.
                return;
            }

            // We have 32-bit values per object where every "NUMBER_OF_CHANNELS"-value is one object.
            for (int valQtyCtr = 0; valQtyCtr < values.length;) {

                final int[] parsedValues = new int[NUMBER_OF_CHANNELS];
                final int[] oamp_flags = new int[NUMBER_OF_CHANNELS];

                // The group number (valQtyCtr / 5) is used as the offset from the message's
                // sequence number. Values 10 to 14 therefore get offset 2.
                int sequenceNr = LogReader.incrementSequence(receivedMessage.getSensorDataSequence(), valQtyCtr / NUMBER_OF_CHANNELS);

                for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
                    // 0x7FFFFFFE sets 262144 and 0x7FFFFFFF sets 524288. Bit 0x100000 marks
                    // samples that the caller wants multiplied.
                    oamp_flags[i] = handleSpecialFlag(values[valQtyCtr + i]);
                    if (multiplyValues) {
                        oamp_flags[i] |= 0x100000;
                    }
                }

                for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
                    parsedValues[i] = handleSpecialValue(values[valQtyCtr + i]);
                }

                for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
                    oamp_flags[i] |= receivedMessage.getSensorDataFlags();
                }

                // Get all values, do math
                for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
                    // The sample below reads getLastMultipliedMissedValues(), so all five channels
                    // must receive their value before it is built.
                    dataChannels.get(i).multiplyMissedValue(parsedValues[i]);
                }

                // One Sample per group, all carrying receivedMessage.getTimestamp(). Only the
                // sequence number separates them.
                ProcMissedDataHandler.addSample(new Sample(getSensor(), receivedMessage.getSensorDataType(),
                        receivedMessage.getTimestamp(), sequenceNr, oamp_flags,
                        getLastMultipliedMissedValues()));

                valQtyCtr += NUMBER_OF_CHANNELS;
            }
        } catch (Exception e) {
            // Notify that an error has occurred while handling a MissedData Message
            lastMissedDataTimestamp = -1;
        }
    }

    @Override
    public void processRealData(final SensorMessage receivedMessage, long currentTime) {
        int[] values = null;
        long timestamp;
        int sequenceNr;
        int[] parsedValues;
        int[] oamp_flags;

        // Set time to zero for gap logic
        lastMissedDataTimestamp = 0;

        try {
            values = getValuesArray32bit(receivedMessage);

            // Check if valuesArray can be divided by the number of channels
            if (values.length % NUMBER_OF_CHANNELS != 0) {
                return;
            }

            // We have 32-bit values per object where every "NUMBER_OF_CHANNELS"-value is one object.
            for (int valQtyCtr = 0; valQtyCtr < values.length;) {

                parsedValues = new int[NUMBER_OF_CHANNELS];
                oamp_flags = new int[NUMBER_OF_CHANNELS];

                sequenceNr = LogReader.incrementSequence(receivedMessage.getSensorDataSequence(), valQtyCtr / NUMBER_OF_CHANNELS);
                // Passes the number of groups still to come. With 15 values, groups at 0, 5 and 10
                // pass (15-0-5)/5 = 2, then 1, then 0.
                timestamp = getTimestampForRealData(currentTime, (values.length - valQtyCtr - NUMBER_OF_CHANNELS) / NUMBER_OF_CHANNELS);

                for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
                    oamp_flags[i] = handleSpecialFlag(values[valQtyCtr + i]);
                    // Channels get only their own special bit here, before message flags and alarm
                    // bits are added.
                    dataChannels.get(i).handleOAMPFlags(oamp_flags[i]);
                }

                for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
                    parsedValues[i] = handleSpecialValue(values[valQtyCtr + i]);
                }

                // Draw the realtime graph
                for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
                    // Reserved values reach the graph as 0 because parsedValues was cleaned by
                    // handleSpecialValue.
                    dataChannels.get(i).addRealtimeValueToGraph(sequenceNr, parsedValues[i], timestamp);
                }

                // Alarms are evaluated again for every group, and the same result goes into all
                // five flag words.
                int sensorDataFlagsAlarms = fireAlarms(receivedMessage.getSensorDataFlags());
                for (int i = 0; i < NUMBER_OF_CHANNELS; i++) {
                    oamp_flags[i] |= (receivedMessage.getSensorDataFlags() | sensorDataFlagsAlarms);
                }

                // Log data
                logData(timestamp, receivedMessage.getSensorDataType(), sequenceNr, oamp_flags, getLastMultipliedValues());

                valQtyCtr += NUMBER_OF_CHANNELS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0x7FFFFFFF is Integer.MAX_VALUE and 0x7FFFFFFE is one below it. Both return 0, and every
     * other value passes through unchanged.
     */
    public static int handleSpecialValue(int value) {
        int retValue = value;
        if (value == 0x7FFFFFFE) {
            retValue = 0;
        } else if (value == 0x7FFFFFFF) {
            retValue = 0;
        }

        return retValue;
    }

    /**
     * Returns 262144 (bit 18) for 0x7FFFFFFE, 524288 (bit 19) for 0x7FFFFFFF, and 0 for anything
     * else.
     */
    public static int handleSpecialFlag(int value) {
        int retValue = 0;
        if (value == 0x7FFFFFFE) {
            retValue = 262144;
        } else if (value == 0x7FFFFFFF) {
            retValue = 524288;
        }

        return retValue;
    }
}
