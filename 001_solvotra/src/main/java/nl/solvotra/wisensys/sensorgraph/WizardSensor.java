package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.javaprog.ui.wizard.DataModel;
import net.javaprog.ui.wizard.DefaultDataLookup;
import net.javaprog.ui.wizard.DefaultWizardModel;
import net.javaprog.ui.wizard.Step;
import net.javaprog.ui.wizard.Wizard;
import net.javaprog.ui.wizard.WizardModel;
import net.javaprog.ui.wizard.WizardModelEvent;
import net.javaprog.ui.wizard.WizardModelListener;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;

/**
 * This class contains all functionality that is required to add a new sensor to the program.
 */
public class WizardSensor implements WizardModelListener {

    private final Base base;
    /**
     * Set once the wizard has completed, failed or been canceled.
     */
    private volatile boolean wizardCompleted = false;
    /**
     * Helper that shows only one error message.
     */
    private boolean errorShown = false;
    /**
     * Helper that shows if the pairing mode was entered, so we dont forget to leave it.
     */
    private volatile boolean pairingModeEntered = false;
    public WizardModel model;
    protected DataModel data;
    public Wizard wizard;
    /**
     * We need to remember the currently pairing sensors information so we can pass it to the methods that add the
     * sensor to the basestation
     */
    private DeviceAddress pairAddress;
    /**
     * Friendly name read from the newly found sensor; it is registered as the "SetFriendlyName" data lookup.
     */
    private String retrievedFriendlyName;
    /**
     * The time that we will wait for a new sensor to show up or enter pairing mode completely.
     */
    public static final int PAIRING_TIME_OUT = 30 * 1000;
    /**
     * The sleep time that we wait before polling the next packet.
     */
    public static final int POLLING_TIME_OUT = 500;

    /**
     * The last received status update. It is reset to null whenever a new wizard is created.
     *
     * @see StatusUpdate
     */
    public static volatile StatusUpdate LAST_STATUS_UPDATE = null;

    /**
     * Checks if the provided device id is not in use by another sensor.
     *
     * @param base     Pointer to a base class populated with sensor.
     * @param deviceID The Device ID
     *
     * @return Returns true if the device id is not in use by another sensor in the list of the base class.
     */
    public static boolean checkDeviceID(Base base, int deviceID) {
        // This is a linear scan over every sensor on this base. An empty list means every ID is
        // free.
        ArrayList<RealtimeSensor> sensors = base.getSensors();
        for (int i = 0; i < sensors.size(); i++) {
            RealtimeSensor sensor = sensors.get(i);
            if (sensor.getDeviceAddress().getDeviceID() == deviceID) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates the wizard and shows it.
     *
     * @param base     The base host to pair with.
     */
    public WizardSensor(Base base) {
        File tmp = new File("images/WizModernImageSensor.gif");
        // The status field is static and shared by all instances, so it is cleared for each new
        // wizard. Otherwise an update from an earlier run could be read as belonging to this one.
        LAST_STATUS_UPDATE = null;                                    // Was static so needs to be empty on invoking this class.
        this.base = base;
        pairingModeEntered = false;

        data = new DataModel();

        // create wizard model
        model = new DefaultWizardModel(new Step[]{new WelcomeStep(this.base), new SetttingStep(data, this.base), new AddSensorStep(), new FinishStep()});

        // create wizard frame
        if (tmp.exists() && tmp.isFile()) {
            wizard = new Wizard(SensorGraph.getSensorGraph(), model, Translation.get("sensorwizard_label_title") + " " + base.getConnection(), new ImageIcon(tmp.getAbsolutePath()));
        } else {
            wizard = new Wizard(SensorGraph.getSensorGraph(), model, Translation.get("sensorwizard_label_title") + " " + base.getConnection(), null);
        }

        model.addWizardModelListener(this);
        wizard.pack();
        wizard.setFocusable(true);
        wizard.setLocationRelativeTo(SensorGraph.getSensorGraph());
        wizard.setModal(true);
        wizard.setResizable(false);

        // These fields are already at these values after construction. Setting them again keeps
        // the state explicit before the pairing thread starts.
        wizardCompleted = false;
        errorShown = false;
        pairAddress = null;

        Debug.println("Wizard Started.", Debug.DEBUG_MASK_PROCESS_PAIRING);
        SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
            public void run() {
                sendEnterPairingMode();
            }
        });
        // The dialog is modal, so this call blocks until the wizard closes. That is why pairing is
        // started on the executor just before it. From then on, the background thread drives the
        // wizard with goNext and wizardError while the dialog is open.
        wizard.setVisible(true);
    }

    /**
     * Gets the friendly name of the given sensor.
     *
     * @param deviceAddress The device address of the sensor to get the friendly name from.
     */
    private void getFriendlyName(DeviceAddress deviceAddress) {
        Method method = null;
        WiSensysMessage pairResponse = null;
        // The field is reset to "" first, so the "SetFriendlyName" lookup is still registered,
        // empty, when the sensor gives no name.
        retrievedFriendlyName = "";
        // Each call builds its own BaseIO on the base's shared pair queue.
        BaseIO baseIO = new BaseIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
        String tmp = Sensor.getDefaultSensorTitleString(deviceAddress);
        try {
            method = tmp.getClass().getMethod("toString", (Class<?>[]) null);
            // The lookup calls String.toString on a fixed value, so the wizard steps see a
            // constant, not a live value.
            DefaultDataLookup sensorLookup = new DefaultDataLookup(tmp, method, null);
            data.registerDataLookup("SetDeviceType", sensorLookup);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        pairResponse = baseIO.getSensorSettingRequest(deviceAddress, 1);
        if (pairResponse != null) {
            try {
                WiSensysParameter tmpTime = pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA);
                if (tmpTime != null) {
                    retrievedFriendlyName = tmpTime.getParameterDataString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            method = retrievedFriendlyName.getClass().getMethod("toString", (Class<?>[]) null);
            DefaultDataLookup sensorLookup = new DefaultDataLookup(retrievedFriendlyName, method, null);
            data.registerDataLookup("SetFriendlyName", sensorLookup);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets all the current sensor settings from the sensor and puts them in the new sensor.
     *
     * @param deviceAddress The device address of the sensor to retrieve the settings.
     *
     * @return true if the settings have been completely retrieved. False if an error occurred.
     */
    private boolean retrieveSensorSettings(DeviceAddress deviceAddress) {
        WiSensysMessage pairResponse = null;
        BaseIO baseIO = new BaseIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
        RealtimeSensor newSensor = new RealtimeSensor(deviceAddress, base);

        int numberOfSettings = 0;
        WiSensysParameter settingNumber = null;

        pairResponse = baseIO.getNumberOfSensorSettingsRequest(deviceAddress);
        if ((pairResponse != null) && (pairResponse.getCommandID() == 163) && (pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM) != null)) {
            // succesfully got the number of sensor settings
            numberOfSettings = pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM).getParameterData8BitUnsigned();
            // The count is an unsigned byte, so at most 255 settings are read. A count of 0 still
            // adds the sensor, with no parameters.
            for (int index = 0; index < numberOfSettings; index++) {
                Debug.println("Reading setting " + index + " of " + numberOfSettings, Debug.DEBUG_MASK_PROCESS_PAIRING);

                pairResponse = baseIO.getSensorSettingNumberRequest(index, deviceAddress);
                if ((pairResponse != null) && (pairResponse.getCommandID() == 164) && (pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID) != null) && (pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA) != null)) {
                    // succesfully got a sensor setting
                    WiSensysParameter temp = null;
                    WiSensysParameter tmpSetting = null;
                    settingNumber = pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID);
                    tmpSetting = new WiSensysParameter(settingNumber.getParameterData16BitUnsigned(), pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA).getParameterData(), pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA).getParameterLength());
                    // If the flags parameter is missing, the exception is caught and the setting
                    // is added with its default flags.
                    try {
                        temp = pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_FLAGS);
                        tmpSetting.setParameterFlags(temp.getParameterData8BitUnsigned());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    newSensor.addParameter(tmpSetting);
                } else if ((pairResponse != null) && (pairResponse.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)) {
                    Debug.println("Unable to read setting " + index + ": " + WiSensysFunctions.getErrorString(baseIO.getLastError()), Debug.DEBUG_MASK_PROCESS_PAIRING);
                    showError(Translation.format("sensorwizard_dialog_error", new String[]{WiSensysFunctions.getErrorString(pairResponse)}));
                    return false;
                } else {
                    Debug.println("Unable to read setting " + index + ": no or invalid response.", Debug.DEBUG_MASK_PROCESS_PAIRING);
                    showError(Translation.format("sensorwizard_dialog_error", new String[]{Translation.get("wrongornoresponse")}));
                    return false;
                }
            }

            // The sensor is added to the base before its alarms are loaded.
            base.addSensor(newSensor);

            SensorGraph.FILE_MANAGER_ALARMS.loadAlarms(newSensor);
        } else if ((pairResponse != null) && (pairResponse.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)) {
            // received error reponse
            Debug.println("Retrieving number of sensor settings - [failed]: " + WiSensysFunctions.getErrorString(pairResponse), Debug.DEBUG_MASK_PROCESS_PAIRING);
            showError(Translation.format("sensorwizard_dialog_error", new String[]{WiSensysFunctions.getErrorString(pairResponse)}));

            return false;
        } else {
            // received unexpected reponse
            Debug.println("Retrieving number of sensor settings - [failed]: no or invalid response", Debug.DEBUG_MASK_PROCESS_PAIRING);
            showError(Translation.format("sensorwizard_dialog_error", new String[]{Translation.get("wrongornoresponse")}));

            return false;

        }

        return true;
    }

    /**
     * Tries to add the designated sensor to the basestation. If this does not succeed an error will be shown.
     *
     * @param deviceID Device ID to add to as new sensor.
     */
    private void sendAddSensorRequest(int deviceID) {
        BaseIO baseIO = new BaseIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
        // The new address combines the host's network ID, the device type reported by the pairing
        // sensor, and the device ID the user chose.
        DeviceAddress addAddress = new DeviceAddress(base.getHostDeviceAddress().getNetworkID(), pairAddress.getDeviceType(), deviceID);
        WiSensysMessage pairResponse = null;
        WiSensysParameter exitReason = null;
        int pairSuccess = 0;

        pairResponse = baseIO.addSensorRequest(addAddress);
        if ((pairResponse != null) && (pairResponse.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)) {
            Debug.println("Adding sensor to the basestation - [ok]", Debug.DEBUG_MASK_PROCESS_PAIRING);
            pairSuccess = 1;
        } else if ((pairResponse != null) && (pairResponse.getCommandID() == 241)) {
            Debug.println("Adding sensor to the basestation - [failed]: pairing mode exited." + WiSensysFunctions.getErrorString(pairResponse), Debug.DEBUG_MASK_PROCESS_PAIRING);
            exitReason = pairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_EXIT_PAIRING_REASON);
            if (exitReason != null) {
                int exitReasonCode = exitReason.getParameterData8BitUnsigned();
                // An exit reason of 0 shows nothing here. The wizardError call further down then
                // shows the generic failure text.
                if (exitReasonCode > 0) {
                    showError(getExitPairingReasonString(exitReasonCode));
                }
            }
        } else if ((pairResponse != null) && (pairResponse.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)) {
            Debug.println("Adding sensor to the basestation - [failed]: " + WiSensysFunctions.getErrorString(pairResponse), Debug.DEBUG_MASK_PROCESS_PAIRING);
            showError(Translation.format("sensorwizard_dialog_error", new String[]{WiSensysFunctions.getErrorString(pairResponse)}));
        } else {
            Debug.println("Adding sensor to the basestation - [failed]: no or invalid response", Debug.DEBUG_MASK_PROCESS_PAIRING);
            showError(Translation.format("sensorwizard_dialog_error", new String[]{Translation.get("wrongornoresponse")}));
        }

        // These steps run in a fixed order: wait for the exit-pairing indication, write the name,
        // read the settings, then advance. Any failure ends the wizard with code 0.
        if (pairSuccess == 1) {
            if (waitForExitPairModeIndication()) {
                Debug.println("Leaving pairing mode - [ok]", Debug.DEBUG_MASK_PROCESS_PAIRING);
                if (setFriendlyName(addAddress)) {
                    if (retrieveSensorSettings(addAddress)) {
                        model.goNext();
                        wizard.repaint();
                    } else {
                        wizardError(0);
                    }
                } else {
                    wizardError(0);
                }
            } else {
                Debug.println("Leaving pairing mode - [ok]", Debug.DEBUG_MASK_PROCESS_PAIRING);
                showError(Translation.format("sensorwizard_dialog_error", new String[]{Translation.get("wrongornoresponse")}));
                wizardError(0);
            }
        } else {
            wizardError(0);
        }
    }

    /**
     * Tries to enter the pairing mode and waits for a response on that.
     */
    void sendEnterPairingMode() {
        WiSensysMessage enterPairResponse = null;
        WiSensysParameter wiSensysParameter = null;
        BaseIO baseIO = new BaseIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);

        Debug.println("Try to enter pairing mode", Debug.DEBUG_MASK_PROCESS_PAIRING);
        enterPairResponse = baseIO.enterPairModeRequest(300);
        if (enterPairResponse == null) {
            wizardError(0);
        } else if (enterPairResponse.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
            wiSensysParameter = enterPairResponse.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
            if (wiSensysParameter != null) {
                // The error code is read as signed, so only positive codes get a specific text in
                // wizardError. Zero and negative codes show the generic failure.
                wizardError(wiSensysParameter.getParameterData8BitSigned());
            } else {
                wizardError(0);
            }
        } else {
            // This flag tells wizardCanceled to send an exit-pairing request. It is set only after
            // a reply that is not an error.
            pairingModeEntered = true;
            if (wizardCompleted) {
                sendExitPairModeRequest();
            } else {
                waitForNewSensor();
            }
        }
    }

    /**
     * Sends an exit from pairing mode request to the host device.
     */
    private void sendExitPairModeRequest() {
        BaseIO baseIO = new BaseIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);

        baseIO.exitPairModeRequest();
    }

    /**
     * Sets a new friendly name in the new sensor.
     *
     * @param deviceAddress The device address to change the friendly name for.
     *
     * @return True upon success.
     */
    private boolean setFriendlyName(DeviceAddress deviceAddress) {
        BaseIO baseIO = new BaseIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
        WiSensysMessage pairResponse = null;
        String tmpPairedFriendlyName = data.getData("FriendlyName").toString();
        // The name is written only when the user changed it from the name read from the sensor. An
        // unchanged name counts as success without any traffic.
        if (!tmpPairedFriendlyName.equals(retrievedFriendlyName)) {
            // trying to set the friendly name in the sensor
            int[] newString = new int[15];

            // The name is sent as exactly 15 UTF-16 code units. It is padded with 0 or cut at 15.
            // For example, "Kitchen" becomes its 7 codes followed by 8 zeros.
            for (int i = 0; i < 15; i++) {
                newString[i] = 0;
                if (i < tmpPairedFriendlyName.length()) {
                    newString[i] = tmpPairedFriendlyName.charAt(i);
                }
            }

            // The name is written as setting 1, the same setting that getFriendlyName reads.
            pairResponse = baseIO.setSensorSettingRequest(deviceAddress, 1, newString);
            if ((pairResponse != null) && (pairResponse.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)) {
                Debug.println("Setting friendly name - [ok]", Debug.DEBUG_MASK_PROCESS_PAIRING);

                return true;
            } else
            // something not as we expected
            if ((pairResponse != null) && (pairResponse.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)) {
                Debug.println("Setting friendly name - [failed]: " + WiSensysFunctions.getErrorString(pairResponse), Debug.DEBUG_MASK_PROCESS_PAIRING);
                showError(Translation.format("sensorwizard_dialog_error", new String[]{WiSensysFunctions.getErrorString(pairResponse)}));

                return false;
            } else {
                Debug.println("Setting friendly name - [failed]: no or invalid response", Debug.DEBUG_MASK_PROCESS_PAIRING);
                showError(Translation.format("sensorwizard_dialog_error", new String[]{Translation.get("wrongornoresponse")}));

                return false;
            }
        }

        return true;
    }

    /**
     * This method is called when a new wizard Model step is shown to the user.
     *
     * @param wce The wizard event object.
     */
    public void stepShown(WizardModelEvent wce) {
        if (model.getCurrentStep().getClass().equals(AddSensorStep.class)) {
            // An addsensor request shall be sent to the basestation.
            int deviceID = new Integer(data.getData("DeviceID").toString()).intValue();

            // Valid IDs are 1 through 0xFFFE (65534). Both 0 and 0xFFFF are rejected.
            if ((deviceID >= 1) && (deviceID <= 0xFFFE)) {
                if (!checkDeviceID(base, deviceID)) {
                    // not a unique device id, show error message and fo back a step
                    showError(Translation.get("sensorwizard_dialog_deviceidinuse"));
                    // Going back lets the user pick another ID. The add request is sent only for
                    // an ID that is in range and not yet used.
                    model.goBack();
                } else {
                    sendAddSensorRequest(deviceID);
                }
            } else {
                // not a valid device id, show error message and fo back a step
                showError(Translation.get("sensorwizard_dialog_deviceidinvalid"));
                model.goBack();
            }
        }
    }

    /**
     * Waits for a leave pairing mode indiction from the newly added sensor.
     *
     * @return false if the procedure failed.
     */
    private boolean waitForExitPairModeIndication() {
        WiSensysMessage exitPairModeIndication = null;
        BaseIO baseIO = new BaseIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
        int exitReason = 0;
        long timeoutTime = System.currentTimeMillis() + PAIRING_TIME_OUT;
        WiSensysParameter exitReasonParam = null;

        while ((exitPairModeIndication == null) && (System.currentTimeMillis() < timeoutTime)) {
            exitPairModeIndication = baseIO.waitForResponse(POLLING_TIME_OUT, -1, 241);
        }

        // A reason of 0, or a missing reason parameter, counts as a normal exit. A timeout with no
        // indication returns false without showing a dialog here.
        if ((exitPairModeIndication != null) && (exitPairModeIndication.getCommandID() == 241)) {
            exitReasonParam = exitPairModeIndication.getParameterByID(WiSensysProtocol.WIS_IEI_EXIT_PAIRING_REASON);
            if (exitReasonParam != null) {
                exitReason = exitReasonParam.getParameterData8BitUnsigned();
                if (exitReason > 0) {
                    showError(getExitPairingReasonString(exitReason));

                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Waits for a new sensor and stops as soon as there is a found indication received.
     */
    private void waitForNewSensor() {
        long timeOutTime = System.currentTimeMillis() + PAIRING_TIME_OUT;

        WiSensysMessage responseWiSensysMessage = null;
        WiSensysParameter pairSensorEUI = null;
        WiSensysParameter exitReason = null;
        int pairSuccess = 0;
        BaseIO baseIO = new BaseIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
        // The retries are set to 0 so that each poll is a single attempt. The overall 30 s limit
        // comes from timeOutTime.
        baseIO.setTimeOut(30000);
        baseIO.setRetries(0);
        // The deadline is checked only between polls. Each poll waits up to POLLING_TIME_OUT for a
        // found (240) or exit (241) indication, and the first message of either kind ends the
        // loop.
        while ((responseWiSensysMessage == null) && (System.currentTimeMillis() < timeOutTime)) {
            responseWiSensysMessage = baseIO.waitForResponse(POLLING_TIME_OUT, -1, 240, 241);
        }

        if (responseWiSensysMessage != null) {
            if (responseWiSensysMessage.getCommandID() == 240) {
                pairSensorEUI = responseWiSensysMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT);
                // The address of the found sensor is kept in pairAddress. sendAddSensorRequest
                // later takes the device type from it.
                if (pairSensorEUI != null) {
                    pairAddress = pairSensorEUI.getParameterDataDeviceAddress();
                    Debug.println("Found a new sensor!", Debug.DEBUG_MASK_PROCESS_PAIRING);
                    getFriendlyName(pairAddress);
                    pairSuccess = 1;
                    model.goNext();
                }
            } else if (responseWiSensysMessage.getCommandID() == 241) {
                exitReason = responseWiSensysMessage.getParameterByID(WiSensysProtocol.WIS_IEI_EXIT_PAIRING_REASON);
                if (exitReason != null) {
                    int exitReasonCode = exitReason.getParameterData8BitUnsigned();
                    if (exitReasonCode > 0) {
                        showError(getExitPairingReasonString(exitReasonCode));
                    }
                }
            }
        }

        // This covers a timeout, an exit indication, and a found indication without parameter
        // 32768. All of them end the wizard.
        if (pairSuccess != 1) {
            wizardError(0);
        }
    }

    /**
     * Called whenever the wizard is canceled by the user.
     *
     * @param wce The wizard event object.
     */
    public void wizardCanceled(WizardModelEvent wce) {
        Debug.println("Wizard Cancelled.", Debug.DEBUG_MASK_GUI);

        // Marking the wizard completed makes any later wizardError from the pairing thread do
        // nothing.
        wizardCompleted = true;
        if (pairingModeEntered) {
            sendExitPairModeRequest();
        }
    }

    /**
     * Whenever an error occurred the error method will show that error.
     *
     * @param code Errorcode to indicate the error that happened.
     */
    public void wizardError(int code) {
        String errorString = "";
        // The first error ends the wizard and cancels the model exactly once. Later calls from
        // either thread, or calls after a cancel or finish, do nothing.
        if (!wizardCompleted) {
            wizardCompleted = true;

            // Code 5 gets the "maximum number of sensors" text. Any other positive code is
            // translated by WiSensysFunctions.
            if (code > 0) {
                switch (code) {
                    case 5:
                        errorString = Translation.get("sensorwizard_dialog_maxnumberofsensors");
                        break;
                    default:
                        errorString = WiSensysFunctions.getErrorString(code);
                }
                showError(Translation.get("sensorwizard_dialog_pairingfailed") + "\n\n" + errorString);
            } else {
                showError(Translation.get("sensorwizard_dialog_pairingfailed"));
            }

            model.cancelWizard();
        }
    }

    /**
     * Called when the finish button is clicked on the wizard.
     *
     * @param wce The wizard event object.
     */
    public void wizardFinished(WizardModelEvent wce) {
        Debug.println("Wizard Finished.", Debug.DEBUG_MASK_PROCESS_PAIRING);

        // Notify the network of the change.
        SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
    }

    /**
     * This is not expected to be called; it only logs a debug message.
     *
     * @param wce The wizard event object.
     */
    public void wizardModelChanged(WizardModelEvent wce) {
        Debug.println("This should never invoke.", Debug.DEBUG_MASK_PROCESS_PAIRING);
    }

    /**
     * This will show an error dialog to the user.
     *
     * @param msg Message to display.
     */
    public void showError(String msg) {
        // Only the first message per wizard is ever displayed; later calls are dropped silently.
        // So a specific reason shown first also hides the generic "pairing failed" text that
        // wizardError adds afterwards.
        if (!errorShown) {
            errorShown = true;

            // A null message falls back to the generic pairing-failed text.
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), (msg != null) ? msg : Translation.get("sensorwizard_dialog_pairingfailed"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Gets the error string for the given error.
     *
     * @param exitReason Receives the paring mode error value. This value will be converted to a string and returned.
     *
     * @return A string containing the error that occurred.
     */
    public static String getExitPairingReasonString(int exitReason) {
        String errorString = "";

        switch (exitReason) {
            // Callers pass only reasons above 0, so the "success" text is never shown as an error.
            // Unknown codes fall back to the plain "error" text.
            case 0:
                errorString = Translation.get("error_exitpair_success");
                break;
            case 1:
                errorString = Translation.get("error_exitpair_oamprequest");
                break;
            case 2:
                errorString = Translation.get("error_exitpair_writeerror");
                break;
            case 3:
                errorString = Translation.get("error_exitpair_modetimeout");
                break;
            case 4:
                errorString = Translation.get("error_exitpair_maxretries");
                break;
            case 5:
                errorString = Translation.get("error_exitpair_sensorerror");
                break;
            default:
                errorString = Translation.get("error");
        }

        return errorString;
    }
}
