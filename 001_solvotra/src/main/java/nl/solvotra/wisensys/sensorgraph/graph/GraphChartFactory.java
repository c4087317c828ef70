/*
 * Builds JFreeChart time-series charts with one shared look and later switches their plot colours
 * between a light and a dark palette. createChart applies the legacy theme, sets up a compact
 * legend, a small bold title, a renderer with date-formatted tooltips, and major and minor grid
 * lines on both axes. updateTheme takes a Graph's screen and chart and resets only the background
 * and grid colours, leaving every other setting from createChart untouched.
 */
package nl.solvotra.wisensys.sensorgraph.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.solvotra.wisensys.sensorgraph.SensorGraph;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.ui.RectangleInsets;

public class GraphChartFactory {

	public static final Stroke MINOR_GRID_STROKE = new BasicStroke(0.5f);
	public static final Stroke MAJOR_GRID_STROKE = new BasicStroke(1.0f);
	/**
	 * These light-palette colours are applied by createChart and restored by updateTheme whenever
	 * the dark theme is not chosen.
	 */
	public static final Color MINOR_GRID_COLOR = new Color(0xeeeeee);
	public static final Color MAJOR_GRID_COLOR = new Color(0xeecccc);
	public static final Color PLOT_BACKGROUND_COLOR = new Color(0xf9f9f9);

	/**
	 * The chart is created with no dataset, so series must be added to its plot afterwards.
	 */
	public static JFreeChart createChart(String string, int screen, String chartTitle, String yAxisLabel) {
		// create tool tip generator
		SimpleDateFormat dateFormatter = (SimpleDateFormat) SimpleDateFormat
				.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, Locale.getDefault());
		NumberFormat yAxisFormat = NumberFormat.getNumberInstance(Locale.getDefault());
		// Placeholders are series name, x value and y value, so a tooltip reads like "name: (date
		// time, 12.5)" in the default locale's formats.
		String toolTipFormat = "{0}: ({1}, {2})";
		StandardXYToolTipGenerator toolTipGenerator = new StandardXYToolTipGenerator(toolTipFormat, dateFormatter,
				yAxisFormat);

		XYLineAndShapeRenderer renderer = null;
		String timeAxisLabel = null;
		boolean legend = true;
		boolean tooltips = true;
		boolean urls = false;

		// The theme is global to ChartFactory, so every chart it creates afterwards also uses the
		// legacy theme.
		ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());
		// Title and dataset are passed as null; the title is set on the next steps instead.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, timeAxisLabel, yAxisLabel, null, legend, tooltips, urls);
		// Lines are drawn but item shapes are not.
		renderer = new MyXYLineAndShapeRenderer(true, false);

		chart.setTitle(chartTitle);

		// getLegend is non-null here only because legend is true in the call above.
		chart.getLegend().setBorder(0, 0, 0, 0);
		chart.getLegend().setMargin(0, 0, 0, 0);
		chart.getLegend().setItemFont(chart.getLegend().getItemFont().deriveFont(10f));
		chart.getLegend().setItemLabelPadding(new RectangleInsets(0, 0, 0, 0));
		chart.setAntiAlias(false);
		chart.setTextAntiAlias(false);

		chart.setPadding(new RectangleInsets(10, 10, 10, 10));

		// Two derive steps: the title font is first resized to 11 points and then made bold at
		// that size.
		chart.getTitle().setFont(chart.getTitle().getFont().deriveFont(11f));
		chart.getTitle().setFont(chart.getTitle().getFont().deriveFont(Font.BOLD));

		XYPlot xyplot = (XYPlot) chart.getPlot();

		if (xyplot != null) {
			DateAxis dateaxis = (DateAxis) xyplot.getDomainAxis();

			renderer.setBaseToolTipGenerator(toolTipGenerator);
			// Each series is stroked as one connected path instead of separate segments.
			renderer.setDrawSeriesLineAsPath(true);
			xyplot.setRenderer(renderer);

			xyplot.setBackgroundPaint(PLOT_BACKGROUND_COLOR);
			xyplot.setDomainCrosshairVisible(true);
			xyplot.setRangeCrosshairVisible(true);
			xyplot.setOutlineVisible(true);

			ValueAxis rangeAxis = xyplot.getRangeAxis();
			rangeAxis.setAutoRange(true);

			rangeAxis.setAutoTickUnitSelection(true);

			xyplot.setDomainGridlinesVisible(true);
			xyplot.setDomainGridlineStroke(MAJOR_GRID_STROKE);
			xyplot.setDomainGridlinePaint(MAJOR_GRID_COLOR);
			xyplot.setDomainMinorGridlinesVisible(true);
			xyplot.setDomainMinorGridlineStroke(MINOR_GRID_STROKE);
			xyplot.setDomainMinorGridlinePaint(MINOR_GRID_COLOR);

			xyplot.setRangeGridlinesVisible(true);
			xyplot.setRangeGridlineStroke(MAJOR_GRID_STROKE);
			xyplot.setRangeGridlinePaint(MAJOR_GRID_COLOR);
			xyplot.setRangeMinorGridlinesVisible(true);
			xyplot.setRangeMinorGridlineStroke(MINOR_GRID_STROKE);
			xyplot.setRangeMinorGridlinePaint(MINOR_GRID_COLOR);

			dateaxis.setLabelFont(xyplot.getDomainAxis().getLabelFont());

			dateaxis.setAutoRange(true);

		}

		return chart;
	}

	/**
	 * Only the colours change here, and nothing happens when the graph has no chart or the chart
	 * has no plot.
	 */
	public static void updateTheme(Graph graph) {

		boolean dark = false;

		// only screens 1 and 2 may use the dark theme
		switch (graph.getScreen()) {
		case 1:
		case 2:
			dark = SensorGraph.DARK_GRAPHS;
			break;
		}

		// These locals shadow the static fields of the same names, which is why the light branch
		// has to qualify them with the class name.
		Color MINOR_GRID_COLOR;
		Color MAJOR_GRID_COLOR;
		Color PLOT_BACKGROUND_COLOR;

		if (dark) {
			MINOR_GRID_COLOR = new Color(0x1c1c1c);
			MAJOR_GRID_COLOR = new Color(0x333333);
			PLOT_BACKGROUND_COLOR = new Color(0x111111);
		} else {
			MINOR_GRID_COLOR = GraphChartFactory.MINOR_GRID_COLOR;
			MAJOR_GRID_COLOR = GraphChartFactory.MAJOR_GRID_COLOR;
			PLOT_BACKGROUND_COLOR = GraphChartFactory.PLOT_BACKGROUND_COLOR;
		}

		JFreeChart chart = graph.getChart();
		if (chart != null) {
			XYPlot xyplot = (XYPlot) chart.getPlot();
			if (xyplot != null) {
				xyplot.setBackgroundPaint(PLOT_BACKGROUND_COLOR);
				xyplot.setDomainGridlinePaint(MAJOR_GRID_COLOR);
				xyplot.setDomainMinorGridlinePaint(MINOR_GRID_COLOR);
				xyplot.setRangeGridlinePaint(MAJOR_GRID_COLOR);
				xyplot.setRangeMinorGridlinePaint(MINOR_GRID_COLOR);
			}
		}
	}

}
