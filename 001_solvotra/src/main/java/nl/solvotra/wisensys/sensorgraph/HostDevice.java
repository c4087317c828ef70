/*
 * Models one host device reached over a Connection and holds its state: base and host addresses,
 * firmware and product strings, sensors, settings, child range extenders, an optional IO board and
 * a set of bounded message queues. Most requests build a short-lived HostDeviceIO over one of
 * these queues with an I/O type number and the host and base addresses, send one request and
 * branch on the command ID of the reply. startBase clears the cached state, opens the connection
 * and, if none exists yet, creates and starts a ProcMain. stopBase undoes this and shuts the
 * executor down; the next startBase creates a new one. Changes to the sensor list happen while
 * holding this object's monitor, and settings are read through copies in getSetting(int) and
 * refresh.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysDeviceState;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.cache.ParentCache;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;
import nl.solvotra.wisensys.sensorgraph.processes.ProcMain;

/**
 * Ordering between host devices compares friendly names, so two devices without a friendly name
 * compare as equal.
 */
public class HostDevice implements  EventMessageSender, GatewayDevice, WiSensysDevice, Comparable<HostDevice> {
  /**
   * 1000 * 60 * 60 * 12 = 43,200,000 ms, or 12 hours: the shortest gap checkTimestamp allows
   * between two clock-offset dialogs.
   */
  public static final long TIMESTAMP_WARN_INTERVAL = 1000l * 60 * 60 * 12;
  /**
   * 1000 * 60 * 10 = 600,000 ms, or 10 minutes: the largest allowed difference between the system
   * clock and an epoch given to checkTimestamp before the user is asked to synchronize.
   */
  public static final long TIMESTAMP_MAX_DIFFERENCE = 1000 * 60 * 10;
  
  /**
   * Capacity of every queue of this device. All are fair ArrayBlockingQueues, so blocked threads
   * are served in FIFO order; once 50 messages are waiting, a further insert blocks or fails,
   * depending on the queue method the producer uses.
   */
  public static final int QUEUE_SIZE = 50;
  /**
   * Wall-clock millis of the last clock-offset dialog. It starts at 0, so the first offset that is
   * too large always triggers the dialog.
   */
  private long checkTimestampDialogLastShown;
  /**
   * Single-thread executor, so submitted tasks run one at a time in submission order. stopBase
   * shuts it down with shutdownNow, and startBase replaces it when it finds it shut down.
   */
  protected ExecutorService executorService;
  
  /**
   * Only builds in-memory state and opens nothing. The connection is first opened by startBase.
   * isAlive starts true, so the first setAlive(false) reports a disconnect, and isLoginRequired
   * starts true until setAccessLevel is called with 0xFF.
   */
  protected HostDevice(Connection connection) {
    this.pairQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true);
    this.parameterQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true);
    this.backgroundExecutorQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true);
    this.rxAckNackQueue = new ArrayBlockingQueue<DataLinkMessage>(QUEUE_SIZE, true);
    this.generalQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true);
    this.rxQueue = new ArrayBlockingQueue<DataLinkMessage>(QUEUE_SIZE, true);
    this.txQueue = new ArrayBlockingQueue<DataLinkMessage>(QUEUE_SIZE, true);
    this.ioBoardIOSDSyncQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true);
    this.debugQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true); // Used for debugging I/O.
    this.delayedConfirmQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true); 
    
    // One executor per device, so work for different host devices does not queue behind each
    // other.
    executorService = Executors.newSingleThreadExecutor();
    bIsReady = false;
    isResetting = false;
    baseAddress = null;
    hostAddress = null;
    
    ioBoard = null;
    procMain = null;
    strFirmwareVersion = "";
    strProductID = "";
    strRadioFirmwareVersion = "";
    strRadioProductID = "";
    
    sensors = new ArrayList<RealtimeSensor>(0);
    settings = new ArrayList<WiSensysSetting>(0);
    hostRangeExtenders = new ArrayList<RangeExtender>(0);
    this.connection = connection;
    heartbeatAlarmSent = false;
    hostAddressSet = false;
    // Starting alive makes the first transition seen by setAlive a true-to-false change, which
    // posts the disconnected event.
    isAlive = true;
    heartbeatEnabled = true;
    this.capabilities = 0;
    checkTimestampDialogLastShown = 0;
    isLoginRequired = true;
  }
  
  /**
   * Public fair reentrant lock for callers that serialize I/O on this device; the longest-waiting
   * thread acquires it first.
   */
  public final ReentrantLock IO_LOCK = new ReentrantLock(true);
	/**
	 * Public fair reentrant lock for callers that serialize initialization of this device.
	 */
	public final ReentrantLock INIT_LOCK = new ReentrantLock(true);
  /**
   * Added to and removed from while holding this device's monitor (addSensor, removeSensor,
   * removeAllSensors). getSensors hands out this same list, not a copy.
   */
  private final ArrayList<RealtimeSensor> sensors;
  /**
   * Filled by addSetting during refresh and emptied by removeAllSettings; getSetting(int) and
   * refresh iterate over copies of it.
   */
  private final ArrayList<WiSensysSetting> settings;
  private final ArrayList<RangeExtender> hostRangeExtenders;
  private boolean bIsReady;
  protected Connection connection;
  private boolean heartbeatAlarmSent;
  private boolean hostAddressSet;
  private boolean isAlive;
  private String strFirmwareVersion;
  private String strProductID;
  private String strRadioFirmwareVersion;
  private String strRadioProductID;
  private boolean heartbeatEnabled;
  private int capabilities;
  private boolean isResetting;
  private boolean isLoginRequired;
  /**
   * Starts false and becomes true on the first setBaseDeviceAddress; nothing in this class sets it
   * back to false.
   */
  private boolean isDeviceTypeKnown;
  /**
   * Both stored addresses have the lower 4 bits of their device ID cleared by their setters.
   */
  private DeviceAddress baseAddress;
  private DeviceAddress hostAddress;
  
  private ProcMain procMain;
  private IOBoard ioBoard;
  
  private final BlockingQueue<WiSensysMessage> generalQueue; // Incoming messages from the host device when they are not being used for e.g. pairing.
  /**
   * Carries the replies for requests made with I/O type 2: access level, login, logout and parent
   * lookups.
   */
  private final BlockingQueue<WiSensysMessage> baseIOQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true);
  private final BlockingQueue<WiSensysMessage> radioIOQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true);
  /**
   * Used by configureDeviceAddress with I/O type 1.
   */
  private final BlockingQueue<WiSensysMessage> pairQueue;
  /**
   * Used by setSetting and getSetting(WiSensysSetting) with I/O type 5.
   */
  private final BlockingQueue<WiSensysMessage> parameterQueue;
  private final BlockingQueue<WiSensysMessage> backgroundExecutorQueue;
  private final BlockingQueue<DataLinkMessage> rxAckNackQueue;
  private final BlockingQueue<DataLinkMessage> rxQueue; // For use by PROT_DL exclusively
  private final BlockingQueue<DataLinkMessage> txQueue; // For use by PROT_DL exclusively
  private final BlockingQueue<WiSensysMessage> ioBoardIOQueue = new ArrayBlockingQueue<WiSensysMessage>(QUEUE_SIZE, true);
  private final BlockingQueue<WiSensysMessage> ioBoardIOSDSyncQueue;
  private final BlockingQueue<WiSensysMessage> debugQueue;
  private final BlockingQueue<WiSensysMessage> delayedConfirmQueue; // Filled and emptied by ProcMainWorkerThread. Used for function codes that require and immediate reply from the base station
  
  
  /**
   * The sensor is stored under the monitor, but the conversion loading and the dispatcher call run
   * outside it, so slow listeners do not block other sensor access.
   */
  public void addSensor(RealtimeSensor sensor)
  {
    synchronized(this)
    {
      sensors.add(sensor);
    }
    
    try
    {
      // A failure to load conversions is only printed: the sensor stays in the list and the added
      // event is still dispatched.
      SensorGraph.FILE_MANAGER_CONVERSION_MAPPING.loadSensorConversions(sensor, true);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // Dispatched after the conversions are loaded, so listeners see the sensor with its
    // conversions already applied.
    SensorGraph.SENSOR_EVENT_DISPATCHER.sensorAdded(sensor);
  }

  /**
   * No duplicate check: a second setting with the same ID is appended, and getSetting(int) only
   * ever returns the first one.
   */
  public synchronized void addSetting(WiSensysSetting setting)
  {
    settings.add(setting);
  }

  /**
   * Copies only the data into the stored entry with the same ID and sends nothing to the device.
   * Returns false when no stored setting has that ID.
   */
  public synchronized boolean changeSetting(WiSensysSetting setting)
  {
    WiSensysSetting setting2;
    setting2 = getSetting(setting.getSettingID());
    if (setting2 == null) {
      return false;
    }
    setting2.setSettingData(setting.getSettingData());
    return true;
  }

  /**
   * Asks the device over the base I/O queue with I/O type 2. A reply with command ID 165 gives the
   * level from the access-level parameter as an unsigned 8-bit value. An error confirm whose error
   * value is 2 gives 255. No reply, any other reply or a missing parameter gives 0. For example,
   * an error confirm carrying error 2 returns 255 without any access-level parameter.
   * setAccessLevel also counts error 2 as success.
   */
  public int getAccessLevel()
  {
    HostDeviceIO hostDeviceIOImpl = null;
    WiSensysMessage responseFunctionCodeMessage = null;
    WiSensysParameter unitAccessLevelParameter = null;
    int accessLevel = 0;

    hostDeviceIOImpl = HostDeviceIO.createHostDeviceIO(getBaseIOQueue(), 2,
        this.getHostDeviceAddress(), this.getBaseDeviceAddress(), this);
    responseFunctionCodeMessage = hostDeviceIOImpl.getCurrentAccessLevelRequest();
    if (responseFunctionCodeMessage != null
        && responseFunctionCodeMessage.getCommandID() == 165)
    {
      unitAccessLevelParameter = responseFunctionCodeMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ACCESS_LEVEL);
      if (unitAccessLevelParameter != null)
      {
        accessLevel = unitAccessLevelParameter.getParameterData8BitUnsigned();
      }
    } else if (responseFunctionCodeMessage != null && responseFunctionCodeMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
    {
      WiSensysParameter errorParameter;
      errorParameter = responseFunctionCodeMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
      if (errorParameter != null && errorParameter.getParameterData8BitUnsigned() == 2)
      {
        accessLevel = 255;
      }
    }
    return accessLevel;
  }

  public synchronized DeviceAddress getBaseDeviceAddress()
  {
    return this.baseAddress;
  }

  public BlockingQueue<WiSensysMessage> getBaseIOQueue()
  {
    return baseIOQueue;
  }

  public BlockingQueue<WiSensysMessage> getRadioIOQueue()
  {
    return radioIOQueue;
  }
  
  public Connection getConnection()
  {
    return connection;
  }

  public String getFirmwareVersion()
  {
    return strFirmwareVersion;
  }

  /**
   * Looks for the first setting with ID 1 and returns its string data. It returns "" when there is
   * no such setting, when its data is empty, or when reading the settings throws. toString and
   * compareTo both depend on this value.
   */
  public String getFriendlyName()
  {
    String posString;
    posString = "";
    try {
      // Indexes the live settings list and does not copy it, unlike getSetting(int).
      for (int i = 0; i < getSettings().size(); i++) {
        WiSensysSetting setting = getSettings().get(i);
        if (setting.getSettingID() == 1)
        {
          if (!setting.getSettingStringData().equals("")) 
          {
            posString = setting.getSettingStringData();
          }
          // Stops at the first setting with ID 1 even when its string is empty, so a later
          // duplicate with a name is never used.
          break;
        }
      }
    } catch (Exception getStringException)
    {
      getStringException.printStackTrace();
    }

    return posString;
  }

  public BlockingQueue<WiSensysMessage> getGeneralQueue()
  {
    return generalQueue;
  }

  public DeviceAddress getHostDeviceAddress()
  {
    return this.hostAddress;
  }

  public IOBoard getIOBoard()
  {
    return ioBoard;
  }

  public BlockingQueue<WiSensysMessage> getIOBoardIOQueue()
  {
    return ioBoardIOQueue;
  }

  public BlockingQueue<WiSensysMessage> getDebugIOQueue() {
    return debugQueue;
  }

  public BlockingQueue<WiSensysMessage> getDelayedConfirmQueue() {
    return delayedConfirmQueue;
  }

  public BlockingQueue<WiSensysMessage> getIOBoardIOSDSyncQueue()
  {
    return ioBoardIOSDSyncQueue;
  }

  public BlockingQueue<WiSensysMessage> getPairQueue()
  {
    return pairQueue;
  }

  public BlockingQueue<WiSensysMessage> getParameterQueue()
  {
    return parameterQueue;
  }

  public BlockingQueue<WiSensysMessage> getBackgroundExecutorQueue()
  {
    return backgroundExecutorQueue;
  }
  
  public ProcMain getProcMain()
  {
    return this.procMain;
  }

  public String getProductID()
  {
    return strProductID;
  }

  public String getRadioFirmwareVersion()
  {
    return strRadioFirmwareVersion;
  }

  public String getRadioProductID()
  {
    return strRadioProductID;
  }

  public BlockingQueue<DataLinkMessage> getRxAckNackQueue()
  {
    return rxAckNackQueue;
  }
  
  public BlockingQueue<DataLinkMessage> getRxQueue() {
    return rxQueue;
  }
  
  /**
   * Linear search that returns the first sensor whose address isSame as the given one, or null
   * when none matches.
   */
  public synchronized RealtimeSensor getSensor(DeviceAddress deviceAddress)
  {
    Iterator<RealtimeSensor> iterator = sensors.iterator();

    while (iterator.hasNext())
    {
      RealtimeSensor sensor = iterator.next();

      if (sensor.getDeviceAddress().isSame(deviceAddress))
      {
        return sensor;
      }
    }
    return null;
  }
  
  /**
   * Returns the live list. Other methods modify it while holding this device's monitor, so
   * iterating it without that monitor can overlap with those changes.
   */
  public ArrayList<RealtimeSensor> getSensors()
  {
    return sensors;
  }

  /**
   * Returns the first stored setting with the given ID, or null when there is none.
   */
  public WiSensysSetting getSetting(int settingID)
  {
    // Iterates over a copy, as this method is not synchronized.
    Iterator<WiSensysSetting> iterator;
    ArrayList<WiSensysSetting> settingsClone = new ArrayList<WiSensysSetting>(settings);
    
    iterator = settingsClone.iterator();

    WiSensysSetting setting;
    while(iterator.hasNext())
    {
      setting = iterator.next();

      if(setting.getSettingID() == settingID)
      {
        return setting;
      }
    }
    return null;
  }
  
  @Override
  public ArrayList<WiSensysSetting> getSettings() {
    return settings;
  }

  /**
   * The labels are fixed English text, not translated. The sensor count is read from the live list
   * when this is called.
   */
  @Override
  public ArrayList<DeviceInformationEntity> getDeviceInformation() {
    ArrayList<DeviceInformationEntity> entities = new ArrayList<>();
    entities.add(new DeviceInformationEntity("Device address", baseAddress.toString()));
    entities.add(new DeviceInformationEntity("Host address", hostAddress.toString()));
    entities.add(new DeviceInformationEntity("Base CPU firmware version", getFirmwareVersion()));
    entities.add(new DeviceInformationEntity("Radio CPU firmware version", getRadioFirmwareVersion()));
    entities.add(new DeviceInformationEntity("Base CPU product ID", getProductID()));
    entities.add(new DeviceInformationEntity("Radio CPU product ID", getRadioProductID()));
    entities.add(new DeviceInformationEntity("Number of sensors", String.valueOf(getSensors().size())));
    return entities;
  }

  /**
   * Returns the live list of range extenders added through addRangeExtender.
   */
  public ArrayList<RangeExtender> getChildDevices()
  {
    return hostRangeExtenders;
  }

  /**
   * Not synchronized. Every extender is stored, but only a Base notifies the range extender
   * dispatcher.
   */
  public void addRangeExtender(RangeExtender rx)
  {
    hostRangeExtenders.add(rx);
    if (this instanceof Base)
    {
      SensorGraph.RANGE_EXTENDER_EVENT_DISPATCHER.rangeExtenderAdded(rx);
    }
  }

  public BlockingQueue<DataLinkMessage> getTxQueue()
  {
    return txQueue;
  }

  public boolean hasIOBoard()
  {
    return getIOBoard() != null;
  }

  public boolean isAlive()
  {
    return isAlive;
  }

  public boolean isHeartbeatAlarmSent()
  {
    return heartbeatAlarmSent;
  }

  public boolean isHostAddressSet()
  {
    return hostAddressSet;
  }

  public void setHostAddressSet(boolean bvalue)
  {
    hostAddressSet = bvalue;
  }

  public boolean isReady()
  {
    return bIsReady;
  }

  /**
   * Needs both addresses; without them it only logs and returns. In quick-stop mode the
   * HostDeviceIO gets 3 retries and a timeout of 100, which shortens shutdown when the device no
   * longer answers. The outcome is only logged: nothing is returned and no field changes.
   */
  public void logout(boolean quickStopMode)
  {
    WiSensysMessage functionCodeMessage = null;
    Debug.println("BASE: Logging out base " + this, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);

    if ((getBaseDeviceAddress() == null) || (getHostDeviceAddress() == null))
    {
      Debug.println("BASE: Could not logout, no address set on base " + this, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
      return;
    }
    
    HostDeviceIO hostDeviceIOImpl = HostDeviceIO.createHostDeviceIO(getBaseIOQueue(), 2,
        this.getHostDeviceAddress(), this.getBaseDeviceAddress(), this);
    if (quickStopMode) {
      hostDeviceIOImpl.setRetries(3);
      hostDeviceIOImpl.setTimeOut(100);
    }
    functionCodeMessage = hostDeviceIOImpl.logoutRequest();
    
    if (functionCodeMessage == null)
    {
      Debug.println("BASE: Could not logout from base (no response) " + this, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
    } else if (functionCodeMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
    {
      Debug.println("BASE: Could not logout from base (error) " + this, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
    } else
    {
      Debug.println("BASE: Logged out " + this, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
    }
  }

  /**
   * Clears hostAddressSet, then sends a single no-config indication over the general queue with
   * I/O type 0, from a fixed source to a fixed destination. It does not wait for an answer and
   * always returns true. hostAddressSet becomes true again only through setHostDeviceAddress.
   */
  public boolean retrieveOAMPAddress()
  {
    boolean foundHostOAMPAddress;

    Debug.println("BASE: Trying to retrieve OAMP address", Debug.DEBUG_MASK_PROCESS_DISCOVER);

    setHostAddressSet(false);
    
    DeviceAddress source = new DeviceAddress( 0, 
        135,
        0 );    
    DeviceAddress destination = new DeviceAddress( 0xFF, 
        132,
        65520 );
    
    HostDeviceIO temporaryHostDeviceIOImpl = HostDeviceIO.createHostDeviceIO(getGeneralQueue(), 0,
        destination, source, this);
    
    // Send once without waiting for a reply
    temporaryHostDeviceIOImpl.setRetries(0);
    // With no retries and a zero timeout the request is fire-and-forget, so any answer is left for
    // whoever consumes the general queue.
    temporaryHostDeviceIOImpl.setTimeOut(0);
    temporaryHostDeviceIOImpl.sendNoConfigIndication();

    foundHostOAMPAddress = true; // Always true
    
    return foundHostOAMPAddress;
  }

  /**
   * Detaches every data channel of every sensor from its equation before clearing the list, so no
   * equation keeps reading channels of sensors that are gone. HARDWARE_CHANGED fires while the
   * monitor is still held. Unlike removeSensor, it does not save the sensor conversions.
   */
  public synchronized void removeAllSensors()
  {
    RealtimeSensor sensor = null;
    DataChannel channel = null;
    ArrayList<DataChannel> channels = null;

    for (int j = 0; j < sensors.size(); j++)
    {
      sensor = getSensors().get(j);
      channels = sensor.getDataType().getDataChannels();
      for (int k = 0; k < channels.size(); k++)
      {
        channel = channels.get(k);
   
        channel.getEquation().removeDataChannel(channel);
      }
    }  
 
    sensors.clear();
 
    SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);    
  }

  /**
   * Not synchronized and sends nothing to the device. The next refresh finds the list empty and
   * reads all settings from the device again.
   */
  public void removeAllSettings()
  {
    settings.clear();
    SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
  }

  /**
   * The data channels are detached outside the monitor, and only the list removal takes it. The
   * conversions are then saved and two events fire. It returns true even when the sensor was not
   * in the list.
   */
  public boolean removeSensor(RealtimeSensor sensor)
  {
    DataChannel channel = null;
    ArrayList<DataChannel> channels = sensor.getDataType().getDataChannels();
    boolean isDeleted = true;

    for (int k = 0; k < channels.size(); k++)
    {
      channel = channels.get(k);

      channel.getEquation().removeDataChannel(channel);
    }
  
    synchronized(this)
    {
      sensors.remove(sensor);
    }
    
    SensorGraph.FILE_MANAGER_CONVERSION_MAPPING.saveSensorConversions();
    
    SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
    SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.STATUS_BALLOON_TIP);

    return isDeleted;
  }
  
  public boolean isLoginRequired() {
    return isLoginRequired;
  }
  
  private void setLoginRequired(boolean isLoginRequired) {
    this.isLoginRequired = isLoginRequired;
  }

  /**
   * Logs in over the base I/O queue with I/O type 2. A general confirm succeeds and posts an
   * information event. An error confirm with error 21 and pinCode 0 retries once with -1. Error 2
   * counts as success without an event message. On success ACCESS_LEVEL_CHANGED fires. For
   * example, level 3 with pin 0, answered with error 21 and then a general confirm on the retry,
   * returns true.
   */
  public boolean setAccessLevel(int accessLevel, int pinCode)
  {
    HostDeviceIO temporaryHostDeviceIOImpl = null;
    WiSensysMessage wisensysMessage = null;
    WiSensysParameter errorParameter = null;
    boolean bResult = false;
    int errorCode = 0;
    
    temporaryHostDeviceIOImpl = HostDeviceIO.createHostDeviceIO(getBaseIOQueue(), 2,
        this.getHostDeviceAddress(), this.getBaseDeviceAddress(), this);
    
    // Cleared before the request is sent, so it is false afterwards whatever the device answers.
    if (accessLevel == 0xFF) {
      setLoginRequired(false);
    }
    
    wisensysMessage = temporaryHostDeviceIOImpl.loginRequest(accessLevel, pinCode);
    if (wisensysMessage != null && wisensysMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
    {
      PanelSystem.addEventMessage(EventMessage.createEventMessage(this, EventMessageType.INFORMATION, 
          Translation.get("accesslevel"), 
          Translation.format("event_accesslevelchanged", toString(), AccessLevel.getAccessLevel(accessLevel).getTitle())));
      
      bResult = true;
    }
    else if (wisensysMessage != null && wisensysMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
    {
      errorParameter = wisensysMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
      
      if (errorParameter != null)
      {
        errorCode = errorParameter.getParameterData8BitUnsigned();
        
        // Retry without a pin code
        if (errorCode == 21 && pinCode == 0)
        {
          wisensysMessage = temporaryHostDeviceIOImpl.loginRequest(accessLevel, -1);
          if (wisensysMessage != null && wisensysMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
          {
            PanelSystem.addEventMessage(EventMessage.createEventMessage(this, EventMessageType.INFORMATION, 
                    Translation.get("accesslevel"), 
                    Translation.format("event_accesslevelchanged", toString(), AccessLevel.getAccessLevel(accessLevel).getTitle())));
            
            bResult = true;
          }
        }
        else if (errorCode == 2)
        {
          bResult = true;
        }
      }
    }

    if (bResult)
    {
      SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ACCESS_LEVEL_CHANGED);
    }
    return bResult;
  }
  
  /**
   * Only a real transition posts an event message and fires DEVICE_STATUS_CHANGED. For example,
   * true to false posts one disconnected error, and a second call with false does nothing.
   */
  public void setAlive(boolean alive)
  {
    boolean oldAlive = isAlive();
    isAlive = alive;
    
    if (!alive && oldAlive) {
      PanelSystem.addEventMessage(
          EventMessage.createEventMessage(this, EventMessageType.ERROR, 
              Translation.get("status_disconnected"), 
              Translation.get("event_hostdisconnected")));
      
      SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.DEVICE_STATUS_CHANGED);
    } else if (alive && !oldAlive) {
      PanelSystem.addEventMessage(
          EventMessage.createEventMessage(this, EventMessageType.INFORMATION, 
              Translation.get("status_connected"), 
              Translation.get("event_hostreconnected")));
      
      SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.DEVICE_STATUS_CHANGED);
    }
  }	// End of setAlive

  /**
   * Changes the given object in place, so the caller's DeviceAddress also loses its low nibble.
   * For example, device ID 0x1234 becomes 0x1230. Also marks the device type as known.
   */
  public synchronized void setBaseDeviceAddress(DeviceAddress deviceAddress)
  {
    this.baseAddress = deviceAddress;
    // Clear the lower 4 bits.
    this.baseAddress.setDeviceID(this.baseAddress.getDeviceID() & 0xFFF0);
    isDeviceTypeKnown = true;
  }

  public void setFirmwareVersion(String strFirmwareVersion)
  {
    this.strFirmwareVersion = strFirmwareVersion;
  }

  public void setHeartbeatAlarmSent(boolean heartbeatAlarmSent)
  {
    this.heartbeatAlarmSent = heartbeatAlarmSent;
  }

  /**
   * Changes the given object in place, clearing its low nibble in the same way as
   * setBaseDeviceAddress, and marks the host address as set.
   */
  public synchronized void setHostDeviceAddress(DeviceAddress deviceAddress)
  {
    this.hostAddress = deviceAddress;
    // Clear the lower 4 bits.
    this.hostAddress.setDeviceID(this.hostAddress.getDeviceID() & 0xFFF0);
    hostAddressSet = true;
  }

  /**
   * A non-null address always creates a new IOBoard, so any state of the previous board object is
   * dropped. Null removes the board, and hasIOBoard then returns false.
   */
  public synchronized void setIOBoard(DeviceAddress address)
  {
    if(address == null)
    {
      ioBoard = null;
    }
    else
    {
      ioBoard = new IOBoard(this);
      ioBoard.setDeviceAddress(address);
    }
  }

  /**
   * Fires BASE_READY on every call, even when the value does not change and also when set to
   * false.
   */
  public void setIsReady(boolean bIsReady)
  {
    this.bIsReady = bIsReady;
    SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.BASE_READY);
  }

  public void setProcMain(ProcMain procMain)
  {
    this.procMain = procMain;
  }

  public void setProductID(String strProductID)
  {
    this.strProductID = strProductID;
  }

  public void setRadioFirmwareVersion(String strRadioFirmwareVersion)
  {
    this.strRadioFirmwareVersion = strRadioFirmwareVersion;
  }

  public void setRadioProductID(String strRadioProductID)
  {
    this.strRadioProductID = strRadioProductID;
  }

  /**
   * Order matters: recreate the executor if stopBase shut it down, mark the device not ready,
   * clear the firmware and product strings and the IO board, remove the sensors and settings, and
   * only then open the connection. Only after a successful open is a ProcMain created and started,
   * and only if none exists; an existing one is kept as it is. Returns true exactly when open
   * returned true. A CouldNotOpenConnectionException is printed and gives false.
   */
  public synchronized boolean startBase()
  {
    boolean status;

    status = false;
    if (executorService.isShutdown())
    {
      executorService = Executors.newSingleThreadExecutor();
    }
    setIsReady(false);
    
    setFirmwareVersion("");
    setProductID("");
    setRadioFirmwareVersion("");
    setRadioProductID("");
    setIOBoard(null);

    removeAllSensors();
    removeAllSettings();
  
    try
    {
      if (connection.open(false))
      {
        if (getProcMain() == null)
        {
          setProcMain(new ProcMain(this));
          getProcMain().start();
          getProcMain().startSensing();
        }
        status = true;
      } // End of open connection?
    }
    catch (CouldNotOpenConnectionException e)
    {
      e.printStackTrace();
    }
    
    return status;
  }  // End of startBase

  /**
   * Logs out only while alive. Quick-stop mode keeps retries and timeout short. The executor is
   * shut down with shutdownNow and recreated by the next startBase.
   */
  public synchronized void stopBase()
  {
    if(isAlive)
    {
      // Logout must run before isAlive is cleared below, because it only runs while the device is
      // still marked alive.
      logout(true);
    }
    if(procMain != null)
    {
      // Sensing is stopped before the process itself is stopped. Clearing the field lets the next
      // startBase create a new ProcMain.
      procMain.stopSensing();
      procMain.stop();
      procMain = null;
    }
    
    ioBoard = null;
    
    removeAllSensors();
    isAlive = false;
    
    if(connection != null)
    {
      connection.close();
    }
    
    // shutdownNow interrupts the running task and discards queued ones. startBase checks
    // isShutdown and creates a new executor.
    executorService.shutdownNow();
  } 

  /**
   * Uses the friendly name, or the worldwide ID (setting 0) when that is empty, or the translated
   * "hostdevice" text when both are empty, and appends the connection string in parentheses when
   * there is a connection. For example, an empty name, setting 0 "ABC" and connection string "X"
   * give "ABC (X)".
   */
  public String toString()
  {
    String value = getFriendlyName();

    if (value.length() == 0)
    {
      value = getWorldwideID();
      
      if (value.length() == 0) {
        value = Translation.get("hostdevice");
      }
    }
    
    if (this.getConnection() != null) {
    	value += " (" + this.getConnection().getConnectionString() + ")";
    }
    
    return value;
  }
  
  public void setHeartbeatEnabled(boolean heartbeatEnabled) {
    this.heartbeatEnabled = heartbeatEnabled;
  }

  public boolean isHeartbeatEnabled() {
    return heartbeatEnabled;
  }

  /**
   * The catch also covers a missing setting 0, where getSetting returns null, and then gives "".
   */
  public String getWorldwideID()
  {
    try {
      return getSetting(0).getSettingStringData();
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public String getSenderName() {
    return Translation.get("hostdevice") + ": " + this.toString();
  }

  public boolean isResetting() {
    return isResetting;
  }

  public void setResetting(boolean isResetting)
  {
    this.isResetting = isResetting;
  }

  public int getCapabilities() {
    return capabilities;
  }
  
  /**
   * Adds the text for bit 0x1 and for auto pairing, each followed by ", ", and then cuts the last
   * two characters. For example, capabilities 3 gives "<rex text>, <auto pair text>". Capabilities
   * 0 with a firmware version not starting with "R7" gives "".
   */
  public String getCapabilitiesString()
  {
    String s = "";
    
    if ( ( getCapabilities() & 0x00000001 ) == 0x00000001 )
    {
      s += Translation.get("hostdevice_cap_rex") + ", ";
    }
    if ( supportsAutoParing() )
    {
      s += Translation.get("hostdevice_auto_pair") + ", ";
    }
    
    if ( s.length() > 2 ) {
      s = s.substring(0, s.length()-2);
    }
    
    return s;
  }

  public void setCapabilities(int capabilities) {
    this.capabilities = capabilities;
  }

  /**
   * True when capability bit 0x2 is set or the firmware version starts with "R7". startBase resets
   * the version to "", so until it is set again only the bit counts.
   */
  public boolean supportsAutoParing() {
    return ((getCapabilities() & 0x00000002) == 0x00000002) || strFirmwareVersion.startsWith("R7");
  }

  /**
   * This device is addressed by its base address, which getPath uses as the root of every path.
   */
  @Override
  public DeviceAddress getDeviceAddress() {
    return getBaseDeviceAddress();
  }

  /**
   * Retrieves the parent of the device with the specified address and stores it in the parent cache.
   * @param key cache key
   * @param address address of the child device
   * @return the parent address, or null when there was no response
   */
  public DeviceAddress getParentDevice(Object key, DeviceAddress address) throws Exception {
    WiSensysMessage response = null;
    WiSensysParameter parameter = null;
    
    response = HostDeviceIO.createHostDeviceIO(getBaseIOQueue(), 2,
                         getHostDeviceAddress(), getBaseDeviceAddress(), this).getDeviceParentRequest(address);
    
    DeviceAddress parentAddress = null;
    
    // A reply with command ID 170 carries the parent in the second short address parameter, and
    // the result is cached under the caller's key.
    if (response != null && response.getCommandID() == 170) {
      parameter = response.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SECOND_SHORT);
      
      parentAddress = parameter.getParameterDataDeviceAddress();
      
      ParentCache.getInstance().setParent(key, parentAddress);
    } else if (response != null && response.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
      throw new Exception(WiSensysFunctions.getErrorString(response));
    }
    
    return parentAddress;
  }

  // Assumes this is a gateway
  public LinkedList<DeviceAddress> getPath(Object key, DeviceAddress address, int maxNumberOfHops) throws Exception {
    // Walks upward from the target, asking for the parent of the current node, until the parent is
    // this device or maxNumberOfHops queries have been made, adding each parent in front. The
    // result runs from this device to the target. For example, target C with parent B, whose
    // parent is this device A, gives [A, B, C]. With maxNumberOfHops 0 no query is made and the
    // result is [A, C].
    LinkedList<DeviceAddress> path = new LinkedList<DeviceAddress>();
    DeviceAddress pathAddress = this.getDeviceAddress();
    DeviceAddress child = address;
    DeviceAddress parent = null;
    int hops = 0;
    
    path.addFirst(child);
    
    try {
      // The post-increment allows exactly maxNumberOfHops parent queries. For example, with 3 the
      // loop body runs at most 3 times.
      while (hops++ < maxNumberOfHops) {
        parent = this.getParentDevice(key, child);
        if (!parent.isSame(pathAddress)) {
          path.addFirst(parent);
          child = parent;
        } else {
          break;
        }
      }
    } catch (Exception ex) {
      // Exceptions from getParentDevice reach the caller unchanged.
      throw ex;
    }
    
    // This device is always put first, even when the hop limit stopped the walk before reaching
    // it.
    path.addFirst(pathAddress);
    
    return path;
  }

  /**
   * Only settings whose ID is already stored locally are written; an unknown ID returns false
   * without any I/O. After a general confirm the value is read back through
   * getSetting(WiSensysSetting), so the stored entry gets the device's value and not the
   * argument's data. Any other reply, or no reply, gives false.
   */
  @Override
  public boolean setSetting(WiSensysSetting setting) {
    boolean successful = false;
    WiSensysSetting matchingSetting = null;
    WiSensysMessage response = null;
    
    for (WiSensysSetting hostDeviceSetting: this.getSettings()) {
      if (hostDeviceSetting.getSettingID() == setting.getSettingID()) {
        matchingSetting = hostDeviceSetting;
        break;
      }
    }
    
    HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(getParameterQueue(), 5, 
        getHostDeviceAddress(), getBaseDeviceAddress(), this);

    if (matchingSetting != null) {
      response = hostDeviceIO.setSettingRequest(setting.getSettingID(), setting.getSettingData());
      
      if (response != null && response.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
        successful = getSetting(matchingSetting);
      } else if (response != null && response.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
        successful = false;
      } else {
        successful = false;
      }
    }

    return successful;
  }

  /**
   * Finds the stored entry with the argument's ID, asks the device for it over the parameter queue
   * with I/O type 5 and, on a reply with command ID 40, copies the setting-data parameter into
   * that stored entry. The cast requires the factory to return a BaseIO for this I/O type;
   * otherwise a ClassCastException is thrown.
   */
  @Override
  public boolean getSetting(WiSensysSetting setting) {
    boolean successful = false;
    WiSensysSetting matchingSetting = null;
    WiSensysMessage response = null;
    
    for (WiSensysSetting hostDeviceSetting: this.getSettings()) {
      if (hostDeviceSetting.getSettingID() == setting.getSettingID()) {
        matchingSetting = hostDeviceSetting;
        break;
      }
    }
    
    BaseIO hostDeviceIO = (BaseIO) HostDeviceIO.createHostDeviceIO(getParameterQueue(), 5, 
        getHostDeviceAddress(), getBaseDeviceAddress(), this);

    if (matchingSetting != null) {
      response = hostDeviceIO.getSettingRequest(matchingSetting.getSettingID());
      
      if (response != null && response.getCommandID() == 40) {
        WiSensysParameter settingData = response.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA);
        matchingSetting.setSettingData(settingData.getParameterData());
        
        successful = true;
      } else if (response != null && response.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
        successful = false;
      } else {
        successful = false;
      }
    }
    
    return successful;
  }
  
  /**
   * Does nothing unless the device is alive. With no stored settings, it asks the device for the
   * count (reply 38), then requests each index (reply 39) and appends the result. With stored
   * settings, it only logs each one through WiSensysUtilities and advances the job. When silent is
   * false, a job is shown and every failure opens an error dialog.
   */
  @Override
  public void refresh(boolean silent, int ioType, BlockingQueue<WiSensysMessage> queue) {
    Job job = null;
    HostDeviceIO hostDeviceIO = null;
    WiSensysMessage response;
    int numberOfSettings = 0;
    int settingID;
    int[] settingData;
    WiSensysParameter settingIDParameter;
    WiSensysParameter settingDataParameter;
    
    // Works on a copy, so settings appended by addSetting during the loop do not disturb the
    // iteration over it.
    ArrayList<WiSensysSetting> settingsClone = new ArrayList<WiSensysSetting>(settings);
    
    if (isAlive) {
      if (!silent) {
        job = SensorGraph.getJobDialog().createJob(Translation.format("refreshingsettings", this.toString()));
        // The job maximum is the number of stored settings. When the list is empty it is 0 and the
        // fetch loop does not advance it.
        job.setMax(settingsClone.size());
      }
      
      if (settingsClone.size() == 0) {
         hostDeviceIO = HostDeviceIO.createHostDeviceIO(queue, ioType, 
             getHostDeviceAddress(), getBaseDeviceAddress(), this);
         response = hostDeviceIO.getNumberOfSettingsRequest();
         if (response != null && response.getCommandID() == 38) {
           numberOfSettings = response.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM).getParameterData8BitUnsigned();
         } else if (response != null && response.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
           if (!silent) {
             JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettingserror", this.toString(), 
                 WiSensysFunctions.getErrorString(response)), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
           }
           numberOfSettings = 0;
         } else {
           if (!silent) {
             JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", this.toString()), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
           }
           numberOfSettings = 0;
         }
        
        // A failed count request leaves numberOfSettings at 0, so no per-index requests are sent.
        for (int i = 0; i < numberOfSettings; i++) {
          response = hostDeviceIO.getSettingNumberRequest(i);
          if (response != null && response.getCommandID() == 39) {
            settingIDParameter = response.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID);
            settingDataParameter = response.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA);
            if (settingIDParameter != null && settingDataParameter != null) {
              // The setting ID is read as a signed 16-bit value, and the data is kept as the
              // parameter's raw int array.
              settingID = settingIDParameter.getParameterData16BitSigned();
              settingData = settingDataParameter.getParameterData();
              
              addSetting(new WiSensysSetting(settingID, settingData));
            } else {
              if (!silent) {
                JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", this.toString()), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
              }
            }
          } else if (response != null && response.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
            if (!silent) {
              JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettingserror", this.toString(), 
                  WiSensysFunctions.getErrorString(response)), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            }
          } else {
            if (!silent) {
              JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", this.toString()), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      } else {
        for (WiSensysSetting hostDeviceSetting: settingsClone) {
          WiSensysUtilities.logSettingRefresh(this, hostDeviceSetting);
          
          if (job != null) {
              job.increaseValue();
          }
        }
      }
      
      if (job != null) {
        SensorGraph.getJobDialog().removeJob(job);
      }
    }
  }

  @Override
  public void handleStateChange(WiSensysDeviceState stateCode) {
    //TODO: What to do? Relevant for Bases and RX devices
  }
  
  @Override
  public boolean isConnected() {
    return this.isAlive();
  }

  @Override
  public boolean isInRange() {
    return true; // Always true for host devices
  }

  /**
   * Compares the friendly names of both devices with NaturalStringOrder.compareNatural. Any
   * exception makes the two devices compare as equal.
   */
  @Override
  public int compareTo(HostDevice otherHostDevice) {
    try {
      return NaturalStringOrder.compareNatural(this.getFriendlyName(), otherHostDevice.getFriendlyName());
    } catch (Exception ex) {
      return 0;
    }
  }
  
  /** @return Single threaded executor of this host device. */
  public final ExecutorService getExecutorService() {
    return executorService;
  }

  /**
   * Verify if the epoch differs less than TIMESTAMP_MAX_DIFFERENCE from the system
   * clock. Ask the user to synchronize the RTC of the IO board if the difference is too large.
   */
  public void checkTimestamp(final long epoch) {
    long currentTime = System.currentTimeMillis();
    
    // Only for IO boards with capability bit 0x40 set
    if (hasIOBoard() && (ioBoard.getCapabilities() & 0x40) == 0x40) {
      // For example, an epoch 11 minutes behind the clock differs by 660,000 ms, which is more
      // than 600,000, so the warning may be shown.
      if (Math.abs(System.currentTimeMillis()-epoch) > TIMESTAMP_MAX_DIFFERENCE) {
        // Rate limit: after a dialog at time T, the next one can only appear after T plus 12
        // hours. The time is stored before the dialog is queued, so calls arriving meanwhile do
        // not queue more dialogs.
        if (checkTimestampDialogLastShown+TIMESTAMP_WARN_INTERVAL < currentTime) {
          checkTimestampDialogLastShown = currentTime;
          // The dialog is handed to the Swing event dispatch thread, because checkTimestamp may be
          // called from other threads and Swing components must be used on that thread.
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              showTimestampOffsetTooLargeDialog(epoch);
            }
          });
        }
      }
    }
  }
  
  /**
   * Shows a modal yes/no warning with the device's time. Yes synchronizes the IO board clock to
   * the current local calendar.
   */
  public void showTimestampOffsetTooLargeDialog(long epoch) {
    // Inform the user about the offset
    int result = JOptionPane.showConfirmDialog(
      SensorGraph.getSensorGraph(),
      Translation.format("hostdevice_wishtosyncrtc", this.toString(), PHPDateFormat.formatDateTime(new Date(epoch))), 
      Translation.get("warning"), 
      JOptionPane.YES_NO_OPTION, 
      JOptionPane.WARNING_MESSAGE);

    if (result == JOptionPane.YES_OPTION) {
      // Read into a local once, so a concurrent setIOBoard(null) after the null check cannot lead
      // to a null board being passed on.
      IOBoard board = this.ioBoard;
      if (board != null) {
        ConfigurationTreeSystemPopupMenuFactory.actionIOBoardSynchronizeTime(board, Calendar.getInstance(), false);
      }
    }
  }

  /**
   * Sends the new address over the pair queue with I/O type 1. Only a general confirm stores it
   * through setBaseDeviceAddress, which clears the low nibble of the given object. Otherwise it
   * returns false and the base address is unchanged.
   */
  public boolean configureDeviceAddress(DeviceAddress deviceAddress)
  {
    WiSensysMessage wisensysMessage;

    HostDeviceIO temporaryHostDeviceIOImpl = null;
    
    wisensysMessage = null;
    boolean bResult = false;
    
    temporaryHostDeviceIOImpl = HostDeviceIO.createHostDeviceIO(getPairQueue(), 1,
        getHostDeviceAddress(), getBaseDeviceAddress(), this);

    wisensysMessage = temporaryHostDeviceIOImpl.setAddressRequest(deviceAddress);
    if (wisensysMessage != null && wisensysMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
    {
      setBaseDeviceAddress(deviceAddress);
      bResult = true;
    }
    
   return bResult;
  }

  public boolean isDeviceTypeKnown() {
    return isDeviceTypeKnown;
  }

  /**
   * @return true if the IO board of this device has a non-empty master IP address setting, otherwise false.
   */
  public boolean isConfiguredAsSlaveBasestation() {
    WiSensysSetting setting = null;
    String masterIPAddressString = null;
    boolean configured = false;
    IOBoard ioBoard = this.getIOBoard();
    
    if (ioBoard != null) {
      // The master IP address is read from IO board setting 4197. Without an IO board, the result
      // is false.
      setting = ioBoard.getSetting(4197);
    }
    
    if (setting != null) {
      masterIPAddressString = setting.getSettingStringData();
    }

    // trim makes a value of only whitespace count as empty, so it also gives false.
    configured = (masterIPAddressString != null && masterIPAddressString.trim().length() > 0);

    return configured;
  }
}
