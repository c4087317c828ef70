// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries values between wizard steps: each key is bound to a look-up that is asked when the
 * value is read.
 */
public class DataModel {

	private final Map<String, DataLookup> lookups = new ConcurrentHashMap<>();

	/**
	 * Binds the key to the look-up, replacing any earlier one.
	 */
	public void registerDataLookup(String key, DataLookup lookup) {
		lookups.put(key, lookup);
	}

	/**
	 * Returns the current value for the key, or null when no look-up is registered for it.
	 */
	public Object getData(String key) {
		DataLookup lookup = lookups.get(key);
		return lookup == null ? null : lookup.lookupData();
	}
}
