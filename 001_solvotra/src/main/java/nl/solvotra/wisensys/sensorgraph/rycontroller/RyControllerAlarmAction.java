/*
 * Lists the relay actions an alarm can take, each pairing a numeric id with a translation key; ids
 * map back to actions, and the display text is the translated key.
 */
package nl.solvotra.wisensys.sensorgraph.rycontroller;

import nl.solvotra.translation.Translation;

public enum RyControllerAlarmAction {
	/**
	 * Declaration order differs from id order (this first constant has id 3), so ordinal() does
	 * not equal id.
	 */
	TOGGLE_ON_OFF_100MS(3, "rycontrolleralarmaction_toggle_100ms"), TOGGLE_ON_OFF(
			0, "rycontrolleralarmaction_toggle"), ON_IF_NEEDED(1,
			"rycontrolleralarmaction_keeponwhiletriggered"), KEEP_ON(2,
			"rycontrolleralarmaction_keepon");

	public final int id;
	public final String descriptionKey;

	RyControllerAlarmAction(int id, String aKey) {
		this.id = id;
		this.descriptionKey = aKey;
	}

	public static RyControllerAlarmAction getActionById(int id) {
		for (RyControllerAlarmAction a : RyControllerAlarmAction.values())
			if (a.id == id)
				return a;
		// Any unmatched id falls back to TOGGLE_ON_OFF (id 0); for example, id 7 yields
		// TOGGLE_ON_OFF.
		return TOGGLE_ON_OFF;
	}

	public String toString() {
		return Translation.get(descriptionKey);
	}
}
