/*
 * Moves outgoing configuration messages onto the sensor connection. transmitPacket wraps each
 * message in a data link packet with command 1 and queues it on the sensor's transmit queue. A
 * separate thread takes packets from that queue in order and writes each one to the connection.
 * Unlike the receive and handler threads, this thread is not made a daemon.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.proc;

import java.net.SocketException;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.serialsensor.SerialSensorConfigurationSensor;

public class ProcTx implements Runnable {

	private final SerialSensorConfigurationSensor	sensor;

	private Thread							thread;

	public ProcTx(SerialSensorConfigurationSensor sensor)
	{
		this.sensor = sensor;
		this.thread = null;
	}

	public void run()
	{
		Thread thisThread = Thread.currentThread();

		DataLinkMessage txPacket = null;

		while (this.thread == thisThread)
		{
			try {
				// take blocks until a packet is queued. stop's interrupt ends the wait, and the
				// loop then exits because the field has been cleared.
				txPacket = sensor.getTxQueue().take();
				// A SocketException from this write is caught without logging; the packet is not
				// requeued and the loop moves on to the next one.
				sensor.getConnection().transmitDataLinkPacket(txPacket);
				Debug.println(txPacket.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_TX_DLE | Debug.DEBUG_MASK_USB_DEVICES);
			}
			catch (SocketException se) {}
			catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
			catch (Exception e) { e.printStackTrace(); }
		}
	}

	public void start()
	{
		if (thread == null)
		{
			this.thread = new Thread(this, "SERIALSENSOR_TX");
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

	/**
	 * Synchronized so that, among callers of these methods, drawing the next packet number and
	 * queuing the packet happen as one step, which keeps packet numbers in queue order. Returns
	 * the packet number on success, or -1 if offer rejects the packet or any exception is thrown
	 * while building it.
	 */
	public synchronized int transmitPacket(SerialSensorConfigurationMessage message)
	{
		Debug.println(message.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_TX_APP);

		DataLinkMessage packet = null;
		try {
			int packetNumber = sensor.getConnection().getNextPacketNumber();
			packet = new DataLinkMessage(1, packetNumber,
					message.getMessageData());

			if (sensor.getTxQueue().offer(packet) == false)
				return -1;
			else
				return packetNumber;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Works like the overload above but takes the packet number from the caller instead of the
	 * connection's counter. Returns that same number, or -1 on failure.
	 */
	public synchronized int transmitPacket(SerialSensorConfigurationMessage message, int packetNumber)
	{
		Debug.println(message.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_TX_APP);

		DataLinkMessage packet = null;
		try {
			packet = new DataLinkMessage(1, packetNumber,
					message.getMessageData());

			if (sensor.getTxQueue().offer(packet) == false)
				return -1;
			else
				return packetNumber;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
