/*
 * Runs the Modbus slave over TCP. A ModbusTCPListener serves the shared process image that
 * ModbusSlave fills, and the slave counts as enabled exactly while a listener exists. The
 * constructor subscribes to network SensorGraph events, so a SETTINGS_CHANGED event reaches
 * updateSettings. That method starts, stops or restarts the listener to match the enabled flag and
 * port in the application settings.
 */
package nl.solvotra.wisensys.sensorgraph.modbus;

import java.net.Inet4Address;

import javax.swing.JOptionPane;

import net.wimpi.modbus.net.ModbusTCPListener;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorGraphListener;
import nl.solvotra.wisensys.sensorgraph.Settings;

/**
 * Class implementing Modbus slave using TCP/IP.
 */
public class ModbusSlaveTCPIP extends ModbusSlave implements SensorGraphListener {
	private ModbusTCPListener listener;
	/**
	 * Port the listener was last started with; it is 502, the standard Modbus TCP port, until
	 * start reads the setting.
	 */
	private int port = 502;

	public ModbusSlaveTCPIP(){
		SensorGraph.getNetwork().addSensorGraphEventListener(this);
	}

	@Override
	public synchronized void start(){
		int portProp = SensorGraph.getApplicationSettings().getIntProp(Settings.Application.MODBUS_TCPIP_TCPPORT, 502);

		Debug.println("MODBUS_SLAVE: Starting Modbus TCP/IP slave on port " + portProp, Debug.DEBUG_MASK_EVENT_LOG);
		try{
			// The port is recorded before the listener is built, so after a failed start
			// updateSettings compares against the port that was attempted.
			port = portProp;
			// The argument is the jamod listener's thread pool size.
			listener = new ModbusTCPListener(3);
			listener.setPort(portProp);
			listener.setAddress(Inet4Address.getByName("0.0.0.0"));
			listener.start();
			Debug.println("MODBUS_SLAVE: Successfully started Modbus TCP/IP slave on port " + portProp, Debug.DEBUG_MASK_EVENT_LOG);
		}catch(Exception e){
			e.printStackTrace();
			Debug.println("MODBUS_SLAVE: Could not start Modbus TCP/IP slave on port " + portProp, Debug.DEBUG_MASK_EVENT_LOG);
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), "Could not start Modbus TCP slave on port " + port + "\nError: " + e.getLocalizedMessage(),
					Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public synchronized void stop(){
		Debug.println("MODBUS_SLAVE: Stopping Modbus TCP/IP slave", Debug.DEBUG_MASK_EVENT_LOG);
		if(listener != null){
			listener.stop();
		}
		// Clearing the field is what makes isEnabled report false afterwards, even if no listener
		// was running.
		listener = null;
	}


	@Override
	public synchronized void updateSettings(){
		boolean tcpipEnabledProp = SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.MODBUS_TCPIP_ENABLED, false);
		int tcpipPortProp = SensorGraph.getApplicationSettings().getIntProp(Settings.Application.MODBUS_TCPIP_TCPPORT, 502);

		// For example, enabling the setting while no listener exists starts one. If the slave runs
		// on 502 and the setting changes to 1502, the else branch restarts it on the new port.
		if(tcpipEnabledProp != isEnabled()){ //if modbus tcpip is enabled or disabled, start or stop modbus listener
			if(tcpipEnabledProp){
				start();
			}else{
				stop();
			}
		}else if(tcpipPortProp != port && isEnabled()){ //if modbus port nr is changed while enabled, restart modbus slave
			stop();
			start();
		}
	}

	@Override
	public synchronized boolean isEnabled(){
		return listener != null;
	}

	public static boolean isValidPort(int port){
		// Accepts the standard port 502 or any port from 1025 to 32767; for example, 80 and 40000
		// are rejected.
		return port == 502 || (port > 1024 && port <= 32767);
	}


}
