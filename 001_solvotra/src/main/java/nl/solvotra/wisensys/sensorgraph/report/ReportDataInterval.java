/*
 * Lists the fixed interval lengths, in seconds, that a report's data table can use, each with an
 * English name and a translated label. ReportFileManager saves the seconds and maps them back with
 * getReportDataInterval.
 */
package nl.solvotra.wisensys.sensorgraph.report;

import nl.solvotra.translation.Translation;

public enum ReportDataInterval {

    /**
     * Each translated label is built when the enum is initialised, from a number plus a translated
     * unit word.
     */
    I_900(900, "15 minutes", "15 " + Translation.get("time_minutes")),
    I_1800(1800, "30 minutes", "30 " + Translation.get("time_minutes")),
    I_3600(3600, "1 hour", "1 " + Translation.get("time_hour")),
    I_7200(7200, "2 hours", "2 " + Translation.get("time_hours")),
    I_10800(10800, "3 hours", "3 " + Translation.get("time_hours")),
    I_14400(14400, "4 hours", "4 " + Translation.get("time_hours")),
    I_18000(18000, "5 hours", "5 " + Translation.get("time_hours")),
    I_21600(21600, "6 hours", "6 " + Translation.get("time_hours")),
    I_43200(43200, "12 hours", "12 " + Translation.get("time_hours")),
    I_86400(86400, "1 day", "1 " + Translation.get("time_day")),
    I_604800(604800, "1 week", "1 " + Translation.get("time_week"));

    public final int seconds;
    public final String name;
    public final String translated;

    ReportDataInterval(int seconds, String name, String translated) {
        this.seconds = seconds;
        this.name = name;
        this.translated = translated;
    }

    /**
     * Looks for an exact seconds match, e.g. 7200 gives I_7200; any value not in the list, such as
     * 100, gives I_3600 rather than null.
     */
    public static ReportDataInterval getReportDataInterval(long seconds) {
        ReportDataInterval interval = I_3600;
        ReportDataInterval[] intervals = values();

        for (ReportDataInterval currentInterval : intervals) {
            if (currentInterval.seconds == seconds) {
                interval = currentInterval;
                break;
            }
        }

        return interval;
    }

    @Override
    public String toString() {
        // Falls back to the English name when the translation is empty.
        String t = this.translated;
        if (t.length() == 0) {
            t = this.name;
        }
        return t;
    }
}
