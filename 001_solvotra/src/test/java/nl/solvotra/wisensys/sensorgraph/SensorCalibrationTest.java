package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import nl.solvotra.swing.JWNumericTextField;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIP;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The calibration dialogs read back what the sensor holds.
 */
class SensorCalibrationTest {

    @Test
    void linearCalibrationReadsBackANegativeOffset(@TempDir Path folder) throws Exception {
        TestSettingsDirectory.use(folder);
        set("applicationSettings", new Settings());
        SwingUtilities.invokeAndWait(SensorGraph::new);
        try {
            // The sensor is kept out of the database, which the test does not start.
            RealtimeSensor sensor = new RealtimeSensor(new DeviceAddress(1, 6, 102), new Base(new ConnectionTCPIP("127.0.0.1"))) {
                @Override
                public void getSensorOrCreateSensor() {
                }
            };
            // Stored 1.0000x - 0.22: A = 10000 (0x2710) and B = -22 (0xFFEA), low byte first.
            sensor.getParameters().add(new WiSensysParameter(29, new int[] { 0xEA, 0xFF, 0x10, 0x27 }, 4));

            // The dialog is modal: it is opened later on the event thread and read once it shows.
            SwingUtilities.invokeLater(() -> new DialogSensorCalibrationLinear(sensor));
            AtomicReference<String> target = new AtomicReference<>();
            for (int i = 0; i < 100 && target.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof DialogSensorCalibrationLinear && w.isShowing()) {
                            target.set(field(w, "tfOutputA").getText());
                            w.dispose();
                        }
                    }
                });
            }
            assertEquals(-0.22, Double.parseDouble(target.get().replace(',', '.')), 1e-9);
        } finally {
            SensorGraph.getJobDialog().dispose();
            SensorGraph.getSensorGraph().dispose();
            for (String name : new String[] { "JOB_DIALOG", "PANEL_LOG", "applicationSettings", "sensorGraph" }) {
                set(name, null);
            }
        }
    }

    private static void set(String name, Object value) throws Exception {
        Field field = SensorGraph.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static JWNumericTextField field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (JWNumericTextField) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
