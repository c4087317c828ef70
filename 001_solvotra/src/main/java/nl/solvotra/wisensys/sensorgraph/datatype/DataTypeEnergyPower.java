/*
 * Turns energy readings into a cumulative energy channel and a power channel that takes the energy
 * channel as its source. Each sample takes three values from the base class's value array; the
 * first two are joined into one unsigned 32-bit watt-hour count, and that same count goes to every
 * channel. Live messages are graphed, alarm-checked and logged per sample. Missed messages are
 * multiplied per channel and queued as Samples with the missed-data handler. A third channel is
 * handled whenever the channel list holds more than two.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.utilities.Unsigned;
import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelCumulativeEnergy;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelDifferential;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeEnergyPower extends DataType {

    public DataTypeEnergyPower(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);

        DataChannelCumulativeEnergy energyChannel = new DataChannelCumulativeEnergy(this, "_default_energy", new ValueType(ValueType.ValueTypes.VALUE_TYPE_ENERGY), 0, null);

        dataChannels.add(energyChannel);
        // The power channel receives the energy channel as its source, so the energy channel must
        // already be at index 0 when this line runs.
        dataChannels.add(new DataChannelDifferential(this, "_default_power", new ValueType(ValueType.ValueTypes.VALUE_TYPE_POWER), 1, 1000d, false, dataChannels.get(0)));

        dataChannels.get(0).getEquation().getGraph().setAutoRangeMinimumSize(0.01);

    }

    @Override
    public void processRealData(SensorMessage result, long timestampFirstSample) {
        lastMissedDataTimestamp = 0;
        int[] data = null;

        try {

            // get data
            data = getValuesArray(result);
            if (data.length % 3 != 0) return;

            // data loop
            for(int i = 0; i < data.length; i+=3) {

                // data[i + 1] is passed first and data[i] second; the result is a long because a
                // full unsigned 32-bit count does not fit in an int.
                long u32ValueWattHour = Unsigned.unifyUnsigned16to32(data[i + 1], data[i]);

                int sequenceNumber = LogReader.incrementSequence(result.getSensorDataSequence(), i / 3);

                // timestamp counted back by the number of samples that follow this one
                long timestamp = getTimestampForRealData(timestampFirstSample, (data.length - i - 3) / 3);

                // add values to graph
                dataChannels.get(0).addRealtimeValueToGraph(sequenceNumber, u32ValueWattHour, timestamp);
                dataChannels.get(1).addRealtimeValueToGraph(sequenceNumber, u32ValueWattHour, timestamp);
                // Construction adds two channels; any third channel in the list gets the same
                // watt-hour count.
                if(dataChannels.size() > 2) {
                    dataChannels.get(2).addRealtimeValueToGraph(sequenceNumber, u32ValueWattHour, timestamp);
                }

                // log data
                int flags = result.getSensorDataFlags();
                flags |= fireAlarms(result.getSensorDataFlags());
                logData(timestamp, result.getSensorDataType(), sequenceNumber, flags, getLastMultipliedValues());

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void processMissedData(SensorMessage result, boolean late) {
        // The flags array is sized to the channel count, so each channel has one entry; index 2 is
        // filled only when a third channel exists.
        int dcSize = dataChannels.size();
        int[] data = null;

        // In read-only database mode, missed data is dropped before parsing.
        if (DB.READONLY) return;

        try {

            // get data
            data = getValuesArray(result);
            if (data.length % 3 != 0) return;

            // data loop
            for(int i = 0; i < data.length; i+=3) {

                long u32ValueWattHour = Unsigned.unifyUnsigned16to32(data[i + 1], data[i]);

                int sequenceNumber = LogReader.incrementSequence(result.getSensorDataSequence(), i / 3);

                // combine sample type flags
                int sampleTypeFlags[] = new int[dcSize];
                sampleTypeFlags[0] = result.getSensorDataFlags();
                sampleTypeFlags[1] = result.getSensorDataFlags();
                if(late) {
                    sampleTypeFlags[0] |= 0x100000;
                    sampleTypeFlags[1] |= 0x100000;
                }

                // multiply values
                dataChannels.get(0).multiplyMissedValue(u32ValueWattHour);
                dataChannels.get(1).multiplyMissedValue(u32ValueWattHour);

                // A third channel gets its own flag entry, late bit and multiplied value, after
                // the first two.
                if(dcSize > 2) {
                    sampleTypeFlags[2] = result.getSensorDataFlags();
                    if(late) sampleTypeFlags[2] |= 0x100000;
                    dataChannels.get(2).multiplyMissedValue(u32ValueWattHour);
                }

                // add sample
                ProcMissedDataHandler.addSample(new Sample(getSensor(), result.getSensorDataType(), result.getTimestamp(), sequenceNumber, sampleTypeFlags, getLastMultipliedMissedValues()));

            }

        } catch (Exception ex) {
            // Only an exception sets -1; a bad length returns above with lastMissedDataTimestamp
            // untouched.
            lastMissedDataTimestamp = -1;
        }
    }

}
