/*
 * Choices of decimal separator, each with a stored numeric id. A lookup falls back to POINT for an
 * unknown id, and the display text is the separator character.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

public enum LogReaderDecimalSeparator {

	POINT(0, '.'),
	COMMA(1, ',');

	public final int id;
	private final char separator;

	private LogReaderDecimalSeparator(int id, char separator) {
		this.id = id;
		this.separator = separator;
	}

	public static LogReaderDecimalSeparator getLogReaderDecimalSeparator(int id) {
		LogReaderDecimalSeparator separator = LogReaderDecimalSeparator.POINT;
		// First match wins; for example, id 1 gives COMMA and any id other than 0 or 1 gives
		// POINT.
		for (LogReaderDecimalSeparator ds : LogReaderDecimalSeparator.values()) {
			if (ds.id == id) {
				separator = ds;
				break;
			}
		}

		return separator;
	}

	public char getSeparator() {
		return separator;
	}

	@Override
	public String toString() {
		String str;

		switch (this) {
			case POINT:
			case COMMA:
				str = String.valueOf(getSeparator());
				break;

			// Not reached by the two constants, since each has a case of its own.
			default:
				str = Translation.get("error");
				break;
		}

		return str;
	}

}
