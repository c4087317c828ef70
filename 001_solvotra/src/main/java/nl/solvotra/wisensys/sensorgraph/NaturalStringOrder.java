/*
 * Orders two strings by plain String.compareTo, returning Integer.MIN_VALUE when the first one is
 * null.
 */
package nl.solvotra.wisensys.sensorgraph;

public final class NaturalStringOrder {

	public static int compareNatural(String a, String b) {
		if (a != null) {
			return a.compareTo(b);
		} else {
			return Integer.MIN_VALUE;
		}
	}
	
}
