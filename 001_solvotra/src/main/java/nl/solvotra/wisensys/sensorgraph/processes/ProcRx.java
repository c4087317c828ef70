package nl.solvotra.wisensys.sensorgraph.processes;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;

/**
 * The receiving process is here running. All required actions for communication with the base is done in here.
 * 
 */
@SuppressWarnings("all")
public class ProcRx implements Runnable {

	/** The base. */
	protected HostDevice base;
	/** The receive process */
	protected Thread receiveProcess;

	/**
	 * Constructor, non loop!
	 * 
	 * @param base
	 *            The base reference
	 */
	public ProcRx(final HostDevice base) {
		this.base = base;
		this.receiveProcess = null;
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
		Exception ignore = null;
		boolean showBaseConnectionError = false;

		long startTime = 0;

		// Start the endless loop
		while (receiveProcess == thisProcess) {

			try {
				packet = this.base.getConnection().receiveDataLinkPacket();

				// Any received packet marks the base alive, including commands that are not routed
				// below.
				if (packet != null) {(this.base).setAlive(true);
				// Determine the process to put the incoming message in
				switch (packet.getCommand()) {
					// Only main packets are interesting, filter out all other packet
					case 1: {
						if (packet != null) {
							// Command 1 goes to the RX queue, which ProcMain drains and
							// dispatches. Other commands except 64 and 65 are dropped but still
							// logged.
							this.base.getRxQueue().put(packet);
						}
						break;
					}
					// Acknowledge and negative acknowledge
					case 64:
					case 65: {
						this.base.getRxAckNackQueue().put(packet);
						break;
					}
				}

				// Reset error showing
				showBaseConnectionError = false;

				// Add the packets the the debugging ready to debug queue
				startTime = (long) ((System.nanoTime() - ProcMain.LAST_RXTX_ACTIVITY) / 1000.0 / 1000.0);
				// startTime is the number of milliseconds since the last RX or TX activity, a
				// timestamp shared with ProcTx. For example, 2,500,000 ns gives 2, printed as
				// 00002.
				ProcMain.LAST_RXTX_ACTIVITY = System.nanoTime();

				Debug.println("[" + String.format("%05d", startTime) + "] " + packet.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_RX_DLE);

				// Light up the LED
				SensorGraph.LED_UPDATER_COM_RX.lightUp();
				}
			} catch (final InterruptedException e) {
				// The interrupt is not restored. The loop ends only when stop() has cleared
				// receiveProcess.
				e.printStackTrace();
			} catch (final Exception e) {
				// Just one time warn that it does not respond
				if (showBaseConnectionError == false) {
					// The event is posted once per run of failures. The flag resets after the next
					// successful receive.
					PanelSystem.addEventMessage(EventMessage.createEventMessage(this.base, EventMessageType.ERROR, Translation.get("connection"), Translation
							.format("event_connectionerror", new String[] { e.getLocalizedMessage() })));
					showBaseConnectionError = true;
				}
				// The 100 ms pause keeps a failing connection from spinning this loop.
				try {Thread.sleep(100);} catch (InterruptedException e1) {}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Start the rx process
	 */
	public void start() {
		// Create the rx process
		if (receiveProcess == null) {
			receiveProcess = new Thread(this, "RX");
			receiveProcess.start();
		}
	}

	/**
	 * Stop the rx process
	 */
	public void stop() {
		// Disable all processes
		final Thread temp = this.receiveProcess;
		this.receiveProcess = null;
		if (temp != null) {
			temp.interrupt();
		}
	}
}
