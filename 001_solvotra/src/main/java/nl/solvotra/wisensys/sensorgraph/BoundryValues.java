/*
 * Holds the first and last sequence numbers of a run of samples and the timestamps of those two
 * samples, and estimates the timestamp of any sequence in between by linear interpolation.
 * Sequence numbers may wrap past 16 bits; getTimestampForSequence unwinds the wrap before checking
 * the range.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.Date;

import nl.solvotra.wisensys.sensorgraph.exception.SequenceNotFittingException;

public class BoundryValues
{
    private final int startSequence;
    private final int endSequence;
    private final long startTimestamp;
    private final long endTimestamp;

    public BoundryValues(int startSequence, int endSequence, long startTimestamp, long endTimestamp)
    {
        this.startSequence = startSequence;
        this.endSequence = endSequence;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public int getEndSequence()
    {
        return this.endSequence;
    }

    public long getEndTimestamp()
    {
        return this.endTimestamp;
    }

    public int getStartSequence()
    {
        return this.startSequence;
    }

    public long getStartTimestamp()
    {
        return this.startTimestamp;
    }

    /**
     * Returns the start timestamp plus the per-step time multiplied by the steps from the start.
     * With start 100 at 0 ms and end 110 at 10000 ms, each step is 1000 ms, so sequence 105 yields
     * 5000. The per-step time is divided before multiplying, so with 1000 ms over 3 steps each
     * step is 333 ms and the end sequence yields 999, not 1000.
     */
    public long getTimestampForSequence(int sequence) throws SequenceNotFittingException, ArithmeticException
    {
        int startSequence = getStartSequence();
        int endSequence = getEndSequence();

        int sequenceLocal = sequence;

        // IT USES VALUES WRAPPED AROUND 2 BYTES (65535)
        if (getEndSequence() < getStartSequence())
        {
            // When the end is below the start, the end is taken to lie past the wrap, and so are
            // sequences below the start. For example, start 65530 and end 4 become end 65540, and
            // sequence 2 becomes 65538.
            endSequence += 0x10000;

            if (sequenceLocal < startSequence)
            {
                sequenceLocal += 0x10000;
            }
        }

        // Sequences outside the unwrapped range are rejected rather than extrapolated.
        if (sequenceLocal < startSequence || sequenceLocal > endSequence)
        {
            throw new SequenceNotFittingException();
        }

        // Equal or reversed timestamps are rejected.
        if (getStartTimestamp() >= getEndTimestamp())
        {
            throw new SequenceNotFittingException();
        }

        try
        {
            long timestamp = getStartTimestamp() +
                    (getEndTimestamp() - getStartTimestamp())				// TIME DIFFERENCE BETWEEN FIRST AND LAST VALUE
                            / (endSequence - startSequence) 		// NUMBER OF VALUES BETWEEN FIRST AND LAST
                            * (sequenceLocal - startSequence);		// RELATIVE POSITION OF VALUE

            Debug.println("Calculated timestamp for sequence " + sequence + ": " + PHPDateFormat.formatDateTime(new Date(timestamp)) + " - " + toString(), Debug.DEBUG_MASK_GUI);

            return timestamp;
        }
        catch (ArithmeticException e)
        {
            throw e;
        }
    }

    @Override
    public String toString()
    {
        String startTime = PHPDateFormat.formatDateTime(new Date(startTimestamp));
        String endTime = PHPDateFormat.formatDateTime(new Date(endTimestamp));

        return "Start " + startSequence + " " + startTime + " Stop " + endSequence + " " + endTime;
    }

    /**
     * A zero timestamp counts as unset. Equal timestamps pass here, although
     * getTimestampForSequence rejects them.
     */
    public boolean valid()
    {
        if (startTimestamp == 0 || endTimestamp == 0) return false;
        if (startTimestamp > endTimestamp) return false;
        return true;
    }
}
