package nl.solvotra.wisensys.sensorgraph;

import java.lang.reflect.Field;
import java.nio.file.Path;

/**
 * Points the settings directories of the program, which only main sets, at a test folder.
 */
public class TestSettingsDirectory {

    public static void use(Path directory) throws Exception {
        for (String name : new String[] { "SETTINGS_DIRECTORY", "USER_SETTINGS_DIRECTORY" }) {
            Field field = SensorGraph.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, directory.toString() + "/");
        }
    }
}
