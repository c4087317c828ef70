package nl.solvotra.wisensys.sensorgraph;

/**
 * One row of the debug mask table: a mask and whether it is ticked.
 */
class DebugMaskTableItem {

	final DebugMask mask;
	private boolean enabled;

	public DebugMaskTableItem(DebugMask mask, boolean enabled) {
		this.mask = mask;
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
