/*
 * Shows a sortable table of sensor data channels, with a context menu, a bottom button row and a
 * checkbox that hides unconfigured channels. The model's row list starts empty and is rebuilt from
 * the sensor network by actionReload when a hardware or base-ready event arrives. Value and
 * connection events only repaint the rows. Menu actions change the time-series visibility of whole
 * groups of rows, selected by the row right-clicked last. Table sorting is paused while rows are
 * selected, so refreshes keep the selection in place.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWSeparator;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.utilities.StringArray;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * Receives sensor graph events as a listener and moves all table work onto the Swing event thread.
 */
public class PanelSensor extends JPanel implements SensorGraphListener
{
	/**
	 * Prefix of the user-setting key that marks a channel as shown in the status bar; the full key
	 * is this prefix plus getID of the channel.
	 */
	public final static String KEY_VISIBILITY = "IMPORTANT_DATA_CHANNEL_VISIBLE_";

	private SensorTableModel sensorModel;

	/**
	 * Model index of the row under the last popup trigger, or -1 if none; the context-menu actions
	 * read it, so they act on the right-clicked row rather than on the table selection.
	 */
	private int selectedRow = -1;
	private JPopupMenu contextMenu;

	private JMenuItem selectAllMenuItem;
	private JMenuItem deselectAllMenuItem;

	private JMenuItem itemSelectAllSensorType;
	private JMenuItem itemDeselectAllSensorType;
	private JMenuItem itemSelectAllDataChannelType;
	private JMenuItem itemDeselectAllDataChannelType;
	private JMenuItem itemSelectAllBase;
	private JMenuItem itemDeselectAllBase;
	private JMenuItem	itemSelectInvert;
	
	private JMenuItem itemAddToSummary;

	private JButton buttonAppearance;
	private JButton buttonClear;

	private JButton buttonShowGraph;

	private JWTable sensorTable;

	private JCheckBox cbHideNotConfiguredValues;
	/**
	 * Mirrors the checkbox and the stored user setting; actionReload reads it to decide whether
	 * unconfigured channels get rows.
	 */
	private boolean hideUnconfiguredValues;

	public PanelSensor()
	{
		// Model and setting are created before initGUI, because initGUI builds the table on the
		// model and sets the checkbox from the flag.
		sensorModel = new SensorTableModel();
		hideUnconfiguredValues = Settings.User.getBoolean(Settings.User.HIDEUNCONFIGUREDCHANNELS.key, false);

		initGUI();
	}

	/**
	 * Stores the table's column configuration, the counterpart of the loadConfig call in initGUI.
	 */
	public void finalizeBeforeExit()
	{
		sensorTable.saveConfig();
	}

	/**
	 * Called on both press and release, because which of them is the popup trigger differs between
	 * platforms.
	 */
	public void checkAndShowPopup(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			// Reset on each popup so the enabled state never carries over from an earlier row; it
			// is enabled again only for channels not yet added to the status bar.
			itemAddToSummary.setEnabled(false);

			Point p = new Point(e.getX(), e.getY());
			int row = sensorTable.rowAtPoint(p);

			// The view row is converted to a model index because sorting reorders rows, and
			// selectedRow is later used directly on the model's list.
			selectedRow = (row >= 0) ? sensorTable.convertRowIndexToModel(row) : -1;
			// Clicking below the last row gives -1, so no menu is shown.
			if (selectedRow >= 0)
			{
				DataChannel dataChannel = sensorModel.getData().get(selectedRow);
				String key = PanelSensor.KEY_VISIBILITY + PanelSensor.getID(dataChannel);

				if (!Settings.User.getBoolean(key, false))
					itemAddToSummary.setEnabled(true);

				contextMenu.getSelectionModel().setSelectedIndex(selectedRow);
				contextMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	public void initGUI()
	{
		// Built on the shared model; the prefix passed here appears to name the stored column
		// settings that loadConfig and saveConfig use.
		sensorTable = new JWTable(sensorModel, "SENSORS_TABLE_");
		sensorTable.setRowSelectionAllowed(true);
		sensorTable.setSortable(true);
		sensorTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		sensorTable.setColumnControlVisible(true);

		// set column width
		sensorTable.getColumnExt(1).setMinWidth(25);
		// Columns 1, 2 and 3 keep a small range of widths, and column 5 is fixed at exactly 40
		// pixels.
		sensorTable.getColumnExt(1).setMaxWidth(40);

		sensorTable.getColumnExt(2).setMinWidth(25);
		sensorTable.getColumnExt(2).setMaxWidth(100);
		sensorTable.getColumnExt(3).setMinWidth(25);
		sensorTable.getColumnExt(3).setMaxWidth(100);
		sensorTable.getColumnExt(5).setMinWidth(40);
		sensorTable.getColumnExt(5).setMaxWidth(40);

		sensorTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Any selection change updates the button states and the sort-on-update mode.
				actionDataChannelSelected();
			}
		});

		sensorTable.setDefaultRenderer(SensorValue.class, new SensorValueCellRenderer());

		// adding mouse listener allows us to detect right mouse events and show popup menu with settings
		sensorTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				checkAndShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				checkAndShowPopup(e);
			}
		});

		// The last column is registered as hidden by default before the stored configuration is
		// loaded.
		sensorTable.addDefaultHiddenColumn(sensorTable.getColumnCount() - 1);
		sensorTable.loadConfig();

		// Ctrl+Shift+X clears all data whenever the window has focus, not only when the table
		// does.
		sensorTable.registerKeyboardAction(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionClear();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Highlighters colour row text by the status strings in the first model column.
		createHighlighters(sensorTable);

		contextMenu = new JPopupMenu();
		// The popup uses a heavyweight window rather than a lightweight one inside the frame.
		contextMenu.setLightWeightPopupEnabled(false);
		sensorTable.add(contextMenu);

		selectAllMenuItem = new JMenuItem(Translation.get("sensorpanel_contextmenu_setallvisible"));
		selectAllMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToggle(true);
			}
		});

		deselectAllMenuItem = new JMenuItem(Translation.get("sensorpanel_contextmenu_setallinvisible"));
		deselectAllMenuItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToggle(false);
			}
		});
		
		itemSelectAllBase = new JMenuItem(Translation.get("sensorpanel_contextmenu_selectsamebase"));
		itemSelectAllBase.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToggleBase(true);
			}
		});

		itemDeselectAllBase = new JMenuItem(Translation.get("sensorpanel_contextmenu_deselectsamebase"));
		itemDeselectAllBase.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToggleBase(false);
			}
		});

		itemSelectAllSensorType = new JMenuItem(Translation.get("sensorpanel_contextmenu_selectsametype"));
		itemSelectAllSensorType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToggleSensorType(true);
			}
		});

		itemDeselectAllSensorType = new JMenuItem(Translation.get("sensorpanel_contextmenu_deselectsametype"));
		itemDeselectAllSensorType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToggleSensorType(false);
			}
		});

		itemSelectAllDataChannelType = new JMenuItem(Translation.get("sensorpanel_contextmenu_selectsamechannel"));
		itemSelectAllDataChannelType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToggleDataChannelType(true);
			}
		});

		itemDeselectAllDataChannelType = new JMenuItem(Translation.get("sensorpanel_contextmenu_deselectsamechannel"));
		itemDeselectAllDataChannelType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToggleDataChannelType(false);
			}
		});
		
		itemSelectInvert = new JMenuItem(Translation.get("sensorpanel_contextmenu_invertselection"));
		itemSelectInvert.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionInvert();
			}
		});
		
		itemAddToSummary = new JMenuItem(Translation.get("sensorpanel_contextmenu_addtostatusbar"));
		itemAddToSummary.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionAddToStatusBar();
			}
		});

		buttonAppearance = new JButton(Translation.get("sensorpanel_columntitle_appearance") + "...", WiSensysIcon.COLOR_WHEEL.getImageIcon());
		buttonAppearance.setMnemonic('a');
		buttonAppearance.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionChangeAppearance();
			}
		});

		buttonClear = new JButton(Translation.get("clear"), WiSensysIcon.DELETE.getImageIcon());
		buttonClear.setMnemonic('c');
		buttonClear.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionClear();
			}
		});
		
		buttonShowGraph = new JButton(Translation.get("summarypanel_showgraphsfromselected") + "...", WiSensysIcon.CHART_LINE.getImageIcon());
		buttonShowGraph.setMnemonic('g');
		buttonShowGraph.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionShowGraph();
			}
		});
		
		// The checkbox starts from the stored setting, and each toggle persists the setting and
		// reloads the rows.
		cbHideNotConfiguredValues = new JCheckBox("Hide unconfigured channels");
		cbHideNotConfiguredValues.setSelected(hideUnconfiguredValues);
		cbHideNotConfiguredValues.setOpaque(false);
		cbHideNotConfiguredValues.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionToggleNotConfiguredValuesVisibility();
			}
		});

		contextMenu.add(selectAllMenuItem);
		contextMenu.add(deselectAllMenuItem);
		contextMenu.add(new JWSeparator());
		contextMenu.add(itemSelectAllBase);
		contextMenu.add(itemDeselectAllBase);
		contextMenu.add(new JWSeparator());
		contextMenu.add(itemSelectAllSensorType);
		contextMenu.add(itemDeselectAllSensorType);
		contextMenu.add(new JWSeparator());
		contextMenu.add(itemSelectAllDataChannelType);
		contextMenu.add(itemDeselectAllDataChannelType);
		contextMenu.add(new JWSeparator());
		contextMenu.add(itemSelectInvert);
		contextMenu.add(new JWSeparator());
		contextMenu.add(itemAddToSummary);

		setLayout(new MigLayout("fill, insets panel"));
		setOpaque(false);

		// The table fills all free space, and the controls below share one row in which an empty
		// growing label pushes the buttons to the right.
		add(new JWTableScrollPane(sensorTable), "span, grow, pushy, wrap");

		add(cbHideNotConfiguredValues, "span, split");
		add(new JLabel(""), "growx");
		add(buttonAppearance, "");
		add(buttonShowGraph, "");
		add(buttonClear, "");

		// Sets the initial state with nothing selected: both buttons disabled and sorting on
		// updates enabled.
		actionDataChannelSelected();
	}

	private void actionClear()
	{
		// Resets every sensor in the network and every sample of its channels, including channels
		// hidden from this table, then repaints every row.
		for (RealtimeSensor sensor : SensorGraph.getNetwork().getSensors())
		{
			sensor.setOutOfRange(false);
			sensor.setHasData(false);
			sensor.resetLastSensorMessage();

			for (DataChannel dataChannel : sensor.getDataType().getDataChannels())
			{
				dataChannel.resetSamples();
			}
		}
		sensorModel.fireTableDataChanged();
	}

	private void createHighlighters(JWTable table)
	{
		// Each predicate tests whether the status list in the first model column contains a
		// translated status text; a null background leaves the cell background unchanged and only
		// the text colour is set.
		table.addHighlighter(new ColorHighlighter(new HighlightPredicate()
		{
			@Override
			public boolean isHighlighted(Component component, ComponentAdapter adapter)
			{
				Object object = adapter.getValue(0);
				if ((object instanceof StringArray) && (((StringArray) object).hasString(Translation.get("status_alarm"))))
					return true;
				return false;
			}
		}, null, Color.RED));

		table.addHighlighter(new ColorHighlighter(new HighlightPredicate()
		{
			@Override
			public boolean isHighlighted(Component component, ComponentAdapter adapter)
			{
				Object object = adapter.getValue(0);
				// No range and an invalid value both show dark orange; alarm shows red and not
				// configured shows light gray.
				if ((object instanceof StringArray) && (((StringArray) object).hasString(Translation.get("status_norange"))))
					return true;
				return false;
			}
		}, null, MyColor.DARK_ORANGE));

		table.addHighlighter(new ColorHighlighter(new HighlightPredicate()
		{
			@Override
			public boolean isHighlighted(Component component, ComponentAdapter adapter)
			{
				Object object = adapter.getValue(0);
				if ((object instanceof StringArray) && (((StringArray) object).hasString(Translation.get("status_invalidvalue"))))
					return true;
				return false;
			}
		}, null, MyColor.DARK_ORANGE));

		table.addHighlighter(new ColorHighlighter(new HighlightPredicate()
		{
			@Override
			public boolean isHighlighted(Component component, ComponentAdapter adapter)
			{
				Object object = adapter.getValue(0);
				if ((object instanceof StringArray) && (((StringArray) object).hasString(Translation.get("status_notconfigured"))))
					return true;
				return false;
			}
		}, null, Color.LIGHT_GRAY));
	}

	private void actionDataChannelSelected()
	{
		int row = sensorTable.getSelectedRow();
		int selectedItemCount = sensorTable.getSelectedRowCount();

		// rows are only re-sorted on updates while nothing is selected, so a selection stays in place
		sensorTable.setSortsOnUpdates(row < 0);

		buttonShowGraph.setEnabled(row >= 0);
		// Show graph needs at least one selected row; appearance needs exactly one, since it edits
		// a single channel.
		buttonAppearance.setEnabled((row >= 0) && (selectedItemCount == 1));
	}

	private void fireTableDataChanged()
	{
		// With sorting on, a full data change is fired, which re-sorts the rows; otherwise all
		// rows are reported as updated, which repaints values without touching the selection.
		if (sensorTable.getSortsOnUpdates())
			sensorModel.fireTableDataChanged();
		else // this method keeps the selection on data refresh
			sensorModel.fireTableRowsUpdated(0, sensorModel.getRowCount() - 1);
	}

	private void actionShowGraph()
	{
		// View indices are converted to model indices, so the array follows the on-screen order of
		// the selected rows.
		int[] selectedRowIndices = sensorTable.getSelectedRows();

		DataChannel[] dataChannels = new DataChannel[selectedRowIndices.length];
		for (int i = 0; i < selectedRowIndices.length; i++)
		{
			int index = selectedRowIndices[i];
			int modelIndex = sensorTable.convertRowIndexToModel(index);
			dataChannels[i] = sensorModel.getData().get(modelIndex);
		}

		if (dataChannels.length > 0)
			DialogGraph.showDialogGraph(dataChannels);
	}

	private void actionChangeAppearance()
	{
		try
		{
			// Only reachable with exactly one selected row, because the button is disabled
			// otherwise; any exception is printed rather than shown.
			int index = sensorTable.getSelectedRow();
			int modelIndex = sensorTable.convertRowIndexToModel(index);
			DataChannel dataChannel = sensorModel.getData().get(modelIndex);
			new DialogChannelAppearance(dataChannel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void sensorGraphEventFired(SensorGraphEvent evt)
	{
		// Structural events rebuild the row list, while value and connection events only refresh
		// the rows that are already there; other event types are ignored.
		switch (evt.eventType)
		{
			case SensorGraphEvent.HARDWARE_CHANGED:
			case SensorGraphEvent.BASE_READY:
			case SensorGraphEvent.BASE_READY_QUIET:
				// invokeLater keeps every model change on the Swing event thread, whichever thread
				// fired the event.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						actionReload();
					}
				});
				break;

			case SensorGraphEvent.SENSOR_VALUE:
			case SensorGraphEvent.BASE_CONNECTION:
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						fireTableDataChanged();
					}
				});
				break;
		}
	}

	private void actionReload()
	{
		boolean hide = hideUnconfiguredValues;

		// The list is emptied and refilled in place, and a full data change follows, so any
		// selection is lost.
		sensorModel.getData().clear();

		// Configured channels are always added; unconfigured ones only while hiding is off.
		for (DataChannel dataChannel : SensorGraph.getNetwork().getDataChannels(1))
		{
			boolean unconfigured = dataChannel.isNotConfigured();

			if (!unconfigured)
				sensorModel.getData().add(dataChannel);
			else if (unconfigured && !hide)
				sensorModel.getData().add(dataChannel);
		}

		sensorModel.fireTableDataChanged();
	}

	private void actionToggle(boolean value)
	{
		// Only channels listed in the table are changed, so unconfigured channels hidden by the
		// checkbox keep their visibility.
		for (DataChannel dataChannel : sensorModel.getData())
			dataChannel.setTimeSeriesVisibility(value);

		sensorModel.fireTableDataChanged();
	}

	private void actionToggleBase(boolean value)
	{
		RealtimeSensor selectedSensor = null;
		if (selectedRow >= 0)
		{
			DataChannel dataChannel = sensorModel.getData().get(selectedRow);
			// Grouping by base only works for realtime sensors; if the clicked channel's sensor is
			// not one, nothing changes, but the table is still refreshed.
			if (dataChannel.getDataType().getSensor() instanceof RealtimeSensor)
			{
				RealtimeSensor realtimeSensor = (RealtimeSensor) dataChannel.getDataType().getSensor();

				for (DataChannel otherDataChannel : sensorModel.getData())
				{
					if (otherDataChannel.getDataType().getSensor() instanceof RealtimeSensor)
					{
						RealtimeSensor otherRealtimeSensor = (RealtimeSensor) otherDataChannel.getDataType().getSensor();
						// Every listed channel whose sensor reports an equal base gets the new
						// visibility, including the clicked channel itself.
						if (realtimeSensor.getBase().equals(otherRealtimeSensor.getBase()))
							otherDataChannel.setTimeSeriesVisibility(value);
					}
				}
			}
		}
		sensorModel.fireTableDataChanged();
	}

	private void actionToggleSensorType(boolean value)
	{
		if (selectedRow >= 0)
		{
			DataChannel dataChannel = sensorModel.getData().get(selectedRow);
			// Matches channels whose sensors share the clicked sensor's device type, so every
			// channel of every sensor of that type changes.
			for (DataChannel otherDataChannel : sensorModel.getData())
				if (dataChannel.getDataType().getSensor().getDeviceAddress().getDeviceType() == otherDataChannel.getDataType().getSensor().getDeviceAddress().getDeviceType())
					otherDataChannel.setTimeSeriesVisibility(value);
		}
		sensorModel.fireTableDataChanged();
	}

	private void actionToggleDataChannelType(boolean value)
	{
		if (selectedRow >= 0)
		{
			DataChannel dataChannel = sensorModel.getData().get(selectedRow);
			// Matches by value type, so for example every channel of the clicked channel's type,
			// on any sensor, is shown or hidden together.
			for (DataChannel otherDataChannel : sensorModel.getData())
				if (dataChannel.getValueType().equals(otherDataChannel.getValueType()))
					otherDataChannel.setTimeSeriesVisibility(value);
		}
		sensorModel.fireTableDataChanged();
	}

	private void actionInvert()
	{
		for (DataChannel dataChannel : sensorModel.getData())
			dataChannel.setTimeSeriesVisibility(dataChannel.getTimeSeriesVisibility() ? false:true);
		sensorModel.fireTableDataChanged();
	}
	
	private void actionAddToStatusBar()
	{
		if (selectedRow >= 0)
		{
			DataChannel dataChannel = sensorModel.getData().get(selectedRow);
			// The setting is stored first, so the status bar update below reads the new key.
			Settings.User.setBoolean(KEY_VISIBILITY + PanelSensor.getID(dataChannel), true);
			
			// The status bar is rebuilt later on the event thread, and a failure there is printed
			// without undoing the stored setting.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					try
					{
						SensorGraph.getSensorGraph().updateStatusBarDataChannels();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
	}

	private void actionToggleNotConfiguredValuesVisibility()
	{
		// The new checkbox state is saved as a user setting before the rows are rebuilt, so it
		// also applies the next time the panel is created.
		hideUnconfiguredValues = cbHideNotConfiguredValues.isSelected();
		Settings.User.setBoolean(Settings.User.HIDEUNCONFIGUREDCHANNELS.key, hideUnconfiguredValues);
		actionReload();
	}
	
	public static String getID(DataChannel dataChannel)
	{
		// Joins the sensor's device address text and the channel index with an underscore, e.g.
		// address text "A1" and index 2 give "A1_2"; this keeps channels of the same sensor apart
		// in the settings key.
		return dataChannel.getDataType().getSensor().getDeviceAddress().toString()+"_"+dataChannel.getIndex();
	}
}
