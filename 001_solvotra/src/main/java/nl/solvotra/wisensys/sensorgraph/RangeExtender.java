/*
 * Represents one range extender in the device tree under a root base station. It caches the
 * extender's settings and talks to the device through host I/O objects built from the base
 * station. `refresh` fills the setting cache from the device only while it is empty. The unique-ID
 * setting also fetches the unique status and the device state. `setSetting` writes a changed value
 * to the device and then reads it back through `getSetting(WiSensysSetting)`, so the cache holds
 * what the device returned. Device state updates set the in-range flag and fire a device status
 * event on the network.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

import javax.swing.JOptionPane;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysDeviceState;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;

public class RangeExtender implements GatewayDevice, WiSensysDevice, Comparable<RangeExtender> {
	/**
	 * Root base station: every device request in this class is sent through its host and base
	 * addresses; it also resolves the parent device.
	 */
	public final Base rootBasestation;
	public final GatewayDevice defaultGateway;
	
	/**
	 * Both device lists are exposed only as copies by their getters.
	 */
	private final ArrayList<RealtimeSensor> sensors;
	private final ArrayList<RangeExtender> rangeExtenders;

	/**
	 * Setting cache. It is empty until `refresh` fills it, and some paths guard it with this
	 * object's lock.
	 */
	private final ArrayList<WiSensysSetting> settings;
	private DeviceAddress deviceAddress;
	
	/**
	 * Volatile, so the RSSI, state and unique-status getters can be read from other threads
	 * without taking the lock.
	 */
	private volatile boolean isInRange;
	private volatile int rssi;
	private volatile WiSensysDeviceState deviceState;
	private volatile WiSensysProtocol.DeviceUniqueStatus deviceUniqueStatus;

	public RangeExtender(Base rootBasestation, GatewayDevice defaultGateway) {
		this.rootBasestation = rootBasestation;
		this.defaultGateway = defaultGateway;

		sensors = new ArrayList<RealtimeSensor>();
		rangeExtenders = new ArrayList<RangeExtender>();
		settings = new ArrayList<WiSensysSetting>(5);
		deviceAddress = null;
		isInRange = true;
		// `Integer.MIN_VALUE` means no RSSI is known; `getRSSIString` then shows the translated
		// "na".
		rssi = Integer.MIN_VALUE;
		
		this.deviceState = WiSensysDeviceState.UNKNOWN;
		this.deviceUniqueStatus = WiSensysProtocol.DeviceUniqueStatus.NOT_UNIQUE;
	}
	
	public Base getRootBasestation() {
		return rootBasestation;
	}
	
	public ArrayList<RealtimeSensor> getSensors() {
		return new ArrayList<RealtimeSensor>(sensors);
	}
	
	public ArrayList<RangeExtender> getRangeExtenders() {
		return new ArrayList<RangeExtender>(rangeExtenders);
	}
	
	/**
	 * Returns the live cache rather than a copy; `refresh` adds fetched settings through this
	 * list.
	 */
	@Override
	public ArrayList<WiSensysSetting> getSettings() {
		return settings;
	}
	
	/**
	 * Copies the cache under the lock and scans the copy outside it. Returns the first setting
	 * with the matching ID, or null if that ID is not cached.
	 */
	public WiSensysSetting getSetting(int settingID) {
		ArrayList<WiSensysSetting> allSettings = null;
		
		synchronized (this) {
			allSettings = new ArrayList<WiSensysSetting>(this.settings);
		}
		
		for (WiSensysSetting wiSensysSetting : allSettings) {
			if(wiSensysSetting.getSettingID() == settingID) {
				return wiSensysSetting;
			}
		}
		
		return null;
	}
	
	/**
	 * Changes only the cached value and sends nothing to the device. Returns false when the
	 * setting ID is not in the cache.
	 */
	public boolean changeSetting(WiSensysSetting newSetting) {
		WiSensysSetting currentSetting = getSetting(newSetting.getSettingID());
		
		if(currentSetting == null) {
			return false;
		} else {
			synchronized (this) {
				currentSetting.setSettingData(newSetting.getSettingData());
			}
			
			return true;
		}
	}
	
	public void setDeviceAddress(DeviceAddress deviceAddress) {
		this.deviceAddress = deviceAddress;
	}
	
	/**
	 * Returns a clone, so callers cannot change the stored address. The result is null while no
	 * address has been set, because the failed clone is caught.
	 */
	@Override
	public DeviceAddress getDeviceAddress() {
		DeviceAddress copy = null;
		
		try {
			copy = deviceAddress.clone();
		} catch (Exception e) {
		}
		
		return copy;
	}
	
	/**
	 * Uses the friendly name, or else the translated label with the device ID shifted right by 4.
	 * Example: device ID 160 gives "(10)". Any failure falls back to the plain label.
	 */
	public String toString() {
		String returnString = Translation.get("rangeextender");
		
		try {
			returnString = getFriendlyName();
			
			if(returnString == null || returnString.length() == 0) {
				returnString = Translation.get("rangeextender") + " (" + (getDeviceAddress().getDeviceID() >> 4) + ")";
			}
		} catch (Exception e) {
			returnString = Translation.get("rangeextender");
		}
		
		return returnString;
	}
	
	/**
	 * Reads setting ID 1 from the cache. Returns an empty string when that setting is absent or
	 * reading it fails.
	 */
	public String getFriendlyName() {
		String nameString = "";
		
		try {
			for (WiSensysSetting wisensysSetting : this.getSettings()) {
				if(wisensysSetting.getSettingID() == 1) { // Friendly Name
					nameString = wisensysSetting.getSettingStringData();
					break;
				}
			}
		} catch (Exception e) {
			nameString = "";
		}
		
		return nameString;
	}

	/**
	 * Lists the address, root base station and default gateway, then one entry for the unique-ID
	 * setting (ID 0) if it is cached.
	 */
	@Override
	public ArrayList<DeviceInformationEntity> getDeviceInformation() {
		ArrayList<DeviceInformationEntity> information = new ArrayList<DeviceInformationEntity>();

		// Standard information
		information.add(new DeviceInformationEntity("Device address", getDeviceAddress().toString()));
		information.add(new DeviceInformationEntity("Root base station", rootBasestation.toString()));
		information.add(new DeviceInformationEntity("Default gateway", defaultGateway.toString()));
		
		// Settings
		ArrayList<WiSensysSetting> allSettings = new ArrayList<WiSensysSetting>(this.getSettings());
		
		for (WiSensysSetting wisensysSetting : allSettings) {
			switch (wisensysSetting.getSettingID()) {
				// Unique ID
				case 0:
					information.add(new DeviceInformationEntity(wisensysSetting.getSettingDescription(), wisensysSetting.getSettingUniqueID()));
					
				default:
					break;
			}
		}
		
		return information;
	}
	
	/**
	 * Writes a setting to the device through a `BaseIO` built on the root base station's parameter
	 * queue with command mode 5. An equal cached value returns true without sending anything. An
	 * ID missing from the cache returns false, also without sending.
	 */
	@Override
	public boolean setSetting(WiSensysSetting setting) {
		boolean success = false;
		WiSensysMessage sensorSettingsMessage = null;
		WiSensysSetting existingSetting = null;
		
		synchronized (this) {
			for (WiSensysSetting wiSensysSetting : getSettings()) {
				if (wiSensysSetting.getSettingID() == setting.getSettingID()) {
					existingSetting = wiSensysSetting;
					break;
				}
			}
		}	
		
		// The device is contacted only when the value actually differs from the cached one.
		if (existingSetting == null || !existingSetting.compareValues(setting)) {
			BaseIO baseIO = (BaseIO) HostDeviceIO.createHostDeviceIO(rootBasestation.getParameterQueue(), 5, rootBasestation.getHostDeviceAddress(), rootBasestation.getBaseDeviceAddress(), rootBasestation);
			if (existingSetting != null) {
				sensorSettingsMessage = baseIO.setDeviceSettingRequest(getDeviceAddress(), setting.getSettingID(), setting.getSettingData());
				
			} else {
				sensorSettingsMessage = null;
			}
			
			if (sensorSettingsMessage != null) {
				if (sensorSettingsMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
					// On a general confirmation, reads the value back from the device so the cache
					// reflects what the device stored; the result of that read becomes the overall
					// result.
					success = this.getSetting(existingSetting);
				} else if (sensorSettingsMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
					success = false;
				} else {
					success = false;
				}
			} else {
				success = false;
			}
		} else {
			success = true;
		}
		
		return success;
	}

	/**
	 * Asks the device for the cached setting with the same ID and stores the returned data into
	 * the cached object. Returns true only for a reply with command ID 160; an uncached ID or a
	 * missing reply gives false.
	 */
	@Override
	public boolean getSetting(WiSensysSetting setting) {
		boolean success = false;
		WiSensysParameter value = null;
		WiSensysMessage sensorSettingsMessage = null;
		WiSensysSetting existingSetting = null;
		
		synchronized (this) {
			for (WiSensysSetting wiSensysSetting : getSettings()) {
				if (wiSensysSetting.getSettingID() == setting.getSettingID()) {
					existingSetting = wiSensysSetting;
					break;
				}
			}
		}
		
		BaseIO baseIO = (BaseIO) HostDeviceIO.createHostDeviceIO(rootBasestation.getParameterQueue(), 5, rootBasestation.getHostDeviceAddress(), rootBasestation.getBaseDeviceAddress(), rootBasestation);
			
		
		if (existingSetting != null) {
			sensorSettingsMessage = baseIO.getSensorSettingRequest(getDeviceAddress(), (existingSetting).getSettingID());
			
		} else {
			sensorSettingsMessage = null;
		}
		
		if (sensorSettingsMessage != null) {
			if (sensorSettingsMessage.getCommandID() == 160) {
				value = sensorSettingsMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA);
				(existingSetting).setSettingData(value.getParameterData());
				
				success = true;
			} else if (sensorSettingsMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
				success = false;
			} else {
				success = false;
			}
		} else {
			success = false;
		}
	
		return success;
	}

	/**
	 * Synchronized for the whole device exchange. It fetches only while the cache is empty, so a
	 * refresh with settings already cached just creates and removes the progress job. The caller
	 * supplies the parameter queue and command mode used for the requests.
	 */
	@Override
	public synchronized void refresh(boolean silentFail, int commandMode, BlockingQueue<WiSensysMessage> parameterQueue) {
		ArrayList<WiSensysSetting> currentSettings = new ArrayList<WiSensysSetting>(this.getSettings());
		WiSensysSetting settingReceived = null;
		int settingCount = 0;
		
		Job job = null;
		// A progress job is shown only when failures are not silent; it is removed at the end.
		if (!silentFail) {
			job = SensorGraph.getJobDialog().createJob(Translation.format("refreshingsettings", new String[]{this.toString()}));
			job.setMax(currentSettings.size());
		}
		
		if (currentSettings.size() == 0) {
			HostDeviceIO hostDeviceIO = HostDeviceIO.createHostDeviceIO(parameterQueue, commandMode, this.getRootBasestation().getHostDeviceAddress(), this.getRootBasestation().getBaseDeviceAddress(), this.getRootBasestation());
			WiSensysMessage sensorSettingsMessage = hostDeviceIO.getNumberOfDeviceSettingsRequest(this.getDeviceAddress());
			
			if (sensorSettingsMessage != null && sensorSettingsMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM) != null) {
				// Read as 8-bit unsigned, so at most 255 settings are requested, by index from 0.
				settingCount = (sensorSettingsMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_NUM)).getParameterData8BitUnsigned();
				
				for (int i = 0; i < settingCount; i++) {
					sensorSettingsMessage = hostDeviceIO.getSensorSettingNumberRequest(i, this.getDeviceAddress());

					// Only a reply with command ID 164 that has both an ID and a data parameter
					// yields a setting.
					if (sensorSettingsMessage != null && sensorSettingsMessage.getCommandID() == 164) {
						WiSensysParameter deviceSettingIDParameter = sensorSettingsMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID);
						WiSensysParameter deviceSettingData = sensorSettingsMessage.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA);
						
						if (deviceSettingIDParameter != null && deviceSettingData != null) {
							settingReceived = new WiSensysSetting(deviceSettingIDParameter.getParameterData16BitSigned(), deviceSettingData.getParameterData());
						} else {
							settingReceived = null;
						}
						
						if (settingReceived != null) {
							// For the unique ID setting, also fetch the unique status and the device state.
							WiSensysMessage message;
							switch (settingReceived.getSettingID()) {
								// Setting 0 is the unique ID. With a reply of command ID 171 it
								// also updates the unique status and the device state. It stays
								// read-only.
								case 0:
									message = hostDeviceIO.getDeviceUniqueId(getDeviceAddress());
									
									if (message != null && message.getCommandID() == 171) {
										this.setDeviceUniqueStatus(WiSensysProtocol.DeviceUniqueStatus.fromInt(message.getParameterByID(WiSensysProtocol.WIS_IEI_DEVICEUNIQUESTATE).getParameterData8BitUnsigned()));
										WiSensysMessage stateMessage = hostDeviceIO.getDeviceState(this.getDeviceAddress());
										if (stateMessage != null) {
											int intDeviceState = stateMessage.getParameterByID(WiSensysProtocol.WIS_IEI_DEVICE_STATE).getParameterData8BitUnsigned();
											WiSensysDeviceState temp = this.deviceState;
											// Goes through `setDeviceState`, which also updates
											// the in-range flag and fires the device status event.
											this.setDeviceState(WiSensysDeviceState.fromInt(intDeviceState));
										}
									}
									
									settingReceived.setEditable(false);
									break;
								// Setting 1 (friendly name) is the only setting marked editable;
								// all others are read-only.
								case 1:
									settingReceived.setEditable(true);
									break;
								default:
									settingReceived.setEditable(false);
									break;
							}
							
							// A fetched setting is added even when an earlier index failed, so the
							// cache can end up with fewer settings than the device reported.
							this.getSettings().add(settingReceived);
						} else {
							// Error dialogs appear only when `silentFail` is false; in silent mode
							// a failed index is simply skipped.
							if (!silentFail) {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), 
										  Translation.format("couldnotretrievesettings", new String[]{ this.toString()}),
										  Translation.get("error"), JOptionPane.ERROR_MESSAGE);
							}
						}
					} else if (sensorSettingsMessage != null && sensorSettingsMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
						if (!silentFail) {
							
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), 
														  Translation.format("couldnotretrievesettingserror", new String[]{ this.toString(), WiSensysFunctions.getErrorString(sensorSettingsMessage)}),
														  Translation.get("error"), JOptionPane.ERROR_MESSAGE);
						}
					} else {
						if (!silentFail) {
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), 
														  Translation.format("couldnotretrievesettings", new String[]{ this.toString()}),
														  Translation.get("error"), JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				
			} else if(sensorSettingsMessage != null && sensorSettingsMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
				if (!silentFail) {

					JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), 
												  Translation.format("couldnotretrievesettingserror", new String[]{ this.toString(), WiSensysFunctions.getErrorString(sensorSettingsMessage)}),
												  Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			} else {
				if (!silentFail) {
					JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), 
												  Translation.format("couldnotretrievesettings", new String[]{ this.toString()}),
												  Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		if (job != null) {
			SensorGraph.getJobDialog().removeJob(job);
		}
	}
	
	/**
	 * Firmware and product getters return the translated "na" for a range extender.
	 */
	public String getBaseFirmwareVersion() {
		return Translation.get("na");
	}
	
	public String getBaseProductID() {
		return Translation.get("na");
	}
	
	public String getRadioFirmwareVersion() {
		return Translation.get("na");
	}
	
	public String getRadioProductID() {
		return Translation.get("na");
	}
	
	public void setRSSI(int rssi) {
		this.rssi = rssi;
	}
	
	public void clearRSSI() {
		this.rssi = Integer.MIN_VALUE;
	}
	
	public int getRSSI() {
		return rssi;
	}
	
	/**
	 * Only values of 0 or more are shown as numbers. The `Integer.MIN_VALUE` default and any
	 * negative reading show "na".
	 */
	public String getRSSIString() {
		return rssi >= 0 ? String.valueOf(rssi) : Translation.get("na");
	}

	@Override
	public synchronized void handleStateChange(WiSensysDeviceState newDeviceState) {
		switch (newDeviceState) {
			case IN_RANGE:
				isInRange = true;
				break;
			case OUT_OF_RANGE:
				isInRange = false;
				break;
			default:
				break;
		}
		
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.DEVICE_STATUS_CHANGED);
	}
	
	@Override
	public boolean isConnected() {
		return true;
	}
	
	@Override
	public synchronized boolean isInRange() {
		return isInRange;
	}

	@Override
	public int compareTo(RangeExtender o) {
		try {
			return NaturalStringOrder.compareNatural(this.getFriendlyName(), o.getFriendlyName());
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Null is stored as UNKNOWN, and every call passes the stored state on to `handleStateChange`.
	 */
	public void setDeviceState(WiSensysDeviceState deviceState) {
		this.deviceState = deviceState != null ? deviceState : WiSensysDeviceState.UNKNOWN;
		this.handleStateChange(this.deviceState);
	}
	
	public WiSensysDeviceState getDeviceState() {
		return this.deviceState;
	}
	
	/**
	 * Asks the root base station for this extender's parent; any exception gives null.
	 */
	public DeviceAddress getParentDevice() {
		DeviceAddress deviceAddress = null;
		
		try {
			deviceAddress = rootBasestation.getParentDevice(this, this.getDeviceAddress());
		} catch (Exception e) {
			deviceAddress = null;
		}
			
		return deviceAddress;
	}
	
	public void setDeviceUniqueStatus(WiSensysProtocol.DeviceUniqueStatus deviceUniqueStatus) {
		this.deviceUniqueStatus = deviceUniqueStatus;
	}
	
	public WiSensysProtocol.DeviceUniqueStatus getDeviceUniqueStatus() {
		return this.deviceUniqueStatus;
	}
	
	/**
	 * Only for a unique status value above 0, from a cached setting 0 exactly 10 characters long
	 * with dot-separated parts. Example: "12.003.457" gives network 12 and device ID 3457, shifted
	 * left by 4 to 55312.
	 */
	public DeviceAddress getUniqueID() {
		if (this.getDeviceUniqueStatus().getValue() > 0) {
	
			String uniqueCode = this.getSetting(0).getSettingStringData();
			
			if (uniqueCode.length() == 10) {
				String[] deviceUniqueCode = uniqueCode.split("\\.");
				
				int networkID = Integer.parseInt(deviceUniqueCode[0]);
				int deviceID = Integer.parseInt(deviceUniqueCode[1] + deviceUniqueCode[2]);
				int temp = deviceID;
				deviceID = temp << 4;
				
				return new DeviceAddress(networkID, 0x8A, deviceID);
			}
		}
		return null;
	}
}
