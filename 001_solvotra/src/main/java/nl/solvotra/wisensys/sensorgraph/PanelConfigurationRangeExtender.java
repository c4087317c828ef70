/*
 * Swing panel that shows a range extender's base station, name, status, device address and parent
 * device, with an editable table of its settings and Save and Cancel buttons. UpdatePanel must be
 * called with the range extender first: it fills the labels, schedules the parent lookup on a
 * background status updater and reloads the table from the extender's settings. Save asks for an
 * administrator login, sends each changed setting to the device through the root base station and
 * then reloads the table. Cancel reloads the table, discarding edits. Network events that reach
 * sensorGraphEventFired refresh the status label on the Swing event thread.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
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
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.cache.ParentCache;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;

/**
 * Serves as the action listener for both of its buttons and as a SensorGraphListener whose events
 * only refresh the status label.
 */
public class PanelConfigurationRangeExtender extends JPanel implements ActionListener, SensorGraphListener {

	/**
	 * Set by UpdatePanel and null before that; actionSaveSettings and the model's saveSettings
	 * dereference it without a null check, so UpdatePanel must run before Save is used.
	 */
	private RangeExtender rangeExtender;
	private JButton btCancel;
	private JButton btSave;
	private JLabel lbDeviceAddressValue;
	private JLabel lbDeviceStatusValue;
	private JLabel labelBasestation;
	private JLabel labelRangeExtender;
	/**
	 * Holds the settings table together with its model, not a JTable itself.
	 */
	private ParameterPanel table;	
	private JPanel panelInformation;
	private JPanel panelOptions;
	
	private JLabel labelDeviceParentValue;
	private JLabel labelDeviceParent;
	
	public PanelConfigurationRangeExtender() {
		initGUI();
	}

	@Override
	public void actionPerformed(ActionEvent e){		
		// Identity comparison works because only btSave and btCancel register this panel as their
		// listener.
		if (e.getSource() == btSave){
			actionSaveSettings();
		}
		else if (e.getSource() == btCancel){
			actionCancelSettings();
		}
	}

	private void actionSaveSettings() {
		// Settings are written only when the login dialog for the root base station at
		// ADMINISTRATOR level returns 2; any other result leaves the table and its edits
		// untouched.
		if (DialogChangeUserMode.showLoginDialog(rangeExtender.getRootBasestation(), AccessLevel.ADMINISTRATOR) == 2){
			int settingCount;
			try {
				// saveSettings stops at the first rejected setting. Settings confirmed before it
				// stay changed on the device and in the extender, but the error dialog is shown
				// instead of a count.
				settingCount = table.saveSettings();
				PanelConfiguration.showSettingsChangedCountDialog(settingCount);
			} catch (Exception e) {
				PanelConfiguration.showSettingsChangedErrorDialog(e);
				
			}
			// Reloading after both success and failure makes the table match the extender's
			// settings again, which drops any edits that were never sent.
			table.Update();
		}
	}	
	private void actionCancelSettings()
	{
		table.cancelSettings();
		table.Update();
	}
	/**
	 * Rewrites the semicolon-separated BASEPORT list, replacing every entry equal to oldconnection
	 * with newconnection or dropping it when newconnection is null. Other entries keep their
	 * order. For example, "A;B;C" with old "B" and new "D" becomes "A;D;C", and with new null it
	 * becomes "A;C". The list is saved, HARDWARE_CHANGED and then BASE_READY are fired, and the
	 * method returns true in every path that completes.
	 */
	public boolean saveConnectionSettings(String oldconnection, String newconnection)
	{
		Vector<String> connections = new Vector<String>();
		for (String c : new Vector<String>(Arrays.asList(SensorGraph.getApplicationSettings().getSplittedStringProp(Settings.Application.BASEPORT, ";")))) {
			if (c.equals(oldconnection)) {
				if (newconnection != null) {
					connections.add(newconnection);
				}
			} else { 
				connections.add(c);
			}
		}
		SensorGraph.getApplicationSettings().setSplittedStringProp(Settings.Application.BASEPORT,  connections);
		SensorGraph.getApplicationSettings().saveSettings();		
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.BASE_READY);
		return true;
	}	
	public void initGUI() {
		lbDeviceAddressValue = new JLabel(Translation.get("na"));
		lbDeviceStatusValue = new JLabel(Translation.get("na"));
		
		labelDeviceParentValue = new JLabel("-");
		
		labelDeviceParent = new JLabel(Translation.get("sensorpanel_label_parentdevice"));

		labelBasestation = new JLabel();
		labelRangeExtender = new JLabel();
		btSave = new MyJButtonSave();
		btSave.addActionListener(this);
		btCancel = new MyJButtonCancel();
		btCancel.addActionListener(this);
		table = new ParameterPanel();

		// hidemode 1 keeps invisible components in the layout at zero size. The information grid
		// uses hidemode 3, which removes them and their gaps.
		setLayout(new MigLayout("fillx, insets 0 null 0 0, hidemode 1"));
		setOpaque(false);

		panelInformation = new JPanel();
		panelInformation.setLayout(new MigLayout("hidemode 3, gapy 2px, insets 0"));
		panelInformation.setOpaque(false);

		panelOptions = new JPanel();
		panelOptions.setLayout(new MigLayout("insets null 0 0 0"));
		panelOptions.setOpaque(false);

		
		panelInformation.add(new JLabel(Translation.get("basestation") + ": "),"");
		panelInformation.add(labelBasestation,"pushx, wrap");
		panelInformation.add(new JLabel(Translation.get("rangeextender") + ": "),"");
		panelInformation.add(labelRangeExtender,"pushx, wrap");

		panelInformation.add(new JLabel(Translation.get("status") + ": "),"");
		panelInformation.add(lbDeviceStatusValue, "pushx, wrap");

		panelInformation.add(new JLabel(Translation.get("basepanel_label_deviceaddress")), "");
		panelInformation.add(lbDeviceAddressValue, "pushx, wrap");
		panelInformation.add(labelDeviceParent, "");
		panelInformation.add(labelDeviceParentValue, "pushx");

		panelOptions.add(new JWLabelBold(Translation.get("basepanel_label_titleoptions")), "wrap");
		panelOptions.add(table, "span, grow, push");
		
		
		add(panelInformation, "span, growx, pushx, wrap");
		add(panelOptions, "span, grow, push, wrap");	
		
		// This empty label spans and grows along the bottom row, pushing Save and Cancel to the
		// right edge.
		add(new JLabel(""), "span, split, growx, pushx");
		add(btSave, "");
		add(btCancel, "");
	}
	/**
	 * Accepts null: the labels then show the not-available text and the failed address lookup is
	 * only printed. The status updater is obtained first, so the parent job can be queued after
	 * the labels are filled.
	 */
	public void UpdatePanel(RangeExtender rangeExtender) {
		final ScheduledExecutorService scheduler = PanelConfiguration.initializeStatusUpdater();
		
		Base base = null;
		this.rangeExtender = rangeExtender;
		// Reset before the lookup so that a failure leaves the not-available text rather than the
		// previous extender's address.
		lbDeviceAddressValue.setText(Translation.get("na"));
		if (rangeExtender != null)
			base = rangeExtender.getRootBasestation();
		
		// Must follow the field assignment above, because it reads the new rangeExtender.
		actionUpdateDeviceStatus();
		
		try{
			labelBasestation.setText((base != null)? base.toString() : Translation.get("na"));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			labelRangeExtender.setText((rangeExtender != null)? rangeExtender.toString() : Translation.get("na"));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			lbDeviceAddressValue.setText(rangeExtender.getDeviceAddress().toString() + " (" + rangeExtender.getDeviceAddress().toStringDecimal() + ")");
		}
		catch(Exception e){
			e.printStackTrace();
		}				
		
		// Shows the not-available text until the background job posts the resolved parent.
		labelDeviceParentValue.setText(Translation.get("na"));
		
		PanelConfiguration.addJobToStatusUpdater(scheduler, new Runnable() {
			
			@Override
			public void run() {
				// Runs on the scheduler thread, where the parent lookup may block. Only the label
				// update is passed to the event thread through invokeLater.
				final String device = updateParent();
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						labelDeviceParentValue.setText(device);
					}
				});
				
			}
		});
		table.Update();
	}	
	private String updateParent()
	{
		String result = null;
		// Reads the field once, so the whole lookup uses one extender even if UpdatePanel replaces
		// it on the event thread in the meantime.
		RangeExtender re = rangeExtender;
		
		DeviceAddress parentAddress = null;
		Base parentBase = null;
		Object parentDevice = null;	
		
		try {
			ParentCache parentCache = ParentCache.getInstance();
			parentAddress = parentCache.getParent(re);
			
			if (parentAddress != null)
			{
				parentBase = re.getRootBasestation();
				parentDevice = SensorGraph.getNetwork().getDevice(parentBase, parentAddress);
				
				if (parentDevice != null)
				{
					result = parentDevice.toString();
				}
				else
				{
					result = parentAddress.toString();
				}
			}
			else
			{
				result = Translation.get("unknown");
			}
		} catch (Exception e) {
			result = Translation.get("error") + ": " +e.getMessage();
		}
		return result;
	}
	/**
	 * Disconnected takes precedence over out of range. A unique status other than NOT_UNIQUE is
	 * appended using the key "device_unique_status_" plus its value. On an exception the label
	 * shows the not-available text.
	 */
	private void actionUpdateDeviceStatus() {						
		try{
			if(!rangeExtender.isConnected())
			{
				lbDeviceStatusValue.setText(Translation.get("status_disconnected"));
			}
			else if(!rangeExtender.isInRange()){
				lbDeviceStatusValue.setText(Translation.get("status_norange"));
			}
			else{
				lbDeviceStatusValue.setText(Translation.get("status_ok"));
			}
			if (rangeExtender.getDeviceUniqueStatus() != WiSensysProtocol.DeviceUniqueStatus.NOT_UNIQUE)
			{
				lbDeviceStatusValue.setText(lbDeviceStatusValue.getText() + ", " + Translation.get("device_unique_status_" + rangeExtender.getDeviceUniqueStatus().getValue()));
			}
		}
		catch(Exception e){
			lbDeviceStatusValue.setText(Translation.get("na"));
		}
	}

	@Override
	public void sensorGraphEventFired(SensorGraphEvent e) {
		// Only these three event types refresh the status label; all other events are ignored.
		// invokeLater moves the label change onto the event thread, whatever thread fired the
		// event.
		switch (e.eventType)
		{
			case SensorGraphEvent.HARDWARE_CHANGED:
			case SensorGraphEvent.DEVICE_STATUS_CHANGED:
			case SensorGraphEvent.STATE_UNIQUE_SENSOR_CHANGED:
				SwingUtilities.invokeLater(new Runnable() {
	
					@Override
					public void run() {
						actionUpdateDeviceStatus();						
					}
					
				});
				break;
		}
	}
	
	/**
	 * Wraps a ConfigurationParameterTable in a scroll pane. GridLayout(1, 0) lets that single
	 * child fill the panel. Cells whose column class is JComponent use the configuration editor
	 * and renderer registered in initGUI.
	 */
	private class ParameterPanel extends JPanel implements TableModelListener {

		private ParameterTableModel model;
		private ConfigurationParameterTable table;
		private JScrollPane scrollPane;
		private ConfigurationComponentCellEditor cellEditor;
		private ConfigurationComponentCellRenderer cellRenderer;

		public ParameterPanel() {
			super(new GridLayout(1, 0));

			initGUI();
		}

		public void cancelSettings()
		{
			model.cancelSettings();						
		}

		public void initGUI() {

			model = new ParameterTableModel();
			table = new ConfigurationParameterTable(model, null);
			scrollPane = new JWTableScrollPane(table);

			cellEditor = new ConfigurationComponentCellEditor();
			cellRenderer = new ConfigurationComponentCellRenderer();

			model.setCallSuperForColumnClass();
			table.setDefaultEditor(JComponent.class, cellEditor);
			table.setDefaultRenderer(JComponent.class, cellRenderer);

			table.getModel().addTableModelListener(this);

			scrollPane.setViewportView(table);
	
			add(scrollPane);
		}

		public int saveSettings() throws Exception {
			return model.saveSettings();
		}

		@Override
		public void tableChanged(TableModelEvent e) {			
		}

		public void Update() {
			model.UpdateSettings();
		}


		/**
		 * Each row is a WiSensysSetting taken from the extender's settings. Column 0 shows the
		 * setting itself and column 1 shows its value. Edits change only these row objects until
		 * saveSettings compares them with the extender's settings and sends the differences.
		 */
		class ParameterTableModel extends ToolTipTableModel{
			
			private final String[] columnNames = { Translation.get("parameter"), Translation.get("value") };					
			private final Vector<Object> vSettingsTable = new Vector<Object>();

			public void cancelSettings()
			{
				this.UpdateSettings();
			}

			@Override
			public int getColumnCount() {
				return columnNames.length;
			}

			@Override
			public String getColumnName(int column) {
				return columnNames[column];
			}

			@Override
			public int getRowCount() {
				return vSettingsTable.size();
			}

			@Override
			public Object getValueAt(int row, int column) {
				WiSensysSetting setting = (WiSensysSetting) vSettingsTable.get(row);
				
				Object returnvalue = null;
				if (column == 0) {
					returnvalue = setting;
				}
				else{
					// The accessor depends on the setting type. Type 3 shows the unique ID for
					// setting ID 0 and the string data otherwise, type 1 shows boolean data, type
					// 4 shows string data, type 2 shows int data, and type 8 shows a device
					// address. Any other type shows string data.
					if (setting.getSettingType() == 3){
						if (setting.getSettingID() == 0)
							returnvalue = setting.getSettingUniqueID();
						else
							returnvalue = setting.getSettingStringData();
					}
					else if (setting.getSettingType() == 1)
						returnvalue = setting.getSettingBooleanData();
					else if (setting.getSettingType() == 4)
						returnvalue = setting.getSettingStringData();
					else if (setting.getSettingType() == 2){
						returnvalue = setting.getSettingIntData();
						switch (setting.getSettingID())
						{
							case 3:
							case 4:	
								// Type 2 settings with ID 3 or 4 are displayed as an empty cell
								// instead of their int value.
								returnvalue = "";
								break;
						}						
					}
					else if (setting.getSettingType() == 8)					
					{
						// For setting IDs 5 and 6, the address is resolved to a known device on
						// the extender's root base station and falls back to the raw address. A
						// null address gives an empty cell.
						if (setting.getSettingID() == 5){
							DeviceAddress da = setting.getSettingDeviceAddressData();
							if (da != null)
							{
								Object pon = SensorGraph.getNetwork().getDevice(rangeExtender.getRootBasestation(), da);
								if (pon!= null)									
									returnvalue = pon;
								else
									returnvalue = da;
							}
							else
								returnvalue = null;
							
						}				
						else						
						{
						if (setting.getSettingID() == 6){
							DeviceAddress da = setting.getSettingDeviceAddressData();
							if (da != null)
							{
								Object pon = SensorGraph.getNetwork().getDevice(rangeExtender.getRootBasestation(), da);
								if (pon!= null)									
									returnvalue = pon;
								else
									returnvalue = da;
							}
							else
								returnvalue = null;
							}
						else						
							returnvalue = setting.getSettingDeviceAddressData();
						}
					}					
					
					else							
						returnvalue =  setting.getSettingStringData();					
				}
				return returnvalue;
			}



			@Override
			public boolean isCellEditable(int row, int column) {
				// Column 0 is never editable, and setting ID 0 is never editable even when the
				// global ignoreEditability flag is set. Otherwise that flag makes every value cell
				// editable; without it the setting's own isEditable decides.
				if (column == 0)
					return false;
					
				WiSensysSetting setting = (WiSensysSetting) vSettingsTable.get(row);	
				
				if (setting.getSettingID() == 0)
					return false;
				
				if (WiSensysSetting.ignoreEditability)
					return true;
				if (column == 1 && setting.isEditable())
					return true;
				else
					return false;
			}
			
			public int saveSettings() throws Exception
			{	
				WiSensysMessage response = null;
				
				RangeExtender sd = rangeExtender;
				Base basestation = sd.getRootBasestation();
				BaseIO bleIO = null;
				int i = 0;
				int settingCount = 0;
				
				if (basestation != null)
				{
					bleIO = new BaseIO(basestation.getParameterQueue(), 5, basestation.getHostDeviceAddress(), basestation.getDeviceAddress(), basestation);

					for (i = 0; i < vSettingsTable.size(); i++)
					{
						WiSensysSetting ts = (WiSensysSetting) vSettingsTable.get(i);
						// Each row is compared with the extender's current setting of the same ID,
						// so unchanged rows cause no traffic.
						WiSensysSetting os = rangeExtender.getSetting(ts.getSettingID());
						
						if (!ts.compareValues(os))
						{
							if (ts.isEditable()|| WiSensysSetting.ignoreEditability)
							{
								response = bleIO.setDeviceSettingRequest(sd.getDeviceAddress(),
										ts.getSettingID(), ts.getSettingData());

								// WIS_GENERAL_CFM counts the setting and applies it to the
								// extender. WIS_ERROR_CFM throws an exception with the device's
								// error string. A null or any other reply throws
								// "wrongornoresponse". Either exception ends the loop before
								// HARDWARE_CHANGED is fired.
								if (response != null && response.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
								{
									settingCount++;									
									sd.changeSetting(ts);
								}
								else if (response != null && response.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM){
									throw new Exception(Translation.format("couldnotsavesetting", new String[]{ts.getSettingDescription(), WiSensysFunctions.getErrorString(response)}));
								}
								else{
									throw new Exception(Translation.format("couldnotsavesetting", new String[]{ts.getSettingDescription(),
																										Translation.get("wrongornoresponse")}));
								}
							}
						}
					}
					SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED); 
				}
				return settingCount;
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				if (column == 0)
					return;
				if (column == 1) {
					WiSensysSetting s = (WiSensysSetting) vSettingsTable.get(row);

					if (s.getSettingType() == 1){
						boolean settingvalueB = Boolean.FALSE;
						
						try {
							// Boolean.valueOf(String) returns true only for "true" in any letter
							// case, so text such as "yes" is stored as false without a warning.
							settingvalueB = Boolean.valueOf(String.valueOf(value));
						} catch (Exception e) {
							settingvalueB = Boolean.FALSE;
						}
						if (s.check(settingvalueB))
							s.setSettingData(settingvalueB);
						else
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("basepanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
					
					}
					if (s.getSettingType() == 2)
					{
						int settingvalueI = 0;
						boolean parsed = true;
						try{
						 // Non-numeric text throws NumberFormatException and is rejected with the
						 // invalid-value warning below.
						 settingvalueI = Integer.valueOf(String.valueOf(value));
						}
						catch (Exception e){
							settingvalueI = 0;
							parsed = false;
						}
						// For example, "12" is stored as 12 if check accepts it, while "abc" fails
						// to parse and gets the warning.
						if (parsed && s.check(settingvalueI))
							s.setSettingData(settingvalueI);
						else
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("basepanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
					}
					if (s.getSettingType() == 4)
					{
						String settingstringIP = "0.0.0.0";
						try{
						settingstringIP = String.valueOf(value);
						}catch (Exception e){
							settingstringIP =  "0.0.0.0";
						}						
						if (s.checkIP(settingstringIP) )
							s.setSettingIPData(settingstringIP);
						else
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("basepanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
						
					}					
					if (s.getSettingType() == 3)
					{
						String settingstring = "";
						try{
						// String.valueOf turns a null value into the text "null", which is then
						// passed to check.
						settingstring = String.valueOf(value);
						}catch (Exception e){
							settingstring =  "";
						}						
						if (s.check(settingstring) )
							s.setSettingData(settingstring);
						else
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("basepanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
						
					}
					
					vSettingsTable.set(row, s);
						fireTableCellUpdated(row, column);
					// fireTableDataChanged makes the table reread every row, so the display
					// matches the stored setting even when the edit was rejected.
					fireTableDataChanged();
				}
			}


			public void UpdateSettings() {
				
				WiSensysSetting s;
				boolean isVisible = true;
				
				vSettingsTable.clear();
				for (int i = 0; rangeExtender != null && i < rangeExtender.getSettings().size(); i++)
				{
					s = rangeExtender.getSettings().get(i);
					isVisible = s.isVisible() || WiSensysParameter.bCalibrationEnabled;
					if (isVisible)
						vSettingsTable.add(s.clone());
				}
				fireTableDataChanged();
			}
			@Override
			public String getToolTipText(int column) {
				String tip = "";
				try {
					tip = columnNames[column];
				} catch (Exception e) {
					tip = "";
				}
				return tip;
			}
			

		}
	}
}
