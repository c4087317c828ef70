/*
 * Declares a current data type with one current-valued channel at index 0, and keeps all
 * processing and the value array of the DataType base class.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeCurrent extends DataType {

    public DataTypeCurrent(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);
        dataChannels.add(new DataChannel(this, "_default_current", new ValueType(ValueType.ValueTypes.VALUE_TYPE_CURRENT), 0, true, null));
    }

}
