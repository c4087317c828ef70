/*
 * Build-wide settings read from the jar manifest of SensorGraph's package. ATAL branding is chosen
 * only when the implementation vendor is exactly "ATAL", and WISENSYS otherwise. The version falls
 * back to "DEV" when the manifest gives no implementation version.
 */
package nl.solvotra.wisensys.sensorgraph;

public class SensorGraphFlags {
	public static final boolean DEBUG = false;

	public static Branding BRANDING;

	static {
		if (SensorGraph.class.getPackage().getImplementationVendor() != null && SensorGraph.class.getPackage().getImplementationVendor().equals("ATAL")) {
			BRANDING = Branding.ATAL;
		} else {
			BRANDING = Branding.WISENSYS;
		}
	}

	/**
	 * Static initializers run in textual order, so the block below overwrites this "DEV" default
	 * with the manifest value when there is one.
	 */
	public static String SOFTWARE_VERSION = "DEV";

	static {
		if (SensorGraph.class.getPackage().getImplementationVersion() != null) {
			SOFTWARE_VERSION = SensorGraph.class.getPackage().getImplementationVersion();
		} else {
			SOFTWARE_VERSION = "DEV";
		}
	}

	public static final String PRODUCT_ID = "PR040701";

	public static final String ENCODING = "UTF-8";

	public static final int MAX_MISSED_DATA_QUEUE_SIZE = 360;
}
