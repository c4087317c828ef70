package nl.solvotra.wisensys.sensorgraph.communication.connection.serial;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;
import nl.solvotra.wisensys.sensorgraph.io.configuration.IOConfiguration;

/**
 * Class represents a serial port Connection.
 */
public abstract class ConnectionSerialPort extends Connection {
    /**
     * Also the fallback for unknown names in getByName.
     */
    public static final Library DEFAULT_LIBRARY;
    /**
     * Anchored and case-sensitive: "COM3" and "/dev/ttyUSB0" match, but "com3", "COM" and "COM3a"
     * do not.
     */
    public static final String REGEX_SERIAL_PORT = "^(COM[0-9]+|/dev/tty[A-Za-z]*[0-9]+)$";
    
    /**
     * Read on each call of listSerialPorts and getSerialPort. Changing it affects only ports
     * created afterwards.
     */
    public static Library LIBRARY;
    
    static {
        DEFAULT_LIBRARY = Library.JSCC;
        LIBRARY = DEFAULT_LIBRARY;
    }
    
    /**
     * In milliseconds. getByte turns it into a nanoTime deadline: 2000 * 1000000L = 2e9 ns, and
     * the L keeps the product in long.
     */
    public static final int RX_TIMEOUT = 2000;
    public static final int DEFAULT_BAUDRATE = 115200;
    public static final int DEFAULT_DATABITS = 8;
    public static final int DEFAULT_PARITY = 0;
    public static final int DEFAULT_STOPBITS = 1;
    
    protected final int baudrate;
    protected final int databits;
    protected final int parity;
    protected final int stopbits;
    
    /**
     * Static and shared: open, close and reset of all serial ports run one at a time. Being
     * reentrant lets reset call close and open, which lock it again.
     */
    protected static final ReentrantLock LOCK_ADMINISTRATION = new ReentrantLock(true);

    /**
     * Constructor that doesn't actually open anything.
     * @param device
     * @param baudrate
     * @param databits
     * @param parity
     * @param stopbits
     */
    public ConnectionSerialPort(String device, int baudrate, int databits, int parity, int stopbits) {
        super(device);

        this.baudrate = baudrate;
        this.databits = databits;
        this.parity = parity;
        this.stopbits = stopbits;
    }

    /** Tries to close the Connection and sets the variables to null. */
    public abstract void close();

    /** Tries to open the Connection */
    public abstract boolean open(boolean afterReset) throws CouldNotOpenConnectionException;

    /** Closes the serial port, the re-opens it. */
    public final void reset() throws CouldNotOpenConnectionException {
    	// The lock is held across close and open, so no other port administration runs between
    	// them. A failing open still releases it.
    	Debug.println("CONNECTION: Resetting serial port -> "+connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
    	
    	try {
    		LOCK_ADMINISTRATION.lock();

    		this.close();
        	
        	if (this.open(true)) {
        		Debug.println("CONNECTION: Connection has been reset -> " + connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
        	} else Debug.println("CONNECTION: Connection could not be reset -> " + connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
    	} finally {
    		LOCK_ADMINISTRATION.unlock();
    	}
    }

    /**
     * Gets a byte from the port. Waits for 2 seconds to get data from the port. If no data
     * is received within 2 seconds the method returns -1 (no data).
     * @return The byte retrieved, represented by an integer
     */
    public abstract int getByte() throws Exception;
    
    /**
     * Puts a byte on the port
     */
    public abstract void putByte(byte value) throws Exception;
    
    public IOConfiguration getIOConfiguration() {
		return IOConfiguration.SERIAL;
	}

	/**
	 * Checks if a given String port is valid.
	 * @param port The port string on which to check if is a valid serial port
	 * @return Returns whether or not the port is valid by checking if it consists of COM
	 * or /dev/tty (and letters) followed by one or more digits.
	 */
	public static boolean isValidSerialPort(String port) {
		return Pattern.compile(ConnectionSerialPort.REGEX_SERIAL_PORT).matcher(port).find();
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<String> listSerialPorts() {
		switch (ConnectionSerialPort.LIBRARY) {
			case JSCC: return ConnectionSerialPort_JSSC.listSerialPorts();
			case NRJAVASERIAL: return ConnectionSerialPort_NRJavaSerial.listSerialPorts();
			default: return new ArrayList();
		}
	}
	
	public static ConnectionSerialPort getSerialPort(String port, int baudrate, int databits, int parity, int stopbits) {
		switch (ConnectionSerialPort.LIBRARY) {
			case NRJAVASERIAL: return getSerialPort_NRJavaSerial(port, baudrate, databits, parity, stopbits);
			case JSCC: return getSerialPort_JSSC(port, baudrate, databits, parity, stopbits);
		}
			
		// Reached only when LIBRARY matches no case.
		return null;
	}
	
	public static ConnectionSerialPort_NRJavaSerial getSerialPort_NRJavaSerial(String port, int baudrate, int databits, int parity, int stopbits) {
		return new ConnectionSerialPort_NRJavaSerial(port, baudrate, databits, parity, stopbits);
	}
	
	public static ConnectionSerialPort_JSSC getSerialPort_JSSC(String port, int baudrate, int databits, int parity, int stopbits) {
		return new ConnectionSerialPort_JSSC(port, baudrate, databits, parity, stopbits);
	}
	
	public enum Library {
		NRJAVASERIAL("nrjavaserial"),
		JSCC("jscc");
		
		public final String name;
		
		private Library(String name) {
			this.name = name;
		}
		
		/**
		 * Unknown names give DEFAULT_LIBRARY instead of failing.
		 */
		public Library getByName(String name) {
			Library library = ConnectionSerialPort.DEFAULT_LIBRARY;
			for (Library l : Library.values()) {
				if (l.name.equals(name)) {
					library = l;
					break;
				}
			}
			
			return library;
		}
	}
}
