/*
 * Implements serial byte I/O on the NRJavaSerial library for the DLE packet code in Connection.
 * open wraps the port's streams in buffers, putByte writes into the output buffer, and flushTx
 * pushes those bytes out once a whole packet is written. getByte polls the input stream until a
 * two-second deadline. open and close hold the static LOCK_ADMINISTRATION, which all serial ports
 * share.
 */
package nl.solvotra.wisensys.sensorgraph.communication.connection.serial;

import gnu.io.NRSerialPort;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;

public class ConnectionSerialPort_NRJavaSerial extends ConnectionSerialPort {
	private NRSerialPort serialPort = null;
    private BufferedInputStream inputStream;
    private BufferedOutputStream outputStream;

	
	public ConnectionSerialPort_NRJavaSerial(String port, int baudrate, int databits, int parity, int stopbits) {
		super(port, baudrate, databits, parity, stopbits);
	}
	
	
	
	//#########################
    //##### PUBLIC METHODS ####
    //#########################
    public void close() {
    	// The fields are copied to locals because the anonymous Runnables below can only capture
    	// effectively final variables. The locals also keep the streams reachable after the fields
    	// are cleared.
    	NRSerialPort port = this.serialPort;
    	BufferedInputStream input = this.inputStream;
    	BufferedOutputStream output = this.outputStream;
    	
    	Future<?> future = null;
    	Object result = null;

    	// The guard is isOpen, not a null port, so calling close after a failed open does nothing.
    	if (isOpen) {    		
    		try {
    			LOCK_ADMINISTRATION.lock();
	    		// Each close step runs on the shared executor, and the caller waits at most 1000
	    		// ms for it. A hanging native close then costs about a second per step, three
	    		// seconds at most, instead of blocking forever. A timeout is printed and the next
	    		// step still runs.
	    		future = SensorGraph.EXECUTOR_SERVICE_MULTI.submit(new Runnable() {
	            	@Override
	            	public void run() {
	            		try {
	            			input.close();
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
	            	}
	            });
	    		
	    		try {
	    			result = future.get(1000, TimeUnit.MILLISECONDS);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		
	        	future = SensorGraph.EXECUTOR_SERVICE_MULTI.submit(new Runnable() {
	            	@Override
	            	public void run() {
	            		try {
	            			output.close();
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
	            	}
	            });
	        	
	    		try {
	    			result = future.get(1000, TimeUnit.MILLISECONDS);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		
	    		future = SensorGraph.EXECUTOR_SERVICE_MULTI.submit(new Runnable() {
	            	@Override
	            	public void run() {
	            		try {
	            			port.disconnect();
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
	            	}
	            });
	        	
	    		try {
	    			result = future.get(1000, TimeUnit.MILLISECONDS);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		
	    		// A Runnable's future completes with null, so this prints null; failures show only
	    		// in the printed stack traces.
	    		Debug.println("Connection close result: " + result, Debug.DEBUG_MASK_COMMUNICATION);
	
	            // The fields are cleared even when a step timed out, so the instance can be opened
	            // again.
	            this.inputStream = null;
	            this.outputStream = null;
	
	            this.serialPort = null;
	            this.isOpen = false;
    		} finally {
    			LOCK_ADMINISTRATION.unlock();
    		}
    	}
    }
    
    
    public boolean open(boolean afterReset) throws CouldNotOpenConnectionException {
    	try {
    		LOCK_ADMINISTRATION.lock();
   
			this.serialPort = new NRSerialPort(this.connectionString, this.baudrate);
			this.inputStream = new BufferedInputStream(this.serialPort.getInputStream());
			// Because of the buffering, written bytes reach the port only when flushTx runs.
			this.outputStream = new BufferedOutputStream(this.serialPort.getOutputStream());
			
			// isOpen becomes true only once both streams exist. Any exception leaves it unchanged
			// and is rethrown wrapped, keeping its message.
			this.isOpen = true;
    	} catch (Exception e) {
    		throw new CouldNotOpenConnectionException(e.getMessage());
    	} finally {
    		LOCK_ADMINISTRATION.unlock();
    	}
    	
    	return this.isOpen;
    }
    
    
    public int getByte() throws Exception {
        long timeout = System.nanoTime() + RX_TIMEOUT * 1000000L;
        int returnValue = -1;

        try {
	        while (System.nanoTime() < timeout) {
	        	// After close, inputStream is null, so the loop waits out the full two-second
	        	// deadline and returns -1.
	        	if (inputStream != null && inputStream.available() > 0) {
	        		// read yields 0 to 255, or -1 at end of stream, which the caller treats like a
	        		// timeout.
	        		returnValue = inputStream.read();
	        		
	        		break;
	        	} else Thread.sleep(SLEEP_MILLIS, SLEEP_NANOS);
	        }
        } catch (Exception e) {
        	throw e;
        }
        
        return returnValue;
    }
    
    
    
    public void putByte(byte value) throws Exception {
    	try {
    		// With no stream, the byte is dropped without an error.
    		if (this.outputStream != null)
    			this.outputStream.write(value);
    	} catch (Exception e) {
    		throw e;
    	}
    }
    
    
    public void flushTx() {
		try {
			// There is no null check here: after close, the NullPointerException is caught and
			// ignored like any other flush failure.
			this.outputStream.flush();
		} catch (Exception e) {
			// ignored
		}
	}
    

    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<String> listSerialPorts() {
        ArrayList<String> portList = new ArrayList<String>();

    	try {
    		// The raw Set is cast through the raw type to Set<String>; an exception leaves the
    		// list empty or partly filled.
    		for (String port : (Set<String>) (Set) NRSerialPort.getAvailableSerialPorts())
                portList.add(port);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        return portList;
    }
}
