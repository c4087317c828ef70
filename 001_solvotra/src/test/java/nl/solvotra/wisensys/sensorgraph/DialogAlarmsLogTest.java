package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;

import nl.solvotra.wisensys.sensorgraph.database.DB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lists an alarm logged to an embedded Derby database in a temporary folder.
 */
public class DialogAlarmsLogTest {

	@TempDir
	Path folder;

	/**
	 * The built-in database opened in embedded mode only, without the job window, the settings
	 * and the network server that DBApacheDerby brings along; alarm_log as DBApacheDerby creates it.
	 */
	private static class TemporaryDerby extends DB {
		private final Path folder;

		TemporaryDerby(Path folder) {
			this.folder = folder;
		}

		@Override
		public boolean connect() {
			// Derby writes its log into the folder too, not into the working directory.
			System.setProperty("derby.stream.error.file", folder.resolve("derby.log").toString());
			try {
				connection = DriverManager.getConnection("jdbc:derby:" + folder.resolve(DATABASE_NAME) + ";create=true");
			} catch (Exception ex) {
				return false;
			}
			return createDatabaseStructureIfNeeded();
		}

		@Override
		protected boolean createDatabaseStructureIfNeeded() {
			return insert("CREATE TABLE alarm_log "
					+ "( alarm_log_id INT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) PRIMARY KEY, sensor_data_channel_id SMALLINT, alarm_id SMALLINT, timestamp_triggered TIMESTAMP, message_triggered VARCHAR(255), "
					+ "timestamp_reset TIMESTAMP, timestamp_confirmed TIMESTAMP, message_confirmed VARCHAR(255) )", false);
		}

		@Override
		public void disconnect(boolean updateDatabaseSettingsTables) {
			try {
				connection.close();
			} catch (Exception ex) {
			}
		}

		@Override
		public boolean recreateIndices(boolean drop) {
			return true;
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public boolean createBackup(String attachServer, boolean onRemote) {
			return false;
		}

		@Override
		public boolean restoreBackup(String attachServer) {
			return false;
		}

		@Override
		public String toString() {
			return "Derby " + folder;
		}

		@Override
		public String getSenderName() {
			return toString();
		}
	}

	@Test
	public void listsAnAlarmLoggedToTheDatabase() throws Exception {
		TemporaryDerby db = new TemporaryDerby(folder);
		assertTrue(db.connect());

		long triggered = System.currentTimeMillis() - 60000;
		PreparedStatement ps = db.getConnection().prepareStatement("INSERT INTO alarm_log (sensor_data_channel_id, timestamp_triggered, message_triggered) VALUES (?, ?, ?)");
		ps.setInt(1, 3);
		ps.setTimestamp(2, new Timestamp(triggered));
		ps.setString(3, "Temperature above 30");
		ps.executeUpdate();
		ps.close();

		ModelUnconfirmedAlarms model = new ModelUnconfirmedAlarms();
		DialogAlarmsLog.loadLoggedAlarms(model, db, new Date(triggered - 3600000), new Date());
		db.disconnect(false);

		assertEquals(1, model.getRowCount());
		assertEquals(1, model.getValueAt(0, 0));
		assertEquals("Temperature above 30", model.getValueAt(0, 2));
	}
}
