/*
 * Numeric sample paired with its unit and formatter, so table cells sort by the number and display
 * formatted text.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.wisensys.sensorgraph.valuetype.ValueAutoFormatter;

class SensorValue implements Comparable<SensorValue> {
	
	public final double value;
	public final String unit;
	public final ValueAutoFormatter formatter;
	
	public SensorValue (double value, String unit, ValueAutoFormatter formatter) {
		this.value = value;
		this.unit = unit;
		this.formatter = formatter;
	}
	
	@Override
	public int compareTo(SensorValue sensorValue) {
		// Compares numbers only; unit and formatter are ignored.
		return Double.compare(value, sensorValue.value);
	}
	
	@Override
	public String toString() {
		// A null unit gives the formatted number alone, with no trailing space.
		if (unit != null) {
			return formatter.format(value) + " " + unit;
		} else {
			return formatter.format(value);
		}
	}

}
