package nl.solvotra.wisensys.sensorgraph.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Alarm;
import nl.solvotra.wisensys.sensorgraph.AlarmType;
import nl.solvotra.wisensys.sensorgraph.DatabaseType;
import nl.solvotra.wisensys.sensorgraph.LogSensorDatabaseItem;
import nl.solvotra.wisensys.sensorgraph.LoggedAlarm;
import nl.solvotra.wisensys.sensorgraph.SDSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.TestProgram;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

/**
 * The program's log store on each back end the settings can pick: the built-in Derby in a
 * temporary folder, MariaDB and PostgreSQL on 127.0.0.1 as .ci/databases sets them up. A server
 * that cannot be reached fails the test when CI=true and skips it otherwise.
 */
class DBTest {

    // Database, user and password that .ci/databases creates on the local test servers.
    private static final String TEST_LOGIN = "sensorgraph";

    @BeforeAll
    static void startProgram() throws Exception {
        // What the program's start gives the database classes: the main window (here left
        // unbuilt), its job dialog and the application settings.
        TestProgram.startUnbuilt();
    }

    @AfterAll
    static void stopProgram() throws Exception {
        TestProgram.stop("DATABASE");
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({ "Apache Derby/JavaDB, BUILTIN, , 0", "MySQL, EXTERNAL, MYSQL, 3306", "PostgreSQL, EXTERNAL, POSTGRESQL, 5432" })
    void logsValuesAndAlarmsReadsThemBackAndRemovesTheSensor(String name, DatabaseType type, DatabaseExternalDriver driver, int port, @TempDir Path folder) throws Exception {
        Settings settings = SensorGraph.getApplicationSettings();
        settings.setIntProp(Settings.Application.USEDATABASE, type.type);
        settings.setStringProp(Settings.Application.LOGPATH, folder.toString());
        if (driver != null) {
            requireServer(name, port);
            settings.setIntProp(Settings.Application.EXTERNALDATABASE, driver.mode);
            settings.setStringProp(Settings.Application.MYSQLHOST, "127.0.0.1");
            settings.setStringProp(Settings.Application.MYSQLDATABASE, TEST_LOGIN);
            settings.setStringProp(Settings.Application.MYSQLUSER, TEST_LOGIN);
            settings.setStringProp(Settings.Application.MYSQLPASSWORD, TEST_LOGIN);
        }

        // Connecting creates the schema; a dialog it raises would wait for a click, so time it out.
        DB db = assertTimeoutPreemptively(Duration.ofMinutes(2), DB::getDatabase, "connecting waits on a dialog");
        TestProgram.set("DATABASE", db);
        assertEquals(name, db.toString());
        assertTrue(db.isValid());

        try {
            // A sensor as the SD card import makes it: its rows are created when it is built.
            SDSensor sensor = new SDSensor(new DeviceAddress(1, 1, 0x1234));
            DataChannel channel = sensor.getDataType().getDataChannel(0);
            assertTrue(channel.getDbDataChannelID() > 0);
            long now = System.currentTimeMillis() / 1000 * 1000;
            long from = now - 60000, to = now + 60000;

            assertTrue(db.addValues(channel, now, 7, 0, 21.5));
            Alarm alarm = new Alarm(channel, "", Alarm.ALARM_OWNER_USER, AlarmType.HIGHER, 20);
            assertTrue(alarm.checkAlarm(21.5));

            // Logger tab: the sensor list and the values of its channel
            assertTrue(listsSensor(db.logGetLogSensorDatabaseItems(), sensor));
            assertTrue(listsSensor(db.logGetLogSensorDatabaseItems(from, to), sensor));
            ArrayList<DBLogValue> values = db.logGetData(from, to, channel);
            assertEquals(1, values.size());
            assertEquals(now, values.get(0).timestamp);
            assertEquals(7, values.get(0).sequenceNumber);
            assertEquals(21.5, values.get(0).value);

            // Reports
            assertEquals(21.5, db.logGetMaxData(from, to, channel).value);
            assertEquals(21.5, db.logGetMinData(from, to, channel).value);
            assertEquals(21.5, db.logGetAvgData(from, to, channel).value);
            assertEquals(0, db.logGetFlagsSum(from, to, channel));

            // Alarms log
            long triggered = alarm.getLastTriggeredTimestamp() / 1000 * 1000;
            boolean logged = false;
            for (LoggedAlarm a : db.getLoggedAlarms(new Date(from), new Date(to))) {
                logged |= a.sensorDataChannelID == channel.getDbDataChannelID() && a.timestampTriggered == triggered && !a.messageTriggered.isEmpty();
            }
            assertTrue(logged);

            // Database maintenance: the sensor list, then removing the sensor with its data
            long sensorID = 0x01011234;
            assertTrue(hasSensor(db, sensorID));
            assertEquals(3, db.removeSensor(sensorID, true));
            assertFalse(hasSensor(db, sensorID));
            assertTrue(db.logGetData(from, to, channel).isEmpty());
            assertFalse(listsSensor(db.logGetLogSensorDatabaseItems(), sensor));
        } finally {
            // false: Derby stays up for the tests after this one in the same JVM.
            db.disconnect(false);
        }
    }

    private static boolean listsSensor(ArrayList<LogSensorDatabaseItem> items, SDSensor sensor) {
        for (LogSensorDatabaseItem item : items) {
            if (item.getDeviceAddress().isSame(sensor.getDeviceAddress())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSensor(DB db, long sensorID) {
        for (DatabaseSensor s : db.getDatabaseSensors()) {
            if (s.sensorID == sensorID) {
                return true;
            }
        }
        return false;
    }

    private static void requireServer(String name, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 2000);
        } catch (Exception ex) {
            String message = name + " is not running on 127.0.0.1:" + port + " (bash .ci/databases starts it)";
            if ("true".equals(System.getenv("CI"))) {
                fail(message);
            }
            Assumptions.abort(message);
        }
    }
}
