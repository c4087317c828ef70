/*
 * A Swing panel that shows graph charts as tabs above a toolbar. The toolbar pages the selected
 * graph's time window backward or forward, returns it to realtime, clears it, and switches all
 * graphs between a light and a dark theme. The shared field currentTimestamp is null in realtime
 * mode; otherwise it holds the end of the displayed window. Each navigation action computes a new
 * end time, stores it through setCurrentTimestamp (which also refreshes the warning label), then
 * queues Graph.updateData on the event thread. Tab add, remove and lookup methods synchronize on
 * the panel itself.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphChartFactory;
import nl.solvotra.wisensys.sensorgraph.graph.GraphChartPanel;
import nl.solvotra.wisensys.sensorgraph.graph.GraphManager;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXPanel;

@SuppressWarnings("serial")
public class PanelGraph extends JPanel
{
	/**
	 * One shared empty 5-pixel border, applied to every toolbar button.
	 */
	public static final Border BORDER_CONFIGURATION_BUTTONS = BorderFactory.createEmptyBorder(5, 5, 5, 5);

	/**
	 * This indicates the tabs. Every tab is an instance of {@link GraphChartPanel}.
	 */
	private final JTabbedPane tabbedGraphPane;

	private JPanel panelExtra;
	private JButton buttonLight;
	private JButton buttonDark;
	private JButton buttonReload;
	private JButton buttonClear;
	private JButton buttonBackward01;
	private JButton buttonBackward05;
	private JButton buttonBackward10;
	private JButton buttonForward01;
	private JButton buttonForward05;
	private JButton buttonForward10;
	private JLabel labelRealtimeWarning;

	/**
	 * Null means realtime; otherwise the end of the shown window in epoch milliseconds. It is
	 * volatile so that isRealtimeMode, called from any thread, sees the latest write.
	 */
	private volatile Long currentTimestamp = null;


	public PanelGraph()
	{
		this.tabbedGraphPane = new JTabbedPane();

		initGUI();
	}

	public void initGUI()
	{
		setLayout(new MigLayout("fill"));

		setOpaque(false);

		// The tab pane stays hidden until addSensorChart adds the first tab, and removeSensorChart
		// hides it again when the last tab goes.
		tabbedGraphPane.setVisible(false);
		// Any tab selection change sends the panel back to realtime mode and refreshes the graphs.
		tabbedGraphPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent arg0)
			{
				actionGraphChanged();
			}
		});

		panelExtra = new JXPanel(new MigLayout("insets 0"));
		panelExtra.setOpaque(false);

		buttonLight = new JXButton(WiSensysIcon.CHART_CURVE_LIGHT.getImageIcon());
		buttonLight.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionUpdateGraphTheme(false);
			}
		});
		buttonLight.setBorder(BORDER_CONFIGURATION_BUTTONS);

		buttonDark = new JXButton(WiSensysIcon.CHART_CURVE_DARK.getImageIcon());
		buttonDark.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionUpdateGraphTheme(true);
			}
		});
		buttonDark.setBorder(BORDER_CONFIGURATION_BUTTONS);

		buttonReload = new JButton(Translation.get("realtime"));
		buttonReload.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCurrentRealtime();
			}
		});
		buttonReload.setBorder(BORDER_CONFIGURATION_BUTTONS);

		buttonClear = new JButton(Translation.get("clear"), WiSensysIcon.ARROW_ROTATE_CLOCKWISE.getImageIcon());
		buttonClear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionClearCurrent();
			}
		});
		buttonClear.setBorder(BORDER_CONFIGURATION_BUTTONS);

		buttonBackward01 = new JButton("<");
		buttonBackward01.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The three backward and three forward buttons step by 0.1, 0.5 or 1.0 times the
				// graph's history length.
				actionCurrentBackward(0.1);
			}
		});
		buttonBackward01.setBorder(BORDER_CONFIGURATION_BUTTONS);

		buttonBackward05 = new JButton("<<");
		buttonBackward05.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCurrentBackward(0.5);
			}
		});
		buttonBackward05.setBorder(BORDER_CONFIGURATION_BUTTONS);

		buttonBackward10 = new JButton("<<<");
		buttonBackward10.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCurrentBackward(1.0);
			}
		});
		buttonBackward10.setBorder(BORDER_CONFIGURATION_BUTTONS);

		buttonForward01 = new JButton(">");
		buttonForward01.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCurrentForward(0.1);
			}
		});
		buttonForward01.setBorder(BORDER_CONFIGURATION_BUTTONS);

		buttonForward05 = new JButton(">>");
		buttonForward05.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCurrentForward(0.5);
			}
		});
		buttonForward05.setBorder(BORDER_CONFIGURATION_BUTTONS);

		buttonForward10 = new JButton(">>>");
		buttonForward10.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCurrentForward(1.0);
			}
		});
		buttonForward10.setBorder(BORDER_CONFIGURATION_BUTTONS);

		labelRealtimeWarning = new JLabel(Translation.get("graphpanel_notrealtime"));
		labelRealtimeWarning.setIcon(WiSensysIcon.EXCLAMATION.getImageIcon());
		labelRealtimeWarning.setVisible(false);

		// "span, split" puts every toolbar item in one row. The empty growing label further on
		// pushes the background buttons to the right edge.
		panelExtra.add(new JLabel(Translation.get("graph") + ":"), "span, split");
		panelExtra.add(buttonBackward10, "width 40px!");
		panelExtra.add(buttonBackward05, "width 40px!");
		panelExtra.add(buttonBackward01, "width 40px!");
		panelExtra.add(new JLabel(), "width 5px!");
		panelExtra.add(buttonForward01, "width 40px!");
		panelExtra.add(buttonForward05, "width 40px!");
		panelExtra.add(buttonForward10, "width 40px!");
		panelExtra.add(new JLabel(), "width 5px!");
		panelExtra.add(buttonReload, "");
		panelExtra.add(labelRealtimeWarning, "");
		panelExtra.add(new JLabel(), "growx, pushx");
		panelExtra.add(new JLabel(Translation.get("background") + ":"), "");
		panelExtra.add(buttonLight, "");
		panelExtra.add(buttonDark, "");

		add(tabbedGraphPane, "grow, push, span, wrap");
		add(panelExtra, "growx, pushx, span");

		// currentTimestamp is still null here, so the realtime warning starts hidden.
		updateRealtimeWarning();
	}

	public void updateRealtimeWarning()
	{
		// Both fields are copied into finals for the Runnable, so the label shows the state as it
		// was at call time, even if the field changes before the Runnable runs.
		final Long currentTimestamp = this.currentTimestamp;
		final JLabel labelRealtimeWarning = this.labelRealtimeWarning;

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				labelRealtimeWarning.setVisible(currentTimestamp != null);
			}
		});
	}

	private void setCurrentTimestamp(Long currentTimestamp)
	{
		this.currentTimestamp = currentTimestamp;

		updateRealtimeWarning();
	}

	private void actionGraphChanged()
	{
		final GraphChartPanel visibleGraph = getVisibleGraph();

		// Realtime is restored before the null checks, so mode resets even when no graph is
		// selected.
		setCurrentTimestamp(null);

		if(visibleGraph == null)
			return;
		if(visibleGraph.getGraph() == null)
			return;

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					// Any exception from this refresh is silently ignored.
					SensorGraph.getNetwork().getProcGraph().updateGraphs(true);
				} catch(final Exception e)
				{
				}
			}
		});
	}

	private void actionCurrentBackward(double fraction)
	{
		final GraphChartPanel visibleGraph = getVisibleGraph();

		if(visibleGraph == null)
			return;

		final Graph g = visibleGraph.getGraph();

		if(g == null)
			return;

		Long currentTimestamp = this.currentTimestamp;

		// Stepping back from realtime starts from the current time.
		if(currentTimestamp == null)
			currentTimestamp = System.currentTimeMillis();

		// For example, with a history length of 3,600,000 and a fraction of 0.1, realtime at time
		// T becomes T - 360,000. The product is truncated to long before subtracting.
		final long finalTimestamp = currentTimestamp - (long) (g.getHistoryLength() * fraction);

		setCurrentTimestamp(finalTimestamp);

		// The reload runs later on the event thread, and a failure is shown in an error dialog.
		// The new timestamp is already stored before the reload is attempted.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					g.updateData(finalTimestamp, g.getHistoryLength());
				} catch(final Exception e)
				{
					e.printStackTrace();
					JOptionPane.showMessageDialog(PanelGraph.this, e.toString(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	private void actionCurrentForward(double fraction)
	{
		final GraphChartPanel visibleGraph = getVisibleGraph();
		// Now is read once, so the clamp comparison and the clamped value use the same instant.
		final long currentTimeMillis = System.currentTimeMillis();

		if(visibleGraph == null)
			return;

		final Graph g = visibleGraph.getGraph();

		if(g == null)
			return;

		Long currentTimestamp = this.currentTimestamp;

		if(currentTimestamp == null)
			currentTimestamp = currentTimeMillis;

		Long nextTimestamp = currentTimestamp + (long) (g.getHistoryLength() * fraction);

		Long _finalTimestamp;

		// Stepping to or past now clamps the window end to now and returns to realtime. For
		// example, with a current value of T - 100,000, history 3,600,000 and fraction 0.1, the
		// next value is T + 260,000 ≥ T, so the result is realtime. A step landing before now
		// stays in history mode.
		if(nextTimestamp >= currentTimeMillis)
		{
			_finalTimestamp = currentTimeMillis;
			setCurrentTimestamp(null);
		}
		else
		{
			_finalTimestamp = nextTimestamp;
			setCurrentTimestamp(_finalTimestamp);
		}

		final long finalTimestamp = _finalTimestamp;

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					g.updateData(finalTimestamp, g.getHistoryLength());
				} catch(final Exception e)
				{
					e.printStackTrace();
					JOptionPane.showMessageDialog(PanelGraph.this, e.toString(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	private void actionCurrentRealtime()
	{
		final GraphChartPanel visibleGraph = getVisibleGraph();
		final long now = System.currentTimeMillis();

		if(visibleGraph == null)
			return;

		final Graph g = visibleGraph.getGraph();

		if(g == null)
			return;

		// Realtime mode is entered before the reload, and the reload loads the window ending at
		// the time captured when the button was pressed.
		setCurrentTimestamp(null);

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					g.updateData(now, g.getHistoryLength());
				} catch(final Exception e)
				{
					e.printStackTrace();
					JOptionPane.showMessageDialog(PanelGraph.this, e.toString(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	/**
	 * True when no history timestamp is set, which is the state after construction, after a tab
	 * change, after a realtime or clear action, or after stepping forward to now.
	 */
	public boolean isRealtimeMode()
	{
		return (currentTimestamp == null);
	}

	private void actionClearCurrent()
	{
		final GraphChartPanel visibleGraph = getVisibleGraph();

		// Like a tab change, clearing resets to realtime before checking for a selected graph.
		setCurrentTimestamp(null);

		if(visibleGraph == null)
			return;

		final Graph g = visibleGraph.getGraph();

		if(g == null)
			return;

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					g.clearGraph();
				} catch(final Exception e)
				{
					e.printStackTrace();
					JOptionPane.showMessageDialog(PanelGraph.this, e.toString(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	private void actionUpdateGraphTheme(boolean dark)
	{
		// The choice is written both to user settings and to the static SensorGraph.DARK_GRAPHS
		// flag before any theme update is queued.
		Settings.User.setBoolean(Settings.User.USEDARKGRAPHS.key, dark);
		SensorGraph.DARK_GRAPHS = dark;

		final List<Graph> graphs = GraphManager.getGraphs(1);
		for(final Graph graph : graphs)
		{
			// Each graph gets its own queued theme update, and exceptions from it are ignored.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					try
					{
						GraphChartFactory.updateTheme(graph);
					} catch(final Exception e)
					{
					}
				}
			});
		}

		// invokeLater runs tasks in order, so this full refresh runs after all the theme updates
		// queued above.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				SensorGraph.getNetwork().getProcGraph().updateGraphs(true);
			}
		});
	}

	/**
	 * Returns false only for a null panel. If a tab's component already equals the panel, it
	 * returns true without adding a duplicate; otherwise it appends a tab with the chart icon and
	 * shows the pane.
	 */
	public synchronized boolean addSensorChart(GraphChartPanel panel, String graphName)
	{
		Component comp = null;
		GraphChartPanel graphTab = null;

		if(tabbedGraphPane == null)
			return false;
		if(panel == null)
			return false;

		for(int i = 0; i < tabbedGraphPane.getTabCount(); i++)
		{
			comp = tabbedGraphPane.getComponent(i);
			if(!(comp instanceof GraphChartPanel))
				continue;

			graphTab = (GraphChartPanel) comp;
			if(!graphTab.equals(panel))
				continue;

			return true;
		}

		ImageIcon tabIcon = WiSensysIcon.CHART_CURVE.getImageIcon();

		tabbedGraphPane.addTab(graphName, tabIcon, panel);
		tabbedGraphPane.setVisible(true);

		return true;
	}

	/**
	 * Scans the tabs and removes any tab whose component equals the panel. The pane is hidden once
	 * no tabs remain. Returns whether anything was removed, and false for a null panel.
	 */
	public synchronized boolean removeSensorChart(GraphChartPanel panel)
	{
		Component comp = null;
		GraphChartPanel graphTab = null;
		int icomp = 0;
		boolean removed = false;

		if(tabbedGraphPane == null)
			return false;
		if(panel == null)
			return false;

		for(icomp = 0; icomp < tabbedGraphPane.getTabCount(); icomp++)
		{
			comp = tabbedGraphPane.getComponent(icomp);
			if(!(comp instanceof GraphChartPanel))
				continue;

			graphTab = (GraphChartPanel) comp;
			if(graphTab.equals(panel))
			{
				tabbedGraphPane.removeTabAt(icomp);
				removed = true;
			}
		}

		if(tabbedGraphPane.getTabCount() == 0)
			tabbedGraphPane.setVisible(false);

		return removed;
	}

	/**
	 * Returns null when no tab is selected or the selected component is not a GraphChartPanel.
	 * Callers treat null as "nothing to do".
	 */
	public GraphChartPanel getVisibleGraph()
	{
		Component comp = null;
		GraphChartPanel graphTab = null;

		synchronized(this)
		{
			comp = tabbedGraphPane.getSelectedComponent();

			if(!(comp instanceof GraphChartPanel))
				return null;

			graphTab = (GraphChartPanel) comp;
		}

		return graphTab;
	}

	/**
	 * Builds a new list of the GraphChartPanel children in index order, so later tab changes do
	 * not alter the returned list.
	 */
	public synchronized List<GraphChartPanel> getGraphs()
	{
		List<GraphChartPanel> graphTabs = new ArrayList<GraphChartPanel>();

		Component comp = null;
		GraphChartPanel chartTab = null;

		for(int i = 0; i < tabbedGraphPane.getTabCount(); i++)
		{
			comp = tabbedGraphPane.getComponent(i);

			if(!(comp instanceof GraphChartPanel))
				continue;

			chartTab = (GraphChartPanel) comp;
			graphTabs.add(chartTab);
		}

		return graphTabs;
	}
}
