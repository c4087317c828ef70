package nl.solvotra.wisensys.sensorgraph.report;

import java.util.Calendar;

/**
 * The time span a daily report covers, from start to end.
 */
public class ReportWindow {
	private final Calendar start;
	private final Calendar end;

	public ReportWindow(Calendar start, Calendar end) {
		this.start = start;
		this.end = end;
	}

	public Calendar getStart() {
		return start;
	}

	public Calendar getEnd() {
		return end;
	}
}
