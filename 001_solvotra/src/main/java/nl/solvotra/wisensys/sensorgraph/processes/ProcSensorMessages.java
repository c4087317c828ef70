package nl.solvotra.wisensys.sensorgraph.processes;

import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;

/**
 * All messages from the sensor are received and processed here. These mostly contain the sensor data, which is the biggest part of
 * reworking and processing in the whole data stream.
 * 
 */
@SuppressWarnings("all")
public class ProcSensorMessages implements Runnable {
	/** The base. */
	private final HostDevice base;

	/** The thread. */
	private Thread thread;

	/** The sensor messages. */
	private final BlockingQueue<WiSensysMessage> messages;

	/** The capacity, 1000 messages. */
	public static final int CAPACITY = 1000;

	/** The warning limit, 90 percent of 'CAPACITY'. */
	public static final int CAPACITY_WARNING = 900;

	/**
	 * Initialize the normal thread.
	 * 
	 * @param base
	 */
	public ProcSensorMessages(final HostDevice base) {
		// Parent
		super();

		// The reference to the base
		this.base = base;

		// The sensor messages queue
		this.messages = new ArrayBlockingQueue<WiSensysMessage>(ProcSensorMessages.CAPACITY, true);

		// Set the thread to null
		this.thread = null;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		final Thread me = Thread.currentThread();
		WiSensysMessage message = null;

		while (this.thread == me) {
			try {
				// Get the message
				if (message == null) {
					// take() blocks until a message is queued.
					message = this.messages.take();
				}
				if (message != null) {
					// Process the message
					this.processSensorAirMessage(message);
				}
				message = null;
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param message
	 * @return If the message could be added to the queue
	 * @throws Exception
	 * @throws IllegalStateException
	 */
	public boolean offer(final WiSensysMessage message) throws IllegalStateException, Exception {
		int percentage = 0;
		try {
			// Check the current capacity
			if (this.messages.size() > ProcSensorMessages.CAPACITY_WARNING) {
				PanelSystem.addEventMessage(EventMessage.createEventMessage(this.base, EventMessageType.WARNING, Translation.get("warning"),
						("The sensor messages queue for base station " + this.base + " is becoming full.")));
			}
			// This returns false when the queue is full, and the message is not queued.
			return this.messages.offer(message);
		} catch (final IllegalStateException e) {
			throw e;
		} catch (final Exception e) {
			throw e;
		}
	}

	/**
	 * Process the actual sensor message.
	 * 
	 * @param message
	 */
	private void processSensorAirMessage(final WiSensysMessage message) {

		// Get the current time and the message data
		boolean isRTH = false;
		Calendar theTime = null;
		long toBeTime = Long.MIN_VALUE;
		WiSensysParameter param = null;
		int[] data = null;

		// Check the sensor command
		if (message.getCommandID() == 57) {
			// Set the flag, the time wil be updated later on.
			isRTH = true;
		}

		// Get the data and forward the message
		param = message.getParameterByID(WiSensysProtocol.WIS_IEI_AIR_MESSAGE);

		// Did we receive a new sensor value?
		if (param != null) {
			// Get the sensor message data
			data = param.getParameterData();

			// All data is present
			if (data.length > 0) {
				// Create a new sensor message
				SensorMessage sensorMessage = new SensorMessage();

				// Remember the extra information
				sensorMessage.setFlags(message.getFlags());
				sensorMessage.setDestinationDeviceAddress(message.getDestinationDeviceAddress());
				sensorMessage.setSourceDeviceAddress(message.getSourceDeviceAddress());

				// Split the first byte into the sensor flags and the sequence number
				sensorMessage.setSensorFlags((data[0] >> 4) & 0x0F);
				// The first data value holds the sensor flags in its high nibble and the sequence
				// number in its low nibble. For example, 0xA3 gives flags 10 and sequence 3.
				sensorMessage.setSequenceNumber(data[0] & 0x0F);

				// Any validated data has been received?
				if (data.length > 2) {
					// Update the command ID
					sensorMessage.setCommandID(data[1]);

					// If there is any data left
					if ((data.length - 3) > 0) {
						// Create a new data array and fill it
						int[] sensorData = new int[data.length - 3];
						// Layout: [0] flags and sequence, [1] command ID, [2] passed to setData,
						// [3..] payload. A length of 7 gives 4 payload values. With length 1 or 2,
						// neither the command ID nor the data is set. With length 3, the data is
						// set to null.
						for (int x = 0; x < (data.length - 3); x++) {
							sensorData[x] = data[x + 3];
						}
						sensorMessage.setData(sensorData, data[2]);
					} else {
						sensorMessage.setData(null, 0);
					}
				}

				// The sensor is looked up by source address. Messages from unknown sensors are
				// only logged and go no further.
				final RealtimeSensor sensor = this.base.getSensor(message.getSourceDeviceAddress());

				// If not found
				if (sensor == null) {
					Debug.println("Received a unknown message (Address: " + message.getSourceDeviceAddress().getNetworkID() + "-"
							+ message.getSourceDeviceAddress().getDeviceType() + "-" + (message.getSourceDeviceAddress().getDeviceID()) + ")",
							Debug.DEBUG_MASK_PROCESS_GENERAL);
				} else {

					// The timestamp is computed only for known sensors.
					long timestamp = getTimestampForSensorData(message);
					sensor.handleSensorMessage(sensorMessage, timestamp, isRTH);
					WiSensysParameter rssiParam = message.getParameterByID(WiSensysProtocol.WIS_IEI_RSSI);
					if (rssiParam != null) {
						int rssi = rssiParam.getParameterData8BitUnsigned();
						sensor.setRSSI(rssiParam.getParameterData8BitUnsigned());
						SensorGraph.SENSOR_EVENT_DISPATCHER.sensorRSSIValueChanged(sensor, sensor.getBase());
						Debug.rssi(sensor, rssi);
					} else {
						// MIN_VALUE marks a message that carried no RSSI parameter.
						sensor.setRSSI(Integer.MIN_VALUE);
					}

					try {
						// A failed timestamp check is only logged. The sensor message has already
						// been handled.
						this.base.checkTimestamp(timestamp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** Start */
	public void start() {
		if (this.thread == null) {
			this.thread = new Thread(this, "SENSOR_MESSAGES");
			this.thread.start();
		}
	}

	/** Stop */
	public void stop() {
		// Disable all processes
		final Thread temp = this.thread;
		this.thread = null;
		if (temp != null) {
			temp.interrupt();
		}
	}

	/**
	 * @param message
	 * @return The timestamp from the message or otherwise an estimated timestamp based on the messages rx time.
	 */
	public static long getTimestampForSensorData(WiSensysMessage message) {
		Calendar theTime = Calendar.getInstance();

		long toBeTime = 0L;
		// Check if a RTC timestamp is available.
		WiSensysParameter timestampDateParam = message.getParameterByID(WiSensysProtocol.WIS_IEI_DATE);
		WiSensysParameter timestampTimeParam = message.getParameterByID(WiSensysProtocol.WIS_IEI_TIME);

		// Both the date and the time parameters must be present. If either is missing, the
		// message's own timestamp is used.
		if ((timestampDateParam != null) && (timestampTimeParam != null)) {
			// Set the date and time to the specified RTC timestamp.
			theTime.set(Calendar.YEAR, (timestampDateParam.getParameterData()[2] + (timestampDateParam.getParameterData()[3] << 8)));
			// Calendar months are zero-based, so month 1 becomes 0.
			theTime.set(Calendar.MONTH, (timestampDateParam.getParameterData()[1] - 1));
			theTime.set(Calendar.DAY_OF_MONTH, (timestampDateParam.getParameterData()[0]));
			theTime.set(Calendar.HOUR_OF_DAY, (timestampTimeParam.getParameterData()[0]));
			theTime.set(Calendar.MINUTE, (timestampTimeParam.getParameterData()[1]));
			theTime.set(Calendar.SECOND, (timestampTimeParam.getParameterData()[2]));
			theTime.set(Calendar.MILLISECOND, 0);

			// Get the timestamp in milliseconds
			toBeTime = theTime.getTimeInMillis();
		} else {
			toBeTime = message.getTimestamp();
		}

		// A zero timestamp is treated as absent and replaced by the current time.
		if (toBeTime == 0L) {
			toBeTime = System.currentTimeMillis();
		}
		return toBeTime;
	}
}
