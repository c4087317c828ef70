/*
 * Choices of field encloser, each with a stored numeric id; NONE means the empty string. A lookup
 * turns an id back into a constant and falls back to NONE. Each constant displays as its encloser
 * text.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

public enum LogReaderFieldEncloser {

	NONE(0, ""),
	DOUBLE_QUOTE(1, "\""),
	SINGLE_QOUTE(2, "'");

	public final int id;
	private final String encloser;

	private LogReaderFieldEncloser(int id, String encloser) {
		this.id = id;
		this.encloser = encloser;
	}

	public static LogReaderFieldEncloser getLogReaderFieldEncloser(int id) {
		LogReaderFieldEncloser fieldEnclosers = LogReaderFieldEncloser.NONE;
		// The loop does not break, so the last constant with a matching id wins. An unknown id,
		// for example 5, leaves NONE.
		for (LogReaderFieldEncloser fe : LogReaderFieldEncloser.values()) {
			if (fe.id == id) {
				fieldEnclosers = fe;
			}
		}

		return fieldEnclosers;
	}

	public String getEncloser() {
		return encloser;
	}

	@Override
	public String toString() {
		String str;

		switch (this) {
			case NONE:
			case DOUBLE_QUOTE:
			case SINGLE_QOUTE:
				// For NONE this returns the empty string, which displays as a blank entry.
				str = getEncloser();
				break;

			default:
				str = Translation.get("error");
				break;
		}

		return str;
	}

}
