/*
 * Interface for devices that can refresh themselves, report information and range or connection
 * state, handle state changes, get and set WiSensysSetting values and give their address.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

import nl.solvotra.wisensys.protocol.WiSensysDeviceState;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

/**
 * WiSensysDevice.java
 *
 * Defines what WiSensysDevices must be able to do.
 *
 */
public interface WiSensysDevice {

	public ArrayList<WiSensysSetting> getSettings();

	/**
	 * Takes a flag to force the refresh, a timeout in seconds and the queue the replies are read
	 * from.
	 */
	public void refresh(boolean forceRefresh, int timeoutSeconds, BlockingQueue<WiSensysMessage> incomingMessageQueue);

	public ArrayList<DeviceInformationEntity> getDeviceInformation();


	public boolean setSetting(WiSensysSetting setting);

	public boolean getSetting(WiSensysSetting setting);

	public void handleStateChange(WiSensysDeviceState state);

	public boolean isInRange();

	public boolean isConnected();

	public DeviceAddress getDeviceAddress();
}
