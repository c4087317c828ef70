/*
 * Identifies one time series by a data channel and the sensor reached through that channel's data
 * type, and sorts keys by device address and channel index.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import nl.solvotra.wisensys.sensorgraph.NaturalStringOrder;
import nl.solvotra.wisensys.sensorgraph.Sensor;

/**
 * A Key for a timeseries
 */
public class DataChannelTimeSeriesKey implements Comparable<DataChannelTimeSeriesKey> {

    public final Sensor sensor;
    public final DataChannel dataChannel;

    public DataChannelTimeSeriesKey(DataChannel dataChannel) {
        super();
        this.dataChannel = dataChannel;
        // The sensor is taken once at construction, so the channel must already have a data type
        // with a sensor.
        this.sensor = dataChannel.getDataType().getSensor();
    }

    @Override
    public String toString() {
        return sensor + " - " + dataChannel;
    }

    @Override
    public int compareTo(DataChannelTimeSeriesKey t) {
        try {
            // Both sides become text of the form decimal device address, underscore, channel
            // index, compared with NaturalStringOrder; any exception while building them makes the
            // two keys compare as equal.
            return NaturalStringOrder.compareNatural(
                    sensor.getDeviceAddress().toStringDecimal() + "_" + dataChannel.getIndex(),
                    t.sensor.getDeviceAddress().toStringDecimal() + "_" + t.dataChannel.getIndex());

        } catch (Exception e) {
            return 0;
        }

    }
}
