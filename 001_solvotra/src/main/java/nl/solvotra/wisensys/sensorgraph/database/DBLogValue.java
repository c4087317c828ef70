/*
 * Holds one reading to be logged: the data channel it came from, its timestamp, sequence number,
 * flags and value, in public final fields set once by the constructor.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

public class DBLogValue {

    public final DataChannel dataChannel;
    public final long timestamp;
    public final int sequenceNumber;
    public final int flags;
    public final double value;

    public DBLogValue(DataChannel dataChannel, long timestamp, int sequenceNumber, int flags, double value) {
        this.dataChannel = dataChannel;
        this.timestamp = timestamp;
        this.sequenceNumber = sequenceNumber;
        this.flags = flags;
        this.value = value;
    }
}
