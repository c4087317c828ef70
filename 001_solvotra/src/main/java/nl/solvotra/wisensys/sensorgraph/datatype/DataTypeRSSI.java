/*
 * Describes RSSI readings as one channel at index 0 with the RSSI value type, created with false
 * where the temperature and voltage types pass true.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeRSSI extends DataType {


	public DataTypeRSSI(int sensorDataTypeID, Sensor sensor) {
		super(sensorDataTypeID, sensor);
		this.dataChannels.add(new DataChannel(this, "_default_rssi", new ValueType(ValueType.ValueTypes.VALUE_TYPE_RSSI), 0, false, null));
	}


	/**
	 * Each value in the message is decoded as one 8-bit value rather than through the inherited
	 * decoding.
	 */
	@Override
	protected int[] getValuesArray(SensorMessage sensorMessage) throws Exception {
		return sensorMessage.getValuesArray8bit();
	}
}
