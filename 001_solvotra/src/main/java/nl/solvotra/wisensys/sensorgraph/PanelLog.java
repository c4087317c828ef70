/*
 * Provides the logger tab, where the user picks an export format, a date and time range, an
 * interval and chart options, then starts an export. The export button clears the last reader's
 * graphs and opens the sensor dialog with the chosen range, format and interval. Charts made
 * elsewhere come back through addSensorChart as tabs that replace the placeholder text, and
 * removeSensorChart swaps the placeholder back in once the last tab is gone. Each chart's popup
 * menu prints, saves or edits whichever tab is selected. Choices are written to the user settings
 * as they change and again in finalizeBeforeExit.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDateSpinner;
import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.translation.Translation;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.chart.editor.ChartEditorManager;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.title.TextTitle;

public class PanelLog extends JPanel implements ActionListener, ChangeListener, ListSelectionListener {
	/**
	 * Set by every constructor call, so it points to the most recently built panel and other
	 * classes can reach it without holding a reference.
	 */
	public static PanelLog logPanel;

	/**
	 * Action commands set on the popup items in createPopupMenu and matched in actionPerformed;
	 * the export and date buttons are matched by event source instead.
	 */
	public static final String PRINT_COMMAND = "PRINT";
	public static final String PROPERTIES_COMMAND = "PROPERTIES";
	public static final String SAVE_COMMAND = "SAVE";

	/**
	 * Shared instance fetched once, when the class is loaded.
	 */
	public static final FrameSynchronizationManager syncDialog = FrameSynchronizationManager.getInstance();

	private JButton btExportLog;
	private JList<ExportType> cbExportFormat;
	private JCheckBox cbShowAlarmAnnotations;
	private JCheckBox cbShowUserAnnotations;
	private JCheckBox cbShowCumulativeDelta;

	/**
	 * Start of the last requested range, set to the current time on construction and by
	 * loadExport; print and save-as show it as the "Start date" subtitle.
	 */
	private Date currentDate = null;

	private JPanel panelAllPanels;
	private JPanel panelExportOptions;
	private JPanel panelLoadOptions;
	private JPanel panelOptions;
	private JPanel panelTop;

	private JWDateSpinner spinnerEndDate;
	private JWDateSpinner spinnerStartDate;
	private JComboBox<HistoryLength> comboInterval;
	private JButton buttonStartDate;

	// Panel which shows the tabbed graph pane and the instructions what to do with it
	private JTabbedPane tabbedGraphPane;
	private JPanel panelPlaceholder;
	private JWLabelHTML labelZoomingDisabled;

	public PanelLog() {
		super();

		logPanel = this;

		currentDate = Calendar.getInstance().getTime();
		initGUI();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btExportLog) {
			actionExportLog();
		} else if (e.getActionCommand().equals(PROPERTIES_COMMAND)) {
			doEditChartProperties();
		} else if (e.getActionCommand().equals(SAVE_COMMAND)) {
			doSaveAs();
		} else if (e.getActionCommand().equals(PRINT_COMMAND)) {
			doChartPrintJob();
		} else if (e.getSource() == buttonStartDate) {
			new DialogDatePicker(SensorGraph.getSensorGraph(), spinnerStartDate, spinnerEndDate, false);
		}
	}

	/**
	 * Export buttons stay disabled while the old graphs are cleared and the sensor dialog is
	 * opened, then are re-enabled.
	 */
	private void actionExportLog() {
		enableControls(false);
		clearAllGraphs();
		loadExport();
		enableControls(true);
	}

	/**
	 * Returns false only when the pane or the chart is null; returns true both for a chart that
	 * already has a tab, which is not added twice, and for a newly added one. It is synchronized
	 * on the panel, shared with removeSensorChart.
	 */
	public synchronized boolean addSensorChart(ChartPanel chart, String title) {
		ImageIcon icon;

		if (tabbedGraphPane == null) {
			return false;
		}

		if (chart == null) {
			return false;
		}

		for (int i = 0; i < tabbedGraphPane.getTabCount(); i++) {
			if (tabbedGraphPane.getComponent(i).equals(chart)) {
				return true;
			}
		}

		// The tab icon follows the renderer: bar icon for a ClusteredXYBarRenderer, curve icon
		// otherwise. The cast needs the chart's plot to be an XYPlot, or a ClassCastException is
		// thrown.
		icon = WiSensysIcon.CHART_CURVE.getImageIcon();
		if (((XYPlot) chart.getChart().getPlot()).getRenderer() instanceof ClusteredXYBarRenderer) {
			icon = WiSensysIcon.CHART_BAR.getImageIcon();
		}

		// The popup items report to this panel, and their handlers act on the selected tab, not on
		// a chart held by the menu.
		chart.setPopupMenu(createPopupMenu());
		tabbedGraphPane.addTab(title, icon, chart);

		// Make sure the components in this panel contains the tabbed graph pane.
		// The pane replaces the placeholder when a chart is added, and is removed again when all charts have been removed.
		boolean contained = false;
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i).equals(tabbedGraphPane)) {
				contained = true;
			}
		}
		// When the pane is not found among this panel's children, the placeholder in panelTop is
		// replaced by the tabbed pane.
		if (!contained) {
			panelTop.remove(panelPlaceholder);

			panelTop.add(tabbedGraphPane, "grow");
		}

		return true;
	}

	/**
	 * Keeps start strictly before end: the spinner just changed wins and the other moves to one
	 * day away. For example, start set to 14:00 while end is 12:00 the same day makes end 14:00
	 * the next day. Setting the other spinner fires its own change event, but the one-day gap then
	 * passes the check, so the two don't keep adjusting each other.
	 */
	private void checkSpinners(JSpinner senderThis) {
		Calendar cStart = Calendar.getInstance();
		cStart.setTime((Date) spinnerStartDate.getValue());
		Calendar cEnd = Calendar.getInstance();
		cEnd.setTime((Date) spinnerEndDate.getValue());

		if (senderThis.equals(spinnerStartDate)) {
			if (cStart.getTimeInMillis() >= cEnd.getTimeInMillis()) {
				// Start date after end date
				Calendar cTomorrow = Calendar.getInstance();
				// 1000 * 60 * 60 * 24 = 86,400,000 ms fits in an int; it is a fixed 24 hours, so
				// across a daylight-saving change the clock time shifts by an hour.
				cTomorrow.setTimeInMillis(cStart.getTimeInMillis() + 1000 * 60 * 60 * 24);

				spinnerEndDate.setValue(cTomorrow.getTime());
			}
		} else if (senderThis.equals(spinnerEndDate)) {
			if (cEnd.getTimeInMillis() <= cStart.getTimeInMillis()) {
				// Start date after end date
				Calendar cYesterday = Calendar.getInstance();
				cYesterday.setTimeInMillis(cEnd.getTimeInMillis() - 1000 * 60 * 60 * 24);

				spinnerStartDate.setValue(cYesterday.getTime());
			}
		}
	}

	/**
	 * Delegates to the most recent LogReader; nothing happens if none exists yet.
	 */
	public void clearAllGraphs() {
		LogReader last = LogReader.LAST_LOG_READER;
		if (last != null) {
			last.clearAllGraphs();
		}
	}

	/**
	 * Builds a new menu on each call, so every chart gets its own instance with Properties, Save
	 * as and Print, split by separators.
	 */
	public JPopupMenu createPopupMenu() {
		final JPopupMenu popupMenu = new JPopupMenu();

		final JMenuItem propertiesItem = new JMenuItem(Translation.get("logpanel_contextmenu_properties") + "...");
		propertiesItem.setActionCommand(PROPERTIES_COMMAND);
		propertiesItem.addActionListener(this);
		popupMenu.add(propertiesItem);
		popupMenu.addSeparator();

		final JMenuItem saveItem = new JMenuItem(Translation.get("logpanel_contextmenu_saveas") + "...");
		saveItem.setActionCommand(SAVE_COMMAND);
		saveItem.addActionListener(this);
		popupMenu.add(saveItem);
		popupMenu.addSeparator();

		final JMenuItem printItem = new JMenuItem(Translation.get("logpanel_contextmenu_print") + "...");
		printItem.setActionCommand(PRINT_COMMAND);
		printItem.addActionListener(this);
		popupMenu.add(printItem);

		return popupMenu;
	}

	/**
	 * Does nothing without a selected tab; the cast assumes every tab holds a ChartPanel.
	 */
	public void doChartPrintJob() {
		if (tabbedGraphPane == null) {
			return;
		}

		ChartPanel chartPanel = (ChartPanel) tabbedGraphPane.getSelectedComponent();
		if (chartPanel == null) {
			return;
		}

		JFreeChart old = chartPanel.getChart();
		// Wraps the plot of the selected chart in a new chart that is set up for printing
		JFreeChart printChart = new JFreeChart(null, old.getXYPlot());
		printChart.setTitle(old.getTitle().getText());
		printChart.setBackgroundPaint(Color.WHITE);
		// The subtitle shows currentDate, the start of the last loaded range, not the time of
		// printing.
		printChart.addSubtitle(new TextTitle("Start date: " + PHPDateFormat.formatDate(currentDate)));

		ChartPanel panel = new ChartPanel(printChart);
		// The off-screen panel gets a fixed 800 by 600 size; a null entity collection stops chart
		// entities from being recorded while it is drawn.
		panel.setSize(new Dimension(800, 600));
		panel.getChartRenderingInfo().setEntityCollection(null);

		final PrinterJob job = PrinterJob.getPrinterJob();
		job.setCopies(1);

		PageFormat pf = job.defaultPage();
		pf.setOrientation(PageFormat.LANDSCAPE);
		PageFormat pf2 = job.pageDialog(pf);

		// pageDialog returns the very same PageFormat when the user cancels, so the identity check
		// prints only after page setup was confirmed; the print dialog can still cancel
		// afterwards.
		if (pf2 != pf) {
			job.setPrintable(panel, pf2);
			if (job.printDialog()) {
				try {
					job.print();
				} catch (PrinterException ex) {
					// Printer failures are shown to the user in a message dialog, not thrown.
					JOptionPane.showMessageDialog(this, ex);
				}
			}
		}
	}

	/**
	 * Shows the JFreeChart editor for the selected chart in an OK/Cancel dialog and applies the
	 * edits to that chart in place only on OK.
	 */
	public void doEditChartProperties() {
		if (tabbedGraphPane == null) {
			return;
		}

		ChartPanel chartPanel = (ChartPanel) tabbedGraphPane.getSelectedComponent();
		if (chartPanel == null) {
			return;
		}

		JFreeChart chart = chartPanel.getChart();

		ChartEditor editor = ChartEditorManager.getChartEditor(chart);
		int r = JOptionPane.showConfirmDialog(this, editor, Translation.get("logpanel_dialog_chartpropertiestitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (r == JOptionPane.OK_OPTION) {
			editor.updateChart(chart);
		}
	}

	/**
	 * Builds the same white, subtitled 800 by 600 chart as the print path, then lets ChartPanel
	 * ask for a file and write it; I/O errors are printed and shown in a dialog.
	 */
	public void doSaveAs() {
		if (tabbedGraphPane == null) {
			return;
		}

		ChartPanel chartPanel = (ChartPanel) tabbedGraphPane.getSelectedComponent();
		if (chartPanel == null) {
			return;
		}

		JFreeChart old = chartPanel.getChart();
		JFreeChart printChart = new JFreeChart(null, old.getXYPlot());
		printChart.setTitle(old.getTitle().getText());
		printChart.setBackgroundPaint(Color.WHITE);
		printChart.addSubtitle(new TextTitle("Start date: " + PHPDateFormat.formatDate(currentDate)));

		ChartPanel panel = new ChartPanel(printChart);
		panel.setSize(new Dimension(800, 600));
		panel.getChartRenderingInfo().setEntityCollection(null);

		try {
			panel.doSaveAs();
		} catch (IOException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex);
		}
	}

	private long getInterval() {
		// A null selection would throw a NullPointerException here.
		return ((HistoryLength) comboInterval.getSelectedItem()).length;
	}

	private Date getLoadEndDate() {
		Calendar c = Calendar.getInstance();
		c.setTime((Date) spinnerEndDate.getValue());
		// The end keeps its seconds and gets its milliseconds set to 999. For example, 23:59:59
		// becomes 23:59:59.999.
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	/**
	 * Truncates the start to a whole minute, e.g. 08:15:42.300 becomes 08:15:00.000; with the end
	 * padded to .999 the range includes both ends.
	 */
	private Date getLoadStartDate() {
		Calendar c = Calendar.getInstance();
		c.setTime((Date) spinnerStartDate.getValue());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Every field is null until this runs, so the constructor calls it before anything else. It
	 * restores saved settings into the controls and ends by matching the option states to the
	 * restored format.
	 */
	private void initGUI() {
		// Init components
		btExportLog = new JButton();
		panelTop = new JPanel();
		panelLoadOptions = new JPanel();
		panelExportOptions = new JPanel();
		panelOptions = new JPanel();

		spinnerStartDate = new JWDateSpinner(2);
		spinnerEndDate = new JWDateSpinner(2);
		tabbedGraphPane = new JTabbedPane();

		buttonStartDate = new JButton(Translation.get("logpanel_button_datepicker"), WiSensysIcon.CALENDAR.getImageIcon());
		comboInterval = new JComboBox<HistoryLength>(HistoryLength.values());

		labelZoomingDisabled = new JWLabelHTML(Translation.get("logpanel_zoomingdisabled"), Color.GRAY);

		// Create the panel
		setLayout(new MigLayout("fill, insets panel"));
		setOpaque(false);

		panelTop.setOpaque(false);
		panelTop.setLayout(new MigLayout("fill, insets 0 5 0 0"));

		panelPlaceholder = new JPanel();
		panelPlaceholder.setOpaque(false);
		panelPlaceholder.setLayout(new MigLayout("fillx, insets 0"));
		panelPlaceholder.add(new JWLabelBold(Translation.get("sensorgraph_tabtitle_logger")), "wrap");
		panelPlaceholder.add(new JWLabelHTML(Translation.get("logpanel_label_screendescription")), "growx, pushx");

		panelLoadOptions.setLayout(new MigLayout("fillx, insets 0"));
		panelLoadOptions.setBorder(BorderFactory.createTitledBorder(Translation.get("logpanel_label_dateandtimeoptions")));
		panelLoadOptions.setOpaque(false);

		panelExportOptions.setLayout(new MigLayout("fillx, insets 0"));
		panelExportOptions.setBorder(BorderFactory.createTitledBorder(Translation.get("logpanel_label_exportformat")));
		panelExportOptions.setOpaque(false);

		panelOptions.setLayout(new MigLayout("fillx, insets 0"));
		panelOptions.setBorder(BorderFactory.createTitledBorder(Translation.get("logpanel_label_generaloptions")));
		panelOptions.setOpaque(false);

		btExportLog.setText(Translation.get("logpanel_button_export"));
		btExportLog.addActionListener(this);
		btExportLog.setIcon(WiSensysIcon.REPORT.getImageIcon());
		btExportLog.setMnemonic('e');

		cbExportFormat = new JList<ExportType>(ExportType.values());
		cbExportFormat.setBorder(BorderFactory.createEtchedBorder());
		cbExportFormat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Restores the last export format, falling back to the id of GRAPH; the listener is added
		// after this, so restoring does not fire valueChanged.
		cbExportFormat.setSelectedValue(ExportType.get(Settings.User.getInt(Settings.User.LOGEXPORTTYPE.key, ExportType.GRAPH.id)), true);
		cbExportFormat.addListSelectionListener(this);

		tabbedGraphPane.setOpaque(false);

		// Default range is today from 00:00:00.000 to 23:59:59.000; change listeners are added
		// after the values are set, so no spinner check runs during setup.
		Calendar cStart = Calendar.getInstance();
		cStart.set(Calendar.HOUR_OF_DAY, 0);
		cStart.set(Calendar.MINUTE, 0);
		cStart.set(Calendar.SECOND, 0);
		cStart.set(Calendar.MILLISECOND, 0);
		Calendar cEnd = Calendar.getInstance();
		cEnd.set(Calendar.HOUR_OF_DAY, 23);
		cEnd.set(Calendar.MINUTE, 59);
		cEnd.set(Calendar.SECOND, 59);
		cEnd.set(Calendar.MILLISECOND, 0);

		spinnerStartDate.getEditor().setPreferredSize(new Dimension(100, 16));
		spinnerStartDate.setValue(cStart.getTime());
		spinnerStartDate.setOpaque(false);
		spinnerStartDate.addChangeListener(this);

		spinnerEndDate.getEditor().setPreferredSize(new Dimension(100, 16));
		spinnerEndDate.setValue(cEnd.getTime());
		spinnerEndDate.setOpaque(false);
		spinnerEndDate.addChangeListener(this);

		// The interval is written to the settings as soon as the user picks one.
		comboInterval.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				Settings.User.setLong(Settings.User.LOGINTERVAL.key, ((HistoryLength) comboInterval.getSelectedItem()).length);
			}
		});

		buttonStartDate.addActionListener(this);
		buttonStartDate.setMnemonic('d');

		// The saved interval, defaulting to one hour, is restored after the listener above is
		// attached, so restoring also writes the value back.
		comboInterval.setSelectedItem(HistoryLength.get(Settings.User.getLong(Settings.User.LOGINTERVAL.key, HistoryLength.LENGTH_1_HOUR.length)));

		panelLoadOptions.add(new JLabel(Translation.get("logpanel_label_start") + ": "), "");
		panelLoadOptions.add(spinnerStartDate, "growx, pushx, wrap");
		panelLoadOptions.add(new JLabel(Translation.get("logpanel_label_end") + ": "), "");
		panelLoadOptions.add(spinnerEndDate, "growx, pushx, wrap");
		panelLoadOptions.add(new JLabel(Translation.get("logpanel_label_interval") + ": "), "");
		panelLoadOptions.add(comboInterval, "wrap");
		panelLoadOptions.add(buttonStartDate, "span, growx");

		panelExportOptions.add(cbExportFormat, "growx");

		cbShowAlarmAnnotations = new JCheckBox(Translation.get("logpanel_paneloptions_checkbox_alarmannotations"));
		cbShowAlarmAnnotations.setToolTipText(Translation.get("logpanel_paneloptions_checkbox_alarmannotations_tooltip"));
		cbShowAlarmAnnotations.setOpaque(false);
		cbShowAlarmAnnotations.setSelected(Settings.User.getBoolean(Settings.User.GRAPHANNOTATIONSLOGALARM.key, true));
		// Each option checkbox saves its state on every click; all three default to checked when
		// no setting exists.
		cbShowAlarmAnnotations.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				Settings.User.setBoolean(Settings.User.GRAPHANNOTATIONSLOGALARM.key, cbShowAlarmAnnotations.isSelected());
			}
		});

		cbShowUserAnnotations = new JCheckBox(Translation.get("logpanel_paneloptions_checkbox_userannotations"));
		cbShowUserAnnotations.setToolTipText(Translation.get("logpanel_paneloptions_checkbox_userannotations_tooltip"));
		cbShowUserAnnotations.setOpaque(false);
		cbShowUserAnnotations.setSelected(Settings.User.getBoolean(Settings.User.GRAPHANNOTATIONSLOGUSER.key, true));
		cbShowUserAnnotations.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				Settings.User.setBoolean(Settings.User.GRAPHANNOTATIONSLOGUSER.key, cbShowUserAnnotations.isSelected());
			}
		});

		cbShowCumulativeDelta = new JCheckBox(Translation.get("logpanel_paneloptions_checkbox_deltavalues"));
		cbShowCumulativeDelta.setToolTipText(Translation.get("logpanel_paneloptions_checkbox_deltavalues_tooltip"));
		cbShowCumulativeDelta.setOpaque(false);
		cbShowCumulativeDelta.setSelected(Settings.User.getBoolean(Settings.User.GRAPHANNOTATIONSDELTA.key, true));
		cbShowCumulativeDelta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				Settings.User.setBoolean(Settings.User.GRAPHANNOTATIONSDELTA.key, cbShowCumulativeDelta.isSelected());
			}
		});
		panelOptions.add(cbShowAlarmAnnotations, "wrap");
		panelOptions.add(cbShowUserAnnotations, "wrap");
		panelOptions.add(cbShowCumulativeDelta, "wrap");

		// Assemble
		panelAllPanels = new JPanel();
		panelAllPanels.setLayout(new MigLayout("fill, insets 0, top"));
		panelAllPanels.setOpaque(false);

		panelAllPanels.add(panelExportOptions, "growx, width min:250px, wrap");
		panelAllPanels.add(panelLoadOptions, "growx, wrap");
		panelAllPanels.add(panelOptions, "growx, wrap");
		panelAllPanels.add(btExportLog, "growx, wrap");
		// An empty label takes the spare vertical space, pushing the zoom notice to the bottom of
		// the column.
		panelAllPanels.add(new JLabel(""), "grow, push, wrap");
		panelAllPanels.add(labelZoomingDisabled, "growx, wrap");

		// The placeholder text fills the right side until the first chart arrives.
		panelTop.add(panelPlaceholder, "grow");

		add(panelAllPanels, "growy");
		add(panelTop, "grow, push");

		updateControlsForListSelection();
	}

	/**
	 * Turns the spinner values into the load range and records its start in currentDate. The
	 * sensor dialog opens only when an ExportType is selected; with no selection only currentDate
	 * changes.
	 */
	public void loadExport() {
		Calendar cStart = Calendar.getInstance();
		Calendar cEnd = Calendar.getInstance();
		cStart.setTime(getLoadStartDate());
		cEnd.setTime(getLoadEndDate());
		currentDate = cStart.getTime();

		final Object o = cbExportFormat.getSelectedValue();
		if (o instanceof ExportType) {
			final ExportType exportType = (ExportType) o;
			DialogLoggerChooseSensorsDatabase.showDialog(cStart, cEnd, exportType, getInterval());
		}
	}

	/**
	 * Returns true if a matching tab was removed. Whenever the pane has no tabs afterwards, even
	 * if nothing matched, the tabbed pane is swapped back for the placeholder.
	 */
	public synchronized boolean removeSensorChart(ChartPanel chart) {
		boolean result = false;
		if (tabbedGraphPane == null) {
			return false;
		}

		if (chart == null) {
			return false;
		}

		for (int i = 0; i < tabbedGraphPane.getTabCount(); i++) {
			if (tabbedGraphPane.getComponent(i).equals(chart)) {
				tabbedGraphPane.removeTabAt(i);
				result = true;
			}
		}

		if (tabbedGraphPane.getTabCount() == 0) {
			panelTop.remove(tabbedGraphPane);

			panelTop.add(panelPlaceholder, "grow");
		}

		return result;
	}

	/**
	 * Writes the current range, interval and option states to the user settings. The range
	 * timestamps are written only here, while the other values are also saved as they change.
	 */
	public void finalizeBeforeExit() {
		// Save settings
		Settings.User.setLong(Settings.User.LOGSTARTTIMESTAMP.key, spinnerStartDate.getDate().getTime());
		Settings.User.setLong(Settings.User.LOGENDTIMESTAMP.key, spinnerEndDate.getDate().getTime());
		Settings.User.setLong(Settings.User.LOGINTERVAL.key, getInterval());
		Settings.User.setBoolean(Settings.User.GRAPHANNOTATIONSLOGALARM.key, cbShowAlarmAnnotations.isSelected());
		Settings.User.setBoolean(Settings.User.GRAPHANNOTATIONSLOGUSER.key, cbShowUserAnnotations.isSelected());
		Settings.User.setBoolean(Settings.User.GRAPHANNOTATIONSDELTA.key, cbShowCumulativeDelta.isSelected());
	}

	public void sortSensorCollection() {
		final List<LogSensor> loggerSensorsBackup = new ArrayList<>();
		final List<LogSensor> loggerSensorsResult = new ArrayList<>();

		// Sort data on device types
		while (loggerSensorsBackup.size() > 0) {
			LogSensor low = loggerSensorsBackup.get(0);

			// Find the lowest type
			for (LogSensor ls : loggerSensorsBackup) {
				if (ls.deviceAddress.getDeviceType() < low.deviceAddress.getDeviceType()) {
					low = ls;
				}
			}

			loggerSensorsResult.add(low);

			loggerSensorsBackup.remove(low);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == spinnerStartDate) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					checkSpinners(spinnerStartDate);
				}
			});
		} else if (e.getSource() == spinnerEndDate) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					checkSpinners(spinnerEndDate);
				}
			});
		}
	}

	/**
	 * Enables options per format: RAW disables all of them, CSV only the interval, GRAPH all of
	 * them, GRAPH_ALL only the two annotation boxes. The format id is saved on every call,
	 * including calls from enableControls. With no selection all options are disabled and nothing
	 * is saved.
	 */
	private void updateControlsForListSelection() {
		final Object o = cbExportFormat.getSelectedValue();
		if ((o != null) && (o instanceof ExportType)) {
			final ExportType exportType = (ExportType) o;
			switch (exportType) {
			case RAW:
				cbShowUserAnnotations.setEnabled(false);
				cbShowAlarmAnnotations.setEnabled(false);
				cbShowCumulativeDelta.setEnabled(false);
				comboInterval.setEnabled(false);
				break;
			case CSV:
				cbShowUserAnnotations.setEnabled(false);
				cbShowAlarmAnnotations.setEnabled(false);
				cbShowCumulativeDelta.setEnabled(false);
				comboInterval.setEnabled(true);
				break;
			case GRAPH:
				cbShowUserAnnotations.setEnabled(true);
				cbShowAlarmAnnotations.setEnabled(true);
				cbShowCumulativeDelta.setEnabled(true);
				comboInterval.setEnabled(true);
				break;
			case GRAPH_ALL:
				cbShowUserAnnotations.setEnabled(true);
				cbShowAlarmAnnotations.setEnabled(true);
				cbShowCumulativeDelta.setEnabled(false);
				comboInterval.setEnabled(false);
				break;
			default:
				break;
			}

			// Store this value in the preferences
			Settings.User.setInt(Settings.User.LOGEXPORTTYPE.key, exportType.id);
		} else {
			cbShowUserAnnotations.setEnabled(false);
			cbShowAlarmAnnotations.setEnabled(false);
			cbShowCumulativeDelta.setEnabled(false);
			comboInterval.setEnabled(false);
		}
	}

	/**
	 * Only the export button and the tab pane follow the flag; option checkboxes and the interval
	 * take their state from the selected format, not from the flag.
	 */
	public void enableControls(boolean b) {
		btExportLog.setEnabled(b);
		tabbedGraphPane.setEnabled(b);

		updateControlsForListSelection();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == cbExportFormat) {
			updateControlsForListSelection();
		}
	}
}
