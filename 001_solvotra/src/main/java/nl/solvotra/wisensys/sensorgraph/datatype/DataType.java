package nl.solvotra.wisensys.sensorgraph.datatype;

import java.util.ArrayList;
import java.util.Iterator;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.Alarm;
import nl.solvotra.wisensys.sensorgraph.BoundryValues;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.WiSensysHeartbeatMessage;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.exception.NoGapException;
import nl.solvotra.wisensys.sensorgraph.exception.NoGapValueException;
import nl.solvotra.wisensys.sensorgraph.exception.SequenceNotFittingException;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;

/**
 * Abstract base class for the different kinds of data that can come from sensors
 */
public abstract class DataType {

	/**
	 * Zero and the negative constants are status codes, not times. This class writes 0 in
	 * processRealData and -1 on a failure in processMissedData, the same values as
	 * MISSED_DATA_NOT_PROCESSING and MISSED_DATA_DISCARDING.
	 */
	public static final long MISSED_DATA_NOT_PROCESSING = 0;
	public static final long MISSED_DATA_DISCARDING = -1;
	public static final long MISSED_DATA_QUEUEING = -2;
	
	/**
	 * Screen values are bit flags. SCREEN_ALL (0x1F) is the OR of the five single-bit flags 0x01,
	 * 0x02, 0x04, 0x08 and 0x10.
	 */
	public static final int SCREEN_ALL = 0x1F;
	/**
	 * This one is not a single bit. In two's complement, -3 has every bit set except 0x02, so
	 * masking it against the flags matches all of them except SCREEN_LOG.
	 */
	public static final int SCREEN_DO_NOTHING_AUTOPAIR = -3;
	public static final int SCREEN_LOG = 0x02;
	public static final int SCREEN_REALTIME = 0x01;
	public static final int SCREEN_SD = 0x08;
	public static final int SCREEN_SURVEY = 0x04;
	public static final int SCREEN_REPORT = 0x10;

	/**
	 * Cached gap boundaries, shared by calculateTimestamp and calculateTimestampHavingEnd. Null
	 * means nothing usable is cached, and the next lookup reads the database again.
	 */
	protected volatile BoundryValues boundryValues;

	/**
	 * The position in this list is the channel index. Value arrays in logData,
	 * getLastMultipliedValues and the subclasses follow it. Subclasses fill the list in their
	 * constructors.
	 */
	protected ArrayList<DataChannel> dataChannels = new ArrayList<DataChannel>();

	protected volatile long lastMissedDataTimestamp;

	protected int screen;

	protected Sensor sensor;
	/**
	 * Number of sequence steps between consecutive samples. determineTimestamp divides sequence
	 * distances by it, so it must not be zero.
	 */
	protected int sequenceDelta;

	/**
	 * Constructor
	 * @param screen Indicates which screen combination this data type is created for (realtime/log/..)
	 * @param sensor The sensor that uses this data type
	 */
	public DataType(int screen, Sensor sensor) {
		this.screen = screen;
		this.sensor = sensor;
		sequenceDelta = 1;	// Sequence number is incremented for a next sample by this amount
		boundryValues = null;
		lastMissedDataTimestamp = 0;
	}

	/**
	 * Determines the correct timestamp for a sample having a sequence number. This will do all the work in retrieving gap info and when
	 * all else has failed this function will make a timestamp based on the last received heartbeat message and apply a delta to it using
	 * sequence numbers.
	 * @param sensor Sensor for which to determine the timestamp
	 * @param sequence Sequence number for which to determine the timestamp
	 * @param startTimestamp Start timestamp used when looking up the gap
	 * @param endTimestamp End timestamp used when looking up the gap
	 * @return Timestamp for given sequence number
	 * @throws NoGapException If no gap was able to be determined and no usable last heartbeat message is available.
	 * @throws NoGapValueException If no gap values could be determined.
	 */
	public final static long determineTimestamp(Sensor sensor, int sequence, long startTimestamp, long endTimestamp) throws NoGapException, NoGapValueException {
		WiSensysHeartbeatMessage lastHeartbeatMessage = sensor.getLastHeartbeatMessage();

		long timestamp = 0;
		boolean doFallbackMethod = false;

		// The first choice is the gap boundaries from the database. A NoGapValueException from
		// this call is not caught here and reaches the caller. A zero result is returned as it is,
		// because only the heartbeat path below treats zero as a failure.
		try {
			timestamp = sensor.getDataType().calculateTimestamp(sequence, startTimestamp, endTimestamp);
		} catch (NoGapException noGapException) {
			// Failed to find gap info, try to use the last heartbeat message as end of the gap
			if (lastHeartbeatMessage != null && !LogReader.later(sequence, lastHeartbeatMessage.sequence)) {
				try {
					// Only reached when the sample is not later than the last heartbeat. The
					// heartbeat's timestamp and sequence then serve as the known end of the gap.
					timestamp = sensor.getDataType().calculateTimestampHavingEnd(sequence, lastHeartbeatMessage.timestamp, lastHeartbeatMessage.sequence);
					if (timestamp == 0)
						doFallbackMethod = true;	// Failed as well it seems
				} catch (NoGapValueException noGapValueException) {
					// Try again with fallback method
					doFallbackMethod = true;
				}

				if (doFallbackMethod) {
					// *** Move back in time, based on sequence numbers
					// Calculate timestamp by using delta between sequences multiplied by the period
					long heartbeatTimestamp = lastHeartbeatMessage.timestamp;
					int heartbeatSequence = lastHeartbeatMessage.sequence;
					// With the heartbeat as the older argument, the delta is positive when the
					// sample precedes the heartbeat, so the subtraction below moves back in time.
					int deltaSequence = getDeltaSequenceBothWays(heartbeatSequence, sequence);
					// Example: heartbeat sequence 100, sample sequence 90, sequenceDelta 1 gives
					// deltaSequence 10, so the timestamp is the heartbeat timestamp minus 10
					// transmit intervals. Integer division drops any remainder when the delta is
					// not a multiple of sequenceDelta.
					timestamp = heartbeatTimestamp - ((deltaSequence / sensor.getDataType().sequenceDelta) * lastHeartbeatMessage.transmitInterval);
				}
			}
			else
				// No heartbeat set or the sample came after the last heartbeat
				throw noGapException;
		}

		return timestamp;
	}

	/**
	 * Retrieves the timestamp for a requested sequence using gap information for a sensor from the database and the stored boundry information, when possible.
	 * @param sequence The sequence to retrieve the timestamp for. The sequence does not need to lay within the gap boundries that are retrieved or used.
	 * @return The timestamp for a sensor with the given sequence. If there was no timestamp found during the retrieval of the gap information, this
	 * function will return zero. The fact that zero is returned can be used by programs to fall back to using "last seen" timestamp calculations using previous
	 * sequences and timestamp values.
	 * @throw NoGapException If no gap was found.
	 * @throw NoGapValueException If no gap values could be determined.
	 */
	public final long calculateTimestamp(int sequence, long startTimestamp, long endTimestamp) throws NoGapException, NoGapValueException {
		// Only fetch when nothing is cached. A cached gap is tried first, even if it was loaded
		// for another sequence. Gap exceptions pass to the caller, and any other database failure
		// here gives zero.
		if (boundryValues == null) {
			// We have not yet obtained the boundry values of a gap, try to do so now
			try {
				boundryValues = SensorGraph.getSensorGraph().getDB().logGetGap(sequence, sensor, startTimestamp, endTimestamp);
			} catch (NoGapValueException noGapValueException) {
				throw noGapValueException;	// No values established from disk or boundry could be found
			} catch (NoGapException noGapException) {
				throw noGapException;	// No boundry values set or from disk could be found
			} catch (Exception e) {
				// Exception occurring in database functions
				return 0;
			}
		}

		// If nothing was set, we can assume the boundry value was determined already and nothing could be calculated
		if (boundryValues == null)
			return 0;

		try {	// Boundry values[a] are set and fit the sequence number given
			return boundryValues.getTimestampForSequence(sequence);
		} catch (SequenceNotFittingException sequenceNotFittingException) {	// Boundry values[a] are set but don't fit to the sequence number given
			try {
				// The cached gap does not cover this sequence, so replace it with a gap looked up
				// for this sequence and try once more. If the lookup throws, the old gap stays
				// cached.
				boundryValues = SensorGraph.getSensorGraph().getDB().logGetGap(sequence, sensor, startTimestamp, endTimestamp);
			} catch (NoGapValueException noGapValueException) {
				throw noGapValueException;	// No values established from disk or boundry could be found
			} catch (NoGapException noGapException) {
				throw noGapException;	// No boundry values set and from disk could be found
			}
			// A null result is stored as well, so the next call queries the database again.
			if (boundryValues == null)
				return 0;

			try {	// Boundry values[b] are set and fit the sequence number given
				return boundryValues.getTimestampForSequence(sequence);
			} catch (SequenceNotFittingException sequenceNotFittingException2) {
				return 0;
			} catch (Exception e) {
				// Exception occurring in functions that have nothing to do with retrieving gap info from database
				return 0;
			}
		} catch (Exception e) {
			// Exception occurring in functions that have nothing to do with retrieving gap info from database
			return 0;
		}
	}

	/**
	 * Retrieves the timestamp for a requested sequence using gap information for a sensor from the database and the stored boundry information, when possible. This
	 * version of calculateTimestamp will use the end value given to search if the requested sequence can be calculated with the end value.
	 * @param sequence The sequence to retrieve the timestamp for. The sequence does not need to lay within the gap boundries that are retrieved or used.
	 * @return The timestamp for a sensor with the given sequence. If there was no timestamp found during the retrieval of the gap information, this
	 * function will return zero. The fact that zero is returned can be used by programs to fall back to using "last seen" timestamp calculations using previous
	 * sequences and timestamp values.
	 * @throw NoGapValueException If no gap values could be determined.
	 */
	public final long calculateTimestampHavingEnd(int sequence, long endSequenceTimestamp, int endSequenceSequence) throws NoGapValueException {
		// Same cache and single-retry order as calculateTimestamp, but the lookup uses the given
		// end timestamp and sequence as the end of the gap. Only NoGapValueException reaches the
		// caller.
		if (boundryValues == null) {
			// We have not yet obtained the boundry values of a gap, try to do so now
			try {
				boundryValues = SensorGraph.getSensorGraph().getDB().logGetGapHavingEnd(sequence, sensor, endSequenceTimestamp, endSequenceSequence);
			} catch (NoGapValueException noGapValueException) {
				throw noGapValueException;	// No values established from disk or boundry could be found
			}
		}

		// If nothing was set, we can assume the boundry value was determined already and nothing could be calculated
		if (boundryValues == null)
			return 0;

		try {	// Boundry values[a] are set and fit the sequence number given
			return boundryValues.getTimestampForSequence(sequence);
		} catch (SequenceNotFittingException sequenceNotFittingException) {	// Boundry values[a] are set but don't fit to the sequence number given
			try {
				boundryValues = SensorGraph.getSensorGraph().getDB().logGetGapHavingEnd(sequence, sensor, endSequenceTimestamp, endSequenceSequence);
			} catch (NoGapValueException noGapValueException) {
				throw noGapValueException;	// No values established from disk or boundry could be found
			}

			if (boundryValues == null)
				return 0;

			try {	// Boundry values[b] are set and fit the sequence number given
				return boundryValues.getTimestampForSequence(sequence);
			} catch (SequenceNotFittingException sequenceNotFittingException2) {
				return 0;
			} catch (Exception e) {
				// Exception occurring in functions that have nothing to do with retrieving gap info from database
				return 0;
			}
		} catch (Exception e) {
			// Exception occurring in functions that have nothing to do with retrieving gap info from database
			return 0;
		}
	}

	/**
	 * Fires all alarms from all data channels of this data type object having data from the last samples
	 * @param sensorDataFlags Sensor data flags from heartbeat
	 * @return Alarm indication flags
	 */
	public int fireAlarms(int sensorDataFlags) {
		// The result is either 0 or 0x10000. It is assigned, not accumulated, and becomes 0x10000
		// when any alarm with a non-zero owner trips. processRealData ORs it into the logged
		// flags.
		int alarmFlags = 0;
		Alarm alarm = null;
		// These two are not reset per channel. Once set, they hold for the remaining channels, and
		// the event below is raised after each channel while they stay in that state.
		boolean realTrip = false;
		boolean alarmIndication = false;

		// For each data channel of this data type
		for (int a = 0; a < getDataChannels().size(); a++) {
			DataChannel dataChannel = getDataChannels().get(a);
			double value = dataChannel.getAlarmValue();

			Iterator<Alarm> iteratorAlarm = dataChannel.getAlarms().iterator();
			while (iteratorAlarm.hasNext()) {
				alarm = iteratorAlarm.next();

				// Check whether it is a chart alarm or panel alarm
				if (alarm.getAlarmOwner() == 0) {
					// Owner 0 alarms follow the sensor's own flags. With bit 0x20 or 0x10 set they
					// are checked against the value; otherwise they are reset without a check.
					// Both bits are handled the same way.
					if ((sensorDataFlags & 0x20) == 0x20) {
						alarm.checkAlarm(value);
						if (!realTrip)
							realTrip = alarm.checkAlarmExceedsTripValue(value);
						if (!alarmIndication) {
							alarmIndication = true;
						}
					} else if ((sensorDataFlags & 0x10) == 0x10) {
						alarm.checkAlarm(value);
						if (!realTrip)
							realTrip = alarm.checkAlarmExceedsTripValue(value);
						if (!alarmIndication) {
							alarmIndication = true;
						}
					} else {
						alarm.resetAlarm();
					}
				} else {
					// Alarms with any other owner are judged on the value alone.
					if (alarm.checkAlarm(value))
						alarmFlags = 0x10000;
					else
						alarm.resetAlarm();
				}
			}

			// A sensor has an alarm indication, but the correct trip value has not been exceeded
			if (alarmIndication && !realTrip)
				PanelSystem.addEventMessage(EventMessage.createEventMessage(getSensor(), EventMessageType.ALARM, Translation.get("alarm"), "Sensor indicated an alarm but none of the trip values have been exceeded."));

		}
		return alarmFlags;
	}

	/**
	 * Getter, gets the data channel on specific index
	 * @param index Data channel index
	 * @return Data channel or null when it is not available
	 */
	public DataChannel getDataChannel(int index) {
		// ArrayList.get throws for an index outside 0..size-1. That case and a null entry both
		// give null.
		try {
			DataChannel dataChannel = getDataChannels().get(index);
			if (dataChannel != null)
				return dataChannel;
		} catch (Exception e) {
			// Probably the data channel did not exist
			return null;
		}

		return null;
	}

	/**
	 * Getter, gets the data channels list of this data type
	 * @return DataChannels list
	 */
	public final ArrayList<DataChannel> getDataChannels() {
		// Returns the live list, so changes made by callers alter this data type's channels.
		return dataChannels;
	}

	/**
	 * Retrieve an array with values from the data channels using the values that were last added to the channel as multiplied value. The
	 * array will have the identical order as with getDataChannels().
	 * @return Array with the last multiplied value of each data channel, having the same size as the number of data channels. A channel
	 * whose value could not be retrieved gets the value 0.
	 */
	protected double [] getLastMultipliedValues() {
		// A failure gives 0, which cannot be told apart from a real zero reading.
		double [] ret = new double [getDataChannels().size()];
		for (int a = 0; a < getDataChannels().size(); a++) {
			try {
				ret[a] = getDataChannels().get(a).getLastMultipliedValue();
			} catch (Exception e) {
				ret[a] = 0;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the missed data values for each channel. Used internally.
	 * @return Array with the last multiplied missed value of each data channel, 0 where it could not be retrieved
	 */
	public double [] getLastMultipliedMissedValues() {
		double [] ret = new double [getDataChannels().size()];
		for (int a = 0; a < getDataChannels().size(); a++) {
			try {
				ret[a] = getDataChannels().get(a).getLastMultipliedMissedValue();
			} catch (Exception e) {
				e.printStackTrace();
				ret[a] = 0;
			}
		}
		return ret;
	}

	/**
	 * @return the screen
	 */
	public int getScreen() {
		return screen;
	}

	/**
	 * @return the sensor
	 */
	public Sensor getSensor() {
		return sensor;
	}

	/**
	 * @return Sequence increment for next value
	 */
	public int getSequenceDelta() {
		return sequenceDelta;
	}

	/**
	 * Returns the timestamp of a sample that lies a number of samples before the given timestamp. For real-time sensors the sample interval
	 * of the sensor is used, otherwise an interval of one second.
	 * @param timestamp Timestamp to calculate from
	 * @param delta Number of samples between the sample and the given timestamp
	 * @return Sample timestamp
	 */
	protected long getTimestampForRealData(long timestamp, int delta) {
		// Example: delta 2 on a realtime sensor with a 30 second interval gives timestamp minus
		// 60000. The factor 1000 turns the interval in seconds into milliseconds.
		if (delta == 0)
			return timestamp;
		else {
			// Subtract sample interval times number of samples indicated by delta from the timestamp
			int sampleInterval = 1;
			Sensor sensor = getSensor();
			if (sensor instanceof RealtimeSensor)
				sampleInterval = ((RealtimeSensor) sensor).getSampleInterval();

			return timestamp - delta * sampleInterval * 1000;
		}
	}

	/**
	 * Logs a line of data to the database (valid for all data types). This version places the same sensor data flags for all calculated samples. This function
	 * will only log for the data channels, parents are not used for database insertions.
	 * @param timestamp Time to log
	 * @param deviceType Device type of sensor
	 * @param sequence Sequence number to log
	 * @param sensorDataFlags Sensor data flags, will be used for same value over all calculated sample values.
	 * @param values Values to log
	 */
	public final void logData(long timestamp, int deviceType, int sequence, int sensorDataFlags, double [] values) {
		ArrayList<DataChannel> dataChannels = getDataChannels();

		try {
			// On a count mismatch only a debug line is written and nothing is inserted.
			if (values.length != dataChannels.size()) {
				Debug.println("DB: Could not log data because data count is invalid (device address: " + getSensor().getDeviceAddress().toStringDecimal() + ", timestamp: " + PHPDateFormat.formatDateTime(timestamp) + ", value count: " + values.length + ")", Debug.DEBUG_MASK_EVENT_LOG);
				return;
			}

			// Insert the values into the database
			for (int v = 0; v < dataChannels.size(); v++) {
				DataChannel dataChannel = getDataChannel(v);

				// Channels that have a parent channel are skipped, but values is still indexed by
				// list position, so it needs an entry for every channel. A failed insert raises an
				// event, and the remaining channels are still written.
				if (dataChannel.getParentDataChannel() == null) {
					if (!SensorGraph.getSensorGraph().getDB().addValues(dataChannel, timestamp, sequence, sensorDataFlags, values[v])) {
						Debug.println("DB: Could not log sensor value", Debug.DEBUG_MASK_EVENT_LOG);
						try {
							PanelSystem.addEventMessage(EventMessage.createEventMessage(getSensor(), EventMessageType.ERROR, Translation.get("database"), Translation.get("database_error_couldnotlogsensorvalue")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			Debug.println("DB: Could not log all data (device address: " + getSensor().getDeviceAddress().toStringDecimal() + ", timestamp: " + PHPDateFormat.formatDateTime(timestamp) + "): " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG);
			e.printStackTrace();
		}
	}

	/**
	 * Logs a line of data to the database (valid for all data types). This version uses separate sensor data flags for each value. This function
	 * will only log for the data channels, parents are not used for database insertions.
	 * @param timestamp Time to log
	 * @param deviceType Device type of sensor
	 * @param sequence Sequence number to log
	 * @param sensorDataFlags Sensor data flags, one for each value.
	 * @param values Values to log
	 */
	public final void logData(long timestamp, int deviceType, int sequence, int [] sensorDataFlags, double [] values) {
		ArrayList<DataChannel> dataChannels = getDataChannels();

		// This is checked before the channel count. Unlike the count check, this mismatch also
		// raises an error event.
		if (sensorDataFlags.length != values.length) {
			Debug.println("DB: Could not log sensor values because the number of flags was not equal to the number of values", Debug.DEBUG_MASK_EVENT_LOG);
			try {
				PanelSystem.addEventMessage(EventMessage.createEventMessage(getSensor(), EventMessageType.ERROR, Translation.get("database"), Translation.get("database_error_couldnotlogsensorvalue")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		try {
			if (values.length != dataChannels.size()) {
				Debug.println("DB: Could not log data because data count is invalid (device address: " + getSensor().getDeviceAddress().toStringDecimal() + ", timestamp: " + PHPDateFormat.formatDateTime(timestamp) + ", value count: " + values.length + ")", Debug.DEBUG_MASK_EVENT_LOG);
				return;
			}
			

			// Insert the values into the database
			for (int v = 0; v < dataChannels.size(); v++) {
				DataChannel dataChannel = getDataChannel(v);

				if (dataChannel.getParentDataChannel() == null) {
					if (!SensorGraph.getSensorGraph().getDB().addValues(dataChannel, timestamp, sequence, sensorDataFlags[v], values[v])) {
						Debug.println("DB: Could not log sensor value", Debug.DEBUG_MASK_EVENT_LOG);
						try {
							PanelSystem.addEventMessage(EventMessage.createEventMessage(getSensor(), EventMessageType.ERROR, Translation.get("database"), Translation.get("database_error_couldnotlogsensorvalue")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			Debug.println("DB: Could not log all data (device address: " + getSensor().getDeviceAddress().toStringDecimal() + ", timestamp: " + PHPDateFormat.formatDateTime(timestamp) + "): " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG);
			e.printStackTrace();
		}
	}

	/**
	 * Processes missed data and hands the samples to the missed data handler. Default function, can be overriden in case a datatype requires different functionality.
	 * @param message Message to process.
	 * @param receivedFromProtocol Whether this data was received from the protocol; marks the samples with the missed data received flag.
	 */
	public void processMissedData(SensorMessage message, boolean receivedFromProtocol) {
		// Attempt to decode values into a 16 bit array
		int [] values = null;
		
		// In read-only mode nothing is queued and lastMissedDataTimestamp is left unchanged.
		if (DB.READONLY)
			return;

		try {
			values = getValuesArray(message);
			for (int a = 0; a < values.length; a++) {
				// Sample a gets the message sequence advanced by a. Only channel 0 receives the
				// new value; the other entries of the queued sample are those channels' last
				// missed values.
				int sequence = LogReader.incrementSequence(message.getSensorDataSequence(), a);
				// set flag for missed data
				int [] flags = new int [1];
				// Flag 0x100000 marks samples that came in through the protocol.
				flags[0] = message.getSensorDataFlags(); 
				if (receivedFromProtocol)
					flags[0] |= 0x100000;
				
				// Put value into missed data multiplication buffer
				getDataChannels().get(0).multiplyMissedValue(values[a]);
				// Add the sample to the missed data processor
				ProcMissedDataHandler.addSample(new Sample(getSensor(), message.getSensorDataType(), message.getTimestamp(), sequence, flags, getLastMultipliedMissedValues()));
			}
		} catch (Exception e) {
			// -1 is the value of MISSED_DATA_DISCARDING. Samples queued before the failure stay
			// queued.
			lastMissedDataTimestamp = -1;
		}
	}

	/**
	 * Processes realtime data, graph data updates and logging. Default function, can be overriden in case a datatype requires different functionality.
	 * @param message Message to process.
	 * @param timestamp Timestamp of this message
	 */
	public void processRealData(SensorMessage message, long timestamp) {
		// Attempt to decode values into a 16 bit array
		int [] values = null;
		
		// Incoming real data resets the state to 0, the value of MISSED_DATA_NOT_PROCESSING.
		lastMissedDataTimestamp = 0;
		try {
			values = getValuesArray(message);
			for (int a = 0; a < values.length; a++) {
				int sequence = LogReader.incrementSequence(message.getSensorDataSequence(), a);
				// The last value carries the message timestamp and earlier ones step back. With 3
				// values, a = 0, 1, 2 lie 2, 1 and 0 samples before it.
				long sampleTimestamp = getTimestampForRealData(timestamp, values.length - a - 1);

				// fireAlarms and logData take their values from the channels, not from values[a],
				// so this call comes first.
				getDataChannels().get(0).addRealtimeValueToGraph(sequence, values[a], sampleTimestamp);

				// Alarms are evaluated once per sample, so a message with several samples can
				// raise the alarm event several times.
				int alarmFlags = fireAlarms(message.getSensorDataFlags());
				int sensorDataFlags = message.getSensorDataFlags() | alarmFlags;
				
				// Log the values in the database
				logData(sampleTimestamp, message.getSensorDataType(), sequence, sensorDataFlags, getLastMultipliedValues());
			}
		} catch (Exception e) {
			// Just make sure that when number formatting goes wrong, it doesn't stall the system
			e.printStackTrace();
		}
	}
	
	/**
	 * Getter, gets the last missed data timestamp
	 * @return Last missed data timestamp
	 */
	public final long getLastMissedDataTimestamp() {
		return lastMissedDataTimestamp;
	}

	/**
	 * For a pair of sequence numbers this function will return a delta number between the sequences. The delta serves to give an indication what comes after
	 * who, on the full range of sequence numbers.
	 * @param sequenceLow Low sequence to start counting delta from.
	 * @param sequenceHigh Sequence to inquire delta for.
	 * @return Delta between the sequence numbers, this value should be added to the lowSequence param to get the high sequence param.
	 */
	public static int getDeltaSequence(int sequenceLow, int sequenceHigh) {
		// The wrap is counted as 65536. Example: low 65530, high 5 gives 5 + 65536 - 65530 = 11.
		// When high is not ahead of low the same formula applies: low 10, high 5 gives 65531, and
		// equal sequences give 65536 rather than 0.
		if (isSmallerThan(sequenceLow, sequenceHigh)) {
			if (sequenceLow <= sequenceHigh)
				return sequenceHigh - sequenceLow;
			else
				return sequenceHigh + 65536 - sequenceLow;
		} else
			return sequenceHigh + 65536 - sequenceLow;
	}

	/**
	 * For a pair of sequence numbers this function will return a delta number between the sequences. If a delta is negative, sequenceLaterHigh is later than
	 * sequenceOlderLow, if it is positive, it is older.
	 * @param sequenceOlderLow Low sequence to start counting delta from.
	 * @param sequenceLaterHigh Sequence to inquire delta for.
	 * @return Delta between the sequence numbers
	 */
	public static int getDeltaSequenceBothWays(int sequenceOlderLow, int sequenceLaterHigh) {
		int half1 = sequenceOlderLow;
		int half2 = half1 + 32767;

		int sequenceLater;

		// Moves sequenceLaterHigh into the window of 32767 around sequenceOlderLow before
		// subtracting. Example: older 5, later 65530 becomes -6, which gives 11, so 65530 counts
		// as 11 steps before 5. Older 100, later 110 gives -10.
		if (sequenceLaterHigh < (sequenceOlderLow - 32767)) {
			sequenceLater = sequenceLaterHigh + 65536;
		} else if (sequenceLaterHigh > half2) {
			sequenceLater = sequenceLaterHigh - 65536;
		} else {
			sequenceLater = sequenceLaterHigh;
		}

		return sequenceOlderLow - sequenceLater;
	}

	/**
	 * For a pair of sequence numbers this function will indicate whether one sequence is smaller than another. The value will wrap around for numbers after 65535
	 * @param sequenceLater Sequence number to compare
	 * @param sequenceOlder Sequence number to compare against
	 * @return Whether sequenceLater comes before sequenceOlder, taking the wrap around of the sequence range into account.
	 */
	public static boolean isSmallerThan(int sequenceLater, int sequenceOlder) {
		boolean later;

		// True when sequenceLater comes before sequenceOlder within half the range. Examples:
		// (100, 200) is true. (65530, 5) is true, since 5 + 65535 - 65530 = 10. (5, 65530) is
		// false, and equal values are false. A distance of exactly 32767 counts as before only
		// when no wrap is involved.
		if (sequenceLater < sequenceOlder) {
			if ((sequenceOlder - sequenceLater) > 32767) {
				later = false;
			} else {
				later = true;
			}
		} else {
			if ((sequenceOlder + 65535 - sequenceLater) < 32767) {
				later = true;
			} else {
				later = false;
			}
		}

		return later;
	}

	/**
	 * Values array in 16bit. Can be overriden to retrieve values in different way.
	 * @param message SensorMessage to retrieve values from.
	 * @return 16bit values array
	 * @throws Exception Whenever something goes wrong during extracting
	 */
	protected int[] getValuesArray(SensorMessage message) throws Exception {
		return message.getValuesArray();
	}
	/**
	 * Values array in 32bit. Can be overriden to retrieve values in different way.
	 * @param message SensorMessage to retrieve values from.
	 * @return 32bit values array
	 * @throws Exception Whenever something goes wrong during extracting
	 */
	protected int[] getValuesArray32bit(SensorMessage message) throws Exception {
		return message.getValuesArray32bit();
	}
	
	/**
	 * Values array in 32bit floating point. Can be overriden to retrieve values in different way.
	 * @param message SensorMessage to retrieve values from.
	 * @return 32bit floating point values array
	 * @throws Exception Whenever something goes wrong during extracting
	 */
	protected float[] getValuesArray32bitFloats(SensorMessage message) throws Exception {
		return message.getFloatValuesArrayIEEE754();
	}

	/**
	 * Factory to obtain the correct DataType object for the device type of the sensor.
	 * @param screen Screen combination this data type is created for (see the SCREEN_ constants)
	 * @param sensor the sensor for which to retrieve this data
	 */
	public static DataType getDataType(int screen, Sensor sensor) {
		DataType dataType = null;

		// Never returns null, because unknown device type codes get DataTypeUnknown. Several codes
		// share a class, such as 8 and 11 for DataTypeEnergyPower; others are told apart by the
		// extra constructor argument.
		switch (sensor.getDeviceAddress().getDeviceType()) {
			case 1:
				dataType = new DataTypeTemperature(screen, sensor);
				break;
			case 3:
				dataType = new DataTypeHumidityTemperature(screen, sensor);
				break;
			case 4:
				dataType = new DataTypeContact(screen, sensor);
				break;
			case 6:
				dataType = new DataTypeVoltage(screen, sensor);
				break;
			case 7:
				dataType = new DataTypeCurrent(screen, sensor);
				break;
			case 8:
				dataType = new DataTypeEnergyPower(screen, sensor);
				break;
			case 10:
				dataType = new DataTypeLowVoltage(screen, sensor);
				break;
			case 11:
				dataType = new DataTypeEnergyPower(screen, sensor);
				break;
			case 12:
				dataType = new DataTypeCO2HumidityTemperature(screen, sensor);
				break;
			case 13:
				dataType = new DataTypePulse(screen, sensor);
				break;
			case 14:
				dataType = new DataTypeEnergyPulse(screen, sensor);
				break;
			case 16:
				dataType = new DataTypePercentage(screen, sensor);
				break;
			case 17:
				dataType = new DataTypeMilliVoltage(screen, sensor);
				break;
			case 18:
				dataType = new DataTypeRMSVoltage(screen, sensor);
				break;
			case 19:
				dataType = new DataTypeContactStateChange(screen, sensor);
				break;
			case 20:
				dataType = new DataTypeContactPercentage(screen, sensor);
				break;
			case 21:
				dataType = new DataTypeRSSI(screen, sensor);
				break;
			case 22:
				dataType = new DataTypeSDI12_5ch(screen, sensor);
				break;
			case 23:
				dataType = new DataTypeSDI12_10ch(screen, sensor);
				break;
			case 24:
				dataType = new DataTypeMilliVoltage16(screen, sensor);
				break;
			case 25:
				dataType = new DataTypeTemperatureHP(screen, sensor);
				break;
			case 28:
				dataType = new DataTypeTemperature_Nch(screen, sensor, 3);
				break;
			case 29:
				dataType = new DataTypeTemperature_Nch(screen, sensor, 5);
				break;
			case 30:
				dataType = new DataTypeRS232_32(screen, sensor, 5);
				break;
			case 31:
				dataType = new DataTypeModbus_5ch(screen, sensor);
				break;
			case 32:
				dataType = new DataTypeModbus_10ch(screen, sensor);
				break;
			case 33:
				dataType = new DataTypeRS232_32(screen, sensor, 1);
				break;
			case 34:
				dataType = new DataTypeRS232_32(screen, sensor, 2);
				break;
			case 35:
				dataType = new DataTypeRS232_32(screen, sensor, 3);
				break;
			case 36:
				dataType = new DataTypeRS232_32(screen, sensor, 4);
				break;
			case 37:
				dataType = new DataTypeRS232_16(screen, sensor, 1);
				break;
			case 38:
				dataType = new DataTypeRS232_16(screen, sensor, 2);
				break;
			case 39:
				dataType = new DataTypeRS232_16(screen, sensor, 3);
				break;
			case 40:
				dataType = new DataTypeRS232_16(screen, sensor, 4);
				break;
			case 41:
				dataType = new DataTypeRS232_16(screen, sensor, 5);
				break;
			case 42:
				dataType = new DataTypeRS232_16(screen, sensor, 6);
				break;
			case 43:
				dataType = new DataTypeRS232_16(screen, sensor, 7);
				break;
			case 44:
				dataType = new DataTypeRS232_16(screen, sensor, 8);
				break;
			case 45:
				dataType = new DataTypeRS232_16(screen, sensor, 9);
				break;
			case 46:
				dataType = new DataTypeRS232_16(screen, sensor, 10);
				break;
			case 47:
				dataType = new DataTypeModbus_5ch_32f(screen, sensor);
				break;
			case 48:
				dataType = new DataTypeTemperature_Nch(screen, sensor, 2);
				break;
			case 49:
				dataType = new DataTypeTemperature_Nch(screen, sensor, 4);
				break;
			case 50:
				dataType = new DataTypeTemperature_Nch(screen, sensor, 6);
				break;
			case 51:
				dataType = new DataTypeKG(screen, sensor);
				break;
			default:
				// Does not have a correct sensor device type
				dataType = new DataTypeUnknown(screen, sensor);
			break;
		}

		return dataType;
	}

}
