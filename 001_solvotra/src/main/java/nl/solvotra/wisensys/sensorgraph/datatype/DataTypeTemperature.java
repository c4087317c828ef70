/*
 * Describes a temperature reading as one channel at index 0 with the temperature value type; all
 * message decoding and processing are inherited from DataType.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeTemperature extends DataType {


	public DataTypeTemperature(int sensorDataTypeID, Sensor sensor) {
		super(sensorDataTypeID, sensor);
		this.dataChannels.add(new DataChannel(this, "_default_temperature", new ValueType(ValueType.ValueTypes.VALUE_TYPE_TEMPERATURE), 0, true, null));
	}
}
