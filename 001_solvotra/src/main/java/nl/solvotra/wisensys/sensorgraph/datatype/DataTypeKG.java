/*
 * Declares a kg-valued data type with one channel at index 0. It keeps the base class's
 * processing, but getValuesArray reads each message as its 32-bit value array instead of using the
 * base class's version.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeKG extends DataType {

    public DataTypeKG(int dataTypeId, Sensor sensor) {
        super(dataTypeId, sensor);
        dataChannels.add(new DataChannel(this, "_default_kg", new ValueType(ValueType.ValueTypes.VALUE_TYPE_KG), 0, true, null));
    }

    @Override
    protected int[] getValuesArray(SensorMessage result) throws Exception {
        return result.getValuesArray32bit();
    }

}
