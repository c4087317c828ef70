/*
 * Builds and runs the main Swing window and acts as the static hub that the rest of the
 * application reaches through its public constants and static getters. When the class first loads,
 * a static initializer creates the shared executors, network, dispatchers, file managers, Modbus
 * servers, background processes and status-bar LEDs. main then resolves the settings directories,
 * applies command-line flags, loads settings and locale, constructs the frame and calls
 * startSensorGraph, which starts the database, listeners, host devices, plugins and processes in a
 * fixed order. Network events reach sensorGraphEventFired and are turned into status-bar refreshes
 * queued on the event thread. Closing the window goes through exitWindowForm, which the user can
 * still cancel before shutdown begins.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.prefs.BackingStoreException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.bind.JAXBException;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWSeparator;
import nl.solvotra.translation.Translation;
import nl.solvotra.utilities.SystemUtilities;
import nl.solvotra.wisensys.sensorgraph.alert.notification.TrayNotification;
import nl.solvotra.wisensys.sensorgraph.appearance.AppearanceChangedDispatcher;
import nl.solvotra.wisensys.sensorgraph.cache.ParentCache;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.database.backup.DatabaseBackupDispatcher;
import nl.solvotra.wisensys.sensorgraph.database.monitor.DBMonitor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.eventhandler.basestation.BaseEventDispatcher;
import nl.solvotra.wisensys.sensorgraph.eventhandler.rangeextender.RangeExtenderEventDispatcher;
import nl.solvotra.wisensys.sensorgraph.eventhandler.sensor.SensorEventDispatcher;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdateDispatcher;
import nl.solvotra.wisensys.sensorgraph.leds.LEDDatabaseAccess;
import nl.solvotra.wisensys.sensorgraph.leds.LEDDatabaseBackup;
import nl.solvotra.wisensys.sensorgraph.leds.LEDMissedData;
import nl.solvotra.wisensys.sensorgraph.leds.LEDNetCommunication;
import nl.solvotra.wisensys.sensorgraph.leds.LEDSDCommunication;
import nl.solvotra.wisensys.sensorgraph.leds.LEDSerialCommunication;
import nl.solvotra.wisensys.sensorgraph.modbus.ModbusSlaveSerial;
import nl.solvotra.wisensys.sensorgraph.modbus.ModbusSlaveTCPIP;
import nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPlugin;
import nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPluginFinder;
import nl.solvotra.wisensys.sensorgraph.preferences.FilePreferencesFactory;
import nl.solvotra.wisensys.sensorgraph.processes.ProcAutoSync;
import nl.solvotra.wisensys.sensorgraph.processes.ProcDebug;
import nl.solvotra.wisensys.sensorgraph.processes.ProcLEDUpdater;
import nl.solvotra.wisensys.sensorgraph.processes.ProcWatchdog;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.report.ReportDispatcher;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyControllerManager;
import nl.solvotra.wisensys.sensorgraph.serialsensor.modbus.DialogModbusConfiguration;
import nl.solvotra.wisensys.sensorgraph.serialsensor.sdi12.DialogSDI12Configuration;
import nl.solvotra.wisensys.sensorgraph.xml.SystemXmlExporter;

import org.jdesktop.swingx.JXFrame;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXStatusBar;

/**
 * Main application window
 *
 */
public class SensorGraph extends JXFrame implements WindowListener, SensorGraphListener {

    /**
     * Separator in name of a sensor the baseStation device
     */
    public static final String ENTITY_SEPARATOR_BASE_SENSOR = " @ ";
    /**
     * Separator in name of a datachannel to the sensornode device
     */
    public static final String ENTITY_SEPARATOR_BASE_DATACHANNEL = " # ";
    /**
     * Download link Oracle Java
     */
    public static final String JVM_DOWNLOAD_URL = "http://java.com/en/download/manual.jsp#win";
    /**
     * Insert missing data?
     */
    public static final boolean GRAPH_INSERT_MISSED_DATA = true;
    /**
     * Executor service for all application tasks.
     */
    public static final ExecutorService EXECUTOR_SERVICE_SINGLE;
    /**
     * Cached thread pool from Executors.newCachedThreadPool: idle threads are reused and new ones
     * are created when none is free, so tasks submitted here run concurrently with no ordering
     * between them, unlike the single-thread executor declared above, which runs tasks one after
     * another in submission order.
     */
    public static final ExecutorService EXECUTOR_SERVICE_MULTI;
    /**
     * Default baud rate of the serial port.
     */
    public static final int BAUD_RATE = 115200;
    /**
     * Instance of the SensorGraph network.
     */
    public static final Network NETWORK;
    /**
     * The name of the settings file<br>
     * value = {@code settings.xml}
     */
    public static final String SETTINGS_FILE_NAME = "settings.xml";
    
    /**
     * Database monitor for detecting connection availability.
     */
    public static final DBMonitor DB_MONITOR;
    /**
     * Dispatcher of report commands.
     */
    public static final ReportDispatcher REPORT_DISPATCHER;
    //================
    //File handlers
    public static final AlarmFileManager FILE_MANAGER_ALARMS;
    /**
     * Its loadConversions is the first call in startSensorGraph, before window bounds are
     * restored, the window is shown or the database is started.
     */
    public static final ConversionFileManager FILE_MANAGER_CONVERSION_CONFIG;
    public static final SensorConversionFileManager FILE_MANAGER_CONVERSION_MAPPING;
    //================
    //Event dispatchers
    public static final SensorEventDispatcher SENSOR_EVENT_DISPATCHER;
    /**
     * All dispatchers are final statics created in the static initializer, so there is exactly one
     * of each per JVM and each exists before main runs and before any frame is constructed.
     */
    public static final BaseEventDispatcher BASE_EVENT_DISPATCHER;
    public static final StatusUpdateDispatcher STATUS_UPDATE_DISPATCHER;
    public static final RangeExtenderEventDispatcher RANGE_EXTENDER_EVENT_DISPATCHER;
    /**
     * Unlike its neighbours this is an instance field. The constructor assigns it and calls
     * loadAll before initGUI, so it exists only once a SensorGraph frame has been constructed, and
     * code reaching it through a frame must not run earlier.
     */
    public final RyControllerManager FT232R_MANAGER;
    /**
     * Created alongside the other dispatchers in the static initializer and never reassigned.
     */
    public static final AppearanceChangedDispatcher APPEARANCE_CHANGED_DISPATCHER;
    //================
    //Database backup dispatcher
    public static final DatabaseBackupDispatcher DATABASE_BACKUP_DISPATCHER;
    //================
    //System modules
    /**
     * Modbus over TCP/IP server
     */
    public static final ModbusSlaveTCPIP MODBUS_SLAVE_TCPIP;
    /**
     * Modbus serial port server
     */
    public static final ModbusSlaveSerial MODBUS_SLAVE_SERIAL;
    //================
    //Processes
    /**
     * Process that synchronizes the database automatically.
     */
    public static final ProcAutoSync PROC_AUTO_SYNC;
    /**
     * Process that handles missed data
     */
    public static final ProcMissedDataHandler PROC_MISSED_DATA_HANDLER;
    /**
     * System tray notification
     */
    public static final TrayNotification TRAY_NOTIFICATION;
    //===============
    //Plugins
    /**
     * List of installed SensorGraph plugins.
     */
    public static final List<SensorGraphPlugin> PLUGINS;
    /**
     * System process for debugging. Will only be started conditionally.
     */
    public static ProcDebug PROC_DEBUG = null;
    //================
    //Status bar LED's
    private static final LEDSerialCommunication STATUS_BAR_LED_COM_RX;
    /**
     * The Rx and Tx LEDs share one type and are told apart only by the label string passed to the
     * constructor in the static initializer.
     */
    private static final LEDSerialCommunication STATUS_BAR_LED_COM_TX;
    private static final LEDSDCommunication STATUS_BAR_LED_SD;
    private static final LEDNetCommunication STATUS_BAR_LED_HTTP;
    /**
     * The missed-data, database-access and database-backup LEDs get no ProcLEDUpdater in this
     * class. initGUI only places them on the status bar.
     */
    private static final LEDMissedData STATUS_BAR_LED_MISSED;
    private static final LEDDatabaseAccess STATUS_BAR_LED_DBACCESS;
    private static final LEDDatabaseBackup STATUS_BAR_LED_DBBACKUP;
    //================
    //Processes for status bar LED's
    public static final ProcLEDUpdater LED_UPDATER_COM_RX;
    /**
     * Each updater wraps one of the four LEDs above. The constructor starts all four, but only
     * after initGUI has added their LEDs to the status bar.
     */
    public static final ProcLEDUpdater LED_UPDATER_COM_TX;
    public static final ProcLEDUpdater LED_UPDATER_SD;
    public static final ProcLEDUpdater LED_UPDATER_HTTP;
    //================
    /**
     * Main window.
     */
    private static SensorGraph sensorGraph = null;
    /**
     * The application settings
     */
    private static Settings applicationSettings = null;
    /**
     * Global flag for dark theme usage.
     */
    public static boolean DARK_GRAPHS = false;

    static {
        // Set first so that it takes effect before any sort in this JVM. With this property true,
        // Arrays.sort and Collections.sort on objects use the older merge sort instead of TimSort.
        // The older sort does not throw IllegalArgumentException when a compareTo or Comparator
        // breaks its contract. The status-bar labels are sorted through
        // JLabelStatusBarDataChannel.compareTo, which returns 0 whenever it hits an exception.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            // Use the SystemLookAndFeel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            // A failure to install the platform look and feel is only printed. Swing keeps its
            // default look and feel and class loading continues.
            ex.printStackTrace();
        }

        // This block runs once, when the class is initialized, which happens before main's body
        // starts because main is declared here. Every constructor below therefore runs before the
        // settings directories are resolved, before application settings are loaded and before
        // command-line flags are applied. The directory fields declared after this block get their
        // empty-string initial values only after the block finishes, in textual order.
        EXECUTOR_SERVICE_SINGLE = Executors.newSingleThreadExecutor();
        EXECUTOR_SERVICE_MULTI = Executors.newCachedThreadPool();
        // The single Network instance returned by getNetwork. The frame, the panels and the
        // status-bar code all register with it or read from it.
        NETWORK = new Network();

        // Only constructed here. startSensorGraph hands it the database connection and starts it,
        // after startDatabase has assigned DATABASE.
        DB_MONITOR = new DBMonitor();
        REPORT_DISPATCHER = new ReportDispatcher();

        // The three file managers are created before any settings are loaded. Of these, only the
        // conversion configuration manager is used in this class, through loadConversions at
        // start-up.
        FILE_MANAGER_ALARMS = new AlarmFileManager();
        FILE_MANAGER_CONVERSION_CONFIG = new ConversionFileManager();
        FILE_MANAGER_CONVERSION_MAPPING = new SensorConversionFileManager();

        SENSOR_EVENT_DISPATCHER = new SensorEventDispatcher();
        BASE_EVENT_DISPATCHER = new BaseEventDispatcher();
        STATUS_UPDATE_DISPATCHER = new StatusUpdateDispatcher();
        RANGE_EXTENDER_EVENT_DISPATCHER = new RangeExtenderEventDispatcher();
        APPEARANCE_CHANGED_DISPATCHER = new AppearanceChangedDispatcher();

        DATABASE_BACKUP_DISPATCHER = new DatabaseBackupDispatcher();

        // Both Modbus servers are always constructed. startSensorGraph starts each one only if its
        // enable flag is set in the application settings.
        MODBUS_SLAVE_TCPIP = new ModbusSlaveTCPIP();
        MODBUS_SLAVE_SERIAL = new ModbusSlaveSerial();

        // Both processes are constructed here, started near the end of startSensorGraph and
        // stopped in exitWindowForm: auto-sync early in shutdown, the missed-data handler after
        // the host devices have been removed.
        PROC_AUTO_SYNC = new ProcAutoSync();
        PROC_MISSED_DATA_HANDLER = new ProcMissedDataHandler();

        TRAY_NOTIFICATION = new TrayNotification();
        // Starts empty. exitWindowForm calls stopPlugin on every entry it holds at exit time.
        PLUGINS = new ArrayList<>();

        // The LEDs are built here, so they exist before the frame. initGUI adds them to the status
        // bar in its own order, with Tx before Rx.
        STATUS_BAR_LED_COM_RX = new LEDSerialCommunication("Rx");
        STATUS_BAR_LED_COM_TX = new LEDSerialCommunication("Tx");
        STATUS_BAR_LED_SD = new LEDSDCommunication();
        STATUS_BAR_LED_HTTP = new LEDNetCommunication();
        STATUS_BAR_LED_MISSED = new LEDMissedData();
        STATUS_BAR_LED_DBACCESS = new LEDDatabaseAccess();
        STATUS_BAR_LED_DBBACKUP = new LEDDatabaseBackup();

        // The second constructor argument is true for the two serial LEDs and false for the SD and
        // HTTP LEDs. The updaters are only created here and are started by the frame constructor.
        LED_UPDATER_COM_RX = new ProcLEDUpdater(STATUS_BAR_LED_COM_RX, true);
        LED_UPDATER_COM_TX = new ProcLEDUpdater(STATUS_BAR_LED_COM_TX, true);
        LED_UPDATER_SD = new ProcLEDUpdater(STATUS_BAR_LED_SD, false);
        LED_UPDATER_HTTP = new ProcLEDUpdater(STATUS_BAR_LED_HTTP, false);
    }
    /**
     * Public settings directory.
     */
    //===========================
    //LOCAL
    private static String SETTINGS_DIRECTORY = "";
    //===========================
    /**
     * User settings directory
     */
    //===========================
    //LOCAL
    private static String USER_SETTINGS_DIRECTORY = "";
    //===========================
    /**
     * Dialog for running jobs
     */
    //===========================
    //LOCAL
    private static DialogJob JOB_DIALOG;
    //===========================
    /**
     * Systemstatus panel
     */
    //===========================
    //LOCAL
    private static PanelSystem PANEL_SYSTEM;
    //===========================
    /**
     * Alarm panel
     */
    //===========================
    //LOCAL
    private static PanelAlarms PANEL_ALARM;
    //===========================
    /**
     * Configuration panel
     */
    //===========================
    //LOCAL
    private static PanelConfiguration PANEL_CONFIGURATION;
    //===========================
    /**
     * Database object
     */
    //===========================
    //LOCAL
    private static DB DATABASE;
    //===============
    /**
     * Graph panel
     */
    //===========================
    //LOCAL
    private static PanelGraph PANEL_GRAPH;
    //===========================
    /**
     * Logger panel
     */
    //===========================
    //LOCAL
    private static PanelLog PANEL_LOG;
    //===========================
    /**
     * Sensor panel
     */
    //===========================
    //LOCAL
    private static PanelSensor PANEL_SENSOR;
    //===========================
    /**
     * Main tabs
     */
    private static JTabbedPane TABS;
    /**
     * The menu and status-bar fields are per-instance and are filled only by initGUI. Each is null
     * until the constructor has called initGUI.
     */
    private JMenuBar menuBar;
    private JMenu menuFile;
    private JMenu menuEdit;
    private JMenu menuTools;
    private JMenu menuPlugins;
    private JMenu menuWindow;
    private JMenu menuHelp;
    private JMenuItem menuFileExit;
    private JCheckBoxMenuItem menuEditAlarmsEnabled;
    private JMenuItem menuEditSettings;
    private JMenuItem menuToolsAlarms;
    private JMenuItem menuToolsAnnotations;
    private JMenuItem menuToolsViews;
    private JMenuItem menuToolsSynchronizationManager;
    private JMenuItem menuToolsReportManager;
    private JMenuItem menuToolsDatabaseManager;
    private JMenuItem menuToolsSDI12;
    private JMenuItem menuToolsModbus;
    private JMenuItem menuWindowRunningJobs;
    private JMenuItem menuHelpAbout;
    private JMenuItem menuReleasenotes;
    private JMenuItem menuHelpDebug;
    /**
     * Assigned once in initGUI. updateStatusBarDataChannels and updateStatusBarDataChannelValues
     * dereference it without a check, so they must not run before initGUI has completed.
     */
    private JXStatusBar statusBar = null;
    //Devices status
    private JXLabel statusBarStatusDevices = null;
    //Alarms status
    private JXLabel statusBarStatusAlarms = null;

    /**
     * Construction must happen before startSensorGraph. The constructor publishes the frame,
     * builds the whole UI and starts the LED updaters. It only queues the first counter refresh
     * and subscribes to network events last, so no event handler can touch the status bar before
     * it exists.
     */
    public SensorGraph() {
        // An empty line is logged first so each start stands apart in the event log, followed by
        // the formatted start time.
        Debug.println("", Debug.DEBUG_MASK_EVENT_LOG);
        Debug.println("Starting application at " + PHPDateFormat.formatDateTime(System.currentTimeMillis()), Debug.DEBUG_MASK_EVENT_LOG);

        // Assigned before initGUI, so getSensorGraph already returns this frame while the panels
        // and menus are being built. main later assigns the same reference again.
        sensorGraph = this;
        // The job dialog is created before any panel, so getJobDialog returns it during initGUI.
        // It is created only once per frame and only shown later.
        JOB_DIALOG = new DialogJob();

        // Redirects translation lookups to a branding-specific subdirectory. This is done before
        // initGUI so every tab title and menu text built there already uses it.
        if (SensorGraphFlags.BRANDING == Branding.ATAL) {
            Translation.setSubDir("ATAL.");
        }

        // Created and loaded before initGUI, so the controller data is in place before any panel
        // constructor runs.
        FT232R_MANAGER = new RyControllerManager();
        FT232R_MANAGER.loadAll();

        initGUI();

        // The updaters start only after initGUI has put their LEDs on the status bar, so the first
        // update never reaches an LED that is not yet shown.
        LED_UPDATER_COM_RX.start();
        LED_UPDATER_COM_TX.start();
        LED_UPDATER_SD.start();
        LED_UPDATER_HTTP.start();

        // The counters are filled asynchronously on the event thread. Until these runnables run,
        // both labels show the placeholder text set in initGUI. Exceptions are printed so a failed
        // count does not stop the other refresh.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    if (statusBarStatusAlarms != null) {
                        updateAlarmsStatusString(statusBarStatusAlarms);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Same pattern for the devices counter, queued separately so that an exception in one
        // refresh does not skip the other.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    if (statusBarStatusDevices != null) {
                        updateDevicesStatusString(statusBarStatusDevices);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Subscribed last, so sensorGraphEventFired can only be called once the status bar and
        // both counter labels exist.
        getNetwork().addSensorGraphEventListener(this);
    }

    /**
     * SDI-12 sensors.
     */
    private void actionSDI12() {
        // Delegates to the dialog's static showDialog, which manages its own instance.
        DialogSDI12Configuration.showDialog();
    }

    /**
     * Modbus settings.
     */
    private void actionModbus() {
        DialogModbusConfiguration.showDialog();
    }

    private void actionToolsViews() {
        // Each click constructs a new dialog object, unlike the synchronization and database
        // managers below, which reuse one shared instance.
        new DialogViews();
    }

    private void actionToolsAnnotations() {
        new DialogAnnotationsLog();
    }

    private void actionWindowRunningJobs() {
        // Shows the single dialog created in the constructor. Closing it hides it and the next
        // click shows the same instance.
        JOB_DIALOG.setVisible(true);
    }

    private void actionHelpDebug() {
        // Opens the password prompt through its static helper. This class does not start the debug
        // process from this menu item.
        DialogDebugPassword.showDialog();
    }

    private void actionEditAlarmsEnabled() {
        // Writes the checkbox state straight into the global Alarm.ALL_ALARMS_ACTIVE flag. initGUI
        // seeds the checkbox from the same flag, so the two agree at start-up.
        Alarm.ALL_ALARMS_ACTIVE = menuEditAlarmsEnabled.isSelected();
    }

    private void actionToolsAlarms() {
        new DialogAlarmsLog();
    }

    private void actionHelpAbout() {
        new DialogAbout();
    }

    private void actionReleaseNotes() {
        new DialogReleaseNotes();
    }

    private void actionEditSettings() {
        new DialogSettings();
    }

    private void actionReportManager() {
        new DialogReportManager();
    }

    private void actionToolsSynchronizationManager() {
        // Shows a dialog object held statically by PanelLog instead of creating one, so repeated
        // clicks show the same window with its state kept.
        PanelLog.syncDialog.setVisible(true);
    }

    private void actionToolsDatabaseManager() {
        // Also reuses one shared instance, obtained through the static accessor of the maintenance
        // dialog.
        DialogDatabaseMaintenance.getDatabaseMeintenanceDialog().setVisible(true);
    }

    /**
     * Exiting the application.
     */
    private void exitWindowForm() {
        //=============================================
        //Save status report on close
        if (getApplicationSettings().getBooleanProp(Settings.Application.AUTO_FULL_STATUS_REPORTXML)) {
            // Shutdown order matters. The status XML is written first, while host devices are
            // still in the network. Either confirmation prompt below can then cancel the close by
            // returning before anything is stopped, and because the close operation is
            // DO_NOTHING_ON_CLOSE the window simply stays open. After that, the plugins,
            // synchronization and the panels are stopped, host devices are removed, the missed-data handler is
            // stopped, the database is disconnected, and only then is System.exit called.
            String filename = getApplicationSettings().getStringProp(Settings.Application.AUTO_REPORTXML_FOLDER) + "/" + PHPDateFormat.formatDateTimeFilename(Calendar.getInstance()) + "_system_status.xml";
            // The path joins the configured report folder, a timestamp formatted for file names
            // and the fixed suffix with a forward slash. Each close attempt writes a new file,
            // including attempts the user later cancels.
            File file = new File(filename);
            SystemXmlExporter exporter = new SystemXmlExporter();
            try {
                // Only host devices are passed to the exporter. A JAXBException is printed and the
                // close continues to the prompts below.
                exporter.StartExport(file, getNetwork().getHostDevices());
            } catch (JAXBException ex) {
                ex.printStackTrace();
            }
        }
        //=============================================
        //Check whether sample queue is empty
        //Cancel closing if this is not the case
        if (PROC_MISSED_DATA_HANDLER.isSamplesStillInQueue()) {
            // Any answer other than Yes, including dismissing the dialog, returns without stopping
            // anything. The window stays open and windowClosing then re-subscribes the frame.
            if (JOptionPane.showConfirmDialog(this, Translation.get("sensorgraph_dialog_closemiddeddatastillinqueue"), Translation.get("sensorgraph_dialog_closetitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // This check is independent of the queue prompt. With queued samples and at least one
        // sensor, the user must confirm both dialogs before shutdown begins.
        if (getNetwork().getSensors().size() > 0) {
            if (JOptionPane.showConfirmDialog(this, Translation.get("sensorgraph_dialog_close"), Translation.get("sensorgraph_dialog_closetitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            // Stores the current tab index for initGUI to restore on the next start. A failure to
            // store it is ignored so it cannot block the exit.
            Settings.User.setInt(Settings.User.SELECTEDTAB.key, TABS.getSelectedIndex());
        } catch (Exception e) {
        }
        // Plugins are stopped first, while the network, panels and database are all still running.
        for (SensorGraphPlugin plugin : PLUGINS) {
            plugin.stopPlugin();
        }
        // The debug process exists only when main created it for --start-debug-process, hence the
        // null check.
        PROC_AUTO_SYNC.stop();
        if (PROC_DEBUG != null) {
            PROC_DEBUG.stop();
        }
        // The data channels' static cleanup runs before the panels finalize and before host
        // devices are removed from the network.
        DataChannel.finalizeBeforeExit();
        PANEL_SENSOR.finalizeBeforeExit();
        PANEL_ALARM.finalizeBeforeExit();
        PANEL_LOG.finalizeBeforeExit();
        PANEL_SYSTEM.finalizeBeforeExit();
        getNetwork().removeAllHostDevices();
        //===================================
        //Finally close everything
        PROC_MISSED_DATA_HANDLER.stop();
        try {
            // The true argument is passed to disconnect. Any exception is logged under the
            // database debug mask and the exit proceeds anyway.
            this.getDB().disconnect(true);
        } catch (Exception ex) {
            Debug.println("Could not disconnect database", Debug.DEBUG_MASK_DB);
        }
        Debug.println("Closing application at " + PHPDateFormat.formatDateTime(System.currentTimeMillis()), Debug.DEBUG_MASK_EVENT_LOG);
        // Status 0 ends the JVM, including executor threads, LED updaters and any processes this
        // method did not stop explicitly.
        System.exit(0);
    }

    public PanelAlarms getAlarmPanel() {
        return PANEL_ALARM;
    }

    /**
     * Getter for the database object.
     */
    public DB getDB() {
        // Null until startSensorGraph has called startDatabase.
        return DATABASE;
    }

    public PanelGraph getGraphPanel() {
        return PANEL_GRAPH;
    }

    public PanelLog getLogPanel() {
        return PANEL_LOG;
    }

    /**
     * This is the only synchronized getter. It locks the frame, the same monitor held by both
     * status-bar update methods.
     */
    public synchronized PanelSensor getSensorPanel() {
        return PANEL_SENSOR;
    }

    public PanelSystem getSystemPanel() {
        return PANEL_SYSTEM;
    }

    public PanelConfiguration getConfigurationPanel() {
        return PANEL_CONFIGURATION;
    }

    /**
     * Builds all panels, menus and the status bar on the calling thread. Tabs are added in a fixed
     * order, and that order defines the index that exitWindowForm saves and that is restored here.
     */
    private void initGUI() {
        // MigLayout fill lets the content use the whole frame, and hidemode 2 gives invisible
        // components zero size. The tab pane is added with grow, push and the status bar is docked
        // south.
        setLayout(new MigLayout("fill, insets panel, hidemode 2"));
        // Window enforces this minimum in setBounds. If loadWindowCharasteristics requests its 800
        // by 580 fallback, the frame is enlarged to 1024 by 720.
        setMinimumSize(new Dimension(1024, 720));
        //Initialize panels
        TABS = new JTabbedPane();
        // Panels are created before the window properties are set and before the menus exist.
        // Their constructors can reach the frame through getSensorGraph, but not its menus.
        PANEL_GRAPH = new PanelGraph();
        PANEL_SENSOR = new PanelSensor();
        PANEL_LOG = new PanelLog();
        PANEL_ALARM = new PanelAlarms();
        PANEL_CONFIGURATION = new PanelConfiguration();
        PANEL_SYSTEM = new PanelSystem();
        //Window
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(SensorGraphFlags.BRANDING.title);
        // DB.READONLY is set by the --read-only argument in main before construction, so the title
        // shows the suffix from the first paint.
        if (DB.READONLY) {
            setTitle(getTitle() + " (read-only mode)");
        }
        addWindowListener(this);
        //Add panels to tabs
        TABS.addTab(Translation.get("sensorgraph_tabtitle_graph"), WiSensysIcon.CHART_LINE.getImageIcon(), PANEL_GRAPH);
        TABS.addTab(Translation.get("sensorgraph_tabtitle_sensors"), WiSensysIcon.TABLE.getImageIcon(), PANEL_SENSOR);
        TABS.addTab(Translation.get("sensorgraph_tabtitle_logger"), WiSensysIcon.DATABASE.getImageIcon(), PANEL_LOG);
        TABS.addTab(Translation.get("sensorgraph_tabtitle_alarms"), WiSensysIcon.BELL.getImageIcon(), PANEL_ALARM);
        TABS.addTab(Translation.get("sensorgraph_tabtitle_configuration"), WiSensysIcon.WRENCH.getImageIcon(), PANEL_CONFIGURATION);
        TABS.addTab(Translation.get("sensorgraph_tabtitle_system"), WiSensysIcon.HELP.getImageIcon(), PANEL_SYSTEM);
        //Load last selected tabs
        try {
            // Restores the index saved at exit, defaulting to 0. An out-of-range value makes
            // setSelectedIndex throw, which is ignored, leaving the first tab selected as
            // JTabbedPane does automatically when the first tab is added.
            TABS.setSelectedIndex(Settings.User.getInt(Settings.User.SELECTEDTAB.key, 0));
        } catch (Exception ex) {
            //Should not be a problem
        }
        //Set icon images
        try {
            // A missing or invalid branding icon is printed and the default frame icon is kept.
            setIconImage(SensorGraphFlags.BRANDING.icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Add tabbed pane to window
        getContentPane().add(TABS, "grow, push");
        //Menu
        menuBar = new JMenuBar();
        menuFile = new JMenu(Translation.get("sensorgraph_menu_file"));
        menuEdit = new JMenu(Translation.get("sensorgraph_menu_edit"));
        menuTools = new JMenu(Translation.get("sensorgraph_menu_tools"));
        menuWindow = new JMenu(Translation.get("sensorgraph_menu_window"));
        menuHelp = new JMenu(Translation.get("sensorgraph_menu_help"));
        menuPlugins = new JMenu(Translation.get("sensorgraph_menu_plugins"));
        //Exit
        menuFileExit = new JMenuItem(Translation.get("close"));
        // Runs the same save-then-exit sequence as windowClosing, but without removing and
        // re-adding the frame's network listener around it.
        menuFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveWindowCharasteristics();
                exitWindowForm();
            }
        });
        // Ctrl+Q triggers the same path as the menu click.
        menuFileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
        menuFileExit.setIcon(WiSensysIcon.CROSS.getImageIcon());
        //Alarms active
        menuEditAlarmsEnabled = new JCheckBoxMenuItem(Translation.get("sensorgraph_menuitem_alarmsenabled"));
        menuEditAlarmsEnabled.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionEditAlarmsEnabled();
            }
        });
        menuEditAlarmsEnabled.setIcon(WiSensysIcon.BELL_GO.getImageIcon());
        // Initial check state mirrors the global flag, which may already have been changed before
        // the frame was built.
        menuEditAlarmsEnabled.setSelected(Alarm.ALL_ALARMS_ACTIVE);
        //Settings
        menuEditSettings = new JMenuItem(Translation.get("settingspanel_title") + "...");
        menuEditSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionEditSettings();
            }
        });
        // Ctrl+O opens settings.
        menuEditSettings.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        menuEditSettings.setIcon(WiSensysIcon.COG.getImageIcon());
        //Dialogs
        menuToolsAlarms = new JMenuItem(Translation.get("sensorgraph_menuitem_alarmslog"));
        menuToolsAlarms.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionToolsAlarms();
            }
        });
        // Ctrl+Shift+A opens the alarm log while plain Ctrl+A opens About, so the two shortcuts
        // differ only by Shift.
        menuToolsAlarms.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        menuToolsAlarms.setIcon(WiSensysIcon.BELL.getImageIcon());

        menuToolsAnnotations = new JMenuItem(Translation.get("annotationslogdialog_title") + "...");
        menuToolsAnnotations.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionToolsAnnotations();
            }
        });
        menuToolsAnnotations.setIcon(WiSensysIcon.ALARM_FLAG_RED.getImageIcon());

        menuToolsViews = new JMenuItem(Translation.get("viewpanel_title") + "...");
        menuToolsViews.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionToolsViews();
            }
        });
        menuToolsViews.setIcon(WiSensysIcon.CHART_LINE_EDIT.getImageIcon());

        menuToolsSynchronizationManager = new JMenuItem(Translation.get("synchronizationmanagerdialog_title") + "...");
        menuToolsSynchronizationManager.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionToolsSynchronizationManager();
            }
        });
        // Ctrl+Shift+S and Ctrl+Shift+R below follow the same Ctrl+Shift scheme as the alarm log.
        menuToolsSynchronizationManager.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        menuToolsSynchronizationManager.setIcon(WiSensysIcon.DATABASE_SAVE.getImageIcon());

        menuToolsReportManager = new JMenuItem(Translation.get("framereportmanager_title") + "...");
        menuToolsReportManager.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionReportManager();
            }
        });
        menuToolsReportManager.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        menuToolsReportManager.setIcon(WiSensysIcon.REPORT.getImageIcon());

        menuToolsDatabaseManager = new JMenuItem(Translation.get("dbmaintenancedialog_title") + "...");
        menuToolsDatabaseManager.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionToolsDatabaseManager();
            }
        });
        menuToolsDatabaseManager.setIcon(WiSensysIcon.DATABASE_EDIT.getImageIcon());

        menuWindowRunningJobs = new JMenuItem(Translation.get("jobdialog_title") + "...");
        menuWindowRunningJobs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionWindowRunningJobs();
            }
        });
        menuWindowRunningJobs.setIcon(WiSensysIcon.APPLICATION_FORM_MAGNIFY.getImageIcon());
        // Ctrl+J shows the running-jobs dialog.
        menuWindowRunningJobs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK));

        menuHelpAbout = new JMenuItem(Translation.get("aboutpanel_title") + "...");
        menuHelpAbout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionHelpAbout();
            }
        });
        menuHelpAbout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        menuHelpAbout.setIcon(WiSensysIcon.HELP.getImageIcon());

        menuReleasenotes = new JMenuItem(Translation.get("releasenotes"));
        menuReleasenotes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionReleaseNotes();
            }
        });
        menuReleasenotes.setIcon(WiSensysIcon.RELEASENOTES.getImageIcon());

        menuHelpDebug = new JMenuItem(Translation.get("sensorgraph_menuitem_debug"));
        menuHelpDebug.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionHelpDebug();
            }
        });
        // The debug, SDI-12 and Modbus items use Ctrl+Alt with D, 1 and M respectively.
        menuHelpDebug.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        menuHelpDebug.setIcon(WiSensysIcon.EXCLAMATION.getImageIcon());

        menuToolsSDI12 = new JMenuItem(Translation.get("sdi12dialog_title") + "...");
        menuToolsSDI12.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSDI12();
            }
        });
        menuToolsSDI12.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        menuToolsSDI12.setIcon(WiSensysIcon.COG.getImageIcon());

        menuToolsModbus = new JMenuItem(Translation.get("modbusdialog_title") + "...");
        menuToolsModbus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionModbus();
            }
        });
        menuToolsModbus.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
        menuToolsModbus.setIcon(WiSensysIcon.COG.getImageIcon());
        //Hide plugins menu per default
        menuPlugins.setVisible(false);
        //MENU: Add menu items
        menuBar.add(menuFile);
        menuBar.add(menuEdit);
        menuBar.add(menuTools);
        // The plugins menu takes its place in the bar but is hidden. addToPluginsMenu makes it
        // visible once the first item arrives, and removeFromPluginsMenu hides it again when it
        // becomes empty.
        menuBar.add(menuPlugins);
        menuBar.add(menuWindow);
        menuBar.add(menuHelp);
        //MENU: File
        menuFile.add(menuFileExit);
        //MENU: Edit
        menuEdit.add(menuEditAlarmsEnabled);
        menuEdit.add(new JWSeparator());
        menuEdit.add(menuEditSettings);
        //MENU: Tools
        if (SensorGraphFeatures.ALARM_LOGGING) {
            // The item is built and wired in all cases but added only while ALARM_LOGGING is true.
            // main sets the flag to false for --disable-alarm-logging before the frame exists.
            menuTools.add(menuToolsAlarms);
        }
        menuTools.add(menuToolsAnnotations);
        menuTools.add(menuToolsViews);
        menuTools.add(new JWSeparator());
        menuTools.add(menuToolsReportManager);
        menuTools.add(new JWSeparator());
        menuTools.add(menuToolsSynchronizationManager);
        menuTools.add(new JWSeparator());
        menuTools.add(menuToolsSDI12);
        menuTools.add(menuToolsModbus);
        menuTools.add(new JWSeparator());
        menuTools.add(menuToolsDatabaseManager);
        //MENU: Window
        menuWindow.add(menuWindowRunningJobs);
        //MENU: Help
        menuHelp.add(menuHelpAbout);
        menuHelp.add(menuReleasenotes);
        menuHelp.add(new JWSeparator());
        menuHelp.add(menuHelpDebug);
        //Set window menu
        setJMenuBar(menuBar);
        //STATUS BAR
        //Alarms label
        statusBarStatusAlarms = new JXLabel(Translation.get("na"));
        // Clicking the alarm counter switches to the alarms tab. The null check covers a panel
        // getter returning null.
        statusBarStatusAlarms.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                PanelAlarms comp = getAlarmPanel();
                if (comp != null) {
                    switchToTab((Component) comp);
                }
            }
        });
        //Devices label
        statusBarStatusDevices = new JXLabel(Translation.get("na"));
        // Clicking the device counter switches to the configuration tab and then asks that panel
        // to select its network view.
        statusBarStatusDevices.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                PanelConfiguration comp = getConfigurationPanel();
                if (comp != null) {
                    switchToTab((Component) comp);
                    comp.selectNetwork();
                }
            }
        });
        //Manually construct status bar and add LED's for com and sd
        statusBar = new JXStatusBar();
        // Left-to-right order: Tx, Rx, SD, HTTP, missed-data, database-access and database-backup
        // LEDs, then the alarm and device counters. updateStatusBarDataChannels appends its labels
        // after all of these.
        statusBar.add(STATUS_BAR_LED_COM_TX, new JXStatusBar.Constraint());
        statusBar.add(STATUS_BAR_LED_COM_RX, new JXStatusBar.Constraint());
        statusBar.add(STATUS_BAR_LED_SD, new JXStatusBar.Constraint());
        statusBar.add(STATUS_BAR_LED_HTTP, new JXStatusBar.Constraint());
        statusBar.add(STATUS_BAR_LED_MISSED, new JXStatusBar.Constraint());
        statusBar.add(STATUS_BAR_LED_DBACCESS, new JXStatusBar.Constraint());
        statusBar.add(STATUS_BAR_LED_DBBACKUP, new JXStatusBar.Constraint());
        statusBar.add(statusBarStatusAlarms, new JXStatusBar.Constraint());
        statusBar.add(statusBarStatusDevices, new JXStatusBar.Constraint());
        // Docked south, under the tab pane that fills the rest of the frame.
        getContentPane().add(statusBar, "south");
    }

    /**
     * Adds a menu item to the plugins menu and shows the menu. Multi-thread callable.
     */
    public void addToPluginsMenu(JMenuItem item) {
        // The menu is captured into a local and all Swing work is queued on the event thread, so
        // any thread may call this. Before initGUI the field is still null and the item is not
        // added.
        final JMenu menu = menuPlugins;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Each call adds the item and shows the menu, so the same item passed twice is
                // added again at the end.
                if (menu != null) {
                    menu.add(item);
                    menu.setVisible(true);
                }
            }
        });
    }

    /**
     * Removes a menu item from the plugins menu and hides the menu if necessary. Multi-thread callable.
     */
    public void removeFromPluginsMenu(JMenuItem item) {

        final JMenu menu = menuPlugins;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (menu != null) {
                    // Removing an item that is not in the menu changes nothing. The menu is hidden
                    // only when its item count reaches zero.
                    menu.remove(item);
                    if (menu.getItemCount() == 0) {
                        menu.setVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Thread-safe method to refresh the status bar with JLabels containing live data from real-time sensors.
     */
    public synchronized void updateStatusBarDataChannels() {
        //array of status bar entries
        ArrayList<JLabelStatusBarDataChannel> labels = new ArrayList<>();
        //Remove JLabels from status bar
        final JXStatusBar s = statusBar;
        // getComponents returns a copy, so removing children while looping over it is allowed.
        // Only data-channel and placeholder labels are removed; the LEDs and both counters stay,
        // so the rebuilt labels are appended after them.
        for (Component c : s.getComponents()) {
            if (c instanceof JLabelStatusBarDataChannel) {
                s.remove(c);
            } else if (c instanceof JLabelStatusBarEmpty) {
                s.remove(c);
            }
        }
        //Repopulate status bar JLabels with data from sensors and data channels
        //Get data channels
        for (DataChannel dc : getNetwork().getDataChannels(1)) {
            // A channel is shown only if the per-user boolean named
            // IMPORTANT_DATA_CHANNEL_VISIBLE_ plus its PanelSensor ID is true, defaulting to
            // false. actionRemoveFromStatusBar clears the same key. Only channels returned by
            // getDataChannels(1) are considered.
            if (Settings.User.getBoolean("IMPORTANT_DATA_CHANNEL_VISIBLE_" + PanelSensor.getID(dc), false)) {
                //is an important DC and should be added to status bar
                labels.add(new JLabelStatusBarDataChannel(dc));
            }
        }
        // Sorted by owning sensor through the labels' compareTo. Both sort algorithms are stable,
        // so channels of one sensor keep the order in which the network returned them.
        Collections.sort(labels);
        int labelCount = labels.size();
        if (labelCount > 0) {
            for (JLabelStatusBarDataChannel l : labels) {
                // Detailed mode prefixes the sensor only while there are fewer than five labels.
                // With 4 labels each reads like "sensor: value"; with 5 or more each shows only
                // the value.
                l.setDetailed(labelCount < 5);
                s.add(l, new JXStatusBar.Constraint());
            }
            // The new labels are created without text, so they are filled at once instead of
            // waiting for the next value event.
            updateStatusBarDataChannelValues();
        } else {
            // With no channel selected, a grey placeholder takes the labels' place so the area is
            // not empty. The next rebuild removes it again.
            JLabelStatusBarEmpty empty = new JLabelStatusBarEmpty();
            s.add(empty, new JXStatusBar.Constraint());
        }
        s.repaint();
    }

    /**
     * Thread-safe method to update data in data JLabels in status bar.
     */
    public synchronized void updateStatusBarDataChannelValues() {
        //Find status bar labels
        for (Component c : statusBar.getComponents()) {
            // Refreshes only data-channel labels among the bar's current children. It holds the
            // same frame lock as updateStatusBarDataChannels, so a rebuild cannot run in the
            // middle of this loop.
            if (c instanceof JLabelStatusBarDataChannel) {
                //Update label
                JLabelStatusBarDataChannel l = (JLabelStatusBarDataChannel) c;
                l.update();
            }
        }
    }

    /**
     * Selects the tab
     */
    public void setTabEnabled(Component comp, boolean state) {
        //Get tab count
        int count = TABS.getTabCount();
        //Selected tab identifier
        int selected = Integer.MIN_VALUE;
        //Search
        try {
            // Linear search comparing each tab's component with equals. selected starts at
            // Integer.MIN_VALUE, so for a component that is not a tab it stays negative and
            // nothing is selected.
            for (int i = 0; i < count; i++) {
                //Is it the same represent?
                if (TABS.getComponentAt(i).equals(comp)) {
                    selected = i;
                    break;
                }
            }
            if (selected >= 0) {
                // When state is true the matching tab is selected. When state is false the method
                // returns without changing the tabs.
                if (state) {
                    TABS.setSelectedIndex(selected);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Selects the tab
     */
    public void switchToTab(Component comp) {
        //Get tab count
        int count = TABS.getTabCount();
        //Selected tab identifier
        int selected = Integer.MIN_VALUE;
        //Search
        try {
            // Same search as setTabEnabled. TABS is read before the try, so it must already be
            // built; exceptions inside the search are ignored.
            for (int i = 0; i < count; i++) {
                //Is it the same represent?
                if (TABS.getComponentAt(i).equals(comp)) {
                    selected = i;
                    break;
                }
            }
            if (selected >= 0) {
                // Selecting an index fires the tab pane's change listeners, even if the tab was
                // already selected.
                TABS.setSelectedIndex(selected);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Start the WiSensys application
     */
    public void startSensorGraph() {
        //Load conversions
        FILE_MANAGER_CONVERSION_CONFIG.loadConversions();
        //Load window characteristics
        loadWindowCharasteristics();
        //Make window visible
        this.setVisible(true);
        //Start the database
        startDatabase();
        //Set database connection
        DB_MONITOR.setConnection(DATABASE);
        //Start database monitor
        DB_MONITOR.start();
        //Add listeners
        getNetwork().addSensorGraphEventListener(PANEL_ALARM);
        // The panels subscribe only after the database monitor is running and before
        // startGlobalThreads, so events from the network threads find them registered.
        getNetwork().addSensorGraphEventListener(PANEL_CONFIGURATION);
        getNetwork().addSensorGraphEventListener(PANEL_SENSOR);
        //Start threads
        getNetwork().startGlobalThreads();
        //Start host devices
        if (!getNetwork().connectAllHostDevices()) {
            // A false result queues an information dialog and a switch to the configuration tab on
            // the event thread, so start-up continues without waiting for the user to respond.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // getSensorGraph is used as the dialog parent, centring the message over this
                    // frame.
                    JOptionPane.showMessageDialog(getSensorGraph(), Translation.get("sensorgraph_dialog_nobasesadded"), Translation.get("sensorgraph_dialog_nobasesadded_title"), JOptionPane.INFORMATION_MESSAGE);
                    //Switch to base configurations
                    getSensorGraph().switchToTab(getSensorGraph().getConfigurationPanel());
                }
            });
        }
        //Start Modbus slave servers
        if (getApplicationSettings().getBooleanProp(Settings.Application.MODBUS_TCPIP_ENABLED)) {
            // Application settings were loaded in main, so these flags reflect the settings file
            // or the defaults written when none existed.
            MODBUS_SLAVE_TCPIP.start();
        }
        if (getApplicationSettings().getBooleanProp(Settings.Application.MODBUS_SERIAL_ENABLED)) {
            // The serial Modbus server is checked independently, so both servers can run together.
            MODBUS_SLAVE_SERIAL.start();
        }
        //Force components to be drawn
        repaint();
        //Initialize and load plugins
        loadPlugins();
        //Start thread for automatic database synchronization
        PROC_AUTO_SYNC.start();
        //Start process for missed data handling
        PROC_MISSED_DATA_HANDLER.start();
        //Debug process
        if (PROC_DEBUG != null) {
            // PROC_DEBUG is non-null only when main saw --start-debug-process. It is the last
            // thing started.
            PROC_DEBUG.start();
        }
    }

    private void loadPlugins() {
        // Plugin discovery is delegated entirely to the finder. It runs after host devices and
        // Modbus servers are up, and before the sync and missed-data processes start.
        SensorGraphPluginFinder.loadPlugins();
    }

    /**
     * Start the database thread
     */
    private void startDatabase() {
        // Stores the shared database object. DB_MONITOR receives it immediately afterwards in
        // startSensorGraph.
        DATABASE = DB.getDatabase();
    }

    @Override
    public void windowActivated(WindowEvent e) {
        //Force drawing components of the program
        getSensorGraph().repaint();
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The frame stops listening while the exit attempt and its confirmation dialogs run, so
        // network events fired meanwhile do not reach sensorGraphEventFired.
        getNetwork().removeSensorGraphEventListener(this);
        // Geometry is saved before the prompts, so it is stored even if the close is then
        // cancelled.
        saveWindowCharasteristics();
        exitWindowForm();
        // Reached only when the close was cancelled, so the window keeps listening.
        getNetwork().addSensorGraphEventListener(this);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    public boolean isMinimized() {
        // Counts the frame as minimized when it is iconified or merely unfocused, so a visible
        // window behind another application also returns true.
        return this.getState() == JFrame.ICONIFIED || !this.isFocused();
    }

    /*=========================== WINDOW CHARASTERISTICS LOAD & SAVE =======================*/
    private void saveWindowCharasteristics() {
        // Skipped entirely if main has not yet created the application settings, even though the
        // values go to user preferences.
        if (getApplicationSettings() != null) {
            // getExtendedState is a bit set. Because MAXIMIZED_BOTH combines the horizontal and
            // vertical bits, the non-zero test also treats a window maximized in only one
            // direction as maximized.
            int state = getExtendedState();
            //Check if maximized
            boolean maximized = (state & Frame.MAXIMIZED_BOTH) != 0;
            // Bounds are stored only for a normal window. When maximized, only the flag is
            // written, so the bounds from the last non-maximized save stay for the next start.
            if (!maximized) {
                try {
                    Settings.User.setBoolean(Settings.User.STARTMAXIMIZED.key, false);
                    Settings.User.setInt(Settings.User.WINDOWX.key, getX());
                    Settings.User.setInt(Settings.User.WINDOWY.key, getY());
                    Settings.User.setInt(Settings.User.WINDOWW.key, getWidth());
                    Settings.User.setInt(Settings.User.WINDOWH.key, getHeight());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    Settings.User.setBoolean(Settings.User.STARTMAXIMIZED.key, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void loadWindowCharasteristics() {
        Settings s = getApplicationSettings();
        Toolkit k = Toolkit.getDefaultToolkit();
        // Uses the default toolkit's screen size, the size of the default screen, for the clamping
        // below.
        int screenWidth = k.getScreenSize().width;
        int screenHeight = k.getScreenSize().height;
        if (s != null) {
            boolean minimized = Settings.User.getBoolean(Settings.User.STARTMINIMIZED.key, false);
            boolean maximized = Settings.User.getBoolean(Settings.User.STARTMAXIMIZED.key, false);
            int x = Settings.User.getInt(Settings.User.WINDOWX.key, 0);
            int y = Settings.User.getInt(Settings.User.WINDOWY.key, 0);
            int w = Settings.User.getInt(Settings.User.WINDOWW.key, 0);
            int h = Settings.User.getInt(Settings.User.WINDOWH.key, 0);

            int state = getExtendedState();
            //Minimize or maximize, if set
            if (minimized) {
                // Minimized takes priority over maximized. Exactly one state bit is added to the
                // current state, and saved bounds are not applied in either case.
                state = state | JFrame.ICONIFIED;
                setExtendedState(state);
            } else if (maximized) {
                state = state | JFrame.MAXIMIZED_BOTH;
                setExtendedState(state);
            } else {
                //Restricitons on position & size
                if (x <= 0) {
                    // Clamping example on a 1920 by 1080 screen: a saved x of 0 becomes 20, and an
                    // x of 2000 becomes 1900, leaving a 20-pixel strip on screen. y follows the
                    // same rules against the screen height.
                    x = 20;
                } else if (x >= screenWidth) {
                    x = screenWidth - 20;
                }
                if (y <= 0) {
                    y = 20;
                } else if (y >= screenHeight) {
                    y = screenHeight - 20;
                }
                // Example: a saved width of 0 becomes 800 and a width of 2500 becomes 1920.
                // Heights fall back to 580 or are capped at the screen height in the same way.
                if (w <= 0) {
                    w = 800;
                } else if (w > screenWidth) {
                    w = screenWidth;
                }
                if (h <= 0) {
                    h = 580;
                } else if (h > screenHeight) {
                    h = screenHeight;
                }
                // If setBounds throws, the error is printed and the frame keeps the bounds it had.
                try {
                    //Set bounds
                    setBounds(x, y, w, h);
                } catch (Exception ex) {
                    //Bounds cannot be set.
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void sensorGraphEventFired(SensorGraphEvent event) {
        // Three separate switches, so one event can trigger several updates. HARDWARE_CHANGED and
        // both BASE_READY types refresh both counters and rebuild the data-channel labels. The
        // alarm, device-status and important-sensor events refresh only the counters. SENSOR_VALUE
        // only refreshes the label values.
        switch (event.eventType) {
            case SensorGraphEvent.HARDWARE_CHANGED:
            case SensorGraphEvent.BASE_READY:
            case SensorGraphEvent.BASE_READY_QUIET:
            case SensorGraphEvent.ALARM_STATE_CHANGED:
            case SensorGraphEvent.DEVICE_STATUS_CHANGED:
            case SensorGraphEvent.IMPORTANT_SENSORS_CHANGED:
                // Listeners can be called on any thread, so all Swing work is queued to the event
                // thread. Each runnable catches its own exceptions so one failing refresh does not
                // stop the others.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (statusBarStatusAlarms != null) {
                                updateAlarmsStatusString(statusBarStatusAlarms);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (statusBarStatusDevices != null) {
                                updateDevicesStatusString(statusBarStatusDevices);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                break;
        }
        switch (event.eventType) {
            case SensorGraphEvent.HARDWARE_CHANGED:
            case SensorGraphEvent.BASE_READY:
            case SensorGraphEvent.BASE_READY_QUIET:
                // A full rebuild re-reads which channels are marked important and recreates their
                // labels.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateStatusBarDataChannels();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                break;
        }
        switch (event.eventType) {
            case SensorGraphEvent.SENSOR_VALUE:
                // Value events only update the text and icons of labels already on the bar. The
                // set of labels changes only through the rebuild case above.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateStatusBarDataChannelValues();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                break;
        }
    }

    //============================
    //Separate status bar update
    private void updateSettingAlert(JLabel l, boolean failure) {
        // A null label is ignored. On failure the label gets the exclamation icon and alert
        // tooltip, otherwise the accept icon and the no-alert tooltip.
        if (l != null) {
            if (failure) {
                l.setIcon(WiSensysIcon.EXCLAMATION.getImageIcon());
                l.setToolTipText(Translation.format("sensorgraph_statusbar_setting_alert"));
            } else {
                l.setIcon(WiSensysIcon.ACCEPT.getImageIcon());
                l.setToolTipText(Translation.format("sensorgraph_statusbar_setting_no_alert"));
            }
        }
    }

    /**
     * Counts every currently triggered alarm over all data channels of every sensor, so a channel
     * with two triggered alarms adds 2. Three triggered alarms show "3" with the bell icon; none
     * shows "0" with the accept icon.
     */
    private void updateAlarmsStatusString(JLabel l) {
        //Count of number of triggered alarms
        int alamsTriggered = 0;
        //External label?
        if (l != null) {
            //Iterate all sensors
            for (RealtimeSensor s : getNetwork().getSensors()) {
                //Iterate all channels
                Iterator iterator = s.getDataType().getDataChannels().iterator();
                while (iterator.hasNext()) {
                    DataChannel dc = (DataChannel) iterator.next();
                    //Iterate all alarms
                    for (Alarm a : dc.getAlarms()) {
                        // Each alarm's own triggered state is counted. The global
                        // ALL_ALARMS_ACTIVE flag is not consulted here.
                        if (a.isCurrentlyTriggered()) {
                            //Found a triggered alarm
                            alamsTriggered++;
                        }
                    }
                }
            }
            //Update label
            l.setText(String.valueOf(alamsTriggered));
            //Set label ico
            if (alamsTriggered > 0) {
                l.setIcon(WiSensysIcon.BELL.getImageIcon());
                // The count is passed as a string into the translated tooltip pattern.
                l.setToolTipText(Translation.format("sensorgraph_statusbar_alarms_triggered", String.valueOf(alamsTriggered)));
            } else {
                l.setIcon(WiSensysIcon.ACCEPT.getImageIcon());
                l.setToolTipText(Translation.format("sensorgraph_statusbar_alarms_none"));
            }
        }
    }

    /**
     * Adds host devices that are not alive to sensors that are out of range or have no cached
     * parent. Example: one dead host device, one out-of-range sensor and one sensor without a
     * parent show "3".
     */
    private void updateDevicesStatusString(JLabel l) {
        //Count of disconnected devices
        int devicesDisconnected = 0;
        //External label?
        if (l != null) {
            //Check hostdevices
            for (HostDevice hd : getNetwork().getHostDevices()) {
                // Host devices are counted separately from sensors, so a dead host device counts
                // once even if sensors below it are counted too.
                if (!hd.isAlive()) {
                    devicesDisconnected++;
                }
            }
            //Check sensors
            for (RealtimeSensor s : getNetwork().getSensors()) {
                if (s.isOutOfRange()) {
                    devicesDisconnected++;
                    // continue keeps an out-of-range sensor from also being counted for a missing
                    // parent, so each sensor adds at most 1.
                    continue;
                }
                //Check basestation
                if (ParentCache.getInstance().getParent(s) == null) {
                    // The parent is looked up in the ParentCache singleton rather than on the
                    // sensor, so the count follows that cache's current content.
                    devicesDisconnected++;
                }
            }
            //Update label
            l.setText(String.valueOf(devicesDisconnected));
            //Set label icon
            if (devicesDisconnected > 0) {
                l.setIcon(WiSensysIcon.EXCLAMATION.getImageIcon());
                l.setToolTipText(Translation.format("sensorgraph_statusbar_devices_disconnected", String.valueOf(devicesDisconnected)));
            } else {
                l.setIcon(WiSensysIcon.ACCEPT.getImageIcon());
                l.setToolTipText(Translation.get("sensorgraph_statusbar_devices_none"));
            }
        }
    }

    /**
     * Overriden toString method to return the name of the application.
     */
    @Override
    public String toString() {
        // Returns the branding title, the same text initGUI sets as the window title before any
        // read-only suffix.
        return SensorGraphFlags.BRANDING.title;
    }

    //=================================================================================================================
    /**
     * Sets the directories for public and user settings.
     */
    private static void setSettingsDirectories() {
        //The place to go for settings on the running environment
        File defaultDir = new File("settings/");
        //Pre-select override
        String override = checkSettingDirectoryOverride();
        //File test;
        File test = null;
        //Check if an override is set
        if (override != null) {
            //Manually set the directory path
            setPublicSettingsDirectory(override + "/" + SensorGraphFlags.BRANDING.appFolder + "/settings/");
            // With an override, public and user directories resolve to the same string,
            // override/appFolder/settings/. Only one folder is then created below, because the two
            // paths compare equal.
            setUserSettingsDirectory(override + "/" + SensorGraphFlags.BRANDING.appFolder + "/settings/");
        } else {
            try {
                // A settings folder in the current working directory takes precedence over the
                // home directories. Both settings paths then use that relative folder.
                if (defaultDir.exists() && defaultDir.isDirectory()) {
                    //Store settings locally
                    setPublicSettingsDirectory("settings/");
                    setUserSettingsDirectory("settings/");
                } else {
                    //Get user directories
                    setPublicSettingsDirectory(SystemUtilities.getPublicHome() + "/" + SensorGraphFlags.BRANDING.appFolder + "/settings/");
                    // Otherwise public and user settings go under the public and user home
                    // directories respectively, each in appFolder/settings/, and both folders may
                    // need creating.
                    setUserSettingsDirectory(SystemUtilities.getUserHome() + "/" + SensorGraphFlags.BRANDING.appFolder + "/settings/");
                }
            } catch (Exception e) {
                //Manually set the directory path
                setPublicSettingsDirectory(SystemUtilities.getPublicHome() + "/" + SensorGraphFlags.BRANDING.appFolder + "/settings/");
                // The catch repeats the home-directory choice, so an exception while testing the
                // local folder, such as a SecurityException from exists, still yields usable
                // paths.
                setUserSettingsDirectory(SystemUtilities.getUserHome() + "/" + SensorGraphFlags.BRANDING.appFolder + "/settings/");
            }
        }
        //Finally create directories
        try {
            //Create public settings folder
            test = new File(getPublicSettingsDirectory());

            // mkdirs also creates missing parent folders. A failure only shows an error dialog
            // with no parent window, since no frame exists yet, and start-up continues.
            if (!test.exists()) {
                if (!test.mkdirs()) {
                    JOptionPane.showMessageDialog(null, Translation.format("sensorgraph_dialog_errorcreatingpublic", test.getAbsolutePath()), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                }
            }

            //Create user settings folder
            if (!getPublicSettingsDirectory().equals(getUserSettingsDirectory())) {
                // The user folder is handled only when its path string differs from the public
                // one. The comparison is on strings, not on resolved files.
                test = new File(getUserSettingsDirectory());

                if (!test.exists()) {
                    if (!test.mkdirs()) {
                        JOptionPane.showMessageDialog(null, Translation.format("sensorgraph_dialog_errorcreatinguser", test.getAbsolutePath()), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the settings directory override from the file "settings.directory", if present.
     *
     * @return the override path, or null if none is set
     */
    public static String checkSettingDirectoryOverride() {
        //The place to go for settings directory override
        File defaultFile = new File("settings.directory");
        //Initialize placeholder
        String path = null;
        // Only the first line of settings.directory in the working directory is read. A missing
        // file, an empty file or a whitespace-only line gives null. A non-blank line is returned
        // untrimmed, so surrounding spaces stay part of the path.
        if (defaultFile.exists()) {
            // try-with-resources closes the reader on every path. Read errors are printed and null
            // is returned.
            try (BufferedReader br = new BufferedReader(new FileReader(defaultFile))) {
                String check = br.readLine();
                if (check != null) {
                    if (check.trim().length() > 0) {
                        //Found an directory override
                        path = check;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return path;
    }

    public static Settings getApplicationSettings() {
        // Null until main creates the Settings object. Both window-geometry methods check for this
        // before using it.
        return applicationSettings;
    }

    /**
     * @return the network
     */
    public static Network getNetwork() {
        // Available as soon as the class is initialized, before any frame exists.
        return NETWORK;
    }

    /**
     * @return the sensorGraph
     */
    public static SensorGraph getSensorGraph() {
        // Null until the constructor runs. Its first assignment happens inside the constructor,
        // before initGUI.
        return sensorGraph;
    }

    /*=========================== MAIN APPLICATION =======================*/
    /**
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Settings directories are set before Debug, whose output below prints them. The preferences
        // file is set before the arguments are parsed, so --clean clears that file. Arguments are
        // parsed before Settings are created, so --clean and --read-only take effect first. The
        // locale is set before the window is built.
        System.out.println("Starting " + SensorGraph.class.getCanonicalName());
        // Printed with System.out because Debug is not yet initialized at this point.
        System.out.println("Default locale: " + Locale.getDefault());
        //Set settings directories
        setSettingsDirectories();
        //Initialize debugging functionality
        Debug.initialize();
        //Check Java components
        Debug.printComponentInfo();
        //Print locations of directories
        Debug.println("User name: " + SystemUtilities.getUserName(), Debug.DEBUG_MASK_EVENT_LOG);
        Debug.println("User home: " + SystemUtilities.getUserHome(), Debug.DEBUG_MASK_EVENT_LOG);
        Debug.println("User settings: " + getUserSettingsDirectory(), Debug.DEBUG_MASK_EVENT_LOG);
        Debug.println("Public folder: " + SystemUtilities.getPublicHome(), Debug.DEBUG_MASK_EVENT_LOG);
        Debug.println("Public settings: " + getPublicSettingsDirectory(), Debug.DEBUG_MASK_EVENT_LOG);
        //Sets user preferences file
        System.setProperty("java.util.prefs.PreferencesFactory", FilePreferencesFactory.class.getName());
        //Sets preferences file name and path
        System.setProperty("nl.solvotra.programmer.file", SensorGraph.getPublicSettingsDirectory() + "/prefs.xml");
        //Set all arguments
        for (int n = 0; n < args.length; n++) {
            // Arguments are matched exactly with compareTo == 0, except for the --mask: and
            // --serial-lib: prefixes. Unrecognised arguments are printed and otherwise ignored.
            // Later flags override earlier ones, so --debug:file followed by --debug:screen leaves
            // screen output.
            System.out.println("Found argument: " + args[n]);
            if (args[n].compareTo("--debug:file") == 0) {
                // The printed messages pair a second argument of 0 with file output and 1 with
                // screen output. The third argument is 0 in both cases.
                Debug.setDebug(true, 0, 0);
                System.out.println("Enabled debug output to file");
            } else if (args[n].compareTo("--debug:screen") == 0) {
                System.out.println("Enabled debug output to screen");
                Debug.setDebug(true, 1, 0);
            } else if (args[n].startsWith("--mask:")) {
                try {
                    // Exactly the four characters after "--mask:" are parsed as hex. "--mask:01ff"
                    // gives 511, and "--mask:01ff99" also gives 511. Non-hex characters, or fewer
                    // than four, set the mask to 0.
                    int mask = Integer.parseInt(args[n].substring(7, 11), 16);
                    System.out.println("Setting debug mask to " + args[n].substring(7, 11));
                    // A parsed mask replaces any earlier one. A parse failure prints the stack
                    // trace and sets the mask to 0.
                    Debug.setDebugMask(mask);
                } catch (NumberFormatException | StringIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    Debug.setDebugMask(0);
                }
            } else if (args[n].compareTo("--disable-heartbeat") == 0) {
                System.out.println("Starting without heartbeat function");
                // A static flag on ProcWatchdog, set before main creates the frame or starts any
                // process.
                ProcWatchdog.heartbeatEnabled = false;
            } else if (args[n].compareTo("--read-only") == 0) {
                System.out.println("Starting in read-only mode");
                // Set before Settings and the frame exist, so initGUI already sees it when
                // building the window title.
                DB.READONLY = true;
            } else if (args[n].compareTo("--clean") == 0) {
                System.out.println("Starting in clean mode (all user and root settings are cleared)");
                //Clean root settings
                try {
                    System.out.print("Cleaning root settings... ");
                    // Clearing happens while arguments are parsed and after the file-based
                    // preferences factory and file path are set, so it clears that file. A
                    // BackingStoreException prints FAILED and parsing continues.
                    Settings.Root.clear();
                    System.out.println("OK");
                } catch (BackingStoreException ex) {
                    System.out.println("FAILED");
                    ex.getMessage();
                }
                //Clean user settings
                try {
                    System.out.print("Cleaning user settings... ");
                    Settings.User.clear();
                    System.out.println("OK");
                } catch (BackingStoreException ex) {
                    System.out.println("FAILED");
                    ex.getMessage();
                }
            } else if (args[n].startsWith("--serial-lib:")) {
                for (ConnectionSerialPort.Library l : ConnectionSerialPort.Library.values()) {
                    // The text after the 13-character --serial-lib: prefix must equal a Library
                    // name exactly and case-sensitively. With no match the library stays unchanged
                    // and nothing is printed.
                    String argPart = args[n].substring(13);
                    if (argPart.compareTo(l.name) == 0) {
                        System.out.println("Setting serial port library to: " + l.name);
                        ConnectionSerialPort.LIBRARY = l;
                        break;
                    }
                }
            } else if (args[n].compareTo("--disable-alarm-logging") == 0) {
                System.out.println("Alarm logging disabled");
                // Set before construction, so initGUI leaves the alarm-log item out of the Tools
                // menu.
                SensorGraphFeatures.ALARM_LOGGING = false;
            } else if (args[n].compareTo("--debug-rssi") == 0) {
                System.out.println("RSSI debugging enabled");
                Debug.setRSSIDebug(true);
            } else if (args[n].compareTo("--start-debug-process") == 0) {
                System.out.println("Starts the Debug process for development");
                // Only creates the process. startSensorGraph starts it and exitWindowForm stops
                // it; without this flag both calls are skipped.
                PROC_DEBUG = new ProcDebug();
            }
        }
        //=================
        //Starting application settings
        applicationSettings = new Settings();
        // A false result is treated as no settings file. Defaults are applied and loading runs
        // once more.
        if (!applicationSettings.loadSettings()) {
            //No settings file found. Load default settings
            getApplicationSettings().setDefaultSettings();
            applicationSettings.loadSettings();
        }
        //Set dark graph flag
        DARK_GRAPHS = Settings.User.getBoolean(Settings.User.USEDARKGRAPHS.key, false);
        //Set locale
        Locale current, forced;
        current = SensorGraphLocale.getApplicationLocale();
        forced = current;
        // A null application locale means automatic: the JVM default stays in effect and is
        // logged. Otherwise the chosen locale is logged and applied.
        if (forced == null) {
            current = Locale.getDefault();
            Debug.println("Automatic locale: " + current, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
        } else {
            Debug.println("Setting locale: " + current, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
        }
        // Applied before the frame is constructed, so every component created in initGUI inherits
        // it through JComponent's default locale.
        Locale.setDefault(current);
        JComponent.setDefaultLocale(current);
        //Start sequence
        SensorGraph.sensorGraph = new SensorGraph();
        getSensorGraph().startSensorGraph();
    }

    /*
     * Set and get methods
     */
    private static void setPublicSettingsDirectory(String publicSettingsDirectory) {
        SensorGraph.SETTINGS_DIRECTORY = publicSettingsDirectory;
    }

    public static String getPublicSettingsDirectory() {
        // Empty until setSettingsDirectories runs at the start of main.
        return SETTINGS_DIRECTORY;
    }

    private static void setUserSettingsDirectory(String userSettingsDirectory) {
        SensorGraph.USER_SETTINGS_DIRECTORY = userSettingsDirectory;
    }

    public static String getUserSettingsDirectory() {
        return USER_SETTINGS_DIRECTORY;
    }

    public static DialogJob getJobDialog() {
        // Null until the frame constructor has run.
        return JOB_DIALOG;
    }

    /**
     * JXLabel extension for status bar viewing in real time a data channel.
     */
    class JLabelStatusBarDataChannel extends JXLabel implements Comparable<JLabelStatusBarDataChannel> {

        /**
         * Each label owns its own popup menu with a single Remove item.
         */
        private final JPopupMenu contextMenu;
        private final JMenuItem itemRemove;
        /**
         * The data channel represented by this label
         */
        public final DataChannel dataChannel;
        private boolean detailed;

        public JLabelStatusBarDataChannel(DataChannel dc) {
            // The cast selects the String constructor. The text stays empty until update runs,
            // which updateStatusBarDataChannels does right after adding labels.
            super((String) null);
            //Store data channel
            dataChannel = dc;
            //Set default tooltip (otherwise it won't show)
            setToolTipText("");
            //Construct popup menu
            contextMenu = new JPopupMenu();
            // Forces a heavyweight popup window instead of a lightweight one painted inside the
            // frame.
            contextMenu.setLightWeightPopupEnabled(false);
            //Remove
            itemRemove = new JMenuItem(Translation.get("remove"));
            itemRemove.setIcon(WiSensysIcon.DELETE.getImageIcon());
            itemRemove.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionRemoveFromStatusBar();
                }
            });
            // The popup is also added as a child of the label, in addition to being shown on
            // demand.
            contextMenu.add(itemRemove);
            //Add context menu to label
            add(contextMenu);
            //Add listener to catch right-click for context menu showing
            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Checked on both press and release because isPopupTrigger is true on press on
                    // some platforms and on release on others.
                    checkAndShowPopup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    checkAndShowPopup(e);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click opens the graph dialog for this label's channel. Single
                    // clicks do nothing here.
                    if (e.getClickCount() == 2) {
                        //Show Graph
                        DialogGraph.showDialogGraph(dataChannel);
                    }
                }
            });
        }

        private void actionRemoveFromStatusBar() {
            // Clears the same preference that updateStatusBarDataChannels checks, then queues a
            // rebuild on the event thread, which drops this label from the bar.
            Settings.User.setBoolean("IMPORTANT_DATA_CHANNEL_VISIBLE_" + PanelSensor.getID(dataChannel), false);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        getSensorGraph().updateStatusBarDataChannels();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        public void checkAndShowPopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                // The menu appears at the mouse position, relative to the component that received
                // the event.
                contextMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }

        public void setDetailed(boolean b) {
            // Takes effect on the next update call, not immediately.
            detailed = b;
        }

        @Override
        public int compareTo(JLabelStatusBarDataChannel other) {
            try {
                // Orders labels by their owning sensors' compareTo. Any exception, such as a
                // missing data type or sensor, makes the pair compare equal.
                return dataChannel.getDataType().getSensor().compareTo(other.dataChannel.getDataType().getSensor());
            } catch (Exception ex) {
                return 0;
            }
        }

        /**
         * Builds the label text as "sensor: sample" in detailed mode or just the sample, with "-"
         * when no value exists. The tooltip is filled only for real-time sensors with a value, and
         * the icon reflects the sensor and trip state.
         */
        public void update() {
            StringBuilder sb = new StringBuilder();
            StringBuilder st = new StringBuilder();
            RealtimeSensor s = null;
            Double value = null;
            Sensor sensor = null;
            sensor = dataChannel.getDataType().getSensor();
            // Only real-time sensors set s. For other sensor types s stays null, which leaves the
            // tooltip empty and skips the out-of-range icon.
            if (sensor instanceof RealtimeSensor) {
                //Cast to realtimesensor
                s = (RealtimeSensor) sensor;
            }
            try {
                // Any exception while reading the last equated value is treated as no value, so
                // the label shows "-".
                value = dataChannel.getLastEquatedValue();
            } catch (Exception ex) {
                //No value available
            }
            if (detailed) {
                sb.append(s).append(": ");
            }
            if (value != null) {
                // The displayed text comes from getLastSampleString. The numeric value only
                // decides whether a sample exists.
                sb.append(dataChannel.getLastSampleString());
            } else {
                sb.append("-");
            }
            //Build tooltip text
            if (value != null && s != null) {
                // The tooltip lists timestamp, sensor and channel, separated by commas. Otherwise
                // it is set to an empty string.
                st.append(Translation.get("timestamp")).append(": ").append(dataChannel.getSampleTimestampShortString()).append(", ");
                st.append(Translation.get("sensor")).append(": ").append(dataChannel.getDataType().getSensor()).append(", ");
                st.append(Translation.get("datachannel")).append(": ").append(dataChannel);
            }
            //Out of range?
            if (s != null && s.isOutOfRange()) {
                // Icon priority: out of range shows the exclamation icon, otherwise an exceeded
                // trip value shows the bell, otherwise there is no icon.
                setIcon(WiSensysIcon.EXCLAMATION.getImageIcon());
            } else {
                //Check if trip is exceeded
                if (dataChannel.isTripValueExceeded()) {
                    setIcon(WiSensysIcon.BELL.getImageIcon());
                } else {
                    setIcon(null);
                }
            }
            setText(sb.toString());
            setToolTipText(st.toString());
        }
    }

    class JLabelStatusBarEmpty extends JXLabel {

        public JLabelStatusBarEmpty() {
            // The text comes from the translation table and is shown when no data channel is
            // marked for the status bar.
            super(Translation.get("sensorgraph_statusbar_nosensors"));
            this.setForeground(Color.GRAY);
            // Derives an italic variant of the label's current font, keeping its size.
            this.setFont(getFont().deriveFont(Font.ITALIC));
        }
    }
}
