/*
 * Shows read-only facts about one host device and an editable table of its settings, and writes
 * changed settings back to that device. UpdatePanel must run first: it stores the device, fills
 * the labels, queues an access-level refresh on the status updater and reloads the table. The
 * table holds clones of the device's settings, so edits stay local. Save asks for an administrator
 * login, sends each changed clone through a HostDeviceIO and applies confirmed values to the
 * device; Cancel reloads the clones. Network events refresh the status and access-level labels.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.GeneralProtocol;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;

public class PanelConfigurationBase extends JPanel implements ActionListener, SensorGraphListener {

	/**
	 * Device being shown; null until UpdatePanel is called, and the save, status and table code
	 * all dereference it.
	 */
	private HostDevice base;
	private JButton btCancel;
	private JButton btSave;
	private JButton btRediscover;
	private JLabel lbBaseFirmwareVersionValue;
	private JLabel lbBaseProductIDValue;
	private JLabel lbConnectedToValue;
	private JLabel lbDeviceAddressValue;
	private JLabel lbHostDeviceAddressValue;
	private JLabel lbNumberOfSensorsValue;
	private JLabel lbNumberOfSensors;
	private JLabel lbRadioFirmwareVersionValue;
	private JLabel lbRadioProductIDValue;
	private JLabel lbCapabilitiesValue;
	private JLabel lbCapabilities;
	private JLabel lbDeviceStatusValue;
	private JLabel lbBasestationValue;
	private JLabel lbAccessLevelValue;
	private ParameterPanel table;
	private JPanel panelOptions;
	private JPanel panelInformation;

	public PanelConfigurationBase() {
		super();

		initGUI();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Buttons are told apart by object identity, since all three share this listener.
		if (e.getSource() == btSave) {
			actionSaveSettings();
		} else if (e.getSource() == btCancel) {
			actionCancelSettings();
		} else if (e.getSource() == btRediscover) {
			ConfigurationTreeSystemPopupMenuFactory.actionHostDeviceRediscover(this.base);
		}
	}

	private void actionSaveSettings() {
		// Settings are sent only when the administrator login dialog returns 2; any other result
		// keeps the edited values in the table unsent.
		if (DialogChangeUserMode.showLoginDialog(this.base, AccessLevel.ADMINISTRATOR) == 2) {

			try {
				// Shows how many settings the device confirmed; on an exception the error dialog
				// is shown instead, but settings confirmed before the failure stay applied on the
				// device.
				PanelConfiguration.showSettingsChangedCountDialog(this.table.saveSettings());
			} catch (Exception ex) {
				PanelConfiguration.showSettingsChangedErrorDialog(ex);
			}
			// Reloads from the device in both cases, so rows that were not confirmed go back to
			// the device's current values.
			this.table.Update();
		}
	}

	private void actionCancelSettings() {
		this.table.cancelSettings();
		this.table.Update();
	}

	/**
	 * Rebuilds the ';'-separated port list, replacing each entry equal to oldPort with newPort, or
	 * dropping it when newPort is null; other entries keep their order. Example: "COM1;COM3" with
	 * oldPort COM3 and newPort COM4 becomes "COM1;COM4". If oldPort is absent, newPort is not
	 * added. Returns true in every case.
	 */
	public boolean saveConnectionSettings(String oldPort, String newPort) {
		Vector<String> ports;

		ports = new Vector<String>();
		for (String port : new Vector<String>(Arrays.asList(SensorGraph.getApplicationSettings().getSplittedStringProp(Settings.Application.BASEPORT, ";")))) {
			if (port.equals(oldPort)) {
				if (newPort != null) {
					ports.add(newPort);
				}
			} else {
				ports.add(port);
			}
		}

		// The list is saved before the two events fire, so listeners that read the settings see
		// the new ports; HARDWARE_CHANGED fires before BASE_READY.
		SensorGraph.getApplicationSettings().setSplittedStringProp(Settings.Application.BASEPORT, ports);
		SensorGraph.getApplicationSettings().saveSettings();
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.BASE_READY);

		return true;
	}

	public void initGUI() {
		// Every value label starts as the "na" text until UpdatePanel fills it.
		lbBaseFirmwareVersionValue = new JLabel(Translation.get("na"));
		lbBaseProductIDValue = new JLabel(Translation.get("na"));
		lbDeviceAddressValue = new JLabel(Translation.get("na"));
		lbHostDeviceAddressValue = new JLabel(Translation.get("na"));
		lbNumberOfSensorsValue = new JLabel(Translation.get("na"));
		lbNumberOfSensors = new JLabel(Translation.get("basepanel_label_numberofsensors"));
		lbRadioFirmwareVersionValue = new JLabel(Translation.get("na"));
		lbRadioProductIDValue = new JLabel(Translation.get("na"));
		lbConnectedToValue = new JLabel(Translation.get("na"));
		lbCapabilitiesValue = new JLabel(Translation.get("na"));
		lbCapabilities = new JLabel(Translation.get("basepanel_label_capabilities"));
		lbDeviceStatusValue = new JLabel(Translation.get("na"));
		lbBasestationValue = new JLabel(Translation.get("na"));
		lbAccessLevelValue = new JLabel(Translation.get("na"));

		btSave = new MyJButtonSave();
		btSave.addActionListener(this);

		btCancel = new MyJButtonCancel();
		btCancel.addActionListener(this);

		btRediscover = new JButton(Translation.get("basepanel_menuitem_rediscover"), WiSensysIcon.ARROW_SWITCH.getImageIcon());
		btRediscover.addActionListener(this);

		this.table = new ParameterPanel();

		this.panelOptions = new JPanel();
		this.panelOptions.setLayout(new MigLayout("insets null 0 0 0"));
		this.panelOptions.setOpaque(false);

		this.panelInformation = new JPanel();
		// hidemode 3 lets the hidden sensor-count and capability rows take no space.
		this.panelInformation.setLayout(new MigLayout("hidemode 3, gapy 2px, insets 0"));
		this.panelInformation.setOpaque(false);

		setLayout(new MigLayout("fill, insets 0 null 0 0, hidemode 1"));
		setOpaque(false);

		this.panelInformation.add(new JLabel(Translation.get("basestation") + ": "), "");
		this.panelInformation.add(this.lbBasestationValue, "pushx, wrap");
		this.panelInformation.add(new JLabel(Translation.get("status") + ": "), "");
		this.panelInformation.add(this.lbDeviceStatusValue, "pushx, wrap");
		this.panelInformation.add(new JLabel(Translation.get("basepanel_label_deviceaddress")), "");
		this.panelInformation.add(this.lbDeviceAddressValue, "pushx, wrap");
		this.panelInformation.add(new JLabel(Translation.get("basepanel_label_hostdeviceaddress")), "");
		this.panelInformation.add(this.lbHostDeviceAddressValue, "pushx, wrap");
		this.panelInformation.add(new JLabel(Translation.get("basepanel_label_basefirmwareversion")), "");
		this.panelInformation.add(this.lbBaseFirmwareVersionValue, "pushx, wrap");
		this.panelInformation.add(new JLabel(Translation.get("basepanel_label_baseproductid")), "");
		this.panelInformation.add(this.lbBaseProductIDValue, "pushx, wrap");
		this.panelInformation.add(new JLabel(Translation.get("basepanel_label_radiofirmwareversion")), "");
		this.panelInformation.add(this.lbRadioFirmwareVersionValue, "pushx, wrap");
		this.panelInformation.add(new JLabel(Translation.get("basepanel_label_radioproductid")), "");
		this.panelInformation.add(this.lbRadioProductIDValue, "pushx, wrap");
		this.panelInformation.add(this.lbNumberOfSensors, "");
		this.panelInformation.add(this.lbNumberOfSensorsValue, "pushx, wrap");
		this.panelInformation.add(new JLabel(Translation.get("basepanel_label_connectedto")), "");
		this.panelInformation.add(this.lbConnectedToValue, "pushx, wrap");
		this.panelInformation.add(this.lbCapabilities, "");
		this.panelInformation.add(this.lbCapabilitiesValue, "pushx, wrap");
		this.panelInformation.add(new JLabel(Translation.get("accesslevel") + ":"), "");
		this.panelInformation.add(this.lbAccessLevelValue, "pushx, wrap");

		this.panelOptions.add(new JWLabelBold(Translation.get("basepanel_label_titleoptions")), "wrap");
		this.panelOptions.add(this.table, "grow, push, span");

		add(this.panelInformation, "span, growx, pushx, wrap");
		add(this.panelOptions, "span, grow, push, wrap");
		// split 3 places the rediscover, save and cancel buttons together in one right-aligned
		// cell.
		add(this.btRediscover, "split 3, span, right");
		add(this.btSave, "right");
		add(this.btCancel, "right");
	}

	public void cancelSettings() {
		this.table.cancelSettings();
	}

	public void UpdatePanel(HostDevice base) {
		// The status updater is obtained before anything else; the access-level job is added to it
		// at the end of this method.
		ScheduledExecutorService service = PanelConfiguration.initializeStatusUpdater();

		this.base = base;

		// Labels are reset first so that values from a previously shown device do not remain when
		// a getter below throws.
		this.lbDeviceAddressValue.setText(Translation.get("na"));
		this.lbHostDeviceAddressValue.setText(Translation.get("na"));
		this.lbBaseFirmwareVersionValue.setText(Translation.get("na"));
		this.lbBaseProductIDValue.setText(Translation.get("na"));
		this.lbRadioFirmwareVersionValue.setText(Translation.get("na"));
		this.lbRadioProductIDValue.setText(Translation.get("na"));
		this.lbNumberOfSensorsValue.setText("0");

		actionUpdateDeviceStatus();

		try {
			// Each group of labels has its own try block, so a failure in one leaves the later
			// groups unaffected; a failed label keeps its reset text.
			this.lbBasestationValue.setText((this.base != null ? this.base.toString() : Translation.get("na")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The address is shown twice: its default text and, in brackets, its decimal form.
			this.lbDeviceAddressValue.setText(base.getBaseDeviceAddress() + " (" + base.getBaseDeviceAddress().toStringDecimal() + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			this.lbHostDeviceAddressValue.setText(base.getHostDeviceAddress().toString() + " (" + base.getHostDeviceAddress().toStringDecimal() + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If one of these four getters throws, the labels after it in this block keep "na".
			this.lbBaseFirmwareVersionValue.setText(base.getFirmwareVersion());
			this.lbBaseProductIDValue.setText(base.getProductID());
			this.lbRadioFirmwareVersionValue.setText(base.getRadioFirmwareVersion());
			this.lbRadioProductIDValue.setText(base.getRadioProductID());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The sensor count and its label are shown only when the device is a Base; for other
			// host devices both are hidden.
			if (this.base instanceof Base) {
				this.lbNumberOfSensors.setVisible(true);
				this.lbNumberOfSensorsValue.setText("" + base.getSensors().size());
				this.lbNumberOfSensorsValue.setVisible(true);
			} else {
				this.lbNumberOfSensors.setVisible(false);
				this.lbNumberOfSensorsValue.setText(Translation.get("na"));
				this.lbNumberOfSensorsValue.setVisible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A negative capability value hides the capability row.
			if (base.getCapabilities() >= 0) {
				this.lbCapabilities.setVisible(true);
				this.lbCapabilitiesValue.setText("" + base.getCapabilitiesString());
				this.lbCapabilitiesValue.setVisible(true);
			} else {
				this.lbCapabilities.setVisible(false);
				this.lbCapabilitiesValue.setText(Translation.get("na"));
				this.lbCapabilitiesValue.setVisible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Any failure here, including a missing connection, shows "na".
			this.lbConnectedToValue.setText(base.getConnection().toString());
		} catch (Exception e) {
			this.lbConnectedToValue.setText(Translation.get("na"));
		}

		// The access level is read by a job on the status updater rather than inline here.
		PanelConfiguration.addJobToStatusUpdater(service, new Runnable() {
			@Override
			public void run() {
				actionUpdateAccessLevel();
			}
		});

		// Reloads the settings table from the newly set device.
		this.table.Update();
	}

	private void actionUpdateDeviceStatus() {
		try {
			// Disconnected takes precedence over out of range; "ok" is shown only when both checks
			// pass. Any exception, for example with no device set, leaves the label unchanged.
			if (!this.base.isConnected()) {
				this.lbDeviceStatusValue.setText(Translation.get("status_disconnected"));
			} else if (!this.base.isInRange()) {
				this.lbDeviceStatusValue.setText(Translation.get("status_norange"));
			} else {
				this.lbDeviceStatusValue.setText(Translation.get("status_ok"));
			}
		} catch (Exception ex) {
		}
	}

	private void actionUpdateAccessLevel() {
		final JLabel label;

		label = this.lbAccessLevelValue;

		try {
			label.setText(Translation.get("na"));
			label.setText(AccessLevel.getAccessLevel(this.base.getAccessLevel()).toString());
		} catch (Exception ex) {
			// Any failure in the lookup, including no device set, shows the "error" text.
			label.setText(Translation.get("error"));
		}
	}

	@Override
	public void sensorGraphEventFired(SensorGraphEvent e) {
		switch (e.eventType) {
		// Status updates are posted to the Swing event thread with invokeLater, while the
		// access-level update runs on the thread that fired the event.
		case SensorGraphEvent.HARDWARE_CHANGED:
		case SensorGraphEvent.DEVICE_STATUS_CHANGED:
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					actionUpdateDeviceStatus();
				}
			});
			break;
		case SensorGraphEvent.ACCESS_LEVEL_CHANGED:
			actionUpdateAccessLevel();
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the settings table in a scroll pane; GridLayout(1, 0) makes the scroll pane fill the
	 * panel.
	 */
	private class ParameterPanel extends JPanel implements TableModelListener {

		private ConfigurationComponentCellEditor cellEditor;
		private ConfigurationComponentCellRenderer cellRenderer;

		private ParameterTableModel model;
		private JScrollPane scrollPane;
		private ConfigurationParameterTable table;

		public ParameterPanel() {
			super(new GridLayout(1, 0));

			initGUI();
		}

		public void cancelSettings() {
			this.model.cancelSettings();
		}

		public void initGUI() {
			this.model = new ParameterTableModel();
			this.table = new ConfigurationParameterTable(this.model, null);
			this.scrollPane = new JWTableScrollPane(this.table);

			this.cellEditor = new ConfigurationComponentCellEditor();
			this.cellRenderer = new ConfigurationComponentCellRenderer();

			this.model.setCallSuperForColumnClass();
			this.table.setModel(this.model);
			// Cells whose column class is JComponent use the configuration editor and renderer.
			this.table.setDefaultEditor(JComponent.class, this.cellEditor);
			this.table.setDefaultRenderer(JComponent.class, this.cellRenderer);
			this.table.getModel().addTableModelListener(this);

			add(this.scrollPane);
		}

		public int saveSettings() throws Exception {
			return this.model.saveSettings();
		}

		public void Update() {
			this.model.UpdateSettings();
		}

		@Override
		public void tableChanged(TableModelEvent arg0) {
		}

		/**
		 * Holds clones of the device's settings, so edits change only the clones until a save
		 * confirms them on the device.
		 */
		class ParameterTableModel extends ToolTipTableModel {

			private final String[] columnNames = { Translation.get("parameter"), Translation.get("value") };
			private final Vector<Object> vSettingsTable = new Vector<Object>();

			public void cancelSettings() {
				UpdateSettings();
			}

			@Override
			public int getColumnCount() {
				return this.columnNames.length;
			}

			@Override
			public String getColumnName(int column) {
				return this.columnNames[column];
			}

			@Override
			public int getRowCount() {
				return this.vSettingsTable.size();
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Column 0 returns the setting itself; column 1 picks a value by the setting's
				// type code and, for some types, by its setting ID.
				WiSensysSetting setting = (WiSensysSetting) this.vSettingsTable.get(rowIndex);
				Object value;

				if (columnIndex == 0) {
					value = setting;
				} else {
					if (setting.getSettingType() == 3 || setting.getSettingType() == 9) {
						// For types 3 and 9, setting ID 0 shows the unique ID instead of the
						// string data.
						if (setting.getSettingID() == 0) {
							value = setting.getSettingUniqueID();
						} else {
							value = setting.getSettingStringData();
						}
					} else if (setting.getSettingType() == 1) {
						value = setting.getSettingBooleanData();
					} else if (setting.getSettingType() == 4) {
						value = setting.getSettingStringData();
					} else if (setting.getSettingType() == 2) {
						value = setting.getSettingIntData();

						// Type 2 shows the integer value, except for setting IDs 3 and 4, which
						// show an empty string.
						switch (setting.getSettingID()) {
						case 3:
						case 4:
							value = "";
							break;
						default:
							break;
						}
					} else if (setting.getSettingType() == 8) {
						// For type 8 with setting ID 5 or 6, the address is looked up among this
						// device's known devices so the device object is shown; an unknown address
						// shows the raw address and a null address shows an empty cell.
						if (setting.getSettingID() == 5) {
							DeviceAddress da;

							da = setting.getSettingDeviceAddressData();
							if (da != null) {
								Object device = SensorGraph.getNetwork().getDevice(PanelConfigurationBase.this.base, da);

								if (device != null) {
									value = device;
								} else {
									value = da;
								}
							} else {
								value = null;
							}
						} else if (setting.getSettingID() == 6) {
							DeviceAddress da;

							da = setting.getSettingDeviceAddressData();
							if (da != null) {
								Object device = SensorGraph.getNetwork().getDevice(PanelConfigurationBase.this.base, da);

								if (device != null) {
									value = device;
								} else {
									value = da;
								}
							} else {
								value = null;
							}
						} else {
							value = setting.getSettingDeviceAddressData();
						}
					} else {
						// Any type not handled above falls back to the string data.
						value = setting.getSettingStringData();
					}
				}

				return value;
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// The parameter-name column is never editable.
				if (columnIndex == 0) {
					return false;
				} else {
					WiSensysSetting setting = (WiSensysSetting) this.vSettingsTable.get(rowIndex);
					boolean isRangeExtender = (PanelConfigurationBase.this.base.getDeviceAddress().getDeviceType() == GeneralProtocol.DEVTYPE_WS_RANGE_EXTENDER);

					// Setting 0 is read-only for device type 138
					if (setting.getSettingID() == 0 && isRangeExtender) {
						// This check comes before ignoreEditability, so setting 0 stays read-only
						// on a range extender even when editability is ignored.
						return false;
					}

					// When ignoreEditability is set, all value cells are editable; otherwise the
					// setting's own flag decides.
					if (WiSensysSetting.ignoreEditability) {
						return true;
					} else if (columnIndex == 1 && setting.isEditable()) {
						return true;
					} else {
						return false;
					}
				}
			}

			public int saveSettings() throws Exception {
				WiSensysMessage msg;
				HostDeviceIO hostDeviceIO = null;
				HostDevice base = PanelConfigurationBase.this.base;
				int count = 0;

				// The same HostDeviceIO, built from the device's parameter queue and addresses,
				// sends every changed setting in this call.
				hostDeviceIO = HostDeviceIO.createHostDeviceIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(),
						base);

				for (int i = 0; i < this.vSettingsTable.size(); i++) {
					WiSensysSetting setting = (WiSensysSetting) this.vSettingsTable.get(i);

					// Only rows whose value differs from the device's setting with the same ID are
					// sent; unchanged rows are skipped and not counted.
					if (!setting.compareValues(PanelConfigurationBase.this.base.getSetting(setting.getSettingID()))) {
						// The first error or missing reply throws and ends the loop, so settings
						// before it stay saved and settings after it are not sent. Example: rows A
						// unchanged, B changed and confirmed, C changed with no reply: B is
						// applied, C fails, and no count is returned.
						msg = hostDeviceIO.setSettingRequest(setting.getSettingID(), setting.getSettingData());
						if (msg != null && msg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
							count++;
							PanelConfigurationBase.this.base.changeSetting(setting);

							try {
								// When setting 2 is saved as 0, every sensor of the device has its
								// out-of-range flag cleared; a copy of the sensor list is
								// iterated. Errors here are only printed and do not fail the save.
								switch (setting.getSettingID()) {
								case 2:
									if (setting.getSettingIntData() == 0) {
										for (Iterator sensors = new Vector<>(PanelConfigurationBase.this.base.getSensors()).iterator(); sensors.hasNext();) {
											RealtimeSensor sensor = (RealtimeSensor) sensors.next();
											sensor.setOutOfRange(false);
										}
									}
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (msg != null && msg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
							throw new Exception(Translation.format("couldnotsavesetting", new String[] { setting.getSettingDescription(), WiSensysFunctions.getErrorString(msg) }));
						} else {
							throw new Exception(Translation.format("couldnotsavesetting", new String[] { setting.getSettingDescription(), Translation.get("wrongornoresponse") }));
						}
					}
				}

				return count;
			}

			@Override
			public void setValueAt(Object aValue, int row, int col) {
				if (col != 0) {
					// Only the value column is written; each type parses and checks the input, and
					// an invalid value shows a warning and leaves the setting unchanged.
					if (col == 1) {
						WiSensysSetting setting = (WiSensysSetting) this.vSettingsTable.get(row);
						if (setting.getSettingType() == 1) {
							boolean value = false;

							try {
								// Boolean.valueOf yields true only for "true" in any case and
								// false for anything else, so a boolean value never fails to
								// parse.
								value = Boolean.valueOf(String.valueOf(aValue)).booleanValue();
							} catch (Exception ex) {
								value = false;
							}

							if (setting.check(value)) {
								setting.setSettingData(value);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("basepanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
						}

						if (setting.getSettingType() == 2) {
							int value = 0;
							boolean parsed = true;

							try {
								// Non-numeric text such as "12a" fails to parse and shows the
								// warning without calling check.
								value = Integer.valueOf(String.valueOf(aValue)).intValue();
							} catch (Exception ex) {
								value = 0;
								parsed = false;
							}

							if (parsed && setting.check(value)) {
								setting.setSettingData(value);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("basepanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
						}

						if (setting.getSettingType() == 4) {
							String value = "0.0.0.0";

							try {
								value = String.valueOf(aValue);
							} catch (Exception ex) {
								value = "0.0.0.0";
							}

							// Type 4 values are checked as IP addresses and stored through the IP
							// setter.
							if (setting.checkIP(value)) {
								setting.setSettingIPData(value);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("basepanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
						}

						if (setting.getSettingType() == 3) {
							String value = "";

							try {
								value = String.valueOf(aValue);
							} catch (Exception ex) {
								value = "";
							}

							if (setting.check(value)) {
								setting.setSettingData(value);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("basepanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
						}

						if (setting.getSettingType() == 9) {
							String value = "";

							try {
								value = String.valueOf(aValue);
							} catch (Exception ex) {
								value = "";
							}

							// Type 9 values are checked as URLs.
							if (setting.checkUrl(value)) {
								setting.setSettingData(value);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("basepanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
						}

						this.vSettingsTable.set(row, setting);
						// Both events fire even when the value was rejected or the type is not
						// handled above, so the whole table redraws.
						fireTableCellUpdated(row, col);
						fireTableDataChanged();
					}
				}
			}

			@SuppressWarnings("unchecked")
			public void UpdateSettings() {
				this.vSettingsTable.clear();

				for (int i = 0; i < PanelConfigurationBase.this.base.getSettings().size(); i++) {
					WiSensysSetting setting = PanelConfigurationBase.this.base.getSettings().get(i);

					if (setting.isVisible() || WiSensysParameter.bCalibrationEnabled) {
						// Clones are stored so that edits never change the device's own setting
						// objects before a save.
						this.vSettingsTable.add(setting.clone());
					}
				}

				fireTableDataChanged();
			}

			@Override
			public String getToolTipText(int column) {
				// The column's tooltip is its name; an index outside the column array returns an
				// empty string.
				try {
					return this.columnNames[column];
				} catch (Exception ex) {
					return "";
				}
			}
		}
	}
}
