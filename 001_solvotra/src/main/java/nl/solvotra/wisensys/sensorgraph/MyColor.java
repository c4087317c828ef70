/*
 * Holds shared colour constants, mostly in light and dark pairs, plus two helpers. One picks a
 * random fully saturated, fully bright colour. The other turns a Color into a "#RRGGBB" string.
 * The random helper draws from one shared Random instance, so all call sites share its sequence.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.util.Random;
import nl.solvotra.wisensys.protocol.HexString;

public class MyColor {
	
	public static final String HASH = "#";
	
	public static final Color LIGHT_RED = new Color(255, 221, 221);
	public static final Color DARK_RED = new Color(153, 0, 0);
	
	public static final Color LIGHT_ORANGE = new Color(255, 255, 221);
	public static final Color DARK_ORANGE = new Color(211, 131, 0);
	
	public static final Color LIGHT_BLUE = new Color(238, 238, 255);
	public static final Color DARK_BLUE = new Color(0, 0, 153);
	
	public static final Color LIGHT_GREEN = new Color(204, 255, 238);
	public static final Color DARK_GREEN = new Color(0, 153, 0);
	
	public static final Color VERY_LIGHT_GRAY = new Color(204, 204, 204);
	public static final Color VERY_VERY_LIGHT_GRAY = new Color(249, 249, 249);
	
	public static final Color LIGHT_PURPLE = new Color(216, 191, 216);
	public static final Color DARK_PURPLE = new Color(128, 0, 128);
	
	public static final Color LIGHT_DIRTY_YELLOW = new Color(255, 255, 204);
	public static final Color DARK_DIRTY_YELLOW = new Color(153, 153, 102);
	
	public static final Color YELLOW = new Color(204, 204, 0);
	public static final Color WIV_BLUE = new Color(0, 157, 224);
	
	public static final Random RANDOM = new Random();

	public static Color random() {
		// Only the hue is random; saturation and brightness are fixed at 1, so results are always
		// vivid, never gray or dark.
		return Color.getHSBColor(RANDOM.nextFloat(), 1.0f, 1.0f);
	}
	
	public static String toHexString(Color color) {
		StringBuilder hexColor = new StringBuilder();
		
		hexColor.append(HASH);
		
		// Each channel from 0 to 255 becomes two hex digits, and alpha is dropped; for example,
		// red 0, green 153, blue 0 gives "#009900".
		hexColor.append(HexString.toHexString(color.getRed(), 2));
		hexColor.append(HexString.toHexString(color.getGreen(), 2));
		hexColor.append(HexString.toHexString(color.getBlue(), 2));
		
		return hexColor.toString();
	}
	
}
