package nl.solvotra.wisensys.sensorgraph.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.DatabaseType;
import nl.solvotra.wisensys.sensorgraph.DialogJob;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;

class DBApacheDerbyTest {

    @Test
    void backupWhileAnotherRunsIsReportedPending(@TempDir Path folder) throws Exception {
        // What the program's start gives the database: the main window (here left unbuilt), its
        // job dialog and the settings, with the built-in database in a temporary folder.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        setProgram("sensorGraph", unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), SensorGraph.class));
        setProgram("JOB_DIALOG", new DialogJob());
        setProgram("applicationSettings", new Settings());
        SensorGraph.getApplicationSettings().setIntProp(Settings.Application.USEDATABASE, DatabaseType.BUILTIN.type);
        SensorGraph.getApplicationSettings().setStringProp(Settings.Application.LOGPATH, folder.toString());
        DB db = DB.getDatabase();
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            assertTrue(db.createBackup(folder.resolve("backup1").toString(), false));

            // Another backup holds the lock in its own thread.
            other.submit(DB.LOCK_BACKUP::lock).get();
            assertFalse(db.createBackup(folder.resolve("backup2").toString(), false));
            other.submit(DB.LOCK_BACKUP::unlock).get();
            assertFalse(DB.LOCK_BACKUP.isLocked());

            // The System tab's message is added on the event dispatch thread.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            Field field = PanelSystem.class.getDeclaredField("eventsTableModel");
            field.setAccessible(true);
            assertEquals(Translation.get("db_backuppending"), ((TableModel) field.get(null)).getValueAt(0, 4));
        } finally {
            other.shutdown();
            db.disconnect(true);
            SensorGraph.getJobDialog().dispose();
            setProgram("JOB_DIALOG", null);
            setProgram("applicationSettings", null);
            setProgram("sensorGraph", null);
        }
    }

    private static void setProgram(String name, Object value) throws Exception {
        Field field = SensorGraph.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
