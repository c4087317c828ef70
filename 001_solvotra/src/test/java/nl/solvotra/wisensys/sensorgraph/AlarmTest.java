/*
 * Runs two alarm paths through the program's objects rather than its windows. The first test puts
 * a relay manager into the main window by reflection and points the settings at a temporary log
 * folder, the built-in database and a local GreenMail SMTP server. It then feeds a channel one
 * value above and one below its limit, checking the mail, relay switch 1 and the database log. The
 * second test saves an alarm with three relay actions through the alarms file manager, removes it
 * and loads it back. The finally blocks stop the servers and take out what was added to shared
 * program state.
 */
package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIP;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyController;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyControllerAlarmAction;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyControllerManager;

/**
 * An alarm on a channel that gets a value above its limit: it is logged in the built-in database,
 * mailed to an SMTP server on 127.0.0.1 without login, and keeps switch 1 of a simulated relay
 * board on until a value below the limit clears it.
 */
class AlarmTest {

    @Test
    void triggeredAlarmLogsMailsAndSwitchesTheRelayUntilCleared(@TempDir Path folder) throws Exception {
        // Port 0 is not kept: the started server's SMTP port is read back below and put into the
        // EMAILPORT setting.
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        // Set before loadAll runs on the next lines; the alarm's switch 1 and getRyController
        // below use the same serial, RELAY1.
        System.setProperty("jd2xx.boards", "RELAY1");
        // What the program's start gives the alarm: the main window (here left unbuilt) with its
        // relay boards, the job dialog, the settings and the database.
        SensorGraph mainWindow = TestProgram.startUnbuilt();
        RyControllerManager relays = new RyControllerManager();
        relays.loadAll();
        // The field is private, so the manager that has just loaded RELAY1 is put into the main
        // window by reflection.
        Field manager = SensorGraph.class.getDeclaredField("FT232R_MANAGER");
        manager.setAccessible(true);
        manager.set(mainWindow, relays);
        Settings settings = SensorGraph.getApplicationSettings();
        // These settings are all written before the database is fetched and before any alarm
        // fires; with SMTPNEEDSAUTH false the mail goes to the local server without a login.
        settings.setIntProp(Settings.Application.USEDATABASE, DatabaseType.BUILTIN.type);
        settings.setStringProp(Settings.Application.LOGPATH, folder.toString());
        settings.setStringProp(Settings.Application.EMAIL, "sensors@example.org");
        settings.setStringProp(Settings.Application.EMAILSERVER, "127.0.0.1");
        settings.setStringProp(Settings.Application.EMAILPORT, String.valueOf(server.getSmtp().getPort()));
        settings.setBooleanProp(Settings.Application.SMTPNEEDSAUTH, false);
        DB db = DB.getDatabase();
        // The finally block calls TestProgram.stop with the same name, DATABASE.
        TestProgram.set("DATABASE", db);
        try {
            // Alarms tab > New alarm: higher than 20, with e-mail and switch 1 kept on while triggered
            SDSensor sensor = new SDSensor(new DeviceAddress(1, 1, 0x4321));
            DataChannel channel = sensor.getDataType().getDataChannel(0);
            Alarm alarm = new Alarm(channel, "Too warm", Alarm.ALARM_OWNER_USER, AlarmType.HIGHER, 20);
            alarm.setIsEmailActive(true);
            // setEmailAddress returns whether the address was taken, so a rejected address fails
            // here rather than later as a missing mail.
            assertTrue(alarm.setEmailAddress("keeper@example.org"));
            alarm.setSwitch1Active(true);
            alarm.setSwitch1Serial("RELAY1");
            alarm.setSwitch1Action(RyControllerAlarmAction.ON_IF_NEEDED);
            // Only once the alarm is in the channel's list does fireAlarms below see it.
            channel.getAlarms().add(alarm);
            RyController relay = relays.getRyController("RELAY1");

            // A live value above the limit
            long from = System.currentTimeMillis() - 60000;
            // 21.5 is above the limit of 20 set on the alarm.
            channel.addRealtimeValueToGraph(1, 21.5f, System.currentTimeMillis());
            // fireAlarms(0) gives 0x10000 while this alarm is triggered and 0 once it is cleared,
            // as the second check shows.
            assertEquals(0x10000, sensor.getDataType().fireAlarms(0));

            // Waits up to 10000 ms for one message.
            assertTrue(server.waitForIncomingEmail(10000, 1));
            MimeMessage mail = server.getReceivedMessages()[0];
            assertEquals("keeper@example.org", mail.getAllRecipients()[0].toString());
            assertTrue(mail.getSubject().contains(SensorGraphFlags.BRANDING.title));
            // waitFor gives the relay about 10 seconds to report switch 1 on.
            assertTrue(waitFor(() -> relay.getSwitchStatus(relay.SWITCH_1)));
            boolean logged = false;
            // The range runs from one minute before the value to one minute after it, so it covers
            // the time the alarm was logged.
            for (LoggedAlarm a : db.getLoggedAlarms(new Date(from), new Date(System.currentTimeMillis() + 60000))) {
                // With |=, logged stays true once any row for this channel has a triggered
                // message; other rows in the range do not matter.
                logged |= a.sensorDataChannelID == channel.getDbDataChannelID() && !a.messageTriggered.isEmpty();
            }
            assertTrue(logged);

            // A value below the limit clears the alarm and switches the relay off
            channel.addRealtimeValueToGraph(2, 18.0f, System.currentTimeMillis() + 1);
            assertEquals(0, sensor.getDataType().fireAlarms(0));
            // Unlike the switch-on check, this one reads the switch at once, without waitFor.
            assertFalse(relay.getSwitchStatus(relay.SWITCH_1));
        } finally {
            // Runs even when an assertion fails, so the database, mail server, relay boards,
            // system property and DATABASE entry are closed or removed every time.
            db.disconnect(true);
            server.stop();
            relays.closeAll();
            System.clearProperty("jd2xx.boards");
            TestProgram.stop("DATABASE");
        }
    }

    @Test
    void relayActionsAreKeptInTheAlarmsFile(@TempDir Path folder) throws Exception {
        // Called with the temporary folder before anything is saved below.
        TestProgram.use(folder);
        // A base with a temperature sensor, kept out of the database
        Base base = new Base(new ConnectionTCPIP("127.0.0.1"));
        // The anonymous subclass exists only for the empty override.
        RealtimeSensor sensor = new RealtimeSensor(new DeviceAddress(1, 1, 6), base) {
            @Override
            public void getSensorOrCreateSensor() {
            }
        };
        base.addSensor(sensor);
        // Added so that saveAlarms finds this sensor and its alarm; the finally block removes the
        // base again.
        SensorGraph.getNetwork().getHostDevices().add(base);
        try {
            DataChannel channel = sensor.getDataType().getDataChannel(0);
            Alarm alarm = new Alarm(channel, "Relays", Alarm.ALARM_OWNER_USER, AlarmType.HIGHER, 20);
            alarm.setSwitch1Action(RyControllerAlarmAction.TOGGLE_ON_OFF);
            alarm.setSwitch2Action(RyControllerAlarmAction.TOGGLE_ON_OFF_100MS);
            alarm.setSwitch3Action(RyControllerAlarmAction.KEEP_ON);
            channel.getAlarms().add(alarm);
            // No switch serials are set, so the round trip checks the three actions alone.
            assertTrue(SensorGraph.FILE_MANAGER_ALARMS.saveAlarms());

            // As at the next start
            channel.removeAllUserAlarms();
            assertTrue(SensorGraph.FILE_MANAGER_ALARMS.loadAlarms(sensor));
            // removeAllUserAlarms emptied the user alarms, so the one just loaded is taken as the
            // last in the list.
            Alarm loaded = channel.getAlarms().get(channel.getAlarms().size() - 1);
            assertEquals("Relays", loaded.getAlarmDescription());
            assertEquals(RyControllerAlarmAction.TOGGLE_ON_OFF, loaded.getSwitch1Action());
            assertEquals(RyControllerAlarmAction.TOGGLE_ON_OFF_100MS, loaded.getSwitch2Action());
            assertEquals(RyControllerAlarmAction.KEEP_ON, loaded.getSwitch3Action());
        } finally {
            SensorGraph.getNetwork().getHostDevices().remove(base);
        }
    }

    /**
     * Polls every 100 ms for at most 100 tries, about 10 seconds, then returns the condition's own
     * last value, so a change right after the final sleep still counts.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
