/*
 * Drains the host device's general message queue on its own thread and dispatches each message
 * first by its source device type, then by its command ID. start() creates the worker, run() takes
 * messages from base.getGeneralQueue() one at a time and passes them to processMessage, and stop()
 * clears the thread field and interrupts the worker so the loop ends. For base, radio and IO board
 * sources, processGeneralMessage is tried first, and the device-specific switch only sees the
 * commands it did not claim. Unclaimed commands mostly end in handleUnknownCommand. Handlers reply
 * through GeneralIO objects built from the host's queue and address, forward pairing and sensor
 * messages to other queues, update device objects, post event messages to PanelSystem, and push
 * dialogs onto the shared executors so this thread does not wait on the user.
 */
package nl.solvotra.wisensys.sensorgraph.processes;

import javax.swing.JOptionPane;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.GeneralProtocol;
import nl.solvotra.wisensys.protocol.WiSensysDeviceState;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysRoutingEvent;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.BackupFileReader;
import nl.solvotra.wisensys.sensorgraph.Base;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageSender;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.HostRangeExtender;
import nl.solvotra.wisensys.sensorgraph.IOBoard;
import nl.solvotra.wisensys.sensorgraph.Job;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.RangeExtender;
import nl.solvotra.wisensys.sensorgraph.RealtimeAutoParingSensor;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorGraphEvent;
import nl.solvotra.wisensys.sensorgraph.SensorGraphFlags;
import nl.solvotra.wisensys.sensorgraph.WCFBackupHelper;
import nl.solvotra.wisensys.sensorgraph.WiSensysDevice;
import nl.solvotra.wisensys.sensorgraph.WizardBase;
import nl.solvotra.wisensys.sensorgraph.WizardRangeExtender;
import nl.solvotra.wisensys.sensorgraph.alert.attention.AttentionAlert;
import nl.solvotra.wisensys.sensorgraph.cache.ParentCache;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate;
import nl.solvotra.wisensys.sensorgraph.io.GeneralIO;

/**
 * Process class for handling general messages for the base station and sensors
 */
public class ProcGeneral implements Runnable {

    /**
     * Host device whose queues, addresses and state the handlers read and change; every message is
     * interpreted relative to this host.
     */
    private final HostDevice base;
    /**
     * Worker thread that is currently allowed to run the loop. run() keeps going only while this
     * field still refers to the thread executing it, so stop() ends the loop by setting the field
     * to null.
     */
    private Thread generalProcess;

    /**
     * Takes only the host device; no thread exists until start() is called.
     */
    public ProcGeneral(HostDevice base) {
        this.base = base;
        generalProcess = null;
    }

    /**
     * Only logs. It is reached for command 242 from sources routed to processBaseMessage and has
     * no further effect.
     */
    private void handleAddedNewSensorIndication(final WiSensysMessage message) {
        Debug.println("General added new sensor indication received", Debug.DEBUG_MASK_PROCESS_GENERAL);
    }

    /**
     * Only logs. It is reached for commands 240 and 241 when the source is routed to
     * processRadioMessage.
     */
    private void handleAirMessageIndication(final WiSensysMessage message) {
        Debug.println("General air message indication received", Debug.DEBUG_MASK_PROCESS_GENERAL);
    }

    /**
     * Logs a device's debug text only when both the severity parameter and the debug string
     * parameter are present; if either is missing, the message is dropped silently.
     */
    private void handleDebugIndication(final WiSensysMessage message) {
        final WiSensysParameter severity = message.getParameterByID(WiSensysProtocol.WIS_IEI_SEVERITY);
        final WiSensysParameter debugMsg = message.getParameterByID(WiSensysProtocol.WIS_IEI_DEBUG_STRING);
        if ((severity != null) && (debugMsg != null)) {
            // Reading the parameter data can fail on malformed content, so any exception here
            // becomes a single "malformed" log line instead of reaching the worker loop.
            try {
                Debug.println("Debug indication -> source device: "  + message.getSourceDeviceAddress().toString()
                        + ", severity: " + WiSensysFunctions.getSeverityString(severity.getParameterData8BitUnsigned())
                        + ", message: " + debugMsg.getParameterDataString(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_GENERAL);
            } catch (Exception e) {
                Debug.println("Debug indication received -> malformed", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_GENERAL);
            }
        }
    }
    
    /**
     * Reports a routing change between two devices. It reads the parent address, the child address
     * and the routing event code, resolves both addresses against the network tree, and posts one
     * event message whose severity depends on the event. Only PARENT_CHANGED has a side effect,
     * and only when the parent address resolves to a RealtimeSensor.
     */
    private void handleRoutingChangedIndication(final WiSensysMessage message) {
        RealtimeSensor sensor;
        WiSensysParameter child, parent, errorCheck;
        WiSensysRoutingEvent eventType;
        Object parentDevice, childDevice;
        EventMessageType messageType = EventMessageType.INFORMATION;
        
        parentDevice = null;
        childDevice = null;
        messageType = EventMessageType.INFORMATION;
        eventType = WiSensysRoutingEvent.UNKNOWN;
        parent = null;
        child = null;
        errorCheck = null;
        sensor = null;
        try {
            parent = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT);
            child = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SECOND_SHORT);
            errorCheck = message.getParameterByID(WiSensysProtocol.WIS_IEI_ROUTING_EVENT);
            
            // If any of the three parameters is absent, the call on null throws here or on the
            // next lines, and the catch prints the stack trace, so no event message is posted.
            eventType = WiSensysRoutingEvent.getRoutingEvent(errorCheck.getParameterData8BitUnsigned());
            // Either lookup may return null for a device that is not in the tree; the event text
            // below then falls back to the raw address for that side.
            childDevice = SensorGraph.getNetwork().getDevice(base, child.getParameterDataDeviceAddress());
            parentDevice = SensorGraph.getNetwork().getDevice(base, parent.getParameterDataDeviceAddress());
            if (parentDevice instanceof RealtimeSensor) {
                sensor = (RealtimeSensor)parentDevice;
            }
            // Severity mapping: ATTACH_CANCEL gives WARNING, DEVICE_LOST gives ERROR, and every
            // other event, including UNKNOWN, gives INFORMATION.
            switch (eventType) {
                case ATTACH_CANCEL:
                    messageType = EventMessageType.WARNING;
                    break;
                case DEVICE_LOST:
                    messageType = EventMessageType.ERROR;
                    break;
                default:
                    messageType = EventMessageType.INFORMATION;
                    break;
            }
            switch (eventType) {
                case PARENT_CHANGED:
                    if (sensor != null) {
                        // Records in the cache the parent that the sensor object itself reports,
                        // not an address from this message, and only then fires PARENT_CHANGED.
                        ParentCache.getInstance().setParent(sensor, sensor.getParentDevice());
                        SensorGraph.getNetwork().fireEvent(sensor, SensorGraphEvent.PARENT_CHANGED);
                    }
                    break;
                case ATTACH_CANCEL:
                    break;
                case DEVICE_LOST:
                    break;
                default:
                    break;
            }
            // The translated text receives three arguments in this order: child, parent, event
            // name. For example, a DEVICE_LOST event for a child missing from the tree posts an
            // ERROR entry that names the child by its address.
            PanelSystem.addEventMessage(EventMessage.createEventMessage(
                base,
                messageType,
                Translation.get("routing"),
                Translation.format(
                    "event_routingchanged",
                    new String[]{
                        childDevice != null 
                        ? childDevice.toString() : child.getParameterDataDeviceAddress().toString(),
                        parentDevice != null 
                        ? parentDevice.toString() : parent.getParameterDataDeviceAddress().toString(),
                        eventType.toString()}
                )
            ));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Handles an attention indication by logging it, posting a WARNING event message and opening
     * the attention alert asynchronously.
     */
    private void handleAttentionIndication(final WiSensysMessage message) {
        try {
            Debug.println("Attention indication -> source device: "  + message.getSourceDeviceAddress().toString() + "", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_GENERAL);
            final Object device;
            // Chooses what the alert is about from the source device type: 135 and 138 map to the
            // host itself, 137 to its IO board, and any other type passes the raw source
            // DeviceAddress, so the alert receives objects of different classes. The event message
            // posted next always names the host, whichever device was chosen.
            switch (message.getSourceDeviceAddress().getDeviceType()) {
                case 135:
                case 138:
                    device = base;
                    break;
                case 137:
                    device = base.getIOBoard();
                    break;
                default:
                    device = (Object) message.getSourceDeviceAddress();
                    break;
            }

            // Add to system messages
            PanelSystem.addEventMessage(EventMessage.createEventMessage(
                base,
                EventMessageType.WARNING,
                Translation.get("attention"),
                Translation.format("event_attention", new String[]{base.toString()})
            ));

            // Show attention dialog
            SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The alert runs on the shared multi-thread executor, so a dialog that
                        // waits for the user cannot stall the general queue. Its exceptions are
                        // printed there and never reach this handler.
                        AttentionAlert.getInstance().showAttentionIndicationAlert(device);
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            // Any failure before the alert is scheduled ends here, and then no alert is shown.
            Debug.println("Attention indication could not be handled: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_GENERAL);
            ex.printStackTrace();
        }

    }

    /**
     * Exit-pair-mode indications are not acted on here; the message is handed unchanged to the
     * host's pair queue with a non-blocking offer.
     */
    private void handleExitPairModeIndication(final WiSensysMessage message) {
        Debug.println("General exit pair mode indication received", Debug.DEBUG_MASK_PROCESS_GENERAL);
        
        base.getPairQueue().offer(message);
    }

    /**
     * Same hand-off as the exit indication. Found-new-sensor messages also go to the pair queue,
     * so that queue holds both kinds in arrival order.
     */
    private void handleFoundNewSensorIndication(final WiSensysMessage message) {
        Debug.println("General found new sensor indication received", Debug.DEBUG_MASK_PROCESS_GENERAL);
        
        base.getPairQueue().offer(message);
    }

    /**
     * Answers a product ID request with the fixed identifier string below, addressed back to the
     * requester from the host address.
     */
    private void handleGetProductIDRequest(final WiSensysMessage message) {
        Debug.println("General get product ID request received", Debug.DEBUG_MASK_PROCESS_GENERAL);
        
        // Each answering handler builds a fresh GeneralIO that points from the host address to the
        // request's source, with the host passed along; the poll, version, statistics and factory
        // reset handlers follow the same pattern.
        final GeneralIO generalIO = new GeneralIO(base.getGeneralQueue(), 0,  base.getHostDeviceAddress(), message.getSourceDeviceAddress(), base);
        generalIO.sendGetProductIDConfirm("PR040701");
    }

    /**
     * Answers with a statistics confirm whose values are zero, zero and false, whatever the
     * request contains.
     */
    private void handleGetStatisticsRequest(final WiSensysMessage message) {
        Debug.println("General get statistics request received", Debug.DEBUG_MASK_PROCESS_GENERAL);
        
        final GeneralIO generalIO = new GeneralIO(base.getGeneralQueue(), 0,  base.getHostDeviceAddress(), message.getSourceDeviceAddress(), base);
        generalIO.sendGetStatisticsConfirm(0, 0, false);
    }

    private void handleGetTimeRequest(final WiSensysMessage message) {
    }

    /**
     * Replies with the application's SOFTWARE_VERSION constant from SensorGraphFlags.
     */
    private void handleGetVersionRequest(final WiSensysMessage message) {
        Debug.println("General get version request received", Debug.DEBUG_MASK_PROCESS_GENERAL);
        
        final GeneralIO generalIO = new GeneralIO(base.getGeneralQueue(), 0,  base.getHostDeviceAddress(), message.getSourceDeviceAddress(), base);
        generalIO.sendGetVersionConfirm(SensorGraphFlags.SOFTWARE_VERSION);
    }

    /**
     * Starts a configuration flow when a device reports that it has no configuration. This happens
     * only after the host's own device type is known, and only when the host class matches the
     * source device type.
     */
    private void handleNoConfigIndication(final WiSensysMessage message) {
        final int deviceType;
        
        deviceType = message.getSourceDeviceAddress().getDeviceType();
        // Until the host knows its device type, the indication is only logged, so a later
        // no-config indication is needed to start configuration.
        if (base.isDeviceTypeKnown()) {
            Debug.println("General no config indication received.", Debug.DEBUG_MASK_PROCESS_GENERAL);

            // Device configuration for a base station/host
            if ((base instanceof Base) && deviceType == 135) {
                Debug.println("Running base station configuration", Debug.DEBUG_MASK_PROCESS_GENERAL);

                // The resetting flag is set before the task is queued, so repeated no-config
                // indications that arrive while a configuration is pending or running start no
                // second dialog. This method never clears the flag.
                if (!base.isResetting()) {
                    base.setResetting(true);
                    // Runs on the single-thread executor because the configuration shows modal
                    // dialogs and may import a backup; running it inline would hold up the general
                    // queue until the user answers.
                    SensorGraph.EXECUTOR_SERVICE_SINGLE.execute(new Runnable() {
                        @Override
                        public void run() {
                            runBasestationConfiguration(message);
                        }
                    });

                }
                
            // Device configuration for a range extender (repeater)
            } else if ((base instanceof HostRangeExtender) && deviceType == 138) {
                Debug.println("Running range extender configuration", Debug.DEBUG_MASK_PROCESS_GENERAL);

                if (!base.isResetting()) {
                    base.setResetting(true);
                    SensorGraph.EXECUTOR_SERVICE_SINGLE.execute(new Runnable() {
                        @Override
                        public void run() {
                            runRangeExtenderConfiguration(message);
                        }
                    });
                }
                
            // Unknown device type?
            } else {
                // Reached when the host class and the source type do not pair up as above, for
                // example a Base host receiving type 138.
                Debug.println("General no config indication received, but no wizard id defined for device type " + deviceType, Debug.DEBUG_MASK_PROCESS_GENERAL);
            }
        } else {
            Debug.println("General no config indication received, but the device type is not known yet.", Debug.DEBUG_MASK_PROCESS_GENERAL);
        }
    }

    /**
     * Runs the range extender configuration.
     * @param message The message that initiated the wizard
     */
    private void runRangeExtenderConfiguration(final WiSensysMessage message) {
        // Choices for the option dialog. showOptionDialog returns the index of the chosen option,
        // so 1 means restore from backup and 0 means start the wizard.
        final Object options[] = {"Start the wizard", "Restore from backup file"};
        final int resetQuestion;
        
        // Option dialog
        resetQuestion = JOptionPane.showOptionDialog(
                SensorGraph.getSensorGraph(),
                "A new range extender has been detected.\n\n"
                        + "You can choose to start the wizard and configure it manually.\n"
                        + "Make sure you have a base station connected to SensorGraph.\n\n"
                        + "You can also restore the configuration from a backup file.",
                "New range extender",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]
        );

        // Restore from backup
        if (resetQuestion == 1) {
            final BackupFileReader zipReader;
            DeviceAddress oldAddress;
            Job job;

            // Read the backup file
            zipReader = WCFBackupHelper.getReader();
            // When no backup reader is obtained, or no old address can be read from it, this path
            // ends without any message to the user, unlike the base station path.
            if (zipReader != null) {
                // Get old device address from WCF file
                oldAddress = WCFBackupHelper.getDeviceAddressWCF(base, zipReader);
                if (oldAddress != null) {
                    // The old device address from the backup is applied to the host first. Only if
                    // that succeeds are the settings imported, tracked by a job entry in the job
                    // dialog that is removed once importSettingsWCF returns.
                    if (base.configureDeviceAddress(oldAddress)) {
                        job = SensorGraph.getJobDialog()
                                .createJob(Translation.get("backupdialog_progress_restoring") + "...");
                        WCFBackupHelper.importSettingsWCF(base, job, true, true, true, true, true, zipReader);
                        SensorGraph.getJobDialog().removeJob(job);
                    } else {
                        // Shown only when the address from the backup could not be applied to the
                        // host.
                        JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
                                Translation.get("operationfail"), Translation.get("error"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

        // Or run the wizard
        } else {
            // Any result other than 1 lands here, including JOptionPane.CLOSED_OPTION (-1) when
            // the dialog is closed. Closing it therefore starts the wizard with the source and
            // destination addresses and the host cast to HostRangeExtender.
            WizardRangeExtender.showInstance(message.getSourceDeviceAddress(), message.getDestinationDeviceAddress(), (HostRangeExtender) base);
        }
    }

    /**
     * Runs the base station configuration.
     * @param message The message that initiated the wizard
     */
    private void runBasestationConfiguration(final WiSensysMessage message) {
        // The choices come from translations here; index 1 still means restore from backup.
        final Object options[] = {
            Translation.get("procgeneral_newhostdevicedetected_startwizard"),
            Translation.get("procgeneral_newhostdevicedetected_resore")
        };
        final int resetQuestion;

        // Option dialog
        resetQuestion = JOptionPane.showOptionDialog(
                SensorGraph.getSensorGraph(),
                Translation.get("procgeneral_newhostdevicedetected"),
                Translation.get("procgeneral_newhostdevicedetected_title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]
        );

        // Restore from backup
        if (resetQuestion == 1) {
            final BackupFileReader zipReader;
            DeviceAddress oldAddress;
            Job job;

            // Read the backup file
            zipReader = WCFBackupHelper.getReader();
            // Unlike the range extender path, each failure step here shows an error. No reader and
            // no old address both report that the backup file could not be read, and a refused
            // address has its own message.
            if (zipReader != null) {
                // Get old device address from WCF file
                oldAddress = WCFBackupHelper.getDeviceAddressWCF(base, zipReader);
                if (oldAddress != null) {
                    // Address first, then import, as in the range extender path; the job entry is
                    // removed after importSettingsWCF returns.
                    if (base.configureDeviceAddress(oldAddress)) {
                        job = SensorGraph.getJobDialog()
                                .createJob(Translation.get("backupdialog_progress_restoring") + "...");
                        WCFBackupHelper.importSettingsWCF(base, job, true, true, true, true, true, zipReader);
                        SensorGraph.getJobDialog().removeJob(job);
                    } else {
                        JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
                                Translation.get("backupdialog_dialog_couldnotconfigureaddress"),
                                Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
                            Translation.get("backupdialog_dialog_couldnotreadbackupfile"),
                            Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
                        Translation.get("backupdialog_dialog_couldnotreadbackupfile"),
                        Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            }

        // Or run the wizard
        } else {
            // Any result other than 1, including a closed dialog returning -1, opens the base
            // wizard for the source address with the host cast to Base, a class that
            // handleNoConfigIndication already checked.
            WizardBase.showInstance(message.getSourceDeviceAddress(), (Base) base);
        }
    }

    /**
     * Answers a poll with a general confirm that echoes the request's command ID, which is 0 for
     * messages routed here.
     */
    private void handlePollRequest(final WiSensysMessage message) {
        Debug.println("General poll request received", Debug.DEBUG_MASK_PROCESS_GENERAL);
        
        final GeneralIO generalIO = new GeneralIO(base.getGeneralQueue(), 0, base.getHostDeviceAddress(), message.getSourceDeviceAddress(), base);
        generalIO.sendGeneralConfirm(message.getCommandID());
    }

    private void handleRemovedSensorIndication(final WiSensysMessage message) {
        Debug.println("General removed sensor indication received", Debug.DEBUG_MASK_PROCESS_GENERAL);
    }

    /**
     * Only acknowledges the request with a general confirm that carries its command ID; no
     * settings are changed in this method.
     */
    private void handleResetFactoryDefaultsRequest(final WiSensysMessage message) {
        Debug.println("General reset factory defaults request received", Debug.DEBUG_MASK_PROCESS_GENERAL);
        
        final GeneralIO generalIO = new GeneralIO(base.getGeneralQueue(), 0, base.getHostDeviceAddress(), message.getSourceDeviceAddress(), base);
        generalIO.sendGeneralConfirm(message.getCommandID());
    }

    /**
     * Only logs. No confirm is sent for a reset request, unlike poll and factory reset requests.
     */
    private void handleResetRequest(final WiSensysMessage message) {
        Debug.println("General reset request received", Debug.DEBUG_MASK_PROCESS_GENERAL);
    }

    /**
     * Marks a known sensor as out of range and fires SENSOR_VALUE for it, so listeners of sensor
     * values are told.
     */
    private void handleSensorOutOfRangeIndication(final WiSensysMessage message) {
        RealtimeSensor sensor;
        WiSensysParameter addressParam;
        
        Debug.println("General sensor out of range indication received", Debug.DEBUG_MASK_PROCESS_GENERAL);
        
        sensor = null;
        
        // The short address parameter is preferred; the long form is used only when the short one
        // is absent.
        addressParam = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT);
        if (addressParam == null) {
            addressParam = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_LONG);
        }
        // With neither address, or with an address the host does not know as a sensor, the
        // indication is dropped silently.
        if (addressParam == null) {
            return;
        }
        sensor = base.getSensor(addressParam.getParameterDataDeviceAddress());
        if (sensor == null) {
            return;
        }
        // The flag is set before the event fires, so listeners handling SENSOR_VALUE already see
        // the out-of-range state.
        sensor.setOutOfRange(true);
        SensorGraph.getNetwork().fireEvent(sensor, SensorGraphEvent.SENSOR_VALUE);
    }

    /**
     * Handles a request to assign the host a new address. It confirms or rejects from a fixed
     * reply address and, on success, stores the new host address and records the requester as the
     * base address.
     */
    private void handleSetAddressRequest(final WiSensysMessage message) {
        DeviceAddress source;
        GeneralIO generalIO;
        WiSensysParameter address;
        
        Debug.println("General set address request received", Debug.DEBUG_MASK_PROCESS_GENERAL);

        // Fixed reply address carrying the host's device type
        source = new DeviceAddress(0xFF, base.getHostDeviceAddress().getDeviceType(), 0xFFF0);

        // The reply goes out from the fixed address built above, which takes only the device type
        // from the current host address. Reassigning the local source variable later does not
        // change the object already passed to GeneralIO.
        generalIO = new GeneralIO(
            base.getGeneralQueue(),
            0,
            source,
            message.getSourceDeviceAddress(),
            base
        );

        // Get the new address from the address parameter
        address = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT);

        // Address parameter not present, send an error
        if (address == null) {
            // A request without the short address parameter is rejected with error code 3 and
            // changes nothing.
            generalIO.sendErrorConfirm(message.getCommandID(), 3);

        // Else confirm the new address
        } else {
            // The confirm is sent before the host address is updated, so it still carries the
            // fixed reply address.
            generalIO.sendGeneralConfirm(message.getCommandID());

            source = address.getParameterDataDeviceAddress();

            // Register the new source address in the local object
            base.setHostDeviceAddress(source);
            // After these two setters, later handlers that build replies from
            // base.getHostDeviceAddress() send from the newly assigned address.
            base.setBaseDeviceAddress(message.getSourceDeviceAddress());
        }
    }

    /**
     * Always answers with an unsupported function error.
     * @param message 
     */
    private void handleSetBaudrateRequest(final WiSensysMessage message) {
        // Sends error code 2 with the request's command ID; the baud rate carried by the request
        // is never read.
        Debug.println("General set baudrate request received", Debug.DEBUG_MASK_PROCESS_GENERAL);
        
        final GeneralIO generalIO = new GeneralIO(base.getGeneralQueue(), 0, base.getHostDeviceAddress(), message.getSourceDeviceAddress(), base);
        generalIO.sendErrorConfirm(message.getCommandID(), 2);
    }

    /**
     * This message is received when the settings of a device have changed.
     * @param message 
     */
    private void handleSettingsChangedIndication(final WiSensysMessage message) {
        // Only when the host device is ready
        if (base.isReady()) {
            // Add to system messages
            PanelSystem.addEventMessage(EventMessage.createEventMessage(
                base,
                EventMessageType.INFORMATION,
                Translation.get("settings"),
                Translation.get("event_settingschanged")
            ));

            // Show changed settings dialog
            SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The alert is opened on the multi-thread executor, so the general queue
                        // keeps being processed while it is shown. When the host is not ready,
                        // neither the event message nor the alert is produced.
                        AttentionAlert.getInstance().showSettingsChangedIndicationAlert(base);
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Turns a status indication into a StatusUpdate timestamped with the local clock. It
     * dispatches the update to status listeners and then either stores it on an IO board or posts
     * it as an event message.
     */
    private void handleStatusUpdateIndication(final WiSensysMessage message) {
        StatusUpdate update;
        Object device;
        EventMessageSender eventMessageSender;
        WiSensysParameter param, source;
        Integer IOID, status;

        try {
            eventMessageSender = null;
            IOID = 0x00;
            status = 0x00;
            // param holds the WIS_IEI_SOURCE_ID parameter, read as 16-bit, and source holds
            // WIS_IEI_STATUS, read as 8-bit. Both must be present, or the indication is ignored.
            param = message.getParameterByID(WiSensysProtocol.WIS_IEI_SOURCE_ID);
            source = message.getParameterByID(WiSensysProtocol.WIS_IEI_STATUS);
            if ((param != null) && (source != null)) {
                IOID = param.getParameterData16BitUnsigned();
                status = source.getParameterData8BitUnsigned();

                update = new StatusUpdate(System.currentTimeMillis(), IOID, status);

                // Updates from devices missing from the network tree are dropped after the
                // StatusUpdate has been built.
                device = SensorGraph.getNetwork().getDevice(base, message.getSourceDeviceAddress());

                if (device != null) {
                    // Notify listeners about the status update
                    try {
                        // Listener failures are caught here so that the storing and LED steps
                        // below still run.
                        SensorGraph.STATUS_UPDATE_DISPATCHER.statusUpdated(device, update);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Store last status
                    if (device instanceof IOBoard) {
                        ((IOBoard) device).setLastStatusUpdate(update);

                    } else {
                        // Devices other than IO boards post an event message. It is credited to
                        // the device itself when the device is an EventMessageSender, and to the
                        // host otherwise.
                        if (device instanceof EventMessageSender) {
                            eventMessageSender = (EventMessageSender) device;
                        } else {
                            eventMessageSender = base;
                        }

                        PanelSystem.addEventMessage(EventMessage.createEventMessage(
                            eventMessageSender,
                            EventMessageType.INFORMATION,
                            Translation.get("status"),
                            update.toString()
                        ));
                    }

                    // Update source IDs 12 and 14 also call lightUp on
                    // SensorGraph.LED_UPDATER_HTTP; other IDs do nothing more.
                    switch (update.sourceID) {
                        case 12:
                        case 14:
                            SensorGraph.LED_UPDATER_HTTP.lightUp();
                            break;
                        default:
                            break;
                    }

                }
            }

        } catch (Exception ex) {
            // Any other failure is logged by its message only, and nothing is posted.
            Debug.println("Device state change could not be handled: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_GENERAL);
        }
    }

    /**
     * Applies a reported device state to a known WiSensysDevice and posts an event message about
     * it. For range extenders, it also stores the state and fires DEVICE_STATUS_CHANGED.
     */
    private void handleDeviceStateChangedIndication(final WiSensysMessage message) {
        EventMessageType messageType = EventMessageType.INFORMATION;
        WiSensysParameter address, errorCheck;
        WiSensysDeviceState errorCheckResult;
        DeviceAddress deviceAddress;

        deviceAddress = null;

        try {
            address = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT);
            errorCheck = message.getParameterByID(WiSensysProtocol.WIS_IEI_DEVICE_STATE);
            // Both the address parameter and the device state parameter must be present; otherwise
            // nothing happens.
            if ((address != null) && (errorCheck != null)) {
                deviceAddress = address.getParameterDataDeviceAddress();
                errorCheckResult = WiSensysDeviceState.getDeviceState(errorCheck.getParameterData8BitUnsigned());
                Object device = SensorGraph.getNetwork().getDevice(base, address.getParameterDataDeviceAddress());
                // Devices that are not found, or are found but are not WiSensysDevice, are ignored
                // entirely, with no event message.
                if (device != null && device instanceof WiSensysDevice) {
                    ((WiSensysDevice)device).handleStateChange(errorCheckResult);
                    // OUT_OF_RANGE gives an ERROR entry; every other state gives INFORMATION.
                    switch (errorCheckResult) {
                        case OUT_OF_RANGE:
                            messageType = EventMessageType.ERROR;
                            break;
                        default:
                            messageType = EventMessageType.INFORMATION;
                            break;
                    }
                    PanelSystem.addEventMessage(EventMessage.createEventMessage(
                        base,
                        messageType,
                        Translation.get("devicestate"),
                        Translation.format(
                            "event_devicestatechanged",
                            new String[]{
                                device != null
                                ? device.toString() : deviceAddress.toString(),
                                errorCheckResult.toString()}
                        )
                    ));
                    if (device != null) {
                        // A RangeExtender gets both handleStateChange above and setDeviceState
                        // here, so its stored state matches the message before
                        // DEVICE_STATUS_CHANGED fires.
                        if (device instanceof RangeExtender) {
                            ((RangeExtender) device).setDeviceState(errorCheckResult);
                            SensorGraph.getNetwork().fireEvent(device, SensorGraphEvent.DEVICE_STATUS_CHANGED);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Debug.println("Device state change could not be handled: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_GENERAL);
        }
    }
    
    /**
     * Updates the unique status of the device named by the WIS_IEI_ADDRESS_SHORT parameter and
     * fires the matching event. The address's device type decides whether the device is treated as
     * a range extender or as an auto-pairing sensor.
     */
    private void handleAutopairDeviceStateChangedIndication(final WiSensysMessage message) {
        WiSensysParameter parentParam, stateParam;
        DeviceAddress parentAddress;

        try {
            parentParam = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT);
            stateParam = message.getParameterByID(WiSensysProtocol.WIS_IEI_DEVICEUNIQUESTATE);
            if ((parentParam != null) && (stateParam != null)) {
                parentAddress = parentParam.getParameterDataDeviceAddress();
                int state = stateParam.getParameterData8BitUnsigned();
                Object device = SensorGraph.getNetwork().getDevice(base, parentParam.getParameterDataDeviceAddress());
               
                // A range extender address is cast directly. If the device is not in the tree, or
                // is another class, the call or the cast throws, and the outer catch logs it.
                if (parentAddress.getDeviceType() == GeneralProtocol.DEVTYPE_WS_RANGE_EXTENDER) { // parent device is a range extender
                    final RangeExtender repeater = ((RangeExtender) device);
                    repeater.setDeviceUniqueStatus(WiSensysProtocol.DeviceUniqueStatus.fromInt(state));
                    SensorGraph.getNetwork().fireEvent(repeater, SensorGraphEvent.STATE_UNIQUE_RANGE_EXTENDER_CHANGED);
                } else {
                    // When the reported address is not in the tree, the handler looks up an entry
                    // with the same network and device ID but device type 123. If one is found, it
                    // rewrites that sensor's address in place to the reported values before
                    // setting its status.
                    if (device == null) { // device is not yet in network tree
                        DeviceAddress tmpAddr = new DeviceAddress(parentAddress.getNetworkID(), parentAddress.getDeviceType(), parentAddress.getDeviceID());
                        tmpAddr.setDeviceType(123);
                        Object tmpDevice = SensorGraph.getNetwork().getDevice(base, tmpAddr);
                        if (tmpDevice != null) {
                            RealtimeAutoParingSensor s = ((RealtimeAutoParingSensor) tmpDevice);
                            // The sensor's own DeviceAddress object is overwritten with the
                            // reported network, type and ID rather than being replaced.
                            s.getDeviceAddress().setDeviceAddress(parentAddress.getNetworkID(), parentAddress.getDeviceType(), parentAddress.getDeviceID());
                            s.setDeviceUniqueStatus(WiSensysProtocol.DeviceUniqueStatus.fromInt(state));
                            SensorGraph.getNetwork().fireEvent(s, SensorGraphEvent.STATE_UNIQUE_SENSOR_CHANGED);
                        }
                    } else {
                        final RealtimeAutoParingSensor sensor = ((RealtimeAutoParingSensor) device);
                        sensor.setDeviceUniqueStatus(WiSensysProtocol.DeviceUniqueStatus.fromInt(state));
                        // A SYNCHRONIZED status schedules a refresh on the sensor's base executor,
                        // using the pair queue, and the event is fired only after that refresh
                        // returns. Other statuses fire the event at once on this thread.
                        if (sensor.getDeviceUniqueStatus() == WiSensysProtocol.DeviceUniqueStatus.SYNCHRONIZED) {
                            sensor.getBase().getExecutorService().execute(new Runnable() {
                                public void run() {
                                    sensor.refresh(true, 1, sensor.getBase().getPairQueue());
                                    SensorGraph.getNetwork().fireEvent(sensor, SensorGraphEvent.STATE_UNIQUE_SENSOR_CHANGED);
                                }
                            });
                        } else {
                            SensorGraph.getNetwork().fireEvent(sensor, SensorGraphEvent.STATE_UNIQUE_SENSOR_CHANGED);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures, including the casts above, are logged by their message only.
            Debug.println("Device state change could not be handled: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_GENERAL);
        }
    }
    
    /**
     * This message is received when the host device doesn't support the issued
     * command ID.
     * @param message
     */
    private void handleUnknownCommand(final WiSensysMessage message) {
        // Sends error code 2 back for a command that nothing here handles, except for the two
        // ranges below and when the host has no address yet.
        Debug.println("General unknown command received", Debug.DEBUG_MASK_PROCESS_GENERAL);

        // No error reply for command IDs 0x30-0x3F and 0xF0-0xFF
        if (message.getCommandID() >= 0x30 && message.getCommandID() <= 0x3F) {
            return;
        }
        if (message.getCommandID() >= 0xF0 && message.getCommandID() <= 0xFF) {
            return;
        }

        // If the host device address is unknown
        // don't send error messages
        if (base.getHostDeviceAddress() == null) {
            return;
        }

        // Send error message were the other device doesn't understand the
        // incoming command ID
        final GeneralIO generalIO = new GeneralIO(base.getGeneralQueue(), 0, base.getHostDeviceAddress(), message.getSourceDeviceAddress(), base);
        generalIO.sendErrorConfirm(message.getCommandID(), 2);
    }

    /**
     * Handles messages for 'high level' devices (base, range extender)
     * @param message 
     */
    private void processBaseMessage(final WiSensysMessage message) {
        
        // If the message is a general message, return (true)
        // otherwise process the message further
        if (processGeneralMessage(message)) {
            return;
        }
        
        // Commands not claimed by processGeneralMessage: the 240-249 range is split between
        // pairing, range and routing handlers, while 248 and every other ID go to
        // handleUnknownCommand.
        switch (message.getCommandID()) {
            
            // Automatic pairing indications
            case 240:
                // IDs 240 and 241 reach the pair queue here. The same IDs from a radio source are
                // only logged, and from unlisted device types they go to the sensor message queue.
                handleFoundNewSensorIndication(message);
                break;
            case 241:
                handleExitPairModeIndication(message);
                break;
            case 242:
                handleAddedNewSensorIndication(message);
                break;
            case 243:
                handleRemovedSensorIndication(message);
                break;
            case 249:
                handleAutopairDeviceStateChangedIndication(message);
                break;
                
            // Range change handling
            case 244:
                handleSensorOutOfRangeIndication(message);
                break;
                
            // Settings handling
            case 246:
                handleRoutingChangedIndication(message);
                break;
            case 245:
                handleSettingsChangedIndication(message);
                break;
            case 247:
                handleDeviceStateChangedIndication(message);
                break;

            default:
                // Send error message that the received COMMAND_ID is unsupported
                handleUnknownCommand(message);
                break;
        }
    }

    /**
     * The default handler for messages. Forwards sensor messages
     * to the sensor message queue.
     * @param message
     */
    private void processDefaultMessage(final WiSensysMessage message) {
        // Handles sources of every device type not matched in processMessage. Only commands 57,
        // 240 and 241 are forwarded to the sensor message queue of the host's ProcMain; every
        // other command is dropped with no reply and no log.
        if (message == null) {
            return;
        }

        switch (message.getCommandID()) {
            case 57:
            case 240:
            case 241:
                try {
                    // If ProcMain or its queue cannot be reached, the exception becomes an ERROR
                    // event message with its localized text, built by passing the concatenated
                    // string to Translation.format with no arguments.
                    base.getProcMain().getProcSensorMessages().offer(message);
                } catch (Exception e) {
                    PanelSystem.addEventMessage(EventMessage.createEventMessage(
                        base,
                        EventMessageType.ERROR,
                        Translation.get("error"),
                        Translation.format("Error while processing sensor data: " + e.getLocalizedMessage(), new String[0])
                    ));
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Processes a WiSensysMessage for general messages from this object's
     * class.
     * @param message
     * @return True if the message was processed here, false otherwise
     */
    private boolean processGeneralMessage(final WiSensysMessage message) {

        // Claims commands 0-5, 7, 8, 32-36, 48-50 and 56 by returning true. Any other ID, such as
        // 6, returns false so that the caller tries its device-specific switch.
        switch (message.getCommandID()) {

            // General commands
            case 0:
                handlePollRequest(message);
                break;
            case 1:
                handleResetRequest(message);
                break;
            case 2:
                handleGetVersionRequest(message);
                break;
            case 3:
                handleGetProductIDRequest(message);
                break;
            case 4:
                handleSetBaudrateRequest(message);
                break;
            case 5:
                handleSetAddressRequest(message);
                break;
                
            // Statistics
            case 7:
                handleGetStatisticsRequest(message);
                break;
                
            case 8:
                handleResetFactoryDefaultsRequest(message);
                break;

            // Status updates
            case 56:
                handleStatusUpdateIndication(message);
                break;

            // Attention indication
            case 50:
                handleAttentionIndication(message);
                break;
                
            // Shouldn't be sent to us
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                break;
                
            // No config for this node
            case 48:
                handleNoConfigIndication(message);
                break;
                
            case 49:
                handleDebugIndication(message);
                break;
                
            default:
                return false;
        }
        return true;
    }

    /**
     * Processes the IO Board specific messages.
     * @param message 
     */
    private void processIOBoardMessage(final WiSensysMessage message) {
        if (processGeneralMessage(message)) {
            return;
        }

        // IO board commands left after general handling: the listed IDs are ignored without a
        // reply, 64 goes to handleGetTimeRequest, and anything else goes to handleUnknownCommand.
        switch (message.getCommandID()) {
            case 38:
            case 39:
            case 160:
            case 163:
            case 165:
            case 166:
                // UNSUPPORTED
                break;

            case 64:
                handleGetTimeRequest(message);
                break;

            default:
                handleUnknownCommand(message);
                break;
        }
    }

    /**
     * Processes the incoming WiSensysMessage message with the correct message
     * parsing method, depending on the device type of the message's source
     * address.
     * @param message 
     */
    public void processMessage(final WiSensysMessage message) {
        // A null message is only logged. A message with a null source address throws a
        // NullPointerException on the next line, which the run loop catches and prints.
        if (message != null) {
            // Routing by source device type: 134 goes to radio handling, 137 to IO board, 136 to
            // network board, and 135 and 138 to base handling. Every other type goes to
            // processDefaultMessage, which skips processGeneralMessage entirely.
            switch (message.getSourceDeviceAddress().getDeviceType()) {
                case 134:
                    processRadioMessage(message);
                    break;
                case 137:
                    processIOBoardMessage(message);
                    break;
                // Network board messages also bypass processGeneralMessage, so even a poll
                // (command 0) from this type is answered with the unknown-command error, provided
                // the host has an address.
                case 136:
                    processNetworkBoardMessage(message);
                    break;
                case 135:
                case 138:
                    processBaseMessage(message);
                    break;
                default:
                    processDefaultMessage(message);
                    break;
            }
        } else {
            Debug.println("Received an invalid message", Debug.DEBUG_MASK_PROCESS_GENERAL);
        }
    }

    /**
     * Processes network board specific messages
     * @param message 
     */
    private void processNetworkBoardMessage(final WiSensysMessage message) {
        // Unsupported, let's make sure the sender knows that
        handleUnknownCommand(message);
    }

    /**
     * Handles messages from the radio
     * @param message 
     */
    private void processRadioMessage(final WiSensysMessage message) {
        if (processGeneralMessage(message)) {
            return;
        }

        // Radio commands 240 and 241 are only logged, and 160-163 are ignored without a reply;
        // other unclaimed IDs get the unknown-command handling.
        switch (message.getCommandID()) {
            case 240:
            case 241:
                handleAirMessageIndication(message);
                break;
                
            case 160:
            case 161:
            case 162:
            case 163:
                // UNSUPPORTED
                break;
                
            default:
                handleUnknownCommand(message);
                break;
        }
    }

    @Override
    public void run() {
        final Thread thisThread;
        WiSensysMessage message;

        // Captures this thread once so that the loop can compare it with generalProcess on each
        // pass. After stop(), or a restart with a new thread, the comparison fails and this loop
        // ends.
        thisThread = Thread.currentThread();
        message = null;

        while (generalProcess == thisThread) {
            try {
                if (message == null) {
                    // take() blocks until a message arrives; the interrupt from stop() wakes it
                    // with an InterruptedException.
                    message = base.getGeneralQueue().take();
                }
                if (message != null) {
                    processMessage(message);
                }
                // Cleared after each processed message, so the next pass blocks on take() for a
                // fresh one.
                message = null;
            } catch (InterruptedException ex) {
                // Restores the interrupt status that the exception cleared. The loop then rechecks
                // generalProcess, which stop() has already set to null.
                Thread.currentThread().interrupt();
            } catch (Exception ex) {
                // Other exceptions from a handler are printed, and the loop moves on to the next
                // message, so one bad message does not stop the worker.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates and starts a worker named GENERAL only when none is recorded. Calling start twice
     * starts one thread, and after stop() a new thread can be started.
     */
    public void start() {
        if (generalProcess == null) {
            generalProcess = new Thread(this, "GENERAL");
            generalProcess.start();
        }
    }

    /**
     * Copies the thread to a local before clearing the field, so the interrupt reaches the worker
     * being stopped. Because the field is cleared first, the loop condition is already false when
     * the interrupted take() returns. Calling stop with no worker does nothing.
     */
    public void stop() {
        final Thread tmpThread;
        tmpThread = generalProcess;
        generalProcess = null;
        if (tmpThread != null) {
            tmpThread.interrupt();
        }
    }
}
