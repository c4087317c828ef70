package nl.solvotra.wisensys.sensorgraph;

/**
 * Class representing a heartbeat sensor event. Most sensor events have this information as well in the base station message. <br>
 * Also applicable for other events, like lost heartbeat.
 *
 */
public class WiSensysHeartbeatMessage {

    /**
     * Sequence number to keep track of the events. This sequence number is taken from the sensor event and not necessarily from other messages.
     */
    public final int sequence;
    /**
     * The sensor transmit interval in msec.
     */
    public final int transmitInterval;
    /**
     * The time since last transmit in msec.
     */
    public final int lastTransmit;
    /**
     * Reference when was transmitted by the host device, not by the base station or sensor. Take note of this!
     */
    public final long timestamp;
    /**
     * The time this message was received (approximately).
     */
    public final long receivedTimestamp;

    /**
     * Create a new heartbeat message using a specified timestamp.
     *
     * @param sequence        The message sequence number.
     * @param lastTransmit    The last transmit time (sec.)
     * @param transmitTime    The transmit time (sec.)
     * @param serverTimeStamp The server timestamp that is either the real timestamp or a fake timestamp, depending on the calling code.
     */
    public WiSensysHeartbeatMessage(int sequence, int lastTransmit, int transmitTime, long serverTimeStamp) {
        // The parameter order is lastTransmit before transmitTime, the reverse of the field order,
        // so the two are easy to swap at call sites.
        this.sequence = sequence;
        // The seconds are converted to milliseconds in int arithmetic, so an input above 2,147,483
        // seconds overflows.
        this.transmitInterval = transmitTime * 1000;
        this.lastTransmit = lastTransmit * 1000;
        this.receivedTimestamp = serverTimeStamp;
        // This must run after both fields above are set. It steps back from receipt by the time
        // since the last transmit: received at 1,000,000 ms with lastTransmit 5 s gives 1,000,000
        // - 5,000 = 995,000.
        this.timestamp = this.receivedTimestamp - this.lastTransmit;
    }

    /**
     * Prints the durations in milliseconds and both timestamps through PHPDateFormat.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("Sequence: ").append(this.sequence);
        str.append(", Last transmit (msec. ago): ").append(this.lastTransmit);
        str.append(", Transmit interval (msec.): ").append(this.transmitInterval);
        str.append(", Reference timestamp: ").append(PHPDateFormat.formatDateTime(this.timestamp));
        str.append(", Received timestamp: ").append(PHPDateFormat.formatDateTime(this.receivedTimestamp));
        return str.toString();
    }
}
