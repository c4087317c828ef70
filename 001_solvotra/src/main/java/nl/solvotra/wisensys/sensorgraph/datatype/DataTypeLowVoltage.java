/*
 * Declares a low-voltage data type with a single low-voltage channel at index 0, and leaves all
 * message processing and the value array to the DataType base class.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeLowVoltage extends DataType {

    public DataTypeLowVoltage(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);
        dataChannels.add(new DataChannel(this, "_default_low_voltage", new ValueType(ValueType.ValueTypes.VALUE_TYPE_LOW_VOLTAGE), 0, true, null));
    }

}
