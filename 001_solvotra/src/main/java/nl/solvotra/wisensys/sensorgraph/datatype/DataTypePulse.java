/*
 * Handles pulse-count messages with one cumulative channel. The payload is read as 32-bit
 * integers, and each value is one reading, with no grouping and no reserved-value handling. Live
 * values are graphed, alarm-checked and logged one by one. Missed values are multiplied and queued
 * as Samples with the message timestamp.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelCumulative;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypePulse extends DataType {

    public DataTypePulse(int id, Sensor parent) {
        super(id, parent);

        // Inserted at list index 0 because both process methods read dataChannels.get(0).
        dataChannels.add(0, new DataChannelCumulative(this, "_default_pulse", new ValueType(ValueType.ValueTypes.VALUE_TYPE_PULSE), 0, null));
    }

    @Override
    public void processMissedData(final SensorMessage receivedMessage, boolean multiplyValues) {
        int[] values = null;

        // Recovered pulse data is skipped while the database is read-only.
        if (DB.READONLY) {
            return;
        }

        try {

            values = getValuesArray32bit(receivedMessage);
            for (int i = 0; i < values.length; i++) {
                // Each value is its own sample, so the value index i is the sequence offset
                // directly.
                int sequenceNr = LogReader.incrementSequence(receivedMessage.getSensorDataSequence(), i);
                int[] oamp_flags = new int[1];
                oamp_flags[0] = receivedMessage.getSensorDataFlags();
                if (multiplyValues) {
                    // Only the message flags and the optional 0x100000 bit go into the flags.
                    // Pulse values have no special-value bits.
                    oamp_flags[0] |= 0x100000;
                }
                // The channel is updated before getLastMultipliedMissedValues() is read for the
                // Sample, so this call must stay first.
                dataChannels.get(0).multiplyMissedValue(values[i]);

                ProcMissedDataHandler.addSample(new Sample(getSensor(), receivedMessage.getSensorDataType(),
                        receivedMessage.getTimestamp(), sequenceNr, oamp_flags,
                        getLastMultipliedMissedValues()));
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

        // Set time to zero for Gap logic
        lastMissedDataTimestamp = 0;

        try {
            values = getValuesArray32bit(receivedMessage);

            for (int i = 0; i < values.length; i++) {
                sequenceNr = LogReader.incrementSequence(receivedMessage.getSensorDataSequence(), i);
                // Passes the count of values after this one, so three values pass 2, 1 and 0.
                timestamp = getTimestampForRealData(currentTime, values.length - i - 1);

                dataChannels.get(0).addRealtimeValueToGraph(sequenceNr, values[i], timestamp);

                // fireAlarms runs once for every value, not once per message.
                int sensorDataFlagsAlarms = fireAlarms(receivedMessage.getSensorDataFlags());

                int valueOAMP_flags = receivedMessage.getSensorDataFlags() | sensorDataFlagsAlarms;

                // A single int of flags is passed here, unlike the per-channel flag arrays in the
                // multi-channel types.
                logData(timestamp, receivedMessage.getSensorDataType(), sequenceNr, valueOAMP_flags, getLastMultipliedValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
