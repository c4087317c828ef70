/*
 * Joins two 16-bit halves, possibly sign-extended negatives, into an unsigned 32-bit value; high
 * -1 and low -2 give 4294967294.
 */
package nl.solvotra.utilities;

public class Unsigned {

	public static long unifyUnsigned16to32(final int highPart, final int lowPart) {
		long rVal = 0;

		if (highPart < 0) {
			rVal = (highPart + 0x10000) * 0x10000L;
		} else {
			rVal = highPart * 0x10000L;
		}
		if (lowPart < 0) {
			rVal += (lowPart + 0x10000);
		} else {
			rVal += lowPart;
		}

		return rVal;
	}

}
