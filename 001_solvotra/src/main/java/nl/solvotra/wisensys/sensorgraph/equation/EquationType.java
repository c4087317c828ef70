package nl.solvotra.wisensys.sensorgraph.equation;

import nl.solvotra.translation.Translation;

/**
 * List of equation types
 */
public enum EquationType {

	/**
	 * getEquationType matches the type field, not the ordinal, so each code must stay unique.
	 */
	LINEAR				(0, "equationtype_linear"), 
	POLYNOMIAL			(1, "equationtype_polynomial");

	public final int type;
	public final String descriptionKey;

	EquationType(int type, String descriptionKey) {
		this.type = type;
		this.descriptionKey = descriptionKey;
	}

	/**
	 * Any unmatched code falls back to LINEAR. For example, 5 returns LINEAR.
	 */
	public static EquationType getEquationType(final int type) {
		for (EquationType equationType : values()) {
			if (equationType.type == type) {
				return equationType;
			}
		}
		// Default return value
		return EquationType.LINEAR;
	}
	
	/**
	 * Returns a translated description to describe this equation (for GUI elements for example)
	 */
	public String toString() {
		return Translation.get(descriptionKey);
	}

}
