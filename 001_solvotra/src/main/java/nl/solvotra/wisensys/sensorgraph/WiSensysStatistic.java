package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.wisensys.protocol.WiSensysStatisticDescription;

/**
 * A single statistic that was obtained using the base station's "get statistic" message.
 *
 */
class WiSensysStatistic {
    /**
     * The description identifier.
     */
    public final int id;
    /**
     * The value of the statistic parameter.
     */
    public final int value;

    /**
     * Creates a new statistic object using the specified parameters.
     *
     * @param id    The description identifier.
     * @param value The value of the statistic parameter.
     */
    public WiSensysStatistic(int id, int value) {
        // Stored exactly as received, with no range check.
        this.id = id;
        this.value = value;
    }

    /**
     * This method returns the description of this statistic parameter.
     *
     * @return The statistic parameter description.
     * @throws Exception if the description of this statistic cannot be obtained.
     * @see WiSensysStatisticDescription
     */
    public WiSensysStatisticDescription getDescription() throws Exception {
        // Any exception from the lookup propagates to the caller.
        WiSensysStatisticDescription ret = WiSensysStatisticDescription.getDescription(this.id);
        // A null lookup result is replaced, so an unknown id yields UNKNOWN instead of null.
        if (ret == null) {
            ret = WiSensysStatisticDescription.UNKNOWN;
        }
        return ret;
    }
}
