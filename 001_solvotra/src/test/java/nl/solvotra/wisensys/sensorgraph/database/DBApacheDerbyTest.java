/*
 * Runs the built-in Derby database in a temporary folder, behind a main window that is left
 * unbuilt, and checks two maintenance paths. The first is a backup refused while another thread
 * holds DB.LOCK_BACKUP, with the pending message then appearing in the System tab's events table.
 * The second is rebuilding the indexes, judged by Derby giving each of the program's sensor
 * indexes a new conglomerate number. Each test opens the program through startProgram and closes
 * it through stopProgram in a finally block, so a failing assertion still disconnects the
 * database.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.DatabaseType;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.SDSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.TestProgram;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

class DBApacheDerbyTest {

    @Test
    void backupWhileAnotherRunsIsReportedPending(@TempDir Path folder) throws Exception {
        DB db = startProgram(folder);
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            // With the lock free, a backup succeeds, which shows that the refusal below comes from
            // the held lock.
            assertTrue(db.createBackup(folder.resolve("backup1").toString(), false));

            // Another backup holds the lock in its own thread.
            other.submit(DB.LOCK_BACKUP::lock).get();
            // createBackup returns false while the other thread holds the lock, so it does not
            // block on it here.
            assertFalse(db.createBackup(folder.resolve("backup2").toString(), false));
            // unlock goes to the same single-thread executor, so the thread that took the lock is
            // the one that releases it.
            other.submit(DB.LOCK_BACKUP::unlock).get();
            assertFalse(DB.LOCK_BACKUP.isLocked());

            // The System tab's message is added on the event dispatch thread.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            Field field = PanelSystem.class.getDeclaredField("eventsTableModel");
            field.setAccessible(true);
            // Column 4 of row 0 in the static table model is the text compared with the translated
            // pending message.
            assertEquals(Translation.get("db_backuppending"), ((TableModel) field.get(null)).getValueAt(0, 4));
        } finally {
            other.shutdown();
            stopProgram(db);
        }
    }

    @Test
    void rebuildIndexesAfterTheProgramsQueries(@TempDir Path folder) throws Exception {
        DB db = startProgram(folder);
        try {
            // Stores the database in SensorGraph's static DATABASE field; stopProgram clears it
            // again through TestProgram.stop.
            TestProgram.set("DATABASE", db);
            // A sensor as the SD card import makes it, a value, and the Logger tab's reads
            SDSensor sensor = new SDSensor(new DeviceAddress(1, 1, 0x1234));
            DataChannel channel = sensor.getDataType().getDataChannel(0);
            // Dividing and multiplying by 1000 drops the milliseconds, so 1700000000123 becomes
            // 1700000000000.
            long now = System.currentTimeMillis() / 1000 * 1000;
            assertTrue(db.addValues(channel, now, 7, 0, 21.5));
            db.logGetValue(now, channel);
            db.logGetMaxData(now - 1000, now + 1000, channel);
            Map<String, Long> before = indexes(db);

            // Tools > Database maintenance > Rebuild indexes
            db.recreateIndices(true);
            Map<String, Long> after = indexes(db);
            // The same index names must exist afterwards; only their conglomerate numbers may
            // change.
            assertEquals(before.keySet(), after.keySet());
            for (String index : before.keySet()) {
                // A changed conglomerate number shows Derby stored the index anew; the message
                // names any index that kept its number.
                assertNotEquals(before.get(index), after.get(index), index + " is not rebuilt");
            }
        } finally {
            stopProgram(db);
        }
    }

    /** The program's indexes by name, with Derby's number of their stored form. */
    private static Map<String, Long> indexes(DB db) throws Exception {
        Map<String, Long> indexes = new TreeMap<>();
        // sys.sysconglomerates lists Derby's stored tables and indexes; isindex and the SENSOR
        // name prefix keep only the program's sensor indexes.
        try (ResultSet rs = db.getConnection().createStatement().executeQuery("SELECT conglomeratename, conglomeratenumber FROM sys.sysconglomerates WHERE isindex AND conglomeratename LIKE 'SENSOR%'")) {
            while (rs.next()) {
                indexes.put(rs.getString(1), rs.getLong(2));
            }
        }
        // Requiring exactly five means a rebuild that loses or adds an index also fails here.
        assertEquals(5, indexes.size());
        return indexes;
    }

    private static DB startProgram(Path folder) throws Exception {
        // What the program's start gives the database: the main window (here left unbuilt), its
        // job dialog and the settings, with the built-in database in a temporary folder.
        TestProgram.startUnbuilt();
        // USEDATABASE and LOGPATH are set before DB.getDatabase, so it opens the built-in database
        // in the test's folder.
        SensorGraph.getApplicationSettings().setIntProp(Settings.Application.USEDATABASE, DatabaseType.BUILTIN.type);
        SensorGraph.getApplicationSettings().setStringProp(Settings.Application.LOGPATH, folder.toString());
        return DB.getDatabase();
    }

    private static void stopProgram(DB db) throws Exception {
        // The database is disconnected before TestProgram.stop clears the fields it was opened
        // with.
        db.disconnect(true);
        TestProgram.stop("DATABASE");
    }
}
