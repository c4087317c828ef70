package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseTypeTest {

    @Test
    void databaseTypeIsChosenFromTheSettings(@TempDir Path directory) throws Exception {
        TestProgram.use(directory);

        // Before any settings file is read, the setting is missing: the built-in database.
        Settings settings = new Settings();
        assertEquals(DatabaseType.BUILTIN, DatabaseType.getDatabaseType(settings.getIntProp(Settings.Application.USEDATABASE)));

        // A new settings file gets the defaults, as the start of the program does: the built-in database.
        if (!settings.loadSettings()) {
            settings.setDefaultSettings();
            assertTrue(settings.loadSettings());
        }
        assertEquals(DatabaseType.BUILTIN, DatabaseType.getDatabaseType(settings.getIntProp(Settings.Application.USEDATABASE)));

        settings.setIntProp(Settings.Application.USEDATABASE, DatabaseType.EXTERNAL.type);
        assertTrue(settings.saveSettings());

        settings = new Settings();
        assertTrue(settings.loadSettings());
        assertEquals(DatabaseType.EXTERNAL, DatabaseType.getDatabaseType(settings.getIntProp(Settings.Application.USEDATABASE)));
    }
}
