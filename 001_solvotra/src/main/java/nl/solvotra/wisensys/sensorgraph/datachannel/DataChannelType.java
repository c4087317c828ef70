/*
 * Ties each kind of data channel to the DataChannel class that implements it and to a translation
 * key, so toString gives the translated label through Translation.get instead of the constant
 * name.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import nl.solvotra.translation.Translation;

public enum DataChannelType {
    NORMAL(DataChannel.class, "datachanneltype_normal"),
    DIFFERENTIAL(DataChannelDifferential.class, "datachanneltype_differential"),
    CUMULATIVE(DataChannelCumulative.class, "datachanneltype_cumulative");

    public final Class<?> dataChannelClass;
    private final String keyDescription;

    DataChannelType(Class<?> dataChannelClass, String keyDescription) {
        this.dataChannelClass = dataChannelClass;
        this.keyDescription = keyDescription;
    }

    @Override
    public String toString() {
        return Translation.get(keyDescription);
    }
}
