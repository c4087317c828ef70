/*
 * Shows a table of counters read from one device address through a host device, and lets an
 * administrator zero them. Every device exchange runs on SensorGraph.EXECUTOR_SERVICE_MULTI, while
 * table and button changes are posted to the Swing thread with invokeLater. Because those posts
 * run in order, the clear-and-disable step of a refresh always lands before its fill-and-enable
 * step. getStatistics is static and pages through replies until the device stops flagging more
 * data. Clearing asks for an administrator login, sends one request, reports the outcome and then
 * starts a fresh refresh.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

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

public class DialogStatisticsConsole extends JFrame  {

	private final HostDevice device;
	private final DeviceAddress address;
	private final ModelStatistics model;
	private JWTable table;
	
	private JButton buttonRefresh;
	private JButton buttonClear;
	
	
	public DialogStatisticsConsole(HostDevice device, DeviceAddress address) {
		this.device = device;
		this.address = address;
		this.model = new ModelStatistics();
		init();
		
		// Runs after init, so the buttons already exist when the background refresh toggles them.
		actionShowStatistics();  // first refresh
	}

	private void init() {
		setLayout(new MigLayout("insets dialog, fill"));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle(Translation.format("statisticsdialog_title", device.toString()) + " " + "(" + address.toString() + ")");
		setIconImage(WiSensysIcon.APPLICATION_FORM_MAGNIFY.getImageIcon().getImage());
	
		buttonClear = new JButton(Translation.get("clear"), WiSensysIcon.DELETE.getImageIcon());
		buttonClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				DialogStatisticsConsole.this.actionClearStatistics();
			}			
		});
		
		buttonRefresh = new JButton(Translation.get("refresh"), WiSensysIcon.ARROW_REFRESH.getImageIcon());
		buttonRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				DialogStatisticsConsole.this.actionShowStatistics();
			}			
		});		
		
		// Columns 0 and 2 are pinned to fixed widths; the other columns share the rest of the
		// 500-pixel-wide scroll pane.
		table = new JWTable(model, null);
		table.setSortable(true);
		table.getColumnExt(0).setMinWidth(60);
		table.getColumnExt(0).setMaxWidth(60);
		table.getColumnExt(2).setMinWidth(100);
		table.getColumnExt(2).setMaxWidth(100);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		JWTableScrollPane scrollpane = new JWTableScrollPane(table);
		scrollpane.setPreferredSize(new Dimension(500, 500));
		add(scrollpane, "grow, push, span, wrap");
		
		add(new JLabel(" "), "skip, growx, pushx");
		add(buttonClear, "");
		add(buttonRefresh, "");
		
		// Pressing Enter triggers a refresh.
		getRootPane().setDefaultButton(buttonRefresh);
		
		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}
	
	/**
	 * Runs on a worker thread because getStatistics blocks on device replies; only the posted
	 * runnables touch the model and the buttons.
	 */
	private void showStatistics() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// clear all data
				model.getData().clear();
				model.fireTableDataChanged();
				// Passing true disables both buttons, so no second refresh or clear can start
				// while this one waits.
				setControlsState(true);
			}			
		});
		
		final ArrayList<WiSensysStatistic> statisticsList = getStatistics(device, address);
		
		if (statisticsList != null) {
			// fill the table on the Swing thread
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Cleared again so the fill replaces whatever the model holds at the moment
					// this runs.
					model.getData().clear();
					for (WiSensysStatistic statistic: statisticsList) {
						model.getData().add(statistic);
					}
					model.fireTableDataChanged();
					setControlsState(false);
				}			
			});
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setControlsState(false);
					JOptionPane.showMessageDialog(DialogStatisticsConsole.this, Translation.get("statisticsdialog_dialog_couldnotretrieve"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}			
			});
		}
		
	}
	
	/**
	 * Sends the first request with the first flag set and every later one without it, appending
	 * each reply's parameters as ID/value pairs. For example, a reply whose more parameter is true
	 * followed by one with no more parameter yields the entries of both replies, in order. A null
	 * reply or any command ID other than 36, on any page, discards everything gathered so far and
	 * returns null, which showStatistics reports as an error.
	 */
	public static ArrayList<WiSensysStatistic> getStatistics(HostDevice device, DeviceAddress address) {
		
		WiSensysMessage msg = null;
		GeneralIO io = new GeneralIO(device.getParameterQueue(), 5, device.getHostDeviceAddress(), address, device);
		ArrayList<WiSensysStatistic> statisticsList = new ArrayList<>(200);
		boolean done = false;
		boolean first = true;
		WiSensysParameter param = null;
		
		while (!done) {
			msg = io.getStatisticsRequest(first);
			first = false;
					
			// without a statistics response the retrieval has failed
			if ((msg != null) && (msg.getCommandID() == 36)) {
				// iterate all parameters except the last one
				for (int i = 0; i < msg.getNumberOfParameters() - 1; i++) {
					param = msg.getParameter(i);
					
					// add to list					
					statisticsList.add(new WiSensysStatistic(param.getParameterID(), param.getParameterData32BitUnsigned()));							
				}
				
				// check if the more bit was set in this response
				param = msg.getParameterByID(WiSensysProtocol.WIS_IEI_MORE);
				// A missing more parameter counts the same as false.
				if ((param == null) || (param != null && param.getParameterValueBoolean() == false)) {
					done = true;
				}				
			} else {
				done = true;
				statisticsList = null;
			}
		}
		
		return statisticsList;
	}

	/**
	 * Inverted: true disables both buttons and false enables them.
	 */
	private void setControlsState(boolean state) {
		buttonClear.setEnabled(!state);
		buttonRefresh.setEnabled(!state);
	}
	
	/**
	 * Called from the constructor, the refresh button and the end of a clear; each call queues a
	 * separate task on the executor.
	 */
	private void actionShowStatistics() {
		SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
			@Override
			public void run() {
				showStatistics();
			}			
		});
	}
	
	/**
	 * Runs on the Swing thread from the clear button. Only a login result of 2 goes on; any other
	 * result leaves both the table and the device untouched.
	 */
	private void actionClearStatistics() {
		final GeneralIO io = new GeneralIO(device.getParameterQueue(), 5, device.getHostDeviceAddress(), address, device);
		
		int result = DialogChangeUserMode.showLoginDialog(device, AccessLevel.ADMINISTRATOR);
		
		if (result == 2) {			
			// clear all data
			model.getData().clear();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					model.fireTableDataChanged();
					setControlsState(true);
				}			
			});
			
			SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
				@Override
				public void run() {
					WiSensysMessage msg = null;
					WiSensysParameter param = null;
					
					// this command will zero all statistics
					msg = io.clearStatistcsRequest();
					
					// A general confirm means success. An error confirm shows its error code, or
					// code 0 when the reply lacks the error parameter. Anything else, including no
					// reply, is reported as a timeout.
					if ((msg != null) && (msg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)) {
						showMessage(Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
					} else {
						if ((msg != null) && (msg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)) {
							param = msg.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
							
							if (param != null) {
								showMessage(Translation.format("operationfailerror", WiSensysFunctions.getErrorString(param.getParameterData8BitSigned())), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
							} else {
								showMessage(Translation.format("operationfailerror", WiSensysFunctions.getErrorString(0)), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
							}
						} else {
							showMessage(Translation.format("operationfailtimeout"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
						}
					}
					
					// Refreshes whatever the outcome, which also re-enables the buttons once the
					// new statistics or the error message arrive.
					actionShowStatistics();
				}			
			});
		}
	}
	
	/**
	 * Lets worker threads show a dialog by posting it to the Swing thread.
	 */
	private void showMessage(final String message, final String title, final int type) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(DialogStatisticsConsole.this, message, title, type);
			}			
		});
	}
}
