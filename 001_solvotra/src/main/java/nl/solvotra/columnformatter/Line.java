/*
 * One row of a plain-text table, whose cells are padded or cut to column widths that Lines works
 * out. A spanned row counts as one column of width zero and prints its first value whole, so it
 * does not widen the other rows' columns.
 */
package nl.solvotra.columnformatter;

public class Line {

	/**
	 * Spanned with a single empty value, so it prints as a blank line.
	 */
	public static final Line EMPTY = new Line(true, new String[] { "" });
	public static final String MARGIN = "   ";
	public static final String LE = System.getProperty("line.separator");

	public final Object[] cols;
	public final boolean spanned;
	
	public Line(String... input) {
		this.cols = input;
		this.spanned = false;
	}
	
	public Line(boolean spanned, String... input) {
		this.cols = input;
		this.spanned = spanned;
	}
	
	public int getNumberOfColumns() {
		// If spanned then there is only one column
		if (spanned) return 1;
		return cols.length;
	}
	
	public int getColumnLength(int colIndex) {
		
		// If the Line is spanned then there is only one column with length zero
		if (spanned) {
			return 0;
		}

		return cols[colIndex].toString().length();
	}
	
	public String toString(int[] cLengths) {
		StringBuilder sb = new StringBuilder();
		
		if (spanned) {
			sb.append(cols[0]); 
		} else {
			for (int i=0;i<cols.length;i++) {
				// cLengths needs at least cols.length entries; Lines sizes it to the widest row.
				sb.append(this.trimToFixedLength(cols[i].toString(), cLengths[i]) + MARGIN);
			}
		}

		return sb.toString();
	}

	/**
	 * Pads with spaces or truncates: ("ab", 4) gives "ab  " and ("abcdef", 3) gives "abc".
	 */
	public String trimToFixedLength(String string, int length) { 
		StringBuffer  stringBuffer = new StringBuffer(); 
		if (string.length() < length) { 
			stringBuffer.append(string); 
			while (stringBuffer.length() < length) 
				stringBuffer.append(" ");
		} else if (string.length() > length) {
			stringBuffer.append(string.substring(0, length)); 
		} else {
			stringBuffer.append(string); 
		}
		return stringBuffer.toString(); 
	}

	public boolean isSpanned() {
		return spanned;
	}
}
