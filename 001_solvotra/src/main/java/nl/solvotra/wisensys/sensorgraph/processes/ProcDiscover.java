/*
 * Runs device discovery for one connection as a state machine on its own thread: run() calls
 * startDiscover() in a loop, and each call performs the step for the current iState, which sends
 * one request (or a short exchange) and sets the next state. The steps detect the host device,
 * check whether a login is needed, read its capabilities, versions and product IDs, probe an IO
 * board and its analog channels, then list range extenders and sensors. Later steps read the
 * addresses stored on the HostDevice by earlier ones, so the order of states matters. Discovery
 * ends in STATE_FINISHED, which hands queued refresh jobs to the device's executor and marks the
 * device ready, or in STATE_ERROR, which clears all results and shows a dialog.
 */
package nl.solvotra.wisensys.sensorgraph.processes;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Base;
import nl.solvotra.wisensys.sensorgraph.BasestationDetector;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.HostRangeExtender;
import nl.solvotra.wisensys.sensorgraph.HostTestTool;
import nl.solvotra.wisensys.sensorgraph.IOBoardAnalogChannel;
import nl.solvotra.wisensys.sensorgraph.Job;
import nl.solvotra.wisensys.sensorgraph.RangeExtender;
import nl.solvotra.wisensys.sensorgraph.RealtimeAutoParingSensor;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorGraphEvent;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.cache.ParentCache;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;
import nl.solvotra.wisensys.sensorgraph.io.IOBoardIO;
import nl.solvotra.wisensys.sensorgraph.io.RadioIO;

public class ProcDiscover implements Runnable {

	/**
	 * State codes that select the step in startDiscover. They are grouped by value range: 0x0_ for
	 * the host device, 0x10 for its capabilities, 0x2_ for sensors, 0x4_ for the IO board, 0x5_
	 * for child devices, and 0x8_ for the two terminal states. stepDiscoverIOBoard depends on
	 * STATE_RETRIEVE_IO_BOARD_FIRMWARE_VERSION being STATE_DETECT_IO_BOARD with bit 0 set.
	 */
	public static final int STATE_DETECT_BASE = 0x00;
	public static final int STATE_RETRIEVE_BASE_FIRMWARE_VERSION = 0x01;
	public static final int STATE_RETRIEVE_BASE_PRODUCT_ID = 0x02;
	public static final int STATE_RETRIEVE_RADIO_FIRMWARE_VERSION = 0x03;
	public static final int STATE_RETRIEVE_RADIO_PRODUCT_ID = 0x04;
	public static final int STATE_RETRIEVE_BASE_NUMBER_OF_SETTINGS = 0x05;
	public static final int STATE_RETRIEVE_BASE_SETTING_NUMBER = 0x06;
	public static final int STATE_RETRIEVE_OAMP_ADDRESS = 0x07;
	public static final int STATE_LOGIN = 0x08;
	public static final int STATE_CHECK_NEEDING_LOGIN = 0x09;
	public static final int STATE_RETRIEVE_HOSTDEVICE_CAPABILITIES = 0x10;
	public static final int STATE_RETRIEVE_NUMBER_OF_SENSORS = 0x20;
	public static final int STATE_RETRIEVE_SENSOR_NUMBER = 0x21;
	public static final int STATE_RETRIEVE_NUMBER_OF_SENSOR_SETTINGS = 0x22;
	public static final int STATE_RETRIEVE_SENSOR_SETTING_NUMBER = 0x23;
	public static final int STATE_DETECT_IO_BOARD = 0x40;
	public static final int STATE_RETRIEVE_IO_BOARD_FIRMWARE_VERSION = 0x41;
	public static final int STATE_RETRIEVE_IO_BOARD_PRODUCT_ID = 0x42;
	public static final int STATE_RETRIEVE_IO_BOARD_CAPABILITIES = 0x43;
	public static final int STATE_RETRIEVE_IO_BOARD_NUMBER_OF_SETTINGS = 0x44;
	public static final int STATE_RETRIEVE_IO_BOARD_SETTING_NUMBER = 0x45;
	public static final int STATE_RETRIEVE_IO_BOARD_NUMBER_OF_ANALOG_CHANNELS = 0x46;
	public static final int STATE_RETRIEVE_IO_BOARD_ANALOG_CHANNEL_SETTINGS = 0x47;
	public static final int STATE_RETRIEVE_IO_BOARD_ANALOG_CHANNEL_EXTENDED_SETTINGS = 0x48;
	public static final int STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICES = 0x50;
	public static final int STATE_RETRIEVE_CHILD_DEVICE_NUMBER = 0x51;
	public static final int STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICE_SETTINGS = 0x52;
	public static final int STATE_RETRIEVE_CHILD_DEVICE_SETTING_NUMBER = 0x53;
	public static final int STATE_FINISHED = 0x80;
	public static final int STATE_ERROR = 0x81;

	/**
	 * The connection to discover on. stepDiscoverBase passes it to BasestationDetector, and the
	 * error dialog's title includes it.
	 */
	private final Connection connection;
	/**
	 * The detected host device. It is null until stepDiscoverBase succeeds, and every later step
	 * reads its addresses and pair queue.
	 */
	private HostDevice base;
	/**
	 * The thread that runs the loop. It is volatile so that run() sees the null that stop() writes
	 * from another thread, such as the cancel action.
	 */
	private volatile Thread discoverProcess;
	/**
	 * A bounded queue with room for 100 messages, exposed through getDiscoverQueue(); stepError
	 * empties it.
	 */
	private final ArrayBlockingQueue<WiSensysMessage> discoverQueue;
	/**
	 * iCurrentDevice indexes sensors, iCurrentChildDevice indexes range extenders, and
	 * iIOBoardCurrentAnalogOutput indexes analog channels. Each one counts up from 0 and is
	 * compared against the matching "found" count.
	 */
	private int iCurrentDevice, iCurrentChildDevice, iIOBoardCurrentAnalogOutput;
	/**
	 * iChildDevicesFound first holds the number of child devices, then is overwritten with the
	 * number of sensors in stepDiscoverNumberOfSensors.
	 */
	private int iChildDevicesFound, iIOBoardAnalogOutputsFound;
	/**
	 * iState selects the next step; iLastError keeps the error byte from the last error reply in
	 * stepRetrieveOAMPAddress.
	 */
	private int iState, iLastError;
	/**
	 * This is the state in which the most recent failure happened, or -1 if none has been
	 * recorded. showErrorDialog prints it.
	 */
	private int lastErrorState;
	private String lastErrorMessage;
	private String strErrorString;
	/**
	 * The progress entry in the job dialog, created in start(). Most steps update its description,
	 * and stop() removes it.
	 */
	private Job progressDialog;
	/**
	 * The range extender found most recently. stepDiscoverNumberOfChildDeviceSettings reads it to
	 * schedule that extender's refresh.
	 */
	private RangeExtender tmpRangeExtender;

	/**
	 * Sensor refresh tasks gathered during the scan. They are submitted to the executor only in
	 * stepFinished and dropped in stepError. The 50 is only an initial capacity.
	 */
	private ArrayList<Runnable> jobsToDo;

	/**
	 * Builds an idle process that starts in STATE_DETECT_BASE. No thread or progress entry exists
	 * until start() is called.
	 */
	public ProcDiscover(Connection connection) {
		discoverQueue = new ArrayBlockingQueue<WiSensysMessage>(100);
		this.connection = connection;
		base = null;
		discoverProcess = null;
		iCurrentDevice = 0;
		iCurrentChildDevice = 0;
		iChildDevicesFound = 0;
		iIOBoardAnalogOutputsFound = 0;
		iIOBoardCurrentAnalogOutput = 0;
		iState = STATE_DETECT_BASE;
		strErrorString = "";
		tmpRangeExtender = null;
		lastErrorMessage = null;
		lastErrorState = -1;

		jobsToDo = new ArrayList<Runnable>(50);
	}

	/**
	 * Returns the bounded message queue that belongs to this process.
	 */
	public ArrayBlockingQueue<WiSensysMessage> getDiscoverQueue() {
		return discoverQueue;
	}

	/**
	 * The loop continues while discoverProcess still names the current thread. stop() sets the
	 * field to null, so the loop exits after the step that is running returns, and a step is never
	 * cut off halfway.
	 */
	@Override
	public void run() {
		Thread thisThread = Thread.currentThread();

		while (discoverProcess == thisThread) {
			startDiscover();
		}
	}

	/**
	 * Builds the localized error text from the failed state's description, its number and
	 * lastErrorMessage, then removes the device from the network.
	 */
	private void showErrorDialog() {
		final String message = Translation.format("discoveryprogressdialog_dialog_errorwhilediscovering", new String[] {
				getStateDescription(lastErrorState), String.valueOf(lastErrorState), lastErrorMessage });

		// The dialog is queued on the Swing event thread, because this method runs on the
		// discovery thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), message,
						Translation.get("error") + ": " + connection, JOptionPane.ERROR_MESSAGE);
			}
		});

		// This runs right after the dialog is queued, without waiting for the user to close it.
		this.stopAndRemove();
	}

	/**
	 * Creates the progress entry and its cancel action, then starts the "DISCOVERY" thread only if
	 * one is not already set. The progress entry must exist before the thread starts, because the
	 * first step writes to it.
	 */
	public void start() {
		final ProcDiscover thisProcDiscover = this;
		progressDialog = SensorGraph.getJobDialog().createJob(
				Translation.get("discoveryprogressdialog_label_discoveringon") + " " + connection);
		// Cancelling does more than stop the loop: it also removes the host device from the
		// network and fires BASE_READY.
		progressDialog.setCancelAction(new Runnable() {
			@Override
			public void run() {
				thisProcDiscover.stopAndRemove();
			}
		});

		if (discoverProcess == null) {
			discoverProcess = new Thread(this, "DISCOVERY");
			discoverProcess.start();
		}
	}

	/**
	 * Dispatches one step for the current state. Each step either sets iState or leaves it
	 * unchanged; if it leaves it unchanged, the same step runs again on the next pass of run().
	 */
	private void startDiscover() {
		switch (iState) {
		case STATE_DETECT_BASE:
			stepDiscoverBase();
			break;

		case STATE_RETRIEVE_BASE_FIRMWARE_VERSION:
			stepDiscoverBaseFirmwareVersion();
			break;

		case STATE_RETRIEVE_BASE_PRODUCT_ID:
			stepDiscoverBaseProductID();
			break;

		case STATE_RETRIEVE_RADIO_FIRMWARE_VERSION:
			stepDiscoverRadioFirmwareVersion();
			break;

		case STATE_RETRIEVE_RADIO_PRODUCT_ID:
			stepDiscoverRadioProductID();
			break;

		case STATE_RETRIEVE_BASE_NUMBER_OF_SETTINGS:
			stepDiscoverBaseNumberOfSettings();
			break;

		case STATE_RETRIEVE_BASE_SETTING_NUMBER:
			break;

		case STATE_RETRIEVE_OAMP_ADDRESS:
			stepRetrieveOAMPAddress();
			break;

		case STATE_LOGIN:
			stepLogin();
			break;

		case STATE_CHECK_NEEDING_LOGIN:
			stepDiscoverLoginNeeded();
			break;

		case STATE_RETRIEVE_HOSTDEVICE_CAPABILITIES:
			stepDiscoverHostDeviceCapabilities();
			break;

		case STATE_RETRIEVE_NUMBER_OF_SENSORS:
			stepDiscoverNumberOfSensors();
			break;

		case STATE_RETRIEVE_SENSOR_NUMBER:
			stepDiscoverSensorNumber();
			break;

		case STATE_RETRIEVE_NUMBER_OF_SENSOR_SETTINGS:
			break;

		case STATE_RETRIEVE_SENSOR_SETTING_NUMBER:
			break;

		case STATE_DETECT_IO_BOARD:
			stepDiscoverIOBoard();
			break;

		case STATE_RETRIEVE_IO_BOARD_CAPABILITIES:
			stepDiscoverIOBoardCapabilities();
			break;

		case STATE_RETRIEVE_IO_BOARD_FIRMWARE_VERSION:
			stepDiscoverIOBoardFirmwareVersion();
			break;

		case STATE_RETRIEVE_IO_BOARD_PRODUCT_ID:
			stepDiscoverIOBoardProductID();
			break;

		case STATE_RETRIEVE_IO_BOARD_NUMBER_OF_SETTINGS:
			stepDiscoverIOBoardNumberOfSettings();
			break;

		case STATE_RETRIEVE_IO_BOARD_SETTING_NUMBER:
			break;

		case STATE_RETRIEVE_IO_BOARD_NUMBER_OF_ANALOG_CHANNELS:
			stepDiscoverIOBoardNumberOfAnalogChannels();
			break;

		case STATE_RETRIEVE_IO_BOARD_ANALOG_CHANNEL_SETTINGS:
			stepDiscoverIOBoardAnalogChannelSettings();
			break;

		case STATE_RETRIEVE_IO_BOARD_ANALOG_CHANNEL_EXTENDED_SETTINGS:
			stepDiscoverIOBoardAnalogChannelExtendedSettings();
			break;

		case STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICES:
			stepDiscoverNumberOfChildDevices();
			break;

		case STATE_RETRIEVE_CHILD_DEVICE_NUMBER:
			stepDiscoverChildDeviceNumber();
			break;

		case STATE_RETRIEVE_CHILD_DEVICE_SETTING_NUMBER:
			break;

		case STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICE_SETTINGS:
			stepDiscoverNumberOfChildDeviceSettings();
			break;

		case STATE_FINISHED:
			stepFinished();
			break;

		case STATE_ERROR:
			stepError();
			break;

		default:
			break;
		}
	}

	/**
	 * Detects the host device on the connection and registers it with the network, then polls it
	 * from a fixed source address. The OAMP address used depends on the detected device type. A
	 * good reply decides the path: a test tool goes straight to STATE_FINISHED, and any other
	 * device goes to the login check. The reply's address becomes the base address used by all
	 * later steps.
	 */
	private void stepDiscoverBase() {
		Connection connection;
		DeviceAddress oampAddr = null;
		DeviceAddress deviceAddressHostDevice = null;
		WiSensysMessage messageStartRequest = null;

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_discoveringbase"));

		try {
			connection = this.connection;

			// BasestationDetector may return null; the check below sends that case to STATE_ERROR
			// with no message.
			this.base = BasestationDetector.get(connection);

			if (connection.isOpen()) {
				if (this.base != null) {
					SensorGraph.getNetwork().addNewHostDevice(base);

					// If the host device is none of these three types, oampAddr stays null and is
					// passed as it is.
					if (base instanceof Base) {
						oampAddr = new DeviceAddress(0, 0x87, 0);
					} else if (base instanceof HostRangeExtender) {
						oampAddr = new DeviceAddress(0, 0x8A, 0);
					} else if (base instanceof HostTestTool) {
						oampAddr = new DeviceAddress(0, 0xE0, 0x00000000);
					}

					// This is a fixed source address used before any host address is known;
					// stepDiscoverLoginNeeded and stepRetrieveOAMPAddress use the same value.
					deviceAddressHostDevice = new DeviceAddress(0xFF, 0x84, 0xFFF0);

					HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1,
							deviceAddressHostDevice, oampAddr, base);
					// The poll is retried up to 10 times.
					hostDeviceIO.setRetries(10);
					// A copy of the destination address is stored as the base address in case the
					// poll fails. A good reply overwrites it below.
					base.setBaseDeviceAddress(hostDeviceIO.getDestinationAddress().clone());
					messageStartRequest = hostDeviceIO.doPollCommand();

					// A reply whose source network ID is 0xFF ends discovery quietly. The progress
					// entry is removed and the loop stops, with no error dialog and without
					// removing the device from the network.
					if (messageStartRequest != null
							&& messageStartRequest.getSourceDeviceAddress().getNetworkID() == 0xFF) {
						Debug.println("Stopping the discovery process.", Debug.DEBUG_MASK_PROCESS_DISCOVER);
						SensorGraph.getJobDialog().removeJob(this.progressDialog);
						stop();
					} else {
						if (messageStartRequest != null && messageStartRequest.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
							Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);

							// A source device type of 0xE0 matches the HostTestTool OAMP address
							// above. That path skips login and enumeration entirely, and the host
							// address is taken from the reply's network ID, for example network
							// 0x02 gives (0x02, 0x84, 0x01).
							if (messageStartRequest.getSourceDeviceAddress().getDeviceType() == 0xE0) {
								iState = STATE_FINISHED;
								base.setHostDeviceAddress(new DeviceAddress(messageStartRequest
										.getSourceDeviceAddress().getNetworkID(), 0x84, 0x01));
							} else {
								iState = STATE_CHECK_NEEDING_LOGIN;
							}

							// The low four bits of the device ID are masked off, so a reply from
							// device ID 0x1234 is stored as base ID 0x1230.
							base.setBaseDeviceAddress(new DeviceAddress(messageStartRequest.getSourceDeviceAddress()
									.getNetworkID(), messageStartRequest.getSourceDeviceAddress().getDeviceType(),
									messageStartRequest.getSourceDeviceAddress().getDeviceID() & 0xFFF0));
						} else if (messageStartRequest != null && messageStartRequest.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
							this.handleError(iState, STATE_ERROR, messageStartRequest);
						} else {
							this.handleError(iState, STATE_ERROR, messageStartRequest);
						}
					}
				} else {
					this.handleError(iState, STATE_ERROR, messageStartRequest);
				}
			} else {
				// No connection found
				this.handleError(iState, STATE_ERROR, null);
			}
		} catch (CouldNotOpenConnectionException e) {
			// If the connection cannot be opened, the device is removed at once. iState is set to
			// STATE_ERROR, but stopAndRemove ends the loop, so stepError and its dialog never run
			// on this path.
			this.iState = STATE_ERROR;
			stopAndRemove();
		}
	}

	/**
	 * Reads the host device's capability word. Whatever the outcome, discovery moves on to the
	 * base firmware version, so a failure here is only logged.
	 */
	private void stepDiscoverHostDeviceCapabilities() {
		WiSensysMessage message = null;
		HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1,
				base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_state_10"));
		// The capabilities are cleared first, so a failed or missing reply leaves them at 0
		// instead of an older value.
		this.base.setCapabilities(0);

		message = hostDeviceIO.getCapabilitiesRequest();

		if (message != null && message.getCommandID() == 0xA6
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_CAPABILITIES) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			this.base.setCapabilities(message.getParameterByID(WiSensysProtocol.WIS_IEI_CAPABILITIES).getParameterData16BitUnsigned());
		} else if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			Debug.println(getStateDescription(iState) + " - [failed] (Error: "
					+ WiSensysFunctions.getErrorString(message) + ")", Debug.DEBUG_MASK_PROCESS_DISCOVER);
		} else {
			Debug.println(getStateDescription(iState) + " - [failed]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
		}
		// This transition is unconditional; capabilities are optional for the rest of the scan.
		iState = STATE_RETRIEVE_BASE_FIRMWARE_VERSION;
		progressDialog.increaseValue();
	}

	/**
	 * Asks the host device for its software version and stores it as its firmware version. A reply
	 * with the wrong command or no version parameter is fatal.
	 */
	private void stepDiscoverBaseFirmwareVersion() {
		WiSensysMessage message = null;
		HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1,
				base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_state_01"));

		message = hostDeviceIO.getVersionRequest();

		if (message != null && message.getCommandID() == 0x22
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_SOFTWARE_VERSION) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);

			this.base.setFirmwareVersion(message.getParameterByID(WiSensysProtocol.WIS_IEI_SOFTWARE_VERSION).getParameterDataString());

			// The progress bar advances on both success and failure, since increaseValue below
			// runs after either branch.
			iState = STATE_RETRIEVE_BASE_PRODUCT_ID;
		} else {
			this.handleError(iState, STATE_ERROR, message);
		}

		progressDialog.increaseValue();
	}

	/**
	 * Starts a background refresh of the host device's settings on its executor without waiting
	 * for it, then moves on at once to the IO board probe.
	 */
	private void stepDiscoverBaseNumberOfSettings() {
		progressDialog.setDescription(Translation.get("discoveryprogressdialog_state_05"));
		// The refresh runs in parallel with the remaining steps and takes its queue from
		// getBackgroundExecutorQueue().
		this.base.getExecutorService().execute(new Runnable() {
			public void run() {
				ProcDiscover.this.base.refresh(true, 8, base.getBackgroundExecutorQueue());
			}
		});
		iState = STATE_DETECT_IO_BOARD;
	}

	/**
	 * Reads the host device's product ID string. A missing ID goes to STATE_ERROR; success moves
	 * on to the radio firmware version.
	 */
	private void stepDiscoverBaseProductID() {
		WiSensysMessage message;
		HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1,
				base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);

		message = null;
		progressDialog.setDescription(Translation.get("discoveryprogressdialog_state_02"));

		message = hostDeviceIO.getProductIDRequest();

		if (message != null && message.getCommandID() == 0x23
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_PRODUCT_ID) != null) {
			Debug.println(getStateDescription(iState) + " - [ok] (Product ID: "
					+ message.getParameterByID(WiSensysProtocol.WIS_IEI_PRODUCT_ID).getParameterDataString()
					+ ")", Debug.DEBUG_MASK_PROCESS_DISCOVER);

			this.base.setProductID(message.getParameterByID(WiSensysProtocol.WIS_IEI_PRODUCT_ID).getParameterDataString());
			iState = STATE_RETRIEVE_RADIO_FIRMWARE_VERSION;
		} else {
			handleError(iState, STATE_ERROR, message);
		}
	}

	/**
	 * Polls for an IO board behind the host device. If the board answers, its address is stored on
	 * the device and the IO board steps follow. If not, the failure is recorded but discovery
	 * jumps to the child-device count, so a missing board is not fatal.
	 */
	private void stepDiscoverIOBoard() {
		DeviceAddress destinationAddress;
		DeviceAddress sourceAddress;
		IOBoardIO ioBoardIO;
		WiSensysMessage message = null;

		destinationAddress = base.getBaseDeviceAddress();
		sourceAddress = base.getHostDeviceAddress();

		ioBoardIO = new IOBoardIO(base.getPairQueue(), 1, sourceAddress, destinationAddress, this.base);
		message = null;

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_discoveringioboard"));

		message = ioBoardIO.doPollCommand();

		if (message != null && message.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			this.base.setIOBoard(message.getSourceDeviceAddress());
			// Setting bit 0 turns STATE_DETECT_IO_BOARD (0x40) into 0x41, which is
			// STATE_RETRIEVE_IO_BOARD_FIRMWARE_VERSION.
			iState = iState | 0x01;
		} else {
			// handleError is called with a non-error next state. lastErrorState and
			// lastErrorMessage are updated, but the scan continues with the child devices.
			handleError(iState, STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICES, message);
		}

	}

	/**
	 * Fetches extended settings for one analog channel per call, using
	 * iIOBoardCurrentAnalogOutput. After the last channel it moves on to the child-device count. A
	 * bad reply for any channel is fatal.
	 */
	private void stepDiscoverIOBoardAnalogChannelExtendedSettings() {
		DeviceAddress destinationAddress;
		DeviceAddress sourceAddress;
		IOBoardIO ioBoardIO;
		WiSensysMessage message = null;
		IOBoardAnalogChannel iochannel;

		destinationAddress = base.getBaseDeviceAddress();
		sourceAddress = base.getHostDeviceAddress();

		ioBoardIO = new IOBoardIO(base.getPairQueue(), 1, sourceAddress, destinationAddress, this.base);
		message = null;
		iochannel = null;

		if (iIOBoardCurrentAnalogOutput < iIOBoardAnalogOutputsFound) {
			progressDialog.setDescription("Discovering extended settings for analog channel "
					+ iIOBoardCurrentAnalogOutput);

			message = ioBoardIO.getAnalogPortExtendedSettings(iIOBoardCurrentAnalogOutput);

			// On a 0xA7 reply, the channel list is searched for the entry whose getAnalogChannelID
			// equals the current counter. If none matches, iochannel ends up null and the reply's
			// parameters are only logged.
			if (message != null && message.getCommandID() == 0xA7) {
				Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);

				// Get the analog channel
				for (int i = 0; i < base.getIOBoard().getChannels().size(); i++) {
					iochannel = base.getIOBoard().getChannels().get(i);
					if (iochannel.getAnalogChannelID() != iIOBoardCurrentAnalogOutput) {
						iochannel = null;
					} else {
						// We found the channel, break the loop
						break;
					}
				}

				for (WiSensysParameter p : message.getParameters()) {
					Debug.println(getStateDescription(iState) + ": retrieved extended setting " + p + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
					if (iochannel != null) {
						iochannel.addParameter(p);
					}
				}
				// The counter advances only on success; for example, 3 channels take four calls,
				// three requests plus the final transition.
				iIOBoardCurrentAnalogOutput++;
			} else if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
				handleError(iState, STATE_ERROR, message);
			} else {
				handleError(iState, STATE_ERROR, message);
			}
		} else {
			// All analog channels are done
			iState = STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICES;
		}
	}

	/**
	 * Fetches the basic settings of one analog channel per call, then resets the counter and moves
	 * on to the extended settings. The channel that is updated is chosen by the ID parameter in
	 * the reply, not by the request counter.
	 */
	private void stepDiscoverIOBoardAnalogChannelSettings() {
		DeviceAddress destinationAddress;
		DeviceAddress sourceAddress;
		IOBoardIO ioBoardIO;
		WiSensysMessage message = null;
		IOBoardAnalogChannel iochannel;

		destinationAddress = base.getBaseDeviceAddress();
		sourceAddress = base.getHostDeviceAddress();

		ioBoardIO = new IOBoardIO(base.getPairQueue(), 1, sourceAddress, destinationAddress, this.base);
		message = null;
		iochannel = null;

		int index = 0;

		if (iIOBoardCurrentAnalogOutput < iIOBoardAnalogOutputsFound) {
			progressDialog.setDescription("Retrieving settings of analog channel " + iIOBoardCurrentAnalogOutput);

			message = ioBoardIO.getAnalogPortSettingsRequest(iIOBoardCurrentAnalogOutput);

			if (message != null && message.getCommandID() == 0xA5
					&& message.getParameterByID(WiSensysProtocol.WIS_IEI_ID) != null) {
				Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);

				// The reply's ID parameter is used as an index into the channel list that
				// stepDiscoverIOBoardNumberOfAnalogChannels built; an ID of 2 updates the third
				// channel.
				index = message.getParameterByID(WiSensysProtocol.WIS_IEI_ID).getParameterData8BitUnsigned();
				iochannel = base.getIOBoard().getChannels().get(index);

				iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT));

				// Any exception while copying the parameters sends discovery to STATE_ERROR
				// without advancing the counter.
				try {
					// Get all the parameters
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_ID));
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MIN));
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MAX));
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MIN));
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MAX));
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_DATA_IDX));
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_ERROR_VALUE));
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_OFFSET));
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE));
					iochannel.addParameter(message.getParameterByID(WiSensysProtocol.WIS_IEI_TEST_MODE));

					// The counter moves forward only after all ten parameters have been added.
					iIOBoardCurrentAnalogOutput++;
				} catch (Exception ex) {
					handleError(iState, STATE_ERROR, message);
				}
			} else if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
				handleError(iState, STATE_ERROR, message);
			} else {
				handleError(iState, STATE_ERROR, message);
			}
		} else {
			// The counter is reset so that the extended-settings loop walks the same channels
			// again from 0.
			iState = STATE_RETRIEVE_IO_BOARD_ANALOG_CHANNEL_EXTENDED_SETTINGS;
			iIOBoardCurrentAnalogOutput = 0;
		}
	}

	/**
	 * Reads the IO board's capability word and stores it if the device reports a board. A missing
	 * reply or missing parameter is fatal; success moves on to the IO board settings.
	 */
	private void stepDiscoverIOBoardCapabilities() {
		DeviceAddress destinationAddress;
		DeviceAddress sourceAddress;
		IOBoardIO ioBoardIO;
		WiSensysMessage message = null;
		WiSensysParameter messageCapabilities;

		destinationAddress = base.getBaseDeviceAddress();
		sourceAddress = base.getHostDeviceAddress();

		ioBoardIO = new IOBoardIO(base.getPairQueue(), 1, sourceAddress, destinationAddress, this.base);
		message = null;

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_ioboardcapabilities"));

		message = ioBoardIO.getCapabilitiesRequest();
		messageCapabilities = null;

		if (message != null && message.getCommandID() == 0xA0
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_CAPABILITIES) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);

			messageCapabilities = message.getParameterByID(WiSensysProtocol.WIS_IEI_CAPABILITIES);

			// The same null check already passed in the condition above, so the else branch below
			// runs only if getParameterByID gives different results on two calls.
			if (messageCapabilities != null) {
				if (base.hasIOBoard()) {
					base.getIOBoard().setCapabilities(messageCapabilities.getParameterData16BitUnsigned());
				}

				iState = STATE_RETRIEVE_IO_BOARD_NUMBER_OF_SETTINGS;
			} else {
				handleError(iState, STATE_ERROR, message);
			}
		} else {
			handleError(iState, STATE_ERROR, message);
		}
	}

	/**
	 * Reads the IO board firmware version and stores it only when hasIOBoard() is true. Any bad
	 * reply is fatal; success moves on to the product ID.
	 */
	private void stepDiscoverIOBoardFirmwareVersion() {
		DeviceAddress destinationAddress;
		DeviceAddress sourceAddress;
		IOBoardIO ioBoardIO;
		WiSensysMessage message = null;

		destinationAddress = base.getBaseDeviceAddress();
		sourceAddress = base.getHostDeviceAddress();

		ioBoardIO = new IOBoardIO(base.getPairQueue(), 1, sourceAddress, destinationAddress, this.base);
		message = null;

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_ioboardfirmware"));

		message = ioBoardIO.getVersionRequest();

		if (message != null && message.getCommandID() == 0x22
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_SOFTWARE_VERSION) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);

			if (base.hasIOBoard()) {
				base.getIOBoard().setFirmwareVersion(message.getParameterByID(WiSensysProtocol.WIS_IEI_SOFTWARE_VERSION).getParameterDataString());
			}
			iState = STATE_RETRIEVE_IO_BOARD_PRODUCT_ID;
		} else {
			handleError(iState, STATE_ERROR, message);
		}
	}

	/**
	 * Reads how many analog outputs the IO board has and rebuilds the channel list with one empty
	 * channel per output. The later steps fill these channels by index.
	 */
	private void stepDiscoverIOBoardNumberOfAnalogChannels() {
		DeviceAddress destinationAddress;
		DeviceAddress sourceAddress;
		IOBoardIO ioBoardIO;
		WiSensysMessage message = null;
		IOBoardAnalogChannel iochannel;

		destinationAddress = base.getBaseDeviceAddress();
		sourceAddress = base.getHostDeviceAddress();

		ioBoardIO = new IOBoardIO(base.getPairQueue(), 1, sourceAddress, destinationAddress, this.base);
		message = null;
		iochannel = null;

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_ioboardanalogchannels"));

		message = ioBoardIO.getNumberOfAnalogOutputsRequest();

		if (message != null && message.getCommandID() == 0xA4
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_NO_OF_ANALOG_OUTPUTS) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);

			// The count is read as an unsigned 8-bit value, so it is between 0 and 255. With 0 the
			// settings loops fall through at once.
			this.iIOBoardAnalogOutputsFound = message.getParameterByID(WiSensysProtocol.WIS_IEI_NO_OF_ANALOG_OUTPUTS).getParameterData8BitUnsigned();
			this.iIOBoardCurrentAnalogOutput = 0;
			// Old channels are discarded, so running discovery again does not leave stale or
			// duplicate entries.
			base.getIOBoard().getChannels().clear();

			if (this.iIOBoardAnalogOutputsFound > 0) {
				for (int i = 0; i < this.iIOBoardAnalogOutputsFound; i++) {
					iochannel = new IOBoardAnalogChannel(base.getIOBoard());
					base.getIOBoard().getChannels().add(iochannel);
				}
			}

			// An error reply here skips to the child devices instead of failing, which treats a
			// board without analog outputs as acceptable.
			iState = STATE_RETRIEVE_IO_BOARD_ANALOG_CHANNEL_SETTINGS;
		} else if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			// error message
			handleError(iState, STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICES, message);
		} else {
			handleError(iState, STATE_ERROR, message);
		}
	}

	/**
	 * Starts a background refresh of the IO board's settings, then moves on to the analog channel
	 * count without waiting.
	 */
	private void stepDiscoverIOBoardNumberOfSettings() {
		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_ioboardsettings"));
		// Exceptions thrown by the refresh are printed and otherwise ignored, so they cannot reach
		// the discovery thread.
		this.base.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					base.getIOBoard().refresh(true, 8, ProcDiscover.this.base.getBackgroundExecutorQueue());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

		iState = STATE_RETRIEVE_IO_BOARD_NUMBER_OF_ANALOG_CHANNELS;
	}

	/**
	 * Reads the IO board product ID and stores it if a board is present. Any bad reply is fatal;
	 * success moves on to the IO board capabilities.
	 */
	private void stepDiscoverIOBoardProductID() {
		DeviceAddress destinationAddress;
		DeviceAddress sourceAddress;
		IOBoardIO ioBoardIO;
		WiSensysMessage message = null;

		destinationAddress = base.getBaseDeviceAddress();
		sourceAddress = base.getHostDeviceAddress();

		ioBoardIO = new IOBoardIO(base.getPairQueue(), 1, sourceAddress, destinationAddress, this.base);
		message = null;

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_ioboardproductid"));

		message = ioBoardIO.getProductIDRequest();

		if (message != null && message.getCommandID() == 0x23
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_PRODUCT_ID) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);

			if (base.hasIOBoard() && message.getParameterByID(WiSensysProtocol.WIS_IEI_PRODUCT_ID) != null) {
				base.getIOBoard().setProductID(message.getParameterByID(WiSensysProtocol.WIS_IEI_PRODUCT_ID).getParameterDataString());
			}

			iState = STATE_RETRIEVE_IO_BOARD_CAPABILITIES;
		} else {
			handleError(iState, STATE_ERROR, message);
		}

	}

	/**
	 * Sends a version request to find out whether the host device answers without a login. A
	 * version reply means it does, so access is set and the full scan starts. An error reply with
	 * code 9 sends discovery to the OAMP address exchange. Anything else is fatal.
	 */
	private void stepDiscoverLoginNeeded() {
		WiSensysMessage message = null;
		DeviceAddress oampAddress = base.getBaseDeviceAddress();
		// The fixed source address from the base poll is used here, because this class has not set
		// a host address on this path.
		DeviceAddress hostaddress = new DeviceAddress(0xFF, 0x84, 0xFFF0);
		HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1,
				hostaddress, oampAddress, this.base);

		message = null;

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_checklogin"));

		message = hostDeviceIO.getVersionRequest();

		if (message != null && message.getCommandID() == 0x22) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			// The access level is set locally to 0xFF, and the host address is taken from the
			// reply's network ID; for example, network 0x03 gives (0x03, 0x84, 0x10).
			this.base.setAccessLevel(0xFF, 0);
			this.base.setHostDeviceAddress(new DeviceAddress(message.getSourceDeviceAddress().getNetworkID(), 0x84,
					0x10));
			iState = STATE_RETRIEVE_BASE_FIRMWARE_VERSION;
			// Only this path switches the watchdog to LEGACY; the OAMP and login path leaves the
			// watchdog method unchanged.
			base.getProcMain().getProcWatchdog().setMethod(ProcWatchdog.Method.LEGACY);
		} else if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			Debug.println(getStateDescription(iState) + " - [failed] (Error: "
					+ WiSensysFunctions.getErrorString(message) + ")", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			WiSensysParameter errorParameter = message.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);

			if (errorParameter != null) {
				// Only error code 9 leads on to the OAMP exchange. Any other code, or a reply with
				// no error parameter, ends discovery.
				if (errorParameter.getParameterData8BitUnsigned() == 9) {
					iState = STATE_RETRIEVE_OAMP_ADDRESS;
				} else {
					this.handleError(iState, STATE_ERROR, message);
				}
			} else {
				this.handleError(iState, STATE_ERROR, message);
			}
		} else {
			this.handleError(iState, STATE_ERROR, message);
		}
	}

	/**
	 * Reads how many child devices (range extenders) the host device has and resets both indexes.
	 * With none, it goes straight to the sensor count; otherwise it enters the child-device loop.
	 * An error reply is logged and skipped, not treated as fatal.
	 */
	private void stepDiscoverNumberOfChildDevices() {
		DeviceAddress oampAddress = base.getBaseDeviceAddress();
		DeviceAddress hostAddress = base.getHostDeviceAddress();
		HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1,
				hostAddress, oampAddress, this.base);
		WiSensysMessage message = null;

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_retrievingsensors"));

		message = hostDeviceIO.getNumberOfChildDevicesRequest();

		if (message != null && message.getCommandID() == 0xA7
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_DEVICE_NUM) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			// The count is unsigned 16-bit. The same field is later reused for the sensor count.
			iChildDevicesFound = message.getParameterByID(WiSensysProtocol.WIS_IEI_DEVICE_NUM).getParameterData16BitUnsigned();
			iCurrentDevice = 0;
			iCurrentChildDevice = 0;
			if (iChildDevicesFound == 0) {
				iState = STATE_RETRIEVE_NUMBER_OF_SENSORS;
			} else {
				iState = STATE_RETRIEVE_CHILD_DEVICE_NUMBER;
			}
		} else if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			Debug.println(getStateDescription(iState) + " - [failed] (Error: "
					+ WiSensysFunctions.getErrorString(message) + ")", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			// An error confirm here skips to the sensors instead of failing, so devices without
			// child-device support can still be scanned.
			iState = STATE_RETRIEVE_NUMBER_OF_SENSORS;
		} else {
			handleError(iState, STATE_ERROR, message);
		}
	}

	/**
	 * Reads the number of sensors and starts the per-sensor loop from index 0. An error reply with
	 * code 2 ends discovery successfully with no sensors; any other failure is fatal.
	 */
	private void stepDiscoverNumberOfSensors() {
		DeviceAddress oampAddress = base.getBaseDeviceAddress();
		DeviceAddress hostAddress = base.getHostDeviceAddress();
		HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1,
				hostAddress, oampAddress, this.base);
		WiSensysMessage message = null;
		WiSensysParameter messageError = null;
		int error = 0;

		progressDialog.setDescription(Translation.get("discoveryprogressdialog_label_retrievingsensors"));

		message = hostDeviceIO.getNumberOfSensorsRequest();

		if (message != null && message.getCommandID() == 0xA1
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_SENSOR_NUM) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			// This overwrites the child-device count; that value is no longer needed, because the
			// child-device loop has already finished.
			iChildDevicesFound = message.getParameterByID(WiSensysProtocol.WIS_IEI_SENSOR_NUM).getParameterData16BitUnsigned();
			iCurrentDevice = 0;
			iState = STATE_RETRIEVE_SENSOR_NUMBER;
		} else if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			messageError = message.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
			if (messageError != null) {
				error = messageError.getParameterData8BitUnsigned();
				// Only error code 2 counts as an empty list; all other codes go to STATE_ERROR.
				if (error == 2) {
					// No sensors are discovered
					iState = STATE_FINISHED;
				} else {
					handleError(iState, STATE_ERROR, message);
				}
			} else {
				handleError(iState, STATE_ERROR, message);
			}
		} else {
			handleError(iState, STATE_ERROR, message);
		}
	}

	/**
	 * Schedules a settings refresh for the range extender just added, then returns to the
	 * child-device loop for the next index.
	 */
	private void stepDiscoverNumberOfChildDeviceSettings() {
		// The extender is copied into a final local, so the background task keeps this extender
		// even after the next loop step replaces tmpRangeExtender.
		final RangeExtender rangeExtender = tmpRangeExtender;

		base.getExecutorService().execute(new Runnable() {
			public void run() {
				rangeExtender.refresh(true, 8, rangeExtender.getRootBasestation().getBackgroundExecutorQueue());
			}
		});

		// The loop alternates between this state and STATE_RETRIEVE_CHILD_DEVICE_NUMBER until
		// every child device has been handled.
		iState = STATE_RETRIEVE_CHILD_DEVICE_NUMBER;
	}

	/**
	 * Reads the radio firmware version through a RadioIO using the host and base addresses.
	 * Discovery moves on to the radio product ID either way.
	 */
	private void stepDiscoverRadioFirmwareVersion() {
		WiSensysMessage message = null;
		DeviceAddress oampAddress = base.getBaseDeviceAddress();
		DeviceAddress hostaddress = base.getHostDeviceAddress();
		RadioIO iRadio = new RadioIO(base.getPairQueue(), 1, hostaddress, oampAddress, this.base);

		message = null;

		message = iRadio.getVersionRequest();

		if (message != null && message.getCommandID() == 0x22
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_SOFTWARE_VERSION) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			this.base.setRadioFirmwareVersion(message.getParameterByID(WiSensysProtocol.WIS_IEI_SOFTWARE_VERSION).getParameterDataString());
			iState = STATE_RETRIEVE_RADIO_PRODUCT_ID;
		} else {
			// A missing radio firmware version is not treated as an error
			iState = STATE_RETRIEVE_RADIO_PRODUCT_ID;
		}
	}

	/**
	 * Reads the radio product ID and stores it if present. Either way, discovery moves on to the
	 * base settings refresh.
	 */
	private void stepDiscoverRadioProductID() {
		WiSensysMessage message = null;
		DeviceAddress oampAddress = base.getBaseDeviceAddress();
		DeviceAddress hostaddress = base.getHostDeviceAddress();
		RadioIO iRadio = new RadioIO(base.getPairQueue(), 1, hostaddress, oampAddress, this.base);
		message = null;

		message = iRadio.getProductIDRequest();

		if (message != null && message.getCommandID() == 0x23
				&& message.getParameterByID(WiSensysProtocol.WIS_IEI_PRODUCT_ID) != null) {
			Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			this.base.setRadioProductID(message.getParameterByID(WiSensysProtocol.WIS_IEI_PRODUCT_ID).getParameterDataString());
			iState = STATE_RETRIEVE_BASE_NUMBER_OF_SETTINGS;
		} else {
			// A missing radio product ID is not treated as an error
			iState = STATE_RETRIEVE_BASE_NUMBER_OF_SETTINGS;
		}

	}

	/**
	 * Handles one sensor per call: it reads the sensor's short address by index, then asks for its
	 * unique ID. A supported unique ID creates an auto-pairing sensor; otherwise a plain realtime
	 * sensor is created. Each sensor is added to the base, and its refresh is deferred to
	 * jobsToDo. After the last index, discovery finishes.
	 */
	private void stepDiscoverSensorNumber() {
		DeviceAddress destinationAddress;
		DeviceAddress sourceAddress;
		HostDeviceIO hostDeviceIO;
		// This local hides the field of the same name. It requires the host device to be a Base,
		// otherwise the cast below throws ClassCastException.
		Base base;
		WiSensysMessage message = null;

		destinationAddress = this.base.getBaseDeviceAddress();
		sourceAddress = this.base.getHostDeviceAddress();

		hostDeviceIO = HostDeviceIO.createHostDeviceIO(this.base.getPairQueue(), 1,
				sourceAddress, destinationAddress, this.base);
		base = (Base) this.base;
		message = null;

		// For example, with 3 sensors this step runs four times: indexes 0, 1 and 2, then the
		// transition to STATE_FINISHED.
		if (iCurrentDevice < iChildDevicesFound) {
			progressDialog.setDescription(Translation.format("discoveryprogressdialog_label_retrievingsensor",
					new String[] { String.valueOf(iCurrentDevice + 1), String.valueOf(iChildDevicesFound) }));

			// The index is zero-based, while the progress text shows iCurrentDevice + 1 out of the
			// total.
			message = hostDeviceIO.getSensorNumberRequest(iCurrentDevice);

			if (message != null && message.getCommandID() == 0xA2
					&& message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT) != null) {
				Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);

				// The short address returned here is what the sensor is built around and what the
				// unique-ID request asks about.
				DeviceAddress tmpAddress = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT).getParameterDataDeviceAddress();

				RealtimeSensor sensor = null;

				// The reply variable is reused for the unique-ID request; any reply other than
				// 0xA7/0xAB with the parameter falls back to a plain RealtimeSensor and is not
				// treated as an error.
				message = hostDeviceIO.getDeviceUniqueId(tmpAddress);
				if (message != null && message.getCommandID() == 0xAB
						&& message.getParameterByID(WiSensysProtocol.WIS_IEI_DEVICEUNIQUEID) != null) {
					// the unique device address
					DeviceAddress uniqueDeviceAddress = message.getParameterByID(WiSensysProtocol.WIS_IEI_DEVICEUNIQUEID).getParameterDataDeviceAddress();

					// the auto pairing unique device
					sensor = new RealtimeAutoParingSensor(tmpAddress, uniqueDeviceAddress, base);

					// the device unique status
					int uniqueDeviceStatus = message.getParameterByID(WiSensysProtocol.WIS_IEI_DEVICEUNIQUESTATE).getParameterData8BitUnsigned();

					((RealtimeAutoParingSensor) sensor).setDeviceUniqueStatus(WiSensysProtocol.DeviceUniqueStatus
							.fromInt(uniqueDeviceStatus));
				} else {
					// in case the GET_DEVICE_UNIQUE_ID command isn't supported we use the default realtime sensor
					sensor = new RealtimeSensor(tmpAddress, base);
				}

				// The sensor becomes part of the base right away, but its settings, parent link
				// and alarms are loaded only after discovery finishes.
				base.addSensor(sensor);

				final RealtimeSensor tmpSensor = sensor;
				// The refresh, parent caching and alarm loading are queued instead of run now, so
				// they start in stepFinished after all sensors are known. If discovery errors out,
				// stepError drops them.
				jobsToDo.add(new Runnable() {
					public void run() {
						tmpSensor.refresh(true, 8, ProcDiscover.this.base.getBackgroundExecutorQueue());

						// Set the parent device
						ParentCache.getInstance().setParent(tmpSensor, tmpSensor.getParentDevice());

						// Load the alarm configuration
						SensorGraph.FILE_MANAGER_ALARMS.loadAlarms(tmpSensor);
					}
				});

				// The index advances only after the sensor has been added, so a failed request
				// does not skip a sensor on some later run.
				iCurrentDevice++;
			} else if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
				handleError(iState, STATE_ERROR, message);
			} else {
				handleError(iState, STATE_ERROR, message);
			}
		} else {
			// The sensor loop is the last part of the scan; after it, discovery completes.
			iState = STATE_FINISHED;
		}
	}

	/**
	 * Reads the short address of one child device per call, creates a RangeExtender for it and
	 * registers it, then moves to the settings step for that extender. When every index has been
	 * handled, discovery moves on to the sensor count.
	 */
	private void stepDiscoverChildDeviceNumber() {
		DeviceAddress destinationAddress;
		DeviceAddress sourceAddress;
		HostDeviceIO hostDeviceIO;
		WiSensysMessage message = null;

		destinationAddress = base.getBaseDeviceAddress();
		sourceAddress = base.getHostDeviceAddress();

		hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1, sourceAddress,
				destinationAddress, this.base);
		message = null;

		if (iCurrentChildDevice < iChildDevicesFound) {
			progressDialog.setDescription(Translation.format("discoveryprogressdialog_label_retrievingchild",
					new String[] { String.valueOf(iCurrentChildDevice + 1), String.valueOf(iChildDevicesFound) }));

			message = hostDeviceIO.getChildDeviceNumberRequest(iCurrentChildDevice);

			// The command ID is not checked here; any reply that has a short-address parameter is
			// accepted.
			if (message != null && message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT) != null) {
				Debug.println(getStateDescription(iState) + " - [ok]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
				DeviceAddress tmpAddress = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT).getParameterDataDeviceAddress();
				// Creating the extender requires the host device to be a Base, because of the
				// cast.
				RangeExtender rangeExtender = new RangeExtender((Base) base, base);

				rangeExtender.setDeviceAddress(tmpAddress);

				// The new extender is saved so that stepDiscoverNumberOfChildDeviceSettings can
				// schedule its refresh on the next step.
				tmpRangeExtender = rangeExtender;

				this.base.addRangeExtender(rangeExtender);

				// Also set the parent device here
				ParentCache.getInstance().setParent(rangeExtender, rangeExtender.getParentDevice());

				// The index is incremented after the state changes, so when control returns to
				// this step it handles the next child device.
				this.iState = STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICE_SETTINGS;

				iCurrentChildDevice++;
			} else if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
				handleError(iState, STATE_ERROR, message);
			} else {
				handleError(iState, STATE_ERROR, message);
			}
		} else {
			// After all child devices, the scan continues with the sensors, which reuse
			// iChildDevicesFound for their own count.
			iState = STATE_RETRIEVE_NUMBER_OF_SENSORS;
		}
	}

	/**
	 * Ends a failed discovery: it stops the loop, resets the counters and state, clears queued
	 * work, clears the device's sensors and marks it not ready, then reports the error. The error
	 * dialog also removes the device from the network.
	 */
	private void stepError() {
		// stop() is called first, so run() exits once this step returns, even though iState is set
		// back to the initial state below.
		stop();
		Debug.println("Error message: " + strErrorString, Debug.DEBUG_MASK_PROCESS_DISCOVER);
		iCurrentDevice = 0;
		iChildDevicesFound = 0;
		// 0 is STATE_DETECT_BASE.
		iState = 0;
		strErrorString = "";
		discoverQueue.clear();
		// Dropping the queued jobs means sensors found before the error are never refreshed.
		jobsToDo.clear();

		// base can still be null here if detection failed before a device was found.
		if (base != null) {
			base.setIsReady(false);
			base.removeAllSensors();
		}

		// showErrorDialog reads lastErrorState and lastErrorMessage, which handleError set before
		// the state moved to STATE_ERROR.
		showErrorDialog();
	}

	/**
	 * Completes a successful discovery: it submits every deferred sensor job, removes the progress
	 * entry, stops the loop, marks the device ready and fires BASE_READY.
	 */
	private void stepFinished() {
		// Execute all jobs to do
		for (Runnable job : jobsToDo) {
			// The jobs run on the device's executor, not on the discovery thread, so this loop
			// only hands them over.
			base.getExecutorService().execute(job);
		}

		SensorGraph.getJobDialog().removeJob(this.progressDialog);
		stop();
		Debug.println("The discover process has finished", Debug.DEBUG_MASK_PROCESS_DISCOVER);

		// The device is marked ready before the first BASE_READY event, so listeners see it as
		// ready.
		base.setIsReady(true);

		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.BASE_READY);

		// BASE_READY is fired a second time about one second later from the executor. Inside this
		// Runnable, this refers to the anonymous Runnable, so that event's source is not the
		// ProcDiscover instance.
		base.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
				SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.BASE_READY);
			}
		});
	}

	/**
	 * Gets access to the host device: first at level 0x01 if the AUTOLOGIN application setting is
	 * on, then at level 0x00 if that was not attempted or failed. If neither works, discovery
	 * fails with no reply message, so the dialog shows the unknown-error text.
	 */
	private void stepLogin() {
		boolean success = false;

		// Check if we have to perform an auto-login
		if (SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTOLOGIN)) {
			// setAccessLevel returns whether it succeeded, which decides whether the 0x00 attempt
			// below runs.
			success = base.setAccessLevel(0x01, 0);
		}

		if (!success) {
			// Try logging in without password
			success = base.setAccessLevel(0x00, 0);
		}

		// Success moves on to the host device capabilities, which start the detailed scan.
		if (success) {
			progressDialog.increaseValue();
			iState = STATE_RETRIEVE_HOSTDEVICE_CAPABILITIES;
		} else {
			// Handle error
			handleError(iState, STATE_ERROR, null);
		}
	}

	/**
	 * Sends a no-config indication and waits for the host device to assign addresses. A reply with
	 * command 0x05 gives the host and base addresses, is confirmed, and moves discovery to
	 * STATE_LOGIN. When nothing arrives, or an error reply with code 9 arrives, the state is left
	 * unchanged, so run() calls this step again.
	 */
	private void stepRetrieveOAMPAddress() {
		Debug.println("Trying to retrieve OAMP address", Debug.DEBUG_MASK_PROCESS_DISCOVER);
		WiSensysMessage message = null;
		DeviceAddress oampAddress = new DeviceAddress(0x00, 0x87, 0x00);
		DeviceAddress nobody = new DeviceAddress(0xFF, 0x84, 0xFFF0);
		HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1,
				nobody, oampAddress, this.base);
		// Retries and timeout are set to 0 for this IO object, so each pass sends one indication
		// and relies on the poll below for waiting.
		hostDeviceIO.setRetries(0);
		hostDeviceIO.setTimeOut(0);

		// The loop runs only while the device has no host address; every branch below returns, so
		// each call sends at most one indication.
		while (!base.isHostAddressSet()) {
			// Send a no config indication
			hostDeviceIO.sendNoConfigIndication();

			try {
				// This waits for as many milliseconds as getRetries() returns. Interruption or any
				// other exception counts as no reply.
				message = base.getPairQueue().poll(hostDeviceIO.getRetries(), TimeUnit.MILLISECONDS);
			} catch (Exception ex) {
				message = null;
			}
			// No reply leaves iState at STATE_RETRIEVE_OAMP_ADDRESS, so the exchange is repeated
			// on the next pass.
			if (message == null) {
				return;
			} else if (message.getCommandID() == 0x05) {
				// An OAMP message is received so we can set the host address
				DeviceAddress hostAddress = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT).getParameterDataDeviceAddress();

				// The host address comes from the reply's short-address parameter, and the base
				// address comes from the reply's sender.
				base.setHostDeviceAddress(hostAddress);
				base.setBaseDeviceAddress(message.getSourceDeviceAddress());

				progressDialog.increaseValue();

				this.iState = STATE_LOGIN;

				// The 0x05 message is confirmed only after both addresses are stored and the state
				// has moved on.
				hostDeviceIO.sendGeneralConfirm(0x05);
				return;
			} else if (message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
				this.iLastError = message.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitSigned();
				// Error code 9 is ignored and retried. Any other code is recorded as a failure and
				// answered with an error confirm that repeats the code.
				if (iLastError != 9) {
					handleError(iState, STATE_ERROR, message);
					hostDeviceIO.sendErrorConfirm(0x05, iLastError);
				}
				return;

			}
		}

	}

	/**
	 * Ends the loop and removes the progress entry; this is safe to call from the discovery thread
	 * or another thread. It does not remove the device from the network; stopAndRemove does that.
	 */
	public void stop() {
		// The thread is read into a local first, because the field is cleared before the interrupt
		// is sent.
		Thread thread = discoverProcess;

		SensorGraph.getJobDialog().removeJob(this.progressDialog);

		// Clearing the field is what ends run(): its loop condition no longer matches the running
		// thread.
		discoverProcess = null;

		if (thread != null)
			thread.interrupt();
	}

	/**
	 * Stops discovery and removes the host device from the network, then fires BASE_READY so
	 * listeners can update. Both cancel and the error dialog use this method.
	 */
	private void stopAndRemove() {
		SensorGraph.getJobDialog().removeJob(this.progressDialog);
		SensorGraph.getNetwork().removeHostDevice(this.base);
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.BASE_READY);
		stop();
	}

	/**
	 * Records a failure and picks the next state. The first argument is the state that failed and
	 * the second is the state to enter, which is usually STATE_ERROR but can be a state that
	 * continues the scan. The error text comes from an error confirm if there is one, and
	 * otherwise from the unknown-error translation.
	 */
	private void handleError(int lastErrorState, int iState, WiSensysMessage message) {
		this.lastErrorState = lastErrorState;
		// The parameter named iState hides the field; after this assignment, the log lines below
		// name the state being entered, while the failed state is printed as a number.
		this.iState = iState;

		// A null message, as sent by stepLogin and by the no-connection case, always gets the
		// unknown-error text.
		if (message != null && message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			Debug.println(getStateDescription(this.iState) + " - [failed] (error: "
					+ WiSensysFunctions.getErrorString(message) + ", state: " + lastErrorState + ")", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			this.lastErrorMessage = WiSensysFunctions.getErrorString(message);
		} else {
			Debug.println(getStateDescription(this.iState) + " - [failed]", Debug.DEBUG_MASK_PROCESS_DISCOVER);
			this.lastErrorMessage = Translation.get("discoveryprocessdialog_unknownerror");
		}
	}

	/**
	 * Maps a state code to its localized description. The key uses the code's two hex digits; for
	 * example, 0x47 uses "discoveryprogressdialog_state_47".
	 */
	public static String getStateDescription(int iState) {
		switch (iState) {
		case STATE_DETECT_BASE:
			return Translation.get("discoveryprogressdialog_state_00");
		case STATE_RETRIEVE_BASE_FIRMWARE_VERSION:
			return Translation.get("discoveryprogressdialog_state_01");
		case STATE_RETRIEVE_BASE_PRODUCT_ID:
			return Translation.get("discoveryprogressdialog_state_02");
		case STATE_RETRIEVE_RADIO_FIRMWARE_VERSION:
			return Translation.get("discoveryprogressdialog_state_03");
		case STATE_RETRIEVE_RADIO_PRODUCT_ID:
			return Translation.get("discoveryprogressdialog_state_04");
		case STATE_RETRIEVE_BASE_NUMBER_OF_SETTINGS:
			return Translation.get("discoveryprogressdialog_state_05");
		case STATE_RETRIEVE_BASE_SETTING_NUMBER:
			return Translation.get("discoveryprogressdialog_state_06");
		case STATE_RETRIEVE_OAMP_ADDRESS:
			return Translation.get("discoveryprogressdialog_state_07");
		case STATE_LOGIN:
			return Translation.get("discoveryprogressdialog_state_08");
		case STATE_CHECK_NEEDING_LOGIN:
			return Translation.get("discoveryprogressdialog_state_09");
		case STATE_RETRIEVE_HOSTDEVICE_CAPABILITIES:
			return Translation.get("discoveryprogressdialog_state_10");
		case STATE_RETRIEVE_NUMBER_OF_SENSORS:
			return Translation.get("discoveryprogressdialog_state_20");
		case STATE_RETRIEVE_SENSOR_NUMBER:
			return Translation.get("discoveryprogressdialog_state_21");
		case STATE_RETRIEVE_NUMBER_OF_SENSOR_SETTINGS:
			return Translation.get("discoveryprogressdialog_state_22");
		case STATE_RETRIEVE_SENSOR_SETTING_NUMBER:
			return Translation.get("discoveryprogressdialog_state_23");
		case STATE_DETECT_IO_BOARD:
			return Translation.get("discoveryprogressdialog_state_40");
		case STATE_RETRIEVE_IO_BOARD_FIRMWARE_VERSION:
			return Translation.get("discoveryprogressdialog_state_41");
		case STATE_RETRIEVE_IO_BOARD_PRODUCT_ID:
			return Translation.get("discoveryprogressdialog_state_42");
		case STATE_RETRIEVE_IO_BOARD_CAPABILITIES:
			return Translation.get("discoveryprogressdialog_state_43");
		case STATE_RETRIEVE_IO_BOARD_NUMBER_OF_SETTINGS:
			return Translation.get("discoveryprogressdialog_state_44");
		case STATE_RETRIEVE_IO_BOARD_SETTING_NUMBER:
			return Translation.get("discoveryprogressdialog_state_45");
		case STATE_RETRIEVE_IO_BOARD_NUMBER_OF_ANALOG_CHANNELS:
			return Translation.get("discoveryprogressdialog_state_46");
		case STATE_RETRIEVE_IO_BOARD_ANALOG_CHANNEL_SETTINGS:
			return Translation.get("discoveryprogressdialog_state_47");
		case STATE_RETRIEVE_IO_BOARD_ANALOG_CHANNEL_EXTENDED_SETTINGS:
			return Translation.get("discoveryprogressdialog_state_48");
		case STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICES:
			return Translation.get("discoveryprogressdialog_state_50");
		case STATE_RETRIEVE_CHILD_DEVICE_NUMBER:
			return Translation.get("discoveryprogressdialog_state_51");
		case STATE_RETRIEVE_NUMBER_OF_CHILD_DEVICE_SETTINGS:
			return Translation.get("discoveryprogressdialog_state_52");
		case STATE_RETRIEVE_CHILD_DEVICE_SETTING_NUMBER:
			return Translation.get("discoveryprogressdialog_state_53");
		case STATE_FINISHED:
			return Translation.get("discoveryprogressdialog_state_80");
		case STATE_ERROR:
			return Translation.get("discoveryprogressdialog_state_81");
		// Codes without a case are formatted into a generic text with the decimal value of the
		// code.
		default:
			return Translation.format("discoveryprogressdialog_state_XX",
					new String[] { String.valueOf(iState) });
		}
	}

}
