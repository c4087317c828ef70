/*
 * Unchangeable timestamp, value and flags triple; toString shows only the value, or "null" when it
 * is missing.
 */
package nl.solvotra.wisensys.sensorgraph;

public class LogValueSimple {

	public final long timestamp;
	public final Double value;
	public final int flags;
	
	public LogValueSimple(long timestamp, Double value, int flags) {
		this.timestamp = timestamp;
		this.value = value;
		this.flags = flags;
	}
	
	@Override
	public String toString() {
		return String.valueOf(value);
	}

	
}
