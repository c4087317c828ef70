/*
 * Names the three report periods, each with the number stored in the report XML and a translated
 * label; getReportType maps a stored number back.
 */
package nl.solvotra.wisensys.sensorgraph.report;

import nl.solvotra.translation.Translation;

public enum ReportType {

    DAILY(0, "daily", Translation.get("time_daily")),
    WEEKLY(1, "weekly", Translation.get("time_weekly")),
    MONTHLY(2, "monthly", Translation.get("time_monthly"));
    public final int type;
    public final String name;
    private final String translated; // Translated name of the report type

    ReportType(int type, String name, String translated) {
        this.type = type;
        this.name = name;
        this.translated = translated;
    }

    /**
     * Exact match on the number; anything else, such as 7, gives DAILY.
     */
    public static ReportType getReportType(int type) {
        ReportType reportType = DAILY;
        ReportType[] types = values();

        for (ReportType currentType : types) {
            if (currentType.type == type) {
                reportType = currentType;
                break;
            }
        }

        return reportType;
    }

    @Override
    public String toString() {
        // Uses the English name when the translation is empty.
        String t = this.translated;
        if (t.length() == 0) {
            t = this.name;
        }
        return t;
    }
}
