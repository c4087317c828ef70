/*
 * Describes a voltage reading as one channel at index 0 with the voltage value type; all message
 * decoding and processing are inherited from DataType.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeVoltage extends DataType {


	public DataTypeVoltage(int sensorDataTypeID, Sensor sensor) {
		super(sensorDataTypeID, sensor);
		this.dataChannels.add(new DataChannel(this, "_default_voltage", new ValueType(ValueType.ValueTypes.VALUE_TYPE_VOLTAGE), 0, true, null));
	}
}
