/*
 * Runs a background thread that drains the sensor's received-message queue and dispatches each
 * message by process ID. Sensor and heartbeat messages are forwarded to their own queues on the
 * sensor; general and unrecognized ones are handled here. Command 176 is appended, with a
 * timestamp, to the bus debug text of whichever Modbus or SDI-12 configuration dialogs are open,
 * and other commands are only logged. start and stop share the thread field, which the run loop
 * compares with its own thread to know when to exit.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.proc;

import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.serialsensor.SerialSensorConfigurationSensor;
import nl.solvotra.wisensys.sensorgraph.serialsensor.modbus.DialogModbusConfiguration;
import nl.solvotra.wisensys.sensorgraph.serialsensor.sdi12.DialogSDI12Configuration;

public class ProcHandler implements Runnable {
	public static final int PROC_GENERAL = 0x00;
	public static final int PROC_SENSOR  = 0x01;
	public static final int PROC_HEARTBEAT = 0x02;

	protected SerialSensorConfigurationSensor sensor;
	
	protected Thread thread;
	
	public ProcHandler(SerialSensorConfigurationSensor sensor)
	{
		this.sensor = sensor;
		this.thread = null;
	}
	
	public void run()
	{
		Thread thisThread = Thread.currentThread();
		
		DataLinkMessage rxPacket = null;
		SerialSensorConfigurationMessage message = null;
		
		// Loops only while this thread is still the one stored in the field, and stop clears that
		// field. The one-second poll timeout means the check is made at least once per second even
		// when no packets arrive.
		while (this.thread == thisThread)
		{
			try {
				rxPacket = sensor.getRxQueue().poll(1000, TimeUnit.MILLISECONDS);
				
				if (rxPacket != null)
				{
					// Handle the received packet. Determine what data it contains
					// and process the data.
					message = new SerialSensorConfigurationMessage(rxPacket.getData());
					switch (message.getProcessID())
					{
						case PROC_SENSOR: sensor.getRxSensorQueue().put(message); 
											break;
						case PROC_HEARTBEAT: sensor.getHeartbeatQueue().put(message);
											break;
											
						case PROC_GENERAL: 	handleMessage(message);
											break;
						// Process IDs other than 0, 1 and 2 are handled the same way as general
						// messages.
						default: handleMessage(message);
					}
				}
			}
			catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
			catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	private void handleMessage(SerialSensorConfigurationMessage message)
	{
		try {
			Debug.println(message.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_RX_APP);
			
			if (message == null)
				return;
			
			switch (message.getCommandID())
			{
					case 176:
										handleLogInfo(message);
										break;
					default:			handleUnknownMessage(message);
										break;
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	private void handleLogInfo(SerialSensorConfigurationMessage message)
	{
		// Captures the time once, on receipt, so both dialogs show the same stamp even though
		// their appends run later on the Swing event thread.
		final long now = System.currentTimeMillis();

		// Process the debug message, but only if the SerialSensor Modbus debugging
		// is visible.
		final DialogModbusConfiguration modbusDialog = DialogModbusConfiguration.getDialog();
		if (modbusDialog != null)
		{
			try {
				// Calls appendToBusDebug through invokeLater because this code runs on the handler
				// thread, not on the event dispatch thread that updates Swing components.
				SwingUtilities.invokeLater(new Runnable() {
				      public void run()
				      {
				        modbusDialog.appendToBusDebug(PHPDateFormat.formatTime(now) + ": " + message.parameterDataToEscapedString() + "\n");
				      }
				    });
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		
		// Process the debug message, but only if the SerialSensor SDI12 debugging
		// is visible.
		final DialogSDI12Configuration sdi12Dialog = DialogSDI12Configuration.getDialog();
		if (sdi12Dialog != null)
		{
			try {
				SwingUtilities.invokeLater(new Runnable() {
				      public void run()
				      {
				        sdi12Dialog.appendToBusDebug(PHPDateFormat.formatTime(now) + ": " + message.parameterDataToEscapedString() + "\n");
				      }
				    });
			}
			catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	private void handleUnknownMessage(SerialSensorConfigurationMessage message)
	{
		Debug.println("SERIALSENSOR - Received unknown message: " + message.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_RX_APP);
	}
	
	public void start()
	{
		// Does nothing if a thread already exists. The new thread is a daemon, so it does not keep
		// the JVM running.
		if (thread == null)
		{
			this.thread = new Thread(this, "SERIALSENSOR_HANDLER");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void stop()
	{
		// Clears the field before interrupting so the run loop's identity check fails, and the
		// interrupt wakes the blocked poll at once.
		Thread tmpThread = thread;
		thread = null;
		if (tmpThread != null)
			tmpThread.interrupt();
	}
}
