package nl.solvotra.wisensys.sensorgraph.modbus;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.net.ModbusSerialListener;

import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorGraphListener;
import nl.solvotra.wisensys.sensorgraph.Settings;

/**
 * Class implementing Modbus slave using a serial connection.
 */
public class ModbusSlaveSerial extends ModbusSlave implements SensorGraphListener {
	public static final boolean MODBUS_SLAVE_SERIAL_ENABLED = false; //serial Modbus slave is disabled
	/**
	 * These hide the ModbusSlave constants of the same name. Changing one set does not change the
	 * other.
	 */
	public static final int DEFAULT_ADDRESS = 2; //Modbus slave device address
	public static final int REGISTERS_PER_SENSOR = 10;
	public static final int SENSORS = 99;
	public static final int DEFAULT_VALUE = Short.MAX_VALUE; //used to indicate sensor value invalid

	private ModbusSerialListener listener;

	@Override
	public synchronized void start(){
	}

	@Override
	public synchronized void stop(){
	}


	@Override
	public synchronized void updateSettings(){
		// Settings are read again on every call, so changes take effect without a restart.
		boolean serialEnabledProp = SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.MODBUS_SERIAL_ENABLED, false);
		int modbusSerialAddrProp = SensorGraph.getApplicationSettings().getIntProp(Settings.Application.MODBUS_SERIAL_ADDRESS, DEFAULT_ADDRESS);

		if(serialEnabledProp != (spi != null)){ //if serial modbus is enabled or disabled, start or stop modbus slave
			if(serialEnabledProp){
				start();
			}else{
				stop();
			}
		}else if(ModbusCoupler.getReference().getUnitID() != modbusSerialAddrProp && isEnabled()){ //if modbus address is modified while enabled, restart modbus slave
			stop();
			start();
		}
	}

	@Override
	public synchronized boolean isEnabled(){
		if(MODBUS_SLAVE_SERIAL_ENABLED && listener != null){

		}
		return false;
	}
}
