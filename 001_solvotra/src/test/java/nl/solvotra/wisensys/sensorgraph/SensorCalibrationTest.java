package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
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
        TestProgram.start(folder);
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
                            target.set(((JWNumericTextField) TestProgram.get(w, "tfOutputA")).getText());
                            w.dispose();
                        }
                    }
                });
            }
            assertEquals(-0.22, Double.parseDouble(target.get().replace(',', '.')), 1e-9);
        } finally {
            TestProgram.stop();
        }
    }
}
