package nl.solvotra.wisensys.sensorgraph.serialsensor.proc;

import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.serialsensor.SerialSensorConfigurationSensor;
import nl.solvotra.wisensys.sensorgraph.serialsensor.io.SerialSensorIO;

/**
 * Process that is responsible for sending heartbeats to the
 * connected serialsensor.
 */
public class ProcHeartbeat implements Runnable {
	/**
	 * Pause between checks, in milliseconds. One check runs every 10 s plus however long
	 * checkConnection takes.
	 */
	public static final long SLEEP_TIME = 10000;
	protected SerialSensorConfigurationSensor sensor;
	
	protected Thread thread;
	
	public ProcHeartbeat(SerialSensorConfigurationSensor sensor)
	{
		this.sensor = sensor;
		this.thread = null;
	}
	
	public void run()
	{
		Thread thisThread = Thread.currentThread();
		
		SerialSensorConfigurationMessage response = null;
		
		while (this.thread == thisThread)
		{
			try
			{
				// Check through serialsensorIO. Doesn't matter that the
				// the checking process is 2 here, as the communication is
				// not routed through any other protocols.
				response = new SerialSensorIO(this.sensor, 2).checkConnection();
				
				if (response != null)
				{
					// ACK received, connection is OK
					Debug.println("SERIALSENSOR_WATCHDOG - Connection OK: " + response.getTimestamp() + ".", Debug.DEBUG_MASK_COMMUNICATION);
				}
				else
				{
					// No ACK. Connection is supposed to be down
					Debug.println("SERIALSENSOR_WATCHDOG - Connection DOWN.", Debug.DEBUG_MASK_COMMUNICATION);
				}
			}
			catch (Exception e) { e.printStackTrace(); }
			
			// stop() interrupts this sleep. The catch swallows it, and the loop head then sees the
			// cleared thread field and exits.
			try { Thread.sleep(SLEEP_TIME); }
			catch (InterruptedException e) {}
		}
	}
	
	public void start()
	{
		if (thread == null)
		{
			this.thread = new Thread(this, "SERIALSENSOR_WATCHDOG");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void stop()
	{
		Thread tmpThread = thread;
		thread = null;
		if (tmpThread != null)
			tmpThread.interrupt();
	}
}
