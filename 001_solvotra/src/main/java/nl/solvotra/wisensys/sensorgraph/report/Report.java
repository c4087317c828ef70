/*
 * Holds the settings for one scheduled report: title, period type, data table interval, a target
 * that the dispatcher passes to the email sender as recipient, the time of day to generate it, a
 * time-of-day window and the data channels to include. New instances start from the DEFAULT_
 * constants. ReportFileManager fills them from XML, and ReportDispatcher reads the type and
 * generate time to decide when to run. The setters store values as given, with no range checks.
 */
package nl.solvotra.wisensys.sensorgraph.report;

import java.text.DecimalFormat;
import java.util.ArrayList;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

public class Report {

    /**
     * Looked up once, when the class is initialised, so a later change of language does not alter
     * it.
     */
    public final static String DEFAULT_TITLE = Translation.get("report_title");
    public final static String DEFAULT_TARGET = "";
    public final static int DEFAULT_GENERATE_HOUR = 6;
    public final static int DEFAULT_GENERATE_MINUTE = 0;
    public final static int DEFAULT_WINDOW_START_HOUR = 0;
    public final static int DEFAULT_WINDOW_START_MINUTE = 0;
    /**
     * Together with the start defaults this makes the default window 00:00 to 23:59, the whole
     * day.
     */
    public final static int DEFAULT_WINDOW_END_HOUR = 23;
    public final static int DEFAULT_WINDOW_END_MINUTE = 59;
    /**
     * Pads to two digits, e.g. 6 formats as "06".
     */
    public final static DecimalFormat HOUR_FORMAT = new DecimalFormat("00");
    private String title;
    private ReportType reportType;
    private ReportDataInterval dataTableInterval;
    private String target;
    private int generateTimeHour;
    private int generateTimeMinute;
    private int windowTimeStartHour;
    private int windowTimeStartMinute;
    private int windowTimeEndHour;
    private int windowTimeEndMinute;
    /**
     * The reference is final, but callers change the list's contents through getDataChannels.
     */
    private final ArrayList<DataChannel> dataChannels;

    public Report() {
        setTitle(DEFAULT_TITLE);
        setReportType(ReportType.DAILY);
        // A new report is daily, lists data per hour (3600 seconds) and is generated at 06:00.
        dataTableInterval = ReportDataInterval.I_3600;
        target = DEFAULT_TARGET;
        generateTimeHour = DEFAULT_GENERATE_HOUR;
        generateTimeMinute = DEFAULT_GENERATE_MINUTE;
        windowTimeStartHour = DEFAULT_WINDOW_START_HOUR;
        windowTimeStartMinute = DEFAULT_WINDOW_START_MINUTE;
        windowTimeEndHour = DEFAULT_WINDOW_END_HOUR;
        windowTimeEndMinute = DEFAULT_WINDOW_END_MINUTE;
        dataChannels = new ArrayList<DataChannel>(10);
    }

    public ReportDataInterval getDataTableInterval() {
        return dataTableInterval;
    }

    public void setDataTableInterval(ReportDataInterval dataTableInterval) {
        this.dataTableInterval = dataTableInterval;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Returns the live list, not a copy; loadReports adds the resolved channels to it directly.
     */
    public ArrayList<DataChannel> getDataChannels() {
        return dataChannels;
    }

    /**
     * Gives the title as the text form wherever a report is shown as a string.
     */
    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Stored as given; shouldGenerateNow compares it with Calendar.HOUR_OF_DAY, so only 0 to 23
     * can ever match.
     */
    public void setGenerateTimeHour(int generateTimeHour) {
        this.generateTimeHour = generateTimeHour;
    }

    public int getGenerateTimeHour() {
        return generateTimeHour;
    }

    /**
     * Compared with Calendar.MINUTE, so only 0 to 59 can ever match.
     */
    public void setGenerateTimeMinute(int generateTimeMinute) {
        this.generateTimeMinute = generateTimeMinute;
    }

    public int getGenerateTimeMinute() {
        return generateTimeMinute;
    }

    public void setWindowTimeStartHour(int windowTimeStartHour) {
        this.windowTimeStartHour = windowTimeStartHour;
    }

    public int getWindowTimeStartHour() {
        return windowTimeStartHour;
    }

    public void setWindowTimeStartMinute(int windowTimeStartMinute) {
        this.windowTimeStartMinute = windowTimeStartMinute;
    }

    public int getWindowTimeStartMinute() {
        return windowTimeStartMinute;
    }

    public void setWindowTimeEndHour(int windowTimeEndHour) {
        this.windowTimeEndHour = windowTimeEndHour;
    }

    public int getWindowTimeEndHour() {
        return windowTimeEndHour;
    }

    public void setWindowTimeEndMinute(int windowTimeEndMinute) {
        this.windowTimeEndMinute = windowTimeEndMinute;
    }

    public int getWindowTimeEndMinute() {
        return windowTimeEndMinute;
    }
}
