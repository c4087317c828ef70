/*
 * Maps the numeric event severity codes 0 to 3 to constants that carry a translated description,
 * which toString returns for display; getSeverity turns a received code back into its constant.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

enum WiSensysEventSeverity {
    /**
     * Information
     */
    WIS_SEVERITY_INFO(0, Translation.get("severity_info")),
    /**
     * Warning
     */
    WIS_SEVERITY_WARNING(1, Translation.get("severity_warning")),
    /**
     * Error
     */
    WIS_SEVERITY_ERROR(2, Translation.get("severity_error")),
    /**
     * Critical error
     */
    WIS_SEVERITY_CRITICAL(3, Translation.get("severity_critical"));
    public final int severity;
    public final String description;

    WiSensysEventSeverity(int severity, String description) {
        this.severity = severity;
        this.description = description;
    }

    /**
     * Scans the constants in order and returns the first whose code matches; any code outside 0 to
     * 3, such as 4, gives null, so callers must check for it.
     */
    public static WiSensysEventSeverity getSeverity(int severityInt) {
        WiSensysEventSeverity ret = null;
        for (WiSensysEventSeverity severity : values()) {
            if (severity.severity == severityInt) {
                ret = severity;
                break;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return description;
    }
}
