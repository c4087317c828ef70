/*
 * Base class for the application's database back ends. It holds one JDBC connection, prepares the
 * shared queries on it, and maps sensors and their data channels to rows of the sensor,
 * sensor_data_channel, sensor_data, user_annotation and alarm_log tables. Each prepared statement
 * has its own monitor object and the ad-hoc inserts share UPDATE_LOCK, so threads can use
 * different statements in parallel while binding and executing one statement stays a single step.
 * Storing a value resolves the channel's database id through getSensorDataTypeID and getSensor,
 * which create the sensor and its channels the first time they are seen; the read methods use the
 * id that this resolution stored on the DataChannel. Every execution path fires
 * ACCESS_EVENT_DISPATCHER first, and getDatabase builds the concrete subclass named by the
 * application settings.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Alarm;
import nl.solvotra.wisensys.sensorgraph.BoundryValues;
import nl.solvotra.wisensys.sensorgraph.DatabaseType;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessageSender;
import nl.solvotra.wisensys.sensorgraph.LogSensorDatabaseItem;
import nl.solvotra.wisensys.sensorgraph.LogValueSimple;
import nl.solvotra.wisensys.sensorgraph.LoggedAlarm;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.exception.NoGapException;
import nl.solvotra.wisensys.sensorgraph.exception.NoGapValueException;
import nl.solvotra.wisensys.sensorgraph.graph.GraphPointerAnnotation;

/**
 * Abstract class for the different type og supported types of database
 * 
 *
 */
public abstract class DB implements EventMessageSender {	
	/**
	 * Shared by all DB instances because it is static. Every path below that runs SQL calls
	 * fireDatabaseAccessPerformed on it just before executing, so it is told of each database hit.
	 */
	public static final DatabaseAccessEventDispatcher ACCESS_EVENT_DISPATCHER = new DatabaseAccessEventDispatcher();
	
	public static final String DATABASE_NAME = "SENSORGRAPH";
	public static final int GAP_SEARCH_MAX_DAYS = 8;
	
	public static final int MODE_NETWORK_SERVER = 1;
	public static final int MODE_NETWORK_CLIENT = 2;
	public static final String PAGE_CACHE_SIZE = "256";
	public static final String PAGE_SIZE = "16384";
	public static final String LOG_QUERY_PLAN = "false";

	/**
	 * These locks are created fair (constructor argument true), so waiting threads acquire them in
	 * arrival order. Being static, they are shared by every DB instance.
	 */
	public static final ReentrantLock LOCK_BACKUP = new ReentrantLock(true);
	public static final ReentrantLock LOCK = new ReentrantLock(true);
	public static final ReentrantLock LOCK_INSERT = new ReentrantLock(true);
	/**
	 * The number of attempts addValues makes for one value before it gives up and returns false.
	 */
	public static final int INSERT_RETRIES = 3;
	public static final long INSERT_RETRIES_DELAY = 100;
	/**
	 * When true, addValues returns false at once without writing anything. It is volatile, so a
	 * change made on one thread is seen by inserting threads without extra locking.
	 */
	public static volatile boolean READONLY = false;
	
	protected int mode = MODE_NETWORK_SERVER;
	protected Connection connection;
	/**
	 * It is volatile, so a value written by one thread is visible to other threads without taking
	 * a lock.
	 */
	protected volatile String connectionString = "";
	
	// prepared statements
	protected PreparedStatement PS_SELECT_AVERAGE_DATA;
	/**
	 * Each of these fields stays null until prepareStatements succeeds for it on the current
	 * connection. Each is reused across calls, and its parameters must only be bound and executed
	 * while the matching *_LOCK monitor below is held.
	 */
	protected PreparedStatement PS_SELECT_DATA;
	protected PreparedStatement PS_SELECT_FLAGS_SUM;
	protected PreparedStatement PS_SELECT_GAP_END;
	protected PreparedStatement PS_SELECT_GAP_START;	
	protected PreparedStatement PS_SELECT_LOWEST_DATA;
	protected PreparedStatement PS_SELECT_HIGHEST_DATA;
	protected PreparedStatement PS_SELECT_LOG_SENSORS_FROM_DATA_TABLE;
	protected PreparedStatement PS_SELECT_LOG_SENSORS;
	protected PreparedStatement PS_SELECT_USER_ANNOTATIONS;
	protected PreparedStatement PS_SELECT_SENSOR_ID;
	protected PreparedStatement PS_UPDATE_SENSOR_NAME;
	protected PreparedStatement PS_SELECT_DATABASE_SENSORS;
	protected PreparedStatement PS_SELECT_SENSOR_DATA_CHANNEL_ID;
	protected PreparedStatement PS_SELECT_SENSOR_DATA_CHANNEL_IDS;
	
	/**
	 * These empty arrays serve only as monitors, one per prepared statement. PS_SELECT_GAP_LOCK
	 * covers both gap statements because logGetGap runs them back to back, and the second one is
	 * bound with a value read from the first.
	 */
	protected byte[] PS_SELECT_AVERAGE_DATA_LOCK = new byte[0];
	protected byte[] PS_SELECT_DATA_LOCK = new byte[0];
	protected byte[] PS_SELECT_FLAGS_SUM_LOCK = new byte[0];
	protected byte[] PS_SELECT_GAP_LOCK = new byte[0];
	protected byte[] PS_SELECT_LOWEST_DATA_LOCK = new byte[0];
	protected byte[] PS_SELECT_HIGHEST_DATA_LOCK = new byte[0];
	protected byte[] PS_SELECT_LOG_SENSORS_FROM_DATA_TABLE_LOCK = new byte[0];
	protected byte[] PS_SELECT_LOG_SENSORS_LOCK = new byte[0];
	protected byte[] PS_SELECT_USER_ANNOTATIONS_LOCK = new byte[0];
	protected byte[] PS_SELECT_SENSOR_ID_LOCK = new byte[0];
	protected byte[] PS_UPDATE_SENSOR_NAME_LOCK = new byte[0];
	protected byte[] PS_SELECT_DATABASE_SENSORS_LOCK = new byte[0];
	protected byte[] PS_SELECT_SENSOR_DATA_CHANNEL_ID_LOCK = new byte[0];
	protected byte[] PS_SELECT_SENSOR_DATA_CHANNEL_IDS_LOCK = new byte[0];
	/**
	 * addValues holds this lock around its whole retry loop, so value inserts run one at a time.
	 */
	protected byte[] PS_INSERT_SENSOR_DATA_LOCK = new byte[0];
	
	/**
	 * This lock serialises insert and insertWithText. updateOrDelete, query and update do not take
	 * it.
	 */
	protected byte[] UPDATE_LOCK = new byte[0];

	
	public DB() {}
	
	
	
	
	
	/*
	 * GENERAL DATABASE METHODS
	 */
	/**
	 * Try to connect to the database
	 * @return	<b>true</b> if connection to database was successfull, otherwise <b>false</b>
	 */
	public abstract boolean connect();


	
	/**
	 * Close the connection with the database
	 */
	public abstract void disconnect(boolean updateDatabaseSettingsTables);
	
	
	
	/**
	 * Closes the connection held from an earlier or failed connect, if any. A failure to close is
	 * only logged.
	 */
	protected void closeConnection()
	{
		if (this.connection != null)
		{
			try
			{
				// Nothing here sets the field to null, so after this call it still refers to the
				// closed connection.
				this.connection.close();
			}
			catch (Exception e)
			{
				Debug.println("DB: Could not close connection: " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
		}
	}
	
	
	
	/**
	 * Creates the database schema
	 * @return	true is success, otherwise false
	 */
	protected abstract boolean createDatabaseStructureIfNeeded();
	
	
	
	/**
	 * Prepares statements
	 * @return	true is success, otherwise false
	 */
	protected boolean prepareStatements() {
		// Each statement is prepared inside its own lock, so a thread still executing the old
		// statement finishes before the field is replaced. The method stops at the first failure
		// and returns false; that statement and every later one keep their previous value, which
		// is null on a first run.
		try {
			synchronized (PS_SELECT_AVERAGE_DATA_LOCK) {
				PS_SELECT_AVERAGE_DATA = connection.prepareStatement("SELECT avg(value) AS v " +
																  "FROM sensor_data " +
																  "WHERE sensor_data_channel_id = ? " +
																  "AND timestamp >= ? " +
																  "AND timestamp < ? ");
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_AVERAGE_DATA: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_HIGHEST_DATA_LOCK) {
				PS_SELECT_HIGHEST_DATA = connection.prepareStatement("SELECT timestamp, value, flags " +
																 "FROM sensor_data " +
																 "WHERE sensor_data_channel_id = ? " +
																 "AND timestamp >= ? " +
																 "AND timestamp < ? " +
																 "ORDER BY value DESC ");
				// Only the top row is fetched. With values sorted in descending order, that row is
				// the maximum within the half-open interval [start, end).
				PS_SELECT_HIGHEST_DATA.setMaxRows(1);
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_HIGHEST_DATA: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_LOWEST_DATA_LOCK) {
				PS_SELECT_LOWEST_DATA = connection.prepareStatement("SELECT timestamp, value, flags " +
																"FROM sensor_data " +
																"WHERE sensor_data_channel_id = ? " +
																"AND timestamp >= ? " +
																"AND timestamp < ? " +
																"ORDER BY value ASC ");
				// Only the top row is fetched. With values sorted in ascending order, that row is
				// the minimum within [start, end).
				PS_SELECT_LOWEST_DATA.setMaxRows(1);
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_LOWEST_DATA: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_FLAGS_SUM_LOCK) {
				// Each distinct flags value comes back once, and logGetFlagsSum ORs them together.
				PS_SELECT_FLAGS_SUM = connection.prepareStatement("SELECT DISTINCT flags " +
															  "FROM sensor_data " +
															  "WHERE sensor_data_channel_id = ? " +
															  "AND timestamp >= ? " +
															  "AND timestamp < ? ");
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_FLAGS_SUM: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_LOG_SENSORS_FROM_DATA_TABLE_LOCK) {
				// Unlike the other range queries, both bounds here are inclusive. The join with
				// sensor_data lists only channels that have at least one value in the range.
				// Ordering by sensor id and then channel number lets the reader group consecutive
				// rows into one item per sensor.
				PS_SELECT_LOG_SENSORS_FROM_DATA_TABLE = connection.prepareStatement(
					"SELECT DISTINCT sensor_data_channel.sensor_data_channel_id, sensor_data_channel.number, sensor.sensor_id, sensor.name " +
					"FROM sensor, sensor_data_channel, sensor_data " +
					"WHERE sensor.sensor_id = sensor_data_channel.sensor_id " +	
					"AND sensor_data_channel.sensor_data_channel_id = sensor_data.sensor_data_channel_id " +
					"AND timestamp >= ? " +
					"AND timestamp <= ? " +
					"ORDER BY sensor.sensor_id, sensor_data_channel.number"
				);
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_LOG_SENSORS: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_LOG_SENSORS_LOCK) {
				// This statement returns the same columns as the previous one but without the data
				// join, so channels that have no stored values are listed too.
				PS_SELECT_LOG_SENSORS = connection.prepareStatement(
					"SELECT DISTINCT sensor_data_channel.sensor_data_channel_id, sensor_data_channel.number, sensor.sensor_id, sensor.name " +
					"FROM sensor, sensor_data_channel " +
					"WHERE sensor.sensor_id = sensor_data_channel.sensor_id " +
					"ORDER BY sensor.sensor_id, sensor_data_channel.number"
				);
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_LOG_SENSORS: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}	
		
		try {
			synchronized (PS_SELECT_DATA_LOCK) {
				// Sorting by sequence_number after timestamp gives rows with equal timestamps a
				// stable order.
				PS_SELECT_DATA = connection.prepareStatement("SELECT timestamp, sequence_number, flags, value " +	
														   "FROM sensor_data " +
														   "WHERE sensor_data_channel_id = ? " +
														   "AND timestamp >= ? " +
														   "AND timestamp < ? " +
														   "ORDER BY timestamp, sequence_number");
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_DATA: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_GAP_LOCK) {
				// Finds the latest row at or before the given time whose flags exceed 127 and
				// whose sequence number lies in the window below gapStart. Parameters 2 to 4 all
				// take gapStart. For gapStart = 10 the window is -32757 to 9, plus every number
				// from 32778 upward, so numbers on the far side of a wrap count as earlier.
				PS_SELECT_GAP_START = connection.prepareStatement("SELECT timestamp, sequence_number " +
															  "FROM sensor_data " +
															  "WHERE sensor_data_channel_id = ? " +
															  "AND ((sequence_number >= (? - 32767) AND sequence_number < ?) OR (sequence_number >= (? + 32768))) " +
															  "AND timestamp <= ? " +
															  "AND flags > 127 " +
															  "ORDER BY timestamp DESC " );
				PS_SELECT_GAP_START.setMaxRows(1);
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_GAP_START: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_GAP_LOCK) {
				// This mirrors the start query: it finds the earliest flagged row strictly after
				// the given time whose sequence number is above gapStart by at most 32767, or at
				// most gapStart - 32768. For gapStart = 40000 that means 40001 to 72767, plus
				// every number up to 7232.
				PS_SELECT_GAP_END = connection.prepareStatement("SELECT timestamp, sequence_number " +
															"FROM sensor_data " +
															"WHERE sensor_data_channel_id = ? " +
															"AND ((sequence_number > ? AND sequence_number <= (? + 32767)) OR (sequence_number <= (? - 32768))) " +
															"AND timestamp > ? " +
															"AND flags > 127 " +
															"ORDER BY timestamp ASC " );
				PS_SELECT_GAP_END.setMaxRows(1);
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_GAP_END: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_USER_ANNOTATIONS_LOCK) {
				PS_SELECT_USER_ANNOTATIONS = connection.prepareStatement("SELECT timestamp, text " +
																	   "FROM user_annotation " +
																	   "WHERE sensor_data_channel_id = ? " +
																	   "AND timestamp >= ? " +
																	   "AND timestamp < ? ");
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_GET_USER_ANNOTATIONS: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_UPDATE_SENSOR_NAME_LOCK) {
				PS_UPDATE_SENSOR_NAME = connection.prepareStatement("UPDATE sensor " +
																  "SET name = ? " +
																  "WHERE sensor_id = ? ");
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_UPDATE_SENSOR_NAME: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_SENSOR_ID_LOCK) {
				PS_SELECT_SENSOR_ID = connection.prepareStatement("SELECT sensor_id " +
																"FROM sensor " +
																"WHERE sensor_id = ? ");
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_SELECT_SENSOR_ID: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_DATABASE_SENSORS_LOCK) {
				PS_SELECT_DATABASE_SENSORS = connection.prepareStatement("SELECT * " +
																	   "FROM sensor");
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_SELECT_DATABASE_SENSORS: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_SENSOR_DATA_CHANNEL_ID_LOCK) {
				// A channel is identified by its sensor id plus its zero-based number, which is
				// how getSensor numbers the channel rows it inserts.
				PS_SELECT_SENSOR_DATA_CHANNEL_ID = connection.prepareStatement("SELECT sensor_data_channel_id " +
																			 "FROM sensor_data_channel " +
																			 "WHERE sensor_id = ? " +
																			 "AND number = ? ");
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_SELECT_SENSOR_DATA_CHANNEL_ID: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		try {
			synchronized (PS_SELECT_SENSOR_DATA_CHANNEL_IDS_LOCK) {
				PS_SELECT_SENSOR_DATA_CHANNEL_IDS = connection.prepareStatement("SELECT sensor_data_channel_id " +
																			 "FROM sensor_data_channel " +
																			 "WHERE sensor_id = ? ");
			}
		} catch (Exception ex) {
			Debug.println("Could not prepare statement PS_SELECT_DATA_CHANNEL_IDS: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			return false;
		}
		
		return true;
	}
	
	

	/**
	 * Check database structure integrity
	 */
	protected void checkDatabaseStructure() {
		// The ERROR starting value is replaced by the state DBIndexManager reports. Every state is
		// logged. NEED_UPDATE and NEED_CREATE may also rebuild the indexes synchronously on the
		// calling thread.
		DBIndexManager.IndexState state = DBIndexManager.IndexState.ERROR;
		
		int mysqlMajor = 1,
			mysqlMinor = 1;
		
		state = DBIndexManager.getCurrentIndexesState(this, connection);
		
		Debug.println("DB: Current database index state: " + state, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		
		// The dialogs below are modal, so the calling thread waits until the user answers them.
		switch (state) {
			case ERROR:
				Debug.println("DB: Could not retrieve index status.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
				JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), 
											  "Error while checking the database indexes.\nIf you cannot read from the database, please restart the application.",
											  Translation.get("error"),
											  JOptionPane.ERROR_MESSAGE);
				break;
				
			case NEED_UPDATE:
				Debug.println("DB: Index requiring update.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
				
				// The user must confirm twice before the indexes are dropped and rebuilt.
				// Declining the first dialog changes nothing. Declining the second records a skip
				// for the current version through DBIndexManager. Closing the second dialog
				// without an answer does neither.
				int answer = JOptionPane.showConfirmDialog(SensorGraph.getSensorGraph(), 
														   "You are running an older version of the database that stores your sensor measurement.\n" +
														   "It is recommended to update the structure of the database to potentially improve performance and/or solve eventual bugs.\n" +
														   "Depending on the size of your database, this process can take several hours.\n" +
														   "You cannot use the application while the database is upgrading.\n\n" + 
														   "Updating the structure is not required. Do you want update the database?",
														   Translation.get("areyousure"),
														   JOptionPane.YES_NO_OPTION);
				
				if (answer== JOptionPane.YES_OPTION) {
					answer = JOptionPane.showConfirmDialog(SensorGraph.getSensorGraph(),
														   "Your structure of the database is going to be updated.\n" +
														   "The process can take up to several hours depending on the database size.\n\n" +
														   "DO NOT CLOSE THE APPLICATION WHILE THE PROCESS IS RUNNING!\n\n" +
														   "Are you sure to continue?",
														   Translation.get("areyousure"),
														   JOptionPane.YES_NO_OPTION);
					
					if (answer == JOptionPane.YES_OPTION) {
						Debug.println("DB: User choose to recreate indexes.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
						recreateIndices(true);
					} else if (answer == JOptionPane.NO_OPTION) {
						Debug.println("DB: User choose to skip update for this version.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
						
						try {
							// Failures to record the skip are only printed, so the check simply
							// repeats whatever the index manager reports next time.
							DBIndexManager.skipCurrentVersion();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				break;
				
			case NEED_CREATE:
				Debug.println("DB: No indexes have been found, probably new installation. Creating new ones.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
				// No dialog is shown here. The indexes are created with drop set to false, since
				// none were found.
				recreateIndices(false);
				break;
				
			case UP_TO_DATE:
				Debug.println("DB: Indexes up to date.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
				break;
				
			case SKIP_THIS_VERSION:
				Debug.println("DB: Skipping index update for this version.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
				break;	
		}
	}
	
	
	
	/**
	 * Recreates indexes
	 * @param drop	whether or not drop the existing indexes
	 * @return	true if index is created successfull, otherwise false
	 */
	public abstract boolean recreateIndices(boolean drop);
	
	
	
	/**
	 * Check whether or not the current database is valid
	 * @return	true if it's valid, otherwise false
	 */
	public abstract boolean isValid();
	


	
	/*
	 * DATA METHODS
	 */
	/**
	 * Add a value to the database. Values of data channels having a parent data channel are not stored.
	 * @param dataChannel	a DataChannel element
	 * @param timestamp		the timestamp in unix time
	 * @param sequenceNumber	receive order of the measurement
	 * @param flags			error flags
	 * @param value			the measurement value
	 * @return	true if add was successful, otherwise false
	 * @throws Exception	if anything goes wrong
	 */
	public boolean addValues(DataChannel dataChannel, long timestamp, int sequenceNumber, int flags, double value) throws Exception {
		// Returns false without touching the database when READONLY is set. Otherwise it makes up
		// to INSERT_RETRIES attempts. An attempt fails when the channel id cannot be resolved,
		// when insert returns false, or when anything throws; each failure is only logged, and the
		// loop ends at the first success.
		boolean success = false;
		
		int attemptCounter = 0;
		
		if (!READONLY) {
			synchronized (PS_INSERT_SENSOR_DATA_LOCK) {
				while (!success && (attemptCounter < INSERT_RETRIES)) {
					++attemptCounter;

					try {
						// A channel with a parent stores nothing. success stays false, so all
						// three attempts pass without writing and the method returns false.
						if (dataChannel.getParentDataChannel() == null) {
							// This call may insert the sensor and all its channels on first use,
							// because it calls getSensor with insert set to true. It also stores
							// the resolved id on dataChannel. The locks are then held in this
							// order: the insert lock, the channel-id lock, the sensor-id lock, and
							// UPDATE_LOCK.
							int dataTypeID = getSensorDataTypeID(dataChannel);
							String query = "";

							if (dataTypeID >= 0) {
								// The values are written into the SQL text rather than bound. The
								// timestamp is formatted by PHPDateFormat and quoted, and the
								// remaining numbers use Java's string conversion.
								query = "INSERT INTO sensor_data (" +
										" sensor_data_channel_id, timestamp, sequence_number, flags, value" +
										") VALUES (" +
										" " + dataTypeID + ", " +
										"'" + PHPDateFormat.formatDateTimeMySQL(timestamp) + "', " +
										sequenceNumber + ", " +
										flags + ", " +
										value +
										")";

								success = insert(query, true);

								if (!success) {
									Debug.println("DB: Could not insert sensor data (timestamp: " + PHPDateFormat.formatDateTimeMySQL(timestamp) + "): error in query?", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
								}
							} else {
								Debug.println("DB: Could not insert sensor data (timestamp: " + PHPDateFormat.formatDateTimeMySQL(timestamp) + "): invalid dataTypeID", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
							}
						}
					} catch (Exception ex) {
						Debug.println("DB: Could not insert sensor data (timestamp: " + PHPDateFormat.formatDateTimeMySQL(timestamp) + "): " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
					}
				}
			}
		}
		
		return success;
	}
	
	
	
	/*
	 * SENSOR METHODS
	 */
	/**
	 * Generates a DeviceAddress from the sensorId
	 * @param sensorId	the sensor id 
	 * @return	A {@link DeviceAddress} object
	 */
	protected DeviceAddress createDeviceAddressFromSensorID(int sensorId) {
		// This reverses createSensorIDFromDeviceAddress: bits 24-31 give the network ID, bits
		// 16-23 the device type, and bits 0-15 the device ID. The unsigned shift plus masks also
		// handles negative ids, which come from network IDs of 128 and above. For example,
		// 50659586 gives 3, 5 and 258.
		return (new DeviceAddress( (sensorId >>> 24) & 0xFF, (sensorId >>> 16) & 0xFF, (sensorId >>> 0) & 0xFFFF));
	}
	
	
	
	/**
	 * Generates a sensor id from a given DeviceAddress
	 * @param deviceAddress	the sensor's device address
	 * @return	A valid sensor id
	 */
	protected int createSensorIDFromDeviceAddress(DeviceAddress deviceAddress) {
		int sensorID = 0;
		
		// Packs the three address parts into one int. Each part is masked to its field width, so
		// an oversized value cannot spill into the next field. Example: network 3, type 5, device
		// 258 gives 3<<24 = 50331648, plus 5<<16 = 327680, plus 258, which is 50659586. A network
		// ID of 128 or more sets the sign bit and gives a negative id.
		sensorID += ( (deviceAddress.getNetworkID() & 0xFF) << 24 ) + 
					( (deviceAddress.getDeviceType() & 0xFF) << 16 ) + 
					( (deviceAddress.getDeviceID() & 0xFFFF) << 0 );
		
		return sensorID;
	}
	
	
	
	/**
	 * Get the sensor id of a given sensor. It inserts the sensor with the relative data channels into the database, if it 
	 * does not exist.
	 * @param sensor	a valid {@link Sensor} object
	 * @param insert	wether or not to insert into the database, if it does not exist
	 * @return	the sensor id or -1 if sensor does not exists and no insert is requested
	 */
	public int getSensor(Sensor sensor, boolean insert) {
		ResultSet rs = null;
		boolean found = false;
		int id = -1;
		
		// With insert set, the loop can run twice. The first pass looks the id up and, if it is
		// missing, inserts the sensor row and one sensor_data_channel row per data channel; the
		// second pass reads the id back. Without insert only one lookup is made, and a missing
		// sensor gives -1.
		int retryCount = (insert ? 2 : 1);
		
		synchronized (PS_SELECT_SENSOR_ID_LOCK) {
			// The key is the packed device address, so the same physical sensor always maps to the
			// same row.
			int sensorID = createSensorIDFromDeviceAddress(sensor.getDeviceAddress());
			
			// Once found is true the loop stops, so an existing sensor costs a single query.
			for (int retry = 0; !found && retry < retryCount; ++retry) {
				try {
					PS_SELECT_SENSOR_ID.setInt(1, sensorID);
					rs = executeQueryOnPreparedStatement(PS_SELECT_SENSOR_ID);

					try {
						if (rs.next()) {
							found = true;
						}
					} catch (Exception ex) {}

					if (found) {
						// The id read back is the same packed value that was searched for.
						id = rs.getInt(1);
					} else {
						try {
							if (rs != null) {
								rs.close();
							}
						} catch (Exception ex) {}

						if (insert) {
							// The results of these inserts are not checked here. The second lookup
							// is what decides whether an id is returned.
							insertWithText("INSERT INTO sensor (sensor_id, name) VALUES (" + sensorID + ", ?)", sensor.getFriendlyName());

							// Channel numbers run from 0 to the number of data channels minus 1,
							// which are the numbers getSensorDataTypeID looks up by channel index.
							for (int dt = 0; dt < sensor.getDataType().getDataChannels().size(); ++dt) {
								insert("INSERT INTO sensor_data_channel (sensor_id, number) VALUES (" + sensorID + ", " + dt + ")", true);
							}
						}				
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
					} catch (Exception ex) {}
				}
			}
		}
		
		return id;
	}
	
		
	
	/**
	 * Get an arraylist with all the sensors in the database
	 * @return	an arraylist containing all the sensors of the database
	 */
	public ArrayList<DatabaseSensor> getDatabaseSensors() {
		ResultSet rs = null;
		ArrayList<DatabaseSensor> sensors = new ArrayList<DatabaseSensor>();
		
		try {
			synchronized (PS_SELECT_DATABASE_SENSORS_LOCK) {
				// Columns are read by position from SELECT *, so this depends on the sensor
				// table's first two columns being the id and the name. On any failure the sensors
				// read so far are returned.
				rs = executeQueryOnPreparedStatement(PS_SELECT_DATABASE_SENSORS);
				
				while (rs.next()) {
					long _id = rs.getLong(1);
					String name = rs.getString(2);
					
					sensors.add(new DatabaseSensor(_id, name));
				}				
				rs.close();
			}
		} catch (Exception ex) {
			Debug.println("DB: Could not fetch sensors: "+ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return sensors;
	}
	
	
	
	/**
	 * Gets the sensor data channel id stored into the database
	 * @param dataChannel	a valid {@link DataChannel} object
	 * @return	the sensor data channel identifier or -1 if the data channel is not found into the database.
	 */
	public int getSensorDataTypeID(DataChannel dataChannel) {
		ResultSet rs = null;
		// Returns -1 when the sensor cannot be found or created, when the channel row is missing,
		// or when anything throws. On success the id is also stored on dataChannel, and the log
		// read methods pass that stored id to their queries.
		int dataTypeID = -1;
		
		try {
			synchronized (PS_SELECT_SENSOR_DATA_CHANNEL_ID_LOCK) {			
				// This always asks getSensor to insert, so resolving a channel of an unknown
				// sensor creates the sensor and all its channels. The sensor-id lock is taken
				// while this lock is still held.
				int sensorID = getSensor(dataChannel.getDataType().getSensor(), true);
				
				if (sensorID != -1) {
					PS_SELECT_SENSOR_DATA_CHANNEL_ID.setInt(1, sensorID);
					PS_SELECT_SENSOR_DATA_CHANNEL_ID.setInt(2, dataChannel.getIndex());

					rs = executeQueryOnPreparedStatement(PS_SELECT_SENSOR_DATA_CHANNEL_ID);
					
					if (rs.next()) {
						dataTypeID = rs.getInt(1);
						dataChannel.setDbDataChannelID(dataTypeID);
					} else {
						Debug.println("DB: Could not get sensor data type "+dataChannel+" from database (2): no row", Debug.DEBUG_MASK_DB);
					}
					rs.close();
				} else {
					Debug.println("DB: Could not get sensor data type "+dataChannel+" from database (3): no sensor", Debug.DEBUG_MASK_DB);
				}
			}
		} catch (Exception ex) {
			Debug.println("DB: Could not get sensor data type "+dataChannel+" from database (1): "+ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return dataTypeID;
	}
	
	
	
	/**
	 * Retrieves the data channel identifiers of a given sensor
	 * @param sensor	a valid {@link Sensor} object
	 * @param insert	whether or not to insert into database if the sensor is not found
	 * @return	a valid array of integer containing the data channel identifiers 
	 */
	public int[] getSensorDataTypeIDs(Sensor sensor, boolean insert) {
		ResultSet rs = null;
		ArrayList<Integer> dataChannelIDs = new ArrayList<Integer>();
		int count = 0;
		
		try {
			synchronized (PS_SELECT_SENSOR_DATA_CHANNEL_IDS_LOCK) {
				// With insert set to false and no such sensor, this returns -1. The query then
				// matches no rows, and an empty array is returned.
				int sensorID = getSensor(sensor, insert);
				
				PS_SELECT_SENSOR_DATA_CHANNEL_IDS.setInt(1, sensorID);
				rs = executeQueryOnPreparedStatement(PS_SELECT_SENSOR_DATA_CHANNEL_IDS);
				
				while (rs!=null && rs.next()) {
					try {
						dataChannelIDs.add(rs.getInt(1));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					++count;
				}
				rs.close();
				
				// count grows once per row, so the array is as long as the number of rows. Any
				// exception in this block also ends in an empty array.
				int[] returnArray = new int[count];
				
				for (int i = 0; i < dataChannelIDs.size(); ++i) {
					try {
						returnArray[i] = dataChannelIDs.get(i);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				return returnArray;
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return new int[0];
	}
	
	
	
	/*
	 * UTILS METHODS
	 */
	
	/**
	 * Dumps the content of a ResultSet to an output stream
	 * @param resultSet	a valid {@link ResultSet} object
	 * @param output	a valid output stream
	 */
	public void dump(ResultSet resultSet, PrintStream output) {
		// Prints each row as tab-separated values, one line per row. JDBC column indexes start at
		// 1, hence i + 1. A SQL NULL makes value null, so toString throws; the dump then stops at
		// that cell and prints a stack trace.
		Object value = null;
		
		try {
			ResultSetMetaData rsm = resultSet.getMetaData();
			value = null;
			
			while (resultSet.next()) {
				for (int i = 0; i < rsm.getColumnCount(); ++i) {
					value = resultSet.getObject(i + 1);
					output.print(value.toString() + "\t");
				}
				
				output.println("");
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	public long removeSensor(long dbSensorID, boolean dropFromWSActorTable) {
		// Deletes all the sensor's values first (0, 0 means no time bounds), then its channel
		// rows, then the sensor row. Values must go first because the subquery that finds them
		// reads the channel rows. The three counts are summed, and a failed step adds -1.
		long removed = 0;
		removed += removeSensorData(dbSensorID, 0, 0);
		removed += updateOrDelete("DELETE FROM sensor_data_channel WHERE sensor_id = " + dbSensorID, true);
		removed += updateOrDelete("DELETE FROM sensor WHERE sensor_id = " + dbSensorID, true);
		return removed;
	}
	
	
	
	public long removeSensorData(long dbSensorID, long startTimestamp, long endTimestamp) {
		// A bound of 0 or less means that side is unbounded, which gives four forms of the query;
		// set bounds are inclusive. They are written into the SQL as plain numbers. The result is
		// the affected row count, or -1 from updateOrDelete.
		long removed = 0;
		
		if (startTimestamp > 0 && endTimestamp > 0) {
			removed = updateOrDelete("DELETE FROM sensor_data " +
					"WHERE sensor_data_channel_id IN (SELECT sensor_data_channel_id FROM sensor_data_channel WHERE sensor_id = " + dbSensorID + ")" +
					"AND timestamp >= " + startTimestamp + "" +
					"AND timestamp <= " + endTimestamp + "",
					true);
		} else if (startTimestamp > 0) {
			removed = updateOrDelete("DELETE FROM sensor_data " +
					"WHERE sensor_data_channel_id IN (SELECT sensor_data_channel_id FROM sensor_data_channel WHERE sensor_id = " + dbSensorID + ")" +
					"AND timestamp >= " + startTimestamp,
					true);
		} else if (endTimestamp > 0) {
			removed = updateOrDelete("DELETE FROM sensor_data " +
					"WHERE sensor_data_channel_id IN (SELECT sensor_data_channel_id FROM sensor_data_channel WHERE sensor_id = " + dbSensorID + ")" +
					"AND timestamp <= " + endTimestamp,
					true);
		} else {
			removed = updateOrDelete("DELETE FROM sensor_data " +
									 "WHERE sensor_data_channel_id IN (SELECT sensor_data_channel_id FROM sensor_data_channel WHERE sensor_id = " + dbSensorID + ")",
									 true);
		}
		
		return removed;
	}
	
	
	
	/**
	 * Executes a valid SQL query.
	 * @param sql			SQL valid statement
	 * @param acceptsNull	not used
	 * @return				true is success, otherwise false
	 */
	public boolean insert(String sql, boolean acceptsNull) {
		Statement statement = null;
		// Success only means executeUpdate did not throw: it returns a row count or 0, so a
		// statement that touches no rows still counts as success. Errors are logged and give
		// false. acceptsNull has no effect.
		boolean success = false;
		
		try {
			synchronized (UPDATE_LOCK) {
				statement = connection.createStatement();
				
				ACCESS_EVENT_DISPATCHER.fireDatabaseAccessPerformed();

				if (statement.executeUpdate(sql) >= 0) {
					success = true;
				}
			}
		} catch (Exception ex) {
			Debug.println("DB: Insert error: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {}
		}
		
		return success;
	}
	
	
	
	/**
	 * Executes an insert or update statement whose single '?' parameter is bound to the given text.
	 * A <b>null</b> text is stored as the string "null".
	 * @param sql	SQL statement with one parameter
	 * @param text	the text bound to the parameter
	 * @return		true is success, otherwise false
	 */
	private boolean insertWithText(String sql, String text) {
		PreparedStatement statement = null;
		// The statement is prepared and closed on every call, under the same UPDATE_LOCK that
		// insert uses, so the two never write at the same time.
		boolean success = false;
		
		try {
			synchronized (UPDATE_LOCK) {
				statement = connection.prepareStatement(sql);
				statement.setString(1, String.valueOf(text));
				
				ACCESS_EVENT_DISPATCHER.fireDatabaseAccessPerformed();

				if (statement.executeUpdate() >= 0) {
					success = true;
				}
			}
		} catch (Exception ex) {
			Debug.println("DB: Insert error: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {}
		}
		
		return success;
	}

	
	
	/*
	 * LOG METHODS
	 */
	
	/**
	 * Get the average value of a given data channel between start and end
	 * @param start	timestamp start
	 * @param end	timestamp end
	 * @param dataChannel	a valid {@link DataChannel} object
	 * @return	a {@link LogValueSimple} object containing the average value of the data channel
	 */
	public LogValueSimple logGetAvgData(long start, long end, DataChannel dataChannel) {
		ResultSet rs = null;
		LogValueSimple ret = null;
		
		try {
			synchronized (PS_SELECT_AVERAGE_DATA_LOCK) {
				// A child channel is read through its parent's database id, as in all the log read
				// methods, since only channels without a parent have stored values.
				PS_SELECT_AVERAGE_DATA.setInt(1, dataChannel.getParentDataChannel() != null ? dataChannel.getParentDataChannel().getDbDataChannelID() : dataChannel.getDbDataChannelID());
				PS_SELECT_AVERAGE_DATA.setTimestamp(2, new Timestamp(start));
				PS_SELECT_AVERAGE_DATA.setTimestamp(3, new Timestamp(end));

				rs = executeQueryOnPreparedStatement(PS_SELECT_AVERAGE_DATA);

				if (rs.next()) {
					// avg over no rows still returns one row holding NULL. This null check is what
					// turns an empty interval into a null result.
					if (rs.getObject(1) != null) {
						// The average is placed at the interval's midpoint: start 0 and end
						// 3600000 give 1800000. The flags are reported as 0.
						ret = new LogValueSimple(start + ((end - start) / 2), rs.getDouble(1), 0);
					}
				}
				rs.close();
			}
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_AVERAGE_DATA: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return ret;
	}
	
	
	
	/**
	 * Retrieves the values from the database of a desired data channel between a timestamp start and end
	 * @param start		timestamp start
	 * @param end		timestamp end
	 * @param dataChannel	a valid {@link DataChannel} object
	 * @return			an arraylist of values
	 */
	public ArrayList<DBLogValue> logGetData(long start, long end, DataChannel dataChannel) {
		ResultSet rs = null;
		// Rows arrive in timestamp order within each chunk, and chunks are appended in order, so
		// the whole list is in time order. Each value is built without a data channel. If start is
		// not below end the list is empty, and an exception part-way returns the values read so
		// far.
		ArrayList<DBLogValue> values = new ArrayList<DBLogValue>();
		long timestamp = 0;
		int sequenceNumber = 0;
		int flags = 0;
		double value = Double.NaN;

		long oneDayTimeStamp = start + 86400;
		Timestamp tmpTimestamp = null;
		
		try {
			// the interval is queried in chunks of one week
			long intervalStart = start;
			// One week in milliseconds: 86400 * 7 * 1000 = 604800000, which still fits in an int.
			// With start 0 and end 864000000 (ten days), the chunks are [0, 604800000) and
			// [604800000, 864000000).
			long intervalEnd = intervalStart + (86400 * 7 * 1000);
			
			if (intervalEnd > end) {
				intervalEnd = end;
			}
			
			synchronized (PS_SELECT_DATA_LOCK) {
				int dbDataChannelID = (dataChannel.getParentDataChannel() != null ? dataChannel.getParentDataChannel().getDbDataChannelID() : dataChannel.getDbDataChannelID());
				
				while (intervalStart < end) {
					PS_SELECT_DATA.setInt(1, dbDataChannelID);
					PS_SELECT_DATA.setTimestamp(2, new Timestamp(intervalStart));
					PS_SELECT_DATA.setTimestamp(3, new Timestamp(intervalEnd));
					
					rs = executeQueryOnPreparedStatement(PS_SELECT_DATA);
					
					while (rs.next()) {
						try {
							timestamp = rs.getTimestamp(1).getTime();
							sequenceNumber = rs.getInt(2);
							flags = rs.getInt(3);
							value = rs.getDouble(4);						
							values.add(new DBLogValue(null, timestamp, sequenceNumber, flags, value));
						} catch (Exception ex) {}
					}
					rs.close();
					
					// The next chunk starts exactly where the last one ended. Because the upper
					// bound is exclusive, no row is read twice.
					intervalStart = intervalEnd;
					intervalEnd = intervalStart + (86400 * 7 * 1000);
					
					if (intervalEnd > end) {
						intervalEnd = end;
					}
				}
			}
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_DATA: " + ex.getMessage(), Debug.DEBUG_MASK_DB);

		}
		
		return (values);
	}
	
	
	
	/**
	 * Retrieves a data channel value from a given timestamp of a valid data channel 
	 * @param timestamp		timestamp start
	 * @param dataChannel		a valid {@link DataChannel} object
	 * @return				a {@link DBLogValue} object representing the data channel measurement
	 */
	public DBLogValue logGetValue(long timestamp, DataChannel dataChannel) {
		// Searches from one second before timestamp up to, but not including, one second after,
		// and takes the earliest row found. The result carries the requested timestamp and
		// dataChannel, not the row's exact time. It is null when no row falls in the window.
		DBLogValue ret = null;
		ResultSet rs = null;
		int sequenceNumber = 0;
		int flags = 0;
		double value = 0;
		
		try {
			synchronized (PS_SELECT_DATA_LOCK) {
				int dbDataChannelID = dataChannel.getParentDataChannel() != null ? dataChannel.getParentDataChannel().getDbDataChannelID() : dataChannel.getDbDataChannelID();
				
				PS_SELECT_DATA.setInt(1, dbDataChannelID);
				PS_SELECT_DATA.setTimestamp(2, new Timestamp(timestamp - 1000));
				PS_SELECT_DATA.setTimestamp(3, new Timestamp(timestamp + 1000));
				
				rs = executeQueryOnPreparedStatement(PS_SELECT_DATA);
				
				if (rs.next()) {
					sequenceNumber = rs.getInt(2);
					flags = rs.getInt(3);
					value = rs.getDouble(4);
					ret = new DBLogValue(dataChannel, timestamp, sequenceNumber, flags, value);
				}
				rs.close();
			}
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_DATA: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return ret;
	}
	
	
	
	/**
	 * Retrieves the bitsum of a data channel between start and end of millis.
	 * @param start			timestamp start
	 * @param end			timestamp end
	 * @param dataChannel	a valid {@link DataChannel} object
	 * @return				the bitsum of all flags
	 */
	public long logGetFlagsSum(long start, long end, DataChannel dataChannel) {
		ResultSet rs = null;
		// ORs together every distinct flags value in [start, end): flags 1, 4 and 128 give 133. An
		// empty interval or an error gives 0.
		long flagsSum = 0;
		
		try {
			synchronized (PS_SELECT_FLAGS_SUM_LOCK) {
				PS_SELECT_FLAGS_SUM.setInt(1, dataChannel.getParentDataChannel() != null ? dataChannel.getParentDataChannel().getDbDataChannelID() : dataChannel.getDbDataChannelID());
				PS_SELECT_FLAGS_SUM.setTimestamp(2, new Timestamp(start));
				PS_SELECT_FLAGS_SUM.setTimestamp(3, new Timestamp(end));
				rs = executeQueryOnPreparedStatement(PS_SELECT_FLAGS_SUM);
				
				while (rs.next()) {
					try {
						flagsSum |= rs.getInt(1);
					} catch (Exception ex) {}
				}
				rs.close();
			}
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_FLAGS_SUM: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return flagsSum;
	}
	
	
	
	/**
	 * Retrieves the boundary values of the gap between a start timestamp and the first value having a sequenceNumber between 'gapStart' and '(#next 0) - 1'. 
	 * @param gapStart		a missing sequence number
	 * @param sensor		a valid {@link Sensor} object
	 * @param end			the end of limit of search
	 * @param sequenceNumberEnd	the sequence number at the end of the gap
	 * @return				a {@link BoundryValues} object representing the boundary values of a gap
	 * @throws NoGapValueException	if a gap value cannot be found
	 */
	public BoundryValues logGetGapHavingEnd(int gapStart, Sensor sensor, long end, int sequenceNumberEnd) throws NoGapValueException {
		// Only the gap's start is searched for. The end comes from the arguments, so the result
		// spans from the found row to (sequenceNumberEnd, end). Returns null for an unknown
		// sensor, for boundaries that fail valid(), or on other errors. A missing start row raises
		// NoGapValueException.
		ResultSet rs = null;

		try {
			Timestamp timestampStart = null;
			int sequenceNumberStart = 0;
			int dataTypeID = 0;
			
			synchronized (PS_SELECT_GAP_LOCK) {
				// Takes the first id returned for the sensor; the query has no ORDER BY, so which
				// channel comes first depends on the database. An unknown sensor yields an empty
				// array, whose [0] throws, and the generic catch then returns null.
				int dataTypeIDs[] = getSensorDataTypeIDs(sensor, false);
				dataTypeID = dataTypeIDs[0];
				
				// A non-positive id is treated the same as an unknown sensor.
				if (dataTypeID <= 0) {
					Debug.println("DB: Counld not find gaps (having end) because the sensor does not exis in the database " + sensor.getFriendlyName() + " (DB data channel ID: " + dataTypeID + ", sequence number: " + gapStart + ", end limit: " + PHPDateFormat.formatDateTime(end) + ")", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
					return null;
				}
				
				PS_SELECT_GAP_START.setInt(1, dataTypeID);
				PS_SELECT_GAP_START.setInt(2, gapStart);
				PS_SELECT_GAP_START.setInt(3, gapStart);
				PS_SELECT_GAP_START.setInt(4, gapStart);
				PS_SELECT_GAP_START.setTimestamp(5, new Timestamp(end));
				rs = executeQueryOnPreparedStatement(PS_SELECT_GAP_START);

				if (rs.next()) {
					timestampStart = rs.getTimestamp(1);
					sequenceNumberStart = rs.getInt(2);
				} else {
					Debug.println("DB: No begin of gap found (having end) for sensor " + sensor.getFriendlyName() + " (DB data channel ID: " + dataTypeID + ", sequence number: " + gapStart + ", end limit: " + PHPDateFormat.formatDateTime(end) + ")", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
					throw new NoGapValueException();
				}
				rs.close();
			}

			BoundryValues bv = new BoundryValues(sequenceNumberStart, sequenceNumberEnd, timestampStart.getTime(), end);

			if (bv.valid()) {
				Debug.println("DB: Found a gap (having end) for sensor " + sensor.getFriendlyName() + " (DB data channel ID: " + dataTypeID + ", sequence number: " + gapStart + ", end limit: " + PHPDateFormat.formatDateTime(end) + "): " + bv.toString(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
				return (bv);
			} else {
				Debug.println("DB: Boundry values (having end) are invalid for sensor " + sensor.getFriendlyName() + " (DB data channel ID: " + dataTypeID + ", sequence number: " + gapStart + ", end limit: " + PHPDateFormat.formatDateTime(end) + "): " + bv.toString(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
		} catch (NoGapValueException ex) {
			// This is rethrown so the caller can tell a missing start row apart from other
			// failures, which the next catch only logs.
			throw (ex);
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_GAP_START: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		}
		
		return null;
	}
	
	
	
	/**
	 * Retrieves the boundary values of the gap between a start timestamp and a end timestamp having a sequenceNumber between 'gapStart' and '(#next 0) - 1'. 
	 * @param gapStart		a missing sequence number
	 * @param sensor		a valid {@link Sensor} object
	 * @param start			start timestamp
	 * @param end			the end of limit of search
	 * @return				a {@link BoundryValues} object representing the boundary values of a gap
	 * @throws NoGapValueException	if a gap value cannot be found
	 * @throws NoGapException		if a gap value or gap is not found
	 */
	public BoundryValues logGetGap(int gapStart, Sensor sensor, long start, long end) throws NoGapException, NoGapValueException {
		// Runs the start query, then the end query from the start row's time, both under one lock
		// so no other thread rebinds the shared gap statements in between. A missing start gives
		// NoGapValueException and a missing end gives NoGapException. Invalid boundaries, an
		// unknown sensor or other errors give null. The start argument appears only in log
		// messages.
		long tmr = System.nanoTime();
		ResultSet rs = null;
		
		Debug.println("DB: Searching for gap with limits: " + PHPDateFormat.formatDateTime(start) + " to " + PHPDateFormat.formatDateTime(end), Debug.DEBUG_MASK_DB);
		
		try {
			Timestamp timestampStart = null;
			int sequenceNumberStart = 0;
			
			Timestamp timestampEnd = null;
			int sequenceNumberEnd = 0;
			
			int dataTypeID = 0;
			
			synchronized (PS_SELECT_GAP_LOCK) {
				int dataTypeIDs[] = getSensorDataTypeIDs(sensor, false);
				dataTypeID = dataTypeIDs[0];
				
				if (dataTypeID <= 0) {
					Debug.println("DB: Could not find gaps because the sensor does not exist in the database " + sensor.getFriendlyName() + " (DB data channel ID: " + dataTypeID + ", sequence number: " + gapStart + ", start limit: " + PHPDateFormat.formatDateTime(start) + ", end limit: " + PHPDateFormat.formatDateTime(end) + ")", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
					return null;
				}

				PS_SELECT_GAP_START.setInt(1, dataTypeID);
				PS_SELECT_GAP_START.setInt(2, gapStart);
				PS_SELECT_GAP_START.setInt(3, gapStart);
				PS_SELECT_GAP_START.setInt(4, gapStart);
				PS_SELECT_GAP_START.setTimestamp(5, new Timestamp(end));
				rs = executeQueryOnPreparedStatement(PS_SELECT_GAP_START);

				if (rs == null) {
					throw (new NoGapValueException());
				}
				
				if (rs.next()) {
					timestampStart = rs.getTimestamp(1);
					sequenceNumberStart = rs.getInt(2);
					Debug.println("DB: Start found: " + PHPDateFormat.formatDateTime(timestampStart), Debug.DEBUG_MASK_DB);
				} else {
					Debug.println("DB: No begin of gap found for sensor " + sensor.getFriendlyName() + " (DB data channel ID: " + dataTypeID + ", sequence number: " + gapStart + ", start limit: " + PHPDateFormat.formatDateTime(start) + ", end limit: " + PHPDateFormat.formatDateTime(end) + ")", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
					throw new NoGapValueException();
				}
				rs.close();

				PS_SELECT_GAP_END.setInt(1, dataTypeID);
				PS_SELECT_GAP_END.setInt(2, gapStart);
				PS_SELECT_GAP_END.setInt(3, gapStart);
				PS_SELECT_GAP_END.setInt(4, gapStart);
				// The end search begins strictly after the start row's timestamp, not after the
				// caller's start limit.
				PS_SELECT_GAP_END.setTimestamp(5, timestampStart);
				rs = executeQueryOnPreparedStatement(PS_SELECT_GAP_END);

				if (rs == null) {
					throw (new NoGapException());
				}

				if (rs.next()) {
					timestampEnd = rs.getTimestamp(1);
					sequenceNumberEnd = rs.getInt(2);
					Debug.println("DB: End found: " + PHPDateFormat.formatDateTime(timestampEnd), Debug.DEBUG_MASK_DB);
				} else {
					Debug.println("DB: No end found for gap for sensor " + sensor.getFriendlyName() + " (DB data channel ID: " + dataTypeID + ", sequence number: " + gapStart + ", start limit: " + PHPDateFormat.formatDateTime(start) + ", end limit: " + PHPDateFormat.formatDateTime(end) + ")", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
					throw new NoGapException();
				}
				rs.close();
			}

			// The boundaries pair the start row's sequence number and time with the end row's
			// sequence number and time, and valid() decides whether they form a usable gap.
			BoundryValues bv = new BoundryValues(sequenceNumberStart, sequenceNumberEnd, timestampStart.getTime(), timestampEnd.getTime());
			
			if (bv.valid()) {
				Debug.println("DB: Found a gap (duration: " + (System.nanoTime() - tmr) + " ns) for sensor " + sensor.getFriendlyName() + " (DB data channel ID: " + dataTypeID + ", sequence number: " + gapStart + ", start limit: " + PHPDateFormat.formatDateTime(start) + ", end limit: " + PHPDateFormat.formatDateTime(end) + "): " + bv.toString(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
				return (bv);
			} else {
				Debug.println("DB: Boundry values are invalid for sensor " + sensor.getFriendlyName() + " (DB data channel ID: " + dataTypeID + ", sequence number: " + gapStart + ", start limit: " + PHPDateFormat.formatDateTime(start) + ", end limit: " + PHPDateFormat.formatDateTime(end) + "): " + bv.toString(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
			}
		} catch (NoGapValueException ex) {
			throw ex;
			
		} catch (NoGapException ex) {
			throw ex;
			
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_GAP_START: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_DB);
		}
		
		return null;
	}
	
	
	
	/**
	 * Retrieves a list of available sensors from the database between two desired timestamps.
	 * The sensors are divided within data channels
	 * @param start		timestamp start
	 * @param end		timestamp end
	 * @return			an arraylist of {@link LogSensorDatabaseItem} object
	 */
	public ArrayList<LogSensorDatabaseItem> logGetLogSensorDatabaseItems(long start, long end) {
		ResultSet rs = null;
		// Rows are grouped into one item per sensor. A new item is created whenever the sensor id
		// differs from the previous row's, and every row adds its channel to the current item. The
		// grouping depends on the query's ORDER BY on sensor id; unordered rows would split one
		// sensor into several items.
		ArrayList<LogSensorDatabaseItem> sensorDatabaseItems = new ArrayList<LogSensorDatabaseItem>();
		int dbDataTypeID = 0, dbDataChannelID = 0;
		String sensorName = null;
		DeviceAddress deviceAddress = null;
		LogSensorDatabaseItem sensor = null;
		long lastSensorID = 0;
		
		try {
			synchronized (PS_SELECT_LOG_SENSORS_FROM_DATA_TABLE_LOCK) {
				PS_SELECT_LOG_SENSORS_FROM_DATA_TABLE.setTimestamp(1, new Timestamp(start));
				PS_SELECT_LOG_SENSORS_FROM_DATA_TABLE.setTimestamp(2, new Timestamp(end));
				rs = executeQueryOnPreparedStatement(PS_SELECT_LOG_SENSORS_FROM_DATA_TABLE);
				
				while (rs.next()) {
					dbDataChannelID = rs.getInt(1);
					// Column 2 is the channel's number within its sensor, and it is passed as the
					// first argument to addSensorDataChannelID.
					dbDataTypeID = rs.getInt(2);
					int sensorID = rs.getInt(3);
					sensorName = rs.getString(4);
					
					if (lastSensorID != sensorID) {
						// The device address is rebuilt from the packed sensor id, so the item
						// carries the same address the sensor was stored under.
						deviceAddress = createDeviceAddressFromSensorID(sensorID);
						
						sensor = new LogSensorDatabaseItem(deviceAddress, sensorName);
						sensorDatabaseItems.add(sensor);
					}
					
					sensor.addSensorDataChannelID(dbDataTypeID, dbDataChannelID);
					lastSensorID = sensorID;
				}
				rs.close();
			}
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_LOG_SENSORS_FROM_DATA_TABLE: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return (sensorDatabaseItems);
	}
	
	
	
	/**
	 * Retrieves a list of available sensors from the database.
	 * The sensors are divided within data channels
	 * @return			an arraylist of {@link LogSensorDatabaseItem} object
	 */
	public ArrayList<LogSensorDatabaseItem> logGetLogSensorDatabaseItems() {
		ResultSet rs = null;
		// Uses the same grouping as the ranged overload, but over every channel, whether or not it
		// has stored values.
		ArrayList<LogSensorDatabaseItem> sensorDatabaseItems = new ArrayList<LogSensorDatabaseItem>();
		int dbDataTypeID = 0, dbDataChannelID = 0;
		String sensorName = null;
		DeviceAddress deviceAddress = null;
		LogSensorDatabaseItem sensor = null;
		long lastSensorID = 0;

		try {		
			synchronized (PS_SELECT_LOG_SENSORS_LOCK) {
				rs = executeQueryOnPreparedStatement(PS_SELECT_LOG_SENSORS);

				while (rs.next()) {
					dbDataChannelID = rs.getInt(1);
					dbDataTypeID = rs.getInt(2);
					int sensorID = rs.getInt(3);
					sensorName = rs.getString(4);

					if (lastSensorID != sensorID) {
						deviceAddress = createDeviceAddressFromSensorID(sensorID);

						sensor = new LogSensorDatabaseItem(deviceAddress, sensorName);
						sensorDatabaseItems.add(sensor);
					}

					sensor.addSensorDataChannelID(dbDataTypeID,dbDataChannelID);
					lastSensorID = sensorID;
				}
				rs.close();
			}
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_LOG_SENSORS: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return sensorDatabaseItems;
	}
	
	
	
	/**
	 * Retrieves a list of user annotation of a data channel between start timestamp and end timestamp
	 * @param start			timestamp start
	 * @param end			timestamp end
	 * @param dataChannel	a valid {@link DataChannel} object
	 * @return				an arraylist of {@link GraphPointerAnnotation} object
	 */
	public ArrayList<GraphPointerAnnotation> logGetUserAnnotations(long start, long end, DataChannel dataChannel) {
		ResultSet rs = null;
		// Covers [start, end). The query has no ORDER BY, so annotations come back in no fixed
		// order. A row that fails to read is skipped.
		ArrayList<GraphPointerAnnotation> a = new ArrayList<GraphPointerAnnotation>();
		
		try {
			synchronized (PS_SELECT_USER_ANNOTATIONS_LOCK) {
				int dbDataChannelID = (dataChannel.getParentDataChannel() != null ? dataChannel.getParentDataChannel().getDbDataChannelID() : dataChannel.getDbDataChannelID());
				PS_SELECT_USER_ANNOTATIONS.setInt(1, dbDataChannelID);
				PS_SELECT_USER_ANNOTATIONS.setTimestamp(2, new Timestamp(start));
				PS_SELECT_USER_ANNOTATIONS.setTimestamp(3, new Timestamp(end));
				
				rs = executeQueryOnPreparedStatement(PS_SELECT_USER_ANNOTATIONS);
				
				while (rs.next()) {
					try {
						a.add(new GraphPointerAnnotation(rs.getString(2), rs.getTimestamp(1).getTime()));
					} catch (Exception ex) {}
				}
				rs.close();
			}
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_USER_ANNOTATIONS: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}

		return a;
	}
	
	
	
	/**
	 * Insert a user annotation into the database for a desired data channel at a desired time
	 * @param annotationTimestamp		the timestamp of the annotation
	 * @param text			the annotation text
	 * @param dbDataChannelID	the data channel id
	 * @return				true is success, otherwise false
	 */
	public boolean logSaveUserAnnotation(long annotationTimestamp, String text, int dbDataChannelID) {
		// The text is bound as a parameter, while the channel id and the formatted timestamp are
		// written into the SQL. The id is used as given, without the parent lookup that the read
		// methods do.
		return insertWithText("INSERT INTO user_annotation (sensor_data_channel_id,timestamp,text) VALUES (" + dbDataChannelID + ",'" + PHPDateFormat.formatDateTimeMySQL(annotationTimestamp) + "',?)", text);
	}
	
	
	
	/**
	 * Retrieves the highest value of a data channel from a start timestamp to an end timestamp
	 * @param start			timestamp start
	 * @param end			timestamp end
	 * @param dataChannel	a valid {@link DataChannel} object
	 * @return				a LogValueSimple object
	 */
	public LogValueSimple logGetMaxData(long start, long end, DataChannel dataChannel) {
		ResultSet rs = null;
		// Returns the highest value in [start, end) with that row's own timestamp and flags, or
		// null when the interval has no rows. If several rows share the maximum, the database
		// decides which one is returned.
		LogValueSimple ret = null;
		
		try {
			synchronized (PS_SELECT_HIGHEST_DATA_LOCK) {
				int dbDataChannelID = dataChannel.getParentDataChannel() != null ? dataChannel.getParentDataChannel().getDbDataChannelID() : dataChannel.getDbDataChannelID();
				PS_SELECT_HIGHEST_DATA.setInt(1, dbDataChannelID);
				PS_SELECT_HIGHEST_DATA.setTimestamp(2, new Timestamp(start));
				PS_SELECT_HIGHEST_DATA.setTimestamp(3, new Timestamp(end));
	
				rs = executeQueryOnPreparedStatement(PS_SELECT_HIGHEST_DATA);
				
				if (rs.next()) {			
					if (rs.getObject(2) != null) {
						ret = new LogValueSimple(rs.getTimestamp(1).getTime(), rs.getDouble(2), rs.getInt(3));
					}
				}
				rs.close();
			}
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_HIGHEST_DATA: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return ret;
	}
	
	
	
	/**
	 * Retrieves the lowest value of a data channel from a start timestamp to an end timestamp
	 * @param start			timestamp start
	 * @param end			timestamp end
	 * @param dataChannel	a valid {@link DataChannel} object
	 * @return				a LogValueSimple object
	 */
	public LogValueSimple logGetMinData(long start, long end, DataChannel dataChannel) {
		ResultSet rs = null;
		// Returns the lowest value in [start, end) with that row's own timestamp and flags, or
		// null when the interval is empty. Ties are resolved by the database.
		LogValueSimple ret = null;
		
		try {
			synchronized (PS_SELECT_LOWEST_DATA_LOCK) {
				int dbDataChannelID = dataChannel.getParentDataChannel() != null ? dataChannel.getParentDataChannel().getDbDataChannelID() : dataChannel.getDbDataChannelID();
				
				PS_SELECT_LOWEST_DATA.setInt(1, dbDataChannelID);
				PS_SELECT_LOWEST_DATA.setTimestamp(2, new Timestamp(start));
				PS_SELECT_LOWEST_DATA.setTimestamp(3, new Timestamp(end));

				rs = executeQueryOnPreparedStatement(PS_SELECT_LOWEST_DATA);

				if (rs.next()) {
					if (rs.getObject(2) != null) {
						ret = new LogValueSimple(rs.getTimestamp(1).getTime(), rs.getDouble(2), rs.getInt(3));
					}
				}
				rs.close();
			}
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_GET_LOWEST_DATA: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return ret;
	}

	
	
	/**
	 * Tries to update or delete data from database
	 * @param query	valid SQL query
	 * @param acceptsNull	not used
	 * @return	-1 if failed or the number of affected rows if success
	 */
	public long updateOrDelete(String query, boolean acceptsNull) {
		Statement statement = null;
		// Unlike insert, this takes no lock and returns the affected row count, so removeSensor
		// and removeSensorData can report how many rows were deleted. -1 means the statement
		// threw. acceptsNull has no effect.
		int i = -1;
		
		try {
			statement = connection.createStatement();
			
			ACCESS_EVENT_DISPATCHER.fireDatabaseAccessPerformed();

			i = statement.executeUpdate(query);
		} catch (Exception ex) {
			Debug.println("DB: Could not execute update: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return i;
	}
	
	
	
	/**
	 * Stores the friendly name of a sensor into the database
	 * @param sensor	a valid {@link Sensor} object
	 */
	public void updateSensorName(Sensor sensor) {
		try {
			// The key is the packed device address, the same one getSensor inserts under. A sensor
			// without a row updates nothing and raises no error.
			long sensorID = createSensorIDFromDeviceAddress(sensor.getDeviceAddress());
			String friendlyName = sensor.getFriendlyName();
			
			synchronized (PS_UPDATE_SENSOR_NAME_LOCK) {
				PS_UPDATE_SENSOR_NAME.setString(1, friendlyName);
				PS_UPDATE_SENSOR_NAME.setLong(2, sensorID);
				executeUpdateOnPreparedStatement(PS_UPDATE_SENSOR_NAME);
			}
			
			Debug.println("PS_UPDATE_SENSOR_NAME executed: (sensor_id: " + sensorID + ", name: " + friendlyName + ")", Debug.DEBUG_MASK_DB);
		} catch (Exception ex) {
			Debug.println("Could not execute prepared statement PS_UPDATE_SENSOR_NAME: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
	}
	
	
	
	/**
	 * This base class does not store alarms: the list is always empty, and updateAlarm and
	 * removeAlarm report success without doing anything.
	 */
	public ArrayList<Alarm> getAlarms() {
		return new ArrayList<Alarm>();
	}
	
	public boolean updateAlarm(Alarm alarm) {
		return	true;
	}
	
	public boolean removeAlarm(Alarm alarm) {
		return	true;
	}
	
	public ArrayList<LoggedAlarm> getLoggedAlarms(Date hoursAgo, Date now) {
		// Returns the alarms triggered in [hoursAgo, now). alarm_id, column 3, is selected but not
		// read. If the query fails, query returns null, rs.next throws, and the empty list is
		// returned.
		ArrayList<LoggedAlarm> loggedAlarms = new ArrayList<LoggedAlarm>();
		int id = Integer.MIN_VALUE;
		int dataChannelID = Integer.MIN_VALUE;
		long triggeredTimestamp = Long.MIN_VALUE;
		String triggeredMessage = null;
		long resetTimestamp = Long.MIN_VALUE;
		long confirmedTimestamp = Long.MIN_VALUE;
		String confirmedMessage = null;
		
		try {
			ResultSet rs = query("SELECT alarm_log_id, sensor_data_channel_id, alarm_id, timestamp_triggered, message_triggered, timestamp_reset, timestamp_confirmed, message_confirmed FROM alarm_log WHERE timestamp_triggered >= '" + PHPDateFormat.formatDateTimeMySQL(hoursAgo.getTime()) + "'AND timestamp_triggered < '" + PHPDateFormat.formatDateTimeMySQL(now.getTime()) + "'");
			
			while (rs.next()) {
				id = rs.getInt(1);
				dataChannelID = rs.getInt(2);
				triggeredTimestamp = rs.getTimestamp(4).getTime();
				triggeredMessage = rs.getString(5);
				
				try {
					// A NULL reset time makes getTimestamp return null, so getTime throws and 0 is
					// stored instead.
					resetTimestamp = rs.getTimestamp(6).getTime();
				} catch (Exception ex) {
					resetTimestamp = 0;
				}
				
				try {
					// A NULL confirmation time leads to 0 and a null message in the same way.
					confirmedTimestamp = rs.getTimestamp(7).getTime();
					confirmedMessage = rs.getString(8);
				} catch (Exception ex) {
					confirmedTimestamp = 0;
					confirmedMessage = null;
				}
				
				loggedAlarms.add(new LoggedAlarm(id, dataChannelID, triggeredTimestamp, triggeredMessage, resetTimestamp, confirmedTimestamp, confirmedMessage));
			}
			rs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return loggedAlarms;
	}
	
	public int logAlarm(Alarm alarm, String triggeredMessage) {
		// Inserts an alarm_log row with only the channel id, trigger time and bound message filled
		// in, then reads the largest alarm_log_id back as the new row's id. Integer.MIN_VALUE
		// means the insert or the read-back failed.
		int alarmLogID = Integer.MIN_VALUE;
		
		String sql = "INSERT INTO alarm_log ( sensor_data_channel_id, alarm_id, timestamp_triggered, message_triggered, timestamp_reset, timestamp_confirmed, message_confirmed ) VALUES ( " +
					 alarm.getDataChannel().getDbDataChannelID() + ", " +
					 "NULL, " +
					 "'" + PHPDateFormat.formatDateTimeMySQL(alarm.getLastTriggeredTimestamp()) + "', " +
					 "?, " +
					 "NULL, " +
					 "NULL, " +
					 "NULL " +
					 ")";
		
		if (insertWithText(sql, triggeredMessage)) {
			try {
				ResultSet rs = query("SELECT MAX(alarm_log_id) FROM alarm_log");
				
				if (rs != null && rs.next()) {
					alarmLogID = rs.getInt(1);
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return alarmLogID;
	}
	
	public String getDataChannelName(int dataChannelID) {
		// Returns null when the channel does not exist, when its name is NULL or only whitespace,
		// or when the query fails. Otherwise the name is returned exactly as stored, without
		// trimming.
		String name = null;
		
		try {
			ResultSet rs = query("SELECT name FROM sensor_data_channel WHERE sensor_data_channel_id = " + dataChannelID);
			
			if (rs != null && rs.next()) {
				String n = rs.getString(1);
				
				if (n != null && !n.trim().isEmpty()) {
					name = n;
				}
				rs.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return name;
	}

	public void setDataChannelName(int dataChannelID, String name) {
		try {	
			// A non-null name is bound as a parameter. For null, string concatenation writes the
			// literal null into the SQL, which sets the column to SQL NULL; insertWithText would
			// store the text "null" instead.
			if (name != null) {
				insertWithText("UPDATE sensor_data_channel SET name = ? WHERE sensor_data_channel_id = " + dataChannelID, name);
			} else {
				update("UPDATE sensor_data_channel SET name = " + name + " WHERE sensor_data_channel_id = " + dataChannelID);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Connection getConnection() {
		return (connection);
	}

	public String getDriverVersion() {
		// If the metadata cannot be read, the text translated from the key na is returned.
		String driverVersion = Translation.get("na");
		
		try {
			driverVersion = connection.getMetaData().getDriverVersion();
		} catch (SQLException ex) {}
		
		return (driverVersion);
	}

	public String getDriverName() {
		String driverName = Translation.get("na");
		
		try {
			driverName = connection.getMetaData().getDriverName();
		} catch (SQLException ex) {}
		
		return (driverName);
	}

	public ResultSet query(String query) {
		// Returns a forward-only, read-only result set, or null on any error. Callers check for
		// null and close the result set themselves.
		ResultSet rs = null;
		
		try {
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			
			ACCESS_EVENT_DISPATCHER.fireDatabaseAccessPerformed();
			
			rs = statement.executeQuery(query);
		} catch (Exception ex) {
			Debug.println("DB: Query error: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return (rs);
	}

	public int update(String query) {
		// Returns the affected row count, or -1 if the statement threw.
		int i = -1;
		
		try {
			Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			
			ACCESS_EVENT_DISPATCHER.fireDatabaseAccessPerformed();
			
			i = statement.executeUpdate(query);
		} catch (Exception ex) {
			Debug.println("DB: Update error: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		
		return (i);
	}

	public abstract boolean createBackup(String attachServer, boolean onRemote);
	
	public abstract boolean restoreBackup(String attachServer);


	@Override
	public abstract String toString();
	
	
	
	/**
	 * Creates the database implementation selected in the application settings
	 * @return	a {@link DB} object, or <b>null</b> if no implementation matches the settings
	 */
	public static DB getDatabase() {
		// Resolves two settings in turn: USEDATABASE picks built-in or external, then
		// BUILTINDATABASE or EXTERNALDATABASE picks the driver. An unreadable database type falls
		// back to BUILTIN, and an unreadable driver setting falls back to DEFAULT. Returns null
		// when no case matches.
		DB db = null;
		DatabaseType databaseType = DatabaseType.DEFAULT;
		DatabaseEmbeddedDriver databaseEmbeddedType = DatabaseEmbeddedDriver.DEFAULT;
		DatabaseExternalDriver databaseExternalType = DatabaseExternalDriver.DEFAULT;
		
		
		try {
			databaseType = DatabaseType.getDatabaseType(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.USEDATABASE));
		} catch (Exception ex) {
			databaseType = DatabaseType.BUILTIN;
		}
		
		switch (databaseType) {
			case BUILTIN:
				try {
					databaseEmbeddedType = DatabaseEmbeddedDriver.getEmbeddedDriver(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.BUILTINDATABASE));
				} catch (Exception ex) {
					databaseEmbeddedType = DatabaseEmbeddedDriver.DEFAULT;
				}
			
				switch (databaseEmbeddedType) {
					case APACHE_DERBY:
						db = new DBApacheDerby();
						break;
						
					default:
						break;
				}
				
				break;
				
			case EXTERNAL:
				try {
					databaseExternalType = DatabaseExternalDriver.getDriver(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.EXTERNALDATABASE));
				} catch (Exception ex) {
					databaseExternalType = DatabaseExternalDriver.DEFAULT;
				}
				
				switch (databaseExternalType) {
					case MYSQL:
						db = new DBMySQLMariaDB();
						break;
						
					case POSTGRESQL:
						db = new DBPostgreSQL();
						break;
						
					default:
						break;
				}
				
				break;
				
			default:
				break;
		}
		
		return db;
	}
	
	
	
	public ResultSet executeQueryOnPreparedStatement(PreparedStatement ps) throws SQLException {
		// Every prepared-statement query in this class goes through this method, so the access
		// event fires before each execution. executeUpdateOnPreparedStatement does the same for
		// updates.
		ACCESS_EVENT_DISPATCHER.fireDatabaseAccessPerformed();
		return ps.executeQuery();
	}
	
	public int executeUpdateOnPreparedStatement(PreparedStatement ps) throws SQLException {
		ACCESS_EVENT_DISPATCHER.fireDatabaseAccessPerformed();
		return ps.executeUpdate();
	}
}
