/*
 * Decodes contact-and-percentage readings from a sensor message's 8-bit value array, three bytes
 * per sample, into two data channels. Live messages go through processRealData, which feeds both
 * channels, fires alarms and logs each sample with a back-dated timestamp. Missed messages go
 * through processMissedData, which multiplies the values and queues a Sample with the missed-data
 * handler. lastMissedDataTimestamp is shared with the base class: live processing resets it to 0,
 * and an exception in missed processing sets it to -1.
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

public class DataTypeContactPercentage  extends DataType {

    public DataTypeContactPercentage(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);

        // Channel order matters: the index passed here equals the list position that both
        // processing methods read with get(0) and get(1).
        dataChannels.add(new DataChannel(this, "_default_contact", new ValueType(ValueType.ValueTypes.VALUE_TYPE_CONTACT), 0, false, null));
        dataChannels.add(new DataChannel(this, "_default_percentage", new ValueType(ValueType.ValueTypes.VALUE_TYPE_PERCENTAGE), 1, false, null));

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

                int u8ValueContact = data[i];
                // Bytes i+1 and i+2 form a little-endian unsigned 16-bit value: low byte 0x34 at
                // i+1 and high byte 0x12 at i+2 give 0x1234, which is 4660.
                long u16ValuePercentage = ((data[i + 2] & 0xff) << 8) + (data[i + 1] & 0xff);

                // i/3 is the sample's position in the message (0, 1, 2 for nine bytes), passed
                // with the message sequence to LogReader.incrementSequence.
                int sequenceNumber = LogReader.incrementSequence(result.getSensorDataSequence(), i / 3);

                // timestamp counted back by the number of samples that follow this one
                long timestamp = getTimestampForRealData(timestampFirstSample, (data.length - i - 3) / 3);

                // add values to graph
                dataChannels.get(0).addRealtimeValueToGraph(sequenceNumber, u8ValueContact, timestamp);
                dataChannels.get(1).addRealtimeValueToGraph(sequenceNumber, u16ValuePercentage, timestamp);

                // log data
                int flags = result.getSensorDataFlags();
                flags |= fireAlarms(result.getSensorDataFlags());
                // Logging runs after both channels have taken this sample, with the message flags
                // ORed with whatever bits fireAlarms returns.
                logData(timestamp, result.getSensorDataType(), sequenceNumber, flags, getLastMultipliedValues());

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void processMissedData(SensorMessage result, boolean late) {
        int[] data = null;

        // In read-only database mode, missed data is dropped before any parsing.
        if (DB.READONLY) return;

        try {

            // get data
            data = getValuesArray(result);
            // A length that is not a multiple of three returns here without setting
            // lastMissedDataTimestamp to -1.
            if (data.length % 3 != 0) return;

            // data loop
            for(int i = 0; i < data.length; i+=3) {

                int u8ValueContact = data[i];
                long u16ValuePercentage = ((data[i + 2] & 0xff) << 8) + (data[i + 1] & 0xff);

                int sequenceNumber = LogReader.incrementSequence(result.getSensorDataSequence(), i / 3);

                // combine sample type flags
                int sampleTypeFlags[] = new int[2];
                sampleTypeFlags[0] = result.getSensorDataFlags();
                sampleTypeFlags[1] = result.getSensorDataFlags();
                if(late) {
                    // A late message gets bit 0x100000 set in each channel's flag entry.
                    sampleTypeFlags[0] |= 0x100000;
                    sampleTypeFlags[1] |= 0x100000;
                }

                // multiply values
                dataChannels.get(0).multiplyMissedValue(u8ValueContact);
                dataChannels.get(1).multiplyMissedValue(u16ValuePercentage);

                // add sample
                ProcMissedDataHandler.addSample(new Sample(getSensor(), result.getSensorDataType(), result.getTimestamp(), sequenceNumber, sampleTypeFlags, getLastMultipliedMissedValues()));

            }

        } catch (Exception ex) {
            lastMissedDataTimestamp = -1;
        }
    }

    /**
     * Both processing paths read this 8-bit array, so each triplet is three single bytes.
     */
    @Override
    protected int[] getValuesArray(SensorMessage result) throws Exception {
        return result.getValuesArray8bit();
    }

}
