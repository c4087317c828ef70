/*
 * Maps numeric Modbus device type codes to enum constants, and gives each constant a translated
 * display name through Translation.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.modbus;

import nl.solvotra.translation.Translation;

public enum SerialSensorModbusDeviceType {
	UNDEFINED(0x0000),
	MODBUS_10_16_00(32),
	MODBUS_05_32_00(31),
	MODBUS_05_32F_00(47);
	
	public int deviceType;
	
	private SerialSensorModbusDeviceType(int deviceType)
	{
		this.deviceType = deviceType;
	}
	
	/**
	 * Scans values() in declaration order and returns the first constant whose code matches. Any
	 * unmatched code falls back to UNDEFINED, so the result is never null: 32 yields
	 * MODBUS_10_16_00, while 99 yields UNDEFINED.
	 */
	public static SerialSensorModbusDeviceType getSerialSensorDeviceType(int deviceType)
	{
		for (SerialSensorModbusDeviceType t : SerialSensorModbusDeviceType.values())
			if (t.deviceType == deviceType)
				return t;
		return UNDEFINED;
	}
	
	/**
	 * Returns a translated label in place of the constant name, so any code that prints or
	 * displays the enum shows the localized text.
	 */
	public String toString()
	{
		switch (this)
		{
			case UNDEFINED:			return Translation.get("undefined");
			case MODBUS_10_16_00:	return Translation.get("modbus_devicetype_MODBUS_10_16_00");
			case MODBUS_05_32_00:	return Translation.get("modbus_devicetype_MODBUS_05_32_00");
			case MODBUS_05_32F_00:	return Translation.get("modbus_devicetype_MODBUS_05_32f_00");
			default: 				return Translation.format("sdi12_devicetype_unknown", new String[] {String.valueOf(deviceType)});
		}
	}
}
