/*
 * Two tests of the configuration tab, both run against the program's static state through
 * TestProgram. The first puts a base with one sensor into the global network, builds
 * PanelConfiguration and checks both where the tree places them and which panel appears on the
 * right for a selection. The second stores two unused connections in the BASEPORT setting, builds
 * the main window on the event thread, and then uses their popup menu items. One item removes a
 * connection; the other changes one through the serial dialog. After each step, assertBasePorts
 * waits for the stored string.
 */
package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIP;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTreeSystemTest {

    @Test
    void treeHoldsBaseAndSensorAndSelectingANodeShowsItsPanel() throws Exception {
        // The settings, which only main creates, are read for the unused connections.
        TestProgram.set("applicationSettings", new Settings());

        // Nothing in this test opens the connection; the base only has to exist as a tree node.
        Base base = new Base(new ConnectionTCPIP("127.0.0.1"));
        // The sensor is kept out of the database, which the test does not start.
        RealtimeSensor sensor = new RealtimeSensor(new DeviceAddress(1, 123, 0x20), base) {
            @Override
            public void getSensorOrCreateSensor() {
            }
        };
        // The base and its sensor are both in the static network before the panel is built, and
        // the assertions below expect them at child index 0.
        base.getSensors().add(sensor);
        SensorGraph.getNetwork().getHostDevices().add(base);
        try {
            PanelConfiguration panel = new PanelConfiguration();
            // treeSystem is a static field of PanelConfiguration, read after the constructor has
            // run.
            ConfigurationTreeSystem tree = PanelConfiguration.treeSystem;

            // network > base > sensor group > sensor
            DefaultMutableTreeNode baseNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
            // The base's first child is the sensor group, and that group's first child is the
            // sensor added above.
            DefaultMutableTreeNode sensorNode = (DefaultMutableTreeNode) baseNode.getChildAt(0).getChildAt(0);
            assertSame(base, baseNode.getUserObject());
            assertSame(sensor, sensorNode.getUserObject());

            tree.setSelectionPath(new TreePath(baseNode.getPath()));
            // The right side must show the very panelBase instance of this panel, not a copy.
            assertSame(panel.panelBase, panel.getRightComponent());

            // The sensor's own panel reads names from the database, so its group is selected here.
            tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) sensorNode.getParent()).getPath()));
            assertSame(PanelConfiguration.getSensorAllPanel(), panel.getRightComponent());
        } finally {
            // The network is static, so the base is taken out again here; otherwise later tests in
            // the same JVM would find it.
            SensorGraph.getNetwork().getHostDevices().remove(base);
        }
    }

    /** The menu of an unused connection changes it through the serial dialog and removes another. */
    @Test
    @SuppressWarnings("unchecked")
    void unusedConnectionsAreChangedAndRemovedInTheSettings(@TempDir Path folder) throws Exception {
        TestProgram.use(folder);
        TestProgram.set("applicationSettings", new Settings());
        // Each connection ends with ';'. This string holds two: a serial port name and a host:port
        // address.
        SensorGraph.getApplicationSettings().setStringProp(Settings.Application.BASEPORT, "/dev/ttyS8;127.0.0.1:7001;");
        // The main window is built and waited for on the event thread, so it exists before any
        // menu item is clicked.
        SwingUtilities.invokeAndWait(SensorGraph::new);
        try {
            // A fresh UnusedConnection with the same string is given to the menu. Removing it
            // leaves only the serial entry, with its ';' still at the end.
            SwingUtilities.invokeAndWait(() -> item(new UnusedConnection("127.0.0.1:7001"), "configuration_menuitem_removeconnection").doClick());
            assertBasePorts("/dev/ttyS8;");

            // invokeLater keeps the test thread free to find the dialog that this click opens;
            // invokeAndWait would wait until the click returns.
            SwingUtilities.invokeLater(() -> item(new UnusedConnection("/dev/ttyS8"), "configuration_menuitem_changeconnection").doClick());
            DialogChooseConnectionSerial dialog = null;
            // This polls up to 100 times at 100 ms (about 10 s) for a showing serial dialog, and
            // keeps the last one found.
            for (int i = 0; i < 100 && dialog == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    dialog = w instanceof DialogChooseConnectionSerial && w.isShowing() ? (DialogChooseConnectionSerial) w : dialog;
                }
            }
            // The machine may have no serial port, so the dialog is offered one.
            DialogChooseConnectionSerial chooser = dialog;
            SwingUtilities.invokeAndWait(() -> {
                ((JComboBox<String>) TestProgram.get(chooser, "comboPorts")).addItem("/dev/ttyS9");
                ((JComboBox<String>) TestProgram.get(chooser, "comboPorts")).setSelectedItem("/dev/ttyS9");
                ((JButton) TestProgram.get(chooser, "btOK")).setEnabled(true);
                ((JButton) TestProgram.get(chooser, "btOK")).doClick();
            });
            // The changed entry replaces the old one in the same place: ttyS8 becomes ttyS9.
            assertBasePorts("/dev/ttyS9;");
        } finally {
            // The settings are static, so BASEPORT is cleared before the program is stopped.
            SensorGraph.getApplicationSettings().setStringProp(Settings.Application.BASEPORT, "");
            TestProgram.stop();
        }
    }

    /** A change is saved once the event that opened its dialog goes on. */
    private static void assertBasePorts(String expected) throws InterruptedException {
        // This checks up to 50 times at 100 ms (about 5 s). If the value never matches, the
        // assertEquals below fails and shows the last stored value.
        for (int i = 0; i < 50 && !expected.equals(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.BASEPORT)); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, SensorGraph.getApplicationSettings().getStringProp(Settings.Application.BASEPORT));
    }

    /**
     * Returns null when no item has the translated text, so a missing item fails as a
     * NullPointerException at doClick.
     */
    private static JMenuItem item(Object object, String key) {
        for (Component c : ConfigurationTreeSystemPopupMenuFactory.createPopupMenu(object).getComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(Translation.get(key))) {
                return (JMenuItem) c;
            }
        }
        return null;
    }
}
