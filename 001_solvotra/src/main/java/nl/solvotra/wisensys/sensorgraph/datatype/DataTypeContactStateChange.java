/*
 * Splits a sensor message's 8-bit value array into pairs and feeds them to two contact-typed
 * channels: the first value of each pair goes to the contact channel and the second to the changed
 * channel. Only live messages are processed. Each pair gets its own sequence number and back-dated
 * timestamp, fires alarms and is logged. Missed messages are ignored.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeContactStateChange  extends DataType {

    public DataTypeContactStateChange(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);

        dataChannels.add(new DataChannel(this, "_default_contact", new ValueType(ValueType.ValueTypes.VALUE_TYPE_CONTACT), 0, false, null));
        dataChannels.add(new DataChannel(this, "_default_changed", new ValueType(ValueType.ValueTypes.VALUE_TYPE_CONTACT), 1, false, null));

    }

    @Override
    public void processRealData(SensorMessage result, long timestampFirstSample) {
        lastMissedDataTimestamp = 0;
        int[] data = null;

        try {

            // get data
            data = getValuesArray(result);
            // Odd-length messages are dropped whole. Any exception below is printed to the error
            // stream.
            if (data.length % 2 != 0) return;

            // data loop
            for(int i = 0; i < data.length; i+=2) {

                // Sample k sits at i = 2k, so i/2 is its offset from the message sequence; six
                // bytes give offsets 0, 1 and 2.
                int sequenceNumber = LogReader.incrementSequence(result.getSensorDataSequence(), i / 2);

                // timestamp counted back by the number of samples that follow this one
                long timestamp = getTimestampForRealData(timestampFirstSample, (data.length - i - 2) / 2);

                // add values to graph
                dataChannels.get(0).addRealtimeValueToGraph(sequenceNumber, data[i], timestamp);
                dataChannels.get(1).addRealtimeValueToGraph(sequenceNumber, data[i + 1], timestamp);

                // log data
                int flags = result.getSensorDataFlags();
                flags |= fireAlarms(result.getSensorDataFlags());
                // Logging follows both channel updates, with the message flags ORed with the bits
                // fireAlarms returns.
                logData(timestamp, result.getSensorDataType(), sequenceNumber, flags, getLastMultipliedValues());

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Missed messages produce no samples and leave lastMissedDataTimestamp unchanged.
     */
    @Override
    public void processMissedData(SensorMessage result, boolean late) {
        // do nothing
    }

    @Override
    protected int[] getValuesArray(SensorMessage result) throws Exception {
        return result.getValuesArray8bit();
    }

}
