/*
 * Wraps a Locale for a language picker, with a null locale meaning automatic selection. toString
 * builds the shown text, and compareTo orders entries by that text. getAvailableLocales builds the
 * sorted choices, and getApplicationLocale reads the stored choice back from settings.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import nl.solvotra.translation.Translation;

public class SensorGraphLocale implements Comparable<SensorGraphLocale> {

	public static final String[] SUPPORTED = {"en", "nl", "de"};
	public static final String TRANSLATION_AVAILBLE_FLAG = "*";
	public final Locale locale;
	
	static {
		// binarySearch in toString needs ascending order, so {"en","nl","de"} becomes
		// {"de","en","nl"}.
		Arrays.sort(SUPPORTED);
	}
	
	public SensorGraphLocale (Locale locale) {
		this.locale = locale;
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		if (locale == null) {
			s.append("<").append(Translation.get("automatic")).append(">");
		} else {
			s.append(locale.getDisplayName());
			// A non-negative index means a supported language, so an nl_NL locale gets " *"
			// appended.
			int i = Arrays.binarySearch(SensorGraphLocale.SUPPORTED, locale.getLanguage());
			if (i >= 0) {
				s.append(' ').append(TRANSLATION_AVAILBLE_FLAG);
			}
		}
		return s.toString();
	}

	@Override
	public int compareTo(SensorGraphLocale locale) {
		// Any exception, such as one from a null argument, makes the two entries compare equal.
		try {
			return toString().compareTo(locale.toString());
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * User settings win over root settings for each part separately, and empty strings count as
	 * unset. The result is null, meaning automatic, unless both language and country are found.
	 */
	public static Locale getApplicationLocale () {
		String language = null;
		String country = null;
		
		if (language == null) {
			language = Settings.User.getString(Settings.User.LOCALELANGUAGE.key, null);
		}
		if (country == null) {
			country = Settings.User.getString(Settings.User.LOCALECOUNTRY.key, null);
		}
		if (language == null) {
			language = Settings.Root.getString(Settings.Root.LOCALELANGUAGE.key, null);
		}
		if (country == null) {
			country = Settings.Root.getString(Settings.Root.LOCALECOUNTRY.key, null);
		}
		if (language != null && language.isEmpty()) {
			language = null;
		}
		if (country != null && country.isEmpty()) {
			country = null;
		}
		Locale locale = null;
		if (country != null && language != null) {
			locale = new Locale(language, country);
		}
		
		return locale;
	}
	
	public static List<SensorGraphLocale> getAvailableLocales () {
		List<SensorGraphLocale> locales = new ArrayList<SensorGraphLocale>();
		String language = null, country = null;

		// Its text starts with '<', which sorts before ASCII letters.
		locales.add(new SensorGraphLocale(null));
		for (final Locale locale : Locale.getAvailableLocales()) {
			country = locale.getCountry();
			
			// No country specified
			if (country == null || country.isEmpty()) {
				continue;
			}
			locales.add(new SensorGraphLocale(locale));
		}
		Collections.sort(locales);
		
		return locales;
	}
	
}
