/*
 * Drives a Modbus serial sensor from a single window: the user picks a serial port, and the dialog
 * opens it and checks the link by asking for the software version. Only if that reply arrives does
 * it read the communication settings, device type and a ten-row measurement map into the controls,
 * and each save button writes its section back to the device. The field sensor is the shared
 * connection state: null means disconnected, and every action checks it before building an IO
 * helper for one request. The reported device type decides which rows and columns of the
 * measurement table are shown, and that layout update is queued on the event queue. A bus-debug
 * text area, capped in length, can be filled through public methods that must run on the event
 * dispatch thread.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.modbus;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.protocol.serialsensorconfiguration.data.ModbusCommSettings;
import nl.solvotra.protocol.serialsensorconfiguration.data.ModbusMeasurementMap;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWNumericTextField;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.MyColor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;
import nl.solvotra.wisensys.sensorgraph.serialsensor.SerialSensorConfigurationSensor;
import nl.solvotra.wisensys.sensorgraph.serialsensor.io.SerialSensorIO;
import nl.solvotra.wisensys.sensorgraph.serialsensor.modbus.io.SerialSensorModbusIO;

import org.jdesktop.swingx.JXTextArea;

/**
 * Kept as a single instance through showDialog; dispose clears that instance, so the next
 * showDialog builds a fresh window with a disconnected state.
 */
public class DialogModbusConfiguration extends JFrame {

	/**
	 * Character cap for the bus-debug text area, 32768 characters; appendToBusDebug trims from the
	 * front when an append would pass it.
	 */
	public static final int MAX_LENGTH_BUS_DEBUG = 1024 * 32;
	
	/**
	 * Null until showDialog first runs and null again after dispose; getDialog hands this out to
	 * other code.
	 */
	public static DialogModbusConfiguration instance = null;
        
	private JPanel panelLeft;
	private JPanel panelRight;
	private JPanel panelConnection;
	private JPanel panelDeviceInfo;
        private JPanel panelDeviceType;
	private JPanel panelBusDebugging;
	private JPanel panelSensors;
	private JPanel panelSensorsConfiguration;
	private JPanel panelCommSettings;
	
	private JButton buttonChangeConnection;
	private JButton buttonBusDebugOn;
	private JButton buttonBusDebugOff;
	private JButton buttonBusDebugClear;

	private JButton buttonSaveSensors;
	private JButton buttonSaveCommSettings;
	private JButton buttonSaveDeviceType;
        
	private JComboBox<String> 										comboPorts;
	private JComboBox<ModbusCommSettings.Baudrate>				    	comboBaudrate;
	private JComboBox<ModbusCommSettings.Parity>				    	comboParity;
        private JComboBox<SerialSensorModbusDeviceType>                         comboDeviceType;
        /**
         * One command combo per measurement-map row; it is sized to 10 in the constructor, before
         * init fills it.
         */
        private JComboBox<?>[]                                                  comboCommand;
	
	private JLabel labelCurrentConnection;
	private JLabel labelSoftwareVersion;
	private JLabel labelConnectionStatus;
	/**
	 * Each of these arrays holds one control per row, and row i edits mapping index i of the
	 * ten-entry ModbusMeasurementMap that is read and written below.
	 */
	private JLabel[] labelChannel = new JLabel[10];
	private JXTextArea taBusDebugging;
	private JWNumericTextField[] 										textfieldAddress = new JWNumericTextField[10];
	private JWNumericTextField[] 										textfieldRegister = new JWNumericTextField[10];
	private JCheckBox[]													checkSwapRegisters = new JCheckBox[10];
	private JCheckBox[]													checkForce16bits = new JCheckBox[10];
	private JComboBox<?>[] 												comboDivider = new JComboBox[10];
        
        private JLabel                                                          labelColumnSwap;
        private JLabel                                                          labelColumn16bits;
        private JLabel                                                          labelColumnConversion;
        
        private JLabel                                                          labelSensorsConfigurationUndefined;
        
	/**
	 * Open link to the device; every action checks it for null before sending a request, and
	 * actionDisconnect stops and closes it.
	 */
	private SerialSensorConfigurationSensor sensor = null;
	
	
	/**
	 * Private, so showDialog is the only way to create the window.
	 */
	private DialogModbusConfiguration(){
		super();
                comboCommand = new JComboBox[10];
		init();
	}
	
	/**
	 * Builds every panel and row first, then lists ports, queues a device-type layout and sets the
	 * disconnected state; the later calls touch the combos and panels, so they must come after
	 * construction.
	 */
	@SuppressWarnings("unchecked")
	private void init(){
		// Hidemode 3 makes hidden components take no space, so rows and columns hidden per device
		// type collapse instead of leaving gaps.
		this.setLayout(new MigLayout("pack, hidemode 3"));
		
		this.setResizable(false);
		this.setTitle(Translation.get("modbusdialog_title"));
		this.setMinimumSize(new Dimension(400, 400));
		this.setIconImage(SensorGraph.getSensorGraph().getIconImage());
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		
		buttonChangeConnection = new JButton(Translation.get("sdi12dialog_change"));
		buttonChangeConnection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionConnect();
			}
		});

		buttonBusDebugOn = new JButton(Translation.get("sdi12dialog_enablebusdebug"));
		buttonBusDebugOn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionBusDebugEnable(true);
			}
		});

		buttonBusDebugOff = new JButton(Translation.get("sdi12dialog_disablebusdebug"));
		buttonBusDebugOff.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionBusDebugEnable(false);
			}
		});

		buttonBusDebugClear = new JButton(Translation.get("clear"));
		buttonBusDebugClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionBusDebugClear();
			}
		});

		buttonSaveSensors = new JButton(Translation.get("sdi12dialog_saveconnectedsensors"));
		buttonSaveSensors.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSaveSensors();
			}
		});

		buttonSaveCommSettings = new JButton(Translation.get("save"));
		buttonSaveCommSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSaveCommSettings();
			}
		});
                
                buttonSaveDeviceType = new JButton(Translation.get("sdi12dialog_savedevicetype"));
		buttonSaveDeviceType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSaveDeviceType();
			}
		});
		
		comboPorts = new JComboBox<String>();
		comboBaudrate = new JComboBox<ModbusCommSettings.Baudrate>(ModbusCommSettings.Baudrate.values());
		comboParity = new JComboBox<ModbusCommSettings.Parity>(ModbusCommSettings.Parity.values());
                comboDeviceType = new JComboBox<SerialSensorModbusDeviceType>(SerialSensorModbusDeviceType.values());
		
		labelCurrentConnection = new JLabel(Translation.get("na"));
		labelSoftwareVersion = new JLabel(Translation.get("na"));
		labelConnectionStatus = new JLabel("");

		panelLeft = new JPanel();
		panelLeft.setLayout(new MigLayout("fillx, hidemode 3, top"));
		panelRight = new JPanel();
		panelRight.setLayout(new MigLayout("fillx, hidemode 3, top"));

		panelConnection = new JPanel();
		panelConnection.setLayout(new MigLayout("fillx, hidemode 3, top"));
		panelConnection.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_connection")));

		panelDeviceInfo = new JPanel();
		panelDeviceInfo.setLayout(new MigLayout("fillx, hidemode 3, top"));
		panelDeviceInfo.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_deviceinfo")));

		panelBusDebugging = new JPanel();
		panelBusDebugging.setLayout(new MigLayout("fillx, hidemode 3, top"));
		panelBusDebugging.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_busdebugging")));
		
		panelCommSettings = new JPanel();
		panelCommSettings.setLayout(new MigLayout("fillx, hidemode 3, top"));
		panelCommSettings.setBorder(BorderFactory.createTitledBorder(Translation.get("modbusdialog_connectionsettings")));
		
		panelSensors = new JPanel();
		panelSensors.setLayout(new MigLayout("fillx, hidemode 3, top"));
		panelSensors.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_connectedsensors")));
		
		panelSensorsConfiguration = new JPanel();
		panelSensorsConfiguration.setLayout(new MigLayout("fillx, hidemode 3, top"));
                
                panelDeviceType = new JPanel();
		panelDeviceType.setLayout(new MigLayout("fillx, hidemode 3, top"));
                panelDeviceType.setBorder(BorderFactory.createTitledBorder(Translation.get("devicetype")));
		
		taBusDebugging = new JXTextArea();
		taBusDebugging.setEditable(false);
		taBusDebugging.setFont(taBusDebugging.getFont().deriveFont(10f));

		panelConnection.add(new JWLabelHTML(Translation.get("sdi12dialog_connection_description")), "span, growx, pushx, wrap");
		panelConnection.add(new JLabel(Translation.get("sdi12dialog_connection") + ": "), "split");
		panelConnection.add(comboPorts, "");
		panelConnection.add(buttonChangeConnection, "");

		panelDeviceInfo.add(new JLabel(Translation.get("sdi12dialog_connectedto") +  ": "), "");
		panelDeviceInfo.add(labelCurrentConnection, "split");
		panelDeviceInfo.add(labelConnectionStatus, "wrap");
		panelDeviceInfo.add(new JLabel(Translation.get("parameter_name_parswversion") + ": "), "");
		panelDeviceInfo.add(labelSoftwareVersion, "wrap");

		panelBusDebugging.add(new JWLabelHTML(Translation.get("sdi12dialog_busdebugging_description")), "growx, pushx, span, wrap");
		panelBusDebugging.add(buttonBusDebugOn, "span, split");
		panelBusDebugging.add(buttonBusDebugOff, "");
		panelBusDebugging.add(new JLabel(""), "growx, pushx");
		panelBusDebugging.add(buttonBusDebugClear, "wrap");
		panelBusDebugging.add(new JScrollPane(taBusDebugging), "span, growx, height 200px!");
		
		panelCommSettings.add(new JLabel(Translation.get("modbusdialog_baudrate") + ": "), "");
		panelCommSettings.add(comboBaudrate, "wrap");
		panelCommSettings.add(new JLabel(Translation.get("modbusdialog_parity") + ": "), "");
		panelCommSettings.add(comboParity, "wrap");
		panelCommSettings.add(buttonSaveCommSettings, "span, growx, pushx");
		
                labelColumnSwap = new JLabel(Translation.get("modbusdialog_label_swap"));
                labelColumn16bits = new JLabel(Translation.get("modbusdialog_label_16bit"));
                labelColumnConversion = new JLabel(Translation.get("modbusdialog_label_conversion"));
                
                labelSensorsConfigurationUndefined = new JLabel(Translation.get("modbusdialog_nodevicetypeselected"));
                
		panelSensorsConfiguration.add(new JLabel(Translation.get("id")), "width 30px!");
		panelSensorsConfiguration.add(new JLabel(Translation.get("command")), "");
		panelSensorsConfiguration.add(new JLabel(Translation.get("address")), "");
		panelSensorsConfiguration.add(new JLabel(Translation.get("register")), "");
		panelSensorsConfiguration.add(labelColumnSwap, "");
		panelSensorsConfiguration.add(labelColumn16bits, "");
		panelSensorsConfiguration.add(labelColumnConversion, "");
		panelSensorsConfiguration.add(new JLabel(""), "gap 0 0 0 0, pad 0 0 0 0, wrap");
		
		panelSensors.add(panelSensorsConfiguration, "span, growx, wrap");
		panelSensors.add(labelSensorsConfigurationUndefined, "span, wrap");
                
                panelDeviceType.add(comboDeviceType, "span, growx, pushx, wrap");
                panelDeviceType.add(buttonSaveDeviceType, "span, growx, pushx");
		
		// Each row adds eight cells (channel, command, address, register, swap, 16-bit, divider,
		// filler), matching the eight header cells above, and the filler's wrap starts the next
		// row.
		for (int i = 0; i < 10; i++){
			labelChannel[i] = new JLabel();
			textfieldAddress[i] = new JWNumericTextField(JWNumericTextField.LONG);
			textfieldRegister[i] = new JWNumericTextField(JWNumericTextField.LONG);
			comboCommand[i] = new JComboBox<ModbusMeasurementMap.Command>(ModbusMeasurementMap.Command.values());
			checkSwapRegisters[i] = new JCheckBox();
			checkForce16bits[i] = new JCheckBox();
			comboDivider[i] = new JComboBox<ModbusMeasurementMap.Divider>(ModbusMeasurementMap.Divider.values());
			
			checkSwapRegisters[i].setToolTipText(Translation.get("modbusdialog_tooltip_swap"));
			checkForce16bits[i].setToolTipText(Translation.get("modbusdialog_tooltip_16bit"));
			
			// Odd rows start with the swap and 16-bit boxes hidden, e.g. i = 3 gives 3 & 1 = 1.
			// actionUpdateDeviceTypeControls makes everything visible before hiding per type, so
			// this holds only until its first run.
			if ((i & 0x01) == 0x01){
				checkSwapRegisters[i].setVisible(false);
				checkForce16bits[i].setVisible(false);
			}
			
			panelSensorsConfiguration.add(labelChannel[i], "");
			panelSensorsConfiguration.add(comboCommand[i], "");
			panelSensorsConfiguration.add(textfieldAddress[i], "width 50px!");
			panelSensorsConfiguration.add(textfieldRegister[i], "width 80px!");
			panelSensorsConfiguration.add(checkSwapRegisters[i], "");
			panelSensorsConfiguration.add(checkForce16bits[i], "");
			panelSensorsConfiguration.add(comboDivider[i], "");
			panelSensorsConfiguration.add(new JLabel(""), "gap 0 0 0 0, pad 0 0 0 0, wrap");
		}
		panelSensorsConfiguration.add(buttonSaveSensors, "span, growx, pushx");
		
		panelLeft.add(panelConnection, "width 450px!, wrap");
		panelLeft.add(panelDeviceInfo, "width 450px!, wrap");
		panelLeft.add(panelBusDebugging, "width 450px!, wrap");
		
		panelRight.add(panelDeviceType, "wrap");
		panelRight.add(panelCommSettings, "wrap");
                panelRight.add(panelSensors, "wrap");
		
		this.add(panelLeft, "top");
		this.add(panelRight, "top, wrap");
		
		listPorts();
		
		// No sensor exists yet, so this resolves to UNDEFINED and queues a layout that hides the
		// table behind the no-device-type label; quiet suppresses the connection-required popup.
		actionReloadDeviceType(true);
		
		this.setLocationRelativeTo(SensorGraph.getSensorGraph());
		
		// Starts disconnected: the editing controls are disabled and the sensor panel is hidden
		// until a connect succeeds.
		actionUpdateControlsForConnectedState(false);
	}

	/**
	 * Closes any open port before the window goes away and clears instance, so the next showDialog
	 * does not reuse a disposed frame.
	 */
	@Override
	public void dispose() {
		this.actionDisconnect();

		instance = null;
		super.dispose();
	}

	/**
	 * Enabling first empties the text area, then sends the on or off request; reply command ID 240
	 * counts as success, while a null reply or any other ID shows a failure. Without a connection,
	 * only a warning is shown.
	 */
	private void actionBusDebugEnable(boolean enable){
		if (enable){
			try {
				cleanBusDebug();
			} catch (IllegalAccessError e) {
				e.printStackTrace();
			}
		}
		
	    if (sensor != null){
	    	SerialSensorIO io = new SerialSensorIO(sensor, 1);

	    	SerialSensorConfigurationMessage m = io.enableBusLogging(enable);
			if (m == null || m.getCommandID() != 240){
				JOptionPane.showMessageDialog(this, Translation.get("operationfail"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}else{
				JOptionPane.showMessageDialog(this, Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
			}
		}else{
			JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
		
	}

	/**
	 * Clears only the local text area and sends nothing to the device.
	 */
	private void actionBusDebugClear(){
		taBusDebugging.setText("");
	}

	/**
	 * Disconnects first, so at most one port is open at a time, then tries the selected port. The
	 * link keeps the connection only when the software-version probe answers; otherwise it closes
	 * the port again and reports the failure.
	 */
	private void actionConnect(){
    	String portName = (String)comboPorts.getSelectedItem();
		boolean success = false;
		actionDisconnect();
		
		// Only names starting with "COM" or "/dev/tty" are opened. The "none" entry just leaves the
		// dialog disconnected and counts as success, so no error is shown.
		if (portName.startsWith("COM") || portName.startsWith("/dev/tty")){
		    // The link always uses the fixed arguments shown; the baud rate and parity combos are
		    // settings written to the device and are not used to open this port.
		    ConnectionSerialPort conn = ConnectionSerialPort.getSerialPort(portName, 38400, 8, 0, 1);
		    
		    try {
				// When open returns false, success stays false and the code falls through to the
				// error dialog below.
				if (conn.open(false)){
					sensor = new SerialSensorConfigurationSensor(conn);
					sensor.startSensing();
					labelCurrentConnection.setText(portName);
					
					// The quiet probe decides the outcome: true only on the version reply, and
					// false also when no reply arrives.
					success = actionGetSwVersion(true);
					
					if (success){
						actionReloadCommSettings();
						// Only the device-type reload is quiet; failures in the comm-settings or
						// sensor reloads still pop up their own errors while the connection is
						// kept.
						actionReloadDeviceType(true);
						actionReloadSensors();
					}
					
					// Queued on the event queue, so the controls follow the probe's outcome
					// after this handler has returned.
					final boolean connected = success;
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
					    	actionUpdateControlsForConnectedState(connected);
						}
					});
				}
			} catch (HeadlessException e) {
				// Both exceptions leave success false, so the port is closed again and the error
				// dialog still appears.
				e.printStackTrace();
			} catch (CouldNotOpenConnectionException e) {
				e.printStackTrace();
			}
		}else{
			success = true;
		}
		
		// Also covers a port that opened but did not answer the probe, so a half-open link is not
		// left behind.
		if (!success){
			actionDisconnect();
			JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_couldnotconnect"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * When already disconnected it leaves the port alone, but it always resets the label and the
	 * controls; sensing is stopped before the connection is closed.
	 */
	private void actionDisconnect(){
		
		if (sensor != null){
			sensor.stopSensing();
			sensor.getConnection().close();
		}
	
		sensor = null;

		labelCurrentConnection.setText(Translation.get("na"));
		actionUpdateControlsForConnectedState(false);
	}
	
	/**
	 * Three outcomes set the label: reply 129 shows the version and returns true, reply 241 shows
	 * the error text, and anything else, including null, shows not-available. Quiet suppresses
	 * every popup but leaves the label updates in place.
	 */
	private boolean actionGetSwVersion(boolean quiet){
		boolean result = false;
		if (sensor != null){
	    	SerialSensorIO io = new SerialSensorIO(sensor, 1);

	    	SerialSensorConfigurationMessage m = io.getSoftwareVersion();
			// The version popup appears only when not quiet; actionConnect, the caller in this
			// class, always passes true.
			if (m != null && m.getCommandID() == 129){
				labelSoftwareVersion.setText(m.parameterDataToString(false));
				result = true;
				
				if (!quiet)
					JOptionPane.showMessageDialog(this, Translation.get("parameter_name_parswversion") + ": " + m.parameterDataToString(false), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
			}else if (m != null && m.getCommandID() == 241){
				labelSoftwareVersion.setText(Translation.get("error"));
				
				if (!quiet)
					JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_errorwhileretrievingfirmwareversion"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}else{
				labelSoftwareVersion.setText(Translation.get("na"));
				if (!quiet)
				JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_errorwhileretrievingfirmwareversion"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
			
			
		}else{
		
			if (!quiet)
				JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
		
		return result;
	}
        
        /**
         * Starts from UNDEFINED, and only reply 131 replaces it, by looking up the type from one
         * unsigned byte of the parameter data. Any failure leaves UNDEFINED, which hides the
         * table.
         */
        private void actionReloadDeviceType(boolean quiet){
		SerialSensorModbusDeviceType result = SerialSensorModbusDeviceType.UNDEFINED;
	    
	    if (sensor != null){
	    	SerialSensorIO io = new SerialSensorIO(sensor, 1);
			SerialSensorConfigurationMessage m = io.getDeviceType();
			
			if (m != null && m.getCommandID() == 131){
				result = SerialSensorModbusDeviceType.getSerialSensorDeviceType(m.parameterDataToUINT8());
			}else if (m != null && m.getCommandID() == 241){
				if (!quiet)
					JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_errorwhileretrievingdevicetype"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
			}else{
				if (!quiet)
					JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_errorwhileretrievingdevicetype"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
			}
		}else{
	
			if (!quiet)
				JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
                
                // Selecting the value here also means a later save of the device type resends the
                // type that was read, unless the user changes it.
                comboDeviceType.setSelectedItem(result);

		final boolean retrievedSuccessfullyFinal;
                
                // Only the three known types show the save-sensors button; for example UNDEFINED
                // gives false, and the layout's default branch then hides the whole table.
                switch(result){
                    case MODBUS_10_16_00:
                    case MODBUS_05_32_00:
                    case MODBUS_05_32F_00:
                        retrievedSuccessfullyFinal = true;
                        break;
                    default:
                        retrievedSuccessfullyFinal = false;
                        break;
                }
		
		final SerialSensorModbusDeviceType retrievedFinal = result;
		// Queued on the event queue, so during a connect it runs after actionReloadSensors has
		// filled the rows and then clears the rows hidden for the type.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
	       @Override
		public void run() {
				actionUpdateDeviceTypeControls(retrievedSuccessfullyFinal, retrievedFinal);
	      }
		});
	}
	
	/**
	 * Asks for confirmation, then writes the selected type's numeric code. Reply 131 counts as
	 * accepted; the dialog then disconnects, which disables the controls and hides the table until
	 * the next connect reads the new type back.
	 */
	private void actionSaveDeviceType(){
		if (sensor != null){
			int confirm = JOptionPane.showConfirmDialog(this, Translation.get("sdi12dialog_suretochangedevicetype"), Translation.get("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (confirm == JOptionPane.OK_OPTION || confirm == JOptionPane.YES_OPTION){
		    	SerialSensorIO io = new SerialSensorIO(sensor, 1);
		    	SerialSensorConfigurationMessage m;
		    	
		    	// The combo holds only SerialSensorModbusDeviceType values, so this cast matches
		    	// its contents.
		    	int deviceType = ((SerialSensorModbusDeviceType)comboDeviceType.getSelectedItem()).deviceType;
		    	
		    	m = io.setDeviceType(deviceType);
				if (m != null && m.getCommandID() == 131){
					JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_devicetypechanged"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
					
					actionDisconnect();
				}else if (m != null && m.getCommandID() == 241){
					JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_errorwhilechangingdevicetype"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}else{
					JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_errorwhilechangingdevicetype"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}else{
			JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}

	
	/**
	 * Reads the mapping table. Reply 165 is parsed as a ten-entry map and fills row i from item i;
	 * any other reply or null shows an error and leaves the rows as they were.
	 */
	private void actionReloadSensors(){
		ModbusMeasurementMap mm = null;
		
		if (sensor != null){
			SerialSensorModbusIO io = new SerialSensorModbusIO(sensor, 1);
			SerialSensorConfigurationMessage m = io.getMeasurementMap();
			if (m != null){
				if (m.getCommandID() == 165){
					mm = new ModbusMeasurementMap(10, m.getParamaterData());
					
					ModbusMeasurementMap.Item[] items = mm.getMappings();
					
					// Bounded by the item count; the map is built with 10 entries here, which
					// matches the 10 rows.
					for (int i = 0; i < items.length; i++){
						ModbusMeasurementMap.Item item = items[i];
						
						comboCommand[i].setSelectedItem(ModbusMeasurementMap.Command.getCommand(item.getCommand()));
						textfieldAddress[i].setText(item.getAddress());
						textfieldRegister[i].setText(item.getRegister());
						checkSwapRegisters[i].setSelected(item.getOption(ModbusMeasurementMap.Option.SWAP_REGISTERS));
						checkForce16bits[i].setSelected(item.getOption(ModbusMeasurementMap.Option.READ_16BITS));
						comboDivider[i].setSelectedItem(ModbusMeasurementMap.Divider.getDivider(item.getDivider()));
					}
				}else{
					JOptionPane.showMessageDialog(this, Translation.get("modbusdialog_errorwhileloadingmappings"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}else{
				JOptionPane.showMessageDialog(this, Translation.get("modbusdialog_errorwhileloadingmappings"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}else{
			JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Builds a fresh ten-entry map from every row, including rows hidden for the current type.
	 * Those hidden rows carry what the layout left in them: cleared fields, unchecked boxes and
	 * NO_CONVERSION.
	 */
	private void actionSaveSensors(){
		ModbusMeasurementMap mm = null;
		SerialSensorConfigurationMessage m = null;
		
		if (sensor != null){
			mm = new ModbusMeasurementMap(10);
			
			for (int i = 0; i < mm.getLength(); i++){
				ModbusMeasurementMap.Command command = ModbusMeasurementMap.Command.DEFAULT;
				ModbusMeasurementMap.Divider divider = ModbusMeasurementMap.Divider.NO_CONVERSION;
				int address = 0;
				int register = 0;
				
				ModbusMeasurementMap.Command comboCommandValue = (ModbusMeasurementMap.Command) comboCommand[i].getSelectedItem();
				
				// If reading a field throws, the value becomes 0, so the save still sends a full
				// map.
				try {
					address = textfieldAddress[i].getInteger();
				} catch (Exception e){
					address = 0;
				}
				try {
					register = textfieldRegister[i].getInteger();
				} catch (Exception e){
					register = 0;
				}
				boolean swapRegisters = checkSwapRegisters[i].isSelected();
				boolean force16bits = checkForce16bits[i].isSelected();
				ModbusMeasurementMap.Divider dividerValue = (ModbusMeasurementMap.Divider)comboDivider[i].getSelectedItem();
					
				// Item is an inner class, so each item is created through, and tied to, this map
				// instance.
				ModbusMeasurementMap.Item item = mm.new Item();
				item.setCommand(comboCommandValue.command);
				item.setAddress(address);
				item.setRegister(register);
				item.setOption(ModbusMeasurementMap.Option.SWAP_REGISTERS, swapRegisters);
				item.setOption(ModbusMeasurementMap.Option.READ_16BITS, force16bits);
				item.setDivider(dividerValue.divider);
				
				mm.setMapping(i, item);
			}
			
			SerialSensorModbusIO io = new SerialSensorModbusIO(sensor, 1);
			m = io.setMeasurementMap(mm);
			
			if (m != null){
				// Only reply 240 counts as stored; null or any other ID shows the failure dialog.
				if (m.getCommandID() == 240){
					JOptionPane.showMessageDialog(this, Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
				}else{
					JOptionPane.showMessageDialog(this, Translation.get("operationfail"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}else{
				JOptionPane.showMessageDialog(this, Translation.get("operationfail"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}else{
			JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Reply 167 is parsed into baud rate and parity and selected in the two combos; anything else
	 * shows a load error and leaves the combos unchanged.
	 */
	private void actionReloadCommSettings(){
		ModbusCommSettings settings = null;
		SerialSensorConfigurationMessage m = null;
		
		if (sensor != null){
			SerialSensorModbusIO io = new SerialSensorModbusIO(sensor, 1);
			m = io.getCommSettings();
			if (m != null){
				if (m.getCommandID() == 167){
					settings = new ModbusCommSettings(m.getParamaterData());
					
					comboBaudrate.setSelectedItem(settings.getBaudrate());
					comboParity.setSelectedItem(settings.getParity());
					
				}else{
					JOptionPane.showMessageDialog(this, Translation.get("modbusdialog_errorwhileloadingcommsettings"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}else{
				JOptionPane.showMessageDialog(this, Translation.get("modbusdialog_errorwhileloadingcommsettings"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}else{
			JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Sends the combo selections as new device settings; reply 240 means success. The link this
	 * dialog uses stays on its fixed settings until reconnect.
	 */
	private void actionSaveCommSettings(){
		ModbusCommSettings settings = null;
		SerialSensorConfigurationMessage m = null;
		
		ModbusCommSettings.Baudrate baudrate = null;
		ModbusCommSettings.Parity parity = null;
		
		Object item;
		
		if (sensor != null){
			item = comboBaudrate.getSelectedItem();
			baudrate = (ModbusCommSettings.Baudrate)item;
			
			item = comboParity.getSelectedItem();
			parity = (ModbusCommSettings.Parity)item;
			
			settings = new ModbusCommSettings(baudrate, parity);
			
			SerialSensorModbusIO io = new SerialSensorModbusIO(sensor, 1);
			m = io.setCommSettings(settings);
			
			if (m != null){
				if (m.getCommandID() == 240){
					JOptionPane.showMessageDialog(this, Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
				}else{
					JOptionPane.showMessageDialog(this, Translation.get("operationfail"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}else{
				JOptionPane.showMessageDialog(this, Translation.get("operationfail"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}else{
			JOptionPane.showMessageDialog(this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * The translated none entry always comes first; actionConnect treats any name not starting
	 * with COM or /dev/tty as no port, and so counts it as success without opening anything.
	 */
	private void listPorts(){
		comboPorts.removeAllItems();
		comboPorts.addItem(Translation.get("none"));
		
		try {
			// If listing throws, the trace is printed and the combo keeps the entries added so
			// far, at least the none entry.
			for(String portid : ConnectionSerialPort.listSerialPorts()){
				comboPorts.addItem(portid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables or disables every editing control together and shows or hides the sensor panel. On
	 * disconnect it also clears the swap and 16-bit boxes and resets the dividers, but it leaves
	 * the command, address and register values as they were.
	 */
	private void actionUpdateControlsForConnectedState(final boolean connected){
		// The status texts are literal, not translated, and their colour follows the state.
		labelConnectionStatus.setText(connected ? "(open)" : "(closed)");
		labelConnectionStatus.setForeground(connected ? MyColor.DARK_GREEN : MyColor.DARK_RED);
		
		buttonBusDebugOff.setEnabled(connected);
		buttonBusDebugOn.setEnabled(connected);
		buttonSaveCommSettings.setEnabled(connected);
		buttonSaveSensors.setEnabled(connected);
                buttonSaveDeviceType.setEnabled(connected);
		
		comboBaudrate.setEnabled(connected);
		comboParity.setEnabled(connected);
                comboDeviceType.setEnabled(connected);
		
                for (JComboBox<?> combo : comboCommand){
                    combo.setEnabled(connected);
                }
                
		for (JWNumericTextField field : textfieldAddress){
			field.setEnabled(connected);
		}
		for (JWNumericTextField field : textfieldRegister){
			field.setEnabled(connected);
		}

		for (JCheckBox cb : checkSwapRegisters){
			cb.setEnabled(connected);
			if (!connected)
				cb.setSelected(false);
		}
		for (JCheckBox cb : checkForce16bits){
			cb.setEnabled(connected);
			if (!connected)
				cb.setSelected(false);
		}
		for (JComboBox<?> combo : comboDivider){
			combo.setEnabled(connected);
			if (!connected)
				combo.setSelectedItem(ModbusMeasurementMap.Divider.NO_CONVERSION);
		}

		// Hidden while disconnected, so no mapping values can be edited without a link.
		panelSensors.setVisible(connected);
                
		// The frame is not resizable, so pack is what resizes it after rows or panels change
		// visibility.
		pack();
	}
        
        /**
         * Makes every row and column visible first and then hides per type, so switching types
         * never leaves stale hidden cells; the visible flag only controls the save button.
         */
        private void actionUpdateDeviceTypeControls(final boolean visible, final SerialSensorModbusDeviceType deviceType){
            panelSensorsConfiguration.setVisible(true);
            labelSensorsConfigurationUndefined.setVisible(false);
            labelColumn16bits.setVisible(true);
            labelColumnConversion.setVisible(true);
            labelColumnSwap.setVisible(true);
        
            for (int i = 0; i < 10; i++){
                labelChannel[i].setVisible(true);
                comboCommand[i].setVisible(true);
                textfieldAddress[i].setVisible(true);
                textfieldRegister[i].setVisible(true);
                checkSwapRegisters[i].setVisible(true);
                checkForce16bits[i].setVisible(true);
                comboDivider[i].setVisible(true);
            }
            switch (deviceType){
                // The 16-bit type uses all ten rows as channels 1 to 10, and only the 16-bit
                // column is hidden and cleared.
                case MODBUS_10_16_00:
                    for (int i = 0; i < 10; i++){
                        labelChannel[i].setText((i+1) + ".");
                        checkForce16bits[i].setVisible(false);
                        checkForce16bits[i].setSelected(false);
                    }
                    labelColumn16bits.setVisible(false);
                    break;
                // The 32-bit type pairs rows: row 2i becomes channel i+1 and row 2i+1 is hidden
                // and cleared. For example, channel 3 is row 4, and row 5 is blank. The divider
                // column is hidden and reset for every row.
                case MODBUS_05_32_00:
                    for (int i = 0; i < 5; i++){
                        labelChannel[i*2].setText((i+1) + ".");
                        labelChannel[i*2+1].setText("-");
                        labelChannel[i*2+1].setVisible(false);
                        comboCommand[i*2+1].setVisible(false);
                        textfieldAddress[i*2+1].setVisible(false);
                        textfieldAddress[i*2+1].setText(null);
                        textfieldRegister[i*2+1].setVisible(false);
                        textfieldRegister[i*2+1].setText(null);
                        checkForce16bits[i*2+1].setVisible(false);
                        checkForce16bits[i*2+1].setSelected(false);
                        checkSwapRegisters[i*2+1].setVisible(false);
                        checkSwapRegisters[i*2+1].setSelected(false);
                        comboDivider[i*2].setSelectedItem(ModbusMeasurementMap.Divider.NO_CONVERSION);
                        comboDivider[i*2].setVisible(false);
                        comboDivider[i*2+1].setSelectedItem(ModbusMeasurementMap.Divider.NO_CONVERSION);
                        comboDivider[i*2+1].setVisible(false);
                    }
                    labelColumnConversion.setVisible(false);
                    break;
                // Same pairing as above, but the 16-bit box is also hidden and cleared on the
                // visible even rows, so its column header goes too.
                case MODBUS_05_32F_00:
                    for (int i = 0; i < 5; i++){
                        labelChannel[i*2].setText((i+1) + ".");
                        labelChannel[i*2+1].setText("-");
                        labelChannel[i*2+1].setVisible(false);
                        comboCommand[i*2+1].setVisible(false);
                        textfieldAddress[i*2+1].setVisible(false);
                        textfieldAddress[i*2+1].setText(null);
                        textfieldRegister[i*2+1].setVisible(false);
                        textfieldRegister[i*2+1].setText(null);
                        checkForce16bits[i*2].setVisible(false);
                        checkForce16bits[i*2].setSelected(false);
                        checkForce16bits[i*2+1].setVisible(false);
                        checkForce16bits[i*2+1].setSelected(false);
                        checkSwapRegisters[i*2+1].setVisible(false);
                        checkSwapRegisters[i*2+1].setSelected(false);
                        comboDivider[i*2].setSelectedItem(ModbusMeasurementMap.Divider.NO_CONVERSION);
                        comboDivider[i*2].setVisible(false);
                        comboDivider[i*2+1].setSelectedItem(ModbusMeasurementMap.Divider.NO_CONVERSION);
                        comboDivider[i*2+1].setVisible(false);
                    }
                    labelColumn16bits.setVisible(false);
                    labelColumnConversion.setVisible(false);
                    break;
                // Any other type hides the whole table and shows the no-device-type label; the
                // channel texts keep whatever they held before.
                default:
                    panelSensorsConfiguration.setVisible(false);
                    labelSensorsConfigurationUndefined.setVisible(true);
                    break;
            }

            buttonSaveSensors.setVisible(visible);

            pack();
        }
	
	//BUS DEBUGGING SUPPORT
	public void appendToBusDebug(String text) throws IllegalAccessError{
		//don't let people other than the event dispatch thread alter the UI
		if (SwingUtilities.isEventDispatchThread()){
			// When the append would pass the cap, the first 1024 characters plus the new text's
			// length are dropped. For example, 32000 existing plus 1000 new is 33000, which is
			// over 32768, so 2024 are dropped, leaving 29976, and the result is 30976.
			if (taBusDebugging != null && text != null){
				if ((text.length() + taBusDebugging.getText().length()) > MAX_LENGTH_BUS_DEBUG){
					//allright, now we are going to remove a part:
					taBusDebugging.setText(taBusDebugging.getText().substring(1024 + text.length()));
				}
				taBusDebugging.append(text);
			}
		}else{
			// Any thread other than the event dispatch thread gets IllegalAccessError, so
			// background readers must hand text to that thread first.
			throw new IllegalAccessError();
		}
	}
	
	/**
	 * Same event-thread rule as appendToBusDebug; actionBusDebugEnable calls it from a button
	 * handler, which already runs on that thread.
	 */
	public void cleanBusDebug() throws IllegalAccessError{
		//don't let people other than the event dispatch thread alter the UI
		if (SwingUtilities.isEventDispatchThread()){
			if (taBusDebugging != null){
				taBusDebugging.setText("");
			}
		}else{
			throw new IllegalAccessError();
		}
	}
	

	//STATIC METHODS
	
	public static void showDialog(){
		// Creates the window only once; later calls reuse it with its current connection and
		// values.
		if (instance == null)
			instance = new DialogModbusConfiguration();
	
		// Recentred on the main window every time it is shown, not only on creation.
		instance.setLocationRelativeTo(SensorGraph.getSensorGraph());
		instance.setVisible(true);
	}

	/**
	 * Returns null when no dialog exists, including after dispose, so callers must check before
	 * using it.
	 */
	public static DialogModbusConfiguration getDialog(){
		return instance;
	}
	
}
