/*
 * Holds one reading: the sensor it came from, a data type code, a reference timestamp, a sequence
 * number, and parallel arrays of flags and values. The arrays are kept as passed, not copied, so a
 * caller that later changes them also changes the sample.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.Arrays;

public class Sample {
	public final Sensor sensor;
	public final long timestampReference;
	public final int sequence;
	public final double[] values;
	public final int[] flags;
	public final int datatype;

	public Sample(Sensor sensor, int datatype, long timestampReference, int sequence, int[] flags, double[] values) {
		this.sensor = sensor;
		this.timestampReference = timestampReference;
		this.sequence = sequence;
		this.values = values;
		this.flags = flags;
		this.datatype = datatype;
	}

	public String toString() {
		// The timestamp is printed as a formatted date, not as the raw long.
		return "Sample: sensor=" + sensor + ", timestampReference=" + PHPDateFormat.formatDateTime(timestampReference) + ", sequence=" + sequence + ", flags=" + Arrays.toString(flags) + ", datatype=" + datatype + ", values=" + Arrays.toString(values);
	}
}
