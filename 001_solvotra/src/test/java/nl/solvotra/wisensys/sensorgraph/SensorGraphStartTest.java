/*
 * Compiles a one-class plugin at run time and packs it into plugins/stopplugin.jar in the working
 * directory. user.home is pointed at a temporary folder, and main runs on its own daemon thread.
 * The test closes every message dialog of the start, and only the no-bases message may appear.
 * Then it checks the tab titles and an empty alarm_log table. Finally it clicks File > Close while
 * a SecurityManager turns System.exit into an exception, and checks that the database is closed
 * and the plugin's stopPlugin has run. The finally block resets every global it touched.
 */
package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.preferences.FilePreferencesFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program through its main under the virtual display, as a user does on a new machine,
 * with the home folder (settings, built-in database, logs) in a temporary folder, and closes it
 * with File > Close, which stops the loaded plugin.
 */
public class SensorGraphStartTest {

	@TempDir
	Path home;

	/**
	 * stopPlugin leaves a system property behind; that property is what the test reads to see that
	 * the plugin was stopped.
	 */
	private static final String PLUGIN = "package stopplugin;\n"
			+ "public class StopPlugin implements nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPlugin {\n"
			+ "  public void startPlugin() {}\n"
			+ "  public void stopPlugin() { System.setProperty(\"stopplugin.stopped\", \"yes\"); }\n"
			+ "  public String getID() { return \"stop\"; }\n"
			+ "  public String getName() { return \"Stop plugin\"; }\n"
			+ "}\n";

	@Test
	@SuppressWarnings("removal")
	public void opensTheWindowOnTheBuiltInDatabaseAndClosesIt() throws Exception {
		// These values are kept so the finally block can put them back.
		String userHome = System.getProperty("user.home");
		String preferences = System.getProperty(FilePreferencesFactory.FILE_PROPERTY);
		PrintStream err = System.err;
		System.setProperty("user.home", home.toString());
		// Main names the preferences file in the settings folder; the store of this JVM, read on
		// first use, stays the one of the test run.
		Preferences.userRoot();
		// A plugin in the plugins folder of the working directory.
		Path source = Files.createDirectories(home.resolve("stopplugin")).resolve("StopPlugin.java");
		Files.writeString(source, PLUGIN);
		// The plugin is compiled against the test class path so that SensorGraphPlugin resolves.
		// The class lands in home/stopplugin, and 0 means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", home.toString(), source.toString()));
		File folder = new File("plugins");
		// made records whether the test created the plugins folder, so the finally block deletes
		// only a folder it made.
		boolean made = folder.mkdir();
		File jar = new File(folder, "stopplugin.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The entry path follows the package, so the class can be found as
			// stopplugin.StopPlugin.
			out.putNextEntry(new ZipEntry("stopplugin/StopPlugin.class"));
			out.write(Files.readAllBytes(home.resolve("stopplugin/StopPlugin.class")));
		}
		Thread start = new Thread(() -> SensorGraph.main(new String[0]), "main");
		// As a daemon, a main that never ends does not keep the JVM alive.
		start.setDaemon(true);
		try {
			start.start();
			// Dialogs of the start are modal: each one is closed, and its message kept.
			List<Object> messages = new ArrayList<>();
			String noBases = Translation.get("sensorgraph_dialog_nobasesadded");
			// This waits up to 600 × 200 ms (120 s), for as long as main is running or the
			// no-bases message has not yet been seen.
			for (int i = 0; i < 600 && (start.isAlive() || !messages.contains(noBases)); i++) {
				Thread.sleep(200);
				SwingUtilities.invokeAndWait(() -> {
					for (Window w : Window.getWindows()) {
						// Only dialogs whose first content component is a JOptionPane count as
						// messages.
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
							messages.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
							w.dispose();
						}
					}
				});
			}
			assertFalse(start.isAlive());
			// Exactly one message, the no-bases one, is allowed.
			assertEquals(List.of(noBases), messages);

			SensorGraph window = SensorGraph.getSensorGraph();
			List<String> tabs = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				JTabbedPane pane = (JTabbedPane) window.getContentPane().getComponent(0);
				for (int i = 0; i < pane.getTabCount(); i++) {
					tabs.add(pane.getTitleAt(i));
				}
			});
			assertTrue(window.isShowing());
			assertEquals(List.of("Graph", "Sensors", "Logger", "Alarms", "Configuration", "System"), tabs);

			ResultSet rs = window.getDB().getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM alarm_log");
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
			rs.close();

			// File > Close (Ctrl+Q) ends the program; its System.exit is turned into an exception here.
			JMenuItem close = window.getJMenuBar().getMenu(0).getItem(0);
			// The first item of the first menu must carry Ctrl+Q.
			assertEquals(KeyStroke.getKeyStroke("ctrl Q"), close.getAccelerator());
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission permission) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			// The exception is thrown inside doClick on the event thread, so invokeAndWait hands
			// it back wrapped in an InvocationTargetException.
			InvocationTargetException exit = assertThrows(InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(close::doClick));
			assertEquals("exit 0", exit.getCause().getMessage());
			// After exit 0 was requested, the database must already be closed and the plugin
			// stopped.
			assertFalse(window.getDB().isValid());
			assertEquals("yes", System.getProperty("stopplugin.stopped"));
		} finally {
			SensorGraph.PLUGINS.clear();
			System.clearProperty("stopplugin.stopped");
			jar.delete();
			if (made) {
				folder.delete();
			}
			System.setSecurityManager(null);
			// The monitor's connection is cleared, since the database behind it was closed.
			SensorGraph.DB_MONITOR.setConnection(null);
			if (SensorGraph.getSensorGraph() != null) {
				SensorGraph.getSensorGraph().dispose();
				SensorGraph.getJobDialog().dispose();
			}
			// Each of these static fields is set back to null, so a later test starts without this
			// window, job dialog, database or settings.
			for (String name : new String[] { "sensorGraph", "JOB_DIALOG", "DATABASE", "applicationSettings" }) {
				TestProgram.set(name, null);
			}
			System.setErr(err);
			System.setProperty("user.home", userHome);
			// The preferences property is put back only if it had a value before the test.
			if (preferences != null) {
				System.setProperty(FilePreferencesFactory.FILE_PROPERTY, preferences);
			}
		}
	}
}
