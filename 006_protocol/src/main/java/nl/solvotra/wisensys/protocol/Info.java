/*
 * Exposes the jar manifest's implementation version, or "DEV" when the package reports none.
 */
package nl.solvotra.wisensys.protocol;

public class Info {
    public static String VERSION;

    static {
        if (Info.class.getPackage().getImplementationVersion() != null) {
            VERSION = Info.class.getPackage().getImplementationVersion();
        } else {
            VERSION = "DEV";
        }
    }
}
