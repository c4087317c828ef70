package nl.solvotra.wisensys.sensorgraph.graph;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import nl.solvotra.swing.JWSeparator;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.DialogGraphProperties;
import nl.solvotra.wisensys.sensorgraph.NaturalStringOrder;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.database.DBLogValue;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;

/**
 * This class represents a single graph and thus contains a ChartPanel. A graph can contain multiple DataChannels.
 */
public final class Graph implements ActionListener, Comparable<Graph>
{
	/**
	 * Settings key prefixes. The graph's unique name follows each prefix, and for per-axis
	 * settings the unit follows that, e.g. KEY_MINTARGET + uniqueName + unit.
	 */
	public static final String KEY_LENGTH = "GRAPH_LENGTH_";
	public static final String KEY_AUTORANGE = "GRAPH_AUTORANGE_";
	public static final String KEY_MINRANGE = "GRAPH_MINRANGE_";
	public static final String KEY_MAXRANGE = "GRAPH_MAXRANGE_";
	public static final String KEY_MINTARGET = "GRAPH_MINTARGET_";
	public static final String KEY_MAXTARGET = "GRAPH_MAXTARGET_";
	public static final String KEY_COLORTARGET = "GRAPH_COLORTARGET_";
	public static final String KEY_AXISPOSITION = "GRAPH_AXISPOSITION_";

	public static final String DEFAULT_GRAPH_CO2 = "_default_graph_co2";
	public static final String DEFAULT_GRAPH_CONTACT = "_default_graph_contact";
	public static final String DEFAULT_GRAPH_CURRENT = "_default_graph_current";
	public static final String DEFAULT_GRAPH_ENERGY = "_default_graph_energy";
	public static final String DEFAULT_GRAPH_HUMIDITY = "_default_graph_humidity";
	public static final String DEFAULT_GRAPH_LOW_VOLTAGE = "_default_graph_low_voltage";
	public static final String DEFAULT_GRAPH_POWER = "_default_graph_power";
	public static final String DEFAULT_GRAPH_PULSE = "_default_graph_pulse";
	public static final String DEFAULT_GRAPH_PULSE_DIFFERENTIAL = "_default_graph_pulse_differential";
	public static final String DEFAULT_GRAPH_TEMPERATURE = "_default_graph_temperature";
	public static final String DEFAULT_GRAPH_UNKNOWN = "_default_graph_unknown";
	public static final String DEFAULT_GRAPH_VOLTAGE = "_default_graph_voltage";
	public static final String DEFAULT_GRAPH_PERCENTAGE = "_default_graph_percentage";
	public final static String DEFAULT_GRAPH_MILLIVOLTAGE = "_default_graph_millivoltage";
	public final static String DEFAULT_GRAPH_RMS_VOLTAGE = "_default_graph_rms_voltage";
	public final static String DEFAULT_GRAPH_CHANGED = "_default_graph_changed";
	public final static String DEFAULT_GRAPH_RSSI = "_default_graph_rssi";
	public final static String DEFAULT_GRAPH_KG = "_default_graph_gram";

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, so one hour of history is shown unless the user settings
	 * store another length.
	 */
	public static final long DEFAULT_HISTORY_LENGTH = 1000 * 60 * 60;
	public static final Color DEFAULT_TARGET_COLOR = Color.BLUE;

	private final JFreeChart chart;

	private GraphChartPanel chartPanel;

	private JMenuItem clearGraphItem;
	private JMenuItem propertiesItem;

	/**
	 * DataChannels which are shown in this graph.
	 */
	private final ArrayList<DataChannel> dataChannels;

	/**
	 * Screen where graph should be placed on.
	 */
	private final int screen;

	/**
	 * Time series which are shown in this graph.
	 */
	private final Hashtable<String, TimeSeriesCollection> timeSeriesCollectionMap;

	/**
	 * Index of time series.
	 */
	private final Hashtable<String, Integer> timeSeriesIndexMap;

	/**
	 * Title of the graph.
	 */
	private volatile String title;

	/**
	 * Unique name of the graph.
	 */
	private final String uniqueName;

	/**
	 * Amount of data which should be shown in the graphs.
	 */
	private long historyLength;

	/**
	 * Range of the axis.
	 */
	private Hashtable<String, Range> ranges;

	/**
	 * Target of the y-axis.
	 */
	private Hashtable<String, IntervalMarker> targets;

	/**
	 * Location of the axis.
	 */
	private Hashtable<String, GraphAxisLocation> axisLocations;

	/**
	 * Datachannel loading thread.
	 */
	private ProcGraphDataLoader dataLoader = null;

	/**
	 * The chart must exist before the panel, and the panel before its popup menu is replaced.
	 * Right after construction no units are known yet, so loadGraphConfiguration only applies the
	 * history length.
	 */
	public Graph(final int screenID, final String name, final String title)
	{
		this.screen = screenID;
		this.uniqueName = name;
		this.title = title;

		// Initialize data structures
		this.dataChannels = new ArrayList<DataChannel>();
		this.timeSeriesCollectionMap = new Hashtable<String, TimeSeriesCollection>(1);
		this.timeSeriesIndexMap = new Hashtable<String, Integer>(1);
		this.ranges = new Hashtable<String, Range>(1);
		this.targets = new Hashtable<String, IntervalMarker>(1);
		this.axisLocations = new Hashtable<String, GraphAxisLocation>(1);

		// Create the chart and the chart viewer                
		Debug.println("GRAPH: Creating a new chart: " + title, Debug.DEBUG_MASK_GUI);
		chart = GraphChartFactory.createChart(this.uniqueName, this.screen, this.title, null);
		GraphChartFactory.updateTheme(this);

		// Create the chart panel
		Debug.println("GRAPH: Creating a new chart panel: " + title, Debug.DEBUG_MASK_GUI);
		chartPanel = new GraphChartPanel(chart, this);
		replacePopupMenu(chartPanel);

		// Load settings
		loadGraphConfiguration();
	}

	@Override
	public void actionPerformed(final ActionEvent ae)
	{
		// Both menu items are only created on screen 1. On other screens they stay null, so no
		// event source matches them.
		if (ae.getSource() == propertiesItem)
		{
			new DialogGraphProperties(this);
		}
		else if (ae.getSource() == clearGraphItem)
		{
			clearGraph();
		}
	}

	/**
	 * Clears all data from the graph chart.
	 */
	public void clearGraph()
	{
		// Only the data points are removed. Channels, axes and saved settings stay as they are.
		for (final DataChannel dc : this.dataChannels)
		{
			dc.removeAllData();
		}
		getChartPanel().repaint();
	}

	/**
	 * Sorts and orders the DataChannels from this graph. It does this by going through all the DataChannels and group
	 * them together based on the unit. These objects are then used to set the TimeSeries for the XYPlot. After
	 * the series are added, the exiting charts will be cleaned up to work with the new order.
	 * @param isNewGraph <b>true</b> if it is a new graph, <b>false</b> if it is not a new graph (exist already) and
	 *            repainting (rebuilding) should take place.
	 */
	private synchronized void rebuild(final boolean isNewGraph)
	{
		rebuild2(isNewGraph);
	}

	/**
	 * Performs the actual rebuild of the graph content.
	 * @param isNewGraph <b>true</b> if it is a new graph, <b>false</b> if it is not a new graph (exist already) and
	 *            repainting (rebuilding) should take place.
	 */
	private synchronized void rebuild2(final boolean isNewGraph)
	{
		NumberAxis axis = null;
		TimeSeriesCollection collection = null;
		XYLineAndShapeRenderer renderer = null;
		boolean timeSeriesAlreadyExists = false;
		SimpleDateFormat dateFormat = null;
		NumberFormat numberFormat = null;

		// Clear plot
		final XYPlot plot = this.chart.getXYPlot();
		// Datasets and axes are set to null rather than removed, so the dataset count never
		// shrinks. Indexes are handed out again from 0 below.
		for (int i = 0; i < plot.getDatasetCount(); i++)
		{
			plot.setDataset(i, null);
			plot.setRangeAxis(i, null);
		}
		// Both maps are emptied so every unit gets a fresh index in the order it is first met
		// among the channels.
		for (final TimeSeriesCollection oldCollection : this.timeSeriesCollectionMap.values())
		{
			oldCollection.removeAllSeries();
		}
		this.timeSeriesCollectionMap.clear();
		this.timeSeriesIndexMap.clear();

		// Loop over available DataTypes and create multiple TimeSeries
		for (final DataChannel dc : this.dataChannels)
		{
			// Does the DataType exist?
			timeSeriesAlreadyExists = false;

			// Is this sensor allowed in graphs?
			if (dc.getDataType().getSensor().hasGraph())
			{
				// Search if another Sensor with the same Unit properties already exists in this SensorChart
				final String unit = dc.getEquation().getUnit();

				if (this.timeSeriesCollectionMap.containsKey(unit))
				{
					// Sensor already exists
					collection = this.timeSeriesCollectionMap.get(unit);
				}
				else
				{
					// Does not yet exists, create and add
					collection = new TimeSeriesCollection();
					this.timeSeriesCollectionMap.put(unit, collection);
					// The index is taken after the put, so units get 0, 1, 2, ... One index is
					// shared by the dataset, range axis, renderer and range markers of that unit.
					final int index = this.timeSeriesCollectionMap.size() - 1;
					this.timeSeriesIndexMap.put(unit, Integer.valueOf(index));

					// Update number axis
					axis = new NumberAxis(unit);
					axis.setAutoRangeIncludesZero(false);
					axis.setAutoRangeStickyZero(false);

					// Tool tips
					dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, Locale.getDefault());
					numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
					final StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: ({1}, {2})", dateFormat, numberFormat);

					renderer = new MyXYLineAndShapeRenderer(true, false);
					renderer.setBaseToolTipGenerator(ttg);
					renderer.setDrawSeriesLineAsPath(true);

					plot.setRangeAxis(index, axis);
					plot.setDataset(index, collection);
					plot.mapDatasetToRangeAxis(index, index);
					plot.setRenderer(index, renderer);
					// This is only the initial side; loadGraphConfiguration below replaces it with
					// the saved axis location.
					plot.setRangeAxisLocation(index, AxisLocation.BOTTOM_OR_LEFT);
				}

				// An exception for one channel is printed and the loop goes on with the next
				// channel.
				try
				{
					// Already exits?
					for (final Object obj : collection.getSeries())
					{
						// A series that is already in the collection is not added again, and its
						// appearance is not reloaded.
						if (obj.equals(dc.getTimeSeries()))
						{
							timeSeriesAlreadyExists = true;
							break;
						}
					}
					if (timeSeriesAlreadyExists == false)
					{
						// Obtain the properties from the current TimeSeries (DataChannel)
						collection.addSeries(dc.getTimeSeries());

						try
						{
							// Write the appearance to the renderer
							if (this.screen == 1)
							{
								DataChannel.loadAppearance(dc, false);
							}
							else
							{
								DataChannel.loadAppearance(dc, true);
							}
						}
						catch (final Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// Remove stored annotations
		if (this.dataChannels.isEmpty())
		{
			plot.clearAnnotations();
		}

		// Reload graph configuration
		loadGraphConfiguration();

		// Add or remove this chart to SensorGraph
		if (this.dataChannels.isEmpty())
		{
			// Only screens 1 and 2 own a panel to add the chart to or remove it from. Any other
			// screen is left alone here.
			switch (this.screen)
			{
			case 1:
				SensorGraph.getSensorGraph().getGraphPanel().removeSensorChart(this.chartPanel);
				break;
			case 2:
				SensorGraph.getSensorGraph().getLogPanel().removeSensorChart(this.chartPanel);
				break;
			}
		}
		else
		{
			// The chart panel is only added when the first channel arrives. Later rebuilds reuse
			// the panel that is already shown.
			if (isNewGraph == true)
			{
				switch (this.screen)
				{
				case 1:
					SensorGraph.getSensorGraph().getGraphPanel().addSensorChart(this.chartPanel, this.title);
					break;
				case 2:
					SensorGraph.getSensorGraph().getLogPanel().addSensorChart(this.chartPanel, this.title);
					break;
				}
			}
		}
	}

	/**
	 * Read all known DataChannels again and update the data.
	 * @param startTimestamp End timestamp of the interval.
	 * @param intervalLength Length of the interval to obtain data for.
	 */
	public void updateData(final long startTimestamp, final long intervalLength)
	{
		// Update all data
		for (final DataChannel dc : this.dataChannels)
		{
			updateData(dc, startTimestamp, intervalLength);
		}
	}

	/**
	 * Read a specific DataChannel again and update its data.
	 * @param dc The DataChannel to update.
	 * @param startTimestamp End timestamp of the interval.
	 * @param intervalLength Length of the interval to obtain data for.
	 */
	private void updateData(final DataChannel dc, final long startTimestamp, final long intervalLength)
	{
		// startTimestamp is the end of the window. For example, 7,200,000 with an interval of
		// 3,600,000 loads data from 3,600,000 up to 7,200,000.
		final long end = startTimestamp;
		final long start = end - intervalLength;
		final Equation equation = dc.getEquation();
		DBLogValue value;
		ArrayList<DBLogValue> values = null;
		Millisecond timestamp;

		final TimeSeries ts = dc.getTimeSeries();
		// The series is emptied first, so the loaded values replace older data. If the database
		// returns null, the series stays empty but change listeners are still notified.
		ts.clear();

		// Load data
		values = SensorGraph.getSensorGraph().getDB().logGetData(start, end, dc);
		if (values != null)
		{
			for (int i = 0; i < values.size(); i++)
			{
				value = values.get(i);
				timestamp = new Millisecond(new Date(value.timestamp));
				// Raw values pass through the channel's equation. Two values within the same
				// millisecond keep only the later one.
				ts.addOrUpdate(timestamp, equation.evaluate(value.value));
			}
		}

		// Fire TimeSeries changed
		ts.fireSeriesChanged();
	}

	/**
	 * Adds a DataChannel to this graph.
	 * @param dc The DataChannel to add.
	 */
	public synchronized void addDataChannel(final DataChannel dc)
	{
		// The size is taken before the add, so the rebuild treats the first channel as a new graph
		// and adds the panel.
		final int dclength = this.dataChannels.size();
		this.dataChannels.add(dc);

		// Create a new graph if the previous ArrayList of data channels was empty.
		rebuild(dclength == 0);

		// Load previous data
		if (this.screen == 1)
		{
			// Old data is only filled in on screen 1, and only when that user setting is on. The
			// loader thread is started the first time it is needed.
			if (Settings.User.getBoolean(Settings.User.FILLGRAPHSAFTERLOAD.key, false))
			{
				getDataLoader().touch();
			}
		}
	}

	/**
	 * Removes a DataChannel from this graph.
	 * @param dc The DataChannel to remove.
	 */
	public synchronized void removeDataChannel(final DataChannel dc)
	{
		// The plot is rebuilt even when dc was not in the list.
		this.dataChannels.remove(dc);
		rebuild(false);
	}

	/**
	 * Removes all DataChannel from this graph.
	 */
	public synchronized void removeAllDataChannels()
	{
		this.dataChannels.clear();
		rebuild(false);
	}

	/**
	 * Returns a list of all keys. (Each key represent a single unique axis with a specific unit)
	 * @return
	 */
	public synchronized List<String> getKeys()
	{
		// Hashtable enumeration order is not the order of the axis indexes. The copy lets callers
		// change targets and ranges while they iterate.
		final Enumeration<String> e = this.timeSeriesCollectionMap.keys();
		final List<String> list = new ArrayList<String>();
		while (e.hasMoreElements())
		{
			list.add(e.nextElement());
		}
		return list;
	}

	/**
	 * Method that returns the chart.
	 * @return The JFreeChart object of the graph.
	 */
	public JFreeChart getChart()
	{
		return this.chart;
	}

	/**
	 * Method that returns the ChartPanel.
	 * @return GraphChartPanel
	 */
	public GraphChartPanel getChartPanel()
	{
		return this.chartPanel;
	}

	/**
	 * Returns an ArrayList with DataChannels.
	 * @return ArrayList with DataChannels.
	 */
	public List<DataChannel> getDataChannels()
	{
		return this.dataChannels;
	}

	/**
	 * Returns the desired history length of the graph.
	 * @return
	 */
	public long getHistoryLength()
	{
		return this.historyLength;
	}

	/**
	 * Sets the desired history length of this graph and its DataChannels.
	 * @param newLength New length in milliseconds.
	 */
	public void setHistoryLength(final long newLength)
	{
		// Only screens 1 and 4 store a history length. On other screens the field keeps its
		// initial 0.
		switch (getScreen())
		{
		case 1: // Graph screen
		case 4: // Fullscreen
			this.historyLength = newLength;
			for (final DataChannel dc : this.dataChannels)
			{
				dc.setHistoryLength(newLength);
			}
			break;
		}
	}

	/**
	 * Gets the range for the graph.
	 * @param key
	 * @return
	 */
	public Range getRange(final String key)
	{
		return this.ranges.get(key);
	}

	/**
	 * Sets the range for the graph.
	 * @param key
	 * @param range Range. If 'range == null', the autorange function is enabled (default setting).
	 */
	public void setRange(final String key, final Range range)
	{
		// key must be a unit known since the last rebuild; otherwise the index lookup is null and
		// intValue throws NullPointerException. A null range turns autorange back on.
		this.ranges.remove(key);
		if (range != null)
		{
			this.ranges.put(key, range);
			this.chart.getXYPlot().getRangeAxis(this.timeSeriesIndexMap.get(key).intValue()).setAutoRange(false);
			this.chart.getXYPlot().getRangeAxis(this.timeSeriesIndexMap.get(key).intValue()).setRange(range);
		}
		else
		{
			this.chart.getXYPlot().getRangeAxis(this.timeSeriesIndexMap.get(key).intValue()).setAutoRange(true);
		}
	}

	/**
	 * Returns the target object.
	 * @param key
	 * @return
	 */
	public IntervalMarker getTarget(final String key)
	{
		return this.targets.get(key);
	}

	/**
	 * Sets the target, or removes it when the target is null.
	 */
	public void setTarget(final String key, final IntervalMarker target)
	{
		this.targets.remove(key);
		// All range markers on that axis are cleared first, so each unit has at most one target
		// marker.
		this.chart.getXYPlot().clearRangeMarkers(this.timeSeriesIndexMap.get(key).intValue());
		if (target != null)
		{
			this.targets.put(key, target);
			// The marker goes on the background layer, so it is drawn behind the series lines.
			this.chart.getXYPlot().addRangeMarker(this.timeSeriesIndexMap.get(key).intValue(), target, Layer.BACKGROUND);
		}
	}

	/**
	 * Returns the current axis location as a GraphAxis location object.
	 */
	public GraphAxisLocation getAxisLocation(final String key)
	{
		return this.axisLocations.get(key);
	}

	/**
	 * Sets a new axis location.
	 */
	public void setAxisLocation(final String key, final GraphAxisLocation location)
	{
		this.axisLocations.remove(key);
		// location must not be null. The same rule as in setRange applies to key.
		this.chart.getXYPlot().setRangeAxisLocation(this.timeSeriesIndexMap.get(key).intValue(), location.axisLocation);
		this.axisLocations.put(key, location);
	}

	/**
	 * Returns the index of the specified key.
	 * @param key
	 * @return
	 */
	public int getPlotIndex(final String key)
	{
		// An unknown unit falls back to the axis stored under the empty unit. Without that entry
		// as well, this throws NullPointerException.
		if (this.timeSeriesIndexMap.get(key) != null)
		{
			return this.timeSeriesIndexMap.get(key).intValue();
		}
		else
		{
			return this.timeSeriesIndexMap.get("").intValue();
		}
	}

	/**
	 * Method that returns the screen that this graph should be placed on.
	 * @return The ID of the screen.
	 */
	public int getScreen()
	{
		return this.screen;
	}

	/**
	 * Returns the TimeSeriesCollection belonging to the unit of the DataChannel.
	 * @param dc
	 * @return
	 */
	public TimeSeriesCollection getTimeSeriesCollection(final DataChannel dc)
	{
		final String unit = dc.getUnit();
		return this.timeSeriesCollectionMap.get(unit);
	}

	/**
	 * Method that returns the title (label) for this graph.
	 * @return The title as a String.
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Method that returns the unique name for this graph.
	 * @return The unique name as a String.
	 */
	public String getUniqueName()
	{
		return this.uniqueName;
	}

	public boolean isDefault()
	{
		// The "_default" prefix matches every DEFAULT_GRAPH_* name.
		return (getUniqueName().startsWith("_default"));
	}

	/**
	 * Replace the default popup menu by the new popup menu. The first two previously defined items are removed.
	 * @param chartPanel The ChartPanel in who's menu we want to perform this action.
	 */
	private void replacePopupMenu(final ChartPanel chartPanel)
	{
		// The menu must hold at least two items, otherwise remove throws. Clear and properties are
		// only added on screen 1.
		final JPopupMenu menu = chartPanel.getPopupMenu();

		// Remove the first two items
		menu.remove(0);
		menu.remove(0);

		// Add the clear and properties items on the graph screen
		if (getScreen() == 1)
		{
			this.propertiesItem = new JMenuItem(Translation.get("graphpanel_menu_properties"));
			this.propertiesItem.addActionListener(this);
			this.clearGraphItem = new JMenuItem(Translation.get("clear"));
			this.clearGraphItem.addActionListener(this);

			// Apply changes to menu
			menu.add(this.clearGraphItem);
			menu.add(new JWSeparator());
			menu.add(this.propertiesItem);
		}
	}

	/**
	 * This method sets the minimum auto range size of the first y-axis.
	 * @param minSize
	 */
	public void setAutoRangeMinimumSize(final double minSize)
	{
		// Only axis 0 is set, which is the first unit met in the last rebuild. A failure, for
		// example when there is no axis, is logged and not thrown.
		try
		{
			((XYPlot) getChart().getPlot()).getRangeAxis(0).setAutoRangeMinimumSize(minSize);
		}
		catch (final Exception ex)
		{
			Debug.println("Could not set custom auto range", Debug.DEBUG_MASK_GUI);
		}
	}

	/**
	 * Change the title of the sensor chart.
	 */
	public void setTitle(final String title)
	{
		this.title = title;

		// Change graph title
		this.chart.setTitle(title);

		// Rebuild graph
		SensorGraph.getSensorGraph().getGraphPanel().removeSensorChart(this.chartPanel);
		SensorGraph.getSensorGraph().getGraphPanel().addSensorChart(this.chartPanel, this.title);
	}

	/**
	 * Returns the title of the graph.
	 */
	@Override
	public String toString()
	{
		return getTitle();
	}

	@Override
	public int compareTo(final Graph o)
	{
		// Graphs are ordered by their title, not by their unique name. Two graphs with equal
		// titles compare as 0.
		return NaturalStringOrder.compareNatural(this.getTitle(), o.getTitle());
	}

	public void loadGraphConfiguration()
	{
		// Local variables
		final String uniqueName = getUniqueName();
		final long historyLength = Settings.User.getLong(Graph.KEY_LENGTH + uniqueName, Graph.DEFAULT_HISTORY_LENGTH);
		final int targetColor = Settings.User.getInt(Graph.KEY_COLORTARGET + uniqueName, Graph.DEFAULT_TARGET_COLOR.getRGB());
		double min, max;
		String key = null;
		int index;

		// Load settings
		setHistoryLength(historyLength);

		// Load target ranges
		for (final String k : getKeys())
		{
			// A target or fixed range is only applied when both bounds are stored. A missing bound
			// keeps an infinite default, which clears the target or turns autorange back on.
			min = Settings.User.getDouble(Graph.KEY_MINTARGET + uniqueName + k, Double.NEGATIVE_INFINITY);
			max = Settings.User.getDouble(Graph.KEY_MAXTARGET + uniqueName + k, Double.POSITIVE_INFINITY);
			// The value is an RGB colour per unit, blue by default. new Color(int) ignores the
			// alpha bits.
			index = Settings.User.getInt(Graph.KEY_COLORTARGET + uniqueName + k, Graph.DEFAULT_TARGET_COLOR.getRGB());

			// Create a target
			if (min > Double.NEGATIVE_INFINITY && max < Double.POSITIVE_INFINITY)
			{
				setTarget(k, Graph.createIntervalMarker(min, max, null, new Color(index)));
			}
			else
			{
				setTarget(k, null);
			}
		}

		// Load ranges
		for (final String k : getKeys())
		{
			min = Settings.User.getDouble(Graph.KEY_MINRANGE + uniqueName + k, Double.NEGATIVE_INFINITY);
			max = Settings.User.getDouble(Graph.KEY_MAXRANGE + uniqueName + k, Double.POSITIVE_INFINITY);

			if (min > Double.NEGATIVE_INFINITY && max < Double.POSITIVE_INFINITY)
			{
				setRange(k, new Range(min, max));
			}
			else
			{
				setRange(k, null);
			}
		}

		// Load axis position
		for (final String k : getKeys())
		{
			// Obtain the value from the settings
			key = Settings.User.getString(Graph.KEY_AXISPOSITION + uniqueName + k, GraphAxisLocation.LEFT.key);

			// Set axis location of key accordingly
			setAxisLocation(k, GraphAxisLocation.getGraphAxisLocation(key));
		}
	}

	/**
	 * Checks if the visibility of the time series on this graph is true or off.
	 * @return True if the graph is visible.
	 */
	public boolean isVisible()
	{
		// A graph without channels counts as not visible.
		boolean flag = false;
		for (final DataChannel dc : getDataChannels())
		{
			if (dc.getTimeSeriesVisibility())
			{
				flag = true;
				break; // Exit loop since isVisible should return true
			}
		}

		return flag;
	}

	/**
	 * Returns the XYItemRenderer related to the specified unit.
	 * @param unit
	 * @return
	 */
	public XYItemRenderer getRenderer(final String unit)
	{
		// The plot's first renderer is returned when the unit's own renderer is null or the lookup
		// throws.
		XYItemRenderer renderer = getChart().getXYPlot().getRenderer();
		XYItemRenderer tmpRenderer = null;

		// Try to obtain the specific TimeSeries renderer
		try
		{
			tmpRenderer = getChart().getXYPlot().getRenderer(getPlotIndex(unit));
			if (tmpRenderer != null) renderer = tmpRenderer;
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}

		return renderer;
	}

	/**
	 * Return the dataLoader
	 * @return
	 */
	private synchronized ProcGraphDataLoader getDataLoader()
	{
		if (this.dataLoader == null)
		{
			this.dataLoader = new ProcGraphDataLoader(this);
			this.dataLoader.start();
		}

		return this.dataLoader;
	}

	public synchronized void clearDataLoader()
	{
		try
		{
			if (this.dataLoader != null)
			{
				// An exception from stop is printed. The reference is dropped anyway, so the next
				// getDataLoader call starts a fresh loader.
				this.dataLoader.stop();
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		this.dataLoader = null;
	}

	public static IntervalMarker createIntervalMarker(final double minimumYAxis, final double maximumYAxis, final String label, final Color color)
	{
		final IntervalMarker result = new IntervalMarker(minimumYAxis, maximumYAxis);
		// An alpha of 51 out of 255 gives the fill and outline about 20% opacity. The label colour
		// stays fully opaque.
		final Color fillColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 51);
		final Color outlineColor = fillColor;
		final Color labelColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 255);

		result.setPaint(fillColor);
		result.setOutlinePaint(outlineColor);
		result.setLabelPaint(labelColor);
		result.setLabelAnchor(RectangleAnchor.BOTTOM);
		result.setLabelOffset(new RectangleInsets(5, 5, 5, 5));

		if (label != null)
		{
			result.setLabel(label);
		}
		else
		{
			// Without a label the bounds are shown, e.g. "18.0 - 22.5".
			result.setLabel(minimumYAxis + " - " + maximumYAxis);
		}

		return result;
	}

	public static Graph createGraph(final int screenID, final String uniqueName)
	{
		if (uniqueName.equals(Graph.DEFAULT_GRAPH_TEMPERATURE))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_temperature"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_HUMIDITY))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_humidity"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_CO2))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_co2"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_CONTACT))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_contact"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_VOLTAGE))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_voltage"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_CURRENT))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_current"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_ENERGY))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_energy"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_LOW_VOLTAGE))
		{
			// Several names share the voltage title but keep their own unique names, and so their
			// own settings.
			return new Graph(screenID, uniqueName, Translation.get("graph_name_voltage"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_POWER))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_power"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_PULSE))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_pulses"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_PULSE_DIFFERENTIAL))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_pulses") + "/s");
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_PERCENTAGE))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_percentage"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_MILLIVOLTAGE))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_voltage"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_RMS_VOLTAGE))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_voltage") + " (RMS)");
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_CHANGED))
		{
			return new Graph(screenID, uniqueName, Translation.get("graph_name_changed"));
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_RSSI))
		{
			return new Graph(screenID, uniqueName, "RSSI");
		}
		else if (uniqueName.equals(Graph.DEFAULT_GRAPH_KG))
		{
			return new Graph(screenID, uniqueName, "Weight");
		}

		// Default
		return new Graph(screenID, Graph.DEFAULT_GRAPH_UNKNOWN, Translation.get("graph_name_unknown"));
	}

}
