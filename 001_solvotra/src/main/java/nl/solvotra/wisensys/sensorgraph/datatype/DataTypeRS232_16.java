/*
 * Decodes RS232 sensor messages whose 16-bit readings are spread over a channel count given at
 * construction. Each payload is cut into groups of that size, one value per channel. If the array
 * does not split evenly, the message is dropped. Two reserved raw values become 0 and set a flag
 * bit. Live groups are graphed, alarm-checked and logged with a computed timestamp. Missed groups
 * are multiplied per channel and queued to the missed data handler with the message timestamp.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelRS232_INT32;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeRS232_16 extends DataType {

    /**
     * Group size used for slicing every message. It also sets how many channels the constructor
     * creates.
     */
    private final int numberOfDataChannels;

    public DataTypeRS232_16(int id, Sensor parent, int numberOfDataChannels) {
        super(id, parent);

        this.numberOfDataChannels = numberOfDataChannels;

        // Creates channels with indexes 0 up to numberOfDataChannels - 1, one per value offset in
        // a group.
        for (int i = 0; i < this.numberOfDataChannels; i++) {
            dataChannels.add(new DataChannelRS232_INT32(this, "_default_unknown", new ValueType(ValueType.ValueTypes.VALUE_TYPE_RS232_INT16), i, true, null));
        }
    }

    @Override
    public void processMissedData(final SensorMessage receivedMessage, boolean multiplyValues) {
        int[] values = null;

        // Missed data is neither processed nor queued while the database is read-only.
        if (DB.READONLY) {
            return;
        }

        try {
            values = getValuesArray(receivedMessage);

            // Check if valuesArray can be divided by the number of channels
            if (values.length % numberOfDataChannels != 0) {
                // With 4 channels and 10 values, 2 are left over, so the whole message is dropped.
                return;
            }

            // Every "numberOfDataChannels" values form one object.
            for (int valQtyCtr = 0; valQtyCtr < values.length;) {

                final int[] parsedValues = new int[numberOfDataChannels];
                final int[] oamp_flags = new int[numberOfDataChannels];

                // The group number is the sequence offset. With 4 channels, values 8 to 11 use
                // offset 2.
                int sequenceNr = LogReader.incrementSequence(receivedMessage.getSensorDataSequence(), valQtyCtr / numberOfDataChannels);

                for (int i = 0; i < numberOfDataChannels; i++) {
                    // A new int array starts at 0, so |= here gives the same result as the plain =
                    // used in processRealData.
                    oamp_flags[i] |= handleSpecialFlag(values[valQtyCtr + i]);
                    if (multiplyValues) {
                        oamp_flags[i] |= 0x100000;
                    }
                }

                for (int i = 0; i < numberOfDataChannels; i++) {
                    parsedValues[i] = handleSpecialValue(values[valQtyCtr + i]);
                }

                for (int i = 0; i < numberOfDataChannels; i++) {
                    oamp_flags[i] |= receivedMessage.getSensorDataFlags();
                }

                // Get all values, do math
                for (int i = 0; i < numberOfDataChannels; i++) {
                    // Every channel must be updated before getLastMultipliedMissedValues() is read
                    // for the Sample.
                    dataChannels.get(i).multiplyMissedValue(parsedValues[i]);
                }

                // One Sample per group, all sharing the message timestamp.
                ProcMissedDataHandler.addSample(new Sample(getSensor(), receivedMessage.getSensorDataType(),
                        receivedMessage.getTimestamp(), sequenceNr, oamp_flags,
                        getLastMultipliedMissedValues()));

                // Steps by a full group, so valQtyCtr + i stays inside the array for every i.
                valQtyCtr += numberOfDataChannels;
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
            values = getValuesArray(receivedMessage);

            // Check if valuesArray can be divided by the number of channels
            if (values.length % numberOfDataChannels != 0) {
                return;
            }

            // Every "numberOfDataChannels" values form one object.
            for (int valQtyCtr = 0; valQtyCtr < values.length;) {

                parsedValues = new int[numberOfDataChannels];
                oamp_flags = new int[numberOfDataChannels];

                sequenceNr = LogReader.incrementSequence(receivedMessage.getSensorDataSequence(), valQtyCtr / numberOfDataChannels);
                // Counts the groups left after this one. With 3 channels and 9 values, groups at
                // 0, 3 and 6 pass 2, 1 and 0.
                timestamp = getTimestampForRealData(currentTime, (values.length - valQtyCtr - numberOfDataChannels) / numberOfDataChannels);

                for (int i = 0; i < numberOfDataChannels; i++) {
                    oamp_flags[i] = handleSpecialFlag(values[valQtyCtr + i]);
                    // Each channel sees only its own reserved-value bit at this point. Message
                    // flags and alarm bits are added afterwards.
                    dataChannels.get(i).handleOAMPFlags(oamp_flags[i]);
                }

                for (int i = 0; i < numberOfDataChannels; i++) {
                    parsedValues[i] = handleSpecialValue(values[valQtyCtr + i]);
                }

                // Draw the realtime graph
                for (int i = 0; i < numberOfDataChannels; i++) {
                    dataChannels.get(i).addRealtimeValueToGraph(sequenceNr, parsedValues[i], timestamp);
                }

                // Alarms are fired once per group, and the result is merged into every channel's
                // flags.
                int sensorDataFlagsAlarms = fireAlarms(receivedMessage.getSensorDataFlags());
                for (int i = 0; i < numberOfDataChannels; i++) {
                    oamp_flags[i] |= (receivedMessage.getSensorDataFlags() | sensorDataFlagsAlarms);
                }

                // Log data
                logData(timestamp, receivedMessage.getSensorDataType(), sequenceNr, oamp_flags, getLastMultipliedValues());

                valQtyCtr += numberOfDataChannels;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0x7FFE and 0x7FFF are replaced by 0, and every other value is returned unchanged.
     */
    public static int handleSpecialValue(int value) {
        int retValue = value;
        if (value == 0x7FFE) {
            retValue = 0;
        } else if (value == 0x7FFF) {
            retValue = 0;
        }

        return retValue;
    }

    /**
     * Returns 262144 for 0x7FFE, 524288 for 0x7FFF, and 0 for anything else, ready to be ORed into
     * a flag word.
     */
    public static int handleSpecialFlag(int value) {
        int retValue = 0;
        if (value == 0x7FFE) {
            retValue = 262144;
        } else if (value == 0x7FFF) {
            retValue = 524288;
        }

        return retValue;
    }
}
