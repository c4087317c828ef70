/*
 * Connects the application to an Apache Derby database, either in-process (then also serving it on
 * TCP port 1527) or as a network client of a server at the configured host on that port. The
 * embedded attempt comes first unless the settings ask for client first, and an SQLException there
 * falls back to client mode. connect runs its steps in a fixed order (driver load, connection,
 * catalog, auto-commit, table creation, prepareStatements) and stops at the first error. The
 * connection, mode and connection string are fields inherited from DB that the other methods
 * reuse. Backups call Derby's backup procedure under LOCK_BACKUP, so a backup started while
 * another runs is refused.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.Job;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorGraphEvent;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.database.backup.DatabaseBackupDispatcher;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.jdbc.ClientDriver;
import org.apache.derby.jdbc.EmbeddedDriver;

public class DBApacheDerby extends DB {

    /**
     * Driver that talks to a Derby network server over TCP; it is loaded only for client mode
     * (mode 2).
     */
    public static final Class<?> DRIVER_CLIENT = ClientDriver.class;
    /**
     * Embedded driver, which runs the Derby engine inside this JVM; it is loaded only for mode 1.
     */
    public static final Class<?> DRIVER_SERVER = EmbeddedDriver.class;
    /**
     * Static, so one is shared by every instance; it is set only after an embedded connection
     * opens, when this process starts serving the database to network clients.
     */
    private static NetworkServerControl server = null;

    /**
     * Connects at once. On failure the user gets an error dialog over the main window, but the
     * object is still created.
     */
    public DBApacheDerby() {
        if (!connect()) {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), "Could not connect to database.", "Database error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @return indication if the connection was set up succesfully
     */
    @Override
    public final boolean connect() {
        // The job is shown in the job dialog while connecting and is removed at the end whatever
        // the outcome.
        Job connectingDatabaseJob = SensorGraph.getJobDialog().createJob(Translation.get("connectingdatabasedialog_title"));
        Properties props = new Properties();
        // LOGMODE is stored as an int and mapped to a connection mode here.
        DatabaseConnectionMode dbConnectionMode = DatabaseConnectionMode.getMode(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.LOGMODE));
        boolean error = false;
        boolean opened = false;

        switch (dbConnectionMode) {
            // Any mode other than TRY_CLIENT_FIRST falls through to the embedded attempt (mode 1),
            // while mode 2 skips straight to client mode.
            default:
            case TRY_EMBEDDED_FIRST:
                mode = 1;
                break;
            case TRY_CLIENT_FIRST:
                mode = 2;
                break;
        }

        // The same credentials are used for both the embedded and the client connection.
        props.put("user", "sensorgraph");
        props.put("password", "DB_PASSWORD_PLACEHOLDER");

        // Performance
        System.setProperty("derby.language.logQueryPlan", "false");
        // Pagecache
        System.setProperty("derby.storage.pageCacheSize", "256"); // Default 1000
        // These are set before the embedded driver is loaded below, so they are in place when the
        // engine boots. With 256 pages of 16384 bytes the page cache holds 4,194,304 bytes, about
        // the same as the default 1000 pages of 4096 bytes (4,096,000 bytes), but in larger pages.
        System.setProperty("derby.storage.pageSize", "16384"); // Default 4096

        // Only if we try the embedded
        if (!error && mode == 1) {
            // Backslashes become forward slashes, so a LOGPATH of C:\data\logs yields
            // jdbc:derby:C:/data/logs/SENSORGRAPH;create=true. create=true makes Derby create the
            // database when it is absent.
            String path = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGPATH).replaceAll("\\\\", "/");
            connectionString = "jdbc:derby:" + path + "/" + "SENSORGRAPH" + ";create=true";
            Debug.println("DB: Trying to connect in server/embedded mode: " + connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
            try {
                // Instantiating the class loads it, and a JDBC driver registers itself with
                // DriverManager when loaded, which the getConnection call below relies on.
                DRIVER_SERVER.newInstance();
                Debug.println("DB: Loaded driver: " + DRIVER_SERVER, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
            } catch (Exception ex) {
                error = true;
                Debug.println("DB: Could not load driver: " + DRIVER_SERVER + " - " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
            }

            if (!error) {
                try {
                    // closeConnection runs before each attempt, so a reconnect replaces the
                    // earlier connection instead of leaving it open.
                    closeConnection();
                    connection = DriverManager.getConnection(connectionString, props);
                    opened = true;
                    Debug.println("DB: Connection opened in server/embedded mode (database exists)", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                } catch (SQLException ex) {
                    // An SQLException switches to client mode instead of failing, while any other
                    // exception ends connect with an error.
                    mode = 2;
                    Debug.println("DB: Could not connect in server/embedded mode, will try client mode: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                } catch (Exception ex) {
                    error = true;
                    Debug.println("DB: Could not connect in server/embedded mode, giving up: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                }
            }
        }

        // Only if we try the client
        if (!error) {
            // Mode 2 is reached either from the settings or from the embedded fallback above.
            if (mode == 2) {
                String host = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGHOST);
                String path = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGPATH).replaceAll("\\\\", "/");
                connectionString = "jdbc:derby://" + host + ":1527/" + path + "/" + "SENSORGRAPH" + ";create=true";
                Debug.println("DB: Trying to connect in client mode: " + connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                try {
                    DRIVER_CLIENT.newInstance();
                    Debug.println("DB: Loaded driver: " + DRIVER_CLIENT, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                } catch (Exception ex) {
                    error = true;
                    Debug.println("DB: Could not load driver: " + DRIVER_CLIENT + " - " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                }
                if (!error) {
                    try {
                        closeConnection();
                        connection = DriverManager.getConnection(connectionString, props);
                        opened = true;
                        Debug.println("DB: Connection opened in client mode (database exists)", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                    } catch (Exception ex) {
                        // Unlike the embedded attempt, a client failure has no further fallback.
                        error = true;
                        Debug.println("DB: Could not open connection in client mode, giving up", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                    }
                }
            } else {
                try {
                    // Reached only when the embedded connection opened. The engine in this JVM is
                    // then offered on every local address at port 1527, the port client mode
                    // connects to, so other processes can use the same database; a null console
                    // writer turns off the server's console output.
                    server = new NetworkServerControl(InetAddress.getByName("0.0.0.0"), 1527);
                    server.start(null);
                    Debug.println("DB: Network Server started", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                } catch (Exception ex) {
                    // We don't result in an error, it's not fatal.
                    Debug.println("DB: Could not start Network Server: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                }
            }
        }

        if (!error) {
            try {
                connection.setCatalog("SENSORGRAPH");
            } catch (SQLException ex) {
                // A catalog failure counts as fatal, like every other setup step.
                error = true;
                Debug.println("DB: Could not set catalog name", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
            }
        }

        if (!error) {
            try {
                connection.setAutoCommit(true);
            } catch (Exception ex) {
                error = true;
                Debug.println("DB: Could not turn off auto commit, continuing with auto commit enabled", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
            }
        }
        if (!error) {
            // This class's createDatabaseStructureIfNeeded always returns true, so at this stage
            // only prepareStatements can fail.
            if (!createDatabaseStructureIfNeeded()) {
                error = true;
            }
        }
        if (!error) {
            if (!prepareStatements()) {
                error = true;
            }
        }
        if (!error) {
            Debug.println("DB: Connection successfull", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
        } else if (opened) {
            closeConnection();
        }

        try {
            // Job removal is guarded on its own, so a dialog problem cannot change the result of
            // connect.
            SensorGraph.getJobDialog().removeJob(connectingDatabaseJob);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return !error;
    }

    @Override
    protected boolean createDatabaseStructureIfNeeded() {
        // Every statement runs on each connect and the result of insert is ignored. On an existing
        // database each CREATE TABLE fails because the table exists, and the ALTER succeeds only
        // on a sensor_data_channel table that still lacks the name column.
        insert("CREATE TABLE sensor_data "
                + "(sensor_data_channel_id SMALLINT, timestamp TIMESTAMP, sequence_number INT, flags INT, type CHAR(1) FOR BIT DATA, value DOUBLE, quality CHAR(1) FOR BIT DATA )", false);
        insert("CREATE TABLE sensor "
                + "( sensor_id INT NOT NULL, name VARCHAR(63) )", false);
        // As a SMALLINT identity starting at 1, channel ids run from 1 up to 32767.
        insert("CREATE TABLE sensor_data_channel "
                + "( sensor_data_channel_id SMALLINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) PRIMARY KEY, sensor_id INT, number SMALLINT, name VARCHAR(63) )", false);
        insert("ALTER TABLE sensor_data_channel ADD COLUMN name VARCHAR(63)", false);
        insert("CREATE TABLE user_annotation "
                + "( user_annotation_id INT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) PRIMARY KEY, sensor_data_channel_id SMALLINT, timestamp TIMESTAMP, text VARCHAR(255) )", false);
        insert("CREATE TABLE alarm_log "
                + "( alarm_log_id INT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) PRIMARY KEY, sensor_data_channel_id SMALLINT, alarm_id SMALLINT, timestamp_triggered TIMESTAMP, message_triggered VARCHAR(255), "
                + "timestamp_reset TIMESTAMP, timestamp_confirmed TIMESTAMP, message_confirmed VARCHAR(255) )", false);

        checkDatabaseStructure();

        // Reports success regardless of what the statements did.
        return true;
    }

    /**
     * With recreate, the five indexes are dropped first. Without it, CREATE INDEX on an existing
     * index fails and is ignored, so only missing indexes are added. These are the names that
     * DBIndexManager.INDEXES checks.
     */
    @Override
    public boolean recreateIndices(boolean recreate) {

        if (recreate) {
            insert("DROP INDEX sensor_data_index_1", false);
            insert("DROP INDEX sensor_data_index_2", false);
            insert("DROP INDEX sensor_data_index_3", false);
            insert("DROP INDEX sensor_index_1", false);
            insert("DROP INDEX sensor_data_channel_index_1", false);
        }

        insert("CREATE INDEX sensor_data_index_1 ON sensor_data (sensor_data_channel_id, timestamp, value)", false);
        insert("CREATE INDEX sensor_data_index_2 ON sensor_data (sensor_data_channel_id, timestamp DESC, sequence_number)", false);
        insert("CREATE INDEX sensor_data_index_3 ON sensor_data (sensor_data_channel_id, timestamp, flags)", false);
        // The unique indexes require sensor_id to be unique in sensor and each (sensor_id, number)
        // pair to be unique in sensor_data_channel; if duplicates already exist, creation fails
        // and is ignored.
        insert("CREATE UNIQUE INDEX sensor_index_1 ON sensor (sensor_id)", false);
        insert("CREATE UNIQUE INDEX sensor_data_channel_index_1 ON sensor_data_channel (sensor_id, number)", false);
        return true;
    }

    @Override
    public void disconnect(boolean checkpoint) {
        try {
            connection.close();
            if (checkpoint) {
                // A URL with no database name and shutdown=true shuts down the whole Derby engine
                // in this JVM. Derby signals a successful shutdown by throwing an SQLException,
                // hence the success text in the catch, which also receives any exception from
                // close.
                DriverManager.getConnection("jdbc:derby:;shutdown=true");
            }
        } catch (Exception se) {
            Debug.println("DB: Succesfully closed: " + se.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
        }
    }

    @Override
    public String toString() {
        return "Apache Derby/JavaDB";
    }

    @Override
    public boolean createBackup(final String path, final boolean showGUIDialogs) {
        // Derby's SYSCS_UTIL.SYSCS_BACKUP_DATABASE copies the open database into the given
        // directory while it stays online. Returns true only when the procedure ran without an
        // exception.
        boolean success = false;
        try {
            // tryLock does not wait: if another thread holds LOCK_BACKUP, the call reports a
            // pending backup and returns false.
            if (LOCK_BACKUP.tryLock()) {
                // With no connection, nothing runs and false is returned without any message.
                if (connection != null) {
                    CallableStatement cStmt;
                    cStmt = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
                    try {
                        cStmt.setString(1, path);
                        cStmt.execute();
                    } finally {
                        cStmt.close();
                    }
                    success = true;

                    // The timestamp and the event are recorded only after the procedure has
                    // succeeded.
                    DatabaseBackupDispatcher.setLastSuccessfullBackupTimestamp(System.currentTimeMillis());
                    SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.DATABASE_BACKUP_CREATED);

                    Debug.println("DB: Database backup created successfully.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                    PanelSystem.addEventMessage(EventMessage.createEventMessage(this, EventMessageType.INFORMATION, Translation.get("databasebackup"), Translation.get("db_backupsuccessful")));
                    if (showGUIDialogs) {
                        // invokeLater shows the dialog on the Swing event thread and lets this
                        // method return without waiting for the user to close it.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("db_backupsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
                            }
                        });
                    }
                }
            } else {
                Debug.println("DB: Database backup not created, because a backup is already pending.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
                PanelSystem.addEventMessage(EventMessage.createEventMessage(this, EventMessageType.ERROR, Translation.get("databasebackup"), Translation.get("db_backuppending")));
                if (showGUIDialogs) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("db_backuppending"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        } catch (final Exception ex) {
            Debug.println("DB: Could not create database backup: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
            PanelSystem.addEventMessage(EventMessage.createEventMessage(this, EventMessageType.ERROR, Translation.get("databasebackup"), Translation.get("db_backupcouldnotcreate") + ": " + ex.getMessage()));
            if (showGUIDialogs) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("db_backupcouldnotcreate") + ": " + ex.getMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        } finally {
            // Unlocks only when this thread acquired the lock, so a call refused by tryLock does
            // not release a lock that another thread holds.
            if (LOCK_BACKUP.isHeldByCurrentThread()) {
                LOCK_BACKUP.unlock();
            }
        }
        return success;
    }

    @Override
    public boolean restoreBackup(String path) {
        return false;
    }

    @Override
    public String getSenderName() {
        return this.toString();
    }

    @Override
    public boolean isValid() {
        boolean valid = false;
        try {
            // A timeout of 0 means the JDBC check has no time limit. Any exception, including one
            // from a null connection, yields false.
            valid = this.connection.isValid(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }
}
