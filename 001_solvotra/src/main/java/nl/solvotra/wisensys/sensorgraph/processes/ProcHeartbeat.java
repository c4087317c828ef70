/*
 * Sends a heartbeat indication from the host to its base device every five seconds on a
 * maximum-priority daemon thread, retrying after one second when sending throws. No heartbeat is
 * sent while the base has no device address. Stopping clears the thread field, and the loop ends
 * at its next check, after the current sleep.
 */
package nl.solvotra.wisensys.sensorgraph.processes;

import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;

public class ProcHeartbeat implements Runnable {
	public static final long HEARTBEAT_DELAY_AFTER_ERROR = 1000;
	
	public static final long HEARTBEAT_DELAY = 1000 * 5;
	
	public final HostDevice base;
	
	/**
	 * Volatile so the null written by stop is seen by the running loop.
	 */
	private volatile Thread process = null;
	
	public ProcHeartbeat(final HostDevice base) {
		this.base = base;
	}
	
	@Override
	public void run() {
		Thread thisThread = Thread.currentThread();
		HostDeviceIO io = null;
		long delay = HEARTBEAT_DELAY;
		
		while (process == thisThread) {
			// Reset each pass so the short error delay lasts only one round.
			delay = HEARTBEAT_DELAY;
			
			try {
				
				if (base.getBaseDeviceAddress() != null) {
					io = HostDeviceIO.createHostDeviceIO(base.getBaseIOQueue(), 2, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
					io.setTimeOut(0);
					io.sendHeartbeatIndication();
					Debug.println("PING: Heartbeat sent to " + base.getFriendlyName(), Debug.DEBUG_MASK_COMMUNICATION);
				}
			}
			catch (Exception e) {
				Debug.println("PING: Could not send heartbeat to " + base.getFriendlyName(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_COMMUNICATION);
				delay = HEARTBEAT_DELAY_AFTER_ERROR;
			}
			
			try {
				Thread.sleep(delay);
			}
			catch (Exception e) {}
		}
	}
	
	public void start() {
		if (process == null) {
			process = new Thread(this, "HEARTBEAT");
			process.setDaemon(true);
			process.setPriority(Thread.MAX_PRIORITY);
			process.start();
		}
	}
	
	public void stop() {
		process = null;
	}
}
