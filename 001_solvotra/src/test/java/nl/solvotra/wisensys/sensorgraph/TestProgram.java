package nl.solvotra.wisensys.sensorgraph;

import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

/**
 * Gives tests what only main and the main window set: the settings directories, the main window
 * (built, or left unbuilt where only its fields are read), its job dialog and the settings.
 */
public class TestProgram {

    private static boolean unbuilt;

    /** Points the settings directories of the program, which only main sets, at a test folder. */
    public static void use(Path directory) throws Exception {
        for (String name : new String[] { "SETTINGS_DIRECTORY", "USER_SETTINGS_DIRECTORY" }) {
            set(name, directory.toString() + "/");
        }
    }

    /** Settings kept in the folder, and the main window built as main builds it. */
    public static void start(Path directory) throws Exception {
        use(directory);
        set("applicationSettings", new Settings());
        SwingUtilities.invokeAndWait(SensorGraph::new);
    }

    /** The main window left unbuilt, with its job dialog and the settings. */
    public static SensorGraph startUnbuilt() throws Exception {
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        SensorGraph mainWindow = (SensorGraph) unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), SensorGraph.class);
        set("sensorGraph", mainWindow);
        set("JOB_DIALOG", new DialogJob());
        set("applicationSettings", new Settings());
        unbuilt = true;
        return mainWindow;
    }

    /** Closes the job dialog and a built main window, and clears what start set and the named fields. */
    public static void stop(String... fields) throws Exception {
        SensorGraph.getJobDialog().dispose();
        if (!unbuilt) {
            SensorGraph.getSensorGraph().dispose();
        }
        unbuilt = false;
        for (String name : fields) {
            set(name, null);
        }
        for (String name : new String[] { "JOB_DIALOG", "PANEL_LOG", "applicationSettings", "sensorGraph" }) {
            set(name, null);
        }
    }

    /** Sets a static field of the program. */
    public static void set(String name, Object value) throws Exception {
        Field field = SensorGraph.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Reads a field that the owner's class declares. */
    public static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
