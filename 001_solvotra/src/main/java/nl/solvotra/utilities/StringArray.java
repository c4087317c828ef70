/*
 * Collects non-null strings in insertion order, tests whether one is present, and joins them with
 * a separator that defaults to ", ".
 */
package nl.solvotra.utilities;

import java.util.ArrayList;

public class StringArray {

	private final ArrayList<String> strings;
	private final String separator;

	public StringArray() {
		this.strings = new ArrayList<String>(3);
		this.separator = ", ";
	}

	public StringArray(final String separator) {
		this.strings = new ArrayList<String>(3);
		this.separator = separator;
	}

	public void addString(final String s) {
		// Skipping null keeps every entry non-null, so hasString can call equals on each one and
		// returns false for null.
		if (s != null) {
			this.strings.add(s);
		}
	}

	public boolean hasString(final String s) {
		boolean rval = false;
		for (final String entry : this.strings) {
			if (entry.equals(s)) {
				rval = true;
				break;
			}
		}
		return rval;
	}

	@Override
	public String toString() {
		final StringBuilder s = new StringBuilder();
		if (this.strings.size() > 0) {
			// Example: "a" then "b" with the default give "a, b"; an empty list gives "".
			for (int i = 0; i < this.strings.size(); i++) {
				s.append(this.strings.get(i));
				if (i < this.strings.size() - 1) {
					s.append(this.separator);
				}
			}
		}
		return s.toString();
	}
}
