/*
 * Line thicknesses from 1 to 5 pixels, each with a fixed name and a translation key; toString
 * returns the translated label, and a pixel value maps back to a constant.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel.appearance;

import nl.solvotra.translation.Translation;

public enum AppearanceLineWidth {
    THIN(1f, "THIN", "appearancepanel_linethickness_thin"),
    MEDIUM_THIN(2f, "MEDIUM-THIN", "appearancepanel_linethickness_mediumthin"),
    MEDIUM(3f, "MEDIUM", "appearancepanel_linethickness_medium"),
    MEDIUM_THICK(4f, "MEDIUM-THICK", "appearancepanel_linethickness_mediumthick"),
    THICK(5f, "THICK", "appearancepanel_linethickness_thick");

    /**
     * These fields are public and not final, so assigning to one changes the shared enum constant
     * for every user.
     */
    public float pixels;
    public String name;
    public String key;

    AppearanceLineWidth(float pixels, String name, String key) {
        this.pixels = pixels;
        this.name = name;
        this.key = key;
    }

    public static AppearanceLineWidth getAppearanceLineWidth(float pixels) {
        AppearanceLineWidth returnLineWidth = AppearanceLineWidth.THIN;
        for (AppearanceLineWidth lineWidth : AppearanceLineWidth.values()) {
            // Uses exact float equality, so only 1f through 5f match; a value such as 2.5f matches
            // nothing and yields THIN.
            if (lineWidth.pixels == pixels) {
                returnLineWidth = lineWidth;
                break;
            }
        }

        return returnLineWidth;
    }

    @Override
    public String toString() {
        return Translation.get(key);
    }
}
