/*
 * Builds a plugin jar while the test runs and checks that the finder loads it from the plugins
 * folder, starts it and reports it. The plugin source is compiled against the test classpath into
 * a temporary directory and packed into plugins/testplugin.jar. The main window is then started
 * unbuilt, and a hidden Plugins menu is put in by reflection. After loadPlugins the test checks
 * the plugin list, the system property the plugin's start sets, the menu item and the System tab's
 * event rows, and the finally block undoes each of these.
 */
package nl.solvotra.wisensys.sensorgraph.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.TestProgram;

class SensorGraphPluginFinderTest {

    // A plugin as a third party writes it: started, it adds an item to the Plugins menu.
    private static final String PLUGIN = "package testplugin;\n"
            + "public class TestPlugin implements nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPlugin {\n"
            + "  public void startPlugin() {\n"
            + "    System.setProperty(\"testplugin.started\", \"yes\");\n"
            + "    nl.solvotra.wisensys.sensorgraph.SensorGraph.getSensorGraph().addToPluginsMenu(new javax.swing.JMenuItem(\"Test item\"));\n"
            + "  }\n"
            + "  public void stopPlugin() {}\n"
            + "  public String getID() { return \"test\"; }\n"
            + "  public String getName() { return \"Test plugin\"; }\n"
            + "}\n";

    @Test
    void pluginJarInPluginsFolderIsLoadedStartedAndShown(@TempDir Path build) throws Exception {
        Path source = Files.createDirectories(build.resolve("testplugin")).resolve("TestPlugin.java");
        Files.writeString(source, PLUGIN);
        // A return code of 0 means the source compiled; the test classpath is passed so that the
        // SensorGraphPlugin interface and SensorGraph resolve.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", build.toString(), source.toString()));

        // The plugins folder is read relative to the working directory.
        File folder = new File("plugins");
        // mkdir returns false when the folder already exists, so made records whether this test
        // created it, and the cleanup deletes the folder only in that case.
        boolean made = folder.mkdir();
        File jar = new File(folder, "testplugin.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The entry path must follow the package, testplugin/TestPlugin.class, for the class
            // to be found by its name testplugin.TestPlugin.
            out.putNextEntry(new ZipEntry("testplugin/TestPlugin.class"));
            out.write(Files.readAllBytes(build.resolve("testplugin/TestPlugin.class")));
        }

        // The main window, left unbuilt, with the hidden Plugins menu its initGUI makes.
        SensorGraph mainWindow = TestProgram.startUnbuilt();
        JMenu menu = new JMenu("Plugins");
        menu.setVisible(false);
        // initGUI is not run, so the private field menuPlugins is set by reflection before the
        // plugin's start calls addToPluginsMenu.
        Field menuPlugins = SensorGraph.class.getDeclaredField("menuPlugins");
        menuPlugins.setAccessible(true);
        menuPlugins.set(mainWindow, menu);
        try {
            SensorGraphPluginFinder.loadPlugins();

            assertEquals(1, SensorGraph.PLUGINS.size());
            assertEquals("testplugin.TestPlugin", SensorGraph.PLUGINS.get(0).getClass().getName());
            assertEquals("yes", System.getProperty("testplugin.started"));

            // The System tab's messages and the menu item are added on the event dispatch thread.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("Test item", menu.getItem(0).getText());
            assertTrue(menu.isVisible());
            Field field = PanelSystem.class.getDeclaredField("eventsTableModel");
            field.setAccessible(true);
            TableModel events = (TableModel) field.get(null);
            // Column 4 holds the message text, and the start message is in row 0 above the load
            // message, so the newer entry comes first.
            assertEquals("Plugin 'Test plugin' started", events.getValueAt(0, 4));
            assertEquals("Plugin 'Test plugin' loaded", events.getValueAt(1, 4));
        } finally {
            // PLUGINS is a static list and the property is JVM-wide, so both are reset for any
            // later test in the same run.
            SensorGraph.PLUGINS.clear();
            System.clearProperty("testplugin.started");
            TestProgram.stop();
            jar.delete();
            if (made) {
                folder.delete();
            }
        }
    }
}
