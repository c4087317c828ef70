/*
 * Same one-channel layout as the plain temperature type, but the channel uses the second
 * temperature value type; decoding and processing come unchanged from DataType.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeTemperatureHP extends DataType {

	public DataTypeTemperatureHP(int sensorDataTypeID, Sensor sensor) {
		super(sensorDataTypeID, sensor);
		this.dataChannels.add(new DataChannel(this, "_default_temperature", new ValueType(ValueType.ValueTypes.VALUE_TYPE_TEMPERATURE2), 0, true, null));
	}
}
