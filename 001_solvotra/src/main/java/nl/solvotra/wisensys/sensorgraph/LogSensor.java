package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;

/**
 * Sensor for logged data. Takes its name and appearance from the matching RealtimeSensor if there is one.
 */
public class LogSensor extends Sensor {
	
	//Reference to the matching RealtimeSensor for this LogSensor
	private final RealtimeSensor realSensor;
	
	/**
	 * realSensor must be set before copyDataFromRealSensor, and dataType before
	 * getSensorOrCreateSensor.
	 */
	public LogSensor(DeviceAddress deviceAddress, boolean main) {
		
		super(deviceAddress, main);
		
		this.realSensor = retrieveRealSensor(deviceAddress);
		
		//Data type 2 is used for log sensors
		this.dataType = DataType.getDataType(2, this);
		
		this.getSensorOrCreateSensor();
		
		this.copyDataFromRealSensor();
	}
	
	@Override
	public String getFriendlyName() {
		if(realSensor != null) {
			return realSensor.getFriendlyName();
		}
		
		return super.getFriendlyName();
	}
	
	/**
	 * Renaming is ignored while a matching RealtimeSensor exists, because the name comes from it.
	 */
	@Override
	public void setFriendlyName(String newName) {
		if(realSensor == null) {
			super.setFriendlyName(newName);
		}
	}
	
	private void copyDataFromRealSensor() {
		/*
		 * Copy the equation and appearance of the data channels of the RealtimeSensor
		 * into the data channels of this LogSensor.
		 */
		if(realSensor != null) {
			DataType copyType = this.realSensor.getDataType();
			// Loops over the real sensor's channel count, so this data type must have at least as
			// many channels.
			for(int i = 0; i < copyType.getDataChannels().size(); i ++) {
				DataChannel copyDc = copyType.getDataChannel(i);
				DataChannel oldDc = this.dataType.getDataChannel(i);
				oldDc.setEquation(EquationManager.getEquation(2, copyDc.getEquation().getUniqueName()));
				oldDc.setDataChannelLineAppearance(copyDc.getDataChannelLineAppearance());
				oldDc.setTimeSeriesPaint(copyDc.getTimeSeriesPaint());
			}
		} else {
			//Load the appearance of the current datachannels.
			for(DataChannel dc : this.getDataType().getDataChannels()) {
				DataChannel.loadAppearance(dc, true);
			}
		}
	}
	
	/**
	 * Return the "real"/originating/parent RealtimeSensor.
	 */
	public RealtimeSensor getRealtimeSensor() {
		return realSensor;
	}
		
	/**
	 * Returns the first network sensor whose address isSame, or null if none matches.
	 */
	public static RealtimeSensor retrieveRealSensor(DeviceAddress deviceAddress) {
		ArrayList<RealtimeSensor> lst = SensorGraph.getNetwork().getSensors();
		RealtimeSensor realSensor = null;
		for(RealtimeSensor rs : lst) {
			if(rs.getDeviceAddress().isSame(deviceAddress)) {
				realSensor = rs;
				break;
			}
		}
		return realSensor;
	}
	
	@Override
	public String toString() {
		return this.getFriendlyName() + " (" + this.getDeviceAddress().getDeviceID() + ")";
	}

}
