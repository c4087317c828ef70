/*
 * Builds the real main window with its settings in a temporary folder, and logs two values
 * yesterday, at 11:30 and 12:30, into the built-in Derby database. Two exports of them are then
 * checked: a report PDF whose first page holds its title, and the Logger tab's CSV export at
 * one-hour intervals. The CSV export runs on its own thread, while the test thread finds the save
 * dialog and the message it shows, answers them through answer, then reads the written file. The
 * folder, channel and base time set in logYesterday are shared by all tests, and stopProgram
 * disconnects the database and clears the program's fields.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.DatabaseType;
import nl.solvotra.wisensys.sensorgraph.ExportType;
import nl.solvotra.wisensys.sensorgraph.Job;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.LogReaderColumnSeparator;
import nl.solvotra.wisensys.sensorgraph.LogReaderDecimalSeparator;
import nl.solvotra.wisensys.sensorgraph.LogSensor;
import nl.solvotra.wisensys.sensorgraph.LogSensorDatabaseItem;
import nl.solvotra.wisensys.sensorgraph.SDSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.TestProgram;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.report.Report;
import nl.solvotra.wisensys.sensorgraph.report.ReportGenerator;

/**
 * Logged values of yesterday in the built-in Derby, written out as the report manager's PDF and
 * as the Logger tab's CSV export. The main window is built for real here (not left unbuilt as in
 * DBTest), because the export's file and message dialogs need it as their owner.
 */
class LoggedDataExportTest {

    @TempDir
    static Path folder;
    private static DataChannel channel;
    private static Calendar yesterday;

    @BeforeAll
    static void logYesterday() throws Exception {
        // TestProgram.start also creates the settings, which the next two lines change before
        // DB.getDatabase reads them.
        TestProgram.start(folder);
        SensorGraph.getApplicationSettings().setIntProp(Settings.Application.USEDATABASE, DatabaseType.BUILTIN.type);
        SensorGraph.getApplicationSettings().setStringProp(Settings.Application.LOGPATH, folder.toString());
        // Stores the new database in SensorGraph's static DATABASE field; stopProgram clears it
        // again.
        TestProgram.set("DATABASE", DB.getDatabase());

        channel = new SDSensor(new DeviceAddress(1, 1, 0x4321)).getDataType().getDataChannel(0);
        yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Setting hour 11 and zeroing the smaller fields puts the base at exactly 11:00:00.000, so
        // the hour-long export intervals start on whole hours.
        yesterday.set(Calendar.HOUR_OF_DAY, 11);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        // The offsets 1 800 000 ms and 5 400 000 ms put the values at 11:30 and 12:30, one in each
        // hour, with sequence numbers 1 and 2.
        assertTrue(db().addValues(channel, yesterday.getTimeInMillis() + 1800000, 1, 0, 21.5));
        assertTrue(db().addValues(channel, yesterday.getTimeInMillis() + 5400000, 2, 0, 23.0));
    }

    @AfterAll
    static void stopProgram() throws Exception {
        db().disconnect(true);
        TestProgram.stop("DATABASE");
    }

    @Test
    void dailyReportPdfHoldsItsTitle() throws Exception {
        Report report = new Report();
        report.setTitle("Cold store daily");
        report.getDataChannels().add(channel);

        // Only the title on page 1 is checked, not the logged data.
        File pdf = ReportGenerator.generateReport(report, Calendar.getInstance(), folder.resolve("report.pdf").toFile());

        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text.contains("Cold store daily"), text);
    }

    @Test
    void csvExportHasARowPerIntervalWithTheSettingsSeparators() throws Exception {
        // Tab columns and comma decimals make 21.5 appear as "\t21,5" in the rows below.
        Settings.User.setInt(Settings.User.CSVCOLUMNSEPARATOR.key, LogReaderColumnSeparator.TAB.id);
        Settings.User.setInt(Settings.User.CSVDECIMALSEPARATOR.key, LogReaderDecimalSeparator.COMMA.id);
        Calendar end = (Calendar) yesterday.clone();
        // 11:00:00.000 plus 119 minutes and 999 ms is 12:59:59.999, so the second hour ends at the
        // end of the range rather than at 13:00.
        end.add(Calendar.MINUTE, 119);
        end.set(Calendar.MILLISECOND, 999);
        List<String> lines = export(yesterday, end);

        // Three header lines, an empty line, then the intervals 11:00-12:00 and 12:00-12:59.
        assertEquals(6, lines.size(), String.join("\n", lines));
        // Each row holds its hour's single value written with a comma: 21.5 logged at 11:30 and
        // 23.0 at 12:30.
        assertTrue(lines.get(4).contains("\t21,5"), lines.get(4));
        assertTrue(lines.get(5).contains("\t23,0"), lines.get(5));
    }

    @Test
    void csvExportKeepsItsColumnsInAnEmptyIntervalAndEndsAtTheEnd() throws Exception {
        Calendar start = (Calendar) yesterday.clone();
        // The range runs from 10:00 to 13:00, an hour before the first value to half an hour after
        // the last.
        start.add(Calendar.HOUR_OF_DAY, -1);
        Calendar end = (Calendar) yesterday.clone();
        end.add(Calendar.HOUR_OF_DAY, 2);
        List<String> lines = export(start, end);

        // The intervals 10:00-11:00 (nothing logged), 11:00-12:00 and 12:00-13:00, and no
        // interval that starts at the end.
        assertEquals(7, lines.size(), String.join("\n", lines));
        // Rows 5 and 6 are compared with row 4, the empty 10:00 interval, by their count of
        // tab-separated fields. The limit -1 keeps trailing empty fields, so the empty row still
        // counts its blank columns.
        for (int i = 5; i < 7; i++) {
            assertEquals(lines.get(4).split("\t", -1).length, lines.get(i).split("\t", -1).length, String.join("\n", lines));
        }
    }

    /** The Logger tab's CSV export of the range at 1 hour: a save dialog, then a message. */
    private static List<String> export(Calendar start, Calendar end) throws Exception {
        // Sensors with data in the range come from the database, each turned into a LogSensor for
        // the LogReader.
        ArrayList<LogSensor> sensors = new ArrayList<LogSensor>();
        for (LogSensorDatabaseItem item : db().logGetLogSensorDatabaseItems(start.getTimeInMillis(), end.getTimeInMillis())) {
            sensors.add(item.getLogSensor(true));
        }
        // The start time in the file name gives each test's export its own file in the shared
        // folder.
        File csv = folder.resolve("export" + start.getTimeInMillis() + ".csv").toFile();

        LogReader logReader = new LogReader(ExportType.CSV, start, end, sensors);
        // loadExport runs on its own thread, so this thread stays free to find and answer the
        // dialogs it shows.
        Thread export = new Thread(() -> {
            try {
                // 3 600 000 ms = 1 hour is the interval length that splits the range into rows.
                logReader.loadExport(3600000L, new Job("CSV"));
            } catch (InterruptedException ex) {
                // A Runnable cannot throw InterruptedException, so it is wrapped; this ends only
                // the export thread.
                throw new RuntimeException(ex);
            }
        });
        export.start();
        answer(JFileChooser.class, chooser -> {
            // Selecting the file and approving it acts as pressing Save, so the export writes to
            // csv.
            chooser.setSelectedFile(csv);
            chooser.approveSelection();
        });
        // The message shown after the save dialog is answered with NO_OPTION.
        answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.NO_OPTION));
        // join waits at most 30 seconds, so an export that never finishes makes the file read
        // below fail instead of hanging the test.
        export.join(30000);

        // ISO-8859-1 maps each byte to one char, so the file reads without a decoding error.
        return Files.readAllLines(csv.toPath(), StandardCharsets.ISO_8859_1);
    }

    private static DB db() {
        return SensorGraph.getSensorGraph().getDB();
    }

    /** Waits for a shown window holding a component of the given type and acts on it. */
    private static <T extends Component> void answer(Class<T> type, Consumer<T> action) throws Exception {
        // Up to 300 tries, 100 ms apart, give about 30 seconds before the AssertionError below.
        for (int i = 0; i < 300; i++) {
            AtomicReference<T> found = new AtomicReference<T>();
            // The search and the action both run on the event dispatch thread, where Swing
            // components are meant to be touched; invokeAndWait returns once both are done.
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    // Only the first showing window that holds the type is used; the rest are
                    // skipped once one is found.
                    if (window.isShowing() && found.get() == null) {
                        found.set(find(type, window));
                    }
                }
                if (found.get() != null) {
                    action.accept(found.get());
                }
            });
            if (found.get() != null) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " was shown");
    }

    /**
     * Depth-first search from the component that returns the first match in child order, or null
     * when there is none.
     */
    private static <T extends Component> T find(Class<T> type, Component component) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(type, child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
