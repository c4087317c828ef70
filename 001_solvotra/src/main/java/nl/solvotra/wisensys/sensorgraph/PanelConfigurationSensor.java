/*
 * Builds and drives a Swing panel that shows one sensor's identity, its parameter table and its
 * data channel names, and writes the user's changes back to the sensor through its base station.
 * UpdatePanel must run first: it stores the sensor and base, fills the labels, reloads the inner
 * table model from the sensor, and rebuilds the channel editor in one of two layouts. The table
 * model works on cloned parameters, so edits stay local until Save. Save asks for administrator
 * login, sends changed channel structures and then changed table parameters, shows a count of
 * confirmed writes and rebuilds the panel. A background job fetches the parent device, and network
 * events for alarms or unique-sensor state trigger a rebuild.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyComboBoxItem;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMeasurementScale;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysProtocolBaudRate;
import nl.solvotra.wisensys.protocol.WiSensysProtocolDataBits;
import nl.solvotra.wisensys.protocol.WiSensysProtocolParity;
import nl.solvotra.wisensys.protocol.WiSensysProtocolSensorType;
import nl.solvotra.wisensys.protocol.WiSensysProtocolStopBits;
import nl.solvotra.wisensys.protocol.WiSensysProtocolThermCplType;
import nl.solvotra.wisensys.protocol.WiSensysProtocolTransmitMissedData;
import nl.solvotra.wisensys.protocol.dataChannel12bytesStructure;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.cache.ParentCache;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel_12_BytesStructure;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.valuetype.PrecisionType;
import nl.solvotra.wisensys.sensorgraph.valuetype.UnitType;

/**
 * Listens to its own four buttons and to network events; the registration in the constructor ties
 * the panel to the shared network for its lifetime.
 */
@SuppressWarnings("serial")
public class PanelConfigurationSensor extends JPanel implements ActionListener, SensorGraphListener {

	/**
	 * Base of the current sensor, set in UpdatePanel and used for the login check and as the
	 * target of table saves.
	 */
	private Base base;

	/* Panel buttons */
	private JButton btCancelParameters, btSaveParameters, btRefresh, btRemove;

	/* Panel basic info */
	private JLabel labelSensor, labelBasestation, labelDeviceAddressValue, labelDeviceTypeValue, labelSoftwareVersionValue, labelDeviceParentValue, labelDeviceParent;

	/* Panel sensor info */

	private RealtimeSensor sensor;

	/* Panel table */
	private ParameterPanel tableParameter;
	/**
	 * Container for the identity labels and the channel editor; its hidemode 3 layout lets the
	 * hidden parent-device row take no space.
	 */
	private JPanel panelInformation;
	private JPanel panelOptions;
	private JPanel panelDataChannels;

	/* Panel datachannels */
	private JTextField[] tfNames;
	
	/**
	 * Row editors built by addDataStructureDataChannels and read by SaveDataChannelInfo by the
	 * same index, so a row's position must not change between building and saving.
	 */
	private dataStructureParameter[] dataStructureParameters;
	/**
	 * Holds the name field and the unit and precision combo boxes of one structured data channel
	 * row.
	 */
	private class dataStructureParameter {
		JTextField name;
		JComboBox<MyComboBoxItem> unitType;
		JComboBox<MyComboBoxItem> precisionType;

		public dataStructureParameter(JTextField name, JComboBox<MyComboBoxItem> unitType, JComboBox<MyComboBoxItem> precisionType) {
			super();
			this.name = name;
			this.unitType = unitType;
			this.precisionType = precisionType;
		}
	}

	/**
	 * The GUI is built before any sensor is known; sensor stays null until UpdatePanel is called,
	 * and event-driven refreshes are skipped while it is null.
	 */
	public PanelConfigurationSensor() {
		initGUI();
		sensor = null;
		SensorGraph.getNetwork().addSensorGraphEventListener(this);
	}

	/**
	 * Button actions
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Refresh and Remove are handed to the tree's popup-menu actions with the current sensor,
		// so they behave the same as the matching menu entries.
		if (event.getSource() == btSaveParameters) {
			actionSaveSettings();
		} else if (event.getSource() == btCancelParameters) {
			actionCancelSettings();
		} else if (event.getSource() == btRefresh) {
			ConfigurationTreeSystemPopupMenuFactory.actionRealtimeSensorRefresh(sensor);
		} else if (event.getSource() == btRemove) {
			ConfigurationTreeSystemPopupMenuFactory.actionRealtimeSensorRemove(sensor);
		}
	}

	/*
	 * Save the new sensor settings to the basestation.
	 */
	private void actionSaveSettings() {
		// Running total of writes the base station confirmed: first from the channel structures,
		// then added to by the table save.
		int iSavedOK = 0;
		// Only continue if we're the administrator on the basestation
		if (DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) == 2) {
			// Any exception from either save step goes to the error dialog and skips the count
			// dialog, but the panel is still rebuilt afterwards.
			try {
				// The same test used to build the channel editor picks the save path, so the rows
				// read here are the ones UpdatePanel created.
				if (sensorHasDataChannelInfo()){
					iSavedOK = SaveDataChannelInfo();
				} else {
					// The copied list holds the same channel objects, so setting a title changes
					// the sensor's channels directly. These titles are not sent to the base and
					// are not counted. Field i is matched to channel i, which relies on
					// getDataChannels returning the same order as when the fields were built.
					ArrayList<DataChannel> vChannels = new ArrayList<DataChannel>(sensor.getDataType().getDataChannels());
					for (int i = 0; i < tfNames.length; i++) {
						vChannels.get(i).setTitle(tfNames[i].getText());
					}
				}
				// Table parameters are saved after the channel structures. Their confirmed writes
				// are added to the total, for example 2 structures plus 3 table values gives a
				// count of 5.
				iSavedOK = (iSavedOK + tableParameter.saveParameters());
				PanelConfiguration.showSettingsChangedCountDialog(iSavedOK);
			} catch (Exception ex) {
				PanelConfiguration.showSettingsChangedErrorDialog(ex);
			}
			// Reloads everything from the sensor so the table and channel rows show what is now
			// stored, including values the table save refreshed.
			UpdatePanel(sensor);
		}
	}
	
	/*
	 * Save the datachannel structures (names/units/precision) to the basestation
	 */
	private int SaveDataChannelInfo(){
		// Returns how many channel structures the base station confirmed; unchanged rows and rows
		// with no matching parameter add nothing.
		int iSavedOK = 0;
		for (int i = 0; i < dataStructureParameters.length; i++) {

			// Reads the edited name and the ids of the selected unit and precision items. These
			// ids come from the UnitType and PrecisionType values set in the combo items.
			String name = dataStructureParameters[i].name.getText();
			int precisionType = ((MyComboBoxItem)dataStructureParameters[i].precisionType.getSelectedItem()).getId();
			int unitType = ((MyComboBoxItem)dataStructureParameters[i].unitType.getSelectedItem()).getId();
			dataChannel12bytesStructure auxStruct = new dataChannel12bytesStructure();
			
			auxStruct.setName(name);
			auxStruct.setUnitType(unitType);
			auxStruct.setPrecisionType(precisionType);
			
			WiSensysParameter parameter = null;			
			
			// Row i maps to parameter 79 + i, for rows 0 to 9; any later row gets no parameter and
			// is skipped. The rows were sorted by parameter ID when built, so this pairing holds
			// when the channel IDs run from 79 without gaps.
			switch (i) {
			case 0:
				parameter = (WiSensysParameter) sensor.getParameter(79).clone();
				break;
			case 1:parameter = (WiSensysParameter) sensor.getParameter(80).clone();
				break;
			case 2:parameter = (WiSensysParameter) sensor.getParameter(81).clone();
				break;
			case 3:parameter = (WiSensysParameter) sensor.getParameter(82).clone();
				break;
			case 4:parameter = (WiSensysParameter) sensor.getParameter(83).clone();
				break;
			case 5:parameter = (WiSensysParameter) sensor.getParameter(84).clone();
				break;
			case 6:parameter = (WiSensysParameter) sensor.getParameter(85).clone();
				break;
			case 7:parameter = (WiSensysParameter) sensor.getParameter(86).clone();
				break;
			case 8:parameter = (WiSensysParameter) sensor.getParameter(87).clone();
				break;
			case 9:parameter = (WiSensysParameter) sensor.getParameter(88).clone();
				break;

			default:
				break;
			}
			
			// A clone is edited so the sensor's stored parameter stays untouched unless the base
			// confirms the write. A missing ID makes getParameter's result decide what happens
			// here.
			if (parameter != null){
				if (!parameter.getParameterDataChannel12bytesStructure().equals(auxStruct)){ // If the structure changed, update it!
					// Save name/units/precision in the sensor parameters
					parameter.setParameterDataChannel12bytesStructure(auxStruct);
					// Save the parameter
					int resultCode = sendToBase(parameter);
					// If sending parameters succeeded then update local value.
					if (resultCode == WiSensysProtocol.WIS_GENERAL_CFM) {
						// On confirmation a fresh clone replaces the sensor's copy, so the next
						// comparison is against the value the base now holds. On any other result
						// code, sendToBase has already shown an error dialog.
						iSavedOK++;
						sensor.changeParameter((WiSensysParameter) parameter.clone());
					}
				}
			}
		}
		return iSavedOK;
	}

	/*
	 * Cancel all changes made to the parameter list, revert the parameters to
	 * their original values.
	 */
	private void actionCancelSettings() {
		// The model rebuilds its rows from the sensor's unchanged parameters; UpdatePanel then
		// also resets the labels and channel fields.
		tableParameter.cancelParameters();
		UpdatePanel(sensor);
	}

	/**
	 * Creates all components once. UpdatePanel only changes their text and visibility and rebuilds
	 * panelDataChannels, so fields that need new values must be set there, not here.
	 */
	public void initGUI() {
		labelBasestation = new JLabel();
		labelSensor = new JLabel();
		btSaveParameters = new MyJButtonSave();
		btCancelParameters = new MyJButtonCancel();
		btRefresh = new JButton(Translation.get("refresh"), WiSensysIcon.ARROW_REFRESH.getImageIcon());
		btRemove = new JButton(Translation.get("remove"), WiSensysIcon.DELETE.getImageIcon());

		labelDeviceAddressValue = new JLabel("-");
		labelDeviceTypeValue = new JLabel("-");
		labelSoftwareVersionValue = new JLabel("-");
		labelDeviceParentValue = new JLabel("-");
		labelDeviceParent = new JLabel(Translation.get("sensorpanel_label_parentdevice"));
		tableParameter = new ParameterPanel();

		btSaveParameters.addActionListener(this);
		btCancelParameters.addActionListener(this);
		btRefresh.addActionListener(this);
		btRemove.addActionListener(this);

		// hidemode 3 makes invisible components take no space, which collapses the parent-device
		// row when the base lacks that capability.
		setLayout(new MigLayout("fillx, insets 0 null 0 0, hidemode 3"));
		setOpaque(false);
		
		// Information
		panelInformation = new JPanel();
		// Two-column grid: each label sits in the first column and its value, pushed wide, wraps
		// the row.
		panelInformation.setLayout(new MigLayout("hidemode 3, gapy 2px, insets 0"));
		panelInformation.setOpaque(false);
		
		// Options
		panelOptions = new JPanel();
		panelOptions.setLayout(new MigLayout("insets null 0 0 0"));
		panelOptions.setOpaque(false);
		
		// Data channels
		panelDataChannels = new JPanel();
		panelDataChannels.setLayout(new MigLayout("gapy 2px, insets 0"));
		panelDataChannels.setOpaque(false);
		
		// Information settings
		panelInformation.add(new JLabel(Translation.get("basestation") + ": "), "");
		panelInformation.add(labelBasestation, "pushx, wrap");
		panelInformation.add(new JLabel(Translation.get("sensor") + ": "), "");
		panelInformation.add(labelSensor, "pushx, wrap");
		panelInformation.add(new JLabel(Translation.get("sensorpanel_label_deviceaddress")), "");
		panelInformation.add(labelDeviceAddressValue, "pushx, wrap");
		panelInformation.add(new JLabel(Translation.get("sensorpanel_label_devicetype")), "");
		panelInformation.add(labelDeviceTypeValue, "pushx, wrap");
		panelInformation.add(new JLabel(Translation.get("sensorpanel_label_firmwareversion")), "");
		panelInformation.add(labelSoftwareVersionValue, "pushx, wrap");
		panelInformation.add(labelDeviceParent, "");
		panelInformation.add(labelDeviceParentValue, "pushx, wrap");
		panelInformation.add(new JLabel(" "), "wrap");
		panelInformation.add(new JWLabelHTML(Translation.get("custom_names")), "span, growx, wrap");
		panelInformation.add(new JLabel(Translation.get("sensorpanel_label_datachannels")), "");
		panelInformation.add(panelDataChannels, "wrap");

		// Configuration
		panelOptions.add(new JWLabelBold(Translation.get("sensorpanel_label_titleoptions")), "wrap");
		panelOptions.add(tableParameter, "span, grow, push");

		// Rest of the panel
		add(panelInformation, "span, growx, pushx, wrap");
		add(panelOptions, "span, grow, push, wrap");
		add(new JLabel(""), "span, split, pushx, growx");
		add(btRemove, "");
		add(btRefresh, "");
		add(btSaveParameters, "");
		add(btCancelParameters, "");
	}

	/**
	 * Must run before saves or cancels, since it sets sensor and base for them. The parent-device
	 * job runs on the status scheduler and is posted back to the Swing thread, so the other labels
	 * are filled before the parent is known.
	 */
	public void UpdatePanel(final RealtimeSensor sensor) {
		// Gets the scheduler from PanelConfiguration so the parent lookup below runs off the Swing
		// thread.
		final ScheduledExecutorService statusUpdateScheduler = PanelConfiguration.initializeStatusUpdater();
		base = sensor.getBase();
		this.sensor = sensor;
		labelDeviceAddressValue.setText(Translation.get("na"));
		labelDeviceTypeValue.setText(Translation.get("sensor_title_unknown"));
		labelSoftwareVersionValue.setText(Translation.get("na"));
		labelDeviceParentValue.setText(Translation.get("na"));
		// Basic info
		try {
			// Each label is filled in its own try block, so a failing lookup prints its trace and
			// leaves the placeholder set above without stopping the other labels.
			labelBasestation.setText(base != null ? base.toString() : Translation.get("na"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (this.sensor != null) {

				// Auto-pairing sensors get their unique info appended. Other sensors get their
				// unique ID with checksum only when that ID is neither "-.-.-" nor empty.
				if (RealtimeAutoParingSensor.class.isInstance(this.sensor)) {

					labelSensor.setText(this.sensor.toString() + " " + ((RealtimeAutoParingSensor)this.sensor).uniqueInfoToString());
				} else {

					if (sensor.getSensorParamUniqueID().equals("-.-.-") || sensor.getSensorParamUniqueID().equals("")) {
						labelSensor.setText(this.sensor.toString());
					} else {
						labelSensor.setText(this.sensor.toString() + " " + sensor.getSensorParamUniqueIDWithChecksum() + "  status: normally paired");
					}
				}
			} else {
				labelSensor.setText(Translation.get("na"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			labelDeviceTypeValue.setText("" + Sensor.getDefaultSensorTypeString(sensor.getDeviceAddress()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			labelDeviceAddressValue.setText(sensor.getDeviceAddress().toString() + " (" + sensor.getDeviceAddress().toStringDecimal() + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			labelSoftwareVersionValue.setText(sensor.getSoftwareVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Bit 0 of the base's capabilities decides whether the parent row is shown. For example,
		// capabilities 3 gives 3 & 1 = 1 and the row is shown; capabilities 2 gives 0 and the row
		// is hidden.
		if (sensor.getBase().getCapabilities() > 0 && (sensor.getBase().getCapabilities() & 1) == 1) {
			labelDeviceParent.setVisible(true);
			labelDeviceParentValue.setVisible(true);

			// Show a placeholder while the parent is being fetched
			labelDeviceParentValue.setText(Translation.get("na"));

			// Add job for fetching the parent device
			PanelConfiguration.addJobToStatusUpdater(statusUpdateScheduler, new Runnable() {

				@Override
				public void run() {
					// updateParent runs on the scheduler thread; only its resulting string crosses
					// to the Swing thread.
					final String device = updateParent();
					// Swing components may only be changed on the event dispatch thread, so the
					// label update is queued there.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							labelDeviceParentValue.setText(device);
						}
					});
				}
			});
		} else {
			// When hidden, the value is still reset to the placeholder so stale text from an
			// earlier sensor cannot reappear.
			labelDeviceParent.setVisible(false);
			labelDeviceParentValue.setText(Translation.get("na"));
			labelDeviceParentValue.setVisible(false);
		}

		// Parameters
		try {
			// The model clones the parameters it shows, so table edits cannot reach the sensor
			// until saved.
			tableParameter.Update(sensor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Clears the previous sensor's rows before either builder adds new ones; the choice
		// matches the test that actionSaveSettings uses later.
		panelDataChannels.removeAll();
		if (sensorHasDataChannelInfo()){
			addDataStructureDataChannels();
		} else {
			addNormalDataChannels();
		}	
	}

	/*
	 * Checks if the sensor has datachannel structure parameters. If it has, the
	 * datachannels are edited through those parameters.
	 */
	private boolean sensorHasDataChannelInfo() {
		// True when any parameter ID is in 79 to 88. The loop keeps scanning after a match because
		// break only leaves the switch, which does not change the result.
		boolean hasDataChannelInfo = false;
		for (WiSensysParameter parameter : sensor.getParameters()) {
			// Check for datachannel structure parameters
			switch (parameter.getParameterID()) {
			case 79:
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
				hasDataChannelInfo = true;
				break;
			}
		}
		return hasDataChannelInfo;
	}
	
	/*
	 *  Build a simple panel with the (default) datachannels of the sensor
	 */
	private void addNormalDataChannels() {
		// Builds one numbered row per default channel: index, equation title, and a fixed-width
		// name field stored in tfNames at the same index.
		int i = 0;

		// tfNames is sized to this list, and actionSaveSettings walks tfNames against a new copy
		// of the same list.
		ArrayList<DataChannel> vChannels = new ArrayList<DataChannel>(sensor.getDataType().getDataChannels());
		tfNames = new JTextField[vChannels.size()];

		panelDataChannels.removeAll();

		panelDataChannels.add(new JWLabelBold("#"), "");
		panelDataChannels.add(new JWLabelBold(""), ""); // Column for the equation title
		panelDataChannels.add(new JWLabelBold(Translation.get("name")), "wrap");

		for (i = 0; i < vChannels.size(); i++) {
			final DataChannel channel = vChannels.get(i);

			// Get name of the channel
			final JTextField tf = new JTextField();
			String channelName = channel.getName();
			// A null or blank channel name leaves the field empty instead of filling it with
			// whitespace.
			if (channelName != null && !channelName.trim().isEmpty()) {
				tf.setText(channelName);
			}
			tfNames[i] = tf;

			// Add components to the panel
			panelDataChannels.add(new JLabel(String.valueOf(i + 1) + "."), "");
			// The middle column shows the channel's equation title; its header was added empty
			// above.
			panelDataChannels.add(new JLabel(channel.getEquation().getTitle()), "");

			// Manually fix the width of the "tf" field
			panelDataChannels.add(tf, "width 200!, wrap");		
		}
	}
	
	/*
	 * Build the panel with datachannels based on the datachannel structure parameters
	 */
	 private void addDataStructureDataChannels() {
		// Every channel is cast to the 12-byte structure type below, so this layout needs all
		// channels of the sensor to be of that type.
		panelDataChannels.removeAll();

		ArrayList<DataChannel> auxChannels = new ArrayList<DataChannel>(sensor.getDataType().getDataChannels());

		// Sort the auxChannels by their parameter ID
		Collections.sort(auxChannels, new Comparator<DataChannel>() {
			// Orders channels by ascending parameter ID, for example 81, 79, 80 becomes 79, 80,
			// 81, so row i lines up with parameter 79 + i when saving.
			public int compare(DataChannel a, DataChannel b) {
				return Integer.valueOf(((DataChannel_12_BytesStructure) a).getParamID()).compareTo(Integer.valueOf(((DataChannel_12_BytesStructure) b).getParamID()));
			}
		});

		// One row holder per channel, filled in the same sorted order as the rows on screen.
		dataStructureParameters = new dataStructureParameter[auxChannels.size()];
		
		panelDataChannels.add(new JWLabelBold("#"), "");
		panelDataChannels.add(new JWLabelBold(Translation.get("name")), "");
		panelDataChannels.add(new JWLabelBold("units"), "");
		panelDataChannels.add(new JWLabelBold(Translation.get("multiplier")), "wrap");
		
		 // Loop through the auxChannels to build them
		for (int currentAuxChannelNr = 0; currentAuxChannelNr < auxChannels.size(); currentAuxChannelNr++) {
			// The name field starts from the channel title, and the combos start from the unit and
			// precision held in its structure.
			DataChannel_12_BytesStructure auxChannel = (DataChannel_12_BytesStructure) auxChannels.get(currentAuxChannelNr);
		
			JTextField textField = new JTextField();
			textField.setText(auxChannel.getTitle());
			panelDataChannels.add(new JLabel(String.valueOf(currentAuxChannelNr + 1) + "."), "");
			panelDataChannels.add(textField,"width 200!");
			
			// Each row gets its own freshly built item list, so the combos do not share a model.
			JComboBox<MyComboBoxItem> cbUnitType = new JComboBox<>(getSelectableUnitTypes());
			setComboBoxByKey(cbUnitType, auxChannel.getDataChannelStructure().getUnitType());
			panelDataChannels.add(cbUnitType,"");
			
			JComboBox<MyComboBoxItem> cbPrecisionType = new JComboBox<>(getSelectablePrecisionTypes());
			setComboBoxByKey(cbPrecisionType, auxChannel.getDataChannelStructure().getPrecisionType());
			panelDataChannels.add(cbPrecisionType, "wrap");
			
			// Stores references to the live components; SaveDataChannelInfo reads their current
			// contents when Save is pressed.
			dataStructureParameters[currentAuxChannelNr] = new dataStructureParameter(textField,cbUnitType,cbPrecisionType);
		}
	}

	/* parameter panel tabel */
	private class ParameterPanel extends JPanel implements TableModelListener {

		/* parameter panel vars */
		private ConfigurationComponentCellEditor cellEditor;
		/**
		 * Supplies the rows and handles all value conversion and validation; the outer panel
		 * reaches it only through cancelParameters, saveParameters and Update.
		 */
		private ParameterTableModel model;
		private JScrollPane scrollPane;
		private ConfigurationParameterTable table;
		private ConfigurationComponentCellRenderer cellRenderer;

		/**
		 * Constructor
		 */
		public ParameterPanel() {
			// A 1 by 0 grid lets the single scroll pane fill the whole panel.
			super(new GridLayout(1, 0));

			initGUI();
		}

		public void cancelParameters() {
			model.cancelParameters();
		}

		/**
		 * Initializes the GUI components of this JPanel
		 */
		public void initGUI() {
			// The table uses JComponent-typed cells so the custom editor and renderer below can
			// show combo boxes and other components.
			model = new ParameterTableModel();
			table = new ConfigurationParameterTable(model, null);
			scrollPane = new JWTableScrollPane(table);
			cellEditor = new ConfigurationComponentCellEditor();
			cellRenderer = new ConfigurationComponentCellRenderer();

			// Set on the model before the editor and renderer are registered, so the table
			// resolves column classes the way those registrations expect.
			model.setCallSuperForColumnClass();

			table.setOpaque(true);
			table.setDefaultEditor(JComponent.class, cellEditor);
			table.setDefaultRenderer(JComponent.class, cellRenderer);
			// The listener is attached, but tableChanged does nothing.
			table.getModel().addTableModelListener(this);

			add(scrollPane);
		}

		/**
		 * Returns the number of confirmed writes; exceptions from a failed write pass up to
		 * actionSaveSettings.
		 */
		public int saveParameters() throws Exception {
			return model.saveParameters();
		}

		@Override
		public void tableChanged(TableModelEvent arg0) {

		}

		/**
		 * Update the sensor data table with another RealtimeSensor
		 * 
		 * @param selectedSensor
		 */
		public void Update(RealtimeSensor selectedSensor) {
			// Replaces the model's rows with clones of this sensor's visible parameters.
			model.UpdateParameters(selectedSensor);
		}

		/**
		 * Rows are clones of the selected sensor's parameters. Column 0 yields the parameter
		 * itself and column 1 a value whose form depends on the value type and ID. setValueAt
		 * validates edits into the clones, and saveParameters sends the clones that differ from
		 * the sensor.
		 */
		class ParameterTableModel extends ToolTipTableModel {
			private final String[] columnNames = { Translation.get("parameter"), Translation.get("value") };
			private RealtimeSensor selectedSensor = null;
			/**
			 * Working copies shown in the table. Comparing them with the sensor's own parameters
			 * is how saveParameters finds changes.
			 */
			private final Vector<WiSensysParameter> vParamsTable = new Vector<>();

			/**
			 * Discards edits by rebuilding the rows from the sensor, whose parameters were not
			 * touched by editing.
			 */
			public void cancelParameters() {
				UpdateParameters(selectedSensor);
			}

			public int getColumnCount() {
				return columnNames.length;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}

			public int getRowCount() {
				return vParamsTable.size();
			}

			/**
			 * The returned object is what the editor and renderer receive, so combo-box IDs give a
			 * prepared JComboBox and the other IDs a plain value.
			 */
			public Object getValueAt(int rowIndex, int columnIndex) {
				WiSensysParameter pCurrentParam = vParamsTable.get(rowIndex);
				Object value = null;

				// If we wish to get the first column, it needs to return the parameter itself!.
				// This is required for our custom CellRenderer!
				if (columnIndex == 0) {
					// The renderer draws the parameter name from the parameter object, so column 0
					// must return the object and not a string.
					return pCurrentParam;
				}

				// Return the correct object based on ParameterValueType and ParameterID
				if (pCurrentParam.getParameterValueType() == 2) {
					// Type 2 is shown as a boolean; types 7 and 8 as scaled doubles; types 9 and
					// 10 as unsigned 32-bit values; types 3 to 6 as ints or combos; type 19 as a
					// Dallas ID; any other type as its data string.
					value = pCurrentParam.getParameterValueBoolean();
				} else if (pCurrentParam.getParameterValueType() == 7
						|| pCurrentParam.getParameterValueType() == 8) {
					// The raw value is read at scale 1.0 and converted per ID. For example raw
					// 32.8 for ID 27 shows 32.8 / 3.28 = 10.0, and raw 250 for ID 42 shows 2.5.
					// setValueAt applies the reverse factors.
					double rawValue = pCurrentParam.getParameterValueDouble(1.0);
					switch (pCurrentParam.getParameterID()) {
					case 27:
						value = rawValue / 3.28;
						break;
					case 42:
						value = rawValue / 100.0;
						break;
					case 4098:
						value = rawValue * 0.1;
						break;
					case 4099:
						value = rawValue * 0.01;
						break;
					case 4100:
						value = rawValue * 0.01;
						break;
					case 4101:
						value = rawValue * 0.01;
						break;
					case 4102:
						value = rawValue;
						break;
					default:
						// Other IDs are alarm-style values whose scale is the precision of the
						// data channel tied to the parameter, found from the device address and
						// the ID.
						int channelIndex = Sensor.getChannelIndexForParameter(
								sensor.getDeviceAddress(),
								pCurrentParam.getParameterID());
						value = pCurrentParam.getParameterValueDouble(sensor.getDataType().getDataChannel(channelIndex).getValueType().getPrecision());
						break;
					}
				} else if (pCurrentParam.getParameterValueType() == 9 || pCurrentParam.getParameterValueType() == 10) {
					// Types 9 and 10 are both read as unsigned 32-bit data.
					value = pCurrentParam.getParameterData32BitUnsigned();
				} else if (pCurrentParam.getParameterValueType() == 3
						|| pCurrentParam.getParameterValueType() == 4
						|| pCurrentParam.getParameterValueType() == 5
						|| pCurrentParam.getParameterValueType() == 6) {
					// Starts as the plain int; the branches below swap it for a combo or for
					// another reading of the data. IDs with no branch keep the int.
					value = pCurrentParam.getParameterValueInt();
					// Each combo ID builds a new combo from the enum's values and selects the
					// constant matching the stored int. setValueAt reads the selected constant's
					// value back from the same combo.
					if (pCurrentParam.getParameterID() == 21) {
						JComboBox temp = new JComboBox<>(WiSensysProtocolThermCplType.values());
						temp.setSelectedItem(WiSensysProtocolThermCplType.getThermCplType(pCurrentParam.getParameterValueInt()));
						value = temp;
					} else if (pCurrentParam.getParameterID() == 43) {
						JComboBox temp = new JComboBox<>(WiSensysMeasurementScale.values());
						temp.setSelectedItem(WiSensysMeasurementScale.getMeasurementScale(pCurrentParam.getParameterValueInt()));
						value = temp;
					} else if (pCurrentParam.getParameterID() == 22) {
						// Offer the basestations and the other sensors of device type 127
						JComboBox temp = new JComboBox<>();
						// selected is the combo index to preselect and count the index of the next
						// item added. Bases come first, so index 0 stands for a base when no
						// sensor matches.
						int selected = 0;
						int count = 0;
						// Add the basestations
						for (int i = 0; i < SensorGraph.getNetwork().getBases().size(); i++) {
							// Every base in the network is added first, so sensors start at index
							// equal to the number of bases.
							temp.addItem(SensorGraph.getNetwork().getBases().get(i));
							count++;
						}

						// Add the sensors
						for (int i = 0; i < SensorGraph.getNetwork().getSensors().size(); i++) {
							// A sensor is offered only if its device type is 127, its own
							// parameter 22 does not hold the selected sensor's device ID, and it
							// is not the selected sensor. The first two tests read the loop
							// sensor's parameter 22, so each offered sensor needs that parameter.
							RealtimeSensor loop = SensorGraph.getNetwork().getSensors().get(i);
							// Check if you are not showing yourself in the list, aka.
							// prevent that the sensor wants to display itself on itself.
							if (loop.deviceAddress.getDeviceType() == 127 && loop.getParameter(22).getParameterData16BitUnsigned() != selectedSensor.deviceAddress.getDeviceID() && loop != selectedSensor) {

								// Marks this sensor as selected when its device ID equals the
								// stored value. For example, with 2 bases and a match as the first
								// sensor, selected is 2.
								temp.addItem(loop);
								if (loop.deviceAddress.getDeviceID() == pCurrentParam.getParameterValueInt()) {
									selected = count;
								}
								count++;
							}
						}
						// Without a matching sensor the first item, a base, stays selected, which
						// setValueAt writes back as 0.
						temp.setSelectedIndex(selected);
						value = temp;
					} else if (pCurrentParam.getParameterID() == 31) {
						value = pCurrentParam.getParameterData16BitUnsigned();
					} else if (pCurrentParam.getParameterID() == 57) {
						JComboBox temp = new JComboBox<>(WiSensysProtocolTransmitMissedData.values());
						temp.setSelectedItem(WiSensysProtocolTransmitMissedData.getSetting(pCurrentParam.getParameterValueInt()));
						value = temp;
					} else if (pCurrentParam.getParameterID() == 75) {
						value = pCurrentParam.getParameterData16BitSigned();
					} else if (pCurrentParam.getParameterID() == 76) {
						value = pCurrentParam.getParameterData16BitSigned();
					} else if (pCurrentParam.getParameterID() == 77) {
						value = pCurrentParam.getParameterData16BitSigned();
					} else if (pCurrentParam.getParameterID() == 65) {
						JComboBox temp = new JComboBox<>(WiSensysProtocolBaudRate.values());
						temp.setSelectedItem(WiSensysProtocolBaudRate.getProtocolBaudrate(pCurrentParam.getParameterValueInt()));
						value = temp;
					} else if (pCurrentParam.getParameterID() == 67) {
						JComboBox temp = new JComboBox<>(WiSensysProtocolParity.values());
						temp.setSelectedItem(WiSensysProtocolParity.getParity(pCurrentParam.getParameterValueInt()));
						value = temp;
					} else if (pCurrentParam.getParameterID() == 66) {
						JComboBox temp = new JComboBox<>(WiSensysProtocolDataBits.values());
						temp.setSelectedItem(WiSensysProtocolDataBits.getProtocolDataBits(pCurrentParam.getParameterValueInt()));
						value = temp;
					} else if (pCurrentParam.getParameterID() == 68) {
						JComboBox temp = new JComboBox<>(WiSensysProtocolStopBits.values());
						temp.setSelectedItem(WiSensysProtocolStopBits.getProtocolStopBits(pCurrentParam.getParameterValueInt()));
						value = temp;
					} else if (pCurrentParam.getParameterID() == 69) {
						JComboBox temp = new JComboBox<>(WiSensysProtocolSensorType.values());
						temp.setSelectedItem(WiSensysProtocolSensorType.getSensorType(pCurrentParam.getParameterValueInt()));
						value = temp;
					}
				} else if (pCurrentParam.getParameterValueType() == 19) {
					value = pCurrentParam.getDallasID();
				} else {
					value = pCurrentParam.getParameterDataString();
				}

				return value;
			}

			/**
			 * Only column 1 can be edited. ID 90 is locked even when calibration is on; other rows
			 * need the parameter's own editable flag or the global calibration switch.
			 */
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				WiSensysParameter pCurrentParam = vParamsTable.get(rowIndex);

				// This parameter may never be edited
				if (pCurrentParam.getParameterID() == 90) {
					return false;
				}

				// If we are the value selector and the parameter itself is
				// editable, then we are fine in allowing us to edit it
				if (columnIndex == 1 && (pCurrentParam.isParameterValueEditable() || WiSensysParameter.bCalibrationEnabled)) {
					return true;
				}

				return false;
			}

			/**
			 * Sends every row that differs from the sensor's copy and returns the number of
			 * confirmed writes. It stops with an exception at the first rejected or missing reply,
			 * so later rows are not sent and the final refresh is skipped.
			 */
			public int saveParameters() throws Exception {
				Base base = PanelConfigurationSensor.this.base;
				// Writes go through the base's parameter queue with the 5 passed here; sendToBase
				// in the outer class uses the base IO queue and 2.
				BaseIO baseIO = new BaseIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
				WiSensysMessage settingSensorMessage;
				WiSensysParameter pNewParam;
				// Set when any changed row has ID 4, 5, 20, 29 or 30; such a change needs the
				// extra confirmation below.
				int iSavedOK = 0;
				// If a calibration setting has changed
				boolean protocolChanged = false;
				// If we are not enabling calibration information, then show a
				// warning to the user if we change calibration key parameters!
				if (!WiSensysParameter.bCalibrationEnabled) {
					// First pass only detects changes, so nothing is sent before the user has
					// answered the warning.
					for (int iParamNr = 0; iParamNr < vParamsTable.size(); iParamNr++) {
						pNewParam = (WiSensysParameter) vParamsTable.get(iParamNr).clone();

						// If the new one isn't equal to the old one
						if (!pNewParam.compareValues((WiSensysParameter) selectedSensor.getParameter(pNewParam.getParameterID()).clone())) {
							// Only these five IDs raise the warning; changes to other IDs in the
							// same save do not.
							switch (pNewParam.getParameterID()) {
							case 4:
							case 5:
							case 20:
							case 29:
							case 30:
								protocolChanged = true;
								break;
							}
						}
					}
				}

				// The warning is shown only when calibration mode is off and a watched ID changed;
				// with calibration on, both passes are skipped and the send starts at once.
				if (protocolChanged && !WiSensysParameter.bCalibrationEnabled) {
					// The user must type the confirmation word. toUpperCase makes "ok" and "Ok"
					// both pass, and any other text or a cancel aborts.
					String value = JOptionPane.showInputDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_warningcalibsettings"), Translation.get("warning"), JOptionPane.WARNING_MESSAGE);
					// On cancel or wrong text nothing is sent: HARDWARE_CHANGED is fired on the
					// network and 0 is returned.
					if (value == null) {
						SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
						return iSavedOK;
					} else if (!value.toUpperCase().equals("OK")) {
						SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
						return iSavedOK;
					}
				}

				// Do the work of saving it!
				for (int iParamNr = 0; iParamNr < vParamsTable.size(); iParamNr++) {
					// Each changed row is sent as its raw data under its own ID. A row is changed
					// when compareValues says its value differs from a clone of the sensor's
					// parameter.
					pNewParam = (WiSensysParameter) vParamsTable.get(iParamNr).clone();

					// If the new one isn't equal to the old one
					if (!pNewParam.compareValues((WiSensysParameter) selectedSensor.getParameter(pNewParam.getParameterID()).clone())) {
						// The request goes to the selected sensor's device address; the reply's
						// command ID decides success.
						settingSensorMessage = baseIO.setSensorSettingRequest(selectedSensor.getDeviceAddress(), pNewParam.getParameterID(), pNewParam.getParameterData());
						// Check if we received a valid reply
						if (settingSensorMessage == null || settingSensorMessage.getCommandID() != WiSensysProtocol.WIS_GENERAL_CFM) {
							// An error reply puts the decoded error text in the message; a null
							// reply or any other command ID reports a wrong or missing response.
							if (settingSensorMessage != null && settingSensorMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
								throw new Exception(Translation.format("couldnotsavesetting", new String[] { pNewParam.toString(), WiSensysFunctions.getErrorString(settingSensorMessage) }));
							else
								throw new Exception(Translation.format("couldnotsavesetting", new String[] { pNewParam.toString(), Translation.get("wrongornoresponse") }));
						} else {
							// After confirmation the sensor gets its own clone of the new value,
							// so the table row and the sensor's parameter stay separate objects.
							iSavedOK++;
							selectedSensor.changeParameter((WiSensysParameter) pNewParam.clone());
						}
					}
				}

				// Asks the sensor to reload its settings through the same parameter queue once all
				// writes succeeded; it runs even when nothing was sent.
				selectedSensor.refresh(true, 5, selectedSensor.getBase().getParameterQueue());

				return iSavedOK;
			}

			/**
			 * Column 1 edits are parsed by value type, checked against the parameter's limits and
			 * cross-checked against related rows, then written into the row's clone. Rejected
			 * input shows a warning dialog.
			 */
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				if (columnIndex == 0) {
					// Do nothing as this is the edit method for the NAMES
				} else if (columnIndex == 1) {
					// Do something as this is the edit method for the VALUES
					WiSensysParameter pNewParam = vParamsTable.get(rowIndex);

					// String.valueOf never throws here, and Boolean.valueOf gives false for any
					// text other than "true" in any case, so an unclear value becomes false.
					if (pNewParam.getParameterValueType() == 2) {

						boolean bVal = false;

						// Parse failures in these branches leave the default (false, 0.0 or ""),
						// which is then run through the limit check; integer text that does not
						// parse is rejected. A rejected value leaves the parameter unchanged but
						// still fires the update below.
						try {
							bVal = Boolean.valueOf(String.valueOf(aValue));
						} catch (Exception ex) {
						}

						// Only ID 34 has a cross-check; every other boolean ID goes straight to
						// the limit check.
						switch (pNewParam.getParameterID()) {
						case 34:
							// Computes the sample interval as it would be with the new setting.
							// For example, with ID 3 at 2 and 34 turned on, the interval is 120.
							int paramInterval = getSampleInterval(vParamsTable, bVal);
							int extPoweronTime = 0;

							for (WiSensysParameter s : vParamsTable) {
								if (s.getParameterID() == 42) {
									// Integer division of the raw 16-bit value by 100, so raw 250
									// gives 2 and any fraction is dropped before the comparison.
									extPoweronTime = s.getParameterData16BitUnsigned() / 100;
								}
							}

							// Turning this on or off is refused when the power-on time would reach
							// the resulting interval. For example, an interval of 2 with time 2 is
							// refused, and time 1 is accepted.
							if (extPoweronTime >= paramInterval) { // Ext poweron
																	// time is bigger
																	// than the
																	// sampletime
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("sensorspanel_dialog_extpoweronbiggerthansampletime", new String[] { Translation.get("parameter_name_ext_poweron_time"), Translation.get("parameter_name_parsampleinterval") }), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							} else if (pNewParam.checkParameterValueBooleanLimits(bVal)) {
								pNewParam.setParameterValueBoolean(bVal);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						default:
							if (pNewParam.checkParameterValueBooleanLimits(bVal)) {
								pNewParam.setParameterValueBoolean(bVal);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						}
					} else if (pNewParam.getParameterValueType() == 7 || pNewParam.getParameterValueType() == 8) {

						// Input that does not parse leaves 0.0, which then goes through the limit
						// check for the matching ID.
						double dVal = 0.0;
						try {
							dVal = Double.valueOf(String.valueOf(aValue));
						} catch (Exception e) {
						}

						// The scale passed to the limit check and to the setter is the inverse of
						// the factor used in getValueAt, so a value shown and then saved keeps its
						// raw data.
						switch (pNewParam.getParameterID()) {
						/* Special case: Refactor to use value in 'english units' */
						case 27:
							// Reverse of the display conversion: entering 10 stores 10 * 3.28 =
							// 32.8 at scale 1.0.
							dVal = dVal * 3.28;
							if (pNewParam.checkParameterValueDoubleLimits(dVal, 1.0)) {
								pNewParam.setParameterValueDouble(dVal, 1.0);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 42:
							// The ext poweron time must be smaller than the sample interval
							if (dVal >= getSampleInterval(vParamsTable)) {
								// The entered time must be below the current sample interval; for
								// example, with ID 3 at 5 and ID 34 off, 5 or more is refused and
								// 4.5 is accepted.
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("sensorspanel_dialog_extpoweronbiggerthansampletime", new String[] { Translation.get("parameter_name_ext_poweron_time"), Translation.get("parameter_name_parsampleinterval") }), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							} else if (pNewParam.checkParameterValueDoubleLimits(dVal, 0.01)) {
								// Scale 0.01 matches the display division by 100, so entering 2.5
								// is stored as raw 250.
								pNewParam.setParameterValueDouble(dVal, 0.01);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 4098:
							// IDs 4098 to 4102 mirror their display factors: 0.1 for 4098, 0.01
							// for 4099 to 4101, and 1.0 for 4102.
							if (pNewParam.checkParameterValueDoubleLimits(dVal, 0.1)) {
								pNewParam.setParameterValueDouble(dVal, 0.1);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 4099:
							if (pNewParam.checkParameterValueDoubleLimits(dVal, 0.01)) {
								pNewParam.setParameterValueDouble(dVal, 0.01);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 4100:
							if (pNewParam.checkParameterValueDoubleLimits(dVal, 0.01)) {
								pNewParam.setParameterValueDouble(dVal, 0.01);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 4101:
							if (pNewParam.checkParameterValueDoubleLimits(dVal, 0.01)) {
								pNewParam.setParameterValueDouble(dVal, 0.01);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 4102:
							if (pNewParam.checkParameterValueDoubleLimits(dVal, 1.0)) {
								pNewParam.setParameterValueDouble(dVal, 1.0);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						default:
							// The channel tied to this parameter gives both the fallback value and
							// the precision used for scaling.
							int channelIndex = Sensor.getChannelIndexForParameter(sensor.getDeviceAddress(), pNewParam.getParameterID());
							DataChannel channel = sensor.getDataType().getDataChannel(channelIndex);

							// Input value
							double inputValue;
							// This branch parses again instead of using dVal. Text that does not
							// parse falls back to the channel's invisible alarm value for the
							// parameter.
							try {
								inputValue = Double.valueOf(String.valueOf(aValue));
							} catch (Exception e) {
								inputValue = channel.getInvisibleAlarmValue(pNewParam);
							}
							// The same channel precision that getValueAt uses, so display and
							// storage use one scale.
							double channelPrecision = channel.getValueType().getPrecision();

							// Val OK
							boolean valOK = pNewParam.checkParameterValueDoubleLimits(inputValue, channelPrecision);
							if (valOK) {
								pNewParam.setParameterValueDouble(inputValue, channelPrecision);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						}
					} else if (pNewParam.getParameterValueType() == 9 || pNewParam.getParameterValueType() == 10) {

						// Types 9 and 10 accept only text that parses as an int; anything else is
						// reported invalid without touching the row.
						int iVal = 0;
						boolean parsed = true;

						try {
							iVal = Integer.valueOf(String.valueOf(aValue));
						} catch (Exception e) {
							parsed = false;
						}

						// The limit check runs only after a good parse, so a failed parse reaches
						// the dialog instead of being stored as 0.
						if (parsed && pNewParam.checkParameterValueIntegerLimits(iVal)) {
							pNewParam.setParameterValueInt(iVal);
						} else {
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
						}
					} else if (pNewParam.getParameterValueType() == 3 || pNewParam.getParameterValueType() == 4 || pNewParam.getParameterValueType() == 5 || pNewParam.getParameterValueType() == 6) {

						// parsed records whether the text was an int; the combo IDs below ignore
						// it, since their value is a JComboBox.
						int iVal = 0;
						boolean parsed = true;
						try {
							iVal = Integer.valueOf(String.valueOf(aValue));
						} catch (Exception e) {
							parsed = false;
						}
						// Used only by ID 3 to compare the new interval with the external power-on
						// time.
						int paramInterval;
						double extPoweronTime;

						switch (pNewParam.getParameterID()) {
						case 2:
							// Raises the parameter's upper limit before checking: 5 for device
							// type 3 and 3 for device type 8. This limit stays on the row's
							// properties after the check.
							if (sensor.getDeviceAddress().getDeviceType() == 3) {
								pNewParam.getParameterProperties().setMaxLimit(5);
							} else if (sensor.getDeviceAddress().getDeviceType() == 8) {
								pNewParam.getParameterProperties().setMaxLimit(3);
							}

							if (parsed && pNewParam.checkParameterValueIntegerLimits(iVal)) {
								pNewParam.setParameterValueInt(iVal);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 21:
							// aValue is the combo built in getValueAt; the selected constant's
							// value field is what gets stored. A value that is not a JComboBox
							// throws ClassCastException.
							int thermocoupleType = ((WiSensysProtocolThermCplType) ((JComboBox) aValue).getSelectedItem()).value;
							if (pNewParam.checkParameterValueIntegerLimits(thermocoupleType)) {
								pNewParam.setParameterValueInt(thermocoupleType);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 43:
							int scale = ((WiSensysMeasurementScale) ((JComboBox) aValue).getSelectedItem()).scale;
							if (pNewParam.checkParameterValueIntegerLimits(scale)) {
								pNewParam.setParameterValueInt(scale);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 22:

							// If the first entry is selected then we should save 0

							int iDevID = 0;

							// A basestation entry is written as device ID 0. A sensor entry is
							// read as that sensor's device ID.
							if (!(((JComboBox) aValue).getSelectedItem() instanceof RealtimeSensor)) {
								// The combo lists bases before sensors, so a base selection is
								// written as device ID 0.
								iDevID = 0;
							} else {
								// A sensor selection stores that sensor's device ID, the same
								// field getValueAt compares against to preselect it.
								iDevID = ((RealtimeSensor) ((JComboBox) aValue).getSelectedItem()).deviceAddress.getDeviceID();
							}

							if (pNewParam.checkParameterValueIntegerLimits(iDevID)) {
								pNewParam.setParameterValueInt(iDevID);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}

							break;
						case 57:
							int transmitMissedMode = ((WiSensysProtocolTransmitMissedData) ((JComboBox) aValue).getSelectedItem()).value;
							if (pNewParam.checkParameterValueIntegerLimits(transmitMissedMode)) {
								pNewParam.setParameterValueInt(transmitMissedMode);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 3:
							// The value is first taken as-is and multiplied by 60 below when ID 34
							// is on. This gives the same units as the power-on time read from ID
							// 42.
							paramInterval = iVal; // Set parameter interval in minutes.
							extPoweronTime = 0.0;
							boolean extPoweron = false;

							// Reads the current table values of ID 42, at scale 0.01, and ID 34
							// from the rows, so unsaved edits to them are taken into account.
							for (WiSensysParameter s : vParamsTable) {
								if (s.getParameterID() == 42) {
									extPoweronTime = s.getParameterValueDouble(0.01);
								} else if (s.getParameterID() == 34) {
									extPoweron = s.getParameterValueBoolean();
								}
							}

							if (extPoweron) {
								// For example, entering 2 with ID 34 on gives 120 to compare with
								// the power-on time.
								paramInterval = iVal * 60;
							}

							// An interval not greater than the power-on time is refused; an
							// interval of 0 skips this test and only goes through the limit check.
							if (paramInterval <= extPoweronTime && paramInterval > 0 /* To allow continuous */) {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), "The '" + Translation.get("parameter_name_ext_poweron_time") + "' should be smaller than '" + Translation.get("parameter_name_parsampleinterval") + "'.", Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							} else {
								if (parsed && pNewParam.checkParameterValueIntegerLimits(iVal)) {
									pNewParam.setParameterValueInt(iVal);
								} else {
									JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
								}
							}
							break;
						case 16:
							if (parsed && pNewParam.checkParameterValueIntegerLimits(iVal)) {
								pNewParam.setParameterValueInt(iVal);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 65:
							int baudRate = ((WiSensysProtocolBaudRate) ((JComboBox) aValue).getSelectedItem()).value;
							if (pNewParam.checkParameterValueIntegerLimits(baudRate)) {
								pNewParam.setParameterValueInt(baudRate);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 67:
							int parity = ((WiSensysProtocolParity) ((JComboBox) aValue).getSelectedItem()).value;
							if (pNewParam.checkParameterValueIntegerLimits(parity)) {
								pNewParam.setParameterValueInt(parity);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 66:
							int dataBits = ((WiSensysProtocolDataBits) ((JComboBox) aValue).getSelectedItem()).value;
							if (pNewParam.checkParameterValueIntegerLimits(dataBits)) {
								pNewParam.setParameterValueInt(dataBits);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 68:
							int stopBits = ((WiSensysProtocolStopBits) ((JComboBox) aValue).getSelectedItem()).value;
							if (pNewParam.checkParameterValueIntegerLimits(stopBits)) {
								pNewParam.setParameterValueInt(stopBits);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						case 69:
							int sensorType = ((WiSensysProtocolSensorType) ((JComboBox) aValue).getSelectedItem()).value;
							if (pNewParam.checkParameterValueIntegerLimits(sensorType)) {
								pNewParam.setParameterValueInt(sensorType);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						default:
							// The fallback parses again and stops at the dialog on bad text, so
							// nothing is written for input that is not an int.
							int parValue;
							try {
								parValue = Integer.valueOf(String.valueOf(aValue));
							} catch (NumberFormatException e) {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
								break;
							}
							if (pNewParam.checkParameterValueIntegerLimits(parValue)) {
								pNewParam.setParameterValueInt(parValue);
							} else {
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
							}
							break;
						}
					} else if (pNewParam.getParameterValueType() == 1) {
						// Any object becomes its string form, so a null value becomes the text
						// "null" before the limit check.
						String sVal = "";

						try {
							sVal = String.valueOf(aValue);
						} catch (Exception e) {

						}

						if (pNewParam.checkParameterValueStringLimits(sVal)) {
							pNewParam.setParameterValueString(sVal);
						} else {
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
						}
					} else if (pNewParam.getParameterValueType() == 19) {
						String sVal = "";

						try {
							sVal = String.valueOf(aValue);
						} catch (Exception e) {

						}

						// setDallasID validates and stores in one call; false means the text was
						// refused and the row is unchanged.
						if (!pNewParam.setDallasID(sVal)) {
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
						}
					} else
						return;

					// Replace the parameter in the parameterlist with the new one
					vParamsTable.set(rowIndex, pNewParam);
					// pNewParam is the same object already in the list, so the set keeps the row
					// in place. The two events make the table repaint the cell and the other rows,
					// whose display may depend on it.
					fireTableCellUpdated(rowIndex, columnIndex);
					fireTableDataChanged();
				}
			}

			/**
			 * Update the sensor data table with another RealtimeSensor
			 * 
			 * @param selectedSensor
			 */
			public void UpdateParameters(RealtimeSensor selectedSensor) {
				// The stored sensor is what saveParameters compares against and what
				// cancelParameters reloads from.
				this.selectedSensor = selectedSensor;

				// Rows are rebuilt from scratch, which discards every unsaved edit.
				vParamsTable.clear();

				WiSensysParameter parameter;
				boolean showParam;
				// Add the parameters of the device that should be shown
				for (int iParamNr = 0; iParamNr < this.selectedSensor.getParameters().size(); iParamNr++) {
					showParam = true;

					parameter = this.selectedSensor.getParameters().get(iParamNr);

					// Check for parameters which we do NOT want to show
					if (!WiSensysParameter.bCalibrationEnabled) {
						// These IDs, which include the channel structure IDs 79 to 88 edited in
						// the channel section and the locked ID 90, are hidden unless calibration
						// mode is on.
						switch (parameter.getParameterID()) {
						case 8:
						case 9:
						case 11:
						case 12:
						case 14:
						case 17:
						case 18:
						case 29:
						case 30:
						case 32:
						case 33:
						case 37:
						case 38:
						case 39:
						case 40:
						case 41:
						case 44:
						case 45:
						case 46:
						case 69:
						case 79:
						case 80:
						case 81:
						case 82:
						case 83:
						case 84:
						case 85:
						case 86:
						case 87:
						case 88:
						case 90:
							showParam = false;
							break;
						}

						// Device type 1 hides IDs 4 and 5 as well when the sensor also has
						// parameter 30; the check applies only when calibration mode is off.
						switch (selectedSensor.getDeviceAddress().getDeviceType()) {
						case 1:
							switch (parameter.getParameterID()) {
							case 4:
							case 5:
								// If the sensor has parameter 30, do not
								// show these parameters.
								WiSensysParameter parameter30 = selectedSensor.getParameter(30);
								if (parameter30 != null) {
									showParam = false;
								}
								break;
							}
							break;
						}
					}

					// Add it to the updated paramterlist
					if (showParam)
						vParamsTable.add((WiSensysParameter) parameter.clone());
				}
				// One data-changed event after the loop redraws all rows at once.
				fireTableDataChanged();
			}

			/**
			 * Looks up the column name at the index given as row, and returns an empty string when
			 * that index is out of range.
			 */
			@Override
			public String getToolTipText(int rowIndex) {
				try {
					return columnNames[rowIndex];
				} catch (Exception ex) {
					return "";
				}
			}
		}
	}

	/**
	 * Look up a description of the parent device of the current sensor.
	 * 
	 * @return The parent device description
	 */
	private String updateParent() {
		// Copies the field so the lookup works on the sensor current at the start of the job, even
		// if UpdatePanel runs meanwhile.
		RealtimeSensor selectedSensor = this.sensor;
		String sParent = null;
		try {
			// Device names known to the network are preferred. An unknown parent falls back to its
			// address text, and a missing parent gives the translated "unknown".
			DeviceAddress deviceParent = ParentCache.getInstance().getParent(selectedSensor);
			if (deviceParent != null) {
				Object device = SensorGraph.getNetwork().getDevice(base, deviceParent);
				if (device != null) {
					sParent = device.toString();
				} else {
					sParent = deviceParent.toString();
				}
			} else {
				sParent = Translation.get("unknown");
			}
		} catch (Exception e) {
			// Any lookup failure becomes a readable label text instead of leaving the placeholder
			// in place.
			sParent = Translation.get("error") + ": " + e.getMessage();
		}
		return sParent;
	}

	/**
	 * Get the sample interval from a vector with parameters, taking the ext
	 * power on setting from the same parameters
	 * 
	 * @param vParams
	 * @return The sample interval
	 */
	private static int getSampleInterval(Vector<WiSensysParameter> vParams) {
		// Reads the power setting from ID 34 and defers to the two-argument version; any exception
		// gives 1.
		int res = 1;
		boolean extPower = false;
		try {
			for (WiSensysParameter s : vParams) {
				if (s.getParameterID() == 34) {
					extPower = s.getParameterValueBoolean();
				}
			}
			// With ID 3 at 4 and ID 34 on, this returns 240; with ID 34 absent it returns 4.
			res = getSampleInterval(vParams, extPower);
		} catch (Exception ex) {
			res = 1;
		}

		return res;
	}

	/**
	 * Get the sample interval from a vector with parameters, checking if ext
	 * power is active.
	 * 
	 * @param vParams
	 * @param ExtPowerOn
	 * @return The sample interval
	 */
	private static int getSampleInterval(Vector<WiSensysParameter> vParams, boolean ExtPowerOn) {
		// Starts at 1 so a list without ID 3 still gives a positive interval, 1 or 60 with power
		// on.
		int res = 1;
		try {
			for (WiSensysParameter s : vParams) {
				if (s.getParameterID() == 3) {
					// Only the first ID 3 row counts and it is read as an unsigned byte, so the
					// base value lies between 0 and 255.
					res = s.getParameterData8BitUnsigned();
					break;
				}
			}

			// With external power on, the interval is scaled by 60: a raw 3 becomes 180.
			if (ExtPowerOn) {
				res = res * 60;
			}
		} catch (Exception ex) {
		}
		return res;
	}

	@Override
	public void sensorGraphEventFired(SensorGraphEvent event) {
		// Only alarm changes and unique-sensor state changes rebuild the panel; other event types
		// leave it as it is.
		switch (event.eventType) {
		case SensorGraphEvent.ALARM_CHANGED:
		case SensorGraphEvent.STATE_UNIQUE_SENSOR_CHANGED:
			if (sensor != null) {
				UpdatePanel(sensor);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Selects the first item whose id equals key; with no match the combo keeps its current
	 * selection, which for a new combo is its first item.
	 */
	private void setComboBoxByKey(JComboBox<MyComboBoxItem> comboBox, int key){
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			MyComboBoxItem curItem = comboBox.getItemAt(i);
			if (curItem.getId() == key) {
				comboBox.setSelectedIndex(i);
				return;
			}
		}
	}
	
	/**
	 * One item per UnitType constant, with id from getValue and label from toString, so
	 * setComboBoxByKey and SaveDataChannelInfo both work with the same ids.
	 */
	private Vector<MyComboBoxItem> getSelectableUnitTypes(){
		Vector<MyComboBoxItem> selectableUnitTypes = new Vector<>();
		for (UnitType curUnitType : UnitType.values()) {
			selectableUnitTypes.add(new MyComboBoxItem(curUnitType.getValue(),curUnitType.toString()));
		}
		return selectableUnitTypes;
	}
	
	/**
	 * Built the same way as the unit list, from PrecisionType, so precision ids round-trip between
	 * the structure and the combo.
	 */
	private Vector<MyComboBoxItem> getSelectablePrecisionTypes(){
		Vector<MyComboBoxItem> precisionTypes = new Vector<>();
		for (PrecisionType curPrecisionType : PrecisionType.values()) {
			precisionTypes.add(new MyComboBoxItem(curPrecisionType.getValue(),curPrecisionType.toString()));
		}
		return precisionTypes;
	}
	
	/**
	 * Sends one parameter through the base IO queue and returns the reply's command ID, or -1 when
	 * no reply came. Every outcome other than a general confirmation shows an error dialog here,
	 * so callers only need to check the returned code.
	 */
	private int sendToBase(WiSensysParameter pNewParam) {
		// -1 marks "no reply", which callers treat like any other code that is not a general
		// confirmation.
		int resultCode = -1;
		Base baseParent = sensor.getBase();
		// Uses the base IO queue with the value 2, unlike the table save, which uses the parameter
		// queue and 5.
		BaseIO baseIO = new BaseIO(baseParent.getBaseIOQueue(), 2, baseParent.getHostDeviceAddress(), baseParent.getBaseDeviceAddress(), baseParent);

        // Sends the parameter's ID and raw data to the current sensor's device address.
        WiSensysMessage settingSensorMessage = baseIO.setSensorSettingRequest(sensor.getDeviceAddress(), pNewParam.getParameterID(), pNewParam.getParameterData());
        if (settingSensorMessage != null) {
            resultCode = settingSensorMessage.getCommandID();
            if (resultCode != WiSensysProtocol.WIS_GENERAL_CFM) {
                if (settingSensorMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
                    // Get the error number
                    int iErrorNr = 0;
                    // The error number comes from the reply's error element; if it is missing or
                    // unreadable, 0 is used for the message.
                    try{ iErrorNr = settingSensorMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned();
                    }catch(Exception ex){}
                    JOptionPane.showMessageDialog(this, Translation.get("error_errorreceived") + ": " + WiSensysFunctions.getErrorString(iErrorNr), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + Translation.get("error_wrongornoresponse"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        } else {
            // A null reply and an unexpected command ID get the same wrong-or-no-response message.
            JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + Translation.get("error_wrongornoresponse"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
        }
		// Returns the reply's command ID, including an error code, so SaveDataChannelInfo counts
		// only general confirmations.
		return resultCode;
	}
}
