/*
 * Sends the Modbus configuration commands of the serial sensor configuration protocol, which read
 * and write the measurement map and the communication settings. Each method builds a
 * SerialSensorConfigurationMessage with a fixed command number and returns whatever the inherited
 * sendMessageAndWait yields for it. The two setters also attach a serialized payload before
 * sending.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.modbus.io;

import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.protocol.serialsensorconfiguration.data.ModbusCommSettings;
import nl.solvotra.protocol.serialsensorconfiguration.data.ModbusMeasurementMap;
import nl.solvotra.wisensys.sensorgraph.serialsensor.SerialSensorConfigurationSensor;
import nl.solvotra.wisensys.sensorgraph.serialsensor.io.SerialSensorIO;

public class SerialSensorModbusIO extends SerialSensorIO {
	
	/**
	 * Hands the sensor and process ID unchanged to SerialSensorIO, which may reject them with
	 * IllegalArgumentException.
	 */
	public SerialSensorModbusIO(SerialSensorConfigurationSensor sensor, int processID)
			throws IllegalArgumentException {
		super(sensor, processID);
	}
	
	public SerialSensorConfigurationMessage getMeasurementMap()
	{
		// Getters attach no parameter data and set only the command number, 37 here. They pass 165
		// as the second argument of sendMessageAndWait.
		SerialSensorConfigurationMessage sendMessage = new SerialSensorConfigurationMessage(37);
		return sendMessageAndWait(sendMessage, 165);
	}
	
	public SerialSensorConfigurationMessage setMeasurementMap(ModbusMeasurementMap map)
	{
		byte[] parameters = map.getBytes();
		
		SerialSensorConfigurationMessage sendMessage = new SerialSensorConfigurationMessage(38);
		// Attaches the whole byte array from getBytes, taking its length from the array itself.
		// Both setters pass 240 to sendMessageAndWait, while each getter passes its own value.
		sendMessage.setMessageParameterData(parameters, parameters.length);
		
		return sendMessageAndWait(sendMessage, 240);
	}
	
	public SerialSensorConfigurationMessage getCommSettings()
	{
		SerialSensorConfigurationMessage sendMessage = new SerialSensorConfigurationMessage(39);
		return sendMessageAndWait(sendMessage, 167);
	}
	
	public SerialSensorConfigurationMessage setCommSettings(ModbusCommSettings commSettings)
	{
		byte[] parameters = commSettings.getBytes();
		
		SerialSensorConfigurationMessage sendMessage = new SerialSensorConfigurationMessage(40);
		sendMessage.setMessageParameterData(parameters, parameters.length);
		
		return sendMessageAndWait(sendMessage, 240);
	}
}
