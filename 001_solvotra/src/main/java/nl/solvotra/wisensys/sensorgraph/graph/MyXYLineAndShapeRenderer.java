/*
 * Line renderer that fills item shapes with the fill paint and draws no outline. A static helper
 * builds a point marker sized from a channel's line width, and the SHAPE constant chooses whether
 * that marker is a vertical line, a circle or a square.
 */
package nl.solvotra.wisensys.sensorgraph.graph;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelLineAppearance;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class MyXYLineAndShapeRenderer extends XYLineAndShapeRenderer {

	/**
	 * Set to Ellipse2D, so the helper returns circles.
	 */
	public static final Class<?> SHAPE = Ellipse2D.Double.class;

	/**
	 * All fields are inherited.
	 * 
	 * @param lines
	 * @param shapes
	 */
	public MyXYLineAndShapeRenderer(boolean lines, boolean shapes) {
		super(lines, shapes);
		this.setUseOutlinePaint(false);
		this.setUseFillPaint(true); // i.e. use fill paint for shape
	}

	public static Shape getShapeDataChannelLineAppearance(DataChannelLineAppearance lA) {
		Shape shape = null;
		float dia = lA.lineWidth.pixels;
		if (SHAPE == Line2D.Double.class) {
			// Vertical tick centred on the point, reaching dia + 0.5 above and below it.
			shape = new Line2D.Double(0, -(dia + 0.5), 0, +(dia + 0.5));
		} else if (SHAPE == Ellipse2D.Double.class) {
			// Diameter is the line width plus 2, centred on the origin; for example, a width of 2
			// gives a circle of diameter 4 from -2 to 2.
			shape = new Ellipse2D.Double(-(dia + 2) / 2, -(dia + 2) / 2, dia + 2, dia + 2);
		} else
			shape = new Rectangle2D.Double(-(dia + 2) / 2, -(dia + 2) / 2, dia + 2, dia + 2);
		return shape;
	}

}
