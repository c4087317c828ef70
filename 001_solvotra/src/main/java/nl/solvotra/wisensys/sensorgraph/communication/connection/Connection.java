package nl.solvotra.wisensys.sensorgraph.communication.connection;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIP;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIPSlow;
import nl.solvotra.wisensys.sensorgraph.io.configuration.IOConfiguration;

/**
 * The link (connection) that is being used to communicate. Abstract class that is
 * implemented by connection classes such as serial port and TCP/IP.
 */
public abstract class Connection {
    /** Byte type: start of text byte */
    public static final int BYTE_STX = 1;
    /** Byte type: end of text byte */
    public static final int BYTE_ETX = 2;
    /** Byte type: data byte */
    public static final int BYTE_DATA = 3;
    /** Byte type: error */
    public static final int BYTE_ERROR = 4;
    /** Byte type: none */
    public static final int BYTE_NONE = 5;

    /**
     * Pause used by getByte implementations between polls of an empty receive buffer:
     * Thread.sleep(0, 50), so 50 ns per idle poll.
     */
    public static final int SLEEP_MILLIS = 0;
    public static final int SLEEP_NANOS = 50;

    /** The connection identifier, e.g. a serial port name or an address */
    protected volatile String connectionString;
    protected boolean isOpen;
    protected int iPacketNumber;
    /**
     * Number of the last accepted data packet, used to drop duplicates; -1 means none accepted
     * yet.
     */
    protected int iPacketNumberLastReceived;
    /**
     * Last value from getByte; -1 means nothing arrived before the receive timeout.
     */
    protected int readByte;
    /**
     * True right after a lone DLE (0x10), so the next byte is read as the second half of an escape
     * pair.
     */
    protected boolean dleEsc;

    /** The maximum length of a DLE packet from start to stop including header and footer. */
    public static final int DLE_MAX_PACKET_LEN = 256;
    
    /**
     * Fair lock held while a whole frame is written, so frames from different threads never
     * interleave on the wire. ACK/NACK frames are also sent from the receive path.
     */
    private final ReentrantLock TX_LOCK = new ReentrantLock(true);

    /**
     * Constructor that doesn't actually open anything.
     * @param connectionString
     */
    public Connection(String connectionString) {
        this.isOpen = false;

        this.iPacketNumber = 0;
        // -1 so the very first data packet can never match as a duplicate.
        this.iPacketNumberLastReceived = -1;

        this.connectionString = connectionString;

        this.readByte = -1;
    }

    /** Tries to close the Connection and sets the variables to null. */
    public abstract void close();

    public String getConnectionString() {
        return this.connectionString;
    }

    /**
     * This method is used to translate the current byte we're reading to all kinds of library
     * data bytes like STX, ETX, DATA and ERROR.
     */
    private int getDLEByte() {
        // Changes dleEsc, so call it exactly once per byte read. Examples: 10 02 gives STX, 10 03
        // gives ETX, 10 10 gives one data byte 0x10.
        int returnValue = Connection.BYTE_ERROR;    // we always assume it's an error first

        if (readByte == -1) {
            // invalid or nonexistant data byte
            returnValue = Connection.BYTE_NONE;
        } else {
            // can be BYTE_STX, BYTE_ETX, BYTE_DATA or BYTE_ERROR if there's no match
            if (dleEsc) {
                dleEsc = false;

                switch (readByte) {
                    // read <DLE>-<STX> (= start of data packet)
                    case 0x02: {
                        returnValue = Connection.BYTE_STX;
                        break;
                    }
                    // read <DLE>-<ETX> (= end of data packet)
                    case 0x03: {
                        returnValue = Connection.BYTE_ETX;
                        break;
                    }
                    default: {
                        // normal data byte where the ESC byte actually held some valid data
                        returnValue = Connection.BYTE_DATA;

                        break;
                    }
                }
            } else {
                switch (readByte) {
                    // read <DLE> (= escape; the next byte decides its meaning)
                    case 0x10: {
                        dleEsc = true;
                        // A lone DLE yields BYTE_ERROR, which the receiver skips. Its meaning
                        // comes with the following byte.
                        returnValue = Connection.BYTE_ERROR;

                        break;
                    }
                    default: {
                        // normal data byte; already escaped where it was necessary
                        returnValue = Connection.BYTE_DATA;

                        break;
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Gets the next packet number.
     * @return The next packet number
     */
    public int getNextPacketNumber() {
        // Packet numbers travel as one byte, so they wrap within 0..255. The first call returns 1,
        // and 255 is followed by 0.
        this.iPacketNumber = (this.iPacketNumber + 1) & 0x000000ff;
        return this.iPacketNumber;
    }

    /** Tries to open the Connection */
    public abstract boolean open(boolean afterReset) throws CouldNotOpenConnectionException;

    /** This method has the following functionality:<br>
     * - Close the connection<br>
     * - Open the connection<br>
     * - Ensure the connection is opened before finishing this method */
    public abstract void reset() throws CouldNotOpenConnectionException;

    /**
     * Puts a byte on the port
     */
    public abstract void putByte(byte value) throws Exception;

    public abstract void flushTx();

    /**
     * Gets a byte from the Connection. Waits for 2 seconds to get data from the Connection. If no data
     * is received within 2 seconds the method returns -1 (no data).
     * @return The byte retrieved, represented by an integer
     */
    public abstract int getByte() throws Exception;


    public abstract IOConfiguration getIOConfiguration();


    @Override
    public String toString() {
        return String.valueOf(this.connectionString);
    }


    /**
     * Checks the connection to return if it's open.
     * @return Returns true if the connection is open. If not this will return false.
     */
    public boolean isOpen() {
        return this.isOpen;
    }

    /**
     * Reads until a frame with a good checksum ends or getByte times out. Frame body: ID, number,
     * data, checksum byte. Returns null on timeout, on an unknown ID, on a malformed ACK/NACK, or
     * on a duplicate data packet.
     */
    public DataLinkMessage receiveDataLinkPacket() throws NullPointerException, NoConnectionException, IOException, Exception {
        boolean loop = true;
        boolean inPacket = false;
        int checkSum = 0;
        byte[] dataBytes = new byte[DLE_MAX_PACKET_LEN];

        int packetIndex = 0;
        int packetID = 0;
        int dataIndex = 0;
        int packetNumber = 0;
        
        try {
            while (loop) {
                try {
                    // our own little DLE-protocol receiver
                    this.readByte = getByte();

                    switch (getDLEByte()) {
                        // we read <DLE>-<STX> (= start of packet)
                        case Connection.BYTE_STX: {
                            // A new STX discards any partial packet, so a lost ETX cannot merge
                            // two packets.
                            inPacket = true;
                            packetID = 0;
                            checkSum = 0;
                            packetIndex = 0;
                            dataIndex = 0;
                            packetNumber = 0;
                            
                            break;
                        }
                        // we read <DLE>-<ETX> (= end of packet)
                        case Connection.BYTE_ETX: {
                            // With a bad checksum the loop keeps running, so a resent packet can
                            // still be received. A NACK is sent only for data packets.
                            if (inPacket) {
                                // handle the packet...
                                if (checkSum == 0) {
                                    // checksum OK; acknowledge (64) if a data packet (1) was received
                                    loop = false;
                                    if (packetID == 1)
                                        transmitDataLinkPacket(new DataLinkMessage(64, packetNumber));
                                } else if (packetID == 1) {
                                    // checksum not OK; send a negative acknowledge (65) if a data packet was received
                                    transmitDataLinkPacket(new DataLinkMessage(65, packetNumber));
                                }

                                inPacket = false;
                            }

                            break;
                        }
                        // we read normal data that should be stored into the receive buffer
                        case Connection.BYTE_DATA: {
                            if (inPacket) {
                                // calculate checksum
                                checkSum ^= this.readByte;

                                // handle packet fields
                                switch (packetIndex) {
                                    // packet ID
                                    case 0: {
                                        packetID = this.readByte;
                                        break;
                                    }
                                    // packet number, which is always second, so packetIndex = 1
                                    case 1: {
                                        packetNumber = this.readByte;
                                        break;
                                    }
                                    default: {
                                        // store the data byte into the receive buffer
                                        if (packetIndex < DLE_MAX_PACKET_LEN)
                                            dataBytes[dataIndex++] = (byte) (this.readByte & 0xff);
                                        else {
                                            // current packet is too long, we're throwing it away for now...
                                            inPacket = false;
                                        }

                                        break;
                                    }
                                }

                                packetIndex++;
                            }

                            break;
                        }
                        // no more input was received
                        case Connection.BYTE_NONE: {
                            return null;
                        }
                        // an escape byte was read or nothing usable was received
                        case Connection.BYTE_ERROR:
                        default: {
                            break;
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            // build the message from the received packet type (1 = data, 64 = ACK, 65 = NACK)
            switch (packetID) {
                case 64:
                case 65: {
                    // ACK/NACK carry no payload: the single stored byte is the checksum.
                    if (dataIndex == 1)
                        return new DataLinkMessage(packetID, packetNumber);
                    
                    break;
                }
                case 1: {
                    if (dataIndex > 0) {
                        // drop the trailing checksum byte
                        byte[] packetData = this.trimBytes(dataBytes, dataIndex - 1);

                        // if packetnumber match, ignore double packet
                        if (iPacketNumberLastReceived != -1 && packetNumber == iPacketNumberLastReceived) {
                            // double packet received, ignore!
                            Debug.println("(ERROR) Received a double packet: " + packetNumber, Debug.DEBUG_MASK_PROCESS_RX_DLE);
                            return null;
                        } else iPacketNumberLastReceived = packetNumber;

                        return new DataLinkMessage(packetID, packetNumber, packetData);                        
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }

        return null;
    }

    /**
     * Builds DLE STX, ID, number, data, checksum, DLE ETX, doubling every 0x10 in the body. The
     * checksum is the XOR of the unescaped bytes. Returns false when the escaped frame exceeds 256
     * bytes.
     */
    public boolean transmitDataLinkPacket(DataLinkMessage message) throws Exception {
        try {
            // buffer holding the escaped packet bytes
            byte[] writeBuf = new byte[DLE_MAX_PACKET_LEN];
            int index = 0;

            byte messageID = (byte) message.getCommand();
            byte messageNumber = (byte) message.getPacketNumber();

            // start by writing a start of packet (STX) to the Connection
            writeBuf[index++] = (byte) 0x10; // DLE
            writeBuf[index++] = (byte) 0x02; // STX

            byte checkSum = 0;

            if (messageID == (byte) 0x10)
                writeBuf[index++] = (byte) 0x10; // ESC

            writeBuf[index++] = messageID;
            checkSum ^= messageID;

            if (messageNumber == (byte) 0x10)
                writeBuf[index++] = (byte) 0x10; // ESC

            writeBuf[index++] = messageNumber;
            checkSum ^= messageNumber;

            byte[] data = message.getData();

            // copy the data bytes, escaping DLE bytes
            for (byte b : data) {
                if (b == (byte) 0x10)
                    writeBuf[index++] = (byte) 0x10; // ESC

                writeBuf[index++] = b;
                
                checkSum ^= b;
            }

            // check if a DLE byte is included into the byte data we're going to send
            if (checkSum == (byte) 0x10)
                writeBuf[index++] = (byte) 0x10; // ESC

            // the checksum, followed by the end of packet (DLE-ETX)
            writeBuf[index++] = checkSum;
            writeBuf[index++] = (byte) 0x10;
            writeBuf[index++] = (byte) 0x03;

            // The frame is fully built before locking. An oversize frame therefore fails before
            // any byte is written.
            try {
                this.TX_LOCK.lock();
                
                // send the bytes on the stream of the Connection
                for (int i = 0; i < index; i++)
                    this.putByte(writeBuf[i]);

                // clear the output byte buffer
                this.flushTx();
            } catch (Exception e) {
                throw e;
            } finally {
                this.TX_LOCK.unlock();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        } catch (Exception e) {
            throw e;
        }

        return true;
    }
    
    /**
     * Returns the same array when newLength is not smaller than its length; otherwise it returns a
     * copy of the first newLength bytes.
     */
    private byte[] trimBytes(byte[] bytes, int newLength) {
        byte[] returnBytes = bytes;

        if (newLength < bytes.length) {
            returnBytes = new byte[newLength];

            for (int i = 0; i < newLength; i++)
                returnBytes[i] = bytes[i];
        }

        return returnBytes;
    }
    
    /**
     * Static method that creates a Connection object without opening it. The type of connection is
     * chosen from the format of the connection string.
     * @param connectionString The Connection to be created
     * @return Returns a Connection object, or null if no serial port implementation is available.
     */
    public static synchronized Connection getConnection(String connectionString) {
        Connection connection = null;

        if (ConnectionSerialPort.isValidSerialPort(connectionString)) {
            // connection string is a serial port
            Debug.println("CONNECTION-FACTORY: Found a serial port connection string: " + connectionString, Debug.DEBUG_MASK_COMMUNICATION);

            connection = ConnectionSerialPort.getSerialPort(connectionString,
                    ConnectionSerialPort.DEFAULT_BAUDRATE, ConnectionSerialPort.DEFAULT_DATABITS, ConnectionSerialPort.DEFAULT_PARITY,
                    ConnectionSerialPort.DEFAULT_STOPBITS);
        } else if (ConnectionTCPIPSlow.isValidIPAddress(connectionString)) {
            // connection string is a WAN address
            Debug.println("CONNECTION-FACTORY: Found a TCP/IP (WAN) connection string: " + connectionString, Debug.DEBUG_MASK_COMMUNICATION);

            connection = new ConnectionTCPIP(connectionString);
        } else if (ConnectionTCPIP.isValidIPAddress(connectionString)) {
            // connection string is an IP address
            Debug.println("CONNECTION-FACTORY: Found a TCP/IP (LAN) connection string: " + connectionString, Debug.DEBUG_MASK_COMMUNICATION);

            connection = new ConnectionTCPIP(connectionString);
        } else {
            Debug.println("CONNECTION-FACTORY: Found a POSSIBLE TCP/IP connection string: " + connectionString, Debug.DEBUG_MASK_COMMUNICATION);

            connection = new ConnectionTCPIP(connectionString);
        }

        return connection;
    }
}
