package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.io.PrintStream;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import nl.solvotra.utilities.SystemUtilities;

import org.jfree.JCommon;
import org.jfree.chart.JFreeChart;

/**
 * Methods to maintain debug information.
 *
 */
public class Debug {

    /**
     * Separates the columns of each RSSI line, e.g. "<device address>;-72" for an RSSI of -72.
     */
    public static final String COLUMN_SEPARATOR = ";";
	/**
	 * Maximum log file size.
	 */
	public static final int FILE_SIZE = 10 * 1024 * 1024;
	
    /**
     * Number of debug log files.
     */
    public static final int DEBUG_FILE_COUNT = 1000;
    
    /**
     * Number of error log files.
     */
    public static final int ERROR_FILE_COUNT = 3;
    
    /**
     * Number of events log files.
     */
    public static final int EVENTS_FILE_COUNT = 3;
    
    /**
     * Name of directory where debug files should stored.
     */
    public static final String DEBUG_DIR = SystemUtilities.getPublicHome() + "/" + SensorGraphFlags.BRANDING.appFolder + "/debug";

    
    /**
     * Flag that indicates whether to log debugging information or not.
     */
    private static boolean bDebug = false;
    
    /*
     * Flag that indicates whether to log RSSI information or not.
     */
    private static boolean bRssiDebug = false;
	
    /**
     * Debug mask to write information from GUI to debug stream.
     */
    public static final int DEBUG_MASK_GUI = 			        0x00000001;

    /**
     * Debug mask to write information from process DISCOVER to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_DISCOVER = 		0x00000002;

    /**
     * Debug mask to write information from process QUIET DISCOVER to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_QUIET_DISCOVER=0x00000002;

    
    /**
     * Debug mask to write information from process GENERAL to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_GENERAL = 		0x00000004;
    
    
    /**
     * Debug mask to write information from process Main to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_MAIN =           0x00000008;
    
    
    /** 
     * Debug mask to write information from process RX DLE to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_RX_DLE = 		0x00000010;
    
    /**
     * Debug mask to write information from process TX DLE to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_TX_DLE           = 0x00000020;
    
    /**
     * Debug mask to write information from process PAIRING to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_PAIRING          = 0x00000040;
    
    /**
     * Debug mask to write information from process LOG to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_LOG              = 0x00000080;

    /*
     * Debug mask to write information from Event Log to events log stream.
     */
    
    public static final int DEBUG_MASK_EVENT_LOG                = 0x00000100;
    
    /**
     * Debug mask to write information from Database to debug stream
     */
    public static final int DEBUG_MASK_DB                       = 0x00000200;
    
    /**
     * Debug mask to write information from Communication to debug stream
     */
    public static final int DEBUG_MASK_COMMUNICATION            = 0x00000400;

    /**
     * Debug mask to write information from Plugins to debug stream
     */
    public static final int DEBUG_MASK_PLUGINS                  = 0x00000800;


    /**
     * Debug mask to write information from process Application RX to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_RX_APP =         0x00001000;

    /**
     * Debug mask to write information from process Application TX to debug stream.
     */
    public static final int DEBUG_MASK_PROCESS_TX_APP =         0x00002000;

    /**
     * Debug mask to include all USB devices when fetching DLE logging.
     */
    public static final int DEBUG_MASK_USB_DEVICES =            0x00004000;

        
    /**
     * Debug mask that controls messages from various sources.
     */
    private static int iDebugMask = 0;
	
    /**
     * Debug output mode. Either screen or file.
     */
    private static int iDebugOutputMode = Debug.OUTPUT_TO_SCREEN;
    
    /**
     * Debug message target OUTPUT TO FILE.
     */
    public static final int OUTPUT_TO_FILE = 0;
    
    /**
     * Debug message target OUTPUT TO SCREEN.
     */
    public static final int OUTPUT_TO_SCREEN = 1;
    
	// Error logger.
	private static final Logger errorLogger = Logger.getLogger("errors");

	// Event logger.
	private static final Logger eventLogger = Logger.getLogger("events");

	// Actual debug logger.
	private static final Logger debugLogger = Logger.getLogger("debug");

	// RSSI debug logger.
    private static final Logger rssiDebugLogger = Logger.getLogger("rssi-debug");
    
    // These fields are used to close the debug logger when finished.
    private static FileHandler debugLoggerHandler = null;
    
    /**
     * Stored so the destroy methods close and remove exactly the handler they added. The errors
     * and events handlers are not stored and are never closed here.
     */
    private static FileHandler rssiDebugLoggerHandler = null;

	/**
	 * Returns the current debug mask
	 * 
	 * @return Debug bitmask.
	 */
	public static int getDebugMask() {
	    return iDebugMask;
	}
	
	/**
	 * Returns the current debug output mode.
	 * 
	 * @return Debug output mode.
	 */
	public static int getDebugOutputMode() {
	    return iDebugOutputMode;
	}
	
	/**
	 * Returns the message prefix for a debug type.
	 * 
	 * @param i Debug type.
	 * @return Prefix, or an empty string for types without one.
	 */
	private static String getDebugString(int i) {
	    // The switch matches the type exactly. A combined type such as GUI | MAIN gets an empty
	    // prefix, and so does a mask with no case here (LOG, DB, communication, plug-ins, USB
	    // devices, event log).
	    String s = "";

	    switch (i) {
	    case DEBUG_MASK_GUI:
	        s = s + "DEBUG GUI      --> ";
	        break;
	    case DEBUG_MASK_PROCESS_DISCOVER:
	        s = s + "DEBUG DISCOVER --> ";
	        break;
        case DEBUG_MASK_PROCESS_GENERAL:
            s = s + "DEBUG GENERAL  --> ";
            break;
        case DEBUG_MASK_PROCESS_MAIN:
            s = s + "DEBUG MAIN     --> ";
            break;
        case DEBUG_MASK_PROCESS_PAIRING:
            s = s + "DEBUG PAIRING  --> ";
            break;
        case DEBUG_MASK_PROCESS_RX_APP:
            s = s + "DEBUG RX PROTO --> ";
            break;
        case DEBUG_MASK_PROCESS_RX_DLE:
            s = s + "DEBUG RX DLE   --> ";
            break;
        case DEBUG_MASK_PROCESS_TX_APP:
            s = s + "DEBUG TX PROTO --> ";
            break;
        case DEBUG_MASK_PROCESS_TX_DLE:
            s = s + "DEBUG TX DLE   --> ";
            break;
        default:
            break;
	    }

	    return s;
	}
	
	/**
	 * Returns the enabled status.
	 * 
	 * @return True in case of enabled else false.
	 */
	public static boolean isDebugEnabled() {
	    return bDebug;
	}
	
	/**
	 * Returns the enabled status of RSSI debug.
	 * 
	 * @return True in case of enabled else false.
	 */
	public static boolean isRssiDebugEnabled() {
	    return bRssiDebug;
	}
	
    /**
     * Writes information to the debug stream.
     * 
     * @param msg
     *            The actual debug message.
     * @param iDebugType
     *            The kind of debug information.
     */
    public static synchronized void print(final String msg, final int iDebugType) {
        
        // Event messages always go to the events log.
        if ((iDebugType & DEBUG_MASK_EVENT_LOG) == DEBUG_MASK_EVENT_LOG) {
            // This happens whether or not bDebug is set. A type that combines the event bit with
            // other bits can also reach the debug log below.
            eventLogger.info(msg);
    
        }
        
        if (bDebug) {
            // A message is written when any of its bits is in the mask. A mask of 0 suppresses all
            // debug output even while bDebug is true.
            if ((iDebugMask & iDebugType)!= 0) {
                debugLogger.info(getDebugString(iDebugType) + msg);

                // OUTPUT_TO_FILE is 0, so in file mode this test fails and nothing is echoed. The
                // debug logger above receives the message in both modes.
                if ((iDebugOutputMode & Debug.OUTPUT_TO_SCREEN) == Debug.OUTPUT_TO_SCREEN) {
                    System.out.print(getDebugString(iDebugType) + msg + "\n");
                }
                
            }
        }
    }

    /**
     * Logs a RSSI value for a specific sensor.
     * 
     * @param sensor
     * @param rssi
     */
    public static synchronized void rssi(final RealtimeSensor sensor, final int rssi) {
    	// Nothing is written unless setRSSIDebug(true) was called. While it is on, sensor must not
    	// be null, because its address is read.
    	if (bRssiDebug) {
	        final StringBuilder sb = new StringBuilder();
	        sb.append(sensor.getDeviceAddress()).append(COLUMN_SEPARATOR);
	        sb.append(rssi);
	        rssiDebugLogger.info(sb.toString());
    	}
    }
    
    /**
     * Writes information about all components in this application to the log file. 
     */
    public static void printComponentInfo() {
        // These records go to the events log. Before initializeEventOutput has run, they reach the
        // parent (console) handlers instead.
        final Logger logger = eventLogger;
        logger.info("SensorGraph version: " + SensorGraphFlags.SOFTWARE_VERSION);
        logger.info("SensorGraph product ID: PR040701");
        logger.info(JCommon.INFO.getName() + " version: " + JCommon.INFO.getVersion());
        logger.info(JFreeChart.INFO.getName() + " version: " + JFreeChart.INFO.getVersion());
    }
    
	/**
	 * Writes information to the debug stream.
	 * 
	 * @param strDebugMsg
	 *            The actual debug message.
	 * @param iDebugType
	 *            The kind of debug information.
	 */
	public static void println(String strDebugMsg, int iDebugType) {
	    print(strDebugMsg, iDebugType);
	}

	/**
	 * Sets the debug flag.
	 * 
	 * @param debug
	 *            New value for the debug flag.
	 * @param iDebugMode
	 *            Debug output mode (file or screen).
	 * @param iDebugBitmask
	 *            Sub debug levels.
	 */
	public static void setDebug(final boolean debug,
	                            final int iDebugMode,
	                            final int iDebugBitmask) {
		// All three fields are set before the file is opened or closed, so print() uses the new
		// mask and mode at once.
		bDebug = debug;
		iDebugOutputMode = iDebugMode;
		iDebugMask = iDebugBitmask;
		
		// Enabling again reopens the file, because initializeDebugOutput first closes the previous
		// handler.
		if (bDebug) {
    		initializeDebugOutput();
    	}
    	else {
    		destroyDebugOutput();
    	}
	}
	
	/**
	 * Sets the RSSI debug flag.
	 * 
	 * @param rssiDebug
	 */
	public static void setRSSIDebug(final boolean rssiDebug) {
		bRssiDebug = rssiDebug;
		
		// Same pattern as setDebug: enabling again replaces the open RSSI file.
		if (bRssiDebug) {
    		initializeRssiDebugOutput();
    	}
    	else {
    		destroyRssiDebugOutput();
    	}
	}
	
	/**
	 * Sets the debug bitmask.
	 * 
	 * @param iDebugBitmask
	 *            Debug bitmask to show.
	 */
	public static void setDebugMask(int iDebugBitmask) {
		// Changes only the mask. The output mode and any open debug file stay as they are.
		Debug.iDebugMask = iDebugBitmask;
	}
	
	/**
	 * Initializes the error file stream.
	 */
	public static void initializeErrorOutput() {
		try {
	        // Each call adds another handler that is not stored for removal, so this is meant to
	        // run once.
	        final FileHandler handler = new FileHandler(DEBUG_DIR + "/errors.%g.%u.log", FILE_SIZE, ERROR_FILE_COUNT);
		    handler.setFormatter(new DebugFormatter());
		    errorLogger.addHandler(handler);
		    // Keeps error records from also reaching the root console handler.
		    errorLogger.setUseParentHandlers(false);
		    // From here on, everything written to System.err, including printStackTrace output,
		    // becomes SEVERE records in the errors log.
		    DebugOutputStream os = new DebugOutputStream(errorLogger);
		    System.setErr(new PrintStream(os, true));
		}
		catch (Exception e) {
			// If opening fails, System.err is not redirected and this trace goes to the console.
			e.printStackTrace();
		}
	}
	
    /**
     * Initializes the events file stream.
     */
    public static void initializeEventOutput() {
        try {
            final FileHandler handler = new FileHandler(DEBUG_DIR + "/events.%g.%u.log", Debug.FILE_SIZE, EVENTS_FILE_COUNT);
            handler.setFormatter(new DebugFormatter());
            eventLogger.addHandler(handler);
            eventLogger.setUseParentHandlers(false);
        }
        catch (Exception e) {
            // initialize() redirects System.err before calling this, so this trace lands in the
            // errors log.
            e.printStackTrace();
        }
    }

	/**
	 * Initializes the debug file stream.
	 */
	public synchronized static void initializeDebugOutput() {
		try {
		    // Closes any handler from an earlier call, so handlers do not pile up on the logger
		    // and the old file is released.
		    destroyDebugOutput();
		    // Files rotate at FILE_SIZE = 10 × 1024 × 1024 = 10,485,760 bytes. With 1000
		    // generations the debug logs can reach about 10 GB. %g is the generation number; %u is
		    // a number FileHandler adds to avoid clashing with a file already in use.
		    final FileHandler handler = new FileHandler(DEBUG_DIR + "/debug.%g.%u.log", Debug.FILE_SIZE, Debug.DEBUG_FILE_COUNT);
		    handler.setFormatter(new DebugFormatter());
		    debugLogger.addHandler(handler);
		    debugLogger.setUseParentHandlers(false);
		    debugLoggerHandler = handler;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops writing debug information and close file streams.
	 */
	public synchronized static void destroyDebugOutput() {
		final Logger logger = debugLogger;
		// debugLoggerHandler is not cleared here, so it keeps referring to the closed handler
		// until the next initializeDebugOutput.
		final FileHandler handler = debugLoggerHandler;
		
		try {
		    if (handler != null) {
		        // Flushing before close writes out buffered records. Removing the handler
		        // afterwards stops the logger from using the closed handler.
		        handler.flush();
		        handler.close();
		        logger.removeHandler(handler);
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Initializes RSSI debug.
	 */
	public synchronized static void initializeRssiDebugOutput() {
		try {
		    destroyRssiDebugOutput();
		    // Uses the same size and file-count limits as the debug log, but RssiDebugFormatter
		    // lays out its lines.
		    final FileHandler handler = new FileHandler(DEBUG_DIR + "/rssi-debug.%g.%u.log", Debug.FILE_SIZE, Debug.DEBUG_FILE_COUNT);
		    handler.setFormatter(new RssiDebugFormatter());
		    rssiDebugLogger.addHandler(handler);
		    rssiDebugLogger.setUseParentHandlers(false);
		    rssiDebugLoggerHandler = handler;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clean up RSSI debug stuff.
	 */
	public synchronized static void destroyRssiDebugOutput() {
	    final Logger logger = rssiDebugLogger;
        final FileHandler handler = rssiDebugLoggerHandler;
        
        try {
            if (handler != null) {
            	handler.flush();
            	handler.close();
            	logger.removeHandler(handler);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Should be called as soon as possible to get all initialization
	 * stuff handled.
	 */
	public static void initialize() {
	    // Order matters. The directory must exist before any FileHandler opens a file in it.
	    // Errors output is set up before events, so a failure opening the events file is written
	    // to the errors log.
	    createDirectoryIfNeeded();
	    initializeErrorOutput();
	    initializeEventOutput();

	}
	
    /**
     * Creates a directory for the debug files if it does not exist.
     */
    private static void createDirectoryIfNeeded() {
        final File dir = new File(DEBUG_DIR);

        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                // The dialog has no parent window. Startup continues, and the FileHandler
                // constructors that follow then fail and print their stack traces.
                JOptionPane.showMessageDialog(null, "Could not create application log directory in '" + DEBUG_DIR + "'.", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
	

}
