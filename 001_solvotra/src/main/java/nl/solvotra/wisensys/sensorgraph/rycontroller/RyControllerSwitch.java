package nl.solvotra.wisensys.sensorgraph.rycontroller;

import nl.solvotra.translation.Translation;

public class RyControllerSwitch {
	/**
	 * Numer of the switch (0, 1 or 2)
	 */
	public final int number;

	/**
	 * The bitmask of the switch
	 */
	public final int mask;

	/**
	 * <b>true</b> if the switch is on, <b>false</b> if the switch is off
	 */
	public volatile boolean enabled;

	/**
	 * Creates a switch which is off, its bitmask is bit <i>number</i>
	 * 
	 * @param number
	 *            Number of the switch
	 */
	public RyControllerSwitch(int number) {
		this.number = number;
		this.enabled = false;

		// Number 0, 1 or 2 gives 0x01, 0x02 or 0x04, the state bits that RyController writes.
		mask = 1 << number;
	}

	/**
	 * Returns the bitmask containing the relay state of this Switch
	 * 
	 * @return int The bitmask for use in the updateSwitchStatus() method
	 */
	public int getSwitchMark() {
		// Reports the field, not the hardware. RyController.getSwitchStatus(rcs) reads the device.
		if (this.enabled)
			return this.mask;
		else
			return 0;
	}

	/**
	 * Returns an informative String representation of this Switch
	 */
	public String toString() {
		return Translation.get("usbrelay") + " " + number;
	}
}
