/*
 * Runs a daemon thread that reads data link packets from the sensor connection and sorts them by
 * command. Commands 64 and 65 go to the ACK/NACK queue, command 1 goes to the receive queue that
 * the message handler drains, and every other command is dropped. Every packet read, routed or
 * not, is written to the debug log.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.proc;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.serialsensor.SerialSensorConfigurationSensor;

public class ProcRx implements Runnable {
	protected SerialSensorConfigurationSensor sensor;
	
	protected Thread thread;
	
	public ProcRx(SerialSensorConfigurationSensor sensor)
	{
		this.sensor = sensor;
		this.thread = null;
	}
	
	public void run()
	{
		Thread thisThread = Thread.currentThread();
		
		DataLinkMessage rxPacket = null;
		
		while (this.thread == thisThread)
		{
			// On any exception other than an interrupt, the loop pauses 100 ms before printing the
			// error. A connection that keeps failing is therefore retried about ten times a second
			// instead of in a tight loop.
			try {
				rxPacket = sensor.getConnection().receiveDataLinkPacket();
				
				if (rxPacket != null)
				{
					// Handle the received packet. Determine what data it contains
					// and process the data.
					switch (rxPacket.getCommand())
					{
						
						// Any standard MDC ACK or NACK is to be received by any possible
						// waiting thread.
						case 64: 	
						case 65:	sensor.getRxAckNackQueue().put(rxPacket);
															break;
						
						case 1: sensor.getRxQueue().put(rxPacket);
															break;
						// Commands that are not listed fall through here and are only logged
						// below.
						default:
					}
					
					Debug.println(rxPacket.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_RX_DLE | Debug.DEBUG_MASK_USB_DEVICES);
				}
			}
			catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
			catch (Exception e) { try { Thread.sleep(100); } catch (InterruptedException ie) {} e.printStackTrace(); }
		}
	}
	
	public void start()
	{
		if (thread == null)
		{
			this.thread = new Thread(this, "SERIALSENSOR_RX");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void stop()
	{
		// Clears the field before interrupting so the run loop's identity check fails and the
		// blocking receive can be woken.
		Thread tmpThread = thread;
		thread = null;
		if (tmpThread != null)
			tmpThread.interrupt();
	}
}
