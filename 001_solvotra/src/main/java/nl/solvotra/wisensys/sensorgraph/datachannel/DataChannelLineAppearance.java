/*
 * Immutable pair of line width and line style that builds the AWT stroke for a channel's graph
 * line. Style id 2 makes dashes and gaps one pixel longer than the width, style id 1 makes them
 * four pixels longer, and any other id draws a solid line. A failure while building, such as a
 * null width or style, falls back to the DEFAULT stroke.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import java.awt.BasicStroke;

import nl.solvotra.wisensys.sensorgraph.datachannel.appearance.AppearanceLineStyle;
import nl.solvotra.wisensys.sensorgraph.datachannel.appearance.AppearanceLineWidth;

public class DataChannelLineAppearance {

  /**
   * Thin solid appearance, also used by getStroke as its fallback.
   */
  public static final DataChannelLineAppearance DEFAULT = new DataChannelLineAppearance(
          AppearanceLineWidth.THIN,
          AppearanceLineStyle.SOLID);

  public final AppearanceLineWidth lineWidth;
  public final AppearanceLineStyle lineStyle;

  public DataChannelLineAppearance(AppearanceLineWidth lineWidth,
          AppearanceLineStyle lineStyle) {
    this.lineWidth = lineWidth;
    this.lineStyle = lineStyle;
  }

  public BasicStroke getStroke() {
    BasicStroke stroke;
    try {
      switch (lineStyle.id) {
        // Example: a width of 2 pixels gives the dash array {3, 3} here and {6, 6} for id 1.
        case 2:
          stroke = new BasicStroke(
                  lineWidth.pixels,
                  BasicStroke.CAP_BUTT,
                  BasicStroke.JOIN_ROUND, 1, new float[]{lineWidth.pixels + 1f,
                    lineWidth.pixels + 1f}, 0);
          break;
        case 1:
          stroke = new BasicStroke(
                  lineWidth.pixels,
                  BasicStroke.CAP_BUTT,
                  BasicStroke.JOIN_ROUND, 1, new float[]{lineWidth.pixels + 5f - 1f,
                    lineWidth.pixels + 5f - 1f}, 0);
          break;
        default:
          stroke = new BasicStroke(lineWidth.pixels);
          break;

      }

    } catch (Exception ex) {
      // Builds the DEFAULT stroke instead of rethrowing, so drawing always gets a stroke.
      stroke = DEFAULT.getStroke();

    }
    return stroke;
  }

  @Override
  public String toString() {
    return "Line appearance = "
            + "Line style:" + lineStyle + ", "
            + "Line width:" + lineWidth;
  }

}
