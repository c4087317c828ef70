/*
 * Shows and edits the settings of the sensors on one base station. The left table lists the base's
 * sensors, and the right table lists one row per parameter ID found on the ticked sensors, each
 * row holding its own copy of the parameter. Edits change only these copies. Save asks for an
 * administrator login and a confirmation, then sends every ticked parameter to every ticked sensor
 * that has it. UpdatePanel must be called with a base before Save or Add sensor can do anything
 * useful. Hardware-changed events reload the panel on the Swing event thread.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMeasurementScale;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysProtocolThermCplType;
import nl.solvotra.wisensys.protocol.WiSensysProtocolTransmitMissedData;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;

/**
 * Acts as the action listener for its own three buttons and, through the constructor, as a
 * listener on the sensor network.
 */
public class PanelConfigurationSensorAll extends JPanel implements ActionListener, SensorGraphListener{
	/**
	 * Base station being shown. It is null until UpdatePanel is first called, and it is read by
	 * Save, Cancel, Add sensor and the event handler.
	 */
	private Base base;	
	private JButton btCancelParameters;
	private JButton btSaveParameters;
	private JButton 	btAddSensor;
	private JLabel labelBasestation;
	private ParameterPanel tableParameter;
	/**
	 * Shared with the inner parameter model, which reads which sensor rows are ticked both when it
	 * builds its rows and when it saves.
	 */
	protected ModelConfigurationSensors modelSensors;
	private JWTable tableSensors;
	private JPanel panelInformation;
	private JPanel panelOptions;
	
	/**
	 * Builds the widgets before registering for network events, so the fields used by UpdatePanel
	 * already exist when the first event arrives.
	 */
	public PanelConfigurationSensorAll(){
		super();
		
		initGUI();
		
		SensorGraph.getNetwork().addSensorGraphEventListener(this);
		
		
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Dispatches by the identity of the source button, because all three buttons share this
		// one listener.
		if(event.getSource()==btSaveParameters){
			actionSaveSettings();
		} else if(event.getSource()==btCancelParameters){
			actionCancelSettings();
		}else if(event.getSource()==btAddSensor){
			
			// The chooser is built before the null check. Without a base, the button simply does
			// nothing.
			JPanel popup = new JPanel();
			JRadioButton buttonClassic = new JRadioButton(Translation.get("sensorpanel_menuitem_classicSensor"));	
			JRadioButton buttonAutomatic = new JRadioButton(Translation.get("sensorpanel_menuitem_autoSensor"));
			buttonAutomatic.setSelected(true);
			
			Box box = Box.createVerticalBox();
			box.setMinimumSize(new Dimension(500,500));		
			
			final ButtonGroup group = new ButtonGroup();
			group.add(buttonClassic);
			group.add(buttonAutomatic);
			box.add(buttonClassic);
			box.add(buttonAutomatic);
			
			popup.add(box);
			
			if(base==null){
				return;
			}
			// Automatic is preselected. showMessageDialog only offers OK, so closing the dialog in
			// any way still goes on with whichever radio button is selected: classic leads to
			// pairing, automatic to adding.
			if(base.supportsAutoParing()){
				JOptionPane.showMessageDialog(null, popup, Translation.get("add_sensor_button_choose_sensor_type"), JOptionPane.QUESTION_MESSAGE);
				
				if(buttonClassic.isSelected()){
					ConfigurationTreeSystemPopupMenuFactory.actionHostDevicePairSensor(base);
				} else {
					ConfigurationTreeSystemPopupMenuFactory.actionHostDeviceAddSensor(base);
				}
			} else {
				// Bases without auto-pairing support always take the classic pairing path, with no
				// chooser.
				ConfigurationTreeSystemPopupMenuFactory.actionHostDevicePairSensor(base);
			}
		}
	}

	private void actionSaveSettings() {
		// Saving goes ahead only when the administrator login dialog returns 2. The table is then
		// rebuilt from the sensors whether the save succeeded or failed. Ticks are cleared, and
		// sensors already updated before a failure keep their new values.
		if(DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR)==2){
			try {
				PanelConfiguration.showSettingsChangedCountDialog(tableParameter.saveParameters());
			} catch (Exception e) {
				PanelConfiguration.showSettingsChangedErrorDialog(e);
			}
			tableParameter.Update(base);
		}
	}
	
	/**
	 * Rebuilds the parameter rows from the sensors' current parameters, which drops every unsaved
	 * edit and tick.
	 */
	private void actionCancelSettings() {
		tableParameter.cancelParameters(base);
		tableParameter.Update(base);
	}	
	
	/**
	 * Called once from the constructor. It wires all three buttons to this panel and lays out an
	 * information row, the options area, a warning line and a right-aligned button row.
	 */
	public void initGUI(){
		labelBasestation = new JLabel();
		btSaveParameters = new MyJButtonSave();
		btCancelParameters = new MyJButtonCancel();
		btAddSensor = new JButton(Translation.get("sensorpanel_menuitem_add"),WiSensysIcon.LIGHTNING_ADD.getImageIcon());
		tableParameter = new ParameterPanel();	
		
		this.modelSensors = new ModelConfigurationSensors();
		tableSensors = new JWTable(modelSensors,null);
		
		this.btSaveParameters.addActionListener(this);
		this.btCancelParameters.addActionListener(this);
		this.btAddSensor.addActionListener(this);
		
		this.tableSensors.setSortable(true);
		
		// Column 2 of the sensor table is capped at 20 pixels wide.
		this.tableSensors.getColumnExt(2).setMaxWidth(20);
		this.tableSensors.getColumnExt(2).setMaxWidth(20);



		this.panelInformation = new JPanel();
		this.panelInformation.setLayout(new MigLayout("hidemode 3, gapy 2px, insets 0"));
		this.panelInformation.setOpaque(false);
		
		this.panelOptions = new JPanel();
		this.panelOptions.setLayout(new MigLayout("insets null 0 0 0"));
		this.panelOptions.setOpaque(false);
		
		this.setLayout(new MigLayout("fillx, insets 0 null 0 0, hidemode 3"));
		this.setOpaque(false);
		
		this.panelInformation.add(new JLabel(Translation.get("basestation")+":"),"");
		this.panelInformation.add(this.labelBasestation,"pushx, wrap");

		this.panelOptions.add(new JWLabelBold(Translation.get("sensorpanel_label_titleoptions")),"wrap");
		this.panelOptions.add(new JScrollPane(this.tableSensors), "grow, push");
		// The exclamation mark makes 50% the minimum, preferred and maximum width, so the
		// parameter table always takes half of the options area.
		this.panelOptions.add(this.tableParameter,"grow, width 50%!");

		this.add(this.panelInformation, "span, growx, pushx, wrap");
		this.add(this.panelOptions,"span, grow, push, wrap");

		this.add(new JWLabelHTML(Translation.get("sensorspanel_label_warning"),JWLabelHTML.WARNING), "span, growx, pushx, wrap");

		// This empty label soaks up the spare width, which pushes the three buttons to the right
		// edge.
		this.add(new JLabel(""), "split, span, pushx, growx");		
		this.add(this.btAddSensor, "");
		this.add(this.btSaveParameters, "");
		this.add(this.btCancelParameters, "");
		

		
		
	}
	
	/**
	 * Each step has its own try block, so a failure in one still lets the later ones run. The
	 * sensors must be loaded before the parameters, because the parameter rows come from the
	 * ticked sensor items. With a null base, the label shows the "na" text and the tables end up
	 * empty.
	 */
	public void UpdatePanel(Base base) {
		this.base = base;
		
		try {
			this.labelBasestation.setText((this.base!=null?this.base.toString():Translation.get("na")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			updateSensors(base);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    try {
	    	updateParameters(base);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the list first. If reading the sensors fails, for example on a null base, the list
	 * stays partial or empty, but the change event is still fired.
	 */
	private void updateSensors(Base base) {
		this.modelSensors.getData().clear();
		
		try{
			for(RealtimeSensor sensor: base.getSensors()){
				this.modelSensors.getData().add(new ItemConfigurationSensor(sensor));
			}
		}catch(Exception e){
			
		}
		
		this.modelSensors.fireTableDataChanged();
	}
	
	/**
	 * Package-visible entry that rebuilds only the parameter table, without touching the sensor
	 * list.
	 */
	void updateParameters(Base base){
		this.tableParameter.Update(base);
	}

	/**
	 * Only HARDWARE_CHANGED is handled. invokeLater moves the reload onto the event thread, and
	 * the base field is read when the task runs, not when the event arrives.
	 */
	@Override
	public void sensorGraphEventFired(SensorGraphEvent event) {
		switch(event.eventType){
		case SensorGraphEvent.HARDWARE_CHANGED:
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					PanelConfigurationSensorAll.this.UpdatePanel(base);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Right-hand table of shared parameters, with a component editor and renderer so that cells
	 * holding combo boxes can be shown and edited.
	 */
	private class ParameterPanel extends JPanel implements TableModelListener {
		private ParameterTableModel model;
		private JScrollPane scrollPane;
		private ConfigurationParameterTable table;
		private ConfigurationComponentCellEditor cellEditor;
		private ConfigurationComponentCellRenderer cellRenderer;

		public ParameterPanel(){
			super(new GridLayout(1, 0));

			initGUI();

		}

		/**
		 * Discards edits by rebuilding the rows from the sensors.
		 */
		public void cancelParameters(Base base) {
			this.model.cancelParameters(base);

		}

		public void initGUI(){
			this.model = new ParameterTableModel();
			this.table = new ConfigurationParameterTable(model,null);
			this.scrollPane = new JWTableScrollPane(table);
			this.cellEditor = new ConfigurationComponentCellEditor();
			this.cellRenderer = new ConfigurationComponentCellRenderer();

			this.model.setCallSuperForColumnClass();
			// Cells whose column class resolves to JComponent, such as the combo boxes that
			// getValueAt returns, use these component-aware editor and renderer.
			this.table.setDefaultEditor(JComponent.class, cellEditor);
			this.table.setDefaultRenderer(JComponent.class, cellRenderer);
			this.table.getModel().addTableModelListener(this);

			

			// Column 2 holds the tick box and is fixed at 20 pixels, with both the minimum and
			// maximum set.
			this.table.getColumnExt(2).setMinWidth(20);
			this.table.getColumnExt(2).setMaxWidth(20);

			this.add(this.scrollPane);		
		}

		/**
		 * Passes on the count of confirmed sends, or any exception thrown when a send fails.
		 */
		public int saveParameters() throws Exception{
			return model.saveParameters();
		}

		@Override
		public void tableChanged(TableModelEvent event) {

		}

		/**
		 * Rebuilds the rows from the currently ticked sensors.
		 */
		public void Update(Base base) {
			this.model.UpdateParameters(base);

		}

		/**
		 * One table row: a parameter copy plus a tick that marks it to be sent on save.
		 */
		private class WiSensysParameterItem {

			public final WiSensysParameter parameter;
			private boolean selected;
			

			public WiSensysParameterItem(WiSensysParameter parameterOriginal, WiSensysParameter parameterToEdit, boolean selected) {
				this.parameter = parameterOriginal;
				this.selected = selected;
			}
			
			public boolean setSelected(boolean selected){
				this.selected = selected;
				return this.selected;
			}
			
			public boolean getSelected(){
				return this.selected;
			}
		}

		/**
		 * Three columns: the parameter itself, its value, and the send tick. Rows live in
		 * parameters and are rebuilt by UpdateParameters.
		 */
		class ParameterTableModel extends ToolTipTableModel{
			private final ArrayList<WiSensysParameterItem> parameters = new ArrayList<WiSensysParameterItem>();
			private final String[] columnNames = new String[]{Translation.get("parameter"),Translation.get("value"),Translation.get("selected")};


			public void cancelParameters(Base base) {

				this.UpdateParameters(base);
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
				int count = this.parameters.size();
				return count;
			}

			/**
			 * Column 0 returns the parameter object itself, and column 2 returns the tick. Column
			 * 1 depends on the value type: type 2 gives a boolean, 7 and 8 a scaled double, 3 to 6
			 * an int or a combo box, 9 and 10 the unsigned 32-bit value, and any other type a
			 * string.
			 */
			@Override
			public Object getValueAt(int row, int column) {
				Object value = null;
				Object item = null;
				Object item2 = null;

				WiSensysParameterItem parameterItem = this.parameters.get(row);
				WiSensysParameter parameter = parameterItem.parameter;

				if(column==0){
					value = parameter;
				}else if(column==1){

					if(parameter.getParameterValueType()==2){
						value = parameter.getParameterValueBoolean();
					}else if(parameter.getParameterValueType()==7 || parameter.getParameterValueType()==8){

						// The value is read with factor 1.0 and then scaled by ID. 27 is divided
						// by 3.28, 42 by 100, 4098 is multiplied by 0.1, 4099 to 4101 by 0.01, and
						// 4102 by 1. For example, 250 under ID 42 displays as 2.5. Any other ID
						// displays null.
						double v = 1.0;

						v = parameter.getParameterValueDouble(1.0);

						double d = 2.0;
						
						switch(parameter.getParameterID()){
						case 27:
							d = 3.28;
							value = (v/d);
							break;
						case 42:
							d = 100.0;
							value = (v/d);				
							break;
						case 4098:
							d = 0.1;
							value = (v*d);
							break;
						case 4099:
						case 4100:
						case 4101:
							d = 0.01;
							value = (v*d);
							break;
						case 4102:
							d = 1;
							value = (v*d);
							break;
						default:
							value = null;
						}											

				}else if(parameter.getParameterValueType()==3 || parameter.getParameterValueType()==4 ||
						 parameter.getParameterValueType()==5 || parameter.getParameterValueType()==6){
					
					value = parameter.getParameterValueInt();
					
					// IDs 21, 43 and 57 get a new combo box on every call, preselected by looking
					// up the enum for the int value. All other IDs in these types show the plain
					// int.
					if(parameter.getParameterID()==21){							
						item = new JComboBox(WiSensysProtocolThermCplType.values());	
						JComboBox combo = (JComboBox)item;								
						WiSensysProtocolThermCplType type = WiSensysProtocolThermCplType.getThermCplType(parameter.getParameterValueInt());
						combo.setSelectedItem(type);						
						value = item;						
					} else if(parameter.getParameterID()==43){							
						item = new JComboBox(WiSensysMeasurementScale.values());	
						JComboBox combo = (JComboBox)item;								
						WiSensysMeasurementScale scale = WiSensysMeasurementScale.getMeasurementScale(parameter.getParameterValueInt());
						combo.setSelectedItem(scale);						
						value = item;						
					} else if(parameter.getParameterID()==57){							
						item = new JComboBox(WiSensysProtocolTransmitMissedData.values());	
						JComboBox combo = (JComboBox)item;								
						WiSensysProtocolTransmitMissedData setting = WiSensysProtocolTransmitMissedData.getSetting(parameter.getParameterValueInt());
						combo.setSelectedItem(setting);						
						value = item;						
					} 
				}else if(parameter.getParameterValueType()==9 || parameter.getParameterValueType()==10){
					// Types 9 and 10 are shown through the unsigned 32-bit getter.
					value = parameter.getParameterData32BitUnsigned();				
				}else{
					value = parameter.getParameterDataString();
				}

				}else if(column==2){
					value = parameterItem.getSelected();
				}

				return value;		
			}

			/**
			 * The name column is never editable. The value column is editable only when the
			 * parameter allows it, and the tick column always is.
			 */
			@Override
			public boolean isCellEditable(int row, int column) {
				WiSensysParameter parameter = this.parameters.get(row).parameter;					

				boolean editable = false;
				

				if (column==1&&parameter.isParameterValueEditable()){
					editable = true;
				}else if(column==2){
					editable = true;
				}

				return editable;
			}

			/**
			 * Returns 0 without sending anything when no parameter is ticked or the user answers
			 * No. Otherwise it sends each ticked parameter to each ticked sensor that has that ID,
			 * counting each confirmed reply. For example, 2 ticked parameters and 3 ticked sensors
			 * that all have both give 6 requests and a return of 6. The first error or missing
			 * reply throws and stops the remaining sends.
			 */
			public int saveParameters()throws Exception {
				Base base = PanelConfigurationSensorAll.this.base;
				//Collect the selected parameters first; they are sent once the user has agreed on all changes
				ArrayList<RealtimeSensor> realtimeSensorsChanged = new ArrayList<RealtimeSensor>();
				String dialogMessage = "";
				int count = 0;
				String changedParameters = "";
				RealtimeSensor sensor = null;

				int countChangedParameters = 0;
				int countChangedSettings = 0;

				int sensorCount = 0;

				// Created before the confirmation, using the base's queue and addresses. A null
				// base fails here, so UpdatePanel must have set a base first.
				BaseIO baseIO = new BaseIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
				
				for(final WiSensysParameterItem parameterItem: this.parameters){
					final WiSensysParameter parameter = parameterItem.parameter;
					if(parameterItem.getSelected()){
						countChangedParameters++;
						changedParameters+="- "+parameter+" ("+Translation.get("value")+": "+parameter.getReadableValue()+")\n";
					}
				}

				for(final ItemConfigurationSensor sensorItem : modelSensors.getData()){
					if(sensorItem.isSelected()){
						countChangedSettings++;
					}
				}

				if(countChangedParameters>0){						
					// The number filled into the message is the count of ticked sensors. The list
					// below it shows each ticked parameter with its readable value.
					dialogMessage = Translation.format("sensorspanel_dialog_settingschanged",new String[]{String.valueOf(countChangedSettings)})+":\n\n"+changedParameters;					

					if(JOptionPane.showConfirmDialog(SensorGraph.getSensorGraph(), dialogMessage, Translation.get("areyousure"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){

						for(final WiSensysParameterItem parameterItem: this.parameters){
							final WiSensysParameter parameter = parameterItem.parameter;
							if(parameterItem.getSelected()){
								for(final ItemConfigurationSensor sensorItem : modelSensors.getData()){
									if(sensorItem.isSelected()){
										sensor = sensorItem.getSensor();

										WiSensysParameter parameterSensor = sensor.getParameter(parameter.getParameterID());
										// Sensors that do not carry this parameter ID are skipped
										// silently and are not counted.
										if(parameterSensor==null){
											continue;
										}

										// Sends the data of the row's edited copy, not the
										// sensor's own current value.
										WiSensysMessage messageAck = baseIO.setSensorSettingRequest(sensor.getDeviceAddress(), parameter.getParameterID(), parameter.getParameterData());

										if(messageAck != null && messageAck.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM){
											count++;

											// The sensor gets its own clone, so later edits in the
											// table do not reach the sensor until the next save.
											sensor.changeParameter((WiSensysParameter)parameter.clone());
											realtimeSensorsChanged.add(sensor);
										}else if(messageAck != null && messageAck.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM){
											// An error confirmation aborts the save, with the
											// device's error text in the message. Sends that were
											// confirmed earlier stay applied.
											throw new Exception(Translation.format("couldnotsavesetting",new String[]{parameter.toString(), WiSensysFunctions.getErrorString(messageAck)}));
										}else{
											throw new Exception(Translation.format("couldnotsavesetting",new String[]{parameter.toString(),Translation.get("wrongornoresponse")}));
										}
									}								
								}

							}

						}
					}
				}
				return count;
			}


			/**
			 * Column 1 parses the input by value type, checks it with the parameter's limit
			 * method, and writes it only into the row's copy; invalid input shows a warning and
			 * leaves the copy as it was. Nothing goes to a device until save. Column 2 sets the
			 * send tick.
			 */
			@Override
			public void setValueAt(Object value, int row, int column) {			
				WiSensysParameterItem parameterItem = this.parameters.get(row);
				WiSensysParameter parameter = parameterItem.parameter;	


				if(column==1){
					if(parameter.getParameterValueType()==2){
						boolean v = false;

						// Input that cannot be parsed ends up as false (or 0 for the double values
						// below) and is then passed to the limit check like any other value.
						try{v = Boolean.valueOf(String.valueOf(value));}catch(Exception e){}							
						

						switch(parameter.getParameterID()){
						case 34:
							if(parameter.checkParameterValueBooleanLimits(v)){
								parameter.setParameterValueBoolean(v);									
							}else{
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
							}
							break;
						default:
							if(parameter.checkParameterValueBooleanLimits(v)){
								parameter.setParameterValueBoolean(v);									
							}else{
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
							}
						}
					}else if(parameter.getParameterValueType()==7 || parameter.getParameterValueType()==8){
						// The inverse of the scaling in getValueAt. ID 27 multiplies by 3.28 and
						// stores with factor 1, so entering 100 checks and stores 328. 4098 stores
						// with factor 0.1, 4099 to 4101 with 0.01, and 4102 with 1. IDs not listed
						// here leave the value as it was.
						double v = 0;;
						try{v = Double.valueOf(String.valueOf(value));}catch(Exception e){}

						switch(parameter.getParameterID()){
						case 27:
							v = v*3.28;
							if(parameter.checkParameterValueDoubleLimits(v, 1)){
								parameter.setParameterValueDouble(v, 1.0);									
							}else{
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
							}
							break;
						case 4098:
							if(parameter.checkParameterValueDoubleLimits(v, 0.1)){
								parameter.setParameterValueDouble(v, 0.1);									
							}else{
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
							}
							break;
						case 4099:
						case 4100:
						case 4101:
							if(parameter.checkParameterValueDoubleLimits(v, 0.01)){
								parameter.setParameterValueDouble(v, 0.01);									
							}else{
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
							}
							break;
						case 4102:
							if(parameter.checkParameterValueDoubleLimits(v, 1)){
								parameter.setParameterValueDouble(v, 1);									
							}else{
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
							}
							break;
						}

					}else if(parameter.getParameterValueType()==3 || parameter.getParameterValueType()==4 ||
							 parameter.getParameterValueType()==5 || parameter.getParameterValueType()==6){

						// For IDs 21, 43 and 57 the editor hands back the combo box itself. The
						// selected enum's value or scale field is the int that gets checked and
						// stored.
						if(parameter.getParameterID()==21){
							JComboBox combo = (JComboBox)value;
							int v = ((WiSensysProtocolThermCplType)combo.getSelectedItem()).value;
							if(parameter.checkParameterValueIntegerLimits(v)){
								parameter.setParameterValueInt(v);
							}else{
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
							}							
						} else if(parameter.getParameterID()==43){
							JComboBox combo = (JComboBox)value;							
							int v = ((WiSensysMeasurementScale)combo.getSelectedItem()).scale;
							if(parameter.checkParameterValueIntegerLimits(v)){
								parameter.setParameterValueInt(v);
							}else{
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
							}							
						} else if(parameter.getParameterID()==57){
							JComboBox combo = (JComboBox)value;							
							int v = ((WiSensysProtocolTransmitMissedData)combo.getSelectedItem()).value;
							if(parameter.checkParameterValueIntegerLimits(v)){
								parameter.setParameterValueInt(v);
							}else{
								JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
							}							
						} else {
							int v = 0;
							boolean parsed = true;
							try{v = Integer.valueOf(String.valueOf(value));}catch(Exception e){parsed = false;}

							switch(parameter.getParameterID()){
							// The external power-on time (ID 3) is checked against two other parameters.
							// Parameter 34 says whether the entered value is in minutes, and
							// parameter 42 gives the sample interval, read with the same 0.01
							// factor that getValueAt uses for its display.
							case 3:
								int e_p_t = v;
								double s_t = 0;
								boolean s_t_min = false;

								for(WiSensysParameterItem item : this.parameters){
									if(item.parameter.getParameterID()==34){
										s_t_min = item.parameter.getParameterValueBoolean();
									}else if(item.parameter.getParameterID()==42){
										s_t= item.parameter.getParameterValueDouble(0.01);										
									}
								}
								for(final ItemConfigurationSensor sensorItem : modelSensors.getData()){
									if(sensorItem.isSelected()){
										WiSensysParameter sampleInterval = sensorItem.getSensor().getParameter(42);
										if(sampleInterval!=null){
											s_t = Math.max(s_t, sampleInterval.getParameterValueDouble(0.01));
										}
									}
								}
								// In minutes mode the value is turned into the unit of the sample
								// interval before comparing: v = 2 gives 120. If parameter 34 is not
								// in the list, false is used. The sample interval is the largest one
								// among the selected sensors, or 0 if none has parameter 42.
								if(s_t_min){
									e_p_t = v*60;
								}
								// The sample-time test runs before the parse check, so unparsable
								// input (v is 0) usually shows the sample-time warning. For
								// example, with a sample interval of 2.5, entering 2 is rejected,
								// but in minutes mode 2 becomes 120 and passes. The limit check
								// and the stored value still use the entered 2.
								if(e_p_t<=s_t){
									JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.format("sensorspanel_dialog_extpoweronbiggerthansampletime", new String[]{Translation.get("parameter_name_ext_poweron_time"),Translation.get("parameter_name_parsampleinterval")}),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);										
								}else if(parsed && parameter.checkParameterValueIntegerLimits(v)){
									parameter.setParameterValueInt(v);
								}else{
									JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
								}
								break;
							// IDs 2 and 16 are stored only if they parse and pass the limit check.
							case 2:
							case 16:
								if(parsed && parameter.checkParameterValueIntegerLimits(v)){
									parameter.setParameterValueInt(v);
								}else{
									JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
								}
								break;
							// Here the editor supplies a combo box. Index 0 means address 0, and
							// any other entry is a sensor whose device ID is stored. The local
							// named base is a RealtimeSensor and hides the panel's base field.
							case 22:
								JComboBox combo = (JComboBox)value;
								int address = 0;
								if(combo.getSelectedIndex()==0){
									address = 0;
								}else{
									RealtimeSensor base = (RealtimeSensor) ((JComboBox)value).getSelectedItem();
									address = base.deviceAddress.getDeviceID();
								}

								if(parameter.checkParameterValueIntegerLimits(address)){
									parameter.setParameterValueInt(address);
								}else{
									JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
								}
								break;
								
							default:
								// Non-numeric input shows the invalid-value warning and changes nothing.
								int intValue;
								try{intValue = Integer.valueOf(String.valueOf(value));}catch(NumberFormatException e){
									JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
									break;
								}

								if(parameter.checkParameterValueIntegerLimits(intValue)){
									parameter.setParameterValueInt(intValue);
								}else{
									JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
								}
							}
							
						}
					}else if(parameter.getParameterValueType()==9 || parameter.getParameterValueType()==10){
						// Parsed as a signed int, so input above Integer.MAX_VALUE fails to parse
						// and shows the warning.
						int v = 0;
						boolean parsed = true;

						try{v = Integer.valueOf(String.valueOf(value));}catch(Exception e){parsed = false;}

						if(parsed && parameter.checkParameterValueIntegerLimits(v)){
							parameter.setParameterValueInt(v);
						}else{
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
						}
					}else if(parameter.getParameterValueType()==1){
						// String.valueOf turns a null value into the text "null" before the limit
						// check.
						String v = "";

						try{v = String.valueOf(value);}catch(Exception e){}							

						if(parameter.checkParameterValueStringLimits(v)){
							parameter.setParameterValueString(v);
						}else{
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),Translation.get("sensorpanel_dialog_invalidvalue"),Translation.get("error"),JOptionPane.WARNING_MESSAGE,null);
						}
					}else{
						// Unhandled value types return early, without firing any table update.
						return;
					}

					//If something changed, table has to be refreshed
					this.fireTableCellUpdated(row, column);
					this.fireTableDataChanged();
				}else if(column==2){

					// A value that is not a Boolean, including null, clears the tick, because the
					// failed cast or unboxing is caught.
					boolean selected = false;
					try{
						selected = (Boolean)value;
					}catch(Exception e){
						selected = false;
					}

					parameterItem.setSelected(selected);

					//If something changed, table has to be refreshed
					this.fireTableCellUpdated(row, column);
					this.fireTableDataChanged();
				}
			}

			/**
			 * Rebuilds every row, so all ticks start out false. Selected sensors are walked in
			 * model order, and only the listed IDs are kept. For each ID, the first sensor that
			 * carries it wins: if sensors A and B both have ID 27, the row shows A's value, and
			 * saving sends that value to both.
			 */
			public void UpdateParameters(Base base) {
				RealtimeSensor sensor = null;
				WiSensysParameter parameter = null;
				WiSensysParameter parameterCopy = null;
				int t = 0;
				this.parameters.clear();

				for(final ItemConfigurationSensor sensorItem : modelSensors.getData()){
					if(sensorItem.isSelected()){
						sensor = sensorItem.getSensor();														

						for(int i = 0 ; i < sensor.getParameters().size(); i++){
							t = 0;
							parameter = sensor.getParameters().get(i);

							boolean draw = false;

							switch(parameter.getParameterID()){
								case 2:
								case 3:
								case 13:
								case 19:
								case 24:
								case 25:
								case 26:
								case 27:
								case 28:
								case 31:
								case 34:
								case 43:
								case 47:
								case 48:
								case 57:
									draw = true;
									break;
							}
							
							
							if(draw){
				                	// A linear search over the rows built so far, which keeps a
				                	// single row per parameter ID.
				                	for(final WiSensysParameterItem i2 :this.parameters){
				                		if(i2.parameter.getParameterID()==parameter.getParameterID()){
				                			draw = false;
				                			break;
				                		}				                		
				                	}
				                	if(draw){				                											
										// A clone is stored so that edits in the table leave the
										// sensor's own parameter untouched until it is saved.
										parameterCopy = (WiSensysParameter) parameter.clone();

										this.parameters.add(new WiSensysParameterItem(parameterCopy, parameterCopy, false));
				                	}
								}

						}
					}
				}
				
				this.fireTableDataChanged();
			}
			
			/**
			 * The tooltip repeats the column name, and an index out of range gives an empty
			 * string.
			 */
			@Override
			public String getToolTipText(int column) {
				try{
					return this.columnNames[column];
				}catch(Exception e){
					return "";
				}
			}	
					

		}
	}
}
