/*
 * Opens a database connection through the MariaDB JDBC driver as a DBMySQL subclass, connecting
 * from the constructor and showing an error dialog if that fails. connect reads user, password,
 * host, port and database name from the application settings, then builds the JDBC URL. It then
 * loads the driver, replaces any earlier connection, sets the catalog and auto-commit, creates the
 * schema and prepares statements. Each step runs only if every earlier one succeeded, and a job
 * stays in the job dialog for the whole attempt.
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

public class DBMySQLMariaDB extends DBMySQL
{
	public final static String DRIVER_CLIENT = "org.mariadb.jdbc.Driver";
	
	public DBMySQLMariaDB()
	{
		// Connecting here means that once the constructor returns, the object holds a working
		// connection or the user has seen the error dialog.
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
		// The job is removed at the end of the method, and there is no early return, so it leaves
		// the dialog on both success and failure.
		Job job_connectingdatabasedialog = SensorGraph.getJobDialog().createJob(Translation.get("connectingdatabasedialog_title"));
		
		Properties connectionProperties = new Properties();
		// proceed gates every later step, and the method returns it. opened records whether a new
		// connection exists that must be closed if a later step fails.
		boolean proceed = true;
		boolean opened = false;
		
		// These defaults are kept when reading a setting throws.
		String user = "root";
		String password = "";
		String host = "localhost";
		String port = "3306";
		String database = "sensorgraph";
		
		// Apply user-specified user name
		try
		{
			user = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLUSER);
		}
		catch (Exception e)
		{
			Debug.println("DB: Could not get user, falling back to 'root'", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		}
		// An empty setting also falls back, so a user setting of "" becomes "root". Host, port and
		// database are handled the same way below.
		if (user.length() == 0)
		{
			user = "root";
		}
		
		// Apply user-specified password
		try
		{
			// Unlike the other settings, the password gets no substitute when the stored value is
			// empty; it is passed on exactly as read.
			password = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLPASSWORD);
		}
		catch (Exception e)
		{
			Debug.println("DB: Could not get user, falling back to 'root'", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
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
			Debug.println("DB: Could not get host, falling back to localhost", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		}
		if (host.length() == 0)
		{
			host = "localhost";
		}
		
		// Apply user-specified port
		try
		{
			port = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLPORT);
		}
		catch (Exception e)
		{
			Debug.println("DB: Could not get port, falling back to 3306", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		}
		if (port.length() == 0)
		{
			port = "3306";
		}
		
		// Apply user-specified database name
		try
		{
			database = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLDATABASE);
		}
		catch (Exception e)
		{
			Debug.println("DB: Could not get database name, falling back to 'sensorgraph'", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		}
		if (database.length() == 0)
		{
			database = "sensorgraph";
		}
		
		connectionString = "jdbc:mysql://" + host + ":" + port + "/" + database + "?";
		connectionString += "allowMultiQueries=false&";
		connectionString += "dumpQueriesOnException=true&";
		connectionString += "tcpKeepAlive=true&";
		Debug.println("DB: Trying to connect in client mode: " + connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		
		// Load driver
		if (proceed)
		{
			try
			{	
				// Class.forName loads and initializes the driver class, which is how JDBC drivers
				// register with DriverManager. If this fails, no later step runs and any existing
				// connection is left as it was.
				Class.forName(DBMySQLMariaDB.DRIVER_CLIENT).newInstance();
				Debug.println("DB: Loaded driver: " + DBMySQLMariaDB.DRIVER_CLIENT, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
			catch (Exception e)
			{
				proceed = false;
				Debug.println("DB: Could not load driver: " + DBMySQLMariaDB.DRIVER_CLIENT + " - " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
		}
		
		// Try to open connection in client mode
		if (proceed)
		{
			try
			{
				// Any previous connection is closed before the field is overwritten, so calling
				// connect again does not leave the old one open.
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
			// Schema creation and statement preparation run only once the connection has been
			// opened and configured. A false result from either one fails the whole connect.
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
			// A connection is closed only if this call opened one; a failure before opening leaves
			// nothing new to close.
			this.closeConnection();
		}
		
		try
		{
			// This is in its own try so that a failure while removing the job cannot change the
			// returned result.
			SensorGraph.getJobDialog().removeJob(job_connectingdatabasedialog);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Returns true only when every step from driver loading to statement preparation
		// succeeded.
		return proceed;
	}
}
