package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

/**
 * Datatype for contact sensor
 */
public class DataTypeContact extends DataType {

	/**
	 * Constructor
	 * @param screen Bitvalue, indicating for which component it is used (realtime,survey,etc. see DataType class)
	 * @param sensor The sensor that uses this datatype instance
	 */
	public DataTypeContact(int screen, Sensor sensor) {
		super(screen, sensor);

		ValueType valueType = new ValueType(ValueType.ValueTypes.VALUE_TYPE_CONTACT);	// Creates a valueType
		// A single channel at index 0, which is the only channel the inherited processing fills
		// with new values.
		DataChannel dataChannel = new DataChannel(this, "_default_contact", valueType, 0, false, null);
		dataChannels.add(dataChannel);
	}

	/**
	 * Values array. Can be overriden to retrieve values in different way. For this datatype, data will be retrieved per 8 bits
	 * @param message SensorMessage to retrieve values from.
	 * @return 8bit values array
	 * @throws Exception Whenever something goes wrong during extracting
	 */
	@Override
	protected int [] getValuesArray(SensorMessage message) throws Exception {
		// Each byte becomes its own sample, with its own sequence step and timestamp step in the
		// inherited processing.
		return message.getValuesArray8bit();
	}

}
