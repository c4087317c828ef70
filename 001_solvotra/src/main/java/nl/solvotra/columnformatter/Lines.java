/*
 * Renders a list of Line rows as aligned plain-text columns: each column is as wide as its longest
 * cell, and each row is right-trimmed and ended with the platform line separator.
 */
package nl.solvotra.columnformatter;

import java.util.ArrayList;

public class Lines {

	public final ArrayList<Line> lines = new ArrayList<Line>();
	
	@Override
	public String toString() {
		StringBuilder sb  = new StringBuilder();
		int[] cLengths = new int[this.getNumberOfColumns()];
		
		for (int i=0;i<cLengths.length;i++) {
			cLengths[i] = this.getColumnLength(i);
		}
		
		for (Line l : this.lines) {
			sb.append(rtrim(l.toString(cLengths)) + Line.LE);
		}
		
		return sb.toString();
		
	}

	public int getNumberOfColumns() {
		
		int colCount = 0;
		
		for (Line l : this.lines) {
			colCount = (l.getNumberOfColumns() > colCount) ? l.getNumberOfColumns() : colCount;
		}
		
		return colCount;
	}
	
	public int getColumnLength(int index) {
		
		int max = 0;
		
		for (Line l : this.lines) {
			// A row with fewer columns throws on this index; the catch skips that row, so it
			// leaves the maximum as it was.
			try {
				max = (l.getColumnLength(index) > max) ? l.getColumnLength(index) : max;
			} catch (Exception e) { 
				// NOP
			}
		}
		
		return max;
	}
	
	public static String rtrim(String input) {
	    return input.replaceAll("\\s+$", "");
	}
	
}
