package nl.solvotra.wisensys.sensorgraph;

/**
 * Enumerates various debug stages for SensorGraph.
 *
 */
enum DebugOutputState {
	
	/**
	 * The mode of DISABLED has no effect, because print() writes nothing while enabled is false.
	 * The mode 0 of ENABLED_FILE stops print() from echoing to System.out.
	 */
	DISABLED(false, Debug.OUTPUT_TO_SCREEN, "Do not write debug information"),
	ENABLED_SYSTEM_OUT(true, Debug.OUTPUT_TO_SCREEN, "Write debug information to System.out"),
	ENABLED_FILE(true, Debug.OUTPUT_TO_FILE, "Write debug information to debug.0.log"); 
	
	
	final boolean enabled;
	final int mode;
	final String description;

	/**
	 * Constructor.
	 * 
	 * @param enabled Debug output enabled or not.
	 * @param mode The debug mode (File or screen)
	 * @param description Textual description.
	 */
	private DebugOutputState(final boolean enabled, final int mode, final String description) {
		this.enabled = enabled;
		this.mode = mode;
		this.description = description;
	}

	public String toString() {
		return description;
	}

}
