package nl.solvotra.wisensys.sensorgraph.processes;

import java.net.SocketException;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;

/**
 * The transmitting process is here running. All required actions for communication with the base is done in here.
 * 
 */
@SuppressWarnings("all")
public class ProcTx implements Runnable {
	/** The base. */
	private final HostDevice base;

	/** The handler. */
	private Thread transmitProcess;

	/**
	 * Constructor, non loop!
	 * 
	 * @param base
	 *            The base reference
	 */
	public ProcTx(final HostDevice base) {
		this.base = base;
		this.transmitProcess = null;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Get the current thread
		final Thread thisProcess = Thread.currentThread();

		// Initialize some variables
		DataLinkMessage packet = null;
		long startTime = 0;

		// Start the endless loop
		while (this.transmitProcess == thisProcess) {
			try {
				// Take a packet (automatically sleeps)
				packet = this.base.getTxQueue().take();

				// take() blocks until a packet is queued. If the transmit throws a
				// SocketException, the packet is dropped and the loop goes on.
				this.base.getConnection().transmitDataLinkPacket(packet);

				// Determine the start of the debug message
				startTime = (long) ((System.nanoTime() - ProcMain.LAST_RXTX_ACTIVITY) / 1000.0 / 1000.0);
				// RX and TX share LAST_RXTX_ACTIVITY, so the logged gap is the time since the last
				// traffic in either direction.
				ProcMain.LAST_RXTX_ACTIVITY = System.nanoTime();

				// Add the packets the the debugging ready to debug queue
				Debug.println("[" + String.format("%05d", startTime) + "] " + packet.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_TX_DLE);

				// Light up the LED
				SensorGraph.LED_UPDATER_COM_TX.lightUp();
			} catch (final SocketException e) {
				// Intentionally ignored
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Start the tx process
	 */
	public void start() {
		// Create the tx process
		if (this.transmitProcess == null) {
			this.transmitProcess = new Thread(this, "TX");
			this.transmitProcess.start();
		}
	}

	/**
	 * Stop the tx process
	 */
	public void stop() {
		final Thread temp = this.transmitProcess;
		this.transmitProcess = null;
		if (temp != null) {
			temp.interrupt();
		}
	}

	/**
	 * Queues the message for transmission
	 * 
	 * @param message
	 *            The message
	 * @return The packet number, -1 if an error occurred.
	 */
	public int transmitPacket(final WiSensysMessage message) {
		// Reset packet number
		int number = 0;
		int packetNumber = -1;
		final int retries = 0;

		// Send the packet
		Debug.println(message.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_TX_APP);

		// The packet number is drawn before queuing and is used up even when the offer fails.
		try {
			// Get the next packet number of the base server
			number = this.base.getConnection().getNextPacketNumber();

			// Create the message packet
			final DataLinkMessage packet = new DataLinkMessage(1, number, message.getBytesArrayRepresentation());

			final boolean offered;
			// Both overloads lock this instance around the offer, so their offers never run at the
			// same time.
			synchronized (this) {
				offered = this.base.getTxQueue().offer(packet);
			}
			if (offered) {
				// packetNumber stays -1 when the queue is full or an exception is thrown.
				packetNumber = number;
			} else {
				Debug.println(this.getClass().getName() + ".transmitPacket(message): Could not add packet to queue.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_COMMUNICATION);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return packetNumber;
	}

	/**
	 * Transmit a message using a certain packetnumber
	 * 
	 * @param message
	 *            The message
	 * @param packetNumber
	 *            The packet number
	 * @return The packet number
	 */
	public int transmitPacket(final WiSensysMessage message, final int packetNumber) {
		final int retries = 0;

		// Send the packet
		Debug.println(message.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_TX_APP);

		try {

			// Create the message packet
			final DataLinkMessage packet = new DataLinkMessage(1, packetNumber, message.getBytesArrayRepresentation());

			final boolean offered;
			synchronized (this) {
				offered = this.base.getTxQueue().offer(packet);
			}
			if (offered) {
				return packetNumber;
			}
			Debug.println(this.getClass().getName() + ".transmitPacket(message, packetNumber): Could not add packet to queue.", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_COMMUNICATION);

		} catch (final Exception e) {
			e.printStackTrace();
		}
		// The given number is returned even when the offer fails or throws, so the result does not
		// show whether the packet was queued.
		return packetNumber;
	}
}
