/*
 * Presents the application's configuration as a tabbed Swing dialog covering general, logging,
 * e-mail, SMS, alarm, backup and Modbus options. It reads values from the application settings and
 * the per-user Settings store into the controls, and writes them back on Save or Apply. The
 * constructor builds every component through initGUI and its tab helpers, fills the controls
 * through loadSettings, and only then attaches the listeners that enable Save and Apply, so
 * loading does not mark the dialog as changed. Buttons and toggling controls report to
 * actionPerformed, which dispatches on the event source, while helper methods keep dependent
 * fields enabled in step with their checkbox or radio button. While open, the dialog is registered
 * as a network event listener that refreshes the last-backup label, and dispose unregisters it.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWNumericTextField;
import nl.solvotra.swing.JWSeparator;
import nl.solvotra.swing.MyJButtonClose;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.alert.email.EmailSecurity;
import nl.solvotra.wisensys.sensorgraph.alert.email.EmailSender;
import nl.solvotra.wisensys.sensorgraph.alert.sms.SMSManager;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;
import nl.solvotra.wisensys.sensorgraph.database.DatabaseConnectionMode;
import nl.solvotra.wisensys.sensorgraph.database.DatabaseEmbeddedDriver;
import nl.solvotra.wisensys.sensorgraph.database.DatabaseExternalDriver;
import nl.solvotra.wisensys.sensorgraph.database.backup.DatabaseBackupDispatcher;
import nl.solvotra.wisensys.sensorgraph.modbus.ModbusSlaveTCPIP;

/**
 * The DialogSettings is a dialog that is shown when the configuration button is clicked.
 */
@SuppressWarnings("serial")
public class DialogSettings extends JWDialog implements ActionListener, SensorGraphListener {
	/**
	 * An array containing the mobile phone baud rates from a low to high speed.
	 */
	private static final String BAUDRATES[] = { "110", "300", "600", "1200", "2400", "4800", "9600", "14400", "19200", "28800", "38400", "57600", "115200", "230400" };

	/**
	 * The general button save and positive action.
	 */
	private JButton btSave;

	/**
	 * The general button apply and positive action.
	 */
	private JButton btApply;

	/**
	 * The general log directory selection button.
	 */
	private JButton btSelectLogDirectory;

	/**
	 * The general button to send a testmail.
	 */
	private JButton btSendTestEmail;

	/**
	 * The sms tab button to send a test message.
	 */
	private JButton btSendTestMessage;

	/**
	 * The general button close and cancel action.
	 */
	private JButton btClose;

	/**
	 * The general selection button to select the path to which the database backups will be stored.
	 */
	private JButton btSelectDatabaseBackupDirectory;

	/**
	 * The general selection button to select the path to which the XML reports will be stored.
	 */
	private JButton btSelectXMLDirectory;

	/**
	 * The backup tab button to generate a database backup.
	 */
	private JButton btCreateDatabaseBackup;

	/**
	 * The backup tab button to restore an existing backup.
	 */
	private JButton btRestoreDatabaseBackup;

	/**
	 * The general sensorgraph languages dropdownbox.
	 */
	private JComboBox<SensorGraphLocale> cbLocales;

	/**
	 * The logging tab database mode dropdownbox.
	 */
	private JComboBox<DatabaseConnectionMode> cbLogMode;

	/**
	 * The general real-time-clock synchronisation mode dropdownbox.
	 */
	private JComboBox<SettingAutoSyncRTC> cbRTCSyncMode;

	/**
	 * The sms tab mobile baud rate dropdownbox.
	 */
	private JComboBox<Object> cbMobileBaudRate;

	/**
	 * The sms tab mobile port dropdownbox.
	 */
	private JComboBox<Object> cbMobilePort;

	/**
	 * The email tab mail security mode dropdownbox.
	 */
	private JComboBox<EmailSecurity> cbEmailSecurity;

	/**
	 * The general CSV decimal separator dropdownbox.
	 */
	private JComboBox<LogReaderDecimalSeparator> cbCSVDecimalSeparator;

	/**
	 * The general CSV column separator dropdownbox.
	 */
	private JComboBox<LogReaderColumnSeparator> cbCSVColumnSeparator;

	/**
	 * The general CSV field encloser dropdownbox.
	 */
	private JComboBox<LogReaderFieldEncloser> cbCSVFieldEncloser;

	/**
	 * The logging tab external database dropdownbox.
	 */
	private JComboBox<DatabaseExternalDriver> cbExternalDatabase;

	/**
	 * The modbus tab modbus serial slave address dropdownbox.
	 */
	private JComboBox<Object> cbModbusSerialAddress;

	/**
	 * The modbus tab modbus serial slave COM port dropdownbox.
	 */
	private JComboBox<Object> cbModbusSerialCOMPort;

	/**
	 * The backup tab hour part of the daily backup time dropdownbox.
	 */
	private JComboBox<Object> cbDatabaseBackupHour;

	/**
	 * The backup tab minute part of the daily backup time dropdownbox.
	 */
	private JComboBox<Object> cbDatabaseBackupMinute;

	/**
	 * The alarm tab general alarm e-mail checkbox.
	 */
	private JCheckBox cGeneralAlarmEmail;

	/**
	 * The alarm tab general alarm popupbox checkbox.
	 */
	private JCheckBox cGeneralAlarmPopup;

	/**
	 * The alarm tab general alarm SMS checkbox.
	 */
	private JCheckBox cGeneralAlarmSMS;

	/**
	 * The general start minimized checkbox.
	 */
	private JCheckBox cStartMinimized;

	/**
	 * The general automatic login checkbox.
	 */
	private JCheckBox cAutoLogin;

	/**
	 * The general autodetection checkbox.
	 */
	private JCheckBox cAutoDetect;

	/**
	 * The general autosync checkbox.
	 */
	private JCheckBox cAutoSync;

	/**
	 * The email tab SMTP server authentication checkbox.
	 */
	private JCheckBox cSMTPAuth;

	/**
	 * The general after reconnecting to a device sensor settings reset checkbox.
	 */
	private JCheckBox cAutoResetSensorSettings;

	/**
	 * The general automatic export XML report checkbox.
	 */
	private JCheckBox cAutoFullStatusReportXML;

	/**
	 * The backup tab automatic daily database backup checkbox.
	 */
	private JCheckBox cDatabaseBackupEnabled;

	/**
	 * The modbus tab TCP/IP slave enabled checkbox.
	 */
	private JCheckBox cModbusTCPIPSlaveEnabled;

	/**
	 * The modbus tab serial slave enabled checkbox.
	 */
	private JCheckBox cModbusSerialSlaveEnabled;

	/**
	 * The alarm tab device alarm notification checkbox.
	 */
	private JCheckBox cNotificationOnDeviceAlarms;

	/**
	 * The alarm tab sensor alarm notification checkbox.
	 */
	private JCheckBox cNotificationOnSensorAlarms;

	/**
	 * The alarm tab device alarm sound checkbox.
	 */
	private JCheckBox cSoundOnDeviceAlarms;

	/**
	 * The alarm tab sensor alarm sound checkbox.
	 */
	private JCheckBox cSoundOnSensorAlarms;

	/**
	 * The general fill graphs after load checkbox.
	 */
	private JCheckBox cFillGraphsAfterLoad;

	/**
	 * The logging tab use built-in database radiobutton.
	 */
	private JRadioButton rUseBuiltIn;

	/**
	 * The logging tab use external database radiobutton.
	 */
	private JRadioButton rUseMySQL;

	/**
	 * The email tab senders e-mail address textbox.
	 */
	private JTextField tfEmailAddress;

	/**
	 * The alarm tab general alarm e-mail address textbox.
	 */
	private JTextField tfGeneralAlarmEmail;

	/**
	 * The alarm tab general alarm SMS number textbox.
	 */
	private JTextField tfGeneralAlarmSMS;

	/**
	 * The logging tab data logging path textbox.
	 */
	private JTextField tfLogDirectory;

	/**
	 * The general export XML directory textbox.
	 */
	private JTextField tfStatusXMLDirectory;

	/**
	 * The logging tab data logging database server hostname textbox.
	 */
	private JTextField tfLogHost;

	/**
	 * The email tab SMTP mailserver hostname textbox.
	 */
	private JTextField tfMailServer;

	/**
	 * The sms tab test message mobile phone number textbox.
	 */
	private JTextField tfMobilePhoneNumber;

	/**
	 * The email tab test e-mail address textbox.
	 */
	private JTextField tfTestEmail;

	/**
	 * The logging tab MySQL server hostname textbox.
	 */
	private JTextField tfMySQLHost;

	/**
	 * The logging tab MySQL user textbox.
	 */
	private JTextField tfMySQLUser;

	/**
	 * The logging tab MySQL database textbox.
	 */
	private JTextField tfMySQLDatabase;

	/**
	 * The email tab SMTP authentication username textbox.
	 */
	private JTextField tfSMTPUser;

	/**
	 * The backup tab database backup path textbox.
	 */
	private JTextField tfDatabaseBackupPath;

	/**
	 * The email tab SMTP port textbox.
	 */
	private JWNumericTextField tfMailPort;

	/**
	 * The logging tab MySQL server port textbox.
	 */
	private JWNumericTextField tfMySQLPort;

	/**
	 * The modbus tab TCP/IP port textbox.
	 */
	private JWNumericTextField tfModbusTCPIPPort;

	/**
	 * The logging tab MySQL password textbox.
	 */
	private JPasswordField tfMySQLPassword;

	/**
	 * The email tab SMTP authentication password textbox.
	 */
	private JPasswordField tfSMTPPassword;

	/**
	 * The main JTabbedPane container for all panels.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * The panel containing the settings for the built-in database.
	 */
	private JPanel panelDatabaseSettingsBuiltIn;

	/**
	 * The panel containing the settings for MySQL.
	 */
	private JPanel panelDatabaseSettingsMySQL;

	/**
	 * The general panel containing the SMTP settings.
	 */
	private JPanel panelEmailSettings;

	/**
	 * The panel containing the minimal SMTP settings.
	 */
	private JPanel panelEmailSettingsEmailSettings;

	/**
	 * The panel containing the advanced SMTP settings.
	 */
	private JPanel panelEmailSettingsAdvancedSMTPSettings;

	/**
	 * The panel to send a test e-mail with the current settings.
	 */
	private JPanel panelEmailSettingsTest;

	/**
	 * The general panel containing the alarms.
	 */
	private JPanel panelGeneralAlarmSettings;

	/**
	 * The alarms panel containing the other alarm settings.
	 */
	private JPanel panelGeneralAlarmSettingsSettings;

	/**
	 * The alarms panel containing the settings regarding sensor alarms.
	 */
	private JPanel panelGeneralAlarmSettingsSensorAlarms;

	/**
	 * The general panel containing the look and feel.
	 */
	private JPanel panelLookAndFeel;

	/**
	 * The general panel containing the launch and login settings.
	 */
	private JPanel panelLookAndFeelStartup;

	/**
	 * The general panel containing the other settings.
	 */
	private JPanel panelLookAndFeelOther;

	/**
	 * The general panel containing the overall settings.
	 */
	private JPanel panelSettings;

	/**
	 * The general panel containing the SMS settings.
	 */
	private JPanel panelSMSSettings;

	/**
	 * The panel containing the minimal SMS settings.
	 */
	private JPanel panelSMSSettingsSMSSettings;

	/**
	 * The panel to send a test SMS with the current settings.
	 */
	private JPanel panelSMSSettingsTest;

	/**
	 * The panel containing the current locale of the application and the possibility to change the application locale.
	 */
	private JPanel panelLocaleLocale;

	/**
	 * The backup panel containing the options for the database backup and restore.
	 */
	private JPanel panelBackup;

	/**
	 * The backup panel containing the options for the scheduled database backup and restore.
	 */
	private JPanel panelBackupDatabase;

	/**
	 * The modbus panel containing the TCP-IP and serial communication settings.
	 */
	private JPanel panelModbus;

	/**
	 * The modbus panel containing TCP-IP settings.
	 */
	private JPanel panelModbusTCPIPSlave;

	/**
	 * The modbus panel containing serial settings.
	 */
	private JPanel panelModbusSerialSlave;

	/**
	 * The backup tab label showing the time of the latest successful database backup.
	 */
	private JLabel lbLastSuccessfullBackup;

	/**
	 * Constructor.
	 */
	public DialogSettings() {
		// The main SensorGraph window is the owner here; initGUI later centres the dialog on the
		// same window once it is packed.
		super(SensorGraph.getSensorGraph(), true);
		// initGUI must run first: it creates every component that the following steps fill or
		// wire, and it registers this dialog as a network listener, which dispose later removes.
		initGUI();
		// The baud rates are added after initGUI has created the empty combo box and before
		// loadSettings, so the stored rate string can be matched against them; adding the first
		// item to the empty box selects "110", which stays selected when the stored value matches
		// none of them.
		for (String item : BAUDRATES) {
			cbMobileBaudRate.addItem(item);
		}
		// Loading runs before configureUserInputMonitor attaches the change listeners, so the
		// combo selections made while loading do not enable Save and Apply.
		loadSettings();
		// Attaches the change-tracking listeners and ends by disabling Save and Apply, so the
		// dialog opens showing no pending changes.
		configureUserInputMonitor();
		// The label text is set through invokeLater, so it appears once the queued event runs on
		// the event dispatch thread.
		actionReloadLastDatabaseBackup();
		// Shown last, after every control holds its loaded value and all listeners are in place.
		setVisible(true);
	}

	/**
	 * Called when an {@linkplain ActionEvent} takes place in the DialogSettings.
	 * @param event All interaction with this DialogSettings are handled in this method.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Dispatch compares the event source by identity against each known control; a source that
		// matches none of the branches falls through and does nothing here.
		if (event.getSource() == btSave) {
			// Save and Apply share actionSave; the flag only decides whether the dialog closes
			// after a successful save, and both leave the dialog open when the backup path check
			// fails.
			actionSave(true);
		} else if (event.getSource() == btApply) {
			actionSave(false);
		} else if (event.getSource() == btSelectLogDirectory) {
			showLogDirectoryChooser();
		} else if (event.getSource() == btSelectXMLDirectory) {
			showXMLDirectoryChooser();
		} else if (event.getSource() == cAutoFullStatusReportXML) {
			// The user-input changes on JCheckbox events; we need this thread to correctly configure the fields.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					toggleAutXMLStatus();
				}
			});
		} else if (event.getSource() == btSendTestMessage) {
			// sendTestMessage returns without any message when the phone number field is empty.
			sendTestMessage();
		} else if (event.getSource() == btSendTestEmail) {
			sendTestEmail();
		} else if (event.getSource() == rUseBuiltIn) {
			// The user-input changes on JRadioButton events; we need this thread to correctly configure the fields.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					toggleDatabaseFields();
				}
			});
		} else if (event.getSource() == rUseMySQL) {
			// The user-input changes on JRadioButton events; we need this thread to correctly configure the fields.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					toggleDatabaseFields();
				}
			});
		} else if (event.getSource() == cSMTPAuth) {

			// The user-input changes on JCheckbox events; we need this thread to correctly configure the fields.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					toggleSMTPAuthenticationFields();
				}
			});

		} else if (event.getSource() == btClose) {

			// Close writes nothing, so unsaved edits are discarded; dispose also unregisters the
			// network listener.
			actionClose();

		} else if (event.getSource() == btSelectDatabaseBackupDirectory) {

			showDatabaseBackupPathChooser();

		} else if (event.getSource() == cDatabaseBackupEnabled) {

			// The user-input changes on JCheckbox events;
			// we need this thread to correctly configure the fields.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					toggleDatabaseBackupFields();
				}
			});

		} else if (event.getSource() == btCreateDatabaseBackup) {

			// Creating a backup asks for confirmation and checks the path before handing the work
			// to a background executor.
			actionCreateBackup();

		} else if (event.getSource() == btRestoreDatabaseBackup) {

			// Restore only shows instructions in a message box; no data is changed from this
			// dialog.
			actionRestoreBackup();

		} else if (event.getSource() == cModbusTCPIPSlaveEnabled) {

			// The user-input changes on JCheckbox events;
			// we need this thread to correctly configure the fields.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					toggleModbusTCPIPFields();
				}
			});

		} else if (event.getSource() == cModbusSerialSlaveEnabled) {

			// The user-input changes on JCheckbox events;
			// we need this thread to correctly configure the fields.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					toggleModbusSerialFields();
				}
			});

		}

	}

	/**
	 * This method is called when the close button is clicked.
	 */
	private void actionClose() {
		// dispose rather than setVisible(false) is needed here so the overridden dispose removes
		// this dialog from the network listeners.
		dispose();
	}

	/**
	 *
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose() {
		// The listener is removed before the window is torn down, so a backup event arriving
		// afterwards does not reach this dialog and its label.
		SensorGraph.getNetwork().removeSensorGraphEventListener(this);
		super.dispose();
	}

	/**
	 * This method is called when any of the save and apply buttons are clicked.
	 */
	private void actionSave(boolean closeAfterSave) {
		// Only the backup path is validated before saving; ports and other numeric fields are
		// corrected with fallbacks inside saveSettings instead of rejecting the save. The check
		// passes at once when daily backups are off.
		if (!checkDatabaseBackupPath(tfDatabaseBackupPath.getText())) {
			JOptionPane.showMessageDialog(this, "You enabled daily database backups or want to perform a manual database backup.\nMake sure to select a valid database backup path which is writable.", "Invalid database backup path", JOptionPane.ERROR_MESSAGE);
		} else {
			// saveSettings ends with loadSettings, whose combo selections fire the change listener
			// that is attached by now and re-enable Save and Apply, so the disabling below must
			// come after it.
			saveSettings();
			btSave.setEnabled(false);
			btApply.setEnabled(false);

			if (closeAfterSave) {
				// Closing goes through dispose so the network listener is removed as well.
				dispose();
			}
		}
	}

	/**
	 * Checks if the database backup path is valid and not an empty String or null.
	 * @param path The string to verify as path.
	 */
	private boolean checkDatabaseBackupPath(final String path) {
		// Starts false, so every branch that does not prove the path usable rejects it.
		boolean valid = false;

		// The path matters only when daily backups are ticked; with the checkbox off, any text,
		// including an empty field, counts as valid, and actionCreateBackup follows the same rule.
		if (cDatabaseBackupEnabled.isSelected()) {
			// A null or empty path fails without touching the file system. For example, with
			// backups ticked and the field blank this returns false and actionSave shows the error
			// dialog.
			if (path != null && !path.isEmpty()) {
				File file = new File(path);

				// Both conditions are required. The path must be an existing directory that
				// File.canWrite reports as writable. A path that does not exist fails both checks.
				if (file.isDirectory() && file.canWrite()) {
					valid = true;
				}
			}
		} else {
			// If the backup is not enabled, assume the path to be valid.
			valid = true;
		}

		return valid;
	}

	/**
	 * Builds the GUI.
	 */
	private void initGUI() {
		// The width is held to at least 500 pixels; a minimum height of 0 leaves the height to
		// pack.
		setMinimumSize(new Dimension(500, 0));
		setResizable(false);
		// DISPOSE_ON_CLOSE makes the window close box call the overridden dispose, so the network
		// listener is removed on that path too.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(Translation.get("settingspanel_title"));
		// With fillx the tab pane and the button row stretch horizontally; the pack constraint
		// lets the layout resize the window to its preferred size.
		setLayout(new MigLayout("fillx, pack"));

		tabbedPane = new JTabbedPane();
		tabbedPane.setOpaque(false);

		// Save and Apply are created here but wired and disabled further down; they stay disabled
		// until a change listener or a directory chooser enables them.
		btSave = new MyJButtonSave();
		btApply = new JButton(Translation.get("apply"), WiSensysIcon.ACCEPT.getImageIcon());
		btSelectLogDirectory = new JButton();
		btSendTestEmail = new JButton();
		btSelectXMLDirectory = new JButton();
		btSelectXMLDirectory.addActionListener(this);
		btSelectXMLDirectory.setOpaque(false);
		btSelectXMLDirectory.setText(Translation.get("settingspanel_general_button_selectxmldirectory"));
		btSelectXMLDirectory.setIcon(WiSensysIcon.FOLDER_EXPLORE.getImageIcon());

		// The enum-backed combo boxes hold the enum constants themselves, so saveSettings can cast
		// getSelectedItem back to the enum and read its numeric field.
		cbEmailSecurity = new JComboBox<EmailSecurity>(EmailSecurity.values());
		cbLogMode = new JComboBox<DatabaseConnectionMode>(DatabaseConnectionMode.values());
		cbRTCSyncMode = new JComboBox<SettingAutoSyncRTC>(SettingAutoSyncRTC.values());
		cbExternalDatabase = new JComboBox<DatabaseExternalDriver>(DatabaseExternalDriver.values());
		cbCSVColumnSeparator = new JComboBox<LogReaderColumnSeparator>(LogReaderColumnSeparator.values());
		cbCSVDecimalSeparator = new JComboBox<LogReaderDecimalSeparator>(LogReaderDecimalSeparator.values());
		cbCSVFieldEncloser = new JComboBox<LogReaderFieldEncloser>(LogReaderFieldEncloser.values());
		// The locale box starts empty; setCountry clears and refills it every time loadSettings
		// runs.
		cbLocales = new JComboBox<SensorGraphLocale>();

		panelLookAndFeel = new JPanel();
		panelSettings = new JPanel();
		panelEmailSettings = new JPanel();
		tfEmailAddress = new JTextField();
		tfLogDirectory = new JTextField();
		tfStatusXMLDirectory = new JTextField();
		tfLogHost = new JTextField();
		tfMailServer = new JTextField();
		// Numeric fields are created in LONG mode; saveSettings reads them through getInteger
		// inside try blocks and falls back to a default port when that fails.
		tfMailPort = new JWNumericTextField(JWNumericTextField.LONG);
		tfTestEmail = new JTextField();
		cStartMinimized = new JCheckBox();
		cAutoLogin = new JCheckBox();
		cAutoDetect = new JCheckBox();
		cAutoSync = new JCheckBox(Translation.get("settingspanel_general_checkbox_autosyncsd"));
		cFillGraphsAfterLoad = new JCheckBox(Translation.get("settingspanel_general_checkbox_loadpastdata"));
		panelLocaleLocale = new JPanel();
		tfMySQLDatabase = new JTextField();
		tfMySQLHost = new JTextField();
		tfMySQLPassword = new JPasswordField();
		tfMySQLUser = new JTextField();
		tfMySQLPort = new JWNumericTextField(JWNumericTextField.LONG);

		// Both radio buttons report to this dialog, which then enables the matching group of
		// fields through toggleDatabaseFields.
		rUseBuiltIn = new JRadioButton(Translation.get("settingspanel_logging_label_usebuiltin"));
		rUseBuiltIn.addActionListener(this);
		rUseBuiltIn.setOpaque(false);
		rUseMySQL = new JRadioButton(Translation.get("settingspanel_logging_label_usemysql"));
		rUseMySQL.addActionListener(this);
		rUseMySQL.setOpaque(false);

		// The ButtonGroup makes the choice exclusive, and every path through loadSettings selects
		// one of the two; saveSettings treats anything other than the external button as built-in.
		ButtonGroup group = new ButtonGroup();
		group.add(rUseBuiltIn);
		group.add(rUseMySQL);

		btSave.addActionListener(this);
		// Save and Apply start disabled and are enabled only by the change listeners or the
		// directory choosers.
		btSave.setEnabled(false);
		btApply.addActionListener(this);
		btApply.setEnabled(false);
		// Close comes from MyJButtonClose and is later made the root pane's default button.
		btClose = new MyJButtonClose();
		btClose.addActionListener(this);
		btSelectLogDirectory.addActionListener(this);
		btSelectLogDirectory.setOpaque(false);
		btSelectLogDirectory.setText(Translation.get("settingspanel_logging_button_selectlogdirectory"));
		btSelectLogDirectory.setIcon(WiSensysIcon.FOLDER_EXPLORE.getImageIcon());

		btSendTestEmail.addActionListener(this);
		btSendTestEmail.setOpaque(false);
		btSendTestEmail.setText(Translation.get("settingspanel_email_button_sendtestemail"));
		cbLogMode.setOpaque(false);
		cbLogMode.setPreferredSize(new Dimension(100, 20));
		cbExternalDatabase.setOpaque(false);
		cbLocales.setOpaque(false);
		cbLocales.setPreferredSize(new Dimension(200, 20));

		tfEmailAddress.setColumns(20);
		tfEmailAddress.setText("");
		tfEmailAddress.setToolTipText(Translation.get("settingspanel_email_tooltip_emailaddress"));
		tfLogDirectory.setColumns(20);
		tfLogHost.setColumns(20);
		tfMailServer.setColumns(20);
		tfMailServer.setText("");
		tfMailServer.setToolTipText(Translation.get("settingspanel_email_tooltip_smtpserver"));
		tfMailPort.setColumns(4);
		// The mail port shows 25, the standard SMTP port, until loadSettings replaces it with the
		// stored value.
		tfMailPort.setText("25");
		tfMailPort.setToolTipText(Translation.get("settingspanel_email_tooltip_smtpport"));
		tfTestEmail.setColumns(20);
		tfTestEmail.setText("");
		tfStatusXMLDirectory.setColumns(20);

		cStartMinimized.setText(Translation.get("settingspanel_general_checkbox_startminimized"));
		cStartMinimized.setOpaque(false);
		// cStartMinimized reports to this dialog, but actionPerformed has no branch for it; its
		// clicks only enable Save and Apply through the change-tracking listener.
		cStartMinimized.addActionListener(this);

		cAutoLogin.setText(Translation.get("settingspanel_general_checkbox_autologin"));
		cAutoLogin.setOpaque(false);
		cAutoResetSensorSettings = new JCheckBox(Translation.get("settingspanel_general_other_resend"));
		cAutoResetSensorSettings.setOpaque(false);
		cAutoFullStatusReportXML = new JCheckBox(Translation.get("settingspanel_general_other_xmlreport"));
		cAutoFullStatusReportXML.setOpaque(false);
		// The XML report checkbox reports to this dialog so the directory field and its button are
		// enabled or disabled together with it.
		cAutoFullStatusReportXML.addActionListener(this);
		cAutoDetect.setOpaque(false);
		cAutoDetect.setText(Translation.get("settingspanel_general_label_autodetect"));
		cAutoSync.setOpaque(false);
		cFillGraphsAfterLoad.setOpaque(false);

		cSMTPAuth = new JCheckBox(Translation.get("settingspanel_email_checkbox_smtpauth"));
		// Ticking or unticking SMTP authentication enables or disables the user and password
		// fields through toggleSMTPAuthenticationFields.
		cSMTPAuth.addActionListener(this);
		cSMTPAuth.setOpaque(false);

		tfSMTPUser = new JTextField();
		tfSMTPPassword = new JPasswordField();

		panelLookAndFeel.setLayout(new MigLayout("fillx"));
		panelLookAndFeel.setOpaque(false);

		panelLookAndFeelStartup = new JPanel();
		panelLookAndFeelStartup.setLayout(new MigLayout("fillx"));
		panelLookAndFeelStartup.setOpaque(false);
		panelLookAndFeelStartup.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_general_border_startup")));
		panelLookAndFeelOther = new JPanel();
		panelLookAndFeelOther.setLayout(new MigLayout("fillx"));
		panelLookAndFeelOther.setOpaque(false);
		panelLookAndFeelOther.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_general_border_other")));

		panelSettings.setLayout(new MigLayout("fillx"));
		panelSettings.setOpaque(false);

		panelDatabaseSettingsBuiltIn = new JPanel();
		panelDatabaseSettingsBuiltIn.setLayout(new MigLayout("fillx"));
		panelDatabaseSettingsBuiltIn.setOpaque(false);
		panelDatabaseSettingsBuiltIn.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_logging_border_databasesettings")));
		panelDatabaseSettingsMySQL = new JPanel();
		panelDatabaseSettingsMySQL.setLayout(new MigLayout("fillx"));
		panelDatabaseSettingsMySQL.setOpaque(false);
		panelDatabaseSettingsMySQL.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_logging_border_mysql")));

		panelEmailSettings.setLayout(new MigLayout("fillx"));
		panelEmailSettings.setOpaque(false);
		panelEmailSettingsEmailSettings = new JPanel();
		panelEmailSettingsEmailSettings.setLayout(new MigLayout(""));
		panelEmailSettingsEmailSettings.setOpaque(false);
		panelEmailSettingsEmailSettings.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_email_border_emailsettings")));
		panelEmailSettingsAdvancedSMTPSettings = new JPanel();
		panelEmailSettingsAdvancedSMTPSettings.setLayout(new MigLayout("fillx"));
		panelEmailSettingsAdvancedSMTPSettings.setOpaque(false);
		panelEmailSettingsAdvancedSMTPSettings.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_email_border_advancedsmtpsettings")));
		panelEmailSettingsTest = new JPanel();
		panelEmailSettingsTest.setLayout(new MigLayout("fillx"));
		panelEmailSettingsTest.setOpaque(false);
		panelEmailSettingsTest.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_email_border_test")));

		panelLocaleLocale = new JPanel();
		panelLocaleLocale.setLayout(new MigLayout("fillx"));
		panelLocaleLocale.setOpaque(false);
		panelLocaleLocale.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_locale_border_language")));

		panelLookAndFeelStartup.add(cStartMinimized, "wrap");
		panelLookAndFeelStartup.add(cAutoLogin, "wrap");
		panelLookAndFeelStartup.add(cAutoDetect, "wrap");
		panelLookAndFeelStartup.add(cAutoSync, "wrap");
		panelLookAndFeelStartup.add(cFillGraphsAfterLoad, "wrap");

		panelLookAndFeelOther.add(cAutoResetSensorSettings, "wrap");
		panelLookAndFeelOther.add(cAutoFullStatusReportXML, "wrap");
		// The label, XML path field and select button share one row through span and split; the
		// path field is fixed at 260 pixels so a long path does not widen the dialog.
		panelLookAndFeelOther.add(new JLabel(Translation.get("configuration_label_exportpathxml") + ": "), "span, split");
		panelLookAndFeelOther.add(tfStatusXMLDirectory, "width 260px!");
		panelLookAndFeelOther.add(btSelectXMLDirectory, "wrap");
		panelLookAndFeelOther.add(cbRTCSyncMode, "wrap");

		panelLocaleLocale.add(new JLabel(Translation.get("settingspanel_locale_label_locale") + ":"), "");
		panelLocaleLocale.add(cbLocales, "pushx, wrap");
		// The empty labels fill the first column so the following controls line up under the
		// locale box rather than under the label column.
		panelLocaleLocale.add(new JLabel(), "");
		panelLocaleLocale.add(new JLabel("* = " + Translation.get("settingspanel_locale_label_translationavailable")), "wrap");
		panelLocaleLocale.add(new JWSeparator(), "span, growx, wrap");
		panelLocaleLocale.add(new JLabel(Translation.get("settingspanel_locale_label_csv") + ":"), "");
		panelLocaleLocale.add(new JLabel(Translation.get("settingspanel_locale_label_csvdecimalseparator")), "split");
		panelLocaleLocale.add(cbCSVDecimalSeparator, "wrap");
		panelLocaleLocale.add(new JLabel(""), "");
		panelLocaleLocale.add(new JLabel(Translation.get("settingspanel_locale_label_csvfieldseparator")), "split");
		panelLocaleLocale.add(cbCSVColumnSeparator, "wrap");
		panelLocaleLocale.add(new JLabel(""), "");
		panelLocaleLocale.add(new JLabel(Translation.get("settingspanel_locale_label_csvenclose")), "split");
		panelLocaleLocale.add(cbCSVFieldEncloser, "");

		// The General tab stacks the language and CSV panel, the startup panel and the
		// other-settings panel vertically, each spanning the full width.
		panelLookAndFeel.add(panelLocaleLocale, "growx, span, wrap");
		panelLookAndFeel.add(panelLookAndFeelStartup, "growx, span, wrap");
		panelLookAndFeel.add(panelLookAndFeelOther, "span, growx");

		// The built-in panel holds its radio button plus the directory, host and connection-mode
		// controls that toggleDatabaseFields enables only while that radio is selected.
		panelDatabaseSettingsBuiltIn.add(rUseBuiltIn, "span, wrap");
		panelDatabaseSettingsBuiltIn.add(new JLabel(Translation.get("settingspanel_logging_label_logdirectory")), "");
		panelDatabaseSettingsBuiltIn.add(tfLogDirectory, "growx, pushx, split, span");
		panelDatabaseSettingsBuiltIn.add(btSelectLogDirectory, "wrap");
		panelDatabaseSettingsBuiltIn.add(new JLabel(Translation.get("settingspanel_logging_label_host")), "");
		panelDatabaseSettingsBuiltIn.add(tfLogHost, "growx, wrap");
		panelDatabaseSettingsBuiltIn.add(new JLabel(Translation.get("settingspanel_logging_label_connectionmode") + ":"), "");
		panelDatabaseSettingsBuiltIn.add(cbLogMode, "");

		// The external panel mirrors the built-in one: its radio button heads the driver choice
		// and connection fields, which are enabled only while that radio is selected.
		panelDatabaseSettingsMySQL.add(rUseMySQL, "span, wrap");
		panelDatabaseSettingsMySQL.add(new JLabel(Translation.get("settingspanel_logging_label_database") + ":"), "");
		panelDatabaseSettingsMySQL.add(cbExternalDatabase, "wrap");
		panelDatabaseSettingsMySQL.add(new JLabel(Translation.get("settingspanel_logging_label_mysqlhost")), "");
		panelDatabaseSettingsMySQL.add(tfMySQLHost, "pushx, growx, wrap");
		panelDatabaseSettingsMySQL.add(new JLabel(Translation.get("settingspanel_logging_label_mysqlport")), "");
		panelDatabaseSettingsMySQL.add(tfMySQLPort, "width 100px!, wrap");
		panelDatabaseSettingsMySQL.add(new JLabel(Translation.get("settingspanel_logging_label_mysqluser")), "");
		panelDatabaseSettingsMySQL.add(tfMySQLUser, "pushx, growx, wrap");
		panelDatabaseSettingsMySQL.add(new JLabel(Translation.get("settingspanel_logging_label_mysqlpassword")), "");
		panelDatabaseSettingsMySQL.add(tfMySQLPassword, "pushx, growx, wrap");
		panelDatabaseSettingsMySQL.add(new JLabel(Translation.get("settingspanel_logging_label_mysqldatabase")), "");
		panelDatabaseSettingsMySQL.add(tfMySQLDatabase, "pushx, growx");

		panelSettings.add(panelDatabaseSettingsBuiltIn, "growx, wrap");
		panelSettings.add(panelDatabaseSettingsMySQL, "growx");

		panelEmailSettingsEmailSettings.add(new JLabel(Translation.get("settingspanel_email_label_smtpserver") + ":"), "");
		panelEmailSettingsEmailSettings.add(tfMailServer, "growx, pushx, wrap");
		panelEmailSettingsEmailSettings.add(new JLabel(Translation.get("settingspanel_email_label_fromemail") + ":"), "");
		panelEmailSettingsEmailSettings.add(tfEmailAddress, "pushx, growx");
		panelEmailSettingsAdvancedSMTPSettings.add(new JLabel(Translation.get("settingspanel_email_label_port") + ":"), "");
		panelEmailSettingsAdvancedSMTPSettings.add(tfMailPort, "width 100px!, pushx, wrap");
		panelEmailSettingsAdvancedSMTPSettings.add(new JLabel(Translation.get("settingspanel_email_label_smtpencryption") + ":"), "");
		panelEmailSettingsAdvancedSMTPSettings.add(cbEmailSecurity, "wrap");
		panelEmailSettingsAdvancedSMTPSettings.add(new JWSeparator(), "span, growx, wrap");
		panelEmailSettingsAdvancedSMTPSettings.add(cSMTPAuth, "span, wrap");
		panelEmailSettingsAdvancedSMTPSettings.add(new JLabel(Translation.get("settingspanel_email_label_smtpuser") + ":"), "");
		panelEmailSettingsAdvancedSMTPSettings.add(tfSMTPUser, "growx, pushx, wrap");
		panelEmailSettingsAdvancedSMTPSettings.add(new JLabel(Translation.get("settingspanel_email_label_smtppassword") + ":"), "");
		panelEmailSettingsAdvancedSMTPSettings.add(tfSMTPPassword, "growx, pushx");
		// The test panel text is formatted with the branding title and software version, the same
		// two values that sendTestEmail sends.
		panelEmailSettingsTest.add(new JLabel(Translation.format("settingspanel_email_label_test", new String[] { SensorGraphFlags.BRANDING.title, SensorGraphFlags.SOFTWARE_VERSION })), "span, wrap");
		panelEmailSettingsTest.add(new JLabel(Translation.get("settingspanel_email_label_testemail") + ":"), "");
		panelEmailSettingsTest.add(tfTestEmail, "pushx, growx, split, span");
		panelEmailSettingsTest.add(btSendTestEmail, "");

		panelEmailSettings.add(panelEmailSettingsEmailSettings, "growx, wrap");
		panelEmailSettings.add(panelEmailSettingsAdvancedSMTPSettings, "growx, wrap");
		panelEmailSettings.add(panelEmailSettingsTest, "growx");
		// The remaining tabs are built by helpers that create their own fields and assign their
		// panels; they must run before addTab below, which uses those panels.
		initSMSTab();
		initAlarmsTab();
		initBackupTab();
		initModbusTab();

		// The order of addTab calls is the order the user sees: General, Logging, E-mail, SMS,
		// Alarms, Backup, Modbus.
		tabbedPane.addTab(Translation.get("settingspanel_tab_general"), WiSensysIcon.COG.getImageIcon(), panelLookAndFeel);
		tabbedPane.addTab(Translation.get("settingspanel_tab_logging"), WiSensysIcon.DATABASE.getImageIcon(), panelSettings);
		tabbedPane.addTab(Translation.get("settingspanel_tab_email"), WiSensysIcon.EMAIL.getImageIcon(), panelEmailSettings);
		tabbedPane.addTab(Translation.get("settingspanel_tab_sms"), WiSensysIcon.COMMENT.getImageIcon(), panelSMSSettings);
		tabbedPane.addTab(Translation.get("settingspanel_tab_alarms"), WiSensysIcon.BELL.getImageIcon(), panelGeneralAlarmSettings);
		tabbedPane.addTab(Translation.get("settingspanel_tab_backup"), WiSensysIcon.DATABASE_SAVE.getImageIcon(), panelBackup);
		tabbedPane.addTab(Translation.get("modbus"), WiSensysIcon.CONNECT.getImageIcon(), panelModbus);

		// Port and address lists are filled before loadSettings runs, so stored selections can be
		// matched against the listed items; a stored item that is not in a list leaves the current
		// selection in place.
		reloadPortList();
		reloadModbusSerialPortList();
		reloadModbusSerialAddressList();

		// The empty label spans the row with growx and pushx, pushing Apply, Save and Close to the
		// right edge.
		add(tabbedPane, "grow, wrap");
		add(new JLabel(" "), "split, growx, pushx, span");
		add(btApply, "");
		add(btSave, "");
		add(btClose, "");

		// setCancelAction routes the dialog's cancel action to actionClose, the same path as the
		// Close button.
		setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				actionClose();
			}
		});

		// This registration is paired with the removal in dispose; while the dialog is open,
		// backup events refresh the last-backup label.
		SensorGraph.getNetwork().addSensorGraphEventListener(this);
		// Close is the default button, so Enter closes without saving when focus is on a control
		// that does not consume Enter; a text field with action listeners, which every text field
		// here gets, fires those listeners instead.
		getRootPane().setDefaultButton(btClose);

		// pack sizes the dialog after all tabs exist; centring on the main window must follow it
		// because it uses the final size.
		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
	}

	/**
	 * Builds the SMS tab.
	 */
	private void initSMSTab() {
		// The SMS tab has a settings panel with port and baud rate selectors and a test panel; the
		// constructor adds the baud rates and reloadPortList adds the ports.
		panelSMSSettings = new JPanel();
		panelSMSSettings.setLayout(new MigLayout("fillx"));
		panelSMSSettings.setOpaque(false);
		panelSMSSettingsSMSSettings = new JPanel();
		panelSMSSettingsSMSSettings.setLayout(new MigLayout("fillx"));
		panelSMSSettingsSMSSettings.setOpaque(false);
		panelSMSSettingsSMSSettings.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_sms_border_smssettings")));
		// Both combos are typed Object but hold plain strings, which saveSettings casts back to
		// String.
		cbMobilePort = new JComboBox<Object>();
		cbMobilePort.setOpaque(false);
		cbMobileBaudRate = new JComboBox<Object>();
		cbMobileBaudRate.setOpaque(false);

		panelSMSSettingsSMSSettings.add(new JLabel(Translation.get("settingspanel_sms_label_mobileport") + ":"), "");
		panelSMSSettingsSMSSettings.add(cbMobilePort, "pushx");
		panelSMSSettingsSMSSettings.add(new JLabel(Translation.get("settingspanel_sms_label_smsbaudrate") + ":"), "");
		panelSMSSettingsSMSSettings.add(cbMobileBaudRate, "pushx");

		panelSMSSettingsTest = new JPanel();
		panelSMSSettingsTest.setLayout(new MigLayout("fillx"));
		panelSMSSettingsTest.setOpaque(false);
		panelSMSSettingsTest.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_sms_border_test")));
		tfMobilePhoneNumber = new JTextField();
		tfMobilePhoneNumber.setColumns(20);
		tfMobilePhoneNumber.setText("");
		tfMobilePhoneNumber.setOpaque(false);
		btSendTestMessage = new JButton();
		btSendTestMessage.addActionListener(this);
		btSendTestMessage.setOpaque(false);
		btSendTestMessage.setText(Translation.get("settingspanel_sms_button_sendtestsms"));

		panelSMSSettingsTest.add(new JLabel(Translation.format("settingspanel_sms_label_test", new String[] { SensorGraphFlags.BRANDING.title, SensorGraphFlags.SOFTWARE_VERSION })), "span, wrap");
		panelSMSSettingsTest.add(new JLabel(Translation.get("settingspanel_sms_label_testsmsnumber") + ":"), "");
		panelSMSSettingsTest.add(tfMobilePhoneNumber, "growx, pushx, split, span");
		panelSMSSettingsTest.add(btSendTestMessage, "");
		panelSMSSettings.add(panelSMSSettingsSMSSettings, "growx, wrap");
		panelSMSSettings.add(panelSMSSettingsTest, "growx");
	}

	/**
	 * Builds the modbus tab.
	 */
	private void initModbusTab() {
		// The Modbus tab panel receives the TCP/IP slave panel and an explanatory HTML label below
		// it.
		panelModbus = new JPanel();
		panelModbus.setLayout(new MigLayout("fillx"));
		panelModbus.setOpaque(false);

		panelModbusTCPIPSlave = new JPanel();
		panelModbusTCPIPSlave.setLayout(new MigLayout("fillx"));
		panelModbusTCPIPSlave.setOpaque(false);
		panelModbusTCPIPSlave.setBorder(BorderFactory.createTitledBorder(Translation.get("modbustcpip")));
		cModbusTCPIPSlaveEnabled = new JCheckBox(Translation.get("settingspanel_modbustcpip_label_enable"));
		cModbusTCPIPSlaveEnabled.setOpaque(false);
		cModbusTCPIPSlaveEnabled.addActionListener(this);
		tfModbusTCPIPPort = new JWNumericTextField(JWNumericTextField.LONG);
		// 502 is the standard Modbus TCP port; the field starts disabled, and loadSettings sets
		// both its value and its enabled state through toggleModbusTCPIPFields.
		tfModbusTCPIPPort.setText(String.valueOf(502));
		tfModbusTCPIPPort.setEnabled(false);
		tfModbusTCPIPPort.setOpaque(false);

		panelModbusTCPIPSlave.add(cModbusTCPIPSlaveEnabled, "span, wrap");
		panelModbusTCPIPSlave.add(new JWSeparator(), "span, growx, wrap");
		panelModbusTCPIPSlave.add(new JLabel(Translation.get("settingspanel_modbustcpip_label_tcpport") + ": "), "span, split");
		panelModbusTCPIPSlave.add(tfModbusTCPIPPort, "width 60px!, wrap");

		panelModbusSerialSlave = new JPanel();
		panelModbusSerialSlave.setLayout(new MigLayout("fillx"));
		panelModbusSerialSlave.setOpaque(false);
		panelModbusSerialSlave.setBorder(BorderFactory.createTitledBorder(Translation.get("modbusrs232")));
		cModbusSerialSlaveEnabled = new JCheckBox(Translation.get("settingspanel_modbusserial_label_enable"));
		cModbusSerialSlaveEnabled.setOpaque(false);
		cModbusSerialSlaveEnabled.addActionListener(this);
		cbModbusSerialAddress = new JComboBox<Object>();
		cbModbusSerialAddress.setOpaque(false);
		cbModbusSerialCOMPort = new JComboBox<Object>();
		cbModbusSerialCOMPort.setOpaque(false);

		panelModbusSerialSlave.add(cModbusSerialSlaveEnabled, "span, wrap");
		panelModbusSerialSlave.add(new JWSeparator(), "span, growx, wrap");
		panelModbusSerialSlave.add(new JLabel(Translation.get("settingspanel_modbusserial_label_slaveunitid") + ": "), "span, split");
		panelModbusSerialSlave.add(cbModbusSerialAddress, "wrap");
		panelModbusSerialSlave.add(new JLabel(Translation.get("settingspanel_modbusserial_label_comport") + ": "), "span, split");
		panelModbusSerialSlave.add(cbModbusSerialCOMPort, "wrap");

		panelModbus.add(panelModbusTCPIPSlave, "span, growx, pushx, wrap");

		panelModbus.add(new JWLabelHTML(Translation.get("settingspanel_label_mutliplebases")), "span, growx");
	}

	/**
	 * Builds the backup tab.
	 */
	private void initBackupTab() {
		// The backup tab is one bordered panel with the daily schedule, backup path, last-backup
		// label and the manual create and restore buttons.
		panelBackup = new JPanel();
		panelBackup.setLayout(new MigLayout());
		panelBackup.setOpaque(false);

		panelBackupDatabase = new JPanel();
		panelBackupDatabase.setLayout(new MigLayout());
		panelBackupDatabase.setOpaque(false);
		panelBackupDatabase.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_backup_label_databasebackup")));

		cDatabaseBackupEnabled = new JCheckBox(Translation.get("settingspanel_backup_label_dailybackup"));
		cDatabaseBackupEnabled.setOpaque(false);
		cDatabaseBackupEnabled.addActionListener(this);

		// Hour and minute choices come from DialogReportEdit.getFormattedTimePart with counts 24
		// and 60; loadSettings selects by the stored string and saveSettings casts the selection
		// back to String, so the stored values must equal these items exactly.
		cbDatabaseBackupHour = new JComboBox<Object>(DialogReportEdit.getFormattedTimePart(24));
		cbDatabaseBackupMinute = new JComboBox<Object>(DialogReportEdit.getFormattedTimePart(60));
		tfDatabaseBackupPath = new JTextField();
		btSelectDatabaseBackupDirectory = new JButton();
		btSelectDatabaseBackupDirectory.addActionListener(this);
		btSelectDatabaseBackupDirectory.setOpaque(false);
		// The backup path button reuses the caption key of the log directory button.
		btSelectDatabaseBackupDirectory.setText(Translation.get("settingspanel_logging_button_selectlogdirectory"));
		btSelectDatabaseBackupDirectory.setIcon(WiSensysIcon.FOLDER_EXPLORE.getImageIcon());
		// The label starts with the "na" text and is replaced by actionReloadLastDatabaseBackup
		// once a positive backup timestamp exists.
		lbLastSuccessfullBackup = new JLabel(Translation.get("na"));
		btCreateDatabaseBackup = new JButton();
		btCreateDatabaseBackup.addActionListener(this);
		btCreateDatabaseBackup.setOpaque(false);
		btCreateDatabaseBackup.setText(Translation.get("dbmaintenancedialog_button_createbackup"));
		btCreateDatabaseBackup.setIcon(WiSensysIcon.DATABASE_SAVE.getImageIcon());

		btRestoreDatabaseBackup = new JButton();
		btRestoreDatabaseBackup.addActionListener(this);
		btRestoreDatabaseBackup.setOpaque(false);
		btRestoreDatabaseBackup.setText(Translation.get("dbmaintenancedialog_button_restorebackup"));
		btRestoreDatabaseBackup.setIcon(WiSensysIcon.DATABASE_EDIT.getImageIcon());

		panelBackupDatabase.add(cDatabaseBackupEnabled, "span, wrap");
		panelBackupDatabase.add(new JWSeparator(), "span, growx, wrap");
		panelBackupDatabase.add(new JLabel(Translation.get("settingspanel_backup_label_backuptime") + ": "), "");
		panelBackupDatabase.add(cbDatabaseBackupHour, "split, span");
		panelBackupDatabase.add(new JLabel(":"), "");
		panelBackupDatabase.add(cbDatabaseBackupMinute, "");
		panelBackupDatabase.add(new JLabel(" "), "growx, pushx, wrap");
		panelBackupDatabase.add(new JLabel(Translation.get("settingspanel_backup_label_backuppath") + ": "), "");
		panelBackupDatabase.add(tfDatabaseBackupPath, "split, span, growx, pushx");
		panelBackupDatabase.add(btSelectDatabaseBackupDirectory, "wrap");
		panelBackupDatabase.add(new JLabel(Translation.get("settingspanel_backup_label_lastsuccessful") + ":"), "split, span");
		panelBackupDatabase.add(lbLastSuccessfullBackup, "wrap");
		panelBackupDatabase.add(btCreateDatabaseBackup, "split, span");
		panelBackupDatabase.add(btRestoreDatabaseBackup, "wrap");
		panelBackupDatabase.add(new JLabel(" "), "span, wrap");
		panelBackupDatabase.add(new JWLabelHTML("* " + Translation.get("settingspanel_backup_label_onlyforbuiltin"), Color.GRAY), "span, growx, wrap");

		panelBackup.add(panelBackupDatabase, "span, growx, pushx, wrap");
	}

	/**
	 * Builds the alarms tab.
	 */
	private void initAlarmsTab() {
		// The alarms tab shows the sensor alarm options first, then the device and general alarm
		// options with their e-mail and SMS recipients.
		panelGeneralAlarmSettings = new JPanel();
		panelGeneralAlarmSettings.setLayout(new MigLayout("fillx"));
		panelGeneralAlarmSettings.setOpaque(false);

		panelGeneralAlarmSettingsSettings = new JPanel();
		panelGeneralAlarmSettingsSettings.setLayout(new MigLayout("fillx"));
		panelGeneralAlarmSettingsSettings.setOpaque(false);
		panelGeneralAlarmSettingsSettings.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_alarms_border_other")));
		tfGeneralAlarmEmail = new JTextField();
		tfGeneralAlarmEmail.setColumns(20);
		tfGeneralAlarmEmail.setOpaque(false);
		tfGeneralAlarmSMS = new JTextField();
		tfGeneralAlarmSMS.setColumns(20);
		tfGeneralAlarmSMS.setOpaque(false);
		cGeneralAlarmEmail = new JCheckBox();
		cGeneralAlarmEmail.setText(Translation.get("settingspanel_alarms_label_generalalarmemail"));
		cGeneralAlarmEmail.setOpaque(false);
		cGeneralAlarmPopup = new JCheckBox();
		cGeneralAlarmPopup.setText(Translation.get("settingspanel_alarms_label_generalalarmpopup"));
		cGeneralAlarmPopup.setOpaque(false);
		cGeneralAlarmSMS = new JCheckBox();
		cGeneralAlarmSMS.setText(Translation.get("settingspanel_alarms_label_generalalarmsms"));
		cGeneralAlarmSMS.setOpaque(false);
		// Device alarms and sensor alarms each get their own sound and notification checkboxes;
		// both pairs use the same caption keys, and only the enclosing titled border tells them
		// apart.
		cSoundOnDeviceAlarms = new JCheckBox();
		cSoundOnDeviceAlarms.setText(Translation.get("settingspanel_alarms_label_generalalarmsound"));
		cSoundOnDeviceAlarms.setOpaque(false);
		cNotificationOnDeviceAlarms = new JCheckBox();
		cNotificationOnDeviceAlarms.setText(Translation.get("settingspanel_alarms_label_generalalarmnotification"));
		cNotificationOnDeviceAlarms.setOpaque(false);

		panelGeneralAlarmSettingsSensorAlarms = new JPanel();
		panelGeneralAlarmSettingsSensorAlarms.setLayout(new MigLayout("fillx"));
		panelGeneralAlarmSettingsSensorAlarms.setOpaque(false);
		panelGeneralAlarmSettingsSensorAlarms.setBorder(BorderFactory.createTitledBorder(Translation.get("settingspanel_alarms_label_sensoralarms")));
		cSoundOnSensorAlarms = new JCheckBox();
		cSoundOnSensorAlarms.setText(Translation.get("settingspanel_alarms_label_generalalarmsound"));
		cSoundOnSensorAlarms.setOpaque(false);
		cNotificationOnSensorAlarms = new JCheckBox();
		cNotificationOnSensorAlarms.setText(Translation.get("settingspanel_alarms_label_generalalarmnotification"));
		cNotificationOnSensorAlarms.setOpaque(false);

		panelGeneralAlarmSettingsSensorAlarms.add(cNotificationOnSensorAlarms, "wrap");
		panelGeneralAlarmSettingsSensorAlarms.add(cSoundOnSensorAlarms, "wrap");
		panelGeneralAlarmSettingsSettings.add(cNotificationOnDeviceAlarms, "spanx, wrap");
		panelGeneralAlarmSettingsSettings.add(cSoundOnDeviceAlarms, "spanx, wrap");
		panelGeneralAlarmSettingsSettings.add(cGeneralAlarmPopup, "spanx, wrap");
		// The e-mail and SMS checkboxes share a row with their recipient fields; loadSettings also
		// copies these recipients into the test fields on the E-mail and SMS tabs.
		panelGeneralAlarmSettingsSettings.add(cGeneralAlarmEmail, "");
		panelGeneralAlarmSettingsSettings.add(tfGeneralAlarmEmail, "growx, pushx, wrap");
		panelGeneralAlarmSettingsSettings.add(cGeneralAlarmSMS, "");
		panelGeneralAlarmSettingsSettings.add(tfGeneralAlarmSMS, "growx, pushx, wrap");

		panelGeneralAlarmSettings.add(panelGeneralAlarmSettingsSensorAlarms, "growx, wrap");
		panelGeneralAlarmSettings.add(panelGeneralAlarmSettingsSettings, "growx, wrap");
	}

	/**
	 * Configures the change listeners.
	 */
	private void configureUserInputMonitor() {
		// Create action listeners
		ActionListener markChangedListener = new ActionListener() {
			/**
			 *
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent event) {
				// Any action on a watched control marks the dialog as changed; nothing is compared
				// with the stored value, so reselecting the same item still enables Save and
				// Apply.
				btSave.setEnabled(true);
				btApply.setEnabled(true);
			}
		};
		// Typing is caught through keyTyped because a text field fires an action event only on
		// Enter; together the two listeners cover both typing and confirming.
		KeyAdapter markChangedKeyListener = new KeyAdapter() {
			/**
			 *
			 * @see java.awt.event.KeyAdapter#keyTyped(java.awt.event.KeyEvent)
			 */
			@Override
			public void keyTyped(KeyEvent event) {
				btSave.setEnabled(true);
				btApply.setEnabled(true);
			}
		};

		// JTextFields
		tfEmailAddress.addActionListener(markChangedListener);
		// Every editable text field gets both listeners, including the test address and test
		// number fields that saveSettings does not write.
		tfGeneralAlarmEmail.addActionListener(markChangedListener);
		tfGeneralAlarmSMS.addActionListener(markChangedListener);
		tfLogDirectory.addActionListener(markChangedListener);
		tfStatusXMLDirectory.addActionListener(markChangedListener);
		tfLogHost.addActionListener(markChangedListener);
		tfMailPort.addActionListener(markChangedListener);
		tfMailServer.addActionListener(markChangedListener);
		tfMobilePhoneNumber.addActionListener(markChangedListener);
		tfMySQLDatabase.addActionListener(markChangedListener);
		tfMySQLHost.addActionListener(markChangedListener);
		tfMySQLPassword.addActionListener(markChangedListener);
		tfMySQLPort.addActionListener(markChangedListener);
		tfMySQLUser.addActionListener(markChangedListener);
		tfSMTPPassword.addActionListener(markChangedListener);
		tfSMTPUser.addActionListener(markChangedListener);
		tfTestEmail.addActionListener(markChangedListener);
		tfDatabaseBackupPath.addActionListener(markChangedListener);
		tfModbusTCPIPPort.addActionListener(markChangedListener);

		tfEmailAddress.addKeyListener(markChangedKeyListener);
		tfGeneralAlarmEmail.addKeyListener(markChangedKeyListener);
		tfGeneralAlarmSMS.addKeyListener(markChangedKeyListener);
		tfLogDirectory.addKeyListener(markChangedKeyListener);
		tfStatusXMLDirectory.addKeyListener(markChangedKeyListener);
		tfLogHost.addKeyListener(markChangedKeyListener);
		tfMailPort.addKeyListener(markChangedKeyListener);
		tfMailServer.addKeyListener(markChangedKeyListener);
		tfMobilePhoneNumber.addKeyListener(markChangedKeyListener);
		tfMySQLDatabase.addKeyListener(markChangedKeyListener);
		tfMySQLHost.addKeyListener(markChangedKeyListener);
		tfMySQLPassword.addKeyListener(markChangedKeyListener);
		tfMySQLPort.addKeyListener(markChangedKeyListener);
		tfMySQLUser.addKeyListener(markChangedKeyListener);
		tfSMTPPassword.addKeyListener(markChangedKeyListener);
		tfSMTPUser.addKeyListener(markChangedKeyListener);
		tfTestEmail.addKeyListener(markChangedKeyListener);
		tfDatabaseBackupPath.addKeyListener(markChangedKeyListener);
		tfModbusTCPIPPort.addKeyListener(markChangedKeyListener);

		// JCheckBoxes
		cAutoLogin.addActionListener(markChangedListener);
		// Checkboxes and radio buttons fire action events on user clicks but not on setSelected,
		// so loadSettings can set them without marking the dialog as changed.
		cAutoDetect.addActionListener(markChangedListener);
		cAutoSync.addActionListener(markChangedListener);
		cFillGraphsAfterLoad.addActionListener(markChangedListener);
		cAutoResetSensorSettings.addActionListener(markChangedListener);
		cAutoFullStatusReportXML.addActionListener(markChangedListener);
		cGeneralAlarmEmail.addActionListener(markChangedListener);
		cGeneralAlarmPopup.addActionListener(markChangedListener);
		cGeneralAlarmSMS.addActionListener(markChangedListener);
		cSMTPAuth.addActionListener(markChangedListener);
		cStartMinimized.addActionListener(markChangedListener);
		cDatabaseBackupEnabled.addActionListener(markChangedListener);
		cModbusTCPIPSlaveEnabled.addActionListener(markChangedListener);
		cModbusSerialSlaveEnabled.addActionListener(markChangedListener);
		cNotificationOnDeviceAlarms.addActionListener(markChangedListener);
		cNotificationOnSensorAlarms.addActionListener(markChangedListener);
		cSoundOnDeviceAlarms.addActionListener(markChangedListener);
		cSoundOnSensorAlarms.addActionListener(markChangedListener);

		// JComboBoxes
		cbCSVColumnSeparator.addActionListener(markChangedListener);
		// Combo boxes fire an action event whenever their selection is set, also from code, so
		// these listeners react to loadSettings calls made after this point, as happens inside
		// saveSettings.
		cbCSVDecimalSeparator.addActionListener(markChangedListener);
		cbCSVFieldEncloser.addActionListener(markChangedListener);
		cbEmailSecurity.addActionListener(markChangedListener);
		cbLocales.addActionListener(markChangedListener);
		cbLogMode.addActionListener(markChangedListener);
		cbExternalDatabase.addActionListener(markChangedListener);
		cbMobileBaudRate.addActionListener(markChangedListener);
		cbMobilePort.addActionListener(markChangedListener);
		cbRTCSyncMode.addActionListener(markChangedListener);
		cbDatabaseBackupHour.addActionListener(markChangedListener);
		cbDatabaseBackupMinute.addActionListener(markChangedListener);
		cbModbusSerialAddress.addActionListener(markChangedListener);
		cbModbusSerialCOMPort.addActionListener(markChangedListener);

		// JRadioButtons
		rUseBuiltIn.addActionListener(markChangedListener);
		rUseMySQL.addActionListener(markChangedListener);

		// Resets the change state after every listener is attached, so the dialog opens with Save
		// and Apply disabled.
		btSave.setEnabled(false);
		btApply.setEnabled(false);
		// A separate listener warns when auto-detection is switched on, and unticking shows
		// nothing; it is added after the change listener, and both run on each click.
		cAutoDetect.addActionListener(new ActionListener() {
			/**
			 *
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent event) {
				if (cAutoDetect.isSelected()) {
					JOptionPane.showMessageDialog(DialogSettings.this, Translation.get("settingspanel_general_dialog_autodetectwarning"), Translation.get("warning"), JOptionPane.WARNING_MESSAGE);
				}
			}
		});
	}

	/**
	 * Reads the settings from the properties file.
	 */
	public final void loadSettings() {
		// Serial port and baud rate are matched by string; a stored port that is no longer listed
		// leaves the current selection, which on first load is the blank entry.
		cbMobilePort.setSelectedItem(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MOBILEPHONEPORT));
		cbMobileBaudRate.setSelectedItem(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MOBILEPHONEBAUDRATE));
		tfMailServer.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.EMAILSERVER));
		tfMailPort.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.EMAILPORT));
		tfEmailAddress.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.EMAIL));

		cSMTPAuth.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.SMTPNEEDSAUTH));
		tfSMTPUser.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.SMTPUSER));

		try {
			// The stored SMTP password is decrypted through EmailSender; if that fails, the stack
			// trace is printed and the field keeps its previous text.
			tfSMTPPassword.setText(EmailSender.decryptPassword(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.SMTPPASSWORD)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		tfStatusXMLDirectory.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.AUTO_REPORTXML_FOLDER));

		try {
			// for backwards compatibility. Because if the value is non-existing an exception will be thrown.
			DatabaseType driver = DatabaseType.getDatabaseType(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.USEDATABASE));
			// Only EXTERNAL selects the external radio; BUILTIN and any other type fall through to
			// the built-in radio, as does a missing value that throws.
			switch (driver) {
				case EXTERNAL:
					rUseMySQL.setSelected(true);
					break;
				case BUILTIN:
				default:
					rUseBuiltIn.setSelected(true);
					break;
			}
		} catch (Exception ex) {
			// Apparently the value was not set. Default to useBuiltIn
			rUseBuiltIn.setSelected(true);
		}

		tfLogDirectory.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGPATH));
		tfLogHost.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGHOST));
		// The stored LOGMODE value is used as a list index, while saveSettings stores the selected
		// constant's mode field, so the round trip holds only while each mode equals its position
		// in DatabaseConnectionMode.values().
		cbLogMode.setSelectedIndex(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.LOGMODE));
		tfMySQLDatabase.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLDATABASE));
		tfMySQLHost.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLHOST));
		tfMySQLPassword.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLPASSWORD));
		tfMySQLPort.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLPORT));
		tfMySQLUser.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MYSQLUSER));

		try {
			// The external driver is restored by index in the same way, inside a try block: a bad
			// stored value prints a stack trace and leaves the previous selection.
			cbExternalDatabase.setSelectedIndex(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.EXTERNALDATABASE));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Each boolean alarm flag is read in its own try block, so a missing or unreadable
			// value falls back to unticked without stopping the reads that follow.
			cGeneralAlarmPopup.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.GENERALSETTINGPOPUP));
		} catch (Exception ex) {
			cGeneralAlarmPopup.setSelected(false);
		}

		try {
			cGeneralAlarmEmail.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.GENERALSETTINGEMAIL));
		} catch (Exception ex) {
			cGeneralAlarmEmail.setSelected(false);
		}

		try {
			cGeneralAlarmSMS.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.GENERALSETTINGSMS));
		} catch (Exception ex) {
			cGeneralAlarmSMS.setSelected(false);
		}

		try {
			cSoundOnDeviceAlarms.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.GENERALSETTINGSOUND));
		} catch (Exception ex) {
			cSoundOnDeviceAlarms.setSelected(false);
		}

		try {
			cNotificationOnDeviceAlarms.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.GENERALSETTINGNOTIFICATION));
		} catch (Exception ex) {
			cNotificationOnDeviceAlarms.setSelected(false);
		}

		try {
			// The general alarm address also prefills the test e-mail field; the test field is
			// never saved, so edits to it last only until the next load.
			tfGeneralAlarmEmail.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.GENERALSETTINGEMAILADDRESS));
			tfTestEmail.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.GENERALSETTINGEMAILADDRESS));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// The SMS number works the same way: the general alarm number prefills the test number
			// field, which saveSettings does not write.
			tfGeneralAlarmSMS.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.GENERALSETTINGSMSNUMBER));
			tfMobilePhoneNumber.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.GENERALSETTINGSMSNUMBER));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			cSoundOnSensorAlarms.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.SENSORALARMSETTINGSOUND));
		} catch (Exception ex) {
			cSoundOnSensorAlarms.setSelected(false);
		}

		try {
			cNotificationOnSensorAlarms.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.SENSORALARMSETTINGNOTIFICATION));
		} catch (Exception ex) {
			cNotificationOnSensorAlarms.setSelected(false);
		}

		try {
			// Start-minimized lives in the per-user Settings.User store rather than the
			// application settings, with false as its default.
			cStartMinimized.setSelected(Settings.User.getBoolean(Settings.User.STARTMINIMIZED.key, false));
		} catch (Exception ex) {
			cStartMinimized.setSelected(false);
		}

		try {
			cAutoLogin.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTOLOGIN));
		} catch (Exception ex) {
			cAutoLogin.setSelected(false);
		}

		try {
			cAutoDetect.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTODETECT));
		} catch (Exception ex) {
			cAutoDetect.setSelected(false);
		}

		try {
			cAutoSync.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTOSYNC));
		} catch (Exception ex) {
			cAutoSync.setSelected(false);
		}

		// These two reads pass their own defaults: resending sensor settings defaults to on and
		// the automatic XML report to off.
		cAutoResetSensorSettings.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTO_RESET_SENSOR_SETTINGS, true));
		cAutoFullStatusReportXML.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTO_FULL_STATUS_REPORTXML, false));
		// The RTC sync mode and the e-mail security are stored as integers and mapped back to
		// their enum constants before selection.
		cbRTCSyncMode.setSelectedItem(SettingAutoSyncRTC.getSettingAutoSyncRTC(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.AUTO_SYNC_RTC)));
		cbEmailSecurity.setSelectedItem(EmailSecurity.getSecurity(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.EMAILSECURITY)));

		// CSV formatting is per user and defaults to semicolon columns, point decimals and no
		// field encloser when nothing is stored.
		cbCSVColumnSeparator.setSelectedItem(LogReaderColumnSeparator.getLogReaderColumnSeparator(Settings.User.getInt(Settings.User.CSVCOLUMNSEPARATOR.key, LogReaderColumnSeparator.SEMICOLON.id)));
		cbCSVDecimalSeparator.setSelectedItem(LogReaderDecimalSeparator.getLogReaderDecimalSeparator(Settings.User.getInt(Settings.User.CSVDECIMALSEPARATOR.key, LogReaderDecimalSeparator.POINT.id)));
		cbCSVFieldEncloser.setSelectedItem(LogReaderFieldEncloser.getLogReaderFieldEncloser(Settings.User.getInt(Settings.User.CSVFIELDENCLOSER.key, LogReaderFieldEncloser.NONE.id)));

		cDatabaseBackupEnabled.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.DATABASEBACKUPENABLED));
		cbDatabaseBackupHour.setSelectedItem(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.DATABASEBACKUPHOUR));
		cbDatabaseBackupMinute.setSelectedItem(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.DATABASEBACKUPMINUTE));
		tfDatabaseBackupPath.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.DATABASEBACKUPPATH));

		cModbusTCPIPSlaveEnabled.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.MODBUS_TCPIP_ENABLED));
		// The TCP port read passes 502 as its default, the same value saveSettings uses for an
		// invalid port.
		tfModbusTCPIPPort.setText(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.MODBUS_TCPIP_TCPPORT, 502));
		cModbusSerialSlaveEnabled.setSelected(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.MODBUS_SERIAL_ENABLED));
		// The slave address is stored as an int but the combo holds strings "1" to "247", so it is
		// converted first; for example a stored 17 selects the item "17".
		cbModbusSerialAddress.setSelectedItem(String.valueOf(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.MODBUS_SERIAL_ADDRESS)));
		cbModbusSerialCOMPort.setSelectedItem(String.valueOf(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.MODBUS_SERIAL_COMPORT)));

		cFillGraphsAfterLoad.setSelected(Settings.User.getBoolean(Settings.User.FILLGRAPHSAFTERLOAD.key, false));

		// setCountry rebuilds the locale list on every load; each toggle method then sets the
		// enabled states to match the checkboxes and radio buttons just set, which setSelected
		// alone does not trigger.
		setCountry();
		toggleAutXMLStatus();
		toggleDatabaseFields();
		toggleSMTPAuthenticationFields();
		toggleDatabaseBackupFields();
		toggleModbusTCPIPFields();
		toggleModbusSerialFields();
	}

	/**
	 * Saves the configuration to a file.
	 */
	private void saveSettings() {
		// clearConfig runs before any write; every application key this dialog manages is then set
		// again below, before saveSettings is called at the end.
		SensorGraph.getApplicationSettings().clearConfig();
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.EMAILSERVER, tfMailServer.getText());

		try {
			// The SMTP port must be 1 to 65535: 0 or 70000 is stored as 25, and a field that
			// cannot be read as an integer also stores "25".
			int port = tfMailPort.getInteger();
			if (port < 1 || port > 65535) {
				port = 25;
			}
			SensorGraph.getApplicationSettings().setStringProp(Settings.Application.EMAILPORT, String.valueOf(port));
		} catch (Exception ex) {
			SensorGraph.getApplicationSettings().setStringProp(Settings.Application.EMAILPORT, "25");
		}

		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.EMAIL, tfEmailAddress.getText());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.SMTPNEEDSAUTH, cSMTPAuth.isSelected());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.SMTPUSER, tfSMTPUser.getText());

		try {
			// The password is encrypted through EmailSender before it is stored; if encryption
			// fails, only the stack trace is printed and no password is written.
			SensorGraph.getApplicationSettings().setStringProp(Settings.Application.SMTPPASSWORD, EmailSender.encryptPassword(new String(tfSMTPPassword.getPassword())));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The database choice is stored as a DatabaseType type value; anything but the external
		// radio counts as built-in.
		if (rUseMySQL.isSelected()) {
			SensorGraph.getApplicationSettings().setIntProp(Settings.Application.USEDATABASE, DatabaseType.EXTERNAL.type);

		} else {
			SensorGraph.getApplicationSettings().setIntProp(Settings.Application.USEDATABASE, DatabaseType.BUILTIN.type);
		}

		// The embedded driver is always written as the APACHE_DERBY mode, since the dialog offers
		// no choice for it.
		SensorGraph.getApplicationSettings().setIntProp(Settings.Application.BUILTINDATABASE, DatabaseEmbeddedDriver.APACHE_DERBY.mode);
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.LOGPATH, tfLogDirectory.getText());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.LOGHOST, tfLogHost.getText());
		// These casts rely on the combos holding enum constants, as set up in initGUI; the stored
		// value is each constant's mode field.
		SensorGraph.getApplicationSettings().setIntProp(Settings.Application.LOGMODE, ((DatabaseConnectionMode) cbLogMode.getSelectedItem()).mode);
		SensorGraph.getApplicationSettings().setIntProp(Settings.Application.EXTERNALDATABASE, ((DatabaseExternalDriver) cbExternalDatabase.getSelectedItem()).mode);
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.MYSQLDATABASE, tfMySQLDatabase.getText());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.MYSQLHOST, tfMySQLHost.getText());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.MYSQLPASSWORD, new String(tfMySQLPassword.getPassword()));

		try {
			// A MySQL port that cannot be read as an integer is stored as 3306, the usual MySQL
			// port.
			SensorGraph.getApplicationSettings().setIntProp(Settings.Application.MYSQLPORT, tfMySQLPort.getInteger());
		} catch (Exception e) {
			SensorGraph.getApplicationSettings().setIntProp(Settings.Application.MYSQLPORT, 3306);
		}
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.MYSQLUSER, tfMySQLUser.getText());
		// Port and baud rate are stored as the selected strings; the blank port entry stores an
		// empty string.
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.MOBILEPHONEPORT, (String) cbMobilePort.getSelectedItem());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.MOBILEPHONEBAUDRATE, (String) cbMobileBaudRate.getSelectedItem());
		// Only the general alarm recipients are saved here; the test e-mail and test SMS fields on
		// their own tabs are not written.
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.GENERALSETTINGEMAILADDRESS, tfGeneralAlarmEmail.getText());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.GENERALSETTINGSMSNUMBER, tfGeneralAlarmSMS.getText());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.GENERALSETTINGPOPUP, cGeneralAlarmPopup.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.GENERALSETTINGEMAIL, cGeneralAlarmEmail.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.GENERALSETTINGSMS, cGeneralAlarmSMS.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.GENERALSETTINGSOUND, cSoundOnDeviceAlarms.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.GENERALSETTINGNOTIFICATION, cNotificationOnDeviceAlarms.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.SENSORALARMSETTINGSOUND, cSoundOnSensorAlarms.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.SENSORALARMSETTINGNOTIFICATION, cNotificationOnSensorAlarms.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.AUTOLOGIN, cAutoLogin.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.AUTO_RESET_SENSOR_SETTINGS, cAutoResetSensorSettings.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.AUTO_FULL_STATUS_REPORTXML, cAutoFullStatusReportXML.isSelected());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.AUTO_REPORTXML_FOLDER, tfStatusXMLDirectory.getText());
		SensorGraph.getApplicationSettings().setIntProp(Settings.Application.AUTO_SYNC_RTC, ((SettingAutoSyncRTC) cbRTCSyncMode.getSelectedItem()).mode);
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.AUTODETECT, cAutoDetect.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.AUTOSYNC, cAutoSync.isSelected());
		SensorGraph.getApplicationSettings().setIntProp(Settings.Application.EMAILSECURITY, ((EmailSecurity) cbEmailSecurity.getSelectedItem()).security);
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.DATABASEBACKUPENABLED, cDatabaseBackupEnabled.isSelected());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.DATABASEBACKUPHOUR, (String) cbDatabaseBackupHour.getSelectedItem());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.DATABASEBACKUPMINUTE, (String) cbDatabaseBackupMinute.getSelectedItem());
		SensorGraph.getApplicationSettings().setStringProp(Settings.Application.DATABASEBACKUPPATH, tfDatabaseBackupPath.getText());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.MODBUS_TCPIP_ENABLED, cModbusTCPIPSlaveEnabled.isSelected());
		SensorGraph.getApplicationSettings().setBooleanProp(Settings.Application.MODBUS_SERIAL_ENABLED, cModbusSerialSlaveEnabled.isSelected());

		try {
			// The Modbus TCP port is checked with ModbusSlaveTCPIP.isValidPort; an invalid or
			// unreadable value becomes 502.
			int port = tfModbusTCPIPPort.getInteger();
			if (!ModbusSlaveTCPIP.isValidPort(port)) {
				port = 502;
			}
			SensorGraph.getApplicationSettings().setIntProp(Settings.Application.MODBUS_TCPIP_TCPPORT, port);
		} catch (Exception ex) {
			SensorGraph.getApplicationSettings().setIntProp(Settings.Application.MODBUS_TCPIP_TCPPORT, 502);
		}
		try {
			// The selected address string is parsed back to an int; an empty selection or a parse
			// failure stores 2.
			SensorGraph.getApplicationSettings().setIntProp(Settings.Application.MODBUS_SERIAL_ADDRESS, Integer.parseInt((String) cbModbusSerialAddress.getSelectedItem()));
		} catch (Exception ex) {
			SensorGraph.getApplicationSettings().setIntProp(Settings.Application.MODBUS_SERIAL_ADDRESS, 2);
		}
		try {
			SensorGraph.getApplicationSettings().setStringProp(Settings.Application.MODBUS_SERIAL_COMPORT, (String) cbModbusSerialCOMPort.getSelectedItem());
		} catch (Exception ex) {
			SensorGraph.getApplicationSettings().setStringProp(Settings.Application.MODBUS_SERIAL_COMPORT, "");
		}

		// A locale entry whose locale is null writes null for both the language and the country
		// key.
		SensorGraphLocale sensorGraphLocale = (SensorGraphLocale) cbLocales.getSelectedItem();
		if (sensorGraphLocale.locale != null) {
			Settings.User.setString(Settings.User.LOCALELANGUAGE.key, sensorGraphLocale.locale.getLanguage());
			Settings.User.setString(Settings.User.LOCALECOUNTRY.key, sensorGraphLocale.locale.getCountry());
		} else {
			Settings.User.setString(Settings.User.LOCALELANGUAGE.key, null);
			Settings.User.setString(Settings.User.LOCALECOUNTRY.key, null);
		}

		// These values go to the per-user Settings.User store rather than to the application
		// settings written above.
		Settings.User.setBoolean(Settings.User.STARTMINIMIZED.key, cStartMinimized.isSelected());
		Settings.User.setInt(Settings.User.CSVCOLUMNSEPARATOR.key, ((LogReaderColumnSeparator) cbCSVColumnSeparator.getSelectedItem()).id);
		Settings.User.setInt(Settings.User.CSVDECIMALSEPARATOR.key, ((LogReaderDecimalSeparator) cbCSVDecimalSeparator.getSelectedItem()).id);
		Settings.User.setInt(Settings.User.CSVFIELDENCLOSER.key, ((LogReaderFieldEncloser) cbCSVFieldEncloser.getSelectedItem()).id);
		Settings.User.setBoolean(Settings.User.FILLGRAPHSAFTERLOAD.key, cFillGraphsAfterLoad.isSelected());

		// The application settings are saved once, after all setters; the per-user values above
		// are written directly through Settings.User.
		SensorGraph.getApplicationSettings().saveSettings();

		// Reloading shows the values as stored, so corrected ports such as 25 or 502 appear in
		// their fields, and it re-runs the enable toggles; SETTINGS_CHANGED is then fired on the
		// network with this dialog as source.
		loadSettings();
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.SETTINGS_CHANGED);
	}

	/**
	 * Test the e-mail configuration.
	 */
	public void sendTestEmail() {
		// The test mail goes to the address typed in the test field, with the branding title and
		// software version passed as both text arguments; a false return shows the error dialog.
		if (!EmailSender.sendAndWait(tfTestEmail.getText(), SensorGraphFlags.BRANDING.title + " " + SensorGraphFlags.SOFTWARE_VERSION, SensorGraphFlags.BRANDING.title + " " + SensorGraphFlags.SOFTWARE_VERSION, false)) {
			JOptionPane.showMessageDialog(this, Translation.get("alarm_dialog_emailerror"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Test the SMS configuration.
	 */
	public void sendTestMessage() {
		// An empty number returns without a message; otherwise the single number is wrapped in a
		// list because SMSManager.sendAndWait takes a list of receivers.
		if (tfMobilePhoneNumber.getText().isEmpty()) {
			return;
		}
		String phoneNumber = tfMobilePhoneNumber.getText();
		LinkedList<String> receiverlist = new LinkedList<String>();
		receiverlist.add(phoneNumber);
		if (!SMSManager.sendAndWait(receiverlist, SensorGraphFlags.BRANDING.title + " " + SensorGraphFlags.SOFTWARE_VERSION)) {
			JOptionPane.showMessageDialog(this, Translation.get("alarm_dialog_emailerror"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Sets the country for the current session.
	 */
	public void setCountry() {
		// Locales are matched by their toString form, such as "nl_NL", so language and country
		// must both agree; an entry with a null locale never matches.
		Locale applicationLocale = SensorGraphLocale.getApplicationLocale();
		SensorGraphLocale currentLocale = null;
		// The list is cleared and refilled on each call, so repeated loads do not duplicate
		// entries; if no entry matches, the first added entry stays selected.
		cbLocales.removeAllItems();
		for (SensorGraphLocale sensorGraphLocale : SensorGraphLocale.getAvailableLocales()) {
			cbLocales.addItem(sensorGraphLocale);
			if (applicationLocale != null && sensorGraphLocale.locale != null && sensorGraphLocale.locale.toString().equals(applicationLocale.toString())) {
				currentLocale = sensorGraphLocale;
				Debug.println("Locale selected: " + currentLocale, Debug.DEBUG_MASK_GUI);
				cbLocales.setSelectedItem(currentLocale);
			}
		}
	}

	/**
	 * Shows a file dialog with which the user can browse to a directory for the logging path.
	 */
	private void showLogDirectoryChooser() {
		try {
			// The chooser accepts directories only, and the canonical path is stored, so relative
			// or dotted paths are resolved before they reach the field.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int result;
			result = chooser.showSaveDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				try {
					// Setting the text from code fires no key or action event, so Save and Apply
					// are enabled by hand here.
					tfLogDirectory.setText(chooser.getSelectedFile().getCanonicalPath());
					btSave.setEnabled(true);
					btApply.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a file dialog with which the user can browse to the XML directory.
	 */
	private void showXMLDirectoryChooser() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int result;
			result = chooser.showSaveDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				try {
					// Same pattern as the log directory chooser; cancelling leaves the field and
					// the enabled state of Save and Apply unchanged.
					tfStatusXMLDirectory.setText(chooser.getSelectedFile().getCanonicalPath());
					btSave.setEnabled(true);
					btApply.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables/disables the JButton which should enable the user to select a path where the XML report should be stored.
	 */
	private void toggleAutXMLStatus() {
		// Both controls are disabled first and re-enabled only when the checkbox is ticked, so the
		// result depends on the checkbox alone and not on the earlier state.
		btSelectXMLDirectory.setEnabled(false);
		tfStatusXMLDirectory.setEnabled(false);
		if (cAutoFullStatusReportXML.isSelected()) {
			btSelectXMLDirectory.setEnabled(true);
			tfStatusXMLDirectory.setEnabled(true);
		}
	}

	/**
	 * Shows a file dialog with which the user can browse to a directory for the database backups.
	 */
	private void showDatabaseBackupPathChooser() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int result;
			result = chooser.showSaveDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				try {
					// Same pattern again for the backup path; the chosen directory is checked for
					// existence and write access only when saving or creating a backup.
					tfDatabaseBackupPath.setText(chooser.getSelectedFile().getCanonicalPath());
					btSave.setEnabled(true);
					btApply.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables/disables the MySQL fields depending to the selected radiobutton.
	 */
	private void toggleDatabaseFields() {
		// All fields of both groups are disabled first, then only the selected group is enabled:
		// the external group gets its five fields and driver box, the built-in group its
		// directory, host, mode and browse button.
		tfMySQLDatabase.setEnabled(false);
		tfMySQLHost.setEnabled(false);
		tfMySQLPassword.setEnabled(false);
		tfMySQLPort.setEnabled(false);
		tfMySQLUser.setEnabled(false);
		tfLogDirectory.setEnabled(false);
		tfLogHost.setEnabled(false);
		cbLogMode.setEnabled(false);
		cbExternalDatabase.setEnabled(false);
		btSelectLogDirectory.setEnabled(false);

		if (rUseMySQL.isSelected()) {
			tfMySQLDatabase.setEnabled(true);
			tfMySQLHost.setEnabled(true);
			tfMySQLPassword.setEnabled(true);
			tfMySQLPort.setEnabled(true);
			tfMySQLUser.setEnabled(true);
			cbExternalDatabase.setEnabled(true);
		} else {
			tfLogDirectory.setEnabled(true);
			tfLogHost.setEnabled(true);
			cbLogMode.setEnabled(true);
			btSelectLogDirectory.setEnabled(true);
		}
	}

	/**
	 * Enables/disables the hour and minute fields depending on the Enabled checkbox.
	 */
	private void toggleDatabaseBackupFields() {
		// Only the time selectors follow the daily backup checkbox; the path field and the create
		// button stay enabled either way.
		cbDatabaseBackupHour.setEnabled(false);
		cbDatabaseBackupMinute.setEnabled(false);
		if (cDatabaseBackupEnabled.isSelected()) {
			cbDatabaseBackupHour.setEnabled(true);
			cbDatabaseBackupMinute.setEnabled(true);
		}
	}

	/**
	 * Enables/disables the authentication fields.
	 */
	private void toggleSMTPAuthenticationFields() {
		// User and password are editable only while SMTP authentication is ticked; saveSettings
		// writes their values in both cases.
		tfSMTPUser.setEnabled(false);
		tfSMTPPassword.setEnabled(false);
		if (cSMTPAuth.isSelected()) {
			tfSMTPPassword.setEnabled(true);
			tfSMTPUser.setEnabled(true);
		}
	}

	/**
	 * Toggles the Modbus TCP/IP port.
	 */
	private void toggleModbusTCPIPFields() {
		// The port is editable only while the TCP/IP slave is enabled; saveSettings writes it in
		// both cases.
		tfModbusTCPIPPort.setEnabled(false);
		if (cModbusTCPIPSlaveEnabled.isSelected()) {
			tfModbusTCPIPPort.setEnabled(true);
		}
	}

	/**
	 * Toggles the Modbus serial fields; currently does nothing.
	 */
	private void toggleModbusSerialFields() {

	}

	/**
	 * Switches the method which is used to detect all available serial ports.
	 */
	@SuppressWarnings("unused")
	private void switchEnumerationMethod() {
		boolean alternateMethod = Settings.Root.getBoolean(Settings.Root.MOBILEPHONEALTERNATEMETHOD.key, false);
		Settings.Root.setBoolean(Settings.Root.MOBILEPHONEALTERNATEMETHOD.key, !alternateMethod);
		reloadPortList();
	}

	/**
	 * Enumerates the serial ports on this computer.
	 */
	private void reloadPortList() {
		// The list is rebuilt with a blank first entry meaning no port, followed by every port
		// from ConnectionSerialPort.listSerialPorts; if listing throws, only the entries added so
		// far remain.
		cbMobilePort.removeAllItems();
		try {
			cbMobilePort.addItem("");
			for (String serialPort : ConnectionSerialPort.listSerialPorts()) {
				cbMobilePort.addItem(serialPort);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Enumerates the serial ports on this computer.
	 */
	private void reloadModbusSerialPortList() {
		// Same enumeration as the SMS port list, kept in a separate box so the Modbus port is
		// chosen on its own.
		cbModbusSerialCOMPort.removeAllItems();
		try {
			cbModbusSerialCOMPort.addItem("");
			for (String serialPort : ConnectionSerialPort.listSerialPorts()) {
				cbModbusSerialCOMPort.addItem(serialPort);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills the Modbus serial slave address list with the addresses 1 to 247.
	 */
	private void reloadModbusSerialAddressList() {
		// Adds 247 entries, the Modbus unicast slave address range; they are strings so they equal
		// String.valueOf of the stored int.
		cbModbusSerialAddress.removeAllItems();
		for (int i = 1; i <= 247; i++) {
			cbModbusSerialAddress.addItem(String.valueOf(i));
		}
	}

	/**
	 * Creates a database backup.
	 */
	private void actionCreateBackup() {
		// The path comes from the field rather than the saved settings, so an unsaved path is
		// used; it is held in a final local for the background task.
		final String path = tfDatabaseBackupPath.getText();
		// Confirmation comes before the path check, so answering no shows nothing further.
		if (JOptionPane.showConfirmDialog(this, Translation.get("settingspanel_backup_dialog_create"), Translation.get("areyousure"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// checkDatabaseBackupPath depends on the daily checkbox: with it unticked the path is
			// not inspected and the backup is started with whatever the field holds.
			if (checkDatabaseBackupPath(path)) {
				// The backup runs on the shared executor instead of the event dispatch thread; the
				// started and completed events bracket the work, and the finally block fires
				// completed even when createBackup throws.
				SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
					@Override
					public void run() {
						DatabaseBackupDispatcher.EVENT_DISPATCHER.fireDatabaseBackupStarted();
						try {
							SensorGraph.getSensorGraph().getDB().createBackup(path, true);
						} finally {
							DatabaseBackupDispatcher.EVENT_DISPATCHER.fireDatabaseBackupCompleted();
						}
					}
				});

			} else {
				JOptionPane.showMessageDialog(this, Translation.get("settingspanel_backup_dialog_patherror"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Shows how to restore a backup.
	 */
	public void actionRestoreBackup() {
		// The message is formatted with the branding title and the log path read from the saved
		// settings, not from the field, which may hold unsaved edits.
		JOptionPane.showMessageDialog(this, Translation.format("dbmaintenancedialog_restorebackupdialog", new String[] { SensorGraphFlags.BRANDING.title, SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGPATH) }), Translation.get("dbmaintenancedialog_restorebackupdialog_title"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Reloads the latest database backup information.
	 */
	private void actionReloadLastDatabaseBackup() {
		// The field is copied to a final local so the anonymous runnables below can use it.
		final JLabel lbLastSuccessfullBackup = this.lbLastSuccessfullBackup;
		// A timestamp of 0 or less is treated as no backup and shows the "na" text; a positive
		// value is passed to new Date as milliseconds and formatted by PHPDateFormat.
		final long last = DatabaseBackupDispatcher.getLastSuccessfullBackupTimestamp();
		if (last > 0) {
			// Both branches post through invokeLater, so the label is always updated on the event
			// dispatch thread, whichever thread calls this method.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						lbLastSuccessfullBackup.setText(PHPDateFormat.formatDateTime(new Date(last)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						lbLastSuccessfullBackup.setText(Translation.get("na"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * This method is called when a SensorGraphEvent takes place, you can change the UI and/or the system accordingly.
	 * @param event The SensorGraphEvent.
	 */
	@Override
	public void sensorGraphEventFired(SensorGraphEvent event) {
		// Only DATABASE_BACKUP_CREATED is handled, by re-reading the last backup timestamp; every
		// other event type is ignored.
		switch (event.eventType) {
			case SensorGraphEvent.DATABASE_BACKUP_CREATED:
				actionReloadLastDatabaseBackup();
				break;
			default:
				break;
		}
	}
}
