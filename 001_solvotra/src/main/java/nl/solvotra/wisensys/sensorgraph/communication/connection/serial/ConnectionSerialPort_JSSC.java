/*
 * Implements serial byte I/O on the jssc library for the DLE packet code in Connection, which
 * writes a packet with putByte byte by byte, then flushTx, and polls getByte for input. open,
 * close and the inherited reset all take the static LOCK_ADMINISTRATION, which every serial port
 * instance shares, so port setup and teardown never interleave; the lock is reentrant, so reset
 * can hold it while calling close and open.
 */
package nl.solvotra.wisensys.sensorgraph.communication.connection.serial;

import java.util.ArrayList;

import jssc.SerialPort;
import jssc.SerialPortList;

import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;

public class ConnectionSerialPort_JSSC extends ConnectionSerialPort {
    private volatile SerialPort serialPort = null;
	
    
    
	public ConnectionSerialPort_JSSC(String port, int baudrate, int databits, int parity, int stopbits) {
		super(port, baudrate, databits, parity, stopbits);
	}
	
	
	
	
	
	//#########################
    //##### PUBLIC METHODS ####
    //#########################
    public void close() {
    	try {
    		LOCK_ADMINISTRATION.lock();

	    	// The null check makes a repeated close a no-op; if closePort throws, the field stays
	    	// set and the exception is only printed.
	    	if (this.serialPort != null) {
	            this.serialPort.closePort();
	            this.serialPort = null;
	            this.isOpen = false;
	        }
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		LOCK_ADMINISTRATION.unlock();
    	}
    }
    
    
    public boolean open(boolean afterReset) throws CouldNotOpenConnectionException {
    	jssc.SerialPort port = null; 
    	
    	try {
    		LOCK_ADMINISTRATION.lock();
        
    		port = new jssc.SerialPort(this.connectionString);

    		port.openPort();
    		// Argument order follows jssc's setParams(baudRate, dataBits, stopBits, parity), which
    		// is why stopbits comes before parity here.
    		port.setParams(this.baudrate, this.databits, this.stopbits, this.parity);
    		// serialPort is assigned only after openPort and setParams succeed, so a failed open
    		// leaves the previous value in place.
    		this.serialPort = port;
    		// isOpen takes the library's own state instead of being set to true unconditionally.
    		this.isOpen = this.serialPort.isOpened();
    	} catch (Exception e) {
    		throw new CouldNotOpenConnectionException(e.getMessage());
    	} finally {
    		LOCK_ADMINISTRATION.unlock();
    	}
    	
    	return this.isOpen;
    }
    
    
    
    public int getByte() throws Exception {
        // 2000 ms times 1,000,000 gives a deadline 2,000,000,000 ns ahead on the monotonic
        // nanoTime clock.
        long timeout = System.nanoTime() + RX_TIMEOUT * 1000000L;        
        int returnValue = -1;

        try {
	        while (System.nanoTime() < timeout) {
	            // Checking the buffer count first keeps the read from blocking, so the deadline
	            // holds. If the port was never opened, serialPort is null and the exception
	            // reaches the caller.
	            if (this.serialPort.getInputBufferBytesCount() > 0) {
	            	returnValue = this.serialPort.readIntArray(1)[0];
	            	
	                break;
	            } else Thread.sleep(SLEEP_MILLIS, SLEEP_NANOS);
	        }
        } catch (Exception e) {
        	throw e;
        }
        
        // -1 after a timeout is mapped to BYTE_NONE by getDLEByte, and receiveDataLinkPacket then
        // returns null.
        return returnValue;
    }
    
    
    
    public void putByte(byte value) throws Exception {
    	try {
    		if (this.serialPort != null)
    			this.serialPort.writeByte(value);
    	} catch (Exception e) {
    		throw e;
    	}
    }
    
    
    public void flushTx() {
		try {
			if (this.serialPort != null)
				this.serialPort.purgePort(SerialPort.PURGE_TXABORT);
		} catch (Exception e) {
			// ignored
		}
	}
    

    public static synchronized ArrayList<String> listSerialPorts() {
    	String[] portNames = SerialPortList.getPortNames();
    	ArrayList<String> portList = new ArrayList<String>();
        
        for (String port : portNames)
            portList.add(port);

        return portList;
    }
}
