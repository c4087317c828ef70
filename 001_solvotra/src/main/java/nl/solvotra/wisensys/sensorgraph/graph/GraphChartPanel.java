/*
 * Hosts a Graph's chart in a transparent Swing panel that draws at any size and listens to its own
 * chart's mouse events. A Ctrl+left-click on a plotted item whose series is a
 * DataChannelTimeSeries opens DialogGraphAnnotation for that channel at the current crosshair
 * position. restoreAutoRangeBounds replaces ChartPanel's range reset by pushing each range stored
 * in the Graph back through Graph.setRange.
 */
package nl.solvotra.wisensys.sensorgraph.graph;

import java.awt.event.MouseEvent;

import nl.solvotra.wisensys.sensorgraph.DialogGraphAnnotation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelTimeSeries;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.time.TimeSeriesCollection;

public class GraphChartPanel extends ChartPanel implements ChartMouseListener {

	private final Graph graph;

	public GraphChartPanel(JFreeChart chart, Graph graph) {
		super(chart);

		this.graph = graph;

		// These limits make ChartPanel draw the chart at the panel's real size instead of scaling
		// a bounded buffer image.
		setMaximumDrawHeight(Integer.MAX_VALUE);
		setMaximumDrawWidth(Integer.MAX_VALUE);
		setMinimumDrawHeight(0);
		setMinimumDrawWidth(0);
		// Zero delays make tooltips appear and reappear immediately.
		setInitialDelay(0);
		setReshowDelay(0);
		addChartMouseListener(this);
		setDoubleBuffered(true);
		// The null paints and non-opaque flag let the parent container show through behind the
		// chart.
		getChart().setBackgroundPaint(null);
		setBackground(null);
		setOpaque(false);
	}

	public void configureAndRedraw() {
		// Both axis sets are recomputed from the current data before listeners are notified and
		// the panel repaints.
		getChart().getXYPlot().configureDomainAxes();
		getChart().getXYPlot().configureRangeAxes();
		getChart().fireChartChanged();
		repaint();
	}

	public Graph getGraph() {
		return graph;
	}

	public void restoreAutoRangeBounds() {
		for (String pair : graph.getKeys()) {
			graph.setRange(pair, graph.getRange(pair));
		}
	}

	@Override
	public void restoreAutoDomainBounds() {
		super.restoreAutoDomainBounds();
	}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) {
		MouseEvent trigger = event.getTrigger();

		// If CTRL-click
		if (trigger.getButton() == MouseEvent.BUTTON1 && (trigger.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK) {
			ChartEntity entity = event.getEntity();
			if (entity != null && entity instanceof XYItemEntity) {
				XYItemEntity xyo = ((XYItemEntity) entity);
				int series = xyo.getSeriesIndex();
				TimeSeriesCollection dataset = (TimeSeriesCollection) xyo.getDataset();
				if (dataset.getSeries(series) != null && dataset.getSeries(series) instanceof DataChannelTimeSeries) {

					DataChannelTimeSeries s = (DataChannelTimeSeries) dataset.getSeries(series);
					// The dialog gets the crosshair values rather than the clicked item's own
					// coordinates.
					double timestamp = getChart().getXYPlot().getDomainCrosshairValue();
					double value = getChart().getXYPlot().getRangeCrosshairValue();

					// A crosshair reading of exactly zero on either axis opens no dialog.
					if (timestamp != 0 && value != 0) {
						new DialogGraphAnnotation(s.dataChannel, timestamp, value);
					}
				}
			}
		}
	}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {
	}

}
