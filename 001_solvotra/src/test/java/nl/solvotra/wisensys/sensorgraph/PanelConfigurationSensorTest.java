/*
 * Starts the program state in a temporary folder and opens the built-in database as the program's
 * DATABASE. A sensor is then shown in the sensor panel and a name is typed into the first name
 * field. After Save is clicked, the message it shows is closed. Finally, channel 0 must carry the
 * typed name as both its name and its title, and the field must still show it.
 */
package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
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
        TestProgram.start(folder);
        SensorGraph.getApplicationSettings().setIntProp(Settings.Application.USEDATABASE, DatabaseType.BUILTIN.type);
        SensorGraph.getApplicationSettings().setStringProp(Settings.Application.LOGPATH, folder.toString());
        // The database is opened after both settings are set, so it is the built-in one in this
        // folder.
        TestProgram.set("DATABASE", DB.getDatabase());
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
            // UpdatePanel is run and waited for on the event thread, so the fields are filled
            // before the name is typed and cannot overwrite it.
            SwingUtilities.invokeAndWait(() -> panel.UpdatePanel(sensor));
            ((JTextField[]) TestProgram.get(panel, "tfNames"))[0].setText("Cellar air");

            // Save ends with a message of the changed device settings, closed here.
            SwingUtilities.invokeLater(() -> ((JButton) TestProgram.get(panel, "btSaveParameters")).doClick());
            // This flag is set from the event thread, which is why it is an AtomicBoolean.
            AtomicBoolean closed = new AtomicBoolean();
            // This checks up to 100 times at 100 ms and disposes every showing JDialog it finds.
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
            // An empty task that is waited for lets the events queued before it run first,
            // including the rest of the save after its message closed.
            SwingUtilities.invokeAndWait(() -> { });

            // Channel 0 belongs to the first name field, the one typed into above.
            DataChannel channel = sensor.getDataType().getDataChannel(0);
            assertEquals("Cellar air", channel.getName());
            assertEquals("Cellar air", channel.getTitle());
            assertEquals("Cellar air", ((JTextField[]) TestProgram.get(panel, "tfNames"))[0].getText());
        } finally {
            // The database is reached through the program window and closed before the DATABASE
            // field is reset.
            SensorGraph.getSensorGraph().getDB().disconnect(true);
            TestProgram.stop("DATABASE");
        }
    }
}
