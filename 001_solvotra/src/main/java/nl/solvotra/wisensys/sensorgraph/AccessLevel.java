/*
 * Defines the access levels, each with a numeric code, translation keys for a title and a
 * description, and a flag for whether the level can be picked. Titles and descriptions are looked
 * up through Translation on each call.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

public enum AccessLevel {
	USER(0, "accesslevel_user", "accesslevel_description_user", true), ADMINISTRATOR(1, "accesslevel_admin",
			"accesslevel_description_admin", true), DEVELOPER(2, "accesslevel_developer",
			"accesslevel_description_developer", false), GOD(255, "accesslevel_god", "accesslevel_description_god",
					false);

	public final int accessLevel;
	public final String translationTitleKey;
	public final String translationDescriptionKey;
	public final boolean selectable;

	AccessLevel(final int level, final String translationTitleKey, final String translationDescriptionKey,
			final boolean selectable) {
		this.accessLevel = level;
		this.translationTitleKey = translationTitleKey;
		this.translationDescriptionKey = translationDescriptionKey;
		this.selectable = selectable;
	}

	public String getTitle() {
		return Translation.get(this.translationTitleKey);
	}

	public String getDescription() {
		return Translation.get(this.translationDescriptionKey);
	}

	@Override
	public String toString() {
		this.getTitle();
		String title = this.getTitle();
		// A missing or empty translation falls back to the constant's name, such as
		// "ADMINISTRATOR".
		if (title == null || title.isEmpty()) {
			title = super.toString();
		}
		return title;
	}

	public static AccessLevel getAccessLevel(final int accessLevel) {
		for (final AccessLevel t : values()) {
			if (t.accessLevel == accessLevel) {
				return t;
			}
		}
		// An unknown code falls back to the lowest level, so 3 gives USER.
		return USER;
	}
}
