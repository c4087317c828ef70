/*
 * Has the same single channel, also named _default_millivoltage, as DataTypeMilliVoltage, but
 * lacks the 32-bit override, so its values come from the base class's getValuesArray.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeMilliVoltage16 extends DataType {

    public DataTypeMilliVoltage16(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);
        dataChannels.add(new DataChannel(this, "_default_millivoltage", new ValueType(ValueType.ValueTypes.VALUE_TYPE_MILLIVOLTAGE), 0, true, null));
    }

}
