package nl.solvotra.wisensys.sensorgraph.processes;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;

/**
 * The base is controlled and abstracted using two processes (RX and TX). The RX process manages and handles all incoming messages
 * and data from the base. And TX which properly send all actions requested by the GUI. (and some asynchronous actions) A few
 * central processes are there defined to keep the GUI smooth and fast.
 * 
 */
@SuppressWarnings("all")
public class ProcMain implements Runnable {

	/** All packets with last four bits of the device id not set, or who are not specified to be an base packet. */
	public static final int PROC_GENERAL = 0;

	/** Handle all pairing and cancel pairing requests from every other module. */
	public static final int PROC_PAIRING = 1;

	/** Handle packets for the base board. */
	public static final int PROC_BASE_IO = 2;

	/** Used to handle all the input or output for the radio or radio board. */
	public static final int PROC_RADIO_IO = 3;

	/** Used to handle all the input or output for the io board. */
	public static final int PROC_IO_BOARD_IO = 4;

	/** Used to handle the base's parameters, such as, the radio configuration. */
	public static final int PROC_PARAMETERS = 5;

	/** Handle packets with one of the base's debugging modules. */
	public static final int PROC_DEBUG = 6;

	/** Handle the io board's SD synchronisation packets. */
	public static final int PROC_IO_BOARD_IO_SDSYNC = 7;

	/** The background executor */
	public static final int PROC_BACKGROUND_EXECUTOR = 8;

	/** The delayed confirmations */
	public static final int PROC_DELAYED_CONFIRM = 9;

	/** 0xFFF0 */
	public static final int DEVICE_ID_MASK = 0xFFF0;

	/** 0x000F */
	public static final int DEVICE_ID_PROCESS_MASK = 0x000F;

	/** The time of the last rx/tx activity, in nanoseconds. */
	public static long LAST_RXTX_ACTIVITY = System.nanoTime();

	/** The reference to the base station */
	private final HostDevice base;

	/** The process */
	private Thread mainProcess;

	/** The process for the general messages. */
	private final ProcGeneral procGeneral;

	/** The receive process. */
	private final ProcRx procRx;

	/** The transmit process. */
	private final ProcTx procTxData;

	/** The process which protects the connection */
	private final ProcWatchdog procWatchdog;

	/** The heartbeat process. */
	private final ProcHeartbeat procHeartbeat;

	/** The mostly used process. Here the sensor messages are received from the base. */
	private final ProcSensorMessages procSensorMessages;

	/**
	 * Create all processes and connect them
	 * 
	 * @param base
	 *            The base reference.
	 */
	public ProcMain(final HostDevice base) {
		this.base = base;
		this.procRx = new ProcRx(base);
		this.procTxData = new ProcTx(base);
		this.procGeneral = new ProcGeneral(base);
		this.procWatchdog = new ProcWatchdog(base);
		this.procHeartbeat = new ProcHeartbeat(base);
		this.procSensorMessages = new ProcSensorMessages(base);
		// The MAIN thread is created lazily by start(). startSensing() does not start it.
		this.mainProcess = null;
	}

	/** @return The base */
	public HostDevice getBase() {
		return this.base;
	}

	/** @return The general messages process. */
	public ProcGeneral getProcGeneral() {
		return this.procGeneral;
	}

	/** @return The most used and optimized messages process. */
	public ProcSensorMessages getProcSensorMessages() {
		return this.procSensorMessages;
	}

	/** @return The receive process */
	public ProcRx getProcRx() {
		return procRx;
	}

	/** @return The transmit data process. */
	public ProcTx getProcTxData() {
		return procTxData;
	}

	/** @return the watchdog */
	public ProcWatchdog getProcWatchdog() {
		return procWatchdog;
	}

	/** @return the heartbeat process */
	public ProcHeartbeat getProcHeartbeat() {
		return procHeartbeat;
	}

	/**
	 * The general message sync between all message handler queues. This is done in this data receiving process.
	 * 
	 * @param message
	 *            The message
	 * @param base
	 *            The base
	 * @return If the packet has been handled and if it needed to be handled.
	 */
	private boolean handleMessage(final WiSensysMessage message, final HostDevice base) {
		// The device id without the process ID in the last four bits
		DeviceAddress deviceIDRange = new DeviceAddress(message.getDestinationDeviceAddress().getNetworkID(), message.getDestinationDeviceAddress()
				.getDeviceType(), message.getDestinationDeviceAddress().getDeviceID() & ProcMain.DEVICE_ID_MASK);

		// Only check for specified message handlers
		if (deviceIDRange.getDeviceType() == 132 || deviceIDRange.getDeviceType() == 0) {

			// Add the message to the correct handler
			try {
				// The low four bits of the destination device ID pick the handler queue. For
				// example, 0x1235 & 0x000F = 5 goes to the parameter queue. Values with no case (0
				// and 10 to 15) fall through to the general queue.
				switch (message.getDestinationDeviceAddress().getDeviceID() & ProcMain.DEVICE_ID_PROCESS_MASK) {
					case ProcMain.PROC_PAIRING:
						base.getPairQueue().offer(message);
						break;
					case ProcMain.PROC_BASE_IO:
						base.getBaseIOQueue().offer(message);
						break;
					case ProcMain.PROC_RADIO_IO:
						base.getRadioIOQueue().offer(message);
						break;
					case ProcMain.PROC_IO_BOARD_IO:
						base.getIOBoardIOQueue().offer(message);
						break;
					case ProcMain.PROC_PARAMETERS:
						base.getParameterQueue().offer(message);
						break;
					case ProcMain.PROC_DEBUG:
						base.getDebugIOQueue().offer(message);
						break;
					case ProcMain.PROC_IO_BOARD_IO_SDSYNC:
						base.getIOBoardIOSDSyncQueue().offer(message);
						SensorGraph.LED_UPDATER_SD.lightUp();
						break;
					case ProcMain.PROC_BACKGROUND_EXECUTOR:
						base.getBackgroundExecutorQueue().offer(message);
						break;
					case ProcMain.PROC_DELAYED_CONFIRM:
						base.getDelayedConfirmQueue().offer(message);
						break;
					default:
						base.getGeneralQueue().offer(message);
						break;
				}
			} catch (final Exception e1) {
				e1.printStackTrace();
			}
		} else {
			// Only device types 132 and 0 are routed. Any other type is logged and reported as not
			// handled.
			Debug.println("Invalid device type", Debug.DEBUG_MASK_PROCESS_MAIN);
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// Get the current thread
		final Thread thisProcess = Thread.currentThread();

		// Start the endless loop
		while (this.mainProcess == thisProcess) {
			try {
				// Take a packet (automatically sleeps)
				final DataLinkMessage packet = this.getBase().getRxQueue().take();

				// take() blocks until a packet arrives.
				if (packet != null) {
					// Parse the packet data into a message
					final WiSensysMessage message = new WiSensysMessage(packet.getData());

					// Send it to the debug queue to show it at the debug frame.
					Debug.println(message.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_RX_APP);

					if (message != null) {
						handleMessage(message, this.base);
					}
				}
			} catch (final InterruptedException e) {
				// This restores the interrupt status. The loop ends only through the identity
				// check, after stop() has cleared mainProcess.
				Thread.currentThread().interrupt();
			} catch (final Exception e) {
				// Intentionally ignored
			}
		}
	}

	/**
	 * Starts the thread.
	 */
	public void start() {
		// Create the main process
		if (mainProcess == null) {
			// A thread is created only while none is registered. After stop() clears the field,
			// start() creates a fresh MAIN thread.
			mainProcess = new Thread(this, "MAIN");
			mainProcess.start();
		}
	}

	/**
	 * Removes (stops) the thread.
	 */
	public void stop() {
		// Disable all processes
		final Thread temp = this.mainProcess;
		// The field is cleared before the interrupt so that run()'s identity check fails once
		// take() is interrupted, and the loop ends.
		this.mainProcess = null;
		if (temp != null) {
			temp.interrupt();
		}
	}

	public void startSensing() {
		startSensing(true, true);
	}

	/**
	 * The handling processes start before ProcRx, so packets that RX reads already find their
	 * consumers running. Heartbeat and watchdog are optional and start last.
	 */
	public void startSensing(boolean heartbeat, boolean watchdog) {
		// Start the the handling of sensor messages
		getProcSensorMessages().start();

		// Start the processes
		this.getProcGeneral().start();
		this.getProcTxData().start();
		this.getProcRx().start();

		if (heartbeat) {
			// Start the host device's heartbeat
			this.getProcHeartbeat().start();
		}

		if (watchdog) {
			// Start the watchdog
			this.getProcWatchdog().start();
		}
	}

	/**
	 * Watchdog and heartbeat stop before the communication threads. The MAIN thread of this object
	 * keeps running until stop() is called.
	 */
	public void stopSensing() {
		// Stop all processes
		this.getProcWatchdog().stop();
		this.getProcHeartbeat().stop();
		this.getProcRx().stop();
		this.getProcTxData().stop();
		this.getProcGeneral().stop();
		this.getProcSensorMessages().stop();
	}
}
