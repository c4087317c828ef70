/*
 * Opacity steps as alpha values from 0 to 255, computed with integer division, so PERCENT_90 is
 * 22950 / 100 = 229.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel.appearance;

public enum AppearanceOpacity {
    PERCENT_100(255),
    PERCENT_90(255 * 90 / 100),
    PERCENT_80(255 * 80 / 100),
    PERCENT_70(255 * 70 / 100),
    PERCENT_60(255 * 60 / 100),
    PERCENT_50(255 * 50 / 100),
    PERCENT_40(255 * 40 / 100),
    PERCENT_30(255 * 30 / 100),
    PERCENT_20(255 * 20 / 100),
    PERCENT_10(255 * 10 / 100),
    PERCENT_00(255 * 0 / 100);
    public int opacity;

    AppearanceOpacity(int opacity) {
        this.opacity = opacity;
    }

    @Override
    public String toString() {
        // Converts alpha back to a rounded percentage, for example 229 / 2.55 ≈ 89.8, which shows
        // as "90%".
        return String.valueOf(Math.round((this.opacity / 2.55))) + "%";
    }
}
