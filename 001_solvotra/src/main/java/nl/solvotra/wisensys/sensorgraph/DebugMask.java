/*
 * Lists the debug categories a user can switch on, pairing each bit from Debug with a label; the
 * table model shows the bit as hex and the label through toString.
 */
package nl.solvotra.wisensys.sensorgraph;

/**
 * Enumerates the various debug modes for SensorGraph.
 *
 */
enum DebugMask {

	// Optional debug mask entries.
	GUI(Debug.DEBUG_MASK_GUI, "GUI"),
	COMMUNICATION(Debug.DEBUG_MASK_COMMUNICATION, "Communication"),
    DATABASE(Debug.DEBUG_MASK_DB, "Database"),
	PLUGINS(Debug.DEBUG_MASK_PLUGINS, "Custom plug-ins"),
	
	// Internal processes.
	DISCOVERY(Debug.DEBUG_MASK_PROCESS_DISCOVER, "Process: DISCOVERY"),
	GENERAL(Debug.DEBUG_MASK_PROCESS_GENERAL, "Process: GENERAL"),
	LOG(Debug.DEBUG_MASK_PROCESS_LOG, "Process: LOG"),
	MAIN(Debug.DEBUG_MASK_PROCESS_MAIN, "Process: MAIN"),		
	PAIRING(Debug.DEBUG_MASK_PROCESS_PAIRING, "Process: PAIRING"),
	RX_DLE(Debug.DEBUG_MASK_PROCESS_RX_DLE, "Process: RX DLE"),
	TX_DLE(Debug.DEBUG_MASK_PROCESS_TX_DLE, "Process: TX DLE"),
	/**
	 * Not a message category: this bit widens DLE logging to include every USB device.
	 */
	INCLUDE_USB_DEVICES(Debug.DEBUG_MASK_USB_DEVICES, "-- Include USB devices in DLE logging"),

	// Line protocol handlers.
	RX_PROTO(Debug.DEBUG_MASK_PROCESS_RX_APP, "Process: RX Application"),
	TX_PROTO(Debug.DEBUG_MASK_PROCESS_TX_APP, "Process: TX Application"),
      ;
	
	/**
	 * Each value is one bit, so selected entries can be ORed into the mask that Debug.print tests
	 * with a bitwise AND.
	 */
	final int value;
	final String description;
	
	/**
	 * Constructor.
	 * 
	 * @param value The DebugMask
	 * @param description Textual representation.
	 */
	private DebugMask(final int value, final String description) {
		this.value = value;
		this.description = description;
	}
	
	@Override
	public String toString() {
		return description;
	}
	
}
