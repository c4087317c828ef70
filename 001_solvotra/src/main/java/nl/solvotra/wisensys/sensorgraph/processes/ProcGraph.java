/*
 * Keeps the chart panel current: a low-priority daemon thread posts updateGraphs to the Swing
 * event thread once per second, and that call does the work only on the event thread. In realtime
 * mode it trims aged data and redraws the visible graph at most every five seconds unless forced,
 * and it repaints the panel on every call. The update timestamp is read and written only on the
 * event thread.
 */
package nl.solvotra.wisensys.sensorgraph.processes;

import java.util.Iterator;

import javax.swing.SwingUtilities;

import nl.solvotra.wisensys.sensorgraph.PanelGraph;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.graph.GraphChartPanel;

/**
 * Graph update-process. Ensures that the data in the charts is updated on
 * regular basis.
 * 
 */
public class ProcGraph implements Runnable {
	
	/**
	 * One second in nanoseconds, for comparison with System.nanoTime; GRAPHS_DELAY_ZOOMED is 5 ×
	 * 1,000,000,000 = 5,000,000,000 ns.
	 */
	public static final long SECOND = 1000l * 1000 * 1000;
	
	public static final long GRAPHS_DELAY = 30 * SECOND;
	
	public static final long GRAPHS_DELAY_ZOOMED = 5 * SECOND;
	
	public static final long SUMMARY_DELAY = 30 * SECOND;
	
	public static final long SUMMARY_DELAY_ZOOMED = 30 * SECOND;
	
	public static final long THREAD_SLEEP_TIME = 1000l;
	
	private Thread graphProcess = null;
	
	private long lastUpdateGraphs = 0;
	
	// ----------------------------------------------------------------------
	// run
	// ----------------------------------------------------------------------
	
	@Override
	public void run() {
		final Thread thisThread = Thread.currentThread();
		
		// The loop runs while this thread is the one stored by start.
		while (graphProcess == thisThread) {
			
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						updateGraphs(false);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			try {
				Thread.sleep(THREAD_SLEEP_TIME);
			}
			catch (InterruptedException f) {
				Thread.currentThread().interrupt();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	// ----------------------------------------------------------------------
	// Process methods
	// ----------------------------------------------------------------------
	
	public void updateGraphs(final boolean forceUpdate) {
		GraphChartPanel graph = null;
		PanelGraph graphPanel = null;
		
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				graphPanel = SensorGraph.getSensorGraph().getGraphPanel();
				
				if (graphPanel != null) {
					if (graphPanel.isRealtimeMode()) {
						// With the 5 s delay, a check at nanoTime T redraws only if more than
						// 5,000,000,000 ns have passed since the last redraw; forceUpdate skips
						// the wait.
						if (lastUpdateGraphs < System.nanoTime() - GRAPHS_DELAY_ZOOMED || forceUpdate) {
							removeAgedItemsGraphs();
							
							graph = graphPanel.getVisibleGraph();
							
							if (graph != null) {
								graph.configureAndRedraw();
							}
							
							// Taken after the redraw, so the next 5 s interval counts from when
							// the work finished.
							lastUpdateGraphs = System.nanoTime();
						}
					}
					
					// Repaint runs on every call, in or out of realtime mode and whether or not
					// the interval elapsed.
					graphPanel.repaint();
				}
			}
			catch (Exception e) {}
		}
	}
	
	// ----------------------------------------------------------------------
	// Re-usable methods
	// ----------------------------------------------------------------------
	
	private void removeAgedItemsGraphs() {
		
		Iterator<?> itNetwork = null;
		
		if (SwingUtilities.isEventDispatchThread()) {
			
			itNetwork = SensorGraph.getNetwork().getSensors().iterator();
			
			while (itNetwork.hasNext()) {
				
				// Every sensor in the network is cast to RealtimeSensor; each channel is trimmed
				// in its own try so one failure does not skip the rest.
				for (DataChannel channel : ((RealtimeSensor) itNetwork.next()).getDataType().getDataChannels()) {
					try {
						// Age is measured against wall-clock milliseconds, unlike the nanoTime
						// interval used for redraws.
						channel.getTimeSeries().removeAgedItems(System.currentTimeMillis(), false);
						channel.removeAlarmAnnotations(System.currentTimeMillis());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	// ----------------------------------------------------------------------
	// ProcGraph Method
	// ----------------------------------------------------------------------
	
	public void start() {
		if (graphProcess == null) {
			graphProcess = new Thread(this, "GRAPH");
			graphProcess.setDaemon(true);
			graphProcess.setPriority(Thread.MIN_PRIORITY);
			graphProcess.start();
		}
	}
	
}
