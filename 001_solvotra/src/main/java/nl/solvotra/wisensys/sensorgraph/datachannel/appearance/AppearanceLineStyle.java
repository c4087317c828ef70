/*
 * Line styles for drawing a channel, each with a numeric id used for lookup, a fixed English name
 * and a translation key that toString resolves through Translation.get.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel.appearance;

import nl.solvotra.translation.Translation;

public enum AppearanceLineStyle {
    SOLID(0, "Solid", "appearancepanel_linestyle_solid"),
    DASHED(1, "Dashed", "appearancepanel_linestyle_dashed"),
    DOTTED(2, "Dotted", "appearancepanel_linestyle_dotted");
    public final int id;
    public final String name;
    public final String key;

    AppearanceLineStyle(int id, String name, String key) {
        this.id = id;
        this.name = name;
        this.key = key;
    }

    /**
     * Walks the constants in declaration order and stops at the first matching id; an unmatched
     * id, such as 7, falls back to SOLID instead of failing.
     */
    public static AppearanceLineStyle getAppearanceLineStyle(int id) {
        AppearanceLineStyle returnStyle = AppearanceLineStyle.SOLID;
        for (AppearanceLineStyle style : AppearanceLineStyle.values()) {
            if (style.id == id) {
                returnStyle = style;
                break;
            }
        }

        return returnStyle;
    }

    @Override
    public String toString() {
        return Translation.get(key);
    }
}
