package nl.solvotra.wisensys.sensorgraph.cache;

import java.util.concurrent.ConcurrentHashMap;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

/**
 * Remembers the parent (base station or range extender) of each device, as the parent requests
 * and routing messages report it. The key is the device object, e.g. a RealtimeSensor or a
 * RangeExtender.
 */
public class ParentCache {
	private static ParentCache instance = null;

	private final ConcurrentHashMap<Object, DeviceAddress> parents = new ConcurrentHashMap<Object, DeviceAddress>();

	private ParentCache() {
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ParentCache getInstance() {
		if (instance == null) {
			instance = new ParentCache();
		}
		return instance;
	}

	/**
	 * A null parent (it could not be determined) removes the device, so getParent gives null.
	 */
	public void setParent(Object device, DeviceAddress parent) {
		if (parent == null) {
			parents.remove(device);
		} else {
			parents.put(device, parent);
		}
	}

	/**
	 * @return the parent last set for the device, or null when none is known
	 */
	public DeviceAddress getParent(Object device) {
		return parents.get(device);
	}
}
