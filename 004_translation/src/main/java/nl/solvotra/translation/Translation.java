package nl.solvotra.translation;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides translations using the language resource bundles.
 * 
 */
public class Translation {
	public static final String FILENAME = "language";
	public static final String HTML_START_TAG = "<html>";
	public static final String NL = "\n";
	public static final String CR = "\r";
	public static final String EMPTY = "";
	public static final String DIR = "Languages.";
	public static Locale defaultLocale = new Locale(Locale.US.getLanguage(),
			Locale.US.getCountry());
	private static Translation instance;
	private static String subdir = EMPTY;

	/**
	 * gets a translation of the specified text, falling back from the subdir
	 * bundle to the base bundle and from the current locale to the default
	 * locale; returns the key itself if no translation is found
	 * 
	 * @param key
	 *            the key to translate
	 * @return the translation, or the key if none is found
	 */
	private synchronized String getText(String key) {
		// The JVM default locale is read on every call, so a change to it takes effect on the next
		// lookup.
		Locale locale = Locale.getDefault();
		ResourceBundle rb = null;
		String string = null;

		if (string == null) {
			try {
				// The subdir is inserted with no separator, so a subdir of "pro." gives the bundle
				// name "Languages.pro.language". With an empty subdir this lookup and the next use
				// the same bundle.
				rb = ResourceBundle.getBundle(DIR + subdir + FILENAME, locale);
				string = rb.getString(key);
				// A blank value counts as missing, so the lookup falls through to the next bundle
				// or locale.
				if (string == null || string.trim().isEmpty()) {
					string = null;
				}
			} catch (MissingResourceException e) {
				string = null;
			}
		}

		if (string == null) {
			try {
				rb = ResourceBundle.getBundle(DIR + FILENAME, locale);
				string = rb.getString(key);
				if (string == null || string.trim().isEmpty()) {
					string = null;
				}
			} catch (MissingResourceException e) {
				string = null;
			}
		}

		if (string == null) {
			try {
				rb = ResourceBundle.getBundle(DIR + subdir + FILENAME,
						defaultLocale);
				string = rb.getString(key);
				if (string == null || string.trim().isEmpty()) {
					string = null;
				}
			} catch (MissingResourceException e) {
				string = null;
			}
		}

		if (string == null) {
			try {
				rb = ResourceBundle.getBundle(DIR + FILENAME, defaultLocale);
				string = rb.getString(key);
				if (string == null || string.trim().isEmpty()) {
					string = null;
				}
			} catch (MissingResourceException e) {
				string = null;
			}
		}

		if (string != null) {
			// Only values starting with exactly "<html>" lose their line breaks; other values keep
			// them.
			if (string.startsWith(HTML_START_TAG)) {
				string = string.replaceAll(NL, EMPTY).replaceAll(CR, EMPTY);
			}
		} else {
			// With no translation found, the key itself is returned, so callers never get null
			// back.
			string = key;
		}
		return string;
	}

	/**
	 * gets a translation of the specified text and formats it with the
	 * specified values
	 * 
	 * @param string
	 *            the key to translate
	 * @param values
	 *            the format arguments
	 * @return the formatted translation
	 */
	public synchronized static String format(String string, String... values) {
		// When a key has no translation, the key itself becomes the format pattern, so any '%' in
		// it is read as a format specifier.
		return String.format(get(string), values);
	}

	/**
	 * gets a translation of the specified text
	 * 
	 * @param string
	 *            the key to translate
	 * @return the translation, or the key if none is found
	 */
	public synchronized static String get(String string) {
		return getInstance().getText(string);
	}

	/**
	 * sets the subdir to the specified string
	 * 
	 * @param subdir
	 *            the subdir inserted in the bundle name
	 */
	public synchronized static void setSubDir(String subdir) {
		Translation.subdir = subdir;
	}

	/**
	 * sets the default locale to the specified locale; null is ignored
	 * 
	 * @param defaultLocale
	 *            the fallback locale
	 */
	public synchronized static void setDefaultLocale(Locale defaultLocale) {
		if (defaultLocale != null) {
			Translation.defaultLocale = defaultLocale;
		}
	}

	/**
	 * gets the instance of the Translation class
	 * 
	 * @return instance
	 */
	private synchronized static Translation getInstance() {
		if (instance == null) {
			instance = new Translation();
		}
		return instance;
	}

	/**
	 * gets the default display language
	 * 
	 * @return the display language of the default locale
	 */
	@Override
	public String toString() {
		return Locale.getDefault().getDisplayLanguage();
	}
}
