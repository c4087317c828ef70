/*
 * Runs a seven-step Swing wizard that attaches a range extender, reached through a temporary host
 * device, to a base station picked as its root. The constructor builds the steps, shows a
 * non-modal wizard and registers this object as the model listener. When the root and gateway
 * steps appear, stepShown fills their shared combo boxes. When the configuring step appears,
 * stepShown runs the whole configuration as a fixed chain of request and reply exchanges: reserve
 * an address on the root base, give it to the extender, wait for its host address request, log in,
 * write the root and gateway settings, then copy every extender setting into the root base. One
 * success flag gates each stage, and finishing or cancelling removes host devices and clears the
 * static single instance.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.javaprog.ui.wizard.AbstractStep;
import net.javaprog.ui.wizard.DataModel;
import net.javaprog.ui.wizard.DefaultWizardModel;
import net.javaprog.ui.wizard.Step;
import net.javaprog.ui.wizard.Wizard;
import net.javaprog.ui.wizard.WizardModel;
import net.javaprog.ui.wizard.WizardModelEvent;
import net.javaprog.ui.wizard.WizardModelListener;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWNumericTextField;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;
import nl.solvotra.wisensys.sensorgraph.io.RangeExtenderIO;
import nl.solvotra.wisensys.sensorgraph.io.configuration.IOConfiguration;
import nl.solvotra.wisensys.sensorgraph.processes.ProcDiscover;

/**
 * This class shows the wizard to add a range extender to an existing network.
 * A temporary interaction between the range extender and the pc will be made, this connection will be gone as soon as the wizard is
 * finished.
 */

public class WizardRangeExtender implements WizardModelListener
{
    /**
     * The default network ID of range extenders.
     */
    public static final int DEFAULT_NETWORK_ID = 0xC7;

    /**
     * The only instance of this class.
     */
    private static WizardRangeExtender instance = null;

    /**
     * The range extender to attach.
     */
    private final HostRangeExtender base;

    /**
     * The root base.
     */
    private Base rootBase;

    /**
     * The model that is used by the wizard.
     */
    private final WizardModel model;

    /**
     * The source device address of the range extender. This is the address to replace.
     */
    private final DeviceAddress sourceDeviceAddress;

    /**
     * The destination device where all commands are sent to, to change the settings of the range extender.
     */
    private final DeviceAddress destinationDeviceAddress;

    /**
     * The wizard frame.
     */
    private Wizard wizard;

    /**
     * The combo box to select the base station.
     */
    private final JComboBox<Base> comboBases;

    /**
     * The combo box that contains the devices in the network.
     */
    private final JComboBox<GatewayDevice> comboDevices;

    /**
     * The textfield to input the device ID.
     */
    private final JWNumericTextField textfieldDeviceID;

    /**
     * Default private constructor so that no instances can be made from outside the class.
     * 
     * @param base The range extender that must be added to an existing network.
     */
    private WizardRangeExtender(final DeviceAddress sourceAddress, final DeviceAddress destinationAddress, final HostRangeExtender base)
    {
        Step[] steps;
        DataModel model;
        File imageFile;

        // The image path is relative to the working directory; when it is missing or is not a
        // regular file, the wizard is built without an icon instead of failing.
        imageFile = new File("images/WizModernImageSmall.gif");
        this.base = base;
        // rootBase stays null until the configuring step runs, so wizardFinished only rediscovers
        // a root connection when configuration was actually attempted.
        this.rootBase = null;
        this.sourceDeviceAddress = sourceAddress;
        this.destinationDeviceAddress = destinationAddress;

        // Create the GUI components.
        this.comboBases = new JComboBox<Base>();
        // These component instances are placed directly into the step panels and are later read by
        // stepShown and by the summary step, so a selection made in one step carries over to the
        // steps after it.
        this.comboDevices = new JComboBox<GatewayDevice>();
        // The field is created as a LONG numeric field, and its value is read with getInteger as
        // the device ID that forms part of the new extender address.
        this.textfieldDeviceID = new JWNumericTextField(JWNumericTextField.LONG);

        model = new DataModel();
        // The array order is the order in which the wizard shows the steps. stepShown chooses its
        // work by the step's class, not by its position, so reordering changes what the user sees
        // first but not which code each step triggers.
        steps = new Step[7];
        steps[0] = new RangeExtenderWelcomeStep();
        steps[1] = new RangeExtenderRootStep(model);
        steps[2] = new RangeExtenderGatewayStep(model);
        steps[3] = new RangeExtenderDeviceIDStep(model);
        steps[4] = new RangeExtenderSummaryStep(model);
        steps[5] = new RangeExtenderConfiguringStep(model);
        steps[6] = new RangeExtenderFinishStep();
        // The wizard model owns the step sequence. goNext and cancelWizard on this model are what
        // stepShown uses to move the wizard on or abort it.
        this.model = new DefaultWizardModel(steps);

        // Create a new wizard frame
        if ((imageFile.exists() == true) && (imageFile.isFile() == true))
        {
            // The title joins the translated wizard title with the string form of the extender's
            // connection in parentheses, so several wizards or connections can be told apart.
            this.wizard = new Wizard(SensorGraph.getSensorGraph(), this.model, Translation.get("rangeextenderwizard_label_title") + " (" + this.base.getConnection() + ")", new ImageIcon(imageFile.getAbsolutePath()));
        }
        else
        {
            this.wizard = new Wizard(SensorGraph.getSensorGraph(), this.model, Translation.get("rangeextenderwizard_label_title") + " (" + this.base.getConnection() + ")", null);
        }

        // pack runs before setLocationRelativeTo(null), so the window is centred on the screen
        // using its final size.
        this.wizard.pack();
        this.wizard.setLocationRelativeTo(null);
        // The wizard is non-modal, so setVisible returns at once and the constructor, and with it
        // showInstance, does not block while the user works through the steps.
        this.wizard.setModal(false);
        this.wizard.setFocusable(true);
        this.wizard.setVisible(true);

        // Add this class as a listener for the wizard.
        this.model.addWizardModelListener(this);

        // The message is written under the pairing process mask, so it only shows when that debug
        // category is enabled.
        Debug.println("Starting range extender wizard", Debug.DEBUG_MASK_PROCESS_PAIRING);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.javaprog.ui.wizard.WizardModelListener#stepShown(net.javaprog.ui.wizard.WizardModelEvent)
     */
    @Override
    public void stepShown(final WizardModelEvent event)
    {
        int success, numberOfSettings, settingID, emptyPolls;
        int[] settingData;
        BaseIO baseIO;
        Base base;
        DeviceAddress extenderAddress, baseAddress;
        GatewayDevice selectedDevice;
        int sequenceNumber;
        RangeExtenderIO extenderIO;
        WiSensysMessage message;
        WiSensysSetting setting;

        // Every local is given a start value before the step dispatch. success starts at 1, and
        // any stage that sets it to 0 makes every later stage skip its work.
        base = null;
        baseAddress = null;
        selectedDevice = null;
        sequenceNumber = 0;
        extenderAddress = null;
        baseIO = null;
        extenderIO = null;
        message = null;
        setting = null;
        // Keeping one flag rather than returning early means the final goNext and the release of
        // the reserved address are still reached after any failure.
        success = 1;
        numberOfSettings = 0;
        emptyPolls = 0;

        // Work is chosen by the class of the step now shown; the welcome, device ID, summary and
        // finish steps need nothing from this listener.
        if (this.model.getCurrentStep() instanceof RangeExtenderRootStep)
        {
            // Fill the combo box with all root base stations.
            this.comboBases.removeAllItems();

            // The list is rebuilt from the network each time the step is shown, so a base station
            // connected since the wizard opened appears without restarting it.
            for (Base b : this.getPossibleRootBasestations())
            {
                this.comboBases.addItem(b);
            }

            // With no base stations to offer there is nothing to attach to, so the wizard is
            // cancelled. Through wizardCanceled this also removes the extender host device.
            if (this.comboBases.getItemCount() == 0)
            {
                JOptionPane.showMessageDialog(this.wizard, "No base stations could be found that can be configured as a root device.\nConnect a base station and try again.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                this.model.cancelWizard();
            }
        }
        else if (this.model.getCurrentStep() instanceof RangeExtenderGatewayStep)
        {
            // The gateway choices depend on the root picked in the previous step, because
            // getPossibleGatewayDevices reads the current selection of comboBases.
            this.comboDevices.removeAllItems();

            for (GatewayDevice d : this.getPossibleGatewayDevices())
            {
                this.comboDevices.addItem(d);
            }
        }
        else if (this.model.getCurrentStep() instanceof RangeExtenderDeviceIDStep)
        {

        }
        else if (this.model.getCurrentStep() instanceof RangeExtenderConfiguringStep)
        {
            try
            {
                // Any exception in this block, for example from a missing selection or an
                // unreadable device ID, is printed, and the values assigned before it keep their
                // state.
                base = (Base) this.comboBases.getSelectedItem();
                baseAddress = base.getBaseDeviceAddress();

                selectedDevice = (GatewayDevice) this.comboDevices.getSelectedItem();

                sequenceNumber = this.textfieldDeviceID.getInteger();

                // The extender address is built from the network ID of the root base, the fixed
                // value 138 and the device ID shifted left four bits. For example, device ID 3
                // gives 3 << 4 = 48 (0x30), and ID 10 gives 160 (0xA0). The summary step builds
                // the same address, so both must stay the same formula.
                extenderAddress = new DeviceAddress(baseAddress.getNetworkID(), 138, sequenceNumber << 4);
            }
            catch (final Exception noChoice)
            {
                noChoice.printStackTrace();
            }

            // The chosen root is kept in a field so that wizardFinished can remove and rediscover
            // it after the wizard ends.
            this.rootBase = base;

            // Log in as administrator on the root base station.
            if (DialogChangeUserMode.showLoginDialog(this.rootBase, AccessLevel.ADMINISTRATOR) == 2)
            {
                {
                    // Send a message to the provided base to provide this range extender with a new address so that it can be added
                    // to the network.
                    baseIO = (BaseIO) HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
                    // From here on, base without this is the root base chosen in the combo box and
                    // this.base is the range extender. The root base is asked to reserve
                    // extenderAddress: a general confirm continues, an error confirm shows the
                    // decoded error byte, and any other reply or no reply stops the chain.
                    message = baseIO.createDeviceRequest(extenderAddress);

                    if (message != null)
                    {
                        if (message.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
                        {
                            // success is already 1 at this point; the assignment only marks the
                            // general confirm as the accepted outcome.
                            success = 1;
                        }
                        else if (message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
                        {
                            JOptionPane.showMessageDialog(null, "Could not add range extender: " + WiSensysFunctions.getErrorString(message.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned()), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                            success = 0;
                        }
                        else
                        {
                            // A reply with an unexpected command ID stops the chain without a
                            // message to the user.
                            success = 0;
                        }
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(null, "Could not add range extender because there was no answer from the root base station.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                        success = 0;
                    }

                    if (success == 1)
                    {
                        // Set the new addres of the range extender.
                        extenderIO = (RangeExtenderIO) HostDeviceIO.createHostDeviceIO(this.base.getPairQueue(), 1, this.destinationDeviceAddress, this.sourceDeviceAddress, this.base);
                        // The extender is still reached at its original source address, with the
                        // destination address placed where the host address goes. The request
                        // tells the extender to take the reserved address.
                        message = extenderIO.setAddressRequest(extenderAddress);

                        if (message != null)
                        {
                            if (message.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
                            {
                                // After this, this.base.getBaseDeviceAddress() returns the
                                // reserved address, and the wait loop below builds its IO object
                                // with it.
                                this.base.setBaseDeviceAddress(extenderAddress);
                            }
                            else if (message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
                            {
                                JOptionPane.showMessageDialog(null, "Could not set the range extender address: " + WiSensysFunctions.getErrorString(message.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned()), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                success = 0;
                            }
                            else
                            {
                                success = 0;
                            }
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(null, "Could not set the range extender address because there was no answer from the range extender.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                            success = 0;
                        }
                    }

                    if (success == 1)
                    {
                        // Wait for the request host device address request (command 0x05).
                        extenderIO = (RangeExtenderIO) HostDeviceIO.createHostDeviceIO(this.base.getPairQueue(), 1, this.destinationDeviceAddress, this.base.getBaseDeviceAddress(), this.base);
                        // Retries and timeout are set to zero so this IO object only sends and
                        // does not wait for an answer itself. The loop below polls the pair queue
                        // directly, so it sees whatever the extender sends.
                        extenderIO.setRetries(0);
                        extenderIO.setTimeOut(0);

                        // Only isHostAddressSet, an error reply or too many empty polls end this
                        // loop. An empty poll sends the indication again, up to the LAN application
                        // retries.
                        while ((this.base.isHostAddressSet() == false) && (success == 1))
                        {
                            // Each pass resends the no-config indication and then waits up to the
                            // LAN application timeout, in milliseconds, for a message on the pair
                            // queue.
                            extenderIO.sendNoConfigIndication();

                            try
                            {
                                // An interrupted or failed poll is treated like an empty one and
                                // counts toward the retry limit.
                                message = this.base.getPairQueue().poll(IOConfiguration.LAN.applicationTimeout, TimeUnit.MILLISECONDS);
                            }
                            catch (final Exception e)
                            {
                                message = null;
                            }

                            if (message != null)
                            {
                                // Command 5 is the request named in the comment above. Its short
                                // address parameter becomes the host address, its sender becomes
                                // the base device address, and it is confirmed with a general
                                // confirm. The loop condition then checks isHostAddressSet again.
                                if (message.getCommandID() == 5)
                                {
                                    baseAddress = message.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT).getParameterDataDeviceAddress();
                                    this.base.setHostDeviceAddress(baseAddress);
                                    this.base.setBaseDeviceAddress(message.getSourceDeviceAddress());
                                    extenderIO.sendGeneralConfirm(5);
                                }
                                else if (message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
                                {
                                    // An error confirm from the extender is answered with an error
                                    // confirm for command 5, and the chain stops. A message with
                                    // any other command ID neither stops the loop nor counts as an
                                    // empty poll.
                                    extenderIO.sendErrorConfirm(5, 0);
                                    success = 0;
                                }
                            }
                            else if (++emptyPolls > IOConfiguration.LAN.applicationRetries)
                            {
                                // The counter is increased before the comparison. With
                                // applicationRetries at 3, empty polls one to three give 1, 2 and
                                // 3, and the loop continues; the fourth gives 4 > 3 and ends it
                                // with this message.
                                JOptionPane.showMessageDialog(null, "Could not set the range extender address because there was no answer from the range extender.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                success = 0;
                            }
                        }
                    }

                    // Login as administrator.
                    if (success == 1)
                    {
                        // The extender host device is asked to switch access level with the
                        // arguments 1 and 0; a false result stops every later stage.
                        if (this.base.setAccessLevel(1, 0) == false)
                        {
                            JOptionPane.showMessageDialog(null, "Could not login to the range extender.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                            success = 0;
                        }
                    }

                    // Send root device address setting request ID 6.
                    if (success == 1)
                    {
                        // From this stage on, every IO object uses the host and base addresses
                        // learned in the wait loop. Setting 6 receives the root base's extended
                        // address as an LSB-first byte array.
                        extenderIO = (RangeExtenderIO) HostDeviceIO.createHostDeviceIO(this.base.getPairQueue(), 1, this.base.getHostDeviceAddress(), this.base.getBaseDeviceAddress(), this.base);
                        message = extenderIO.setSettingRequest(6, base.getBaseDeviceAddress().getDeviceAddressExtended().getByteArrayLSB());

                        if (message != null)
                        {
                            if (message.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
                            {
                                // Only a general confirm lets the gateway setting be sent. Error
                                // confirms are decoded for the message, while any other reply gets
                                // a generic message.
                                success = 1;
                            }
                            else if (message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
                            {
                                JOptionPane.showMessageDialog(null, "Could not set the root device: " + WiSensysFunctions.getErrorString(message.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned()), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                success = 0;
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(null, "Could not set the root device, reason unknown.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                success = 0;
                            }
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(null, "Could not set the root device because the range extender did now answer.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                            success = 0;
                        }

                        // Send the selected default gateway, setting ID 5.
                        if (success == 1)
                        {
                        // Setting 5 receives the extended address of the gateway picked in the
                        // combo box. Here any reply other than a general confirm fails without
                        // decoding an error code.
                        extenderIO = (RangeExtenderIO) HostDeviceIO.createHostDeviceIO(this.base.getPairQueue(), 1, this.base.getHostDeviceAddress(), this.base.getBaseDeviceAddress(), this.base);
                        message = extenderIO.setSettingRequest(5, selectedDevice.getDeviceAddress().getDeviceAddressExtended().getByteArrayLSB());

                        if (message != null)
                        {
                            if (message.getCommandID() != WiSensysProtocol.WIS_GENERAL_CFM)
                            {
                                JOptionPane.showMessageDialog(null, "Could not set the default gateway.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                success = 0;
                            }
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(null, "Could not set the default gateway because the range extender did now answer.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                            success = 0;
                        }
                        }
                    }

                    // Receive the number of settings.
                    if (success == 1)
                    {
                        // The extender is asked how many settings it holds. The reply is only
                        // accepted with command ID 38 and a setting count parameter, read as an
                        // 8-bit unsigned value, so the count lies between 0 and 255.
                        extenderIO = (RangeExtenderIO) HostDeviceIO.createHostDeviceIO(this.base.getPairQueue(), 1, this.base.getHostDeviceAddress(), this.base.getBaseDeviceAddress(), this.base);
                        message = extenderIO.getNumberOfSettingsRequest();

                        if (message != null)
                        {
                            if ((message.getCommandID() == 38) && (message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM) != null))
                            {
                                numberOfSettings = message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM).getParameterData8BitUnsigned();
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(null, "Could not get the number of range extender settings.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                success = 0;
                            }
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(null, "Could not get the number of range extender settings because the range extender did not answer.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                            success = 0;
                        }

                        // A count of zero skips the copy loop while success stays 1, so
                        // configuration still counts as succeeded.
                        if ((numberOfSettings > 0) && (success == 1))
                        {
                            extenderIO = (RangeExtenderIO) HostDeviceIO.createHostDeviceIO(this.base.getPairQueue(), 1, this.base.getHostDeviceAddress(), this.base.getBaseDeviceAddress(), this.base);

                            // Each setting is sent separately to the base station to which the range extender must be added.
                            for (int i = 0; (i < numberOfSettings) && (success == 1); i++)
                            {
                                // Settings are fetched by index from 0 to numberOfSettings - 1,
                                // one request each, and the loop condition stops at the first
                                // failure.
                                message = extenderIO.getSettingNumberRequest(i);

                                if (message != null)
                                {
                                    // A setting reply is only used with command ID 39 and both the
                                    // ID parameter (16-bit unsigned) and the data parameter
                                    // present. Otherwise the chain stops with a message.
                                    if ((message.getCommandID() == 39) && (message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID) != null) && (message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA) != null))
                                    {
                                        settingID = message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID).getParameterData16BitUnsigned();
                                        settingData = message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA).getParameterData();
                                        setting = new WiSensysSetting(settingID, settingData);

                                        // Create a setting request and send it to the root base.
                                        baseIO = (BaseIO) HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
                                        // A fresh BaseIO for the root base is made on each pass.
                                        // The request tags the setting with the extender's new
                                        // base address, offset 0 and the setting's own length.
                                        // Only an error confirm or no reply counts as failure; any
                                        // other reply is accepted.
                                        message = baseIO.createDeviceSettingRequest(this.base.getBaseDeviceAddress(), setting.getSettingID(), setting.getSettingData(), 0, setting.getSettingLength());

                                        if (message != null)
                                        {
                                            if (message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
                                            {
                                                JOptionPane.showMessageDialog(null, "Could not add a setting to the root base station: " + WiSensysFunctions.getErrorString(message.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned()), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                                success = 0;
                                            }
                                        }
                                        else
                                        {
                                            JOptionPane.showMessageDialog(null, "Could not add a setting to the root base station because the root base station did not answer.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                            success = 0;
                                        }
                                    }
                                    else
                                    {
                                        JOptionPane.showMessageDialog(null, "Could not get a setting from the range extender.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                        success = 0;
                                    }
                                }
                                else
                                {
                                    JOptionPane.showMessageDialog(null, "Could not get a setting from the range extender because it did not answer.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                    success = 0;
                                }
                            }
                        }
                    }

                    // Continue to the next step.
                    this.model.goNext();

                    // goNext above runs whether or not configuration succeeded, so the finish step
                    // is shown either way. After a failure, the address reserved on the root base
                    // is released through the last BaseIO created for that base.
                    if (success == 0)
                    {
                        // Remove the reserved address.
                        baseIO.removeDeviceRequest(extenderAddress);
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.javaprog.ui.wizard.WizardModelListener#wizardCanceled(net.javaprog.ui.wizard.WizardModelEvent)
     */
    @Override
    public void wizardCanceled(final WizardModelEvent e)
    {
        // Cancelling removes the extender host device from the network and clears the instance, so
        // showInstance can open a new wizard afterwards.
        SensorGraph.getNetwork().removeHostDevice(this.base);
        WizardRangeExtender.instance = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.javaprog.ui.wizard.WizardModelListener#wizardFinished(net.javaprog.ui.wizard.WizardModelEvent)
     */
    @Override
    public void wizardFinished(final WizardModelEvent e)
    {
        Connection connection;

        // Remove the range extender host device and discover its connection again.
        connection = this.base.getConnection();
        // The extender's connection is read before its host device is removed. A discovery process
        // is then started on that same connection, so the extender is found again under its new
        // configuration.
        SensorGraph.getNetwork().removeHostDevice(this.base);
        new ProcDiscover(connection).start();

        // Discover the network again starting from the root device.
        if (this.rootBase != null)
        {
            // The root base is removed and rediscovered the same way, but only when the
            // configuring step has set rootBase.
            connection = this.rootBase.getConnection();
            SensorGraph.getNetwork().removeHostDevice(this.rootBase);
            new ProcDiscover(connection).start();
        }

        // Clearing the instance after both discoveries start lets showInstance create a new wizard
        // for the next range extender.
        WizardRangeExtender.instance = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.javaprog.ui.wizard.WizardModelListener#wizardModelChanged(net.javaprog.ui.wizard.WizardModelEvent)
     */
    @Override
    public void wizardModelChanged(final WizardModelEvent e)
    {
        // Changes to the wizard model need no action; only step changes, cancel and finish are
        // handled.
        return;
    }

    /**
     * Show the instance of this class. There should always be only one instance when this method is called.
     * 
     * @param base The range extender to attach.
     */
    public static synchronized void showInstance(final DeviceAddress sourceDeviceAddress, final DeviceAddress destinationDeviceAddress, final HostRangeExtender base)
    {
        // The method is synchronized, and the null check means a call made while a wizard is open
        // does nothing. The instance is only reset by wizardCanceled and wizardFinished.
        if (WizardRangeExtender.instance == null)
        {
            WizardRangeExtender.instance = new WizardRangeExtender(sourceDeviceAddress, destinationDeviceAddress, base);
        }
    }

    /**
     * This method returns a list with all possible base stations that can be selected as the root device.
     * 
     * @return A list with all possible base stations that can be selected as the root device.
     */
    public Vector<Base> getPossibleRootBasestations()
    {
        Vector<Base> devices;

        // The vector starts with capacity 1 and grows as bases are added; an empty result makes
        // the root step cancel the wizard.
        devices = new Vector<Base>(1);

        // Get all bases that have the first capability bit set.
        for (Base b : SensorGraph.getNetwork().getBases())
        {
            // The capability value is masked with 1, so only a base whose capability value has the
            // lowest bit set, such as 1, 3 or 5, can be chosen as root.
            if ((b.getCapabilities() & 1) == 1)
            {
                devices.add(b);
            }
        }

        return devices;
    }

    /**
     * This method returns a list with all devices that can be selected as the gateway.
     * 
     * @return The selected root base station and its child devices.
     */
    public Vector<GatewayDevice> getPossibleGatewayDevices()
    {
        Object o;
        Vector<GatewayDevice> devices;

        // The result is empty when no root is selected, because a null selection fails the
        // instanceof check below.
        devices = new Vector<GatewayDevice>(1);

        // Add the selected root base station and all of its child devices.
        o = this.comboBases.getSelectedItem();

        if (o instanceof Base)
        {
            Base base = (Base) o;
            devices.add(base);

            // The root itself comes first, followed by its child range extenders in the order
            // getChildDevices returns them, so the gateway can be either the root or one of its
            // children.
            for (RangeExtender e : base.getChildDevices())
            {
                devices.add(e);
            }
        }

        return devices;
    }

    /**
     * Welcome step.
     * 
     */
    class RangeExtenderWelcomeStep extends AbstractStep
    {
        /**
         * Default constructor.
         */
        public RangeExtenderWelcomeStep()
        {
            // The title and description come from translation keys; the page body is built in
            // createComponent.
            super(Translation.get("rangeextenderwizard_label_welcomestep_title"), Translation.get("rangeextenderwizard_label_welcomestep_description"));
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#createComponent()
         */
        @Override
        protected JComponent createComponent()
        {
            JPanel panel;
            JWLabelHTML label;

            label = new JWLabelHTML(Translation.get("rangeextenderwizard_label_welcomestep_message"));
            panel = new JPanel();
            // The fillx constraint lets the label span the panel width and wrap its HTML text.
            panel.setLayout(new MigLayout("fillx"));
            label.setOpaque(false);

            panel.add(label, "span, growx, wrap");

            return panel;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#prepareRendering()
         */
        @Override
        public void prepareRendering()
        {
            // Back is disabled here and in every other step, so the user only moves forward. This
            // matches stepShown, which rebuilds the combo contents each time a step is entered
            // going forward.
            this.setCanGoNext(true);
            this.setCanGoBack(false);
        }
    }

    /**
     * This step lets the user select the root base station.
     * 
     */
    class RangeExtenderRootStep extends AbstractStep
    {
        /**
         * Default constructor.
         * 
         * @param model The data model of the wizard.
         */
        public RangeExtenderRootStep(final DataModel model)
        {
            super(Translation.get("rangeextenderwizard_label_rootstep_title"), Translation.get("rangeextenderwizard_label_rootstep_description"));
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#createComponent()
         */
        @Override
        protected JComponent createComponent()
        {
            JWLabelHTML label;
            JPanel panel;

            label = new JWLabelHTML(Translation.get("rangeextenderwizard_label_rootstep_message"));
            panel = new JPanel();
            panel.setLayout(new MigLayout("fillx"));

            panel.add(label, "growx, wrap");
            // The panel shows the shared comboBases, so the selection made here is what stepShown
            // and the summary read later.
            panel.add(WizardRangeExtender.this.comboBases);

            return panel;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#prepareRendering()
         */
        @Override
        public void prepareRendering()
        {
            // Next is enabled even before a base is chosen; an empty list is handled in stepShown
            // by cancelling the wizard.
            this.setCanGoNext(true);
            this.setCanGoBack(false);
        }
    }

    /**
     * This step lets the user select the gateway of the range extender.
     * 
     */
    class RangeExtenderGatewayStep extends AbstractStep
    {
        /**
         * Default constructor.
         * 
         * @param model The data model of the wizard.
         */
        public RangeExtenderGatewayStep(final DataModel model)
        {
            super(Translation.get("rangeextenderwizard_label_gatewaystep_title"), Translation.get("rangeextenderwizard_label_gatewaystep_description"));
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#createComponent()
         */
        @Override
        protected JComponent createComponent()
        {
            JWLabelHTML label;
            JPanel panel;

            label = new JWLabelHTML(Translation.get("rangeextenderwizard_label_gatewaystep_message"));
            panel = new JPanel();
            panel.setLayout(new MigLayout("fillx"));

            panel.add(label, "growx, wrap");
            // The shared comboDevices is shown here; stepShown fills it from the root selected in
            // the previous step.
            panel.add(WizardRangeExtender.this.comboDevices);

            return panel;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#prepareRendering()
         */
        @Override
        public void prepareRendering()
        {
            this.setCanGoNext(true);
            // Back is disabled, so the root cannot be changed after the gateway list has been
            // built from it.
            this.setCanGoBack(false);
        }
    }

    /**
     * This step lets the user enter the device ID of the range extender.
     * 
     */
    class RangeExtenderDeviceIDStep extends AbstractStep
    {
        /**
         * Default constructor.
         * 
         * @param model The data model of the wizard.
         */
        public RangeExtenderDeviceIDStep(final DataModel model)
        {
            super(Translation.get("rangeextenderwizard_label_sequencestep_title"), Translation.get("rangeextenderwizard_label_sequencestep_description"));
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#createComponent()
         */
        @Override
        protected JComponent createComponent()
        {
            JWLabelHTML label;
            JPanel panel;

            label = new JWLabelHTML(Translation.get("rangeextenderwizard_label_sequencestep_message"));
            panel = new JPanel();
            panel.setLayout(new MigLayout("fillx"));

            panel.add(label, "growx, wrap");
            // The trailing "!" makes 60px a fixed width in MigLayout, so the field does not grow
            // with the panel.
            panel.add(WizardRangeExtender.this.textfieldDeviceID, "width 60px!");

            return panel;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#prepareRendering()
         */
        @Override
        public void prepareRendering()
        {
            // Next is enabled without checking the field; an unreadable value only shows up in the
            // summary and configuring steps.
            this.setCanGoNext(true);
            this.setCanGoBack(false);
        }
    }

    /**
     * This step summarizes the options and then the range extender will be added to the net.
     * 
     */
    class RangeExtenderSummaryStep extends AbstractStep
    {
        /**
         * Default constructor.
         * 
         * @param model The data model of the wizard.
         */
        public RangeExtenderSummaryStep(final DataModel model)
        {
            super(Translation.get("rangeextenderwizard_label_summarystep_title"), Translation.get("rangeextenderwizard_label_summarystep_description"));
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#createComponent()
         */
        @Override
        protected JComponent createComponent()
        {
            JPanel panel;
            JWLabelBold labelRootStep;
            JWLabelBold labelGatewayStep;
            JWLabelBold labelSequenceStep;
            JWLabelBold labelAddressStep;
            Base base;
            DeviceAddress baseAddress;
            JWLabelHTML labelMessage;
            DeviceAddress extenderAddress;
            int sequenceNumber;

            // Start values stay in place when a read below fails. With sequenceNumber still 0, the
            // address field becomes 0 << 4 = 0.
            base = null;
            baseAddress = null;
            extenderAddress = null;
            sequenceNumber = 0;

            // Show the selected options.
            labelRootStep = new JWLabelBold();
            labelGatewayStep = new JWLabelBold();
            labelSequenceStep = new JWLabelBold();
            labelAddressStep = new JWLabelBold();

            labelMessage = new JWLabelHTML(Translation.get("rangeextenderwizard_label_summarystep_message"));

            try
            {
                // Each selection is read in its own try block, so one missing or bad value
                // disables Next without blanking the other summary lines.
                base = (Base) WizardRangeExtender.this.comboBases.getSelectedItem();
                baseAddress = base.getBaseDeviceAddress();
                labelRootStep.setText(base.toString());
            }
            catch (final Exception noChoice)
            {
                this.setCanGoNext(false);
            }

            try
            {
                // A null gateway selection makes the cast and toString throw, which disables Next
                // through the catch below.
                labelGatewayStep.setText(((GatewayDevice) WizardRangeExtender.this.comboDevices.getSelectedItem()).toString());
            }
            catch (final Exception noChoice)
            {
                this.setCanGoNext(false);
            }

            try
            {
                // getInteger on the shared field gives the same device ID that stepShown later
                // shifts into the extender address.
                sequenceNumber = WizardRangeExtender.this.textfieldDeviceID.getInteger();
                labelSequenceStep.setText(String.valueOf(sequenceNumber));
            }
            catch (final Exception noChoice)
            {
                this.setCanGoNext(false);
            }

            try
            {
                if ((base != null) && (baseAddress != null))
                {
                    // This uses the same formula as the configuring step, so the summary shows the
                    // very address that will be reserved. For example, device ID 5 gives 5 << 4 =
                    // 80 (0x50) as the third address field.
                    extenderAddress = new DeviceAddress(baseAddress.getNetworkID(), 138, sequenceNumber << 4);
                    labelAddressStep.setText(extenderAddress.toString());
                }
            }
            catch (final Exception noChoice)
            {
                this.setCanGoNext(false);
            }

            // Create the summary panel.
            panel = new JPanel();
            panel.setLayout(new MigLayout("fillx"));
            // Each label pair sits on one row, with wrap ending the row, and pushx gives the value
            // column the extra width.
            panel.add(labelMessage, "span, growx, pushx, wrap");
            panel.add(new JLabel(" "), "span, wrap");
            panel.add(new JLabel(Translation.get("rangeextenderwizard_label_rootstep_title") + ": "), "");
            panel.add(labelRootStep, "pushx, wrap");
            panel.add(new JLabel(Translation.get("rangeextenderwizard_label_gatewaystep_title") + ": "), "");
            panel.add(labelGatewayStep, "pushx, wrap");
            panel.add(new JLabel(Translation.get("rangeextenderwizard_label_sequencestep_title") + ": "), "");
            panel.add(labelSequenceStep, "pushx, wrap");
            panel.add(new JLabel(Translation.get("address") + ": "), "");
            panel.add(labelAddressStep, "");

            return panel;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#prepareRendering()
         */
        @Override
        public void prepareRendering()
        {
            // Next and Back are set here like the other steps; Next moves into the configuring
            // step, which triggers the configuration in stepShown.
            this.setCanGoNext(true);
            this.setCanGoBack(false);
        }
    }

    /**
     * This step is shown while the range extender is configured.
     * 
     */
    class RangeExtenderConfiguringStep extends AbstractStep
    {
        /**
         * The dialog label.
         */
        private JLabel label;

        /**
         * Default constructor.
         * 
         * @param model The data model of the wizard.
         */
        public RangeExtenderConfiguringStep(final DataModel model)
        {
            // The title gets an ellipsis to show that work is in progress while stepShown runs the
            // configuration.
            super(Translation.get("rangeextenderwizard_label_configstep_title") + "...", Translation.get("rangeextenderwizard_label_configstep_description"));
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#createComponent()
         */
        @Override
        protected JComponent createComponent()
        {
            JPanel panel;

            panel = new JPanel();

            // Create a label to show the progress.
            panel.setLayout(new MigLayout("fillx"));
            // The label keeps the same text for the whole configuration; stepShown reports
            // problems through dialogs, not through this label.
            this.label = new JLabel(Translation.get("rangeextenderwizard_label_configstep_title") + "...");

            panel.add(this.label, "span");

            return panel;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#prepareRendering()
         */
        @Override
        public void prepareRendering()
        {
            // Next is enabled, but stepShown moves to the finish step by itself with goNext once
            // configuration ends.
            this.setCanGoNext(true);
            this.setCanGoBack(false);
        }
    }

    /**
     * The last step of the wizard.
     * 
     */
    class RangeExtenderFinishStep extends AbstractStep
    {
        /**
         * Default constructor.
         */
        public RangeExtenderFinishStep()
        {
            // The finish page reuses the base wizard's translation keys rather than keys of its
            // own.
            super(Translation.get("basewizard_label_stepfinished_title"), Translation.get("basewizard_label_stepfinished_description"));
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#createComponent()
         */
        @Override
        protected JComponent createComponent()
        {
            JLabel message1, message2;
            JPanel panel;

            message1 = new JLabel();
            message2 = new JLabel();
            panel = new JPanel();

            panel.setLayout(new MigLayout());

            message1.setOpaque(false);
            message1.setText(Translation.get("basewizard_label_stepfinished_text"));
            message2.setHorizontalAlignment(SwingConstants.LEFT);
            // The second line carries the exclamation icon to mark its text as a warning.
            message2.setIcon(WiSensysIcon.EXCLAMATION.getImageIcon());
            message2.setOpaque(false);
            message2.setText(Translation.get("basewizard_label_stepfinished_text2"));

            panel.add(message1, "wrap");
            panel.add(message2, "wrap");

            return panel;
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.javaprog.ui.wizard.AbstractStep#prepareRendering()
         */
        @Override
        public void prepareRendering()
        {
            // Only Finish is enabled. Finishing calls wizardFinished, which removes the host
            // devices and starts rediscovery.
            this.setCanGoNext(false);
            this.setCanGoBack(false);
            this.setCanFinish(true);
        }
    }
}
