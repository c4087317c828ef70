/*
 * Runs scheduled report delivery. The constructor registers three cron4j jobs and starts the
 * scheduler. Each job reloads every saved report through ReportFileManager and picks the reports
 * of its period whose generate time matches the current hour and minute. It builds each report
 * file with ReportGenerator and emails it to the report's target. One fair semaphore is shared by
 * the three dispatch methods, so only one pass runs at a time.
 */
package nl.solvotra.wisensys.sensorgraph.report;

import it.sauronsoftware.cron4j.Scheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.alert.email.EmailSender;

public class ReportDispatcher {

    /**
     * One permit with fair ordering: if the daily and weekly jobs fire in the same minute, they
     * run one after the other in the order they asked.
     */
    private final Semaphore SEMAPHORE = new Semaphore(1, true);
    private final Scheduler scheduler;

    public ReportDispatcher() {
        scheduler = new Scheduler();
        // Fires every minute; the hour and minute check in shouldGenerateNow is what limits a
        // daily report to once a day.
        scheduler.schedule("* * * * *", new Runnable() {
            public void run() {
                // Exceptions are printed here, so a failing pass ends quietly instead of reaching
                // the scheduler.
                try {
                    dispatchDailyReports(Calendar.getInstance());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Every minute on Mondays only, so weekly reports go out on Monday at their generate time.
        scheduler.schedule("* * * * mon", new Runnable() {
            public void run() {
                try {
                    dispatchWeeklyReports(Calendar.getInstance());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Every minute on the first day of each month, so monthly reports go out on the 1st at
        // their generate time.
        scheduler.schedule("* * 1 * *", new Runnable() {
            public void run() {
                try {
                    dispatchMonthlyReports(Calendar.getInstance());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        scheduler.start();
    }

    /**
     * Sends each daily report whose generate time equals the hour and minute of calendar. The
     * report file itself is built for the current moment from Calendar.getInstance(), not from
     * calendar.
     */
    public void dispatchDailyReports(Calendar calendar) {
        ArrayList<Report> reports = new ArrayList<Report>();
        File reportFile = null;

        try {
            SEMAPHORE.acquireUninterruptibly();

            try {
                // Reports are read fresh from file on each call, so saved edits take effect within
                // a minute. If loading fails, the trace is printed and the list stays empty, so
                // nothing is sent this time.
                reports.addAll(ReportFileManager.getInstance().loadReports());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Iterator<Report> it = reports.iterator();
            Report report = null;

            while (it.hasNext()) {
                report = it.next();

                if (report.getReportType() == ReportType.DAILY && shouldGenerateNow(calendar, report) == true) {
                    Debug.println("Report dispatcher: generating daily report '" + report.getTitle() + "'", Debug.DEBUG_MASK_EVENT_LOG);

                    // An exception from generating or sending leaves the loop, so later reports in
                    // this pass are skipped; the finally still releases the permit.
                    reportFile = ReportGenerator.generateReport(report, Calendar.getInstance(), null);
                    EmailSender.send(report.getTarget(), report.getTitle(), Translation.format("reportdispatcher_reportready", new String[]{report.getTitle()}), true, reportFile);
                }
            }
        } finally {
            SEMAPHORE.release();
        }
    }

    /**
     * Same steps as dispatchDailyReports, for WEEKLY reports; the day check comes from the Monday
     * schedule.
     */
    public void dispatchWeeklyReports(Calendar calendar) {
        ArrayList<Report> reports = new ArrayList<Report>();
        File reportFile = null;

        try {
            SEMAPHORE.acquireUninterruptibly();

            try {
                reports.addAll(ReportFileManager.getInstance().loadReports());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Iterator<Report> it = reports.iterator();
            Report report = null;

            while (it.hasNext()) {
                report = it.next();

                if (report.getReportType() == ReportType.WEEKLY && shouldGenerateNow(calendar, report) == true) {
                    Debug.println("Report dispatcher: generating weekly report '" + report.getTitle() + "'", Debug.DEBUG_MASK_EVENT_LOG);

                    reportFile = ReportGenerator.generateReport(report, Calendar.getInstance(), null);
                    EmailSender.send(report.getTarget(), report.getTitle(), Translation.format("reportdispatcher_reportready", new String[]{report.getTitle()}), true, reportFile);
                }
            }
        } finally {
            SEMAPHORE.release();
        }
    }

    /**
     * Same steps for MONTHLY reports; the first-of-month schedule supplies the day check.
     */
    public void dispatchMonthlyReports(Calendar calendar) {
        ArrayList<Report> reports = new ArrayList<Report>();
        File reportFile = null;

        try {
            SEMAPHORE.acquireUninterruptibly();

            try {
                reports.addAll(ReportFileManager.getInstance().loadReports());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Iterator<Report> it = reports.iterator();
            Report report = null;

            while (it.hasNext()) {
                report = it.next();

                if (report.getReportType() == ReportType.MONTHLY && shouldGenerateNow(calendar, report) == true) {
                    Debug.println("Report dispatcher: generating monthly report '" + report.getTitle() + "'", Debug.DEBUG_MASK_EVENT_LOG);

                    reportFile = ReportGenerator.generateReport(report, Calendar.getInstance(), null);
                    EmailSender.send(report.getTarget(), report.getTitle(), Translation.format("reportdispatcher_reportready", new String[]{report.getTitle()}), true, reportFile);
                }
            }
        } finally {
            SEMAPHORE.release();
        }
    }

    /**
     * True only when the report's hour and minute both equal the calendar's, with seconds ignored.
     * For example, 06:00 matches 06:00:42 but not 06:01. A null report gives false.
     */
    private boolean shouldGenerateNow(Calendar calendar, Report report) {
        boolean generate = false;

        if (report != null) {
            if (report.getGenerateTimeHour() == calendar.get(Calendar.HOUR_OF_DAY)
                && report.getGenerateTimeMinute() == calendar.get(Calendar.MINUTE)
            ) {
                generate = true;
            }
        }

        return generate;
    }
}
