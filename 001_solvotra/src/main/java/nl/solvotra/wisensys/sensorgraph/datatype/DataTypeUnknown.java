/*
 * Describes a data type as one channel at index 0 with the unknown value type, passing false where
 * the temperature and voltage types pass true.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeUnknown extends DataType {

	public DataTypeUnknown(int sensorDataTypeID, Sensor sensor) {
		super(sensorDataTypeID, sensor);
		this.dataChannels.add(new DataChannel(this, "_default_unknown", new ValueType(ValueType.ValueTypes.VALUE_TYPE_UNKNOWN), 0, false, null));
	}
}
