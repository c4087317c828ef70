/*
 * Shared schema handling for MySQL: table and index creation, disconnect, a validity check and
 * labels. connect is left abstract for subclasses to open the connection. The constructor sets the
 * inherited mode to 2, the value the Derby class uses for client connections. Each call to the
 * schema method runs every statement and relies on IF NOT EXISTS, or on ignored failures, for a
 * database that already exists.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import java.sql.ResultSet;

import nl.solvotra.wisensys.sensorgraph.Debug;

public abstract class DBMySQL extends DB {

    public DBMySQL() {
        mode = 2;
    }

    @Override
    public abstract boolean connect();

    @Override
    protected boolean createDatabaseStructureIfNeeded() {

        // The key that AUTO_INCREMENT needs is left unnamed: named sensor_data_index_1, it made a new
        // database look like one with old indexes and asked the user to update it.
        insert("CREATE TABLE IF NOT EXISTS sensor_data "
                + "(sensor_data_channel_id SMALLINT UNSIGNED AUTO_INCREMENT, timestamp TIMESTAMP, sequence_number INT UNSIGNED, flags INT, type TINYINT, value DOUBLE, quality TINYINT, INDEX (sensor_data_channel_id, timestamp))", true);
        insert("CREATE TABLE IF NOT EXISTS sensor "
                + "( sensor_id INT NOT NULL, name VARCHAR(63), PRIMARY KEY (sensor_id))", true);
        // DBIndexManager looks only for sensor_data_channel_index_1, so this second unique key on
        // the same columns does not count toward its state.
        insert("CREATE TABLE IF NOT EXISTS sensor_data_channel "
                + "( sensor_data_channel_id SMALLINT UNSIGNED AUTO_INCREMENT, sensor_id INT, number SMALLINT UNSIGNED, name VARCHAR(63) NULL, PRIMARY KEY (sensor_data_channel_id), UNIQUE INDEX `sensor_data_channel_index_2` (sensor_id, number))", true);
        // On a table that already has the name column this ALTER fails and the failure is ignored,
        // so it only adds the column to older tables.
        insert("ALTER TABLE sensor_data_channel ADD COLUMN name VARCHAR(63) NULL", false);
        insert("CREATE TABLE IF NOT EXISTS user_annotation "
                + "( user_annotation_id INT AUTO_INCREMENT, sensor_data_channel_id SMALLINT, timestamp TIMESTAMP, text VARCHAR(255), PRIMARY KEY (user_annotation_id))", true);
        insert("CREATE TABLE IF NOT EXISTS alarm_log "
                + "( alarm_log_id INT AUTO_INCREMENT, sensor_data_channel_id SMALLINT, alarm_id SMALLINT, timestamp_triggered TIMESTAMP, message_triggered VARCHAR(255), "
                + "timestamp_reset TIMESTAMP, timestamp_confirmed TIMESTAMP, message_confirmed VARCHAR(255), PRIMARY KEY (alarm_log_id) )", false);

        checkDatabaseStructure();

        // Reports success regardless of what the statements did.
        return true;
    }

    /**
     * Uses the same five index names and columns as the Derby class, so DBIndexManager reads both
     * databases the same way. With recreate false, creating an index that already exists fails and
     * is ignored.
     */
    @Override
    public boolean recreateIndices(boolean recreate) {
        if (recreate) {
            // MySQL and MariaDB need the table in DROP INDEX; without it no index was dropped.
            insert("DROP INDEX sensor_data_index_1 ON sensor_data", false);
            insert("DROP INDEX sensor_data_index_2 ON sensor_data", false);
            insert("DROP INDEX sensor_data_index_3 ON sensor_data", false);
            insert("DROP INDEX sensor_index_1 ON sensor", false);
            insert("DROP INDEX sensor_data_channel_index_1 ON sensor_data_channel", false);
        }

        insert("CREATE INDEX sensor_data_index_1 ON sensor_data (sensor_data_channel_id, timestamp, value)", false);
        insert("CREATE INDEX sensor_data_index_2 ON sensor_data (sensor_data_channel_id, timestamp DESC, sequence_number)", false);
        insert("CREATE INDEX sensor_data_index_3 ON sensor_data (sensor_data_channel_id, timestamp, flags)", false);
        insert("CREATE UNIQUE INDEX sensor_index_1 ON sensor (sensor_id)", false);
        insert("CREATE UNIQUE INDEX sensor_data_channel_index_1 ON sensor_data_channel (sensor_id, number)", false);
        return true;
    }

    /**
     * checkpoint has no effect here: only the connection is closed, and any exception from close
     * is logged.
     */
    @Override
    public void disconnect(boolean checkpoint) {
        try {
            connection.close();
        } catch (Exception se) {
            Debug.println("DB: Succesfully closed: " + se.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
        }
    }
    
    @Override
    public String toString() {
        return "MySQL";
    }

    @Override
    public boolean createBackup(String path, boolean showGUIDialogs) {
        return false;
    }

    @Override
    public boolean restoreBackup(String path) {
        return false;
    }

    @Override
    public String getSenderName() {
        return this.toString();
    }

    /**
     * A non-null result from query for SELECT 1 counts as valid; any exception leaves false.
     */
    @Override
    public boolean isValid() {
        boolean valid = false;
        ResultSet rs = null;
        try {
            rs = query("SELECT 1");
            if (rs != null) {
                valid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }
}
