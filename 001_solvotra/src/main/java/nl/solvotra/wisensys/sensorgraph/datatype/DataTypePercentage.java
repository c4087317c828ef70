/*
 * Sets up a sensor data type with a single percentage channel at index 0, leaving all message
 * processing to DataType.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypePercentage extends DataType {

    public DataTypePercentage(int id, Sensor parent) {
        super(id, parent);

        dataChannels.add(new DataChannel(this, "_default_percentage", new ValueType(ValueType.ValueTypes.VALUE_TYPE_PERCENTAGE), 0, true, null));
    }
}
