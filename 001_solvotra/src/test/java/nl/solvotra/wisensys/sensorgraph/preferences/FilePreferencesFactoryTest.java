/*
 * Writes settings through Settings.Root and Settings.User, then reads them back through a new
 * FilePreferencesFactory to check three things: they reached its store, the system and user trees
 * stay separate, and clearing both leaves no keys. Each read uses the absolute path of the
 * Settings node under the new factory's matching root.
 */
package nl.solvotra.wisensys.sensorgraph.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import nl.solvotra.wisensys.sensorgraph.Settings;

/**
 * The surefire configuration makes FilePreferencesFactory the factory behind Settings.Root and
 * Settings.User, so a fresh factory reads what they wrote.
 */
class FilePreferencesFactoryTest {

    @Test
    void settingsAreWrittenReloadedInAFreshFactoryAndCleared() throws Exception {
        Settings.Root.setString(Settings.Root.LANGUAGE.key, "nl");
        Settings.User.setString(Settings.User.LANGUAGE.key, "de");
        Settings.User.setInt(Settings.User.SELECTEDTAB.key, 3);
        // The long array is checked further down as the byte array both nodes return for this key,
        // not decoded back to longs.
        Settings.User.setLongArray("selectedlogsensors", new long[] { 7L, 8L });

        FilePreferencesFactory fresh = new FilePreferencesFactory();
        Preferences system = fresh.systemRoot().node(Settings.Root.prefs.absolutePath());
        Preferences user = fresh.userRoot().node(Settings.User.prefs.absolutePath());

        // The two trees are kept apart: the same key holds its own value in each.
        assertEquals("nl", system.get("language", null));
        assertEquals("de", user.get("language", null));
        assertEquals(3, user.getInt("selectedtab", 0));
        assertArrayEquals(Settings.User.prefs.getByteArray("selectedlogsensors", null), user.getByteArray("selectedlogsensors", null));
        // selectedtab was written only to the user tree, so the system node holds no value for it.
        assertNull(system.get("selectedtab", null));

        Settings.Root.clear();
        Settings.User.clear();

        // A second new factory reads the store again, so it shows that clear reached the store
        // itself.
        fresh = new FilePreferencesFactory();
        assertEquals(0, fresh.systemRoot().node(Settings.Root.prefs.absolutePath()).keys().length);
        assertEquals(0, fresh.userRoot().node(Settings.User.prefs.absolutePath()).keys().length);
    }
}
