/*
 * Reads cumulative energy-pulse counts into a single cumulative energy channel. Each sample is a
 * pair of values from the base class's value array, joined into one unsigned 32-bit count. Live
 * messages graph, alarm-check and log each sample with a back-dated timestamp. Missed messages,
 * unless the database is read-only, multiply the count and queue a Sample with the missed-data
 * handler, all stamped with the message's own timestamp.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.utilities.Unsigned;
import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelCumulativeEnergy;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeEnergyPulse extends DataType {

    public DataTypeEnergyPulse(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);

        dataChannels.add(new DataChannelCumulativeEnergy(this, "_default_energy_pulse", new ValueType(ValueType.ValueTypes.VALUE_TYPE_ENERGY_PULSE), 0, null));

    }

    @Override
    public void processRealData(SensorMessage result, long timestampFirstSample) {
        lastMissedDataTimestamp = 0;
        int[] data = null;

        try {

            // get data
            data = getValuesArray(result);
            // Odd-length messages are dropped whole. An empty array logs nothing. Exceptions below
            // are printed to the error stream.
            if (data.length % 2 != 0) return;

            // data loop
            for(int i = 0; i < data.length; i+=2) {

                // data[i + 1] is passed first and data[i] second; the long holds the full unsigned
                // 32-bit range.
                long u32ValueWattHour = Unsigned.unifyUnsigned16to32(data[i + 1], data[i]);

                // i/2 is the sample's position in the message: 0, 1 and 2 for a six-value array.
                int sequenceNumber = LogReader.incrementSequence(result.getSensorDataSequence(), i / 2);

                // timestamp counted back by the number of samples that follow this one
                long timestamp = getTimestampForRealData(timestampFirstSample, (data.length - i - 2) / 2);

                // add values to graph
                dataChannels.get(0).addRealtimeValueToGraph(sequenceNumber, u32ValueWattHour, timestamp);

                // log data
                int flags = result.getSensorDataFlags();
                flags |= fireAlarms(result.getSensorDataFlags());
                // Logged flags are the message flags ORed with the bits returned by fireAlarms,
                // taken after the channel update.
                logData(timestamp, result.getSensorDataType(), sequenceNumber, flags, getLastMultipliedValues());

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void processMissedData(SensorMessage result, boolean late) {
        int[] data = null;

        if (DB.READONLY) return;

        try {

            // get data
            data = getValuesArray(result);
            // A length that is not even returns without setting lastMissedDataTimestamp.
            if (data.length % 2 != 0) return;

            // data loop
            for(int i = 0; i < data.length; i+=2) {

                long u32ValueWattHour = Unsigned.unifyUnsigned16to32(data[i + 1], data[i]);

                int sequenceNumber = LogReader.incrementSequence(result.getSensorDataSequence(), i / 2);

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
                dataChannels.get(0).multiplyMissedValue(u32ValueWattHour);

                // add sample
                ProcMissedDataHandler.addSample(new Sample(getSensor(), result.getSensorDataType(), result.getTimestamp(), sequenceNumber, sampleTypeFlags, getLastMultipliedMissedValues()));

            }

        } catch (Exception ex) {
            // Only an exception sets -1 here; processRealData resets it to 0 on its next call.
            lastMissedDataTimestamp = -1;
        }
    }

}
