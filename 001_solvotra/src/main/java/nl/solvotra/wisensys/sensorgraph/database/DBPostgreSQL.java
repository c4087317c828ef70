/*
 * Connects the program to a PostgreSQL server by the same step sequence as the MariaDB class. It
 * uses its own defaults (user postgres, port 5432) and a plain URL without query options. It also
 * creates the PostgreSQL schema by running each DDL statement and ignoring its outcome, and
 * rebuilds indexes on request. It checks connection health with SELECT 1 and reports failure for
 * backup and restore.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JOptionPane;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.Job;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;

import org.postgresql.Driver;

public class DBPostgreSQL extends DB
{
	/**
	 * The driver is held as a class literal, so it is resolved at compile time instead of being
	 * looked up by name.
	 */
	public final static Class<?> DRIVER_CLIENT = Driver.class;
	
	public DBPostgreSQL()
	{
		// The inherited mode field is set before connect runs, so it is already in place during
		// the connection attempt.
		this.mode = 2;
		
		boolean connected = this.connect();
		if (!connected)
		{
			JOptionPane.showMessageDialog(
				SensorGraph.getSensorGraph(), 
				"Could not connect to database.", 
				"Database error", 
				JOptionPane.ERROR_MESSAGE
			);
		}
	}
	
	/**
	 * @see nl.solvotra.wisensys.sensorgraph.database.DB#connect()
	 */
	public boolean connect()
	{
		// The job is removed near the end of connect on every path, inside its own try.
		Job job_connectingdatabasedialog = SensorGraph.getJobDialog().createJob(Translation.get("connectingdatabasedialog_title"));
		
		Properties connectionProperties = new Properties();
		boolean proceed = true;
		boolean opened = false;
		
		// These defaults apply when a setting cannot be read or is empty. Only the port always
		// stays at its default.
		String user = "postgres";
		String password = "";
		String host = "localhost";
		String port = "5432";
		String database = "sensorgraph";
		
		// Apply user-specified user name
		try
		{
			// PostgreSQL reads the same MYSQL* setting keys as the MySQL connection, so both back
			// ends share one set of configured credentials and host.
			user = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLUSER);
		}
		catch (Exception e)
		{
			Debug.println("DB: Could not get user, falling back to 'root'", Debug.DEBUG_MASK_DB);
		}
		if (user.length() == 0)
		{
			user = "postgres";
		}
		
		// Apply user-specified password
		try
		{
			password = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLPASSWORD);
		}
		catch (Exception e)
		{
			Debug.println("DB: Could not get user, falling back to 'root'", Debug.DEBUG_MASK_DB);
		}
		
		// Apply user and password to connection
		connectionProperties.put("user", user);
		connectionProperties.put("password", password);
		
		// Apply user-specified hostname
		try
		{
			host = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLHOST);
		}
		catch (Exception e)
		{
			Debug.println("DB: Could not get host, falling back to localhost", Debug.DEBUG_MASK_DB);
		}
		if (host.length() == 0)
		{
			host = "localhost";
		}
		
		// Port setting is read but not applied; the default port is used
		try
		{
			SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLPORT);
		}
		catch (Exception e)
		{
			Debug.println("DB: Could not get port, falling back to 3306", Debug.DEBUG_MASK_DB);
		}
		if (port.length() == 0)
		{
			port = "5432";
		}
		
		// Apply user-specified database name
		try
		{
			database = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLDATABASE);
		}
		catch (Exception e)
		{
			Debug.println("DB: Could not get database name, falling back to 'sensorgraph'", Debug.DEBUG_MASK_DB);
		}
		if (database.length() == 0)
		{
			database = "sensorgraph";
		}
		
		connectionString = "jdbc:postgresql://" + host + ":" + port + "/" + database;
		
		Debug.println("DB: Trying to connect in client mode: " + connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		
		// Load driver
		if (proceed)
		{
			try
			{	
				// A driver instance is created from the class literal. An exception stops all
				// remaining steps before any existing connection is touched.
				DBPostgreSQL.DRIVER_CLIENT.newInstance();
				Debug.println("DB: Loaded driver: " + DBPostgreSQL.DRIVER_CLIENT, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
			catch (Exception e)
			{
				proceed = false;
				Debug.println("DB: Could not load driver: " + DBPostgreSQL.DRIVER_CLIENT + " - " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
		}
		
		// Try to open connection in client mode
		if (proceed)
		{
			try
			{
				// The previous connection is closed before the new one replaces it in the field.
				this.closeConnection();
				this.connection = DriverManager.getConnection(this.connectionString, connectionProperties);
				opened = true;
				Debug.println("DB: Connection opened in client mode (database exists)", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			} 
			catch (Exception e)
			{
				proceed = false;
				Debug.println("DB: Could not open connection in client mode, giving up: " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
		}
		
		// Set the database name for this connection
		if (proceed)
		{
			try
			{
				this.connection.setCatalog(database);
			}
			catch (SQLException e)
			{
				proceed = false;
				Debug.println("DB: Could not set catalog name", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
		}
		
		// Enable auto commit
		if (proceed)
		{
			try
			{
				this.connection.setAutoCommit(true);
			}
			catch (Exception e)
			{
				proceed = false;
				Debug.println("DB: Could not turn off auto commit, continuing with auto commit enabled", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
		}
		
		// Create sensor-readings table if needed
		if (proceed)
		{
			// This subclass's createDatabaseStructureIfNeeded always returns true, so this step
			// never makes connect fail.
			if (!this.createDatabaseStructureIfNeeded())
			{
				proceed = false;
			}
		}
		
		// Prepare statements
		if (proceed)
		{
			if (!this.prepareStatements())
			{
				proceed = false;
			}
		}
		
		if (proceed)
		{
			Debug.println("DB: Connection successfull", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		}
		else if (opened)
		{
			// Only a connection opened by this call is closed when a later step fails.
			this.closeConnection();
		}
		
		try
		{
			SensorGraph.getJobDialog().removeJob(job_connectingdatabasedialog);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// True only when the driver loaded, the connection opened, and all configuration and
		// preparation steps succeeded.
		return proceed;
	}
	
	/**
	 * Runs each DDL statement in turn and ignores every result, so statements that fail because a
	 * table, sequence or index already exists do not stop the ones after them. It then checks the
	 * table structure and reports success unconditionally.
	 */
	protected boolean createDatabaseStructureIfNeeded()
	{
		// sensor_data has no primary key. Timestamps default to 1970-01-01 00:00:00 without a time
		// zone, and the index that follows covers lookups by channel and time.
		this.insert("CREATE TABLE sensor_data (sensor_data_channel_id integer NOT NULL,\"timestamp\" timestamp without time zone NOT NULL DEFAULT '1970-01-01 00:00:00'::timestamp without time zone,sequence_number bigint,flags integer,\"type\" smallint,\"value\" double precision,quality smallint)WITH (OIDS=FALSE);", false);
		this.insert("CREATE INDEX sensor_data_index_1 ON sensor_data USING btree (sensor_data_channel_id, \"timestamp\");", false);
		this.insert("CREATE TABLE sensor ( sensor_id bigint NOT NULL, \"name\" character varying(63), CONSTRAINT sensor_pkey PRIMARY KEY (sensor_id) )", false);
		// Each sequence is created before the table whose column default calls nextval on it,
		// because PostgreSQL resolves the sequence name when the table is created.
		this.insert("CREATE SEQUENCE sensor_data_channel_seq1 START 1", false);
		this.insert("CREATE TABLE sensor_data_channel ( sensor_data_channel_id integer PRIMARY KEY DEFAULT nextval('sensor_data_channel_seq1'), sensor_id bigint, \"number\" smallint, \"name\" character varying(63), CONSTRAINT sensor_data_channel_index_2 UNIQUE (sensor_id, number) )", false);
		// This adds the name column to an existing sensor_data_channel table that lacks it. Where
		// the column is already present, as after the CREATE above, PostgreSQL rejects the
		// statement and the ignored result lets setup continue.
		this.insert("ALTER TABLE sensor_data_channel ADD COLUMN \"name\" character varying(63)", false);
		this.insert("CREATE SEQUENCE user_annotation_seq1 START 1", false);
		this.insert("CREATE TABLE user_annotation ( user_annotation_id integer PRIMARY KEY DEFAULT nextval('user_annotation_seq1'), sensor_data_channel_id smallint, \"timestamp\" timestamp without time zone NOT NULL DEFAULT '1970-01-01 00:00:00'::timestamp without time zone, \"text\" character varying(255) )", false);
		this.insert("CREATE SEQUENCE alarm_log_seq1 START 1", false);
		this.insert("CREATE TABLE alarm_log ( alarm_log_id integer PRIMARY KEY DEFAULT nextval('alarm_log_seq1'), sensor_data_channel_id smallint, alarm_id smallint, timestamp_triggered timestamp without time zone NOT NULL DEFAULT '1970-01-01 00:00:00'::timestamp without time zone, message_triggered VARCHAR(255), timestamp_reset timestamp without time zone, timestamp_confirmed timestamp without time zone, message_confirmed VARCHAR(255))", false);
		
		// Check table structure
		this.checkDatabaseStructure();
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see nl.solvotra.wisensys.sensorgraph.database.DB#recreateIndices(boolean)
	 */
	public boolean recreateIndices(boolean dropIndices)
	{
		// Dropping first frees the index names so that the CREATE statements below can succeed.
		// Drops of indexes that do not exist simply fail, and their results are ignored.
		if (dropIndices)
		{
			// sensor_data_index_1 may already exist from schema creation with only channel and
			// timestamp columns. Without dropIndices, the CREATE below fails on the name and the
			// older definition stays.
			this.insert("DROP INDEX sensor_data_index_1", false);
			this.insert("DROP INDEX sensor_data_index_2", false);
			this.insert("DROP INDEX sensor_data_index_3", false);
			this.insert("DROP INDEX sensor_index_1", false);
			this.insert("DROP INDEX sensor_data_channel_index_1", false);
		}
		
		// Create new indices
		this.insert("CREATE INDEX sensor_data_index_1 ON sensor_data (sensor_data_channel_id, timestamp, value)", false);
		this.insert("CREATE INDEX sensor_data_index_2 ON sensor_data (sensor_data_channel_id, timestamp DESC, sequence_number)", false);
		this.insert("CREATE INDEX sensor_data_index_3 ON sensor_data (sensor_data_channel_id, timestamp, flags)", false);
		this.insert("CREATE UNIQUE INDEX sensor_index_1 ON sensor (sensor_id)", false);
		this.insert("CREATE UNIQUE INDEX sensor_data_channel_index_1 ON sensor_data_channel (sensor_id, number)", false);
		// The individual statement results are not checked, so this always reports success.
		return true;
	}
	
	@Override
	public void disconnect(boolean disableTransaction)
	{
		try
		{
			// disableTransaction plays no part here; the connection is closed, and an exception is
			// only logged.
			this.connection.close();
		}
		catch (Exception e)
		{
			Debug.println("DB: Succesfully closed: " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		}
	}
	
	public String toString()
	{
		// This label also serves as the sender name through getSenderName.
		return "PostgreSQL";
	}
	
	public boolean createBackup(String path, boolean compress)
	{
		// Backups are not supported for this back end, so the method always returns false.
		return false;
	}
	
	public boolean restoreBackup(String path)
	{
		// Restore always returns false for this back end.
		return false;
	}
	
	@Override
	public boolean isValid()
	{
		// The connection counts as valid if query returns any non-null object for SELECT 1. Any
		// exception prints its stack trace and yields false.
		boolean valid = false;
		Object result = null;
		try
		{
			result = this.query("SELECT 1");
			if (result != null)
			{
				valid = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			valid = false;
		}
		return valid;
	}
	
	@Override
	public String getSenderName()
	{
		return this.toString();
	}
}
