/*
 * Sets up a sensor data type with one RMS voltage channel at index 0, using DataType's inherited
 * message processing unchanged.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeRMSVoltage extends DataType {

    public DataTypeRMSVoltage(int id, Sensor parent) {
        super(id, parent);

        dataChannels.add(new DataChannel(this, "_default_rms_voltage", new ValueType(ValueType.ValueTypes.VALUE_TYPE_RMS_VOLTAGE), 0, true, null));
    }
}
