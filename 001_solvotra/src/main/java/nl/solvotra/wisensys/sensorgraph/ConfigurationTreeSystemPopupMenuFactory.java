/*
 * Builds the right-click menu for a configuration tree node by testing its user object against
 * Network, HostDevice, SensorGroup, RealtimeSensor, IOBoard and UnusedConnection in turn, with
 * every item made by createItem. The actions it wires up fall into two groups. Connection actions
 * edit the BASEPORT list in the application settings, directly in addHostDevice or through a
 * configuration panel in saveConnection, and then start a ProcDiscover on the connection. Device
 * actions usually ask for an administrator login first, then send one request through a BaseIO or
 * IOBoardIO on the executor and report the answer with showResult. All of them reach the network,
 * settings, main window and job dialog through SensorGraph's static accessors.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.xml.bind.JAXBException;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.io.IOBoardIO;
import nl.solvotra.wisensys.sensorgraph.processes.ProcDiscover;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;
import nl.solvotra.wisensys.sensorgraph.xml.SystemXmlExporter;

/**
 * Builds the right-click menus of the configuration tree and holds the actions they run. The panels
 * and alerts call the same actions directly. Work that talks to a device or writes files runs on
 * SensorGraph.EXECUTOR_SERVICE_MULTI.
 */
public class ConfigurationTreeSystemPopupMenuFactory {

	/**
	 * Returns the menu for a node's user object, or null when that kind of node has none.
	 */
	public static JPopupMenu createPopupMenu(final Object object) {
		// The menu is created before the type is known, and it is set back to null below when no
		// branch matches.
		JPopupMenu menu = new JPopupMenu();

		if (object instanceof Network) {
			// While base station auto-detection is on, the two items for adding a host by hand are
			// shown but disabled. The export and equalize items stay enabled either way.
			boolean autoDetect = BasestationDetector.isAutoDetectEnabled();
			menu.add(createItem("configuration_menuitem_addserialhost", WiSensysIcon.CONNECT, !autoDetect, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionAddSerialHostDevice(); }
			}));
			menu.add(createItem("configuration_menuitem_addtcpiphost", WiSensysIcon.WORLD, !autoDetect, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionAddTCPIPHostDevice(); }
			}));
			menu.addSeparator();
			// false selects the text exporter and true the XML exporter in
			// actionExportSystemStatus.
			menu.add(createItem("configuration_menuitem_exportstatustxt", WiSensysIcon.REPORT, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionExportSystemStatus(false); }
			}));
			menu.add(createItem("configuration_menuitem_exportstatusxml", WiSensysIcon.REPORT, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionExportSystemStatus(true); }
			}));
			// Parameters 30 and 29 hold the linear temperature and humidity calibration.
			JMenu equalize = new JMenu(Translation.get("configuration_menuitem_equalize"));
			equalize.add(createItem("parameter_name_linear_temperature_calibration", null, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { new DialogEqualize(ValueType.ValueTypes.VALUE_TYPE_TEMPERATURE, 30); }
			}));
			equalize.add(createItem("parameter_name_linear_humidity_calibration", null, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { new DialogEqualize(ValueType.ValueTypes.VALUE_TYPE_HUMIDITY, 29); }
			}));
			menu.add(equalize);
		} else if (object instanceof HostDevice) {
			// The locals are final because the anonymous listeners capture them; each listener
			// acts on the node that was clicked.
			final HostDevice hostDevice = (HostDevice) object;
			menu.add(createItem("basepanel_menuitem_rediscover", WiSensysIcon.ARROW_SWITCH, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionHostDeviceRediscover(hostDevice); }
			}));
			menu.add(createItem("configuration_menuitem_events", WiSensysIcon.APPLICATION_FORM_MAGNIFY, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionHostDeviceEvents(hostDevice); }
			}));
			menu.add(createItem("configuration_menuitem_statistics", WiSensysIcon.CHART_BAR, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { new DialogStatisticsConsole(hostDevice, hostDevice.getBaseDeviceAddress()); }
			}));
			// The subtype items go between the three common host items and the connection items. A
			// Base gets sensor state and add range extender there, and a HostRangeExtender gets
			// the configure item.
			if (object instanceof Base) {
				final Base base = (Base) object;
				menu.add(createItem("configuration_menuitem_sensorstate", WiSensysIcon.TABLE, true, new ActionListener() {
					public void actionPerformed(ActionEvent e) { new DialogSensorState(base); }
				}));
				// Only a base with capability bit 0x01 can hold range extenders.
				menu.add(createItem("configuration_menuitem_addrangeextender", WiSensysIcon.WISENSYS_RANGEEXTENDER, (base.getCapabilities() & 1) == 1, new ActionListener() {
					public void actionPerformed(ActionEvent e) { actionHostDeviceAddRangeExtender(base); }
				}));
			}
			if (object instanceof HostRangeExtender) {
				final HostRangeExtender extender = (HostRangeExtender) object;
				menu.add(createItem("configuration_menuitem_configurerangeextender", WiSensysIcon.WRENCH, true, new ActionListener() {
					public void actionPerformed(ActionEvent e) { DialogRangeExtenderConfiguration.showInstance(extender.getBaseDeviceAddress(), extender.getHostDeviceAddress(), extender); }
				}));
			}
			// The connection string is read when the item is clicked, not when the menu is built.
			menu.add(createItem("configuration_menuitem_changeconnection", WiSensysIcon.CONNECT, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionChangeConnection(hostDevice, hostDevice.getConnection().getConnectionString()); }
			}));
			menu.add(createItem("configuration_menuitem_removeconnection", WiSensysIcon.DELETE, true, new ActionListener() {
				// Passing null as the new string removes the connection from the base ports, and
				// saveConnection then starts no discovery.
				public void actionPerformed(ActionEvent e) { saveConnection(hostDevice, hostDevice.getConnection().getConnectionString(), null); }
			}));
			menu.addSeparator();
			menu.add(createItem("configuration_menuitem_backup", WiSensysIcon.DISK, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionHostDeviceBackup(hostDevice); }
			}));
			menu.add(createItem("procgeneral_newhostdevicedetected_resore", WiSensysIcon.FOLDER_EXPLORE, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionHostDeviceRestore(hostDevice); }
			}));
			menu.addSeparator();
			menu.add(createItem("configuration_menuitem_radioregisters", WiSensysIcon.COG, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { new DialogRadioRegisters(hostDevice); }
			}));
			menu.add(createItem("configuration_menuitem_developer", WiSensysIcon.COG, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { DialogDeveloper.showEventDialogDeveloper(hostDevice); }
			}));
		} else if (object instanceof SensorGroup) {
			final Base base = ((SensorGroup) object).base;
			// One pair listener serves both layouts below: the classic sub-item of the add menu,
			// or the single add item.
			ActionListener pair = new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionHostDevicePairSensor(base); }
			};
			// As on the sensors panel: a base that pairs automatically offers both ways.
			if (base.supportsAutoParing()) {
				JMenu add = new JMenu(Translation.get("sensorpanel_menuitem_add"));
				add.setIcon(WiSensysIcon.LIGHTNING_ADD.getImageIcon());
				add.add(createItem("sensorpanel_menuitem_classicSensor", null, true, pair));
				add.add(createItem("sensorpanel_menuitem_autoSensor", null, true, new ActionListener() {
					public void actionPerformed(ActionEvent e) { actionHostDeviceAddSensor(base); }
				}));
				menu.add(add);
			} else {
				menu.add(createItem("sensorpanel_menuitem_add", WiSensysIcon.LIGHTNING_ADD, true, pair));
			}
		} else if (object instanceof RealtimeSensor) {
			final RealtimeSensor sensor = (RealtimeSensor) object;
			menu.add(createItem("refresh", WiSensysIcon.ARROW_REFRESH, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionRealtimeSensorRefresh(sensor); }
			}));
			// Calibration stays disabled for sensors that have no calibration screen.
			menu.add(createItem("configuration_menuitem_calibrate", WiSensysIcon.WRENCH, DialogSensorCalibration.hasCalibrationScreen(sensor), new ActionListener() {
				public void actionPerformed(ActionEvent e) { DialogSensorCalibration.showSensorCalibrationDialog(sensor); }
			}));
			menu.addSeparator();
			menu.add(createItem("remove", WiSensysIcon.DELETE, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionRealtimeSensorRemove(sensor); }
			}));
		} else if (object instanceof IOBoard) {
			final IOBoard board = (IOBoard) object;
			menu.add(createItem("configuration_menuitem_events", WiSensysIcon.APPLICATION_FORM_MAGNIFY, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionHostDeviceIOBoardEvents(board); }
			}));
			menu.add(createItem("configuration_menuitem_statistics", WiSensysIcon.CHART_BAR, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { new DialogStatisticsConsole(board.getBase(), board.getDeviceAddress()); }
			}));
			// Capability bit 0x40 is the real-time clock.
			menu.add(createItem("configuration_menuitem_synchronizeclock", WiSensysIcon.DATE, board.getCapability(64), new ActionListener() {
				// The board is set to the local time at the moment of the click, in non-silent
				// mode, so a login is asked for and the result is shown.
				public void actionPerformed(ActionEvent e) { actionIOBoardSynchronizeTime(board, Calendar.getInstance(), false); }
			}));
		} else if (object instanceof UnusedConnection) {
			final UnusedConnection connection = (UnusedConnection) object;
			menu.add(createItem("configuration_menuitem_connect", WiSensysIcon.CONNECT, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { actionUnusedConnectionConnect(connection); }
			}));
			menu.add(createItem("configuration_menuitem_changeconnection", WiSensysIcon.CONNECT, true, new ActionListener() {
				// No host goes with an unused connection. The dialogs then get null, and
				// saveConnection only edits the port list through the base panel.
				public void actionPerformed(ActionEvent e) { actionChangeConnection(null, connection.connectionString); }
			}));
			menu.add(createItem("configuration_menuitem_removeconnection", WiSensysIcon.DELETE, true, new ActionListener() {
				public void actionPerformed(ActionEvent e) { saveConnection(null, connection.connectionString, null); }
			}));
		} else {
			// Every other kind of user object gets no menu, and the tree then shows nothing on a
			// right click.
			menu = null;
		}

		return menu;
	}

	/**
	 * Labels are translation keys. A null icon gives an item without an icon, and the cast picks
	 * the String/Icon constructor. A disabled item keeps its listener, but Swing does not fire it.
	 */
	private static JMenuItem createItem(String key, WiSensysIcon icon, boolean enabled, ActionListener listener) {
		JMenuItem item = new JMenuItem(Translation.get(key), icon != null ? icon.getImageIcon() : (Icon) null);
		item.setEnabled(enabled);
		item.addActionListener(listener);
		return item;
	}

	public static void actionAddSerialHostDevice() {
		// The serial dialog starts with no host and an empty connection string; its result code
		// and chosen string go straight to addHostDevice.
		DialogChooseConnectionSerial dialog = new DialogChooseConnectionSerial(null, "", false);
		addHostDevice(dialog.showConnectionDialog(), dialog.getConnectionString());
	}

	public static void actionAddTCPIPHostDevice() {
		DialogChooseConnectionTCPIP dialog = new DialogChooseConnectionTCPIP(null, "", true);
		addHostDevice(dialog.showConnectionDialog(), dialog.getConnectionString());
	}

	/**
	 * A chosen connection is appended to the base ports and discovered. The serial dialog uses the
	 * same result codes as the TCP/IP one.
	 */
	private static void addHostDevice(int action, String connectionString) {
		// Only a selected connection or a duplicate is acted on; any other result code leaves
		// everything unchanged.
		if (action == DialogChooseConnectionTCPIP.CONNECTION_SELECTED) {
			Vector<String> ports = new Vector<String>();
			// Empty entries from the split stored list are skipped, so the list written back holds
			// the existing ports plus the new one at the end.
			for (String port : SensorGraph.getApplicationSettings().getSplittedStringProp(Settings.Application.BASEPORT, ";")) {
				if (port.length() > 0) {
					ports.add(port);
				}
			}
			ports.add(connectionString);
			SensorGraph.getApplicationSettings().setSplittedStringProp(Settings.Application.BASEPORT, ports);
			// The settings are written out before discovery starts on the new connection.
			SensorGraph.getApplicationSettings().saveSettings();

			new ProcDiscover(Connection.getConnection(connectionString)).start();
		} else if (action == DialogChooseConnectionTCPIP.CONNECTION_ALREADY_EXISTS) {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("connectiondialog_dialog_connectionexists"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Opens the dialog of the connection's kind on the current string; a chosen connection takes
	 * its place in the base ports.
	 */
	public static void actionChangeConnection(HostDevice hostDevice, String connectionString) {
		int action;
		String newConnectionString;
		// Any string that is not a valid serial port name is treated as a TCP/IP connection. The
		// TCP/IP dialog gets the host only when it is a Base; other hosts pass null.
		if (ConnectionSerialPort.isValidSerialPort(connectionString)) {
			DialogChooseConnectionSerial dialog = new DialogChooseConnectionSerial(hostDevice, connectionString, false);
			action = dialog.showConnectionDialog();
			newConnectionString = dialog.getConnectionString();
		} else {
			DialogChooseConnectionTCPIP dialog = new DialogChooseConnectionTCPIP(hostDevice instanceof Base ? (Base) hostDevice : null, connectionString, true);
			action = dialog.showConnectionDialog();
			newConnectionString = dialog.getConnectionString();
		}
		if (action == DialogChooseConnectionTCPIP.CONNECTION_SELECTED) {
			// The old string goes along so saveConnection can find the entry in the base ports and
			// replace it.
			saveConnection(hostDevice, connectionString, newConnectionString);
		} else if (action == DialogChooseConnectionTCPIP.CONNECTION_ALREADY_EXISTS) {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("connectiondialog_dialog_connectionexists"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Drops a host on the connection, then replaces the connection in the base ports, or removes it
	 * when the new one is null, through the configuration panel of the host's kind. A host's new
	 * connection is discovered in its place.
	 */
	public static void saveConnection(HostDevice hostDevice, String connectionString, String newConnectionString) {
		// This needs the main window to exist, because the port lists are kept by its
		// configuration panel.
		PanelConfiguration panel = SensorGraph.getSensorGraph().getConfigurationPanel();
		// The host leaves the network before its settings change. For an unused connection
		// hostDevice is null here.
		SensorGraph.getNetwork().removeHostDevice(hostDevice);
		// A null host is never a HostRangeExtender, so unused connections always go through the
		// base panel.
		if (hostDevice instanceof HostRangeExtender) {
			panel.panelRangeExtender.saveConnectionSettings(connectionString, newConnectionString);
		} else {
			panel.panelBase.saveConnectionSettings(connectionString, newConnectionString);
		}
		// Removing a connection, or any change to an unused one, starts no discovery; only a host
		// that moves to a new string is discovered again.
		if (hostDevice != null && newConnectionString != null) {
			new ProcDiscover(Connection.getConnection(newConnectionString)).start();
		}
	}

	public static void actionUnusedConnectionConnect(UnusedConnection unusedConnection) {
		// Discovery starts on the stored string without touching the saved settings.
		new ProcDiscover(Connection.getConnection(unusedConnection.connectionString)).start();
	}

	/**
	 * Stops and drops the host device, then discovers its connection again; on the event thread,
	 * as the wizards do, since stopping a host updates the tabs while it holds the host.
	 */
	public static void actionHostDeviceRediscover(final HostDevice hostDevice) {
		// Taken first, because discovery restarts on this same connection.
		Connection connection = hostDevice.getConnection();
		// The host leaves the network before discovery restarts on the connection it used. Both
		// calls run on the caller's thread.
		SensorGraph.getNetwork().removeHostDevice(hostDevice);
		new ProcDiscover(connection).start();
	}

	public static void actionHostDeviceEvents(HostDevice hostDevice) {
		// The host console is opened at the base device address, while the I/O board console below
		// uses the board's own device address on its base.
		new DialogEventConsole(hostDevice, hostDevice.getBaseDeviceAddress());
	}

	public static void actionHostDeviceIOBoardEvents(IOBoard board) {
		new DialogEventConsole(board.getBase(), board.getDeviceAddress());
	}

	/**
	 * The wizards change the base, so they run only after an administrator login.
	 */
	public static void actionHostDevicePairSensor(Base base) {
		if (DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) == DialogChangeUserMode.LOGIN_SUCCESS) {
			// The pairing wizard's outcome is not checked here, and no rediscovery follows, unlike
			// the add sensor and add range extender actions.
			new WizardSensor(base);
		}
	}

	/**
	 * The wizard is modal; a finished wizard leaves the new sensor to a rediscovery of the base.
	 */
	public static void actionHostDeviceAddSensor(Base base) {
		if (DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) == DialogChangeUserMode.LOGIN_SUCCESS) {
			// IsCanceled is read once the constructor returns. Only a wizard that finished
			// triggers the rediscovery of the whole base.
			if (!new WizardAddSensor(base).IsCanceled) {
				actionHostDeviceRediscover(base);
			}
		}
	}

	private static void actionHostDeviceAddRangeExtender(Base base) {
		// Same steps as adding a sensor: an administrator login, the wizard, then a rediscovery of
		// the base unless the wizard was canceled.
		if (DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) == DialogChangeUserMode.LOGIN_SUCCESS) {
			if (!new WizardAddRangeExtender(base).IsCanceled) {
				actionHostDeviceRediscover(base);
			}
		}
	}

	private static void actionHostDeviceBackup(final HostDevice hostDevice) {
		// No login is asked for before a backup, unlike a restore. The job is shown in the job
		// dialog while WCFBackupHelper writes the file and is removed once it returns.
		SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
			public void run() {
				Job job = SensorGraph.getJobDialog().createJob(Translation.get("backupdialog_progress_backingupbasestation") + "...");
				WCFBackupHelper.exportSettingsWCF(hostDevice, job);
				SensorGraph.getJobDialog().removeJob(job);
			}
		});
	}

	/**
	 * After an administrator login (the base refuses setting writes below that level), restores a
	 * WCF backup picked in a file dialog: every kind of setting it holds, as the restore offered
	 * for a newly detected base station does.
	 */
	private static void actionHostDeviceRestore(final HostDevice hostDevice) {
		// The login is asked for on the calling thread, before any work is queued; a failed login
		// queues nothing.
		if (DialogChangeUserMode.showLoginDialog(hostDevice, AccessLevel.ADMINISTRATOR) != DialogChangeUserMode.LOGIN_SUCCESS) {
			return;
		}
		SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
			public void run() {
				Job job = SensorGraph.getJobDialog().createJob(Translation.get("backupdialog_progress_restoring") + "...");
				WCFBackupHelper.importSettingsWCF(hostDevice, job, true, true, true, true, true, null);
				SensorGraph.getJobDialog().removeJob(job);
			}
		});
	}

	private static void actionExportSystemStatus(final boolean xml) {
		SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
			public void run() {
				if (xml) {
					// The XML exporter can throw JAXBException; it is only printed, and no dialog
					// tells the user. The text exporter declares no checked exception.
					try {
						new SystemXmlExporter().performExport();
					} catch (JAXBException ex) {
						ex.printStackTrace();
					}
				} else {
					new SystemStatusExporter().performExport();
				}
			}
		});
	}

	/**
	 * Reads the sensor's settings again, then tells the network it changed.
	 */
	public static void actionRealtimeSensorRefresh(final RealtimeSensor sensor) {
		SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
			public void run() {
				// The refresh uses the base's pair queue. Both change events are fired after it
				// returns, whatever the refresh found.
				sensor.refresh(false, 1, sensor.getBase().getPairQueue());
				SensorGraph.getNetwork().fireEvent(sensor, SensorGraphEvent.HARDWARE_CHANGED);
				SensorGraph.getNetwork().fireEvent(sensor, SensorGraphEvent.ALARM_CHANGED);
			}
		});
	}

	/**
	 * After a confirmation and an administrator login the base removes the sensor; only when it
	 * confirms is the sensor dropped from the base here.
	 */
	public static void actionRealtimeSensorRemove(final RealtimeSensor sensor) {
		// The base is taken from the sensor before any dialog. A No on the confirmation returns
		// before the login prompt is shown.
		final Base base = sensor.getBase();

		if (JOptionPane.showConfirmDialog(SensorGraph.getSensorGraph(), Translation.get("areyousure"), Translation.get("remove") + ": " + sensor, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		if (DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) != DialogChangeUserMode.LOGIN_SUCCESS) {
			return;
		}

		SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
			public void run() {
				// A null answer means the base did not reply. It is passed on to showResult, which
				// reports it as a timeout.
				WiSensysMessage answer = new BaseIO(base.getBaseIOQueue(), 2, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base).removeSensorRequest(sensor.getDeviceAddress());
				if (answer != null && answer.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
					// The local model changes only on a general confirmation. An error answer or
					// no answer leaves the sensor in place, and the outcome is shown in every
					// case.
					base.removeSensor(sensor);
				}
				showResult(answer);
			}
		});
	}

	/**
	 * Sets the I/O board's real-time clock to the given time. Silent mode asks for no login and
	 * shows no result.
	 */
	public static void actionIOBoardSynchronizeTime(final IOBoard board, final Calendar time, final boolean silent) {
		// The board's base is a HostDevice; its I/O board queue and host address are used to
		// address the board.
		final HostDevice base = board.getBase();

		// Silent mode skips the login through the short-circuit. Non-silent mode returns without
		// sending anything when the login fails.
		if (!silent && DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) != DialogChangeUserMode.LOGIN_SUCCESS) {
			return;
		}

		SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
			public void run() {
				// Calendar months start at 0; the board counts them from 1.
				WiSensysMessage answer = new IOBoardIO(base.getIOBoardIOQueue(), 4, base.getHostDeviceAddress(), board.getDeviceAddress(), base)
						.setRTCRequest(time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.YEAR),
								time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
				// The debug log gets either the answer's command ID or "no response", in silent
				// mode too.
				Debug.println("IOBOARD: Clock synchronization of " + board + ": " + (answer != null ? answer.getCommandID() : "no response"), Debug.DEBUG_MASK_GUI);
				if (!silent) {
					showResult(answer);
				}
			}
		});
	}

	/**
	 * Command 33 is success and 32 an error with its code; no answer counts as a timeout.
	 */
	private static void showResult(WiSensysMessage answer) {
		// Three outcomes are possible: a general confirmation shows success; an error confirmation
		// shows the error string taken from the answer; and null or any other command ID shows the
		// timeout message.
		if (answer != null && answer.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
		} else if (answer != null && answer.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("operationfailerror", WiSensysFunctions.getErrorString(answer)), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("operationfailtimeout"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
