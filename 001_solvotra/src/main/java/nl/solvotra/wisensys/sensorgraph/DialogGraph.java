/*
 * Shows one or more data channels as line graphs in their own window, over a time span that ends
 * at `end` and is `historyLength` milliseconds wide. Construction builds the chart, puts channels
 * that share a unit on a shared range axis, restores the stored history length and window size,
 * and then loads data. Every navigation action (rewind, forward, now, the one-minute auto-refresh
 * timer, a new history length) changes `end` or `historyLength` and then calls updateData, which
 * refills each series from the database. Open windows are counted in a static counter that
 * showDialogGraph raises and dispose lowers, up to a limit of three.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.database.DBLogValue;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.graph.GraphChartFactory;
import nl.solvotra.wisensys.sensorgraph.graph.MyXYLineAndShapeRenderer;

import org.jdesktop.swingx.JXFrame;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class DialogGraph extends JXFrame
{
    /**
     * Padding of 10 on each side between the plot area and the chart edge.
     */
    private static final RectangleInsets INSETS = new RectangleInsets(10.0, 10.0, 10.0, 10.0);
	private static final int MAX_COUNT = 3;
	
	/**
	 * Shared by all windows and changed only in showDialogGraph and dispose.
	 */
	private static int INSTANCE_COUNT = 0;

	/**
	 * Parallel to timeSeries: element i of each array belongs to the same channel.
	 */
	private final DataChannel[] dataChannels;
	private final TimeSeries[] timeSeries;

	/**
	 * Right edge of the shown time span, as epoch milliseconds.
	 */
	private volatile long end;
	/**
	 * Width of the shown time span in milliseconds; start is end minus this.
	 */
	private volatile long historyLength;
	private Timer refreshTimer;
	private JComboBox<?> comboHistoryLength;

	/**
	 * Private, so windows are created only through showDialogGraph. At least one channel is
	 * required, because init reads dataChannels[0]. Each series takes the channel's sensor as its
	 * key, which is what tooltips and the legend display.
	 */
	private DialogGraph(DataChannel... dataChannels)
	{
		this.dataChannels = dataChannels;
		timeSeries = new TimeSeries[dataChannels.length];

		end = System.currentTimeMillis();
		// Starts from the stored user choice, or one day if none is stored; loadSettings may
		// replace it through the combo listener.
		historyLength = Settings.User.getLong(Settings.User.SUMMARYHISTORYLENGTH.key, HistoryLength.LENGTH_1_DAY.length);

		for (int i = 0; i < this.dataChannels.length; i++)
			timeSeries[i] = new TimeSeries(dataChannels[i].getDataType().getSensor());

		init();
	}

    private void init()
	{
		// A javax.swing.Timer fires on the event thread every 60,000 ms. Each tick jumps back to
		// now, so auto-refresh drops any rewound position. It only runs while the AutoRefresh box
		// is ticked.
		refreshTimer = new Timer(60000, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setNewPeriodAndUpdate(0);
			}
		});

		setLayout(new MigLayout("fill, insets 0"));
		// Closing the window therefore calls the overridden dispose, which lowers the window count
		// and stops the timer.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setIconImage(SensorGraphFlags.BRANDING.icon);
		
		addWindowListener(new WindowListener()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				
			}
			
			@Override
			public void windowIconified(WindowEvent e)
			{
				
			}
			
			@Override
			public void windowDeiconified(WindowEvent e)
			{
				
			}
			
			@Override
			public void windowDeactivated(WindowEvent e)
			{
				
			}
			
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Saves the size while the window still has it, before disposal.
				saveWindowCharasteristics();
			}
			
			@Override
			public void windowClosed(WindowEvent e)
			{
				
			}
			
			@Override
			public void windowActivated(WindowEvent e)
			{
				
			}
		});

		if (dataChannels.length > 1)
			setTitle(dataChannels.length + " " + Translation.get("datachannels"));
		else
			setTitle(dataChannels[0].getDataType().getSensor().toString() + " - " + dataChannels[0].toString());

		// Shows a legend only when there are several channels. Range axis 0 created here is
		// replaced by the per-unit axes in organizeAndAddTimeSeries.
		ChartPanel graphPanel = getGraph(dataChannels[0].getUnit(), dataChannels.length > 1);

		JPanel panelPeriod = new JPanel();
		panelPeriod.setLayout(new MigLayout("fill, insets panel"));
		panelPeriod.setOpaque(false);

		JButton btnRewind = new JButton("<<");
		btnRewind.setToolTipText("50%");
		btnRewind.setOpaque(false);
		btnRewind.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Moves the span back by half its width. For example, with one day (86,400,000
				// ms), end moves back 43,200,000 ms, so the new span overlaps half of the previous
				// one.
				setNewPeriodAndUpdate(-(historyLength / 2));
			}
		});

		JButton btnForward = new JButton(">>");
		btnForward.setToolTipText("50%");
		btnForward.setOpaque(false);
		btnForward.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Moves forward by half the width; setNewPeriodAndUpdate stops end at the current
				// time.
				setNewPeriodAndUpdate(historyLength / 2);
			}
		});

		JButton btnNow = new JButton(Translation.get("now"));
		btnNow.setOpaque(false);
		btnNow.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setNewPeriodAndUpdate(0);
			}
		});

		final JCheckBox chkBoxInterval = new JCheckBox("AutoRefresh");
		chkBoxInterval.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (chkBoxInterval.isSelected())
					refreshTimer.start();
				else
					refreshTimer.stop();
			}
		});

		comboHistoryLength = new JComboBox<>(HistoryLength.values());
		comboHistoryLength.setOpaque(false);
		comboHistoryLength.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; reacting only to SELECTED avoids loading the data twice.
				if (e.getStateChange() == ItemEvent.SELECTED)
					actionSetHistoryLength();
			}
		});

		panelPeriod.add(btnRewind, "");
		panelPeriod.add(btnForward, "");
		panelPeriod.add(btnNow, "");
		panelPeriod.add(chkBoxInterval, "");
		// An empty label that grows to push the history length controls to the right edge.
		panelPeriod.add(new JLabel(""), "growx, pushx");
		panelPeriod.add(new JLabel(Translation.get("graphpropertiesdialog_label_historylength") + ": "), "");
		panelPeriod.add(comboHistoryLength, "");

		add(graphPanel, "grow, push, wrap");
		add(panelPeriod, "growx, pushx, span");

		// The series must be on the plot before loadSettings, whose combo selection can already
		// trigger a load. The explicit updateData covers the case where no selection event fires.
		organizeAndAddTimeSeries(graphPanel.getChart());
		loadSettings();
		updateData();

		// The size is set before centering, so the position is based on the final size.
		loadWindowCharasteristics();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

    private void organizeAndAddTimeSeries(JFreeChart chart)
    {
        // Holds the distinct units in order of first appearance. For example, channels in °C, %,
        // °C give [°C, %], which means two axes.
        ArrayList<String> stAlignList = new ArrayList<>();
        NumberAxis axis;
        SimpleDateFormat sdfTimeStamp;
        NumberFormat sdfAmplitude;
        StandardXYToolTipGenerator ttgTimeSeries;
        MyXYLineAndShapeRenderer lineRenderer;
        TimeSeriesCollection tsc;
        DataChannel dataChannel;
        TimeSeries timeSeries;

        XYPlot xyPlot = chart.getXYPlot();

        for (DataChannel triggerChannel : dataChannels)
        {
            if (!stAlignList.contains(triggerChannel.getUnit()))
                stAlignList.add(triggerChannel.getUnit());
        }

        // One range axis, dataset and renderer per distinct unit
        for (int i = 0; i < stAlignList.size(); i++)
        {
            String s = stAlignList.get(i);

            axis = new NumberAxis(s);
            // The range is not forced to include zero, so data between 20 and 22 fills the axis
            // instead of being squeezed at the top.
            axis.setAutoRangeIncludesZero(false);
            axis.setAutoRangeStickyZero(false);

            sdfTimeStamp = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            sdfAmplitude = NumberFormat.getNumberInstance(Locale.getDefault());

            // Tooltips show the series key, then the x value as a short local date and time and
            // the y value as a local number.
            ttgTimeSeries = new StandardXYToolTipGenerator("{0}: ({1}, {2})", sdfTimeStamp, sdfAmplitude);

            lineRenderer = new MyXYLineAndShapeRenderer(true, false);
            lineRenderer.setBaseToolTipGenerator(ttgTimeSeries);
            lineRenderer.setDrawSeriesLineAsPath(true);

            tsc = new TimeSeriesCollection();

            for (int ch = 0; ch < dataChannels.length; ch++)
            {
                dataChannel = dataChannels[ch];
                timeSeries = this.timeSeries[ch];

                if (s.equals(dataChannel.getUnit()))
                {
                    tsc.addSeries(timeSeries);

                    // The series index counts within this unit's collection, not the channel
                    // index. With units [°C, %, °C], channel 2 is series 1 of dataset 0.
                    lineRenderer.setSeriesPaint(tsc.getSeriesCount() - 1, dataChannel.getTimeSeriesPaint());
                    lineRenderer.setSeriesStroke(tsc.getSeriesCount() - 1, dataChannel.getDataChannelLineAppearance().getStroke());
                }
            }

            // Dataset, axis and renderer share index i. Index 0 replaces the empty dataset and
            // renderer that getGraph put on the plot.
            xyPlot.setRangeAxis(i, axis);
            xyPlot.setDataset(i, tsc);
            xyPlot.mapDatasetToRangeAxis(i, i);
            xyPlot.setRenderer(i, lineRenderer);
            xyPlot.setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_LEFT);
        }
    }

    private void loadSettings()
	{
		Object selectedItem = null;
		HistoryLength selectedLength = null;

		// Picks the combo item whose length equals the stored value exactly; with no match, the
		// combo keeps its current item. If the match is already selected, no SELECTED event fires,
		// so historyLength and the series' maximum item age stay unchanged.
		long lengthSetting = Settings.User.getLong(Settings.User.SUMMARYHISTORYLENGTH.key, HistoryLength.LENGTH_15_MINUTES.length);

		for (int i = 0; i < comboHistoryLength.getItemCount(); i++)
		{
			selectedItem = comboHistoryLength.getItemAt(i);

			if (selectedItem instanceof HistoryLength && ((HistoryLength) selectedItem).length == lengthSetting)
			{
				comboHistoryLength.setSelectedIndex(i);
				break;
			}
		}
	}

	private void actionSetHistoryLength()
	{
		HistoryLength historyLength = (HistoryLength) comboHistoryLength.getSelectedItem();

		if (historyLength != null)
		{
			// The qualified name refers to the field, since a local variable of the same name
			// hides it here.
			DialogGraph.this.historyLength = historyLength.length;

			// Stored so that later windows start with this length.
			Settings.User.setLong(Settings.User.SUMMARYHISTORYLENGTH.key, historyLength.length);

			for (TimeSeries timeSeries : timeSeries)
				timeSeries.setMaximumItemAge(historyLength.length);

			updateData();
		}
	}

	private void setNewPeriodAndUpdate(long offset)
	{
		// An offset of 0 means jump to now; any other offset moves the current end.
		if (offset == 0)
			end = System.currentTimeMillis();
		else
			end += offset;

		// Keeps the span from reaching into the future. For example, pressing forward while end is
		// now gives now plus 12 hours, which is clamped back to now.
		if (end > System.currentTimeMillis())
			end = System.currentTimeMillis();

		updateData();
	}
    
    private void updateData()
	{
		// Reads the volatile field once, so every channel is loaded for the same span. For
		// example, end at 12:00 with one hour gives start 11:00.
		long end = this.end;
		long start = end - historyLength;

		DataChannel dataChannel;
		Equation equation;
		TimeSeries timeSeries;
		ArrayList<DBLogValue> data;

		for (int i = 0; i < dataChannels.length; i++)
		{
			dataChannel = dataChannels[i];
			equation = dataChannel.getEquation();
			timeSeries = this.timeSeries[i];

			// Each reload replaces the whole series instead of adding to it.
			timeSeries.clear();

			// A null result leaves the series empty.
			data = SensorGraph.getSensorGraph().getDB().logGetData(start, end, dataChannel);

			if (data != null)
				for (DBLogValue value : data)
					timeSeries.addOrUpdate(new Millisecond(new Date(value.timestamp)), equation.evaluate(value.value));

			timeSeries.fireSeriesChanged();
		}
	}

    @Override
    public void dispose()
    {
    	// Pairs with the increment in showDialogGraph, which lets a new window open once this one
    	// closes.
    	INSTANCE_COUNT--;
		refreshTimer.stop();
		super.dispose();
    }
    
	private void saveWindowCharasteristics()
	{
		if (SensorGraph.getApplicationSettings() != null)
		{
			try
			{
				// The "_graphdialog" suffix keeps these sizes apart from the plain WINDOWW and
				// WINDOWH keys.
				Settings.User.setInt(Settings.User.WINDOWW.key + "_graphdialog", getWidth());
				Settings.User.setInt(Settings.User.WINDOWH.key + "_graphdialog", getHeight());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void loadWindowCharasteristics()
	{
		int w;
		int h;

		Settings settings = SensorGraph.getApplicationSettings();

		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final int maxScreenWidth = toolkit.getScreenSize().width;
		final int maxScreenHeight = toolkit.getScreenSize().height;

		if (settings != null)
		{
			w = Settings.User.getInt(Settings.User.WINDOWW.key + "_graphdialog", 0);
			h = Settings.User.getInt(Settings.User.WINDOWH.key + "_graphdialog", 0);

			// A stored value of 0 or less, which includes a missing key, falls back to 800 by 580.
			// Larger values are clamped to the screen: a width of 2500 on a 1920-wide screen
			// becomes 1920.
			if (w <= 0)
				w = 800;
			else if (w > maxScreenWidth)
				w = maxScreenWidth;

			if (h <= 0)
				h = 580;
			else if (h > maxScreenHeight)
				h = maxScreenHeight;

			try
			{
				setSize(w, h);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
    /**
     * Builds an empty time chart with the grid and colour style; the caller attaches the real
     * datasets.
     */
    private static ChartPanel getGraph(String yAxisLabel, boolean legend)
    {
    	TimeSeriesCollection tsc = new TimeSeriesCollection();
    	MyXYLineAndShapeRenderer renderer = new MyXYLineAndShapeRenderer(true, false);

    	ChartPanel chartPanel = null;
    	JFreeChart chart = null;

        boolean darkGraphs = false;

        // This sets the theme for every chart that ChartFactory creates afterwards, not just this
        // one.
        ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());

        darkGraphs = SensorGraph.DARK_GRAPHS;

        Color minor;
        Color major;
        Color plotBackground;

        // The dark palette uses fixed near-black greys; the light palette uses the shared
        // GraphChartFactory colours.
        if (darkGraphs)
        {
            minor = new Color(28, 28, 28);
            major = new Color(51, 51, 51);
            plotBackground = new Color(17, 17, 17);
        }
        else
        {
        	minor = GraphChartFactory.MINOR_GRID_COLOR;
        	major = GraphChartFactory.MAJOR_GRID_COLOR;
        	plotBackground = GraphChartFactory.PLOT_BACKGROUND_COLOR;
        }

        renderer.setDrawSeriesLineAsPath(true);

        // The arguments are no title, no time axis label, the given value label, the empty
        // dataset, the legend flag, tooltips on and URLs on.
        chart = ChartFactory.createTimeSeriesChart(null, null, yAxisLabel, tsc, legend, true, true);

        chart.setBackgroundPaint(Color.WHITE);

        chart.setAntiAlias(false);
        chart.setTextAntiAlias(false);

        // A legend exists only when the legend flag was true.
        if (chart.getLegend() != null)
        {
            chart.getLegend().setBorder(0, 0, 0, 0);
            chart.getLegend().setMargin(0, 0, 0, 0);
            chart.getLegend().setItemFont(chart.getLegend().getItemFont().deriveFont(10f));
            chart.getLegend().setItemLabelPadding(new RectangleInsets(0, 0, 0, 0));
        }

        XYPlot plot = (XYPlot) chart.getPlot();

        if (plot != null)
        {
        	plot.setRenderer(renderer);
            plot.setInsets(INSETS);
            plot.setDataset(tsc);

            plot.setBackgroundPaint(plotBackground);
            plot.setDomainCrosshairVisible(true);
            plot.setRangeCrosshairVisible(true);
            plot.setOutlineVisible(true);
            plot.setDomainGridlinesVisible(true);
            plot.setDomainGridlineStroke(GraphChartFactory.MAJOR_GRID_STROKE);
            plot.setDomainGridlinePaint(major);
            plot.setDomainMinorGridlinesVisible(true);
            plot.setDomainMinorGridlineStroke(GraphChartFactory.MINOR_GRID_STROKE);
            plot.setDomainMinorGridlinePaint(minor);
            plot.setRangeGridlinesVisible(true);
            plot.setRangeGridlineStroke(GraphChartFactory.MAJOR_GRID_STROKE);
            plot.setRangeGridlinePaint(major);
            plot.setRangeMinorGridlinesVisible(true);
            plot.setRangeMinorGridlineStroke(GraphChartFactory.MINOR_GRID_STROKE);
            plot.setRangeMinorGridlinePaint(minor);
        }

        chartPanel = new ChartPanel(chart);
        // Lifts ChartPanel's default size limits, so the chart is drawn at the panel's real size
        // instead of being scaled from a capped buffer.
        chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
        chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
        chartPanel.setMinimumDrawHeight(0);
        chartPanel.setMinimumDrawWidth(0);

        // Tooltips appear and reappear without delay.
        chartPanel.setInitialDelay(0);
        chartPanel.setReshowDelay(0);
        chartPanel.setDoubleBuffered(true);

        return chartPanel;
    }

    public static void showDialogGraph(DataChannel... dataChannels)
    {
    	// When three windows are open, an error message is shown and no window is created.
    	if (INSTANCE_COUNT >= MAX_COUNT)
    	{
    		JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("dialog_graph_maxreached"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
    	}
    	else
    	{
    		// The count is raised before construction; dispose lowers it again.
    		INSTANCE_COUNT++;
    		
    		new DialogGraph(dataChannels);
    	}
    }
}
