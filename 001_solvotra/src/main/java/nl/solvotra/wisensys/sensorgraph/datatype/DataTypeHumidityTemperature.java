/*
 * Splits a sensor message's value array into humidity and temperature pairs and feeds them to two
 * channels, humidity first. Live messages graph, alarm-check and log each pair with a back-dated
 * timestamp. Missed messages, unless the database is read-only, multiply both values and queue a
 * Sample with the missed-data handler, stamped with the message timestamp. Unlike the other
 * pair-based types here, sequence numbers advance by two per sample.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeHumidityTemperature extends DataType {

    public DataTypeHumidityTemperature(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);

        // The value 2 matches the step of two that both loops add to the sequence number for each
        // sample.
        sequenceDelta = 2;

        dataChannels.add(new DataChannel(this, "_default_humidity", new ValueType(ValueType.ValueTypes.VALUE_TYPE_HUMIDITY), 0, true, null));
        dataChannels.add(new DataChannel(this, "_default_temperature", new ValueType(ValueType.ValueTypes.VALUE_TYPE_TEMPERATURE), 1, true, null));
    }

    @Override
    public void processRealData(SensorMessage result, long timestampFirstSample) {
        lastMissedDataTimestamp = 0;
        int[] data = null;

        try {

            // get data
            data = getValuesArray(result);
            // Odd-length messages are dropped whole. Exceptions below are printed to the error stream.
            if (data.length % 2 != 0) return;

            // data loop
            for(int i = 0; i < data.length; i+=2) {

                // The offset is i itself, not i/2: four values give two samples with offsets 0 and
                // 2.
                int sequenceNumber = LogReader.incrementSequence(result.getSensorDataSequence(), i);

                // timestamp counted back by the number of samples that follow this one
                long timestamp = getTimestampForRealData(timestampFirstSample, (data.length - i - 2) / 2);

                // add values to graph
                dataChannels.get(0).addRealtimeValueToGraph(sequenceNumber, data[i + 0], timestamp);
                dataChannels.get(1).addRealtimeValueToGraph(sequenceNumber, data[i + 1], timestamp);

                // log data
                int flags = result.getSensorDataFlags();
                flags |= fireAlarms(result.getSensorDataFlags());
                // Logging follows both channel updates and uses the message flags ORed with the
                // bits fireAlarms returns.
                logData(timestamp, result.getSensorDataType(), sequenceNumber, flags, getLastMultipliedValues());

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void processMissedData(SensorMessage result, boolean late) {
        int[] data = null;

        // In read-only database mode, missed data is skipped before any parsing.
        if (DB.READONLY) return;

        try {

            // get data
            data = getValuesArray(result);
            if (data.length % 2 != 0) return;

            // data loop
            for(int i = 0; i < data.length; i+=2) {

                // Uses the same offset i as the live path, so both paths give a sample the same
                // sequence number.
                int sequenceNumber = LogReader.incrementSequence(result.getSensorDataSequence(), i);

                // combine sample type flags
                int sampleTypeFlags[] = new int[2];
                sampleTypeFlags[0] = result.getSensorDataFlags();
                sampleTypeFlags[1] = result.getSensorDataFlags();
                // A late message sets bit 0x100000 in both flag entries.
                if(late) {
                    sampleTypeFlags[0] |= 0x100000;
                    sampleTypeFlags[1] |= 0x100000;
                }

                // multiply values
                dataChannels.get(0).multiplyMissedValue(data[i + 0]);
                dataChannels.get(1).multiplyMissedValue(data[i + 1]);

                // add sample
                ProcMissedDataHandler.addSample(new Sample(getSensor(), result.getSensorDataType(), result.getTimestamp(), sequenceNumber, sampleTypeFlags, getLastMultipliedMissedValues()));
            }

        } catch (Exception ex) {
            // An exception sets -1; an odd length returns above without changing it.
            lastMissedDataTimestamp = -1;
        }

    }

}
