package nl.solvotra.wisensys.sensorgraph.serialsensor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.serialsensor.proc.ProcHandler;
import nl.solvotra.wisensys.sensorgraph.serialsensor.proc.ProcHeartbeat;
import nl.solvotra.wisensys.sensorgraph.serialsensor.proc.ProcRx;
import nl.solvotra.wisensys.sensorgraph.serialsensor.proc.ProcTx;

/**
 * The SerialSensorConfigurationSensor class represents a proprietary serial sensor/device
 * 
 */
public class SerialSensorConfigurationSensor {

	/**
	 * ReentrantLock instance used to provide exclusive access of the
	 * sensor to just one thread.
	 */
	public final ReentrantLock IO_LOCK = new ReentrantLock(true);

	/**
	 * Connection to the SerialSensorConfiguration sensor
	 */
	private Connection connection;

	/**
	 * Process to receive messages
	 */
	private final ProcRx procRx;

	/**
	 * Process to transmit messages
	 */
	private final ProcTx procTx;

	/**
	 * Process to handle incoming messages
	 */
	private final ProcHandler procHandler;

	/**
	 * Process to exchange heartbeat messages
	 */
	private final ProcHeartbeat procHeartbeat;

	/**
	 * BlockingQueue containing all ACK and NACK Data Link messages
	 */
	private final BlockingQueue<DataLinkMessage> rxAckNackQueue;

	/**
	 * BlockingQueue containing all received Data Link messages
	 */
	private final BlockingQueue<DataLinkMessage> rxQueue;

	/**
	 * BlockingQueue containing all real-time sensor messages
	 */
	private final BlockingQueue<SerialSensorConfigurationMessage> rxSensorQueue;

	/**
	 * BlockingQueue containing all heartbeat messages
	 */
	private final BlockingQueue<SerialSensorConfigurationMessage> rxHeartbeatQueue;

	/**
	 * BlockingQueue containing all Data Link messages which must be transmitted
	 * over the serial bus
	 */
	private final BlockingQueue<DataLinkMessage> txQueue;

	/**
	 * SerialSensorConfigurationSensor constructor
	 * 
	 * @param aConnection
	 *            The SerialSensorConfiguration connection
	 */
	public SerialSensorConfigurationSensor(Connection aConnection) {
		// Field initializers have already run by this point. IO_LOCK is fair, so threads blocked
		// in SerialSensorIO.sendMessage() acquire it in arrival order.
		this.connection = aConnection;

		// Every queue is bounded to 50 entries. When one is full, put() blocks and offer() fails,
		// depending on what the producer uses.
		this.rxQueue = new ArrayBlockingQueue<DataLinkMessage>(50);
		this.rxSensorQueue = new ArrayBlockingQueue<SerialSensorConfigurationMessage>(
				50);
		this.rxHeartbeatQueue = new ArrayBlockingQueue<SerialSensorConfigurationMessage>(
				50);
		this.txQueue = new ArrayBlockingQueue<DataLinkMessage>(50);
		this.rxAckNackQueue = new ArrayBlockingQueue<DataLinkMessage>(50);

		// The processes are created last, so each receives this sensor with all queues already
		// assigned. Keep this order if fields are added.
		this.procRx = new ProcRx(this);
		this.procTx = new ProcTx(this);
		this.procHandler = new ProcHandler(this);
		this.procHeartbeat = new ProcHeartbeat(this);
	}

	/**
	 * Returns the tx queue
	 * 
	 * @return The tx queue
	 */
	public BlockingQueue<DataLinkMessage> getTxQueue() {
		// The queues are returned directly, not copied. SerialSensorIO clears and polls them in
		// place.
		return this.txQueue;
	}

	/**
	 * Returns the rx ACK/NACQ queue
	 * 
	 * @return The rx ACK/NACQ queue
	 */
	public BlockingQueue<DataLinkMessage> getRxAckNackQueue() {
		return this.rxAckNackQueue;
	}

	/**
	 * Returns the rx queue
	 * 
	 * @return The rx queue
	 */
	public BlockingQueue<DataLinkMessage> getRxQueue() {
		return this.rxQueue;
	}

	/**
	 * Returns the rx sensor queue
	 * 
	 * @return The rx sensor queue
	 */
	public BlockingQueue<SerialSensorConfigurationMessage> getRxSensorQueue() {
		return this.rxSensorQueue;
	}

	/**
	 * Returns the heartbeat queue
	 * 
	 * @return The heartbeat queue
	 */
	public BlockingQueue<SerialSensorConfigurationMessage> getHeartbeatQueue() {
		return this.rxHeartbeatQueue;
	}

	/**
	 * Returns the connection object
	 * 
	 * @return The connection object
	 */
	public Connection getConnection() {
		return this.connection;
	}

	/**
	 * Call this method to start all required processes of
	 * SerialSensorConfiguration sensing
	 */
	public void startSensing() {
		getProcTx().start();
		getProcRx().start();
		getProcHandler().start();
		getProcHeartbeat().start();
	}

	/**
	 * Call this method to stop all running processes of SerialSensorConfiguration sensing
	 */
	public void stopSensing() {
		getProcTx().stop();
		getProcRx().stop();
		getProcHandler().stop();
		getProcHeartbeat().stop();
	}

	/**
	 * Returns the reference to the ProcHandler used to handle incoming
	 * SerialSensorConfiguration messages
	 * 
	 * @return The reference to the ProcHandler used to handle incoming
	 *         SerialSensorConfiguration messages
	 */
	public ProcHandler getProcHandler() {
		return procHandler;
	}

	/**
	 * Returns the reference to the ProcRx used to receive incoming SerialSensorConfiguration
	 * messages
	 * 
	 * @return The reference to the ProcRx used to receive incoming
	 *         SerialSensorConfiguration messages
	 */
	public ProcRx getProcRx() {
		return this.procRx;
	}

	/**
	 * Returns the reference to the ProcTx used to transmit outgoing
	 * SerialSensorConfiguration messages
	 * 
	 * @return The reference to the ProcTx used to transmit outgoing
	 *         SerialSensorConfiguration messages
	 */
	public ProcTx getProcTx() {
		return this.procTx;
	}

	/**
	 * Returns the reference to the ProcHeartbeat which makes sure the
	 * connection is still alive
	 * 
	 * @return The reference to the ProcHeartbeat which makes sure the
	 *         connection is still alive
	 */
	public ProcHeartbeat getProcHeartbeat() {
		return procHeartbeat;
	}

	/**
	 * Returns a String representation of this connection
	 * 
	 * @return A String representation of this connection
	 */
	@Override
	public String toString() {
		return "SDI-12 sensor @ " + this.connection.getConnectionString();
	}
}
