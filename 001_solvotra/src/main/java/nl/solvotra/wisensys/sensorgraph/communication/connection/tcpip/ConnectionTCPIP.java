package nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;
import nl.solvotra.wisensys.sensorgraph.communication.connection.NoConnectionException;
import nl.solvotra.wisensys.sensorgraph.io.configuration.IOConfiguration;

/**
 * Class represents a TCP/IP Connection to a host device on the local network. The connection
 * string is "host" or "host:port"; without a port DEFAULT_PORT is used.
 */
public class ConnectionTCPIP extends Connection {
    /**
     * Used when the connection string names no port. The code names no TCP port anywhere, so the
     * port of the UDP base station search (BasestationDetector) is taken.
     */
    public static final int DEFAULT_PORT = 708;
    /**
     * Anchored: four decimal parts of 0..255, optionally followed by ":port", e.g. "192.168.1.20"
     * or "192.168.1.20:708".
     */
    public static final String REGEX_IP_ADDRESS = "^((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])(:[0-9]{1,5})?$";
    /**
     * In milliseconds, the same as for serial ports: getByte returns -1 when nothing arrives
     * within it.
     */
    public static final int RX_TIMEOUT = 2000;

    /**
     * Volatile so reader and writer threads see the socket set or cleared by open and close.
     */
    private volatile Socket socket = null;
    private volatile BufferedInputStream inputStream;
    private volatile BufferedOutputStream outputStream;

    /**
     * Constructor that doesn't actually open anything.
     * @param connectionString "host" or "host:port"
     */
    public ConnectionTCPIP(String connectionString) {
        super(connectionString);
    }

    /** Closes the socket; calling it again, or before open, does nothing. */
    public synchronized void close() {
        Socket s = this.socket;

        this.socket = null;
        this.inputStream = null;
        this.outputStream = null;
        this.isOpen = false;

        if (s != null) {
            try {
                // A getByte blocked on this socket ends with an exception.
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Connects to the host, closing a socket that is still open first. */
    public synchronized boolean open(boolean afterReset) throws CouldNotOpenConnectionException {
        String host = this.connectionString;
        int port = DEFAULT_PORT;
        int colon = host.lastIndexOf(':');

        this.close();

        try {
            // Only one colon counts as "host:port".
            if (colon > 0 && colon == host.indexOf(':')) {
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            }

            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), getIOConfiguration().applicationTimeout);
            s.setSoTimeout(RX_TIMEOUT);
            s.setTcpNoDelay(true);

            this.inputStream = new BufferedInputStream(s.getInputStream());
            this.outputStream = new BufferedOutputStream(s.getOutputStream());
            this.socket = s;
            this.isOpen = true;
        } catch (Exception e) {
            throw new CouldNotOpenConnectionException(e.getMessage());
        }

        return this.isOpen;
    }

    /** Closes the socket, then connects again. */
    public synchronized void reset() throws CouldNotOpenConnectionException {
        Debug.println("CONNECTION: Resetting TCP/IP connection -> " + connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);

        this.close();

        if (this.open(true)) {
            Debug.println("CONNECTION: Connection has been reset -> " + connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
        } else Debug.println("CONNECTION: Connection could not be reset -> " + connectionString, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
    }

    /**
     * Writes into the buffer; bytes reach the host on flushTx.
     */
    public void putByte(byte value) throws Exception {
        BufferedOutputStream output = this.outputStream;

        if (output == null)
            throw new NoConnectionException();

        output.write(value);
    }

    public void flushTx() {
        try {
            this.outputStream.flush();
        } catch (Exception e) {
            // ignored, like a flush before open
        }
    }

    /**
     * Waits at most RX_TIMEOUT for a byte and returns -1 when none arrives. Throws when the
     * connection is not open, and closes it when the host has closed its end.
     */
    public int getByte() throws Exception {
        BufferedInputStream input = this.inputStream;
        int returnValue = -1;

        if (input == null)
            throw new NoConnectionException();

        try {
            returnValue = input.read();
        } catch (SocketTimeoutException e) {
            return -1;
        }

        if (returnValue == -1) {
            this.close();
            throw new IOException("Connection closed by " + connectionString);
        }

        return returnValue;
    }

    public IOConfiguration getIOConfiguration() {
        return IOConfiguration.LAN;
    }

    /**
     * Checks if a given String is an IPv4 address, optionally with ":port".
     * @param address The string to check; null gives false
     * @return Whether the string matches REGEX_IP_ADDRESS
     */
    public static boolean isValidIPAddress(String address) {
        return address != null && Pattern.compile(REGEX_IP_ADDRESS).matcher(address).find();
    }
}
