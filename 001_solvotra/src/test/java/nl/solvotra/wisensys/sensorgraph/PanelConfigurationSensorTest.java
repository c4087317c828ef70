package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIP;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A data channel name typed in the sensor panel is stored in the built-in database on Save.
 */
class PanelConfigurationSensorTest {

    @Test
    void typedChannelNameIsStoredOnSave(@TempDir Path folder) throws Exception {
        TestSettingsDirectory.use(folder);
        set("applicationSettings", new Settings());
        SwingUtilities.invokeAndWait(SensorGraph::new);
        SensorGraph.getApplicationSettings().setIntProp(Settings.Application.USEDATABASE, DatabaseType.BUILTIN.type);
        SensorGraph.getApplicationSettings().setStringProp(Settings.Application.LOGPATH, folder.toString());
        set("DATABASE", DB.getDatabase());
        try {
            // A temperature sensor on a base where the administrator is logged in.
            Base base = new Base(new ConnectionTCPIP("127.0.0.1")) {
                @Override
                public int getAccessLevel() {
                    return AccessLevel.ADMINISTRATOR.accessLevel;
                }
            };
            // Save reads the sensor's settings back from the base, which is not there.
            RealtimeSensor sensor = new RealtimeSensor(new DeviceAddress(1, 1, 101), base) {
                @Override
                public synchronized void refresh(boolean silentMode, int timeout, BlockingQueue<WiSensysMessage> queue) {
                }
            };
            PanelConfigurationSensor panel = PanelConfiguration.getSensorPanel();
            SwingUtilities.invokeAndWait(() -> panel.UpdatePanel(sensor));
            ((JTextField[]) get(panel, "tfNames"))[0].setText("Cellar air");

            // Save ends with a message of the changed device settings, closed here.
            SwingUtilities.invokeLater(() -> ((JButton) get(panel, "btSaveParameters")).doClick());
            AtomicBoolean closed = new AtomicBoolean();
            for (int i = 0; i < 100 && !closed.get(); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            w.dispose();
                            closed.set(true);
                        }
                    }
                });
            }
            SwingUtilities.invokeAndWait(() -> { });

            DataChannel channel = sensor.getDataType().getDataChannel(0);
            assertEquals("Cellar air", channel.getName());
            assertEquals("Cellar air", channel.getTitle());
            assertEquals("Cellar air", ((JTextField[]) get(panel, "tfNames"))[0].getText());
        } finally {
            SensorGraph.getSensorGraph().getDB().disconnect(true);
            SensorGraph.getJobDialog().dispose();
            SensorGraph.getSensorGraph().dispose();
            for (String name : new String[] { "JOB_DIALOG", "DATABASE", "PANEL_LOG", "applicationSettings", "sensorGraph" }) {
                set(name, null);
            }
        }
    }

    private static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(String name, Object value) throws Exception {
        Field field = SensorGraph.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
