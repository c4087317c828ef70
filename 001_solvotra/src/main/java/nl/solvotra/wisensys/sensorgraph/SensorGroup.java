/*
 * Pairs a Base with the fixed label "Sensors" returned by toString.
 */
package nl.solvotra.wisensys.sensorgraph;

class SensorGroup {
	
	public final Base base;
	
	public SensorGroup (Base base) {
		this.base = base;
	}
	
	@Override
	public String toString() {
		return "Sensors";
	}

}
