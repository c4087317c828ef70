/*
 * Declares a millivoltage data type with one channel at index 0. It keeps the base class's
 * processing, but overrides getValuesArray so that each message is read as its 32-bit value array.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeMilliVoltage extends DataType {

    public DataTypeMilliVoltage(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);
        dataChannels.add(new DataChannel(this, "_default_millivoltage", new ValueType(ValueType.ValueTypes.VALUE_TYPE_MILLIVOLTAGE), 0, true, null));
    }

    @Override
    protected int[] getValuesArray(SensorMessage result) throws Exception {
        return result.getValuesArray32bit();
    }

}
