/*
 * Builds a Swing window for setting up an SDI-12 bridge device over a serial port. It reads and
 * writes the device type, up to ten sensor addresses with their measurement commands, and a
 * ten-row map of sensor address and measurement index. The static instance holds the one open
 * window: showDialog creates it on demand and dispose disconnects and clears it. Every device
 * exchange goes through the shared sensor field, which actionConnect sets and actionDisconnect
 * clears. Each action checks that field for null before sending through SerialSensorIO or
 * SerialSensorSDI12IO and branching on the reply's command ID. The device type read after
 * connecting decides how many rows stay enabled.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.sdi12;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swingx.JWHyperlink;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.MyColor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;
import nl.solvotra.wisensys.sensorgraph.serialsensor.SerialSensorConfigurationSensor;
import nl.solvotra.wisensys.sensorgraph.serialsensor.io.SerialSensorIO;
import nl.solvotra.wisensys.sensorgraph.serialsensor.sdi12.io.SerialSensorSDI12IO;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXTextArea;

public class DialogSDI12Configuration extends JFrame
{
	/**
	 * Accepts text whose first character is a letter, digit or '?' and whose last character is
	 * '!'. For example "0M!" and "?!" pass, while "M0" and "!" fail. actionSend checks this before
	 * sending, and its warning shows the pattern itself as the expected format.
	 */
	public static final String VALID_SDI12_COMMAND_REGEX = "(^[0-9a-zA-Z\\?]).*!$";
	/**
	 * Upper bound of 32768 characters on the bus debugging text; appendToBusDebug drops the oldest
	 * text once an append would go past it.
	 */
	public static final int MAX_LENGTH_BUS_DEBUG = 1024 * 32;
	
	/**
	 * The one live window, or null when none is open; showDialog fills it and dispose resets it.
	 */
	public static DialogSDI12Configuration instance = null;
	
	private JPanel panelLeft;
	private JPanel panelRight;

	private JPanel panelConnection;
	private JPanel panelSDI12;
	private JPanel panelDeviceInfo;
	private JPanel panelBusDebugging;
	private JPanel panelDeviceType;
	private JPanel panelSensors;
	private JPanel panelMappings;
	private JPanel panelSensorsMappings;
	
	private JButton buttonSendSDI12;
	private JButton buttonChangeConnection;
	private JButton buttonBusDebugOn;
	private JButton buttonBusDebugOff;
	private JButton buttonBusDebugClear;
	private JButton buttonSaveSensors;
	private JButton buttonSaveMeasurements;
	private JButton buttonSaveDeviceType;
	
	private JTextField textfieldSDISend;
	private JTextField textfieldSDIReceive;
	
	private JComboBox<String> comboPorts;
	private JComboBox<SerialSensorSDI12DeviceType> comboDeviceType;
	
	private JLabel labelCurrentConnection;
	private JLabel labelSoftwareVersion;
	private JLabel labelConnectionStatus;
	
	/**
	 * Per-row controls, ten of each, indexed alike: sensor row i uses comboSensorID,
	 * textfieldMeasurementCommand, linkConnection and linkInfo at i, and mapping row i uses
	 * comboMappingSensorID and comboMeasurementNumber at i.
	 */
	private JTextField[] textfieldMeasurementCommand;
	private JComboBox<CharacterNumericWrapper>[] comboMeasurementNumber;
	private JComboBox<CharacterWrapper>[] comboSensorID;
	private JComboBox<CharacterWrapper>[] comboMappingSensorID;
	private JXHyperlink[] linkConnection;
	private JXHyperlink[] linkInfo;
	
	private JXTextArea taBusDebugging;

	/**
	 * Open configuration link to the device, or null while disconnected; each action tests it
	 * first and, when it is null, warns that a connection is required unless running silent.
	 */
	private SerialSensorConfigurationSensor sensor = null;
	
	/**
	 * Private, so windows are only created through showDialog, which keeps a single instance.
	 */
	private DialogSDI12Configuration()
	{
		init();
	}
	
	/**
	 * Builds every control and panel, then primes them in the disconnected state; it runs once per
	 * window from the constructor, while sensor is still null.
	 */
	private void init()
	{
		this.setLayout(new MigLayout("insets dialog, top, pack"));
		this.setResizable(false);
		this.setTitle(Translation.get("sdi12dialog_title"));
		this.setMinimumSize(new Dimension(400, 400));
		this.setIconImage(SensorGraph.getSensorGraph().getIconImage());
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		buttonSendSDI12 = new JButton(Translation.get("sdi12dialog_send"));
		buttonSendSDI12.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				// Sending runs on SensorGraph's single-thread executor rather than the event
				// thread, which is why actionSend posts all its screen updates back through
				// invokeLater.
				SensorGraph.EXECUTOR_SERVICE_SINGLE.execute(new Runnable()
				{
					@Override
					public void run()
					{
						actionSend();
					}
				});		
			}
		});
		
		buttonChangeConnection = new JButton(Translation.get("sdi12dialog_change"));
		buttonChangeConnection.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				actionConnect();
			}
		});
		
		buttonBusDebugOn = new JButton(Translation.get("sdi12dialog_enablebusdebug"));
		buttonBusDebugOn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				actionBusDebugEnable(true);
			}
		});
		
		buttonBusDebugOff = new JButton(Translation.get("sdi12dialog_disablebusdebug"));
		buttonBusDebugOff.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				actionBusDebugEnable(false);
			}
		});
		
		buttonBusDebugClear = new JButton(Translation.get("clear"));
		buttonBusDebugClear.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				actionBusDebugClear();
			}
		});
		
		buttonSaveDeviceType = new JButton(Translation.get("sdi12dialog_savedevicetype"));
		buttonSaveDeviceType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				actionSaveDeviceType();
			}
		});
		
		buttonSaveMeasurements = new JButton(Translation.get("sdi12dialog_savechannelmappings"));
		buttonSaveMeasurements.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				actionSaveMeasurementMap();
			}
		});
		
		buttonSaveSensors = new JButton(Translation.get("sdi12dialog_saveconnectedsensors"));
		buttonSaveSensors.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				actionSaveSensors();
			}
		});
		
		// Read-only for the user; only actionSend writes the device's reply here.
		textfieldSDIReceive = new JTextField();
		textfieldSDIReceive.setEditable(false);
		
		textfieldSDISend = new JTextField();
		comboPorts = new JComboBox<String>();
		// Lists every SerialSensorSDI12DeviceType value; actionReloadDeviceType selects the one
		// read from the device and actionSaveDeviceType sends the deviceType of the one selected.
		comboDeviceType = new JComboBox<SerialSensorSDI12DeviceType>(SerialSensorSDI12DeviceType.values());
		labelCurrentConnection = new JLabel(Translation.get("na"));
		labelSoftwareVersion = new JLabel(Translation.get("na"));
		labelConnectionStatus = new JLabel("");
				
		 
		panelLeft = new JPanel();
		panelLeft.setLayout(new MigLayout());
		
		panelRight = new JPanel();
		panelRight.setLayout(new MigLayout());
		
		panelConnection = new JPanel();
		panelConnection.setLayout(new MigLayout());
		panelConnection.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_connection")));
		
		panelSDI12 = new JPanel();
		panelSDI12.setLayout(new MigLayout("fillx, top"));
		panelSDI12.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_console")));
		
		panelDeviceInfo = new JPanel();
		panelDeviceInfo.setLayout(new MigLayout("fillx, top"));
		panelDeviceInfo.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_deviceinfo")));
		
		panelBusDebugging = new JPanel();
		panelBusDebugging.setLayout(new MigLayout("fillx, top"));
		panelBusDebugging.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_busdebugging")));
		
		panelSensors = new JPanel();
		panelSensors.setLayout(new MigLayout("fillx, top"));
		panelSensors.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_connectedsensors")));
		
		panelDeviceType = new JPanel();
		panelDeviceType.setLayout(new MigLayout("fillx, top"));
		panelDeviceType.setBorder(BorderFactory.createTitledBorder(Translation.get("devicetype")));
		
		panelMappings = new JPanel();
		panelMappings.setLayout(new MigLayout("fillx, top"));
		panelMappings.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_mappings")));
		
		panelSensorsMappings = new JPanel();
		panelSensorsMappings.setLayout(new MigLayout("fillx, top"));
		panelSensorsMappings.setBorder(BorderFactory.createTitledBorder(Translation.get("sdi12dialog_sensorsandmappings")));

		// The row count of ten is fixed here, and every loop over the rows below uses the same
		// bound.
		textfieldMeasurementCommand = new JTextField[10];
		comboMeasurementNumber = new JComboBox[10];
		comboMappingSensorID = new JComboBox[10];
		comboSensorID = new JComboBox[10];
		linkInfo = new JXHyperlink[10];
		linkConnection = new JXHyperlink[10];
		
		taBusDebugging = new JXTextArea();
		taBusDebugging.setEditable(false);
		taBusDebugging.setFont(taBusDebugging.getFont().deriveFont((float) 10));
		
		for (int i = 0; i < 10; i++)
		{
			// Copied to a final local so each anonymous listener keeps its own row number rather
			// than the loop variable.
			final int index = i;
			
			textfieldMeasurementCommand[i] = new JTextField();
			
			// Each row's index choices are the entries from getMeasurementIndices.
			comboMeasurementNumber[i] = new JComboBox<CharacterNumericWrapper>(getMeasurementIndices());
			
			// With sensor still null this yields a single N/A entry; the real addresses arrive
			// later through actionReloadMeasurementMap.
			comboMappingSensorID[i] = new JComboBox<CharacterWrapper>(getConfiguredSensorIDs(true));
			
			linkInfo[i] = new JWHyperlink(Translation.get("information"), new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					actionInfo(index);
				}
			});
			
			linkConnection[i] = new JWHyperlink("?", new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// Clicking the link re-probes the row's address and, being non-silent, warns
					// when there is no connection.
					actionSetSensorConnectionStatus(index, false);
				}
			});
			
			// Every row starts as an unconfirmed red "?" until a probe succeeds.
			linkConnection[i].setForeground(Color.RED);
			
			// Passing true limits each row to N/A plus the digits '0' to '9', eleven entries,
			// without the letter addresses.
			comboSensorID[i] = new JComboBox<CharacterWrapper>(getPossibleSensorIDs(true));
			// Fires on each selection change, including those made by actionReloadSensors, and
			// probes the newly chosen address silently.
			comboSensorID[i].addActionListener(new ActionListener()
			{	
				@Override
				public void actionPerformed(ActionEvent event)
				{
					actionSensorIDChanged(index);
				}
			});
		}
			
		
		/*
		 * Setting description in labels
		 */		
		
		JWLabelHTML labelConnectionDescription = new JWLabelHTML(Translation.get("sdi12dialog_connection_description"));
		panelConnection.add(labelConnectionDescription, "span, growx, pushx, wrap");
		
		panelConnection.add(new JLabel(Translation.get("sdi12dialog_connection") + ": "), "split");
		panelConnection.add(comboPorts, "");
		panelConnection.add(buttonChangeConnection, "");
		
		panelDeviceInfo.add(new JLabel(Translation.get("sdi12dialog_connectedto") + ": "), "");
		panelDeviceInfo.add(labelCurrentConnection, "split");
		panelDeviceInfo.add(labelConnectionStatus, "wrap");
		panelDeviceInfo.add(new JLabel(Translation.get("parameter_name_parswversion") + ": "), "");
		panelDeviceInfo.add(labelSoftwareVersion, "wrap");
		
		panelSDI12.add(new JWLabelHTML(Translation.get("sdi12dialog_console_description")), "span, growx, wrap");
		panelSDI12.add(new JLabel(Translation.get("sdi12dialog_send") + ": "), "");
		panelSDI12.add(textfieldSDISend, "growx, pushx");
		panelSDI12.add(buttonSendSDI12, "wrap");
		panelSDI12.add(new JLabel(Translation.get("sdi12dialog_response") + ": "), "");
		panelSDI12.add(textfieldSDIReceive, "growx, pushx");
		

		panelBusDebugging.add(new JWLabelHTML(Translation.get("sdi12dialog_busdebugging_description")), "growx, pushx, span, wrap");
		panelBusDebugging.add(buttonBusDebugOn, "span, split");
		panelBusDebugging.add(buttonBusDebugOff, "");
		panelBusDebugging.add(new JLabel(""), "growx, pushx");
		panelBusDebugging.add(buttonBusDebugClear, "wrap");
		// The fixed 200 px height keeps the scroll pane from growing with the log text.
		panelBusDebugging.add(new JScrollPane(taBusDebugging), "span, growx, height 200px!");
		
		panelDeviceType.add(comboDeviceType, "span, growx, pushx, wrap");
		panelDeviceType.add(buttonSaveDeviceType, "span, growx, pushx");

		panelSensors.add(new JLabel(Translation.get("id")), "width 50px!");
		panelSensors.add(new JLabel(Translation.get("command")), "growx, pushx, wrap");
		
		for (int i = 0; i < 10; i++)
		{
			panelSensors.add(comboSensorID[i], "width 50px!");
			panelSensors.add(textfieldMeasurementCommand[i], "width 100px:300px");
			panelSensors.add(linkConnection[i], "");
			panelSensors.add(linkInfo[i], "wrap");
		}
		panelSensors.add(buttonSaveSensors, "span, growx, pushx");
		
		panelMappings.add(new JLabel("#"), "split, span, width 20px!");
		panelMappings.add(new JLabel(Translation.get("id")), "width 50px!");
		panelMappings.add(new JLabel(Translation.get("index")), "width 50px!, wrap");
		
		for (int i = 0; i < 10; i++)
		{
			// Row labels run "1." to "10." to match the ten mapping slots sent to the device.
			panelMappings.add(new JLabel("" + (i + 1) + "."), "split, span, width 20px!");
			panelMappings.add(comboMappingSensorID[i], "width 60px!");
			panelMappings.add(comboMeasurementNumber[i], "width 60px!, wrap");
		}
		panelMappings.add(buttonSaveMeasurements, "span, growx, pushx");
		
		panelSensorsMappings.add(new JWLabelHTML(Translation.get("sdi12dialog_mappings_description")), "span, growx, wrap");
		panelSensorsMappings.add(panelSensors, "split, span, growx, pushx");
		panelSensorsMappings.add(panelMappings, "");
		
		panelLeft.add(panelConnection, "width 450px!, wrap");
		panelLeft.add(panelDeviceInfo, "width 450px!, wrap");
		panelLeft.add(panelSDI12, "width 450px!, wrap");
		panelLeft.add(panelBusDebugging, "width 450px, wrap");
		
		
		panelRight.add(panelDeviceType, "width 450px!, wrap");
		panelRight.add(panelSensorsMappings, "width 450px!, wrap");
		
		this.add(panelLeft, "top");
		this.add(panelRight, "top, wrap");
		
		/*
		 * Setting data in controls
		 */
		listPorts();
		// Both calls run while sensor is null: setConnected(false) disables the link-only controls
		// and all rows, and the silent reload leaves the type at UNDEFINED without a dialog before
		// the window is shown.
		setConnected(false);
		
		this.actionReloadDeviceType(true);

		this.setLocationRelativeTo(SensorGraph.getSensorGraph());
	}
	
	@Override
	public void dispose()
	{
		// Runs when the window closes, since DISPOSE_ON_CLOSE is set. The port is closed and
		// instance is cleared so the next showDialog builds a new window with fresh state.
		this.actionDisconnect();
		instance = null;
		super.dispose();
	}
	
	/**
	 * Read the device type from the connected device and enable the
	 * controls for the number of channels it supports.
	 */
	private void actionReloadDeviceType(boolean silent)
	{
		// Starts at UNDEFINED so that any failure path, including no connection, ends with all
		// rows disabled; silent only suppresses the warnings.
		SerialSensorSDI12DeviceType deviceType = SerialSensorSDI12DeviceType.UNDEFINED;
		int channelCount;
		
		if (sensor != null)
		{
			// A new SerialSensorIO is built per call around the shared sensor, with the same
			// second argument of 1 used by every device call in this file.
			SerialSensorConfigurationMessage response = new SerialSensorIO(sensor, 1).getDeviceType();
			
			// Only a reply with command ID 131 is accepted; its one-byte value is looked up as a
			// device type, and any other reply or null keeps UNDEFINED.
			if (response != null && response.getCommandID() == 131)
			{					
				int value = response.parameterDataToUINT8();
				
				deviceType = SerialSensorSDI12DeviceType.getSerialSensorDeviceType(value);
			}
			else if (response != null && response.getCommandID() == 241)
			{
				if (silent == false)
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhileretrievingdevicetype"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
			}
			else
			{
				if (silent == false)
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhileretrievingdevicetype"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		else
		{
			if (silent == false)
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
			}
		}
		
		comboDeviceType.setSelectedItem(deviceType);
		
		// SDI12_05_32_03 enables the first five rows, SDI12_10_16_01 all ten, and any other type
		// none; with five channels, rows 6 to 10 stay greyed out.
		switch (deviceType)
		{
			case SDI12_05_32_03:
				channelCount = 5;
				break;
			case SDI12_10_16_01:
				channelCount = 10;
				break;
			default:
				channelCount = 0;
				break;
		}
		
		this.actionUpdateDeviceTypeControls(channelCount);
	}
	
	/**
	 * Save device type on remote system
	 */
	private void actionSaveDeviceType()
	{
		// Asks for confirmation first, and sends the selected type only when the user answers Yes.
		if (sensor != null)
		{
			int actionConfirmChangeDeviceType = JOptionPane.showConfirmDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_suretochangedevicetype"), Translation.get("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			
			if (actionConfirmChangeDeviceType == JOptionPane.OK_OPTION || actionConfirmChangeDeviceType == JOptionPane.YES_OPTION)
			{
				SerialSensorConfigurationMessage response = new SerialSensorIO(sensor, 1).setDeviceType(((SerialSensorSDI12DeviceType) comboDeviceType.getSelectedItem()).deviceType);
				
				if (response != null && response.getCommandID() == 131)
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_devicetypechanged"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
					// After a change accepted with command ID 131 the link is dropped, so the user
					// must reconnect and the new type is read fresh during connect.
					this.actionDisconnect();
				}
				else if (response != null && response.getCommandID() == 241)
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhilechangingdevicetype"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhilechangingdevicetype"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void actionSensorIDChanged(int index)
	{
		// A change of a row's address re-runs the probe silently so the status link matches the
		// new choice.
		this.actionSetSensorConnectionStatus(index, true);
	}
	
	private void actionBusDebugEnable(boolean enable)
	{
		// Enabling clears the local log first, even with no device connected; cleanBusDebug throws
		// IllegalAccessError off the event thread, and that error is caught and printed here.
		if (enable)
		{
			try
			{
				this.cleanBusDebug();
			}
			catch (IllegalAccessError e)
			{
				e.printStackTrace();
			}
		}
		
		if (sensor != null)
		{
			SerialSensorConfigurationMessage response = new SerialSensorIO(sensor, 1).enableBusLogging(enable);
			
			// Only command ID 240 counts as success; any other reply or null reports failure.
			if (response != null && response.getCommandID() == 240)
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("operationfail"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}		
	}
	
	private void actionBusDebugClear()
	{
		taBusDebugging.setText("");
	}
	
	private void actionConnect()
	{
		// The selected combo text is used directly as the port name.
		String item = (String) comboPorts.getSelectedItem();
		boolean connected = false;
		
		// Any current link is dropped before opening the selected port, so at most one sensor is
		// open at a time.
		this.actionDisconnect();
		
		if (item.startsWith("COM") || item.startsWith("/dev/tty"))
		{
			// 38400 baud, 8 data bits, no parity, 1 stop bit
			ConnectionSerialPort connection = ConnectionSerialPort.getSerialPort(item, 38400, 8, 0, 1);
			try
			{
				// If open(false) returns false, connected stays false and control falls through to
				// the teardown and error dialog at the end.
				if (connection.open(false))
				{
					sensor = new SerialSensorConfigurationSensor(connection);
										
					sensor.startSensing();
					
					labelCurrentConnection.setText(item);
					
					// Marked connected before the version check because the checks below need
					// sensor set; if the check fails, the block at the end undoes this.
					this.setConnected(true);
					
					// The software version query acts as the handshake: only a reply with command
					// ID 129 counts as connected, and only then are sensors, mapping and device
					// type loaded, with the device type last because it decides which rows are
					// enabled.
					connected = this.actionGetSwVersion(true);
					
					if (connected == true)
					{
						this.actionReloadSensors();
						this.actionReloadMeasurementMap();
						this.actionReloadDeviceType(true);
					}
				}
			}
			catch (HeadlessException e)
			{
				e.printStackTrace();
			}
			catch (CouldNotOpenConnectionException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// A port name not starting with "COM" or "/dev/tty", including the "none" entry, leaves
			// the dialog disconnected without an error.
			connected = true;
		}
		
		// Reached with false after a failed open, a caught exception or a failed version check; it
		// tears down the partial connection and reports it.
		if (connected == false)
		{
			this.actionDisconnect();
			JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_couldnotconnect"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void actionDisconnect()
	{
		// Stops sensing and closes the port only when a link exists; the label and control reset
		// below run in every case, including with nothing open.
		if (sensor != null)
		{
			sensor.stopSensing();
			sensor.getConnection().close();
		}
		
		sensor = null;
		
		labelCurrentConnection.setText(Translation.get("na"));
		
		this.setConnected(false);
	}
	
	/**
	 * Runs on the executor thread, so each Swing change in here is posted through invokeLater.
	 */
	private void actionSend()
	{
		String send = textfieldSDISend.getText();
		String result;
		
		SwingUtilities.invokeLater(new Runnable()
		{	
			@Override
			public void run()
			{
				// Clears the previous reply right away so a stale answer is not shown while the
				// exchange runs.
				textfieldSDIReceive.setText("");
			}
		});
		
		// Reads the shared field once into a local, so a disconnect on the event thread between
		// the null check and the send cannot make it null mid-call.
		final SerialSensorConfigurationSensor currentSensor = sensor;
		if (currentSensor != null)
		{
			if (send.matches(VALID_SDI12_COMMAND_REGEX))
			{
				SerialSensorConfigurationMessage response = new SerialSensorSDI12IO(currentSensor, 1).sendSDI12Message(send);
				
				// Command ID 160 carries the device's reply text; 241 shows the translated error,
				// and any other reply or null shows N/A.
				if (response != null && response.getCommandID() == 160)
				{
					result = response.parameterDataToString(false);
				}
				else if (response != null && response.getCommandID() == 241)
				{
					result = Translation.get("error");
				}
				else
				{
					result = Translation.get("na");
				}
				
				SwingUtilities.invokeLater(new Runnable()
				{	
					@Override
					public void run()
					{
						textfieldSDIReceive.setText(result);
					}
				});
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.format("sdi12dialog_invalidcommand", new String[] { VALID_SDI12_COMMAND_REGEX }), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
					}
				});
			}
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
			});
		}
	}
	
	/**
	 * Retrieve the software version of the selected device, display it in the panel
	 * @return	True when software version was retrieved successful, false otherwise
	 */
	private boolean actionGetSwVersion(boolean silent)
	{
		// When connected, the version label always reflects the outcome: the version text for
		// command ID 129, the error text for 241, or N/A otherwise. The return value is true only
		// in the first case.
		boolean success = false;
		
		if (sensor != null)
		{
			SerialSensorConfigurationMessage response = new SerialSensorIO(sensor, 1).getSoftwareVersion();
			
			if (response != null && response.getCommandID() == 129)
			{
				labelSoftwareVersion.setText(response.parameterDataToString(false));
				if (silent == false)
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("parameter_name_parswversion") + ": " + response.parameterDataToString(false), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
				}
				success = true;
			}
			else if (response != null && response.getCommandID() == 241)
			{
				labelSoftwareVersion.setText(Translation.get("error"));
				if (silent == false)
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhileretrievingfirmwareversion"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				labelSoftwareVersion.setText(Translation.get("na"));
				if (silent == false)
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhileretrievingfirmwareversion"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		else
		{
			if (silent == false)
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
			}
		}
		
		return success;
	}
		
	/**
	 * Reload the configured sensors from the connected device
	 */
	private void actionReloadSensors()
	{
		// Resets all ten rows to the digit list with empty commands. Then, when connected, it
		// fills row i with the i-th configured address from the device and, for each non-zero
		// address, probes it and fetches its stored command. Rows past the configured count keep
		// their first entry, N/A.
		SerialSensorConfigurationMessage response;
		SerialSensorSDI12IO sdi12io = null;
		Vector<CharacterWrapper> sensorIDs;
		String infoString;
				
		/*
		 * Reset all controls
		 */
		for (int i = 0; i < 10; i++)
		{
			comboSensorID[i].removeAllItems();
			textfieldMeasurementCommand[i].setText("");
			
			for (CharacterWrapper possibleSensorID : DialogSDI12Configuration.getPossibleSensorIDs(true))
			{
				comboSensorID[i].addItem(possibleSensorID);
			}
		}
		
		if (sensor != null)
		{									
			/*
			 * Get sensor IDs from bridge
			 */
			sdi12io = new SerialSensorSDI12IO(sensor, 1);
			// Called non-silent, so a polling failure warns and returns an empty list, which
			// leaves every row at N/A.
			sensorIDs = this.getConfiguredSensorIDs(false);
			
			for (int i = 0; i < sensorIDs.size(); i++)
			{
				CharacterWrapper characterWrapper = sensorIDs.get(i);
				
				// Each selection matches by equals and also fires the row listener, so a changed
				// address is probed twice here: once by the listener and once just below.
				comboSensorID[i].setSelectedItem(characterWrapper);
				
				if (characterWrapper.value != 0)
				{
					actionSetSensorConnectionStatus(i, true);
					
					// Command ID 145 carries the command text saved for this address; any other
					// reply names the address in an error dialog, and the loop moves on to the
					// next row.
					response = sdi12io.getSensorInfo(characterWrapper.value);
					if (response != null && response.getCommandID() == 145)
					{
						infoString = response.parameterDataToString(false);
						
						textfieldMeasurementCommand[i].setText(infoString);
					}
					else if (response != null && response.getCommandID() == 241)
					{
						JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.format("sdi12dialog_errorwhileretrievingsensorinfo", new String[] { characterWrapper.toString() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
					}
					else
					{
						JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.format("sdi12dialog_errorwhileretrievingsensorinfo", new String[] { characterWrapper.toString() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Reload the measurement map from the connected device
	 */
	private void actionReloadMeasurementMap()
	{
		// Rebuilds each mapping row's address list as N/A followed by the configured addresses and
		// selects N/A before reading the map, so rows the device does not fill stay at N/A.
		int maxMeasurements;
		int naCharAt = 0;
		SerialSensorConfigurationMessage response;
		String responseString;
		
		Vector<CharacterWrapper> sensorIDs = this.getConfiguredSensorIDs(true);
		
		/*
		 * Reset current data
		 */
		for (int i = 0; i < 10; i++)
		{
			comboMappingSensorID[i].removeAllItems();
			comboMappingSensorID[i].addItem(new CharacterWrapper((char) naCharAt));
			for (CharacterWrapper sensorID : sensorIDs)
			{
				comboMappingSensorID[i].addItem(sensorID);
			}
			comboMappingSensorID[i].setSelectedItem(new CharacterWrapper((char) naCharAt));
			comboMeasurementNumber[i].setSelectedItem(new CharacterNumericWrapper((char) naCharAt));
		}
		
		
		if (sensor != null)
		{
			response = new SerialSensorSDI12IO(sensor, 1).getMeasurementMap();
			
			if (response != null && response.getCommandID() == 149)
			{
				responseString = response.parameterDataToString(true);
				
				maxMeasurements = responseString.length();
				
				// The reply must hold whole pairs for 1 to 10 rows, an even length from 2 to 20. A
				// 6-character reply fills rows 1 to 3 from characters 0/1, 2/3 and 4/5 and leaves
				// rows 4 to 10 at N/A, while a length of 0, 7 or 22 is rejected with a warning.
				if (maxMeasurements >= 2 && maxMeasurements <= 20 && (maxMeasurements % 2 == 0))
				{
					for (int i = 0; i < maxMeasurements / 2; i++)
					{
						Character sensorID = responseString.charAt(i * 2);
						Character number = responseString.charAt(i * 2 + 1);
						
						// These combos are not editable, so an address or index missing from a
						// row's list leaves that row's earlier selection unchanged.
						comboMappingSensorID[i].setSelectedItem(new CharacterWrapper(sensorID));
						comboMeasurementNumber[i].setSelectedItem(new CharacterNumericWrapper(number));
					}
				}
				else
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_invalidmapping"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
			}
			else if (response != null && response.getCommandID() == 241)
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhileretrievingmappings"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhileretrievingmappings"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void actionInfo(int index)
	{
		SerialSensorConfigurationMessage response;
		String responseInfoString = null;
		Character sensorID = null;
		Object sensorObject = null;
		StringBuilder text = new StringBuilder();
		
		if (sensor != null)
		{
			sensorObject = comboSensorID[index].getSelectedItem();
			
			// If no CharacterWrapper is selected, for example when the combo holds no selection,
			// the click does nothing.
			if (sensorObject instanceof CharacterWrapper)
			{
				sensorID = ((CharacterWrapper) sensorObject).value;
				
				if (sensorID.equals((char) 0) == false)
				{
					// Builds the identify command by appending "I!" to the address, for example
					// "3I!" for address '3'.
					response = new SerialSensorSDI12IO(sensor, 1).sendSDI12Message(sensorID.toString() + "I!");
					
					if (response != null && response.getCommandID() == 160)
					{
						responseInfoString = response.parameterDataToString(true);
						
						text.append("Retrieved sensor information\n\n");
						// Splits the reply at fixed columns: 1 address character, 2 for the SDI-12
						// version, 8 vendor, 6 model and 3 version, giving substrings 0-1, 1-3,
						// 3-11, 11-17 and 17-20. A reply starting "013" gives address '0' and
						// version "13", and text beyond column 20 is not shown.
						text.append("Address: ").append(responseInfoString.substring(0, 1)).append("\n");
						text.append("SDI-12 version: ").append(responseInfoString.substring(1, 3).trim()).append("\n");
						text.append("Vendor: ").append(responseInfoString.substring(3, 11).trim()).append("\n");
						text.append("Model: ").append(responseInfoString.substring(11, 17).trim()).append("\n");
						text.append("Version: ").append(responseInfoString.substring(17, 20).trim());
						
						JOptionPane.showMessageDialog(DialogSDI12Configuration.this, text.toString(), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
					}
					else if (response != null && response.getCommandID() == 241)
					{
						JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("operationfail"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
					}
					else
					{
						JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("operationfail"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
					}
				}
				else
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_addressrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Save sensor information on remote system
	 */
	private void actionSaveSensors()
	{
		// Replaces the device's whole sensor list: a delete answered with 240 must come before any
		// row is written. A row that fails to save shows its own dialog and clears success while
		// the loop goes on, so a partial save skips the reload and the final success message.
		Character sensorID = null;
		Object sensorObject = null;
		SerialSensorConfigurationMessage response;
		String command;
		boolean success;
		
		if (sensor != null)
		{
			SerialSensorSDI12IO sdi12io = new SerialSensorSDI12IO(sensor, 1);
			/*
			 * First, clear all sensor information
			 */
			response = sdi12io.deleteSensorInfo();
			success = true;

			if (response != null && response.getCommandID() == 240)
			{
				/*
				 * Save new sensors
				 */
				for (int i = 0; i < 10; i++)
				{
					sensorObject = comboSensorID[i].getSelectedItem();
					
					if (sensorObject instanceof CharacterWrapper)
					{
						sensorID = ((CharacterWrapper) sensorObject).value;
						
						// Rows left at N/A are not sent, so after the delete the device holds only
						// the addressed rows.
						if (sensorID.equals((char) 0) == false) /* NA selected means this set of commands can be ignored */
						{
							command = textfieldMeasurementCommand[i].getText();
							
							response = sdi12io.setSensorInfo(sensorID, command);
							
							if (response != null && response.getCommandID() == 240)
							{
								// Saved successfully
							}
							else if (response != null && response.getCommandID() == 241)
							{
								JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.format("sdi12dialog_errorwhilesavinginfo", new String[] { sensorID.toString() }) + "\n" + Translation.get("command") + ": " + command, Translation.get("error"), JOptionPane.ERROR_MESSAGE);
								success = false;
							}
							else
							{
								JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.format("sdi12dialog_errorwhilesavinginfo", new String[] { sensorID.toString() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
								success = false;
							}
						}
					}		
				}
				
				if (success)
				{
					// Reloading rereads addresses and commands, so the screen shows what the
					// device stored rather than what was typed.
					this.actionReloadSensors();
					
					/*
					 * Reload measurement map because sensor info has been
					 * reset (and saved again)
					 */
					this.actionReloadMeasurementMap();
					
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else if (response != null && response.getCommandID() == 241)
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhileclearing"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhileclearing"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void actionSaveMeasurementMap()
	{
		SerialSensorConfigurationMessage response;
		Character sensorID = null;
		Character number = null;
		StringBuilder mappings = new StringBuilder();
		
		if (sensor != null)
		{
			for (int i = 0; i < 10; i++)
			{
				sensorID = ((CharacterWrapper) comboMappingSensorID[i].getSelectedItem()).value;
				
				if (sensorID.equals((char) 0) == false) /* NA selected means zero(!) */
				{
					number = ((CharacterNumericWrapper) comboMeasurementNumber[i].getSelectedItem()).value;
					
					mappings.append(sensorID).append(number);
				}
				else
				{
					mappings.append((char) 0).append((char) 0); /* char 0 = NA */
				}			
			}
			
			response = new SerialSensorSDI12IO(sensor, 1).setMeasurementMap(mappings.toString());
			
			// On 240 the map is read back so the rows show what the device stored.
			if (response != null && response.getCommandID() == 240)
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("operationsuccessful"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
				
				/*
				 * Reload measurement map
				 */
				this.actionReloadMeasurementMap();
			}
			else if (response != null && response.getCommandID() == 241)
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhilesavingmappings"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhilesavingmappings"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void actionSetSensorConnectionStatus(int index, boolean silent)
	{
		// silent only affects the not-connected warning; with no connection the row's link keeps
		// whatever it showed before.
		Character sensorID;
		Object sensorObject = null;
		SerialSensorConfigurationMessage response;
		
		if (sensor != null)
		{
			sensorObject = comboSensorID[index].getSelectedItem();
			
			if (sensorObject instanceof CharacterWrapper)
			{
				sensorID = ((CharacterWrapper) sensorObject).value;
				
				if (sensorID.equals((char) 0) == false)
				{
					// "a!" is the SDI-12 acknowledge-active command. A reply with command ID 160
					// marks the row OK in dark green, and anything else resets it to a red "?". An
					// N/A selection also resets the link to a red "?".
					response = new SerialSensorSDI12IO(sensor, 1).sendSDI12Message(sensorID.toString() + "!");
					
					if (response != null && response.getCommandID() == 160)
					{
						linkConnection[index].setText(Translation.get("ok"));
						linkConnection[index].setForeground(MyColor.DARK_GREEN);
						
					}
					else
					{
						linkConnection[index].setText("?");
						linkConnection[index].setForeground(Color.RED);
					}
				}
				else
				{
					linkConnection[index].setText("?");
					linkConnection[index].setForeground(Color.RED);
				}
			}
		}
		else
		{
			if (silent == false)
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	private void listPorts()
	{
		// The translated "none" entry comes first and is selected by default, so connecting
		// without choosing a port takes the quiet branch of actionConnect; if listing throws, only
		// that entry remains.
		comboPorts.removeAllItems();
		comboPorts.addItem(Translation.get("none"));
		
		try
		{
			for (String port :  ConnectionSerialPort.listSerialPorts())
			{
				comboPorts.addItem(port);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Based on the connection status, the control
	 * enable statusses are set.
	 */
	private void setConnected(boolean connected)
	{
		// Toggles only the controls that need a link; the port combo and the change button stay
		// usable. Row controls and the two save buttons are driven by
		// actionUpdateDeviceTypeControls, which runs with 0 on disconnect so a stale device type
		// cannot leave rows enabled.
		labelConnectionStatus.setText(connected ? "(open)" : "(closed)");
		labelConnectionStatus.setForeground(connected ? MyColor.DARK_GREEN : MyColor.DARK_RED);
		
		buttonBusDebugOff.setEnabled(connected);
		buttonBusDebugOn.setEnabled(connected);
		buttonSendSDI12.setEnabled(connected);
		buttonSaveDeviceType.setEnabled(connected);
		
		textfieldSDISend.setEnabled(connected);
		
		comboDeviceType.setEnabled(connected);
		
		if (connected == false)
		{
			this.comboDeviceType.setSelectedItem(SerialSensorSDI12DeviceType.UNDEFINED);
			
			this.actionUpdateDeviceTypeControls(0);
		}
	}
	
	private void actionUpdateDeviceTypeControls(int channelCount)
	{
		// Row i is enabled only when i < channelCount, so 5 enables indices 0 to 4 (shown as rows
		// 1 to 5), and 0 disables every row and both save buttons.
		for (int i = 0; i < 10; i++)
		{
			comboSensorID[i].setEnabled(i < channelCount);
			textfieldMeasurementCommand[i].setEnabled(i < channelCount);
			
			comboMappingSensorID[i].setEnabled(i < channelCount);
			comboMeasurementNumber[i].setEnabled(i < channelCount);
			
			linkConnection[i].setEnabled(i < channelCount);
			linkInfo[i].setEnabled(i < channelCount);
		}
		
		buttonSaveMeasurements.setEnabled(channelCount > 0);
		buttonSaveSensors.setEnabled(channelCount > 0);
	}
	
	/**
	 * Get currently configured sensor IDs from bridge
	 * @param silent: If true, no error message is displayed
	 * @return	A vector containing the sensor IDs as CharacterWrapper objects
	 */
	private Vector<CharacterWrapper> getConfiguredSensorIDs(boolean silent)
	{
		// When connected, reply 144 gives the non-zero characters of the reply in order, so '0',
		// char 0, '3' gives ['0', '3']; any other reply gives an empty vector. When disconnected
		// it gives one N/A entry, which is what init puts in each mapping row.
		Vector<CharacterWrapper> sensorIDs = new Vector<CharacterWrapper>();
		SerialSensorConfigurationMessage response;
		String sensorIDsString;
		Character sensorID;
		
		if (sensor != null)
		{
			response = new SerialSensorSDI12IO(sensor, 1).getSensorIDs();
			
			if (response != null && response.getCommandID() == 144)
			{
				sensorIDsString = response.parameterDataToString(true);

				for (int i = 0; i < sensorIDsString.length(); i++)
				{
					sensorID = sensorIDsString.charAt(i);
					// non-zero means unequal to N/A
					if (sensorID.equals((char) 0) == false)
					{
						sensorIDs.add(new CharacterWrapper(sensorID));
					}
				}
			}
			else if (response != null && response.getCommandID() == 241)
			{
				if (silent == false)
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhilepolling"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
			}
			else
			{
				if (silent == false)
				{
					JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_errorwhilepolling"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		else
		{
			sensorIDs.add(new CharacterWrapper((char) 0));
			
			if (silent == false)
			{
				JOptionPane.showMessageDialog(DialogSDI12Configuration.this, Translation.get("sdi12dialog_connectionrequired"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
			}
		}
		
		return sensorIDs;
	}
	
	/**
	 * Get all possible sensor IDs
	 */
	private static Vector<CharacterWrapper> getPossibleSensorIDs(boolean onlyDigits)
	{
		// The list starts with N/A (char 0) and then '0' to '9', 11 entries; with onlyDigits false
		// it adds 'a' to 'z' and 'A' to 'Z', for 63 entries. Each call builds new wrappers, so
		// every combo gets its own objects.
		Vector<CharacterWrapper> sensorIDs = new Vector<CharacterWrapper>();
		char sensorID;
		
		sensorIDs.add(new CharacterWrapper((char) 0));
		
		for (sensorID = '0'; sensorID <= '9'; sensorID++)
		{
			sensorIDs.add(new CharacterWrapper(sensorID));
		}
		
		if (onlyDigits == false)
		{
			for (sensorID = 'a'; sensorID <= 'z'; sensorID++)
			{
				sensorIDs.add(new CharacterWrapper(sensorID));
			}
			for (sensorID = 'A'; sensorID <= 'Z'; sensorID++)
			{
				sensorIDs.add(new CharacterWrapper(sensorID));
			}
		}
		return sensorIDs;
	}
	
	private Vector<CharacterNumericWrapper> getMeasurementIndices()
	{
		Vector<CharacterNumericWrapper> v = new Vector<CharacterNumericWrapper>();
		char c;
		
		// Yields 20 entries holding the values 1 through 20 as character codes, not the digit
		// characters.
		for (c = 0x01; c <= 0x14; c++)
		{
			v.add(new CharacterNumericWrapper(c));
		}
		
		return v;
	}
	
	/**
	 * Append string to bus debugging field, truncate automatically if necessary
	 * @param inputString	String to append to bus debugging field
	 * @throws IllegalAccessError Thrown when not called from the Event Dispatch Thread
	 * 
	 */
	public void appendToBusDebug(String inputString) throws IllegalAccessError
	{
		// Must run on the event thread and throws IllegalAccessError otherwise, so code on other
		// threads has to post through invokeLater. Null text or a missing area is ignored.
		if (SwingUtilities.isEventDispatchThread())
		{			
			if (taBusDebugging != null && inputString != null)
			{
				if (taBusDebugging.getText().length() + inputString.length() > MAX_LENGTH_BUS_DEBUG)
				{
					/*
					 * Drop the oldest text: the length of the incoming string plus 1 kB
					 */
					taBusDebugging.setText(taBusDebugging.getText().substring(1024 + inputString.length()));
				}
				// append incoming string
				taBusDebugging.append(inputString);
			}
		}
		else
		{
			throw new IllegalAccessError();
		}
	}
	
	/**
	 * Clean bus debugger field
	 * @throws IllegalAccessError Thrown when not called from the Event Dispatch Thread
	 */
	public void cleanBusDebug() throws IllegalAccessError
	{
		// Follows the same event-thread rule as appendToBusDebug; it only empties the local text
		// area and sends nothing to the device.
		if (SwingUtilities.isEventDispatchThread())
		{
			if (taBusDebugging != null)
			{
				taBusDebugging.setText("");
			}
		}
		else
		{
			throw new IllegalAccessError();
		}
	}
	
	public static void showDialog()
	{
		// Creates the window lazily: the first call builds it and later calls reuse it until
		// dispose clears instance. Each call re-centres the window over the main window and shows
		// it.
		if (instance == null)
		{
			instance = new DialogSDI12Configuration();
		}
		instance.setLocationRelativeTo(SensorGraph.getSensorGraph());
		instance.setVisible(true);
	}
	
	public static DialogSDI12Configuration getDialog()
	{
		// Returns null when no window is open, so callers such as those feeding appendToBusDebug
		// need to check for null first.
		return instance;
	}
}
