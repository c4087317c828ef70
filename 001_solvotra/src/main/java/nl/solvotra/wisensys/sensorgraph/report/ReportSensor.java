/*
 * A Sensor used in reports that mirrors the real sensor at the same device address, when one
 * exists. The constructor looks up that real sensor and gives this sensor its own data type 16.
 * The friendly name and each channel's equation and appearance come from the real sensor. Without
 * one, this sensor keeps its own name and loads saved channel appearances.
 */
package nl.solvotra.wisensys.sensorgraph.report;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.LogSensor;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;

public class ReportSensor extends Sensor {

    private final RealtimeSensor realSensor;

    public ReportSensor(DeviceAddress deviceAddress, boolean active, boolean forceSensor) {
        super(deviceAddress, active);
        // May be null when no real sensor has this address; each method below checks for that.
        realSensor = LogSensor.retrieveRealSensor(deviceAddress);
        // Created after realSensor is set and before copyDataFromRealSensor runs, which writes
        // into this data type.
        dataType = DataType.getDataType(16, this);

        // Only with forceSensor set do getSensorOrCreateSensor and the copy run during
        // construction; otherwise the channels keep their initial settings until
        // copyDataFromRealSensor is called.
        if (forceSensor == true) {
            getSensorOrCreateSensor();
            copyDataFromRealSensor();
        }
    }

    @Override
    public String getFriendlyName() {
        String friendlyName;

        if (realSensor != null) {
            friendlyName = realSensor.getFriendlyName();
        } else {
            friendlyName = super.getFriendlyName();
        }

        return friendlyName;
    }

    /**
     * Ignored while a real sensor exists, since getFriendlyName would keep returning the real
     * sensor's name anyway.
     */
    @Override
    public void setFriendlyName(String friendlyName) {
        if (realSensor == null) {
            super.setFriendlyName(friendlyName);
        }
    }

    /**
     * Final, so a subclass cannot change what the constructor runs. Copies by index: channel i of
     * this data type gets the equation with the same unique name looked up under 16, plus the real
     * channel's line appearance and paint. This data type must have at least as many channels as
     * the real one.
     */
    final public void copyDataFromRealSensor() {
        DataType type = null;
        DataChannel realSensorChannel = null; // Real sensor data channel
        DataChannel reportSensorChannel = null; // Report sensor data channel

        if (realSensor != null) {
            type = realSensor.getDataType();

            for (int i = 0; i < type.getDataChannels().size(); i++) {
                realSensorChannel = type.getDataChannel(i);
                reportSensorChannel = dataType.getDataChannel(i);
                reportSensorChannel.setEquation(EquationManager.getEquation(16, realSensorChannel.getEquation().getUniqueName()));
                reportSensorChannel.setDataChannelLineAppearance(realSensorChannel.getDataChannelLineAppearance());
                reportSensorChannel.setTimeSeriesPaint(realSensorChannel.getTimeSeriesPaint());
            }
        } else {
            // With no real sensor, each of this sensor's own channels gets its appearance from
            // DataChannel.loadAppearance instead.
            for (DataChannel channel : getDataType().getDataChannels()) {
                DataChannel.loadAppearance(channel, true);
            }
        }
    }

    /**
     * Gives the name followed by the device ID in brackets, e.g. "Cellar (12)".
     */
    @Override
    public String toString() {
        return getFriendlyName() + " (" + getDeviceAddress().getDeviceID() + ")";
    }
}
