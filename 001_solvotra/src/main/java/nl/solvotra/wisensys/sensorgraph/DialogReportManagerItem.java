/*
 * Wraps one Report for the manager's list; the list displays the HTML string built by toString.
 * The string shows a colour strip for the report type, the title, the type and generation time,
 * the data window for daily reports and the targets. compareTo orders items by title and then by
 * report type.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.report.Report;
import nl.solvotra.wisensys.sensorgraph.report.ReportType;

class DialogReportManagerItem implements Comparable<DialogReportManagerItem> {
	
	/**
	 * Final, so the wrapper stays tied to one Report; the dialog reads this field directly to act
	 * on the selection.
	 */
	public final Report report;
	
	public DialogReportManagerItem(Report report) {
		this.report = report;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		
		sb.append("<html>");
		sb.append("<body>");

		sb.append("<table>");
			sb.append("<tr>");
				// color code
				sb.append("<td style='padding:0px;width:3px;background-color:").append(getReportTypeColor()).append(";'>&nbsp;</td>");
				
				sb.append("<td style='padding:0px;padding-left:3px;'>");
					sb.append("<b>").append(report.getTitle()).append("</b><br />");
					sb.append(Translation.get("framereportmanager_reportstable_columntitle_type")).append(": ");
					sb.append(report.getReportType().toString()).append(", ");
					sb.append(Translation.get("framereportmanager_reportstable_columntitle_time")).append(": ");
					// Zero-pads each field: hour 7 and minute 5 give "07:05".
					sb.append(String.format("%02d", report.getGenerateTimeHour())).append(":").append(String.format("%02d", report.getGenerateTimeMinute()));
					
					if (report.getReportType() == ReportType.DAILY) {
						sb.append(", ");
						sb.append(Translation.get("framereportmanager_reportstable_columntitle_datawindow")).append(": ");
						sb.append(String.format("%02d", report.getWindowTimeStartHour())).append(":").append(String.format("%02d", report.getWindowTimeStartMinute()));
						sb.append(" - ");
						sb.append(String.format("%02d", report.getWindowTimeEndHour())).append(":").append(String.format("%02d", report.getWindowTimeEndMinute()));
					}
					
					// target
					String t;
					t = report.getTarget();
					if (t != null) {
						// "a;b" gives the numbered lines Target 1: a and Target 2: b; "a;" splits
						// into one part, so it shows unchanged as Target: a;.
						String[] t2 = t.split(";");
						if (t2.length > 1) {
							int x = 0;
							for (String t3 : t2) {
								sb.append("<br />");
								sb.append(Translation.get("framereportmanager_reportstable_columntitle_target"));
								sb.append(" ");
								sb.append(++x);
								sb.append(": ");
								sb.append(t3);
							}
						} else {
							sb.append("<br />");
							sb.append(Translation.get("framereportmanager_reportstable_columntitle_target"));
							sb.append(": ");
							sb.append(t);
						}
					}
				sb.append("</td>");
			sb.append("</tr>");
		sb.append("</table>");
		
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
	
	
	
    /**
     * Maps each report type to a colour for the 3-pixel strip; any other type falls back to black.
     */
    private String getReportTypeColor() {
		switch (report.getReportType()) {
		case DAILY:
			// bright red
			return  "#FF0000";
		case WEEKLY:
			// bright green
			return  "#00FF00";
		case MONTHLY:
			// bright blue
			return "#0000FF";
			
		default:
			// black
			return "#000000";
		}
		
	}
	
	/**
	 * Compares titles first and, on equal titles, compares the ReportType values. Any exception,
	 * such as from a null title, returns 1.
	 */
	public int compareTo(DialogReportManagerItem  o) {
		try {
			if (report.getTitle().equals(o.report.getTitle())) {
				return report.getReportType().compareTo(o.report.getReportType());
			} else {
				return report.getTitle().compareTo(o.report.getTitle());
			}
		} catch (Exception e) {
			return 1;
		}
	}
}
