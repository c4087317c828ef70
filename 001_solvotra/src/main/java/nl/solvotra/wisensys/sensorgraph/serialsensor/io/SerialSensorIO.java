package nl.solvotra.wisensys.sensorgraph.serialsensor.io;

import java.util.concurrent.TimeUnit;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.wisensys.sensorgraph.serialsensor.SerialSensorConfigurationSensor;

/**
 * This class is used to perform I/O actions with an SerialSensorConfiguration sensor
 */
public class SerialSensorIO {

	/**
	 * Default time-out in milliseconds when waiting for a Data Link ACK
	 */
	public static final int DEFAULT_DLE_TIMEOUT = 4000;

	/**
	 * Default amount of retries when sending a request
	 */
	public static final int DEFAULT_RETRIES = 2;

	/**
	 * Default amount of attempts when transmitting a Data Link packet
	 */
	public static final int DEFAULT_DLE_RETRIES = 3;

	/**
	 * Default time-out when waiting for a response from the SerialSensorConfiguration
	 * sensor.
	 */
	public static final int DEFAULT_TIMEOUT = 12000;

	/**
	 * Internal reference to the SerialSensorConfiguration sensor to communicate with
	 */
	private final SerialSensorConfigurationSensor sensor;

	/**
	 * Internal reference to the processID of the data exchange
	 */
	private final int processID;

	/**
	 * Number of retries of an I/O operation. This is the number of retries
	 * AFTER the first try.
	 */
	public volatile int iRetries;

	/**
	 * Time-out when waiting for a response.
	 */
	public volatile int iTimeOut;

	/**
	 * Class constructor.
	 * 
	 * @param p
	 *            The SerialSensorConfigurationSensor instance which represents
	 *            the sensor to communicate with
	 * @param processID
	 *            The process ID used to communicate with the sensor
	 * @throws IllegalArgumentException
	 */
	public SerialSensorIO(SerialSensorConfigurationSensor p, int processID)
			throws IllegalArgumentException {
		this.sensor = p;
		this.processID = processID;
		this.iRetries = DEFAULT_RETRIES;
		// With these defaults a request gets 3 attempts. Each may wait up to 3 × 4000 = 12000 ms
		// for link ACKs plus 12000 ms for a reply, so up to 72000 ms in all.
		this.iTimeOut = DEFAULT_TIMEOUT;
	}

	/*
	 * Convenience I/O functions
	 */

	/**
	 * Method to retrieve the software-version from the SerialSensorConfiguration sensor
	 * 
	 * @return The received SerialSensorConfiguration message
	 */
	public SerialSensorConfigurationMessage getSoftwareVersion() {
		return sendMessageAndWait(new SerialSensorConfigurationMessage(1), 129);
	}

	/**
	 * Method to retrieve the hardware version from the sensor
	 * 
	 * @return The received SerialSensorConfiguration message
	 */
	public SerialSensorConfigurationMessage getHardwareVersion() {
		return sendMessageAndWait(new SerialSensorConfigurationMessage(2), 130);
	}

	/**
	 * Method to retrieve the device-type from the SerialSensorConfiguration sensor
	 * 
	 * @return The received SerialSensorConfiguration message
	 */
	public SerialSensorConfigurationMessage getDeviceType() {
		return sendMessageAndWait(new SerialSensorConfigurationMessage(3), 131);
	}

	/**
	 * Method to change the device type ID
	 * 
	 * @param aDeviceTypeID
	 *            The new device type ID
	 * @return The server response
	 */
	public SerialSensorConfigurationMessage setDeviceType(int aDeviceTypeID) {
		// Values outside 0-255 are sent as 0. Valid values fill one unsigned byte, so 200 goes out
		// as 0xC8.
		if (aDeviceTypeID < 0 || aDeviceTypeID > 255) {
			aDeviceTypeID = 0;
		}

		SerialSensorConfigurationMessage msg = new SerialSensorConfigurationMessage(
				4);
		byte[] params = new byte[1];
		params[0] = (byte) aDeviceTypeID;
		msg.setMessageParameterData(params, params.length);

		// The reply is expected with the same command ID as for getDeviceType().
		return sendMessageAndWait(msg, 131);
	}

	/**
	 * Enable or disable bus logging
	 * 
	 * @param aEnable
	 *            <b>true</b> to enable, <b>false</b> to disable
	 * @return The server response
	 */
	public SerialSensorConfigurationMessage enableBusLogging(boolean aEnable) {
		SerialSensorConfigurationMessage msg = new SerialSensorConfigurationMessage(
				48);
		byte[] params = aEnable ? new byte[] { 0x01 } : new byte[] { 0x00 };
		msg.setMessageParameterData(params, params.length);

		return sendMessageAndWait(msg, 240);
	}

	/**
	 * One-shot heartbeat exchange function. Can be used to retrieve the sensor
	 * status manually
	 * 
	 * @return The received SerialSensorConfiguration message
	 */
	public SerialSensorConfigurationMessage checkConnection() {
		return sendMessageAndWait(new SerialSensorConfigurationMessage(0), 240);
	}

	/**
	 * Method to perform a SerialSensorConfiguration request and wait for a response.
	 * 
	 * @param aReq
	 *            The SerialSensorConfiguration message to be sent to the sensor.
	 * @return the response
	 */
	public SerialSensorConfigurationMessage sendMessageAndWait(
			SerialSensorConfigurationMessage aReq, int... someCommandIDs) {
		SerialSensorConfigurationMessage msg = null;

		aReq.setProcessID(processID);

		// An iRetries of 0 gives one attempt. A negative value gives none, and null is returned.
		for (int iAttempt = 0; iAttempt < this.iRetries + 1; iAttempt++) {
			// Clear the input queues
			switch (this.processID) {
			// Stale replies are dropped before each send, so an attempt cannot take a reply left
			// from an earlier one. Only process IDs 1 and 2 have a reply queue; any other ID still
			// sends but always ends with null.
			case 1:
				this.sensor.getRxSensorQueue().clear();
				break;
			case 2:
				this.sensor.getHeartbeatQueue().clear();
				break;
			}

			// Transmit message
			sendMessage(aReq);

			// Attempt to read messages from the incoming message queue
			switch (this.processID) {
			case 1:
				try {
					msg = this.sensor.getRxSensorQueue().poll(this.iTimeOut,
							TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					// An interrupted poll ends the request with no reply. A failed poll counts
					// as no reply, and the next attempt follows.
					if (e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
						return null;
					}
					msg = null;
				}
				break;
			case 2:
				try {
					msg = this.sensor.getHeartbeatQueue().poll(this.iTimeOut,
							TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					if (e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
						return null;
					}
					msg = null;
				}
				break;
			}

			// See if we got a response
			if (msg != null) {
				// See if we have receive a message from the above commandIDs
				int receivedCommandID = msg.getCommandID();

				switch (receivedCommandID) {
				// 241 is accepted whatever IDs were asked for.
				case 241:
					return msg;
				default:
					for (int i : someCommandIDs) {
						if (i == receivedCommandID) {
							return msg;
						}
					}
				}
			}
		}

		// After the last attempt this may be a message with a non-matching command ID, so callers
		// must check it.
		return msg;
	}

	private void sendMessage(SerialSensorConfigurationMessage aReq) {
		DataLinkMessage dlMsg = null;
		int packetNumber = -1;
		final long timeOut = DEFAULT_DLE_TIMEOUT;
		long waitFor = timeOut;
		boolean received = false;
		long startTimeout = 0;

		try {
			// The lock is held across all link attempts, so another SerialSensorIO on this sensor
			// cannot interleave packets and ACKs. Clearing the queue under the lock drops ACKs
			// left from earlier packets.
			this.sensor.IO_LOCK.lock();
			this.sensor.getRxAckNackQueue().clear();

			for (int iAttempt = 0; iAttempt < DEFAULT_DLE_RETRIES
					&& !received; iAttempt++) {
				startTimeout = System.nanoTime();
				waitFor = timeOut;

				// Transmit packet
				if (packetNumber < 0) {
					// The first attempt takes a new packet number. Retransmissions pass the
					// previous one back so the ACK can match it.
					packetNumber = this.sensor.getProcTx().transmitPacket(aReq);
				} else {
					packetNumber = this.sensor.getProcTx().transmitPacket(aReq,
							packetNumber);
				}

				// See if we received an ACK frame
				while (!received && waitFor > 0) {
					// waitFor is the time left in this attempt's 4000 ms window, measured with
					// nanoTime. For example, after 1500 ms it is 2500.
					dlMsg = this.sensor.getRxAckNackQueue().poll(waitFor,
							TimeUnit.MILLISECONDS);

					if (dlMsg != null) {
						// See if this is a positive ACK and number
						if (dlMsg.getPacketNumber() == packetNumber) {
							// Only command 64 with this packet number ends the wait. Anything else
							// is discarded and waiting goes on, so a NACK does not cause an early
							// resend.
							if (dlMsg.getCommand() == 64) {
								received = true;
							}
						}
					}

					// Remaining wait time in milliseconds
					waitFor = timeOut
							- TimeUnit.NANOSECONDS.toMillis(System.nanoTime()
									- startTimeout);
				}
			}
		} catch (Exception e) {
			// Failures are printed, and an interrupt stays set for the caller. Otherwise the caller
			// goes on to wait for a reply whether or not an ACK arrived.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			e.printStackTrace();
		} finally {
			this.sensor.IO_LOCK.unlock();
		}
	}
}
