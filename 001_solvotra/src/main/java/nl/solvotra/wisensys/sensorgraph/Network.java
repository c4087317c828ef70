/*
 * Tracks the host devices attached to the application, a list of event listeners, and two shared
 * process objects. Devices come in through addNewHostDevice, while connectAllHostDevices only
 * starts auto-detection or discovery processes. Removing a device stops it and fires a
 * HARDWARE_CHANGED event to the listeners. Lookups search by device address or network ID, filter
 * by host-device subtype, or collect sensors and data channels. Most loops over the device list
 * iterate a toArray snapshot, so removals during a pass do not disturb the iteration.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.List;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.processes.ProcDiscover;
import nl.solvotra.wisensys.sensorgraph.processes.ProcGraph;
import nl.solvotra.wisensys.sensorgraph.processes.ProcSettings;

public class Network {

	/**
	 * Not synchronized; readers take array snapshots instead.
	 */
	private final List<HostDevice> hostDevices = new ArrayList<HostDevice>();
	/**
	 * Guarded by its own monitor in the add, remove and fire methods.
	 */
	private final List<SensorGraphListener> listeners = new ArrayList<SensorGraphListener>();
	private final ProcGraph procGraph = new ProcGraph();
	private final ProcSettings procSettings = new ProcSettings();

	public Network() {
		super();
	}

	public void addNewHostDevice(HostDevice hostDevice) {
		hostDevices.add(hostDevice);

		// Base devices are also announced to the static base dispatcher, in addition to being
		// listed here.
		if (hostDevice instanceof Base) {
			SensorGraph.BASE_EVENT_DISPATCHER.baseAdded((Base) hostDevice);
		}
	}

	public void addSensorGraphEventListener(SensorGraphListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeSensorGraphEventListener(SensorGraphListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Returns true once any configured port entry is non-blank, even if discovery fails later. It
	 * stays false on the auto-detect path.
	 */
	public boolean connectAllHostDevices() {
		boolean noBaseStationFound = false;

		try {
			if (BasestationDetector.isAutoDetectEnabled()) {
				BasestationDetector.detectHostDevices(true, true);
			} else {
				// BASEPORT holds ';'-separated addresses, e.g. "a; ;b" gives two discovery
				// processes, since the blank middle entry is skipped after trimming.
				String[] ports = SensorGraph.getApplicationSettings().getSplittedStringProp(Settings.Application.BASEPORT, ";");

				for (int i = 0; i < ports.length; i++) {
					String address = ports[i].trim();

					if (address.length() > 0) {
						noBaseStationFound = true;
						ProcDiscover procDiscover = new ProcDiscover(Connection.getConnection(address));
						procDiscover.start();
					}
				}
			}
		} catch (Exception ex) {
			// Any failure is printed, and the flag as set so far is returned.
			ex.printStackTrace();
		}
		return noBaseStationFound;
	}

	public void removeAllHostDevices() {
		// removeHostDevice removes from hostDevices, so iterating the live list here would throw
		// ConcurrentModificationException; the snapshot array avoids that.
		for (HostDevice device : hostDevices.toArray(new HostDevice[0])) {
			removeHostDevice(device);
		}
	}

	public void fireEvent(Object source, int eventType) {
		ArrayList<SensorGraphListener> clonedListeners;

		SensorGraphEvent event = new SensorGraphEvent(source, eventType);

		synchronized (listeners) {
			// Listeners are copied under the lock and called outside it, so a listener may add or
			// remove listeners while being notified.
			clonedListeners = new ArrayList<SensorGraphListener>(listeners);
		}

		for (SensorGraphListener listener : clonedListeners) {
			try {
				listener.sensorGraphEventFired(event);
				Debug.println("BASE-EVENT: Fired (" + listeners.size() + "): " + event, Debug.DEBUG_MASK_GUI);
			} catch (Exception ex) {
				// One failing listener is logged and the remaining listeners still get the event.
				Debug.println("BASE-EVENT: Could not fire: " + ex.getMessage(), Debug.DEBUG_MASK_GUI);
			}
		}
	}

	/**
	 * Checks in order the base address, the IO board, the host's child range extenders, then its
	 * sensors, and returns the first match. It returns null when either argument is null or
	 * nothing matches.
	 */
	public Object getDevice(HostDevice hostDevice, DeviceAddress deviceAddress) {
		Object foundDevice = null;
		IOBoard ioBoard = hostDevice != null ? hostDevice.getIOBoard() : null;

		if (hostDevice != null && deviceAddress != null) {
			// Base-address found?
			if (hostDevice.getBaseDeviceAddress().isSame(deviceAddress)) {
				foundDevice = hostDevice;
			} // IO-Board address found?
			else if (ioBoard != null && ioBoard.getDeviceAddress().isSame(deviceAddress)) {
				foundDevice = ioBoard;
			} else {
				// Range extender address found?
				for (RangeExtender extender : hostDevice.getChildDevices()) {
					// A comparison that throws is printed and the search continues with the next
					// extender.
					try {
						if (deviceAddress.isSame(extender.getDeviceAddress())) {
							foundDevice = extender;
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Sensor address found?
				if (foundDevice == null) {
					for (RealtimeSensor sensor : hostDevice.getSensors()) {
						try {
							if (deviceAddress.isSame(sensor.getDeviceAddress())) {
								foundDevice = sensor;
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}

		return foundDevice;
	}

	public HostDevice getHostDeviceByNetworkID(int networkID) {
		HostDevice foundDevice = null;

		// Hosts without a base address are skipped; the first host whose network ID matches is
		// returned, otherwise null.
		for (HostDevice hostDev : hostDevices.toArray(new HostDevice[0])) {
			try {
				if (hostDev.getBaseDeviceAddress() != null) {
					if (hostDev.getBaseDeviceAddress().getNetworkID() == networkID) {
						foundDevice = hostDev;
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return foundDevice;
	}

	public ArrayList<Base> getBases() {
		ArrayList<Base> bases = new ArrayList<Base>();

		for (HostDevice hostDev : hostDevices.toArray(new HostDevice[0])) {
			try {
				if (hostDev instanceof Base) {
					bases.add((Base) hostDev);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bases;
	}

	public ArrayList<HostRangeExtender> getRangeExtenders() {
		ArrayList<HostRangeExtender> extenders = new ArrayList<HostRangeExtender>();

		for (HostDevice hostDev : hostDevices.toArray(new HostDevice[0])) {
			try {
				if (hostDev instanceof HostRangeExtender) {
					extenders.add((HostRangeExtender) hostDev);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return extenders;
	}

	public ArrayList<HostTestTool> getTestTools() {
		ArrayList<HostTestTool> tools = new ArrayList<HostTestTool>();

		for (HostDevice hostDev : hostDevices.toArray(new HostDevice[0])) {
			try {
				if (hostDev instanceof HostTestTool) {
					tools.add((HostTestTool) hostDev);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return tools;
	}

	public List<HostDevice> getHostDevices() {
		// Returns the internal list itself, so changes made by the caller change this network.
		return hostDevices;
	}

	/**
	 * screens is a bit mask. Example: screens 0b0110 includes a sensor with screen 0b0010, because
	 * 0b0110 & 0b0010 == 0b0010, but excludes screen 0b1000, because the AND gives 0. A screen
	 * value of 0 always matches.
	 */
	public ArrayList<DataChannel> getDataChannels(int screens) {
		ArrayList<DataChannel> datachannels = new ArrayList<DataChannel>();

		for (HostDevice hostDevice : hostDevices.toArray(new HostDevice[0])) {
			for (RealtimeSensor sensor : new ArrayList<RealtimeSensor>(hostDevice.getSensors())) {
				DataType dataType = sensor.getDataType();

				if ((screens & dataType.getScreen()) == dataType.getScreen()) {
					datachannels.addAll(sensor.getDataType().getDataChannels());
				}
			}
		}
		return datachannels;
	}

	public ProcGraph getProcGraph() {
		return procGraph;
	}

	public ProcSettings getProcSettings() {
		return procSettings;
	}

	/**
	 * Searches only sensors of Base hosts, through getSensors, and returns null if none has the
	 * same address.
	 */
	public RealtimeSensor getSensor(DeviceAddress deviceAddress) {
		RealtimeSensor sensor = null;

		for (RealtimeSensor sens : getSensors()) {
			
			if(sens.getDeviceAddress().isSame(deviceAddress)) {
				sensor = sens;
				break;
			}
		}

		return sensor;
	}

	public ArrayList<RealtimeSensor> getSensors() {
		ArrayList<RealtimeSensor> sensors = new ArrayList<RealtimeSensor>();

		for (Base base : getBases()) {
			sensors.addAll(base.getSensors());
		}

		return sensors;
	}

	/**
	 * Every host is checked, not just until the first failure. An empty network counts as ready.
	 */
	public boolean isReady() {
		boolean isReady = true;

		for (HostDevice hostDevice : hostDevices.toArray(new HostDevice[0])) {
			if (!hostDevice.isReady()) {
				isReady = false;
			}
		}

		return isReady;
	}

	public void removeHostDevice(HostDevice hostDevice) {
		if (hostDevice != null) {
			// The device is stopped before it leaves the list, and listeners are told after the
			// removal.
			hostDevice.stopBase();
			hostDevices.remove(hostDevice);

			fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);

			Debug.println("Removed host device from network: " + hostDevice, Debug.DEBUG_MASK_EVENT_LOG);
		}
	}

	public void startGlobalThreads() {
		getProcGraph().start();
		getProcSettings().start();
	}

	@Override
	public String toString() {
		return Translation.get("tostring_network");
	}
}
