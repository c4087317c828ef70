/*
 * Writes one alarm row into the built-in database's alarm_log table with plain JDBC. It then
 * checks that DialogAlarmsLog.loadLoggedAlarms puts that row into an alarm model when given a time
 * window around it.
 */
package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;

import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.database.DBApacheDerby;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lists an alarm logged to the built-in database, opened in a temporary folder.
 */
public class DialogAlarmsLogTest {

	@TempDir
	Path folder;

	@Test
	public void listsAnAlarmLoggedToTheDatabase() throws Exception {
		// What the program's start gives the database: the main window (here left unbuilt), its job
		// dialog and the settings.
		TestProgram.startUnbuilt();
		// Both settings are set before DB.getDatabase, which the assertion below shows then
		// returns the built-in Derby database.
		SensorGraph.getApplicationSettings().setIntProp(Settings.Application.USEDATABASE, DatabaseType.BUILTIN.type);
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.LOGPATH, folder.toString());
		DB db = DB.getDatabase();
		try {
			assertTrue(db instanceof DBApacheDerby);
			// This is the current time cut to whole seconds, minus one minute. For example,
			// 1000123 ms becomes 1000000, then 940000.
			long triggered = System.currentTimeMillis() / 1000 * 1000 - 60000;
			PreparedStatement ps = db.getConnection().prepareStatement("INSERT INTO alarm_log (sensor_data_channel_id, timestamp_triggered, message_triggered) VALUES (?, ?, ?)");
			ps.setInt(1, 3);
			ps.setTimestamp(2, new Timestamp(triggered));
			ps.setString(3, "Temperature above 30");
			ps.executeUpdate();
			ps.close();

			ModelUnconfirmedAlarms model = new ModelUnconfirmedAlarms();
			// The window runs from one hour before the alarm up to now, so the row falls inside
			// it.
			DialogAlarmsLog.loadLoggedAlarms(model, db, new Date(triggered - 3600000), new Date());
			assertEquals(1, model.getRowCount());
			assertEquals("Temperature above 30", model.getValueAt(0, 2));
		} finally {
			// The database is closed even when an assertion fails, and before the program state is
			// stopped.
			db.disconnect(true);
			TestProgram.stop();
		}
	}
}
