/*
 * A logged data point: its sensor, timestamp, one value per channel and flag bits. Points sort by
 * timestamp, ascending.
 */
package nl.solvotra.wisensys.sensorgraph;

/**
 * Data point of a log sensor.
 */
public class LogValue implements Comparable<LogValue> {

	public int flags;
	public LogSensor sensor;
	public long timestamp;
	public double[] value;
	
	public LogValue(LogSensor sensor, long timestamp, double[] value, int flags) {
		this.timestamp = timestamp;
		this.value = value;
		this.sensor = sensor;
		this.flags = flags;
	}
	
	@Override
	public int compareTo(LogValue obj) {
		return Long.compare(timestamp, obj.timestamp);
	}
	
	public String getFlagsString() {
		return getFlagsString(flags);
	}

	/**
	 * Letters always come out in the order A, 1, 2, B, S, whatever the bit order; for example
	 * flags 0x00010020 give "A1". All other bits are ignored.
	 */
	public static String getFlagsString(long flags) {
		String flagsStr = "";
		if((flags & 0x00010000) == 0x00010000) {
			flagsStr += "A";
		}
		if((flags & 0x00000020) == 0x00000020) {
			flagsStr += "1";
		}
		if((flags & 0x00000010) == 0x00000010) {
			flagsStr += "2";
		}
		if((flags & 0x00000008) == 0x00000008) {
			flagsStr += "B";
		}
		if((flags & 0x00020000) == 0x00020000) {
			flagsStr += "S";
		}
		return flagsStr;
	}


}
