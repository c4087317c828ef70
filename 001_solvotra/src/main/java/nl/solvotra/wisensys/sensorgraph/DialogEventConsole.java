/*
 * Shows the event log of one device address in a window and lets the user reload or erase it. The
 * constructor builds and shows the window, then starts the first read. Reading runs on
 * SensorGraph.EXECUTOR_SERVICE_MULTI through the static getEvents, which asks the device for one
 * event per request. The results go into the shared ModelEvents on the Swing event thread, and
 * rows are coloured by severity. Clearing first needs an administrator login, then sends a clear
 * request and reloads the list, whatever the reply was.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.io.GeneralIO;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class DialogEventConsole extends JFrame {

	private final HostDevice	device;
	private final DeviceAddress	address;
	/**
	 * Table model shared by the background read and the event thread; rows are changed and
	 * refreshed inside invokeLater blocks.
	 */
	private final ModelEvents	model;
	private JWTable				table;
	private JButton				buttonRefresh;
	private JButton				buttonClear;

	public DialogEventConsole(HostDevice device, DeviceAddress address) {
		this.device = device;
		this.address = address;
		model = new ModelEvents();
		init();
		// Runs after init has made the window visible, so the table appears empty while the first
		// read is still running.
		actionShowEvents();
	}

	private void init() {
		setLayout(new MigLayout("insets dialog, fill"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Translation.format("eventdialog_title", new String[] { device.toString() }) + " (" + address.toString() + ")");
		setIconImage(WiSensysIcon.APPLICATION_FORM_MAGNIFY.getImageIcon().getImage());

		buttonClear = new JButton(Translation.get("clear"), WiSensysIcon.DELETE.getImageIcon());
		buttonClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				actionClearEvents();
			}
		});

		buttonRefresh = new JButton(Translation.get("refresh"), WiSensysIcon.ARROW_REFRESH.getImageIcon());
		buttonRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				actionShowEvents();
			}
		});

		// Columns 0 to 4 get equal minimum and maximum widths (40, 60, 120, 150 and 100), so the
		// user cannot resize them.
		table = new JWTable(model, null);
		table.getColumnExt(0).setMinWidth(40);
		table.getColumnExt(0).setMaxWidth(40);
		table.getColumnExt(1).setMinWidth(60);
		table.getColumnExt(1).setMaxWidth(60);
		table.getColumnExt(2).setMinWidth(120);
		table.getColumnExt(2).setMaxWidth(120);
		table.getColumnExt(3).setMinWidth(150);
		table.getColumnExt(3).setMaxWidth(150);
		table.getColumnExt(4).setMinWidth(100);
		table.getColumnExt(4).setMaxWidth(100);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Column 4 holds the severity value. The three highlighters each match a single severity,
		// so at most one applies to a row; rows with any other value keep the default colours.
		table.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
			public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
				Object severity = adapter.getValue(4);
				if (severity instanceof WiSensysEventSeverity && severity == WiSensysEventSeverity.WIS_SEVERITY_CRITICAL) return true;
				return false;
			}
		}, Color.RED, Color.WHITE));

		table.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
			public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
				Object severity = adapter.getValue(4);
				if (severity instanceof WiSensysEventSeverity && severity == WiSensysEventSeverity.WIS_SEVERITY_ERROR) return true;
				return false;
			}
		}, MyColor.LIGHT_RED, MyColor.DARK_RED));

		table.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
			public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
				Object severity = adapter.getValue(4);
				if (severity instanceof WiSensysEventSeverity && severity == WiSensysEventSeverity.WIS_SEVERITY_WARNING) return true;
				return false;
			}
		}, MyColor.LIGHT_ORANGE, MyColor.DARK_ORANGE));

		JWTableScrollPane pane = new JWTableScrollPane(table);
		pane.setPreferredSize(new Dimension(600, 500));
		add(pane, "grow, push, span, wrap");

		// This empty label skips a cell and grows to take the spare width, which pushes both
		// buttons to the right edge.
		add(new JLabel(" "), "skip, growx, pushx");
		add(buttonClear, "");
		add(buttonRefresh, "");

		// Pressing Enter in the window triggers a refresh.
		getRootPane().setDefaultButton(buttonRefresh);

		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	/**
	 * Clears the table, disables both buttons while reading, then fills the table after a
	 * successful read and re-enables them once the read ends.
	 */
	private void showEvents() {
		// This runs on a worker thread, so every model change and button update is posted to the
		// event thread. The clear-and-disable step is queued before the read begins, so it runs
		// before either result block.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.getData().clear();
				model.fireTableDataChanged();
				setControlsState(true);
			}
		});
		final ArrayList<WiSensysEvent> events = getEvents(device, address);
		// A null list means the read failed; the table stays empty and the buttons are enabled
		// again before the error dialog opens.
		if (events != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (WiSensysEvent event : events) {
						model.getData().add(event);
						model.fireTableDataChanged();
					}
					model.fireTableDataChanged();
					setControlsState(false);
				}
			});
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setControlsState(false);
					JOptionPane.showMessageDialog(DialogEventConsole.this, Translation.get("eventdialog_dialog_couldnotretrieve"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			});
		}
	}

	/**
	 * Reads the whole log with one request per event and returns the events in reply order, or
	 * null if the read failed. Example: the device holds three events and marks the first two
	 * replies as having more. The loop then sends three requests and returns a list of three.
	 * Index and severity are read as unsigned bytes (0..255), and source and event ids as unsigned
	 * 16-bit values (0..65535).
	 */
	public static ArrayList<WiSensysEvent> getEvents(HostDevice device, DeviceAddress address) {
		WiSensysEvent event = null;
		WiSensysParameter eventIndex;
		WiSensysParameter eventID;
		WiSensysParameter eventSeverity;
		WiSensysParameter eventInfo;
		WiSensysParameter timestampHigh;
		WiSensysParameter timestampLow;
		int index = 0;
		boolean finished = false;
		boolean first = true;
		int id = 0;
		int severity = 0;
		int info = 0;
		WiSensysMessage message;
		GeneralIO gio = new GeneralIO(device.getParameterQueue(), 5, device.getHostDeviceAddress(), address, device);
		ArrayList<WiSensysEvent> events = new ArrayList<WiSensysEvent>(100);
		// Events are requested one at a time until the device reports no more events
		while (finished == false) {
			// Only the first request of a read passes true.
			message = gio.getEventRequest(first);
			first = false;
			// A null reply or any command id other than 37 ends the loop and throws away the
			// events already collected, so the caller gets null.
			if (message != null && message.getCommandID() == 37) {
				eventIndex = message.getParameterByID(WiSensysProtocol.WIS_IEI_ID);
				eventID = message.getParameterByID(WiSensysProtocol.WIS_IEI_SOURCE_ID);
				eventSeverity = message.getParameterByID(WiSensysProtocol.WIS_IEI_SEVERITY);
				eventInfo = message.getParameterByID(WiSensysProtocol.WIS_IEI_EVENT_ID);
				timestampHigh = message.getParameterByID(WiSensysProtocol.WIS_IEI_DATE);
				timestampLow = message.getParameterByID(WiSensysProtocol.WIS_IEI_TIME);
				if (eventIndex != null && eventID != null && eventSeverity != null && eventInfo != null) {
					index = message.getParameterByID(WiSensysProtocol.WIS_IEI_ID).getParameterData8BitUnsigned();
					id = message.getParameterByID(WiSensysProtocol.WIS_IEI_SOURCE_ID).getParameterData16BitUnsigned();
					severity = message.getParameterByID(WiSensysProtocol.WIS_IEI_SEVERITY).getParameterData8BitUnsigned();
					info = message.getParameterByID(WiSensysProtocol.WIS_IEI_EVENT_ID).getParameterData16BitUnsigned();
					// The date and time parameters are not checked for null and are passed to
					// getTimestamp as received.
					event = new WiSensysEvent(index, id, severity, info, WiSensysUtilities.getTimestamp(timestampHigh, timestampLow));
					events.add(event);
					// eventInfo is reused here to hold the more-events flag. A missing or false
					// flag ends the read after this event.
					eventInfo = message.getParameterByID(WiSensysProtocol.WIS_IEI_MORE);
					if (eventInfo != null && eventInfo.getParameterValueBoolean()) {
						continue;
					} else {
						finished = true;
					}
				} else {
					// A reply without one of the four required parameters ends the read but keeps
					// the events gathered so far. The continue only goes back to the loop test,
					// which then exits.
					finished = true;
					continue;
				}
			} else {
				finished = true;
				events = null;
			}
		}
		return events;
	}

	/**
	 * Returns the critical event that comes last in reply order, or null if none is critical or
	 * the read failed. The reverse makes the loop meet that event first, and the break stops at
	 * the first match.
	 */
	public static WiSensysEvent getEventNewestCritical(HostDevice device, DeviceAddress address) {
		WiSensysEvent eventNewest = null;
		ArrayList<WiSensysEvent> events = getEvents(device, address);
		if (events == null) return null;
		Collections.reverse(events);
		for (WiSensysEvent event : events) {
			try {
				if (event.getSeverity() != WiSensysEventSeverity.WIS_SEVERITY_CRITICAL) continue;
				eventNewest = event;
			} catch (Exception e) {
				continue;
			}
			break;
		}
		return eventNewest;
	}

	/**
	 * Passing true disables both buttons while a device operation runs; false enables them again.
	 */
	private void setControlsState(boolean busy) {
		buttonClear.setEnabled(!busy);
		buttonRefresh.setEnabled(!busy);
	}

	// Actions

	private void actionShowEvents() {
		// The device read blocks, so it runs on the shared executor to keep the event thread free.
		SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
			public void run() {
				showEvents();
			}
		});
	}

	private void actionClearEvents() {
		final GeneralIO gio = new GeneralIO(device.getParameterQueue(), 5, device.getHostDeviceAddress(), address, device);

		// Need to switch mode to Admin first
		if (DialogChangeUserMode.showLoginDialog(device, AccessLevel.ADMINISTRATOR) == 2) {
			model.getData().clear();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.fireTableDataChanged();
					setControlsState(true);
				}
			});
			// Sets the timeout to 6000 (60 * 100) for the clear request only; this GeneralIO is
			// separate from the one getEvents creates.
			gio.setTimeOut(60 * 100);
			SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
				public void run() {
					final WiSensysMessage reply = gio.clearEventLogRequest();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							WiSensysMessage answer = reply;
							WiSensysParameter tmpParam;
							int operationResult = -1;
							// A general confirm means success. An error confirm shows the coded
							// error from its error parameter, or code 0 if that parameter is
							// missing. Anything else, including no reply, is reported as a
							// timeout.
							if (answer != null && answer.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
								JOptionPane.showMessageDialog(DialogEventConsole.this, Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
							} else if (answer != null && answer.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
								tmpParam = answer.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
								if (tmpParam != null) {
									operationResult = tmpParam.getParameterData8BitSigned();
									JOptionPane.showMessageDialog(DialogEventConsole.this, Translation.format("operationfailerror", new String[] { WiSensysFunctions.getErrorString(operationResult) }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
								} else {
									JOptionPane.showMessageDialog(DialogEventConsole.this, Translation.format("operationfailerror", new String[] { WiSensysFunctions.getErrorString(0) }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
								}
							} else {
								JOptionPane.showMessageDialog(DialogEventConsole.this, Translation.format("operationfailtimeout", new String[] { }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
							}
							// Reloading always follows, and that read enables the buttons again
							// when it finishes.
							actionShowEvents();
						}
					});
				}
			});
		}
	}

}
