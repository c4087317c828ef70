/*
 * Represents an I/O board attached to a host device, caching its capability bitmask, product,
 * firmware and modem identity strings, analog channels and a list of settings. Each exchange with
 * the board builds a fresh IOBoardIO on one of the host's queues, sends one request and interprets
 * the single reply message. refresh fills the settings cache from the board when it is empty,
 * getSetting(WiSensysSetting) reads one cached setting back from the board, and setSetting writes
 * a value and then re-reads it to confirm. Capability bit 32 gates the relay operations and bit
 * 256 gates the modem queries. The static helpers apply relay set or reset to the board of every
 * host device in the network.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;

import javax.naming.OperationNotSupportedException;
import javax.swing.JOptionPane;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysDeviceState;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate;
import nl.solvotra.wisensys.sensorgraph.io.IOBoardIO;

/**
 * The host device passed at construction supplies the queues, host address and connection state
 * used by every request and status query in this class.
 */
public class IOBoard implements WiSensysDevice, EventMessageSender {

    /**
     * Stays null until setDeviceAddress is called; every request addressed with getDeviceAddress
     * carries whatever is stored here.
     */
    private DeviceAddress address = null;
    private final HostDevice base;
    /**
     * Bitmask whose bits are decoded by getCapabilitiesString and tested by getCapability;
     * volatile so a value set from one thread is seen by readers on another.
     */
    private volatile int iCapabilities = 0;
    /**
     * The three modem fields are written only by retrieveModemInfo and start as empty strings
     * until the first query.
     */
    private volatile String modemHardwareVersion;
    private volatile String modemSoftwareVersion;
    private volatile String modemType;
    private volatile String strFirmwareVersion;
    private volatile String strProductID;
    /**
     * Returned directly by getChannels, so callers share and modify this same list.
     */
    private final Vector<IOBoardAnalogChannel> vChannels;
    /**
     * Local cache of board settings; getSettings hands out this same list, and refresh iterates
     * over a copy of it.
     */
    private final ArrayList<WiSensysSetting> vSettings = new ArrayList<>();
    private volatile StatusUpdate statusUpdate;

    /**
     * Every identity string starts as "" rather than null, so an unset product ID falls through to
     * the generic branch of getProductIDDescription and shows the board label followed by an empty
     * ID.
     */
    public IOBoard(HostDevice base)
    {
    	this.vChannels = new Vector<>();
        this.base = base;
        this.strFirmwareVersion = "";
        this.strProductID = "";
        this.modemType = "";
        this.modemSoftwareVersion = "";
        this.modemHardwareVersion = "";
        this.statusUpdate = null;
    }

    /**
     * No duplicate check: a second setting with an ID already present is appended, but
     * getSetting(int) returns the first match, so the later one is never found by ID.
     */
    public void addSetting(WiSensysSetting Setting) {
        this.vSettings.add(Setting);
    }

    /**
     * Only overwrites the data of an existing cached entry in place; an unknown ID returns false
     * and nothing is added. The lookup runs twice, once to test and once to update.
     */
    public synchronized boolean changeSetting(WiSensysSetting newSetting) {
        if (this.getSetting(newSetting.getSettingID()) != null) {
            this.getSetting(newSetting.getSettingID()).setSettingData(newSetting.getSettingData());
            return true;
        }

        return false;
    }

    public HostDevice getBase()
    {
        return this.base;
    }

    public int getCapabilities() {
        return this.iCapabilities;
    }

    /**
     * True only when every bit of the mask is set; for example, with capabilities 32, a mask of 33
     * (1 | 32) gives 32 & 33 = 32, which is not 33, so the result is false.
     */
    public boolean getCapability(int iCapability)
    {
        return (this.getCapabilities() & iCapability) == iCapability;
    }

    /**
     * Appends a translated label followed by ", " for each known bit that is set; bit 128 has no
     * label. For example, capabilities 33 (1 + 32) yields the ethernet and alarm relay labels
     * joined by ", ".
     */
    public String getCapabilitiesString()
    {
        String cap = "";

        if ((this.getCapabilities() & 1) == 1)
        {
            cap += Translation.get("ioboard_cap_ethernet") + ", ";
        }

        if ((this.getCapabilities() & 2) == 2)
        {
            cap += Translation.get("ioboard_cap_rs485") + ", ";
        }

        if ((this.getCapabilities() & 4) == 4)
        {
            cap += Translation.get("ioboard_cap_cardstorage") + ", ";
        }

        if ((this.getCapabilities() & 8) == 8)
        {
            cap += Translation.get("ioboard_cap_httpdb") + ", ";
        }

        if ((this.getCapabilities() & 16) == 16)
        {
            cap += Translation.get("ioboard_cap_analogoutput") + ", ";
        }

        if ((this.getCapabilities() & 32) == 32)
        {
            cap += Translation.get("ioboard_cap_alarmrelay") + ", ";
        }

        if ((this.getCapabilities() & 64) == 64)
        {
            cap += Translation.get("ioboard_cap_rtc") + ", ";
        }

        if ((this.getCapabilities() & 256) == 256)
        {
            cap += Translation.get("ioboard_cap_gprs") + ", ";
        }

        if ((this.getCapabilities() & 512) == 512)
        {
            cap += Translation.get("ioboard_cap_dialin") + ", ";
        }

        if ((this.getCapabilities() & 1024) == 1024)
        {
            cap += Translation.get("ioboard_cap_autopoweroff") + ", ";
        }

        // Removes the trailing ", "; the length guard leaves an empty string untouched when no
        // known bit is set.
        if (cap.length() > 2)
        {
            cap = cap.substring(0, cap.length() - 2);
        }

        return cap;
    }

    public Vector<IOBoardAnalogChannel> getChannels()
    {
        return this.vChannels;
    }

    @Override
    public DeviceAddress getDeviceAddress() {
        return this.address;
    }

    public String getFirmwareVersion() {
        return this.strFirmwareVersion;
    }

    /**
     * With autoquery true a modem info request is sent to the board before returning; with false
     * the value from the last query, or "" if none was made, is returned.
     */
    public String getModemHardwareVersion(boolean autoquery) {
        if (autoquery)
        {
            retrieveModemInfo();
        }
            
        return this.modemHardwareVersion;
    }

    public String getModemSoftwareVersion(boolean autoquery) {
        if (autoquery)
        {
            retrieveModemInfo();
        }

        return this.modemSoftwareVersion;
    }

    public String getModemType(boolean autoquery) {
        if (autoquery)
        {
            retrieveModemInfo();
        }

        return this.modemType;
    }

    public String getProductID() {
        return this.strProductID;
    }

    /**
     * Maps the fixed set of known product IDs to fixed labels; a null ID returns the translated
     * board label alone, and any other ID returns that label followed by ": " and the raw ID.
     */
    public String getProductIDDescription() {
        if (this.strProductID == null) {
            return Translation.get("tostring_ioboard");
        } else if (this.strProductID.equals("XV040701/3-01")) {
            return "RS-485 MODBUS";
        } else if (this.strProductID.equals("XV040701/3-02")) {
            return "RS-485 ATAL";
        } else if (this.strProductID.equals("XV040701/3-03")) {
            return "RS-485 DataTaker";
        } else if (this.strProductID.equals("XV040701/4")) {
            return "Analog Output";
        } else if (this.strProductID.equals("XV040701/7-01")) {
            return "Ethernet OAMP";
        } else if (this.strProductID.equals("XV040701/7-02")) {
            return "Ethernet v.2";
        } else if (this.strProductID.equals("XV040701/7-03")) {
            return "Ethernet v.3";
        }else if (this.strProductID.equals("XV040701/9-02")) {
            return "GPRS v.2";
        }else if (this.strProductID.equals("XV040701/9-03")) {
            return "GPRS v.3";
        }else if (this.strProductID.equals("XV101301/1")) {
            return "RS-232 Vomar";
        }else if (this.strProductID.equals("XV083601/2")) {
            return "RS-232 UP GmbH";
        } else {
            return Translation.get("tostring_ioboard") + ": " + strProductID;
        }
    }

    /**
     * Linear scan that returns the first cached setting with the given ID, or null when none
     * matches, including on an empty list.
     */
    public WiSensysSetting getSetting(int iSettingID) {
        int i = 0;

        while (i < this.vSettings.size()) {
            WiSensysSetting Setting = this.vSettings.get(i);

            if (Setting.getSettingID() == iSettingID) {
                return Setting;
            }

            i++;
        }

        return null;
    }

    @Override
    public ArrayList<WiSensysSetting> getSettings() {
        return this.vSettings;
    }

    public void setCapabilities(int iCapabilities)
    {
        this.iCapabilities = iCapabilities;
    }

    /**
     * The given address object is stored and then has its device type overwritten with 137, so it
     * must not be null and the caller's object is changed.
     */
    public void setDeviceAddress(DeviceAddress deviceAddress) {
        this.address = deviceAddress;
        this.address.setDeviceType(137);
    }

    public void setFirmwareVersion(String strFirmwareVersion) {
        this.strFirmwareVersion = strFirmwareVersion;
    }

    private void retrieveModemInfo()
    {
        // Goes over the host's pair queue with command source 1, addressed to the device address
        // of the I/O board the host reports rather than to this object's address field.
        IOBoardIO ioboardio = new IOBoardIO(this.base.getPairQueue(), 1, this.base.getHostDeviceAddress(), this.base.getIOBoard().getDeviceAddress(), base);
        WiSensysMessage message = ioboardio.getModemInfoRequest();

        // Modem info is returned as "<type> <software version> <hardware version>"
        if ((message != null) && (message.getCommandID() == 168) && (message.getParameterByID(WiSensysProtocol.WIS_IEI_INFOSTRING) != null))
        {
            // The reply must be command 168 carrying an info string; for example, "A 1.2 3" gives
            // type "A", software "1.2" and hardware "3", and any words after the third are
            // ignored.
            String strModemInfo = message.getParameterByID(WiSensysProtocol.WIS_IEI_INFOSTRING).getParameterDataString();
            String[] modemParts = strModemInfo.split(" ");
            // A string with fewer than three words, for example "A 1.2", sets all three fields to
            // the translated "na" text instead of filling only part of them.
            if (modemParts.length < 3)
            {
                modemParts = new String[]{Translation.get("na"), Translation.get("na"), Translation.get("na")};
            }

            modemType = modemParts[0];
            modemSoftwareVersion = modemParts[1];
            modemHardwareVersion = modemParts[2];
        }
        else
        {
            // A timeout (null reply), a different command or a missing info string likewise sets
            // all three modem fields to "na".
            modemHardwareVersion = Translation.get("na");
            modemSoftwareVersion = Translation.get("na");
            modemType = Translation.get("na");
        }
    }

    public void setProductID(String strProductID) {
        this.strProductID = strProductID;
    }

    @Override
    public String toString() {
        try {
            // getProductIDDescription is wrapped so that any exception thrown while building the
            // description still yields a translated fallback label.
            return this.getProductIDDescription();
        } catch (Exception e) {
            return Translation.get("tostring.ioboard");
        }
    }

    @Override
    public ArrayList<DeviceInformationEntity> getDeviceInformation()
    {
        ArrayList<DeviceInformationEntity> vReturnValues = new ArrayList<>();

        // Calls toString on the stored address, so setDeviceAddress must have been called before
        // this method.
        vReturnValues.add(new DeviceInformationEntity("Device address", this.getDeviceAddress().toString()));
        vReturnValues.add(new DeviceInformationEntity("Firmware version", this.getFirmwareVersion()));
        vReturnValues.add(new DeviceInformationEntity("Product ID", this.getProductID()));
        vReturnValues.add(new DeviceInformationEntity("Capabilities", this.getCapabilitiesString()));

        if ((this.getCapabilities() & 256) == 256)
        {
            // getModemType(true) sends the single modem query; the next two calls pass false and
            // read the values it just stored, so this ordering must be kept.
            vReturnValues.add(new DeviceInformationEntity("Modem type", this.getModemType(true)));
            vReturnValues.add(new DeviceInformationEntity("Modem firmware version", this.getModemSoftwareVersion(false)));
            vReturnValues.add(new DeviceInformationEntity("Modem hardware version", this.getModemHardwareVersion(false)));
        }

        if ((this.getCapabilities() & 1) == 1)
        {
        }

        return vReturnValues;
    }

    @Override
    public boolean getSetting(WiSensysSetting setting)
    {
        boolean success = false;
        WiSensysSetting oldsetting = null;
        WiSensysMessage oMessage = null;
        Iterator iSettings = this.getSettings().iterator();

        // Find setting
        while (iSettings.hasNext())
        {
            // Retrieve setting
            WiSensysSetting tempsetting = (WiSensysSetting)iSettings.next();

            if (tempsetting.getSettingID() == setting.getSettingID())
            {
                oldsetting = tempsetting;
                break;
            }
        }

        HostDevice base = this.getBase();
        // Uses the parameter queue with command source 5; an ID that is not in the cache sends no
        // request and returns false.
        IOBoardIO ioboard = new IOBoardIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), this.getDeviceAddress(), base);

        // Setting found?
        if (oldsetting != null)
        {
            oMessage = ioboard.getSettingRequest(oldsetting.getSettingID());

            // Message received?
            if (oMessage != null)
            {
                // Check whether we have received the expected message
                if ((oMessage.getCommandID() == 40) && (oMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA) != null))
                {
                    // Set setting data
                    oldsetting.setSettingData(oMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA).getParameterData());

                    success = true;
                }
                // Is this an error message?
                else if (oMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
                {
                    success = false;
                }
                // Another message type was returned by the WiSensys device
                else
                {
                    success = false;
                }
            }
            else
            {
                success = false;
            }
        }

        return success;
    }

    @Override
    public boolean setSetting(WiSensysSetting setting)
    {
        boolean success = false;
        WiSensysSetting oldSetting = null;
        WiSensysMessage oMessage = null;
        Iterator iSettings = this.getSettings().iterator();

        // Find setting
        while (iSettings.hasNext())
        {
            // Retrieve setting
            WiSensysSetting testSetting = (WiSensysSetting)iSettings.next();

            if (testSetting.getSettingID() == setting.getSettingID())
            {
                oldSetting = testSetting;
                break;
            }
        }

        // Also entered when the ID is not cached; in that case no request is sent and false is
        // returned.
        if (oldSetting == null || !oldSetting.compareValues(setting))
        {
            HostDevice base = this.getBase();
            IOBoardIO ioboard = new IOBoardIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), this.getDeviceAddress(), base);

            // Setting found?
            if (oldSetting != null)
            {
                // The new data is taken from the argument, while confirmation is done against the
                // cached entry.
                oMessage = ioboard.setSettingRequest(setting.getSettingID(), setting.getSettingData());

                // Message received?
                if (oMessage != null)
                {
                    // Check whether we have received the expected message
                    if (oMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
                    {
                        // After a general confirmation the value is read back from the board, so
                        // success depends on that read and the cache holds what the board reports,
                        // not the value that was sent.
                        success = this.getSetting(oldSetting);
                    }
                    // Is this an error message?
                    else if (oMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
                    {
                        success = false;
                    }
                    // Another message type was returned by the WiSensys device
                    else
                    {
                        success = false;
                    }
                } else
                {
                    success = false;
                }
            }
        }
        else
        {
            return true;
        }

        return success;
    }

    @Override
    public synchronized void refresh(boolean silent, int iCommandSource, BlockingQueue<WiSensysMessage> messageQueue)
    {
        // Retrieve settings
        // Iterate through vSettings
        ArrayList<WiSensysSetting> list = new ArrayList<>(this.getSettings());
        Job j = null;

        // Host device alive?
        if (this.getBase() != null && this.getBase().isAlive())
        {
            if (!silent)
            {
                // A progress job exists only when not silent; its maximum is the number of cached
                // settings, which is 0 for an empty board.
                j = SensorGraph.getJobDialog().createJob(Translation.format("refreshingsettings", new String[]{this.toString()}));
                j.setMax(list.size());
            }

            // This is an empty board, create it's settings
            if (list.size() == 0)
            {
                WiSensysSetting newsetting = null;
                WiSensysParameter pSettingID = null;
                WiSensysParameter pSettingData = null;
                IOBoardIO ioboard = new IOBoardIO(messageQueue, iCommandSource, this.getBase().getHostDeviceAddress(), this.getDeviceAddress(), this.getBase());
                // Only when the cache is empty is the board asked for its settings: first the
                // count (reply 38), then each index in turn.
                WiSensysMessage oMessage = ioboard.getNumberOfSettingsRequest();
                // Message received?
                if (oMessage != null)
                {
                    if (oMessage.getCommandID() == 38)
                    {
                        // Read as unsigned 8-bit, so the count ranges from 0 to 255; a stored byte
                        // of 0xFF gives 255 settings, not -1.
                        int numberofsettings = oMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM).getParameterData8BitUnsigned();

                        // Iterate through all settings
                        for (int i = 0; i < numberofsettings; i++) {
                            // Obtain request for setting
                            oMessage = ioboard.getSettingNumberRequest(i);
                            // Message received?
                            if (oMessage != null)
                            {
                                // Is this an error message?
                                if (oMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
                                {
                                    if (!silent)
                                    {
                                        JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettingserror", new String[]{this.toString(), WiSensysFunctions.getErrorString(oMessage)}), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                                else if (oMessage.getCommandID() == 39)
                                {
                                    pSettingID = oMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID);
                                    pSettingData = oMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA);

                                    if ((pSettingID != null) && (pSettingData != null))
                                    {
                                        // Reply 39 must carry both ID and data; the ID is read as
                                        // signed 16-bit, and the new setting is appended without a
                                        // duplicate check.
                                        newsetting = new WiSensysSetting(pSettingID.getParameterData16BitSigned(), pSettingData.getParameterData());
                                        this.addSetting(newsetting);
                                    }
                                    else
                                    {
                                        if (!silent)
                                        {
                                            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[]{this.toString()}), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                        }
                                    }
                                }
                                // Unexpected answer
                                else
                                {
                                    if (!silent)
                                    {
                                        JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[]{this.toString()}), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            }
                            // Time out
                            else
                            {
                                if (!silent)
                                {
                                    JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[]{this.toString()}), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                    // Is this an error message?
                    else if (oMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
                    {
                        if (!silent)
                        {
                            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettingserror", new String[]{this.toString(), WiSensysFunctions.getErrorString(oMessage)}), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    else {
                        if (!silent)
                        {
                            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[]{this.toString()}), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                // Time out
                else
                {
                    if (!silent)
                    {
                        JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[]{this.toString()}), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            else
            {
                // Iterate through retrieved settings
                for (WiSensysSetting setting : list)
                {
                    // Refresh setting
                    WiSensysUtilities.logSettingRefresh(this, setting);

                    if (j != null)
                    {
                        j.increaseValue();
                    }
                }
            }

            // Removes the job created above; in silent mode none was created.
            if (j != null)
            {
                SensorGraph.getJobDialog().removeJob(j);
            }
        }
    }

    @Override
    public void handleStateChange(WiSensysDeviceState s)
    {

    }

    @Override
    public boolean isConnected()
    {
        // Connection and range state come from the host device, not from the board.
        return this.base.isConnected();
    }

    @Override
    public boolean isInRange()
    {
        return this.base.isInRange();
    }

    /**
     * Retrieves the status of the memory card of the I/O board.
     * @return      The status of the SD card, or -1 if it could not be retrieved.
     */
    public int getSDCardStatus()
    {
        // -1 is returned on a timeout or when the reply is not command 162.
        int status = -1;
        HostDevice base = this.getBase();
        // Uses the SD sync queue with command source 7, addressed to the host's base device
        // address rather than to this board's own address.
        IOBoardIO io = new IOBoardIO(base.getIOBoardIOSDSyncQueue(), 7, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
        WiSensysMessage response = io.retrieveStorageStatusRequest();

        if (response != null)
        {
            if (response.getCommandID() == 162)
            {
                // The card status is read as signed 8-bit from the card status parameter of the
                // reply.
                status = response.getParameterByID(WiSensysProtocol.WIS_IEI_CARD_STATUS).getParameterData8BitSigned();
            }
        }

        return status;
    }

    @Override
    public String getSenderName() {
        // Event messages sent on behalf of this board are labelled with the same text that
        // toString produces.
        return this.toString();
    }

    public StatusUpdate getLastStatusUpdate()
    {
        // Holds only the most recently stored status update, or null until one is set.
        return this.statusUpdate;
    }

    public void setLastStatusUpdate(StatusUpdate statusupdate)
    {
        this.statusUpdate = statusupdate;
    }

    /**
     * Sets the state of the alarm relay, if available.
     *
     * @param state     The requested relay state.
     * @return          True if the setting was successful, otherwise false.
     * @throws javax.naming.OperationNotSupportedException  Thrown when an unsupported operation on this I/O board is executed.
     */
    public boolean setRelayState(boolean state) throws OperationNotSupportedException {
        HostDevice base = this.getBase();

        boolean success = false;

        // Alarm relay available?
        if (this.getCapability(32))
        {
            // Uses the I/O board queue with command source 4; only a general confirmation counts
            // as success, and a timeout returns false instead of throwing.
            IOBoardIO ioboard = new IOBoardIO(base.getIOBoardIOQueue(), 4, base.getHostDeviceAddress(), base.getIOBoard().getDeviceAddress(), base);
            WiSensysMessage oMessage = ioboard.setRelayStateRequest(state);

            // Correct answer?
            if ((oMessage != null) && (oMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM))
            {
                success = true;
            }
        }
        else
        {
            // Thrown only when capability bit 32 is missing; in that case no request is sent.
            throw new OperationNotSupportedException("No alarm relay available on this I/O board.");
        }

        return success;

    }

    /**
     * Resets the state of the alarm relay, if available.
     *
     * @return          True if the operation was successful, otherwise false.
     * @throws javax.naming.OperationNotSupportedException  Thrown when an unsupported operation on this I/O board is executed.
     */
    public boolean resetRelayState() throws OperationNotSupportedException {
        HostDevice base = this.getBase();

        boolean success = false;

        // Alarm relay available?
        if (this.getCapability(32))
        {
            // Same queue, command source and confirmation rule as setRelayState, but sends the
            // reset request, which takes no state argument.
            IOBoardIO ioboard = new IOBoardIO(base.getIOBoardIOQueue(), 4, base.getHostDeviceAddress(), base.getIOBoard().getDeviceAddress(), base);
            WiSensysMessage oMessage = ioboard.resetRelayStateRequest();

            // Correct answer?
            if ((oMessage != null) && (oMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM))
            {
                success = true;
            }
        }
        else
        {
            throw new OperationNotSupportedException("No alarm relay available on this I/O board.");
        }

        return success;

    }

    /**
     * Sets the alarm relay state on the I/O boards of all host devices.
     *
     * @param alarm         The requested relay state.
     * @return              True if all alarm relays have been set successfully, otherwise false.
     */
    public static boolean setRelayStateOnAllDevices(boolean alarm)
    {
        // Starts true and is cleared by any board that fails, so it is also true when there are no
        // host devices or none of them has an I/O board.
        boolean success = true;

        // Iterate base devices
        for (HostDevice base : SensorGraph.getNetwork().getHostDevices())
        {
            // Retrieve the attached I/O board
            IOBoard ioboard = base.getIOBoard();

            if (ioboard != null)
            {
                try
                {
                    // Every board is tried even after a failure; each failure adds its own error
                    // event to the system panel.
                    if (!ioboard.setRelayState(alarm))
                    {
                        success = false;
                        PanelSystem.addEventMessage(EventMessage.createEventMessage(base, EventMessageType.ERROR, Translation.get("alarm relay"), "Could not set the alarm relay on I/O board " + ioboard.toString()));
                    }
                }
                // Alarm not supported
                catch (OperationNotSupportedException ois)
                {
                    // Do nothing
                }
            }
        }

        return success;
    }

    /**
     * Resets the state of all alarm relays on available I/O boards.
     *
     * @return      True if all alarm relays have been reset successfully, otherwise false.
     */
    public static boolean resetStateOnAllDevices()
    {
        // Same pattern as setRelayStateOnAllDevices: every board is attempted, and boards without
        // a relay are ignored.
        boolean success = true;

        // Iterate base devices
        for (HostDevice base : SensorGraph.getNetwork().getHostDevices())
        {
            // Retrieve the attached I/O board
            IOBoard ioboard = base.getIOBoard();

            if (ioboard != null)
            {
                try
                {
                    if (!ioboard.resetRelayState())
                    {
                        success = false;
                        // The error text is a translated format that names the host device rather
                        // than the board.
                        PanelSystem.addEventMessage(EventMessage.createEventMessage(base, EventMessageType.ERROR, Translation.get("alarmrelay"), Translation.format("ioboardpanel_dialog_errorwhileresettingrelay", new String[]{base.toString()})));
                    }
                }
                // Alarm not supported
                catch (OperationNotSupportedException ois)
                {
                    // Do nothing
                }
            }
        }

        return success;
    }
}
