/*
 * Choices of CSV column separator, each with a stored numeric id. A lookup turns an id back into a
 * constant and falls back to SEMICOLON for an unknown id. The display text is the separator
 * character itself, except for tab.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

public enum LogReaderColumnSeparator {

	SEMICOLON(0, ';'),
	COMMA(1, ','),
	TAB(2, '\t');

	public final int id;
	private final char separator;

	private LogReaderColumnSeparator(int id, char separator) {
		this.id = id;
		this.separator = separator;
	}

	public static LogReaderColumnSeparator getLogReaderColumnSeparator(int id) {
		LogReaderColumnSeparator logSeparator = LogReaderColumnSeparator.SEMICOLON;
		// Takes the first constant whose id matches; for example, id 2 gives TAB and id 7 gives
		// SEMICOLON.
		for (LogReaderColumnSeparator ls : LogReaderColumnSeparator.values()) {
			if (ls.id == id) {
				logSeparator = ls;
				break;
			}
		}

		return logSeparator;
	}

	public char getSeparator() {
		return separator;
	}

	@Override
	public String toString() {
		String str;

		switch (this) {
			case SEMICOLON:
			case COMMA:
				str = String.valueOf(getSeparator());
				break;

			case TAB:
				// Written as a word because a tab character would not be visible.
				str = "TAB";
				break;

			// Reached only by a constant that has no case of its own.
			default:
				str = Translation.get("error");
				break;
		}

		return str;
	}

}
