/*
 * Shows the IO board of a selected base and lets an administrator change its settings. UpdatePanel
 * stores the base, fills the fixed labels and shows the modem, network and SD rows and the relay
 * button according to the board's capability bits. For the rows it shows, it queues a job that
 * fetches live values and posts them to the labels with SwingUtilities.invokeLater. The nested
 * ParameterPanel holds one table row per setting: setValueAt checks each edit, Save sends every
 * changed row to the device and then reloads, and Cancel reloads. Status dispatcher events refresh
 * the status line when they come from the current board.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;

import javax.naming.OperationNotSupportedException;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import nl.solvotra.wisensys.protocol.WiSensysProtocolBaudRate;
import nl.solvotra.wisensys.protocol.WiSensysProtocolDuplexMode;
import nl.solvotra.wisensys.protocol.WiSensysProtocolParity;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdateListener;
import nl.solvotra.wisensys.sensorgraph.io.IOBoardIO;

/**
 * Listens to its own three buttons and to the global status dispatcher. The base field is its only
 * link to a device, and handlers and jobs read it at the moment they run.
 */
public class PanelConfigurationIOBoard extends JPanel implements ActionListener, StatusUpdateListener {
	/**
	 * Set only in UpdatePanel and null until its first call. Fetch jobs and the save path read it
	 * when they run, so they work on whichever base is current then.
	 */
	private Base base;
	private JButton btCancel;
	private JButton btSave;
	private JButton btOpenRelay;
	private JLabel lbCapabilitiesValue;
	private JLabel lbDefaultRouter;
	private JLabel lbDefaultRouterValue;
	private JLabel lbDeviceAddress;
	private JLabel lbDeviceAddressValue;
	private JLabel lbDNS;
	private JLabel lbDNSValue;
	private JLabel lbHostAddress;
	private JLabel lbHostAddressValue;
	private JLabel lbIOBoardFirmwareVersion;
	private JLabel lbIOBoardFirmwareVersionValue;
	private JLabel lbIOBoardProductID;
	private JLabel lbIOBoardProductIDValue;
	private JLabel lbModemHardwareVersion;
	private JLabel lbModemHardwareVersionValue;
	private JLabel lbModemSoftwareVersion;
	private JLabel lbModemSoftwareVersionValue;
	private JLabel lbModemType;
	private JLabel lbModemTypeValue;
	private JLabel lbNetmask;
	private JLabel lbNetmaskValue;
	private JLabel lbNetworkState;
	private JLabel lbNetworkStateValue;
	private JLabel lbSDStatus;
	private JLabel lbSDStatusValue;
	private JLabel labelBasestation;
	private JLabel labelIOBoard;
	private JLabel labelStatusValue;
	/**
	 * The settings editor. Save and Cancel both go through it and both end with Update, which
	 * rebuilds the rows from the board.
	 */
	private ParameterPanel table;
	private JPanel panelInformation;
	private JPanel panelOptions;
	
	
	public PanelConfigurationIOBoard() {
		initGUI();
		
		// Registered after initGUI so every label exists before an event can reach statusUpdated.
		// Until UpdatePanel sets base, statusUpdated ignores events because base is null.
		SensorGraph.STATUS_UPDATE_DISPATCHER.registerListener(this);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		//handle the buttons
		if (e.getSource() == btSave)
			actionSaveSettings();
		
		else if (e.getSource() == btCancel)
			actionCancelSettings();
		
		else if (e.getSource() == btOpenRelay)
			actionResetRelay();
	}

	
	/**
	 * Save the settings to the base, do this by checking which settings are 
	 * different from those set and send them to the base. After that reload
	 * all the settings.
	 */
	private void actionSaveSettings() {
		//first be sure that this user is an administrator (2 means the login was validated)
		if (DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) == 2) {
			// saveSettings can throw after some settings were already accepted. Those stay on the
			// board and in its cached copy, and the dialog then reports the error instead of a
			// count.
			try {
				PanelConfiguration.showSettingsChangedCountDialog(table.saveSettings());
			} catch (Exception e) {
				PanelConfiguration.showSettingsChangedErrorDialog(e);
			}
			
			// Runs after success and after failure, so the rows show the board's cached settings
			// again, including any accepted before an error.
			table.Update();
		}
	}
	
	
	/**
	 * Cancel the settings, set them back to the values before editing, this
	 * means setting them to the values of the base
	 */
	private void actionCancelSettings() {
		// Discards edits by rebuilding the rows from the board's settings. No message is sent to
		// the device.
		table.cancelSettings();
		table.Update();
	}
	
	
	/**
	 * Reset the relay state of the IO Board
	 */
	private void actionResetRelay() {
		// Local copy of the field, used to name the base in the error dialog.
		Base base = this.base;
		IOBoard ioboard = this.base.getIOBoard();
		
		// Without a board there is nothing to reset. UpdatePanel also enables the button only when
		// the board reports capability bit 0x20.
		if (ioboard == null)
			return;
		
		try {
			// A false result shows a translated error naming the base. An
			// OperationNotSupportedException ends the action without a dialog.
			if (ioboard.resetRelayState() == false) {
				JOptionPane.showMessageDialog(this, 
						Translation.format("ioboardpanel_dialog_errorwhileresettingrelay",
								new String[]{base.toString()}), 
						Translation.get("error"),
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (OperationNotSupportedException e) {
		}
	}


	/**
	 * Get a string of the network state of this IO Board
	 */
	private String getNetworkStateString(int state) {
		// Turns the 8-bit state into text: 0, 1 and 2 give the linkdown, link10 and link100 texts,
		// and any other value, for example 7, gives linkunknown.
		switch (state) {
		case 0:
			return Translation.get("ioboardpanel_label_linkdown");
			
		case 1:
			return Translation.get("ioboardpanel_label_link10");
			
		case 2:
			return Translation.get("ioboardpanel_label_link100");
			
		default:
			return Translation.get("ioboardpanel_label_linkunknown");
		}
	}
	
	
	/**
	 * Initialize the GUI for this window
	 */
	public void initGUI() {
		//initiate the components
		btCancel = new MyJButtonCancel();
		btSave = new MyJButtonSave();
		
		btOpenRelay = new JButton();
		
		lbDeviceAddress = new JLabel();
		lbDeviceAddressValue = new JLabel();

		lbIOBoardFirmwareVersion = new JLabel();
		lbIOBoardFirmwareVersionValue = new JLabel();

		lbIOBoardProductID = new JLabel();
		lbIOBoardProductIDValue = new JLabel();

		lbCapabilitiesValue = new JLabel();

		lbModemType = new JLabel();
		lbModemTypeValue = new JLabel();
		
		lbModemSoftwareVersion = new JLabel();
		lbModemSoftwareVersionValue = new JLabel();
		
		lbModemHardwareVersion = new JLabel();
		lbModemHardwareVersionValue = new JLabel();
		
		lbNetworkState = new JLabel();
		lbNetworkStateValue = new JLabel();

		lbHostAddress = new JLabel();
		lbHostAddressValue = new JLabel();
		
		lbNetmask = new JLabel();
		lbNetmaskValue = new JLabel();
		
		lbDefaultRouter = new JLabel();
		lbDefaultRouterValue = new JLabel();
		
		lbDNS = new JLabel();
		lbDNSValue = new JLabel();
		
		//SD Card status
		lbSDStatus = new JLabel(Translation.get("ioboardpanel_label_sdstatus"));
		// The SD pair gets its text at construction, unlike the other pairs, which are filled in
		// further down.
		lbSDStatusValue = new JLabel(Translation.get("na"));
		
		//special components
		labelBasestation = new JLabel();
		labelIOBoard = new JLabel();
		// Shows na until UpdatePanel finds a last status or statusUpdated gets a matching event.
		labelStatusValue = new JLabel(Translation.get("na"));
		
		//add listeners
		btCancel.addActionListener(this);
		btSave.addActionListener(this);
		
		btOpenRelay.setText(Translation.get("ioboardpanel_button_resetrelay"));
		btOpenRelay.setIcon(WiSensysIcon.DISCONNECT.getImageIcon());
		// Stays disabled until UpdatePanel finds the relay capability on the current board.
		btOpenRelay.setEnabled(false);
		btOpenRelay.addActionListener(this);
		
		//setup the layout and add the components
		setLayout(new MigLayout("fill, insets 0 null 0 0, hidemode 3"));
		// The layout set just above uses hidemode 3, so components hidden with setVisible(false)
		// take no space. UpdatePanel depends on this to collapse the modem, network and SD rows.
		setOpaque(false);
		
		lbDeviceAddress.setText(Translation.get("ioboardpanel_label_deviceaddress"));
		// Each value label starts as na and goes back to it whenever its data is missing or being
		// fetched again.
		lbDeviceAddressValue.setText(Translation.get("na"));

		lbIOBoardFirmwareVersion.setText(Translation.get("ioboardpanel_label_ioboardfirmwareversion"));
		lbIOBoardFirmwareVersionValue.setText(Translation.get("na"));
		
		lbIOBoardProductID.setText(Translation.get("ioboardpanel_label_ioboardproductid"));
		lbIOBoardProductIDValue.setText(Translation.get("na"));
		
		lbCapabilitiesValue.setText(Translation.get("na"));
		
		lbModemType.setText(Translation.get("ioboardpanel_label_modemtype"));
		lbModemTypeValue.setText(Translation.get("na"));
		
		lbModemSoftwareVersion.setText(Translation.get("ioboardpanel_label_modemsoftwareversion"));
		lbModemSoftwareVersionValue.setText(Translation.get("na"));

		lbModemHardwareVersion.setText(Translation.get("ioboardpanel_label_modemhardwareversion"));
		lbModemHardwareVersionValue.setText(Translation.get("na"));
		
		lbNetworkState.setText(Translation.get("ioboardpanel_label_networkstate"));
		lbNetworkStateValue.setText(Translation.get("na"));

		lbHostAddress.setText(Translation.get("ioboardpanel_label_hostaddress"));
		lbHostAddressValue.setText(Translation.get("na"));

		lbNetmask.setText(Translation.get("ioboardpanel_label_netmask"));
		lbNetmaskValue.setText(Translation.get("na"));

		lbDefaultRouter.setText(Translation.get("ioboardpanel_label_defaultgateway"));
		lbDefaultRouterValue.setText(Translation.get("na"));
		
		lbDNS.setText(Translation.get("ioboardpanel_label_dns"));
		lbDNSValue.setText(Translation.get("na"));
		
		//parameter table
		table = new ParameterPanel();
		
		//panels for GUI
		panelInformation = new JPanel();
		// Two-column grid. Each caption is added plain and its value with pushx, wrap, so the
		// value column takes the spare width and each pair ends its own row.
		panelInformation.setLayout(new MigLayout("hidemode 3, gapy 2px, insets 0"));
		panelInformation.setOpaque(false);
		
		panelOptions = new JPanel();
		panelOptions.setLayout(new MigLayout("insets null 0 0 0"));
		panelOptions.setOpaque(false);
		
		panelInformation.add(new JLabel(Translation.get("status") + ": "), "");
		panelInformation.add(labelStatusValue, "pushx, wrap");
		
		panelInformation.add(new JLabel(Translation.get("basestation") + ": "), "");
		panelInformation.add(labelBasestation, "pushx, wrap");
		
		panelInformation.add(new JLabel(Translation.get("ioboard") + ": "), "");
		panelInformation.add(labelIOBoard, "pushx, wrap");
		
		panelInformation.add(lbDeviceAddress, "");
		panelInformation.add(lbDeviceAddressValue, "pushx, wrap");

		panelInformation.add(new JLabel(Translation.get("ioboardpanel_label_capabilities")), "");
		panelInformation.add(lbCapabilitiesValue, "pushx, wrap");
		
		panelInformation.add(lbIOBoardFirmwareVersion, "");
		panelInformation.add(lbIOBoardFirmwareVersionValue, "pushx, wrap");

		panelInformation.add(lbIOBoardProductID, "");
		panelInformation.add(lbIOBoardProductIDValue, "pushx, wrap");

		panelInformation.add(lbModemType, "");
		panelInformation.add(lbModemTypeValue, "pushx, wrap");
		
		panelInformation.add(lbModemSoftwareVersion, "");
		panelInformation.add(lbModemSoftwareVersionValue, "pushx, wrap");

		panelInformation.add(lbModemHardwareVersion, "");
		panelInformation.add(lbModemHardwareVersionValue, "pushx, wrap");
		
		panelInformation.add(lbNetworkState, "");
		panelInformation.add(lbNetworkStateValue, "pushx, wrap");

		panelInformation.add(lbNetworkState, "");
		panelInformation.add(lbNetworkStateValue, "pushx, wrap");

		panelInformation.add(lbHostAddress, "");
		panelInformation.add(lbHostAddressValue, "pushx, wrap");

		panelInformation.add(lbNetmask, "");
		panelInformation.add(lbNetmaskValue, "pushx, wrap");
		
		panelInformation.add(lbDefaultRouter, "");
		panelInformation.add(lbDefaultRouterValue, "pushx, wrap");

		panelInformation.add(lbDNS, "");
		panelInformation.add(lbDNSValue, "pushx, wrap");
		
		panelInformation.add(lbSDStatus, "");
		panelInformation.add(lbSDStatusValue, "pushx, wrap");
		
		
		
		//now fill in the GUI
		panelOptions.add(new JWLabelBold(Translation.get("basepanel_label_titleoptions")), "wrap");
		// The table spans and grows, so the settings list fills the height left below the
		// information block.
		panelOptions.add(table, "span, grow, push");
		
		// Vertical order is the information block, the options with the table, then one button
		// row.
		add(panelInformation, "span, growx, pushx, wrap");
		add(panelOptions, "span, grow, push, wrap");
		add(btOpenRelay, "");
		// This empty label grows to take the free width, which keeps the relay button on the left
		// and pushes Save and Cancel to the right edge.
		add(new JLabel(" "),"span, split, growx, pushx");
		add(btSave, "");
		add(btCancel, "");
	}
	
	
	/**
	 * Update the network state information in a separate thread to avoid
	 * a lockup of the GUI
	 */
	void performNetworkStateRetrieve() {
		//prepare values
		String networkState = Translation.get("na");
		// Each text starts as na and is replaced only when its parameter is found and read without
		// an exception.
		String hostAddress = Translation.get("na");
		String netmask = Translation.get("na");
		String defaultRouter = Translation.get("na");
		String dns = Translation.get("na");
		
		//create helper class
		IOBoardIO ioboardIO = new IOBoardIO(
				base.getParameterQueue(), 
				5, 
				base.getHostDeviceAddress(), 
				base.getBaseDeviceAddress(), 
				base
				);
		
		//reset visiual values
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Clears values shown for an earlier base first. It is queued before the result
				// runnable, and invokeLater runs tasks in order, so the final values win.
				lbNetworkStateValue.setText(Translation.get("na"));
				lbHostAddressValue.setText(Translation.get("na"));
				lbNetmaskValue.setText(Translation.get("na"));
				lbDefaultRouterValue.setText(Translation.get("na"));
				lbDNSValue.setText(Translation.get("na"));
			}
		});
		
		//retrieve network information from request
		WiSensysMessage request = ioboardIO.getNetworkStateRequest();
		
		// A null result skips the second update, leaving the labels at the na set by the reset.
		if (request != null) {
			//get from request
			try {
				// Each of the five parameters is read in its own try block, so a missing or
				// failing one keeps only its own label at na. The state is an unsigned 8-bit code
				// converted by getNetworkStateString; the other four are read with getIPValue.
				WiSensysParameter parameter = request.getParameterByID(WiSensysProtocol.WIS_IEI_ETH_NETWORK_STATE);
				
				if (parameter != null)
					networkState = getNetworkStateString(parameter.getParameterData8BitUnsigned());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				WiSensysParameter parameter = request.getParameterByID(WiSensysProtocol.WIS_IEI_IP_HOST_ADDRESS);
				
				if (parameter != null)
					hostAddress = parameter.getIPValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				WiSensysParameter parameter = request.getParameterByID(WiSensysProtocol.WIS_IEI_IP_NETMASK);
				
				if (parameter != null)
					netmask = parameter.getIPValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				WiSensysParameter parameter = request.getParameterByID(WiSensysProtocol.WIS_IEI_IP_DEFAULT_ROUTER);
				
				if (parameter != null)
					defaultRouter = parameter.getIPValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				WiSensysParameter parameter = request.getParameterByID(WiSensysProtocol.WIS_IEI_IP_DNS);
				
				if (parameter != null)
					dns = parameter.getIPValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// Final copies so the anonymous Runnable below can capture them.
			final String finalNetworkState = networkState;
			final String finalHostAddress = hostAddress;
			final String finalNetmask = netmask;
			final String finalDefaultRouter = defaultRouter;
			final String finalDNS = dns;
			
			//update visual values
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Touches the labels only on the event dispatch thread, after the reset
					// runnable queued earlier.
					lbNetworkStateValue.setText(finalNetworkState);
					lbHostAddressValue.setText(finalHostAddress);
					lbNetmaskValue.setText(finalNetmask);
					lbDefaultRouterValue.setText(finalDefaultRouter);
					lbDNSValue.setText(finalDNS);
				}
			});
		}
	}
	
	
	/**
	 * Update some GUI elements from a separate thread.
	 */
	private void performModemInfoRetrieve() {
		// Captures the base once, so all three reads go to the same board even if UpdatePanel
		// switches bases while this job runs.
		final HostDevice base = this.base;

		//prepare the data that should be retrieved from the base
		String modemTypeString1 = Translation.get("na");
		String modemSoftwareVersionString1 = Translation.get("na");
		String modemHardwareVersionString1 = Translation.get("na");

		//visually prepare the data
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Shows na while the values are fetched, replacing any values from an earlier
				// board.
				lbModemTypeValue.setText(Translation.get("na"));
				lbModemSoftwareVersionValue.setText(Translation.get("na"));
				lbModemHardwareVersionValue.setText(Translation.get("na"));
			}
		});

		//retrieve the data
		modemTypeString1 = base.getIOBoard().getModemType(true);
		// UpdatePanel queues this job only for a base whose board has capability bit 0x100. The
		// type call passes true and the two version calls pass false.
		modemSoftwareVersionString1 = base.getIOBoard().getModemSoftwareVersion(false);
		modemHardwareVersionString1 = base.getIOBoard().getModemHardwareVersion(false);

		//update the labels to the correct data
		final String modemTypeString = modemTypeString1;
		final String modemSoftwareVersionString = modemSoftwareVersionString1;
		final String modemHardwareVersionString = modemHardwareVersionString1;

		//visually prepare the data
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Results reach the labels on the event dispatch thread, after the reset queued
				// above.
				lbModemTypeValue.setText(modemTypeString);
				lbModemSoftwareVersionValue.setText(modemSoftwareVersionString);
				lbModemHardwareVersionValue.setText(modemHardwareVersionString);
			}
		});
	}
	
	
	/**
	 * Update the GUI panel
	 */
	public void UpdatePanel(Base base) {
		// The fetch jobs queued below are handed to this executor through
		// PanelConfiguration.addJobToStatusUpdater.
		ScheduledExecutorService es = PanelConfiguration.initializeStatusUpdater();
		
		IOBoard ioboard = null;
		int capabilities = 0;
		// Stored before anything else runs, because the queued jobs and the table reload read this
		// field.
		this.base = base;

		// Reset before the lookup, so a base without a board shows na instead of the previous
		// board's values.
		lbDeviceAddressValue.setText(Translation.get("na"));
		lbIOBoardFirmwareVersionValue.setText(Translation.get("na"));
		lbIOBoardProductIDValue.setText(Translation.get("na"));
		
		if (base != null)
			ioboard = base.getIOBoard();

		try {
			// A null base shows na. An exception from toString is printed and the update continues
			// with the next label.
			labelBasestation.setText((base != null) ? base.toString() : Translation.get("na"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			labelIOBoard.setText((ioboard != null) ? ioboard.toString() : Translation.get("na"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//get the IOBoard
		if ((base != null) && base.hasIOBoard()) {
			// Capability bitmask. For example, 0x125 sets 0x100 (modem rows and job), 0x20 (relay
			// button), 0x4 (SD row and job) and 0x1 (network rows and job); 0 leaves all of them
			// hidden and the button disabled.
			capabilities = base.getIOBoard().getCapabilities();
			lbCapabilitiesValue.setText(base.getIOBoard().getCapabilitiesString());
			lbIOBoardFirmwareVersionValue.setText(base.getIOBoard().getFirmwareVersion());
			lbIOBoardProductIDValue.setText(base.getIOBoard().getProductID());

			//modem
			lbModemType.setVisible(false);
			// All optional rows are hidden and the relay button disabled first, and only the
			// groups whose bit is set are shown again. Switching to a board with fewer
			// capabilities therefore collapses the rows it lacks.
			lbModemTypeValue.setVisible(false);
			lbModemSoftwareVersion.setVisible(false);
			lbModemSoftwareVersionValue.setVisible(false);
			lbModemHardwareVersion.setVisible(false);
			lbModemHardwareVersionValue.setVisible(false);

			//network
			lbNetworkState.setVisible(false);
			lbNetworkStateValue.setVisible(false);
			lbHostAddress.setVisible(false);
			lbHostAddressValue.setVisible(false);
			lbNetmask.setVisible(false);
			lbNetmaskValue.setVisible(false);
			lbDefaultRouter.setVisible(false);
			lbDefaultRouterValue.setVisible(false);
			lbDNS.setVisible(false);
			lbDNSValue.setVisible(false);
			
			//other
			btOpenRelay.setEnabled(false);
			
			// Bit 0x100 shows the three modem rows and queues performModemInfoRetrieve. The labels
			// read na until that job posts its results.
			if ((base.getIOBoard().getCapabilities() & 0x100) == 0x100) {
				//Test to see if we can retrieve information from the IOBoard if it has a cellular modem
				
				lbModemType.setVisible(true);
				lbModemTypeValue.setText(Translation.get("na"));
				lbModemTypeValue.setVisible(true);
				lbModemSoftwareVersion.setVisible(true);
				lbModemSoftwareVersionValue.setText(Translation.get("na"));
				lbModemSoftwareVersionValue.setVisible(true);
				lbModemHardwareVersion.setVisible(true);
				lbModemHardwareVersionValue.setText(Translation.get("na"));
				lbModemHardwareVersionValue.setVisible(true);
				
				//retrieve modem information in a separate job
				PanelConfiguration.addJobToStatusUpdater(es, new Runnable() {
					public void run() {
						performModemInfoRetrieve();
					}
				});
			}

			//check if this IOBoard has Network information
			if ((base.getIOBoard().getCapabilities() & 0x1) == 0x1) {
				// Bit 0x1 shows the network rows at na and queues performNetworkStateRetrieve,
				// which fills them in later.
				lbNetworkState.setVisible(true);
				lbNetworkStateValue.setText(Translation.get("na"));
				lbNetworkStateValue.setVisible(true);
				lbNetworkState.setVisible(true);
				lbNetworkStateValue.setText(Translation.get("na"));
				lbNetworkStateValue.setVisible(true);
				lbHostAddress.setVisible(true);
				lbHostAddressValue.setText(Translation.get("na"));
				lbHostAddressValue.setVisible(true);
				lbNetmask.setVisible(true);
				lbNetmaskValue.setText(Translation.get("na"));
				lbNetmaskValue.setVisible(true);
				lbDefaultRouter.setVisible(true);
				lbDeviceAddressValue.setText(Translation.get("na"));
				lbDefaultRouterValue.setVisible(true);
				lbDNS.setVisible(true);
				lbDNSValue.setText(Translation.get("na"));
				lbDNSValue.setVisible(true);
				
				//retrieve network information in a separate job
				PanelConfiguration.addJobToStatusUpdater(es, new Runnable() {
					public void run() {
						performNetworkStateRetrieve();
					}
				});
			}
			
			//check if this IOBoard has an SD Card
			if ((capabilities & 0x4) == 0x4) {
				// Unlike the modem and network groups, the SD row is shown or hidden explicitly in
				// both branches here.
				lbSDStatus.setVisible(true);
				lbSDStatusValue.setText(Translation.get("na"));
				lbSDStatusValue.setVisible(true);
				
				PanelConfiguration.addJobToStatusUpdater(es, new Runnable() {
					public void run() {
						performSDCardStatusRetrieve();
					}
				});				
			}
			else {
				// A hidden SD row is also reset to na, so an earlier board's status does not
				// reappear later.
				lbSDStatus.setVisible(false);
				lbSDStatusValue.setVisible(false);
				lbSDStatusValue.setText(Translation.get("na"));
			}

			//see if we can open the relay
			if ((capabilities & 0x20) == 0x20) {
				// Bit 0x20 is the only condition that enables the relay reset button.
				btOpenRelay.setEnabled(true);
			}
			
			//set the device address
			if (base.getIOBoard().getDeviceAddress() != null)
				lbDeviceAddressValue.setText(base.getIOBoard().getDeviceAddress().toString() + " (" + base.getIOBoard().getDeviceAddress().toStringDecimal() + ")");
			
			//update the status
			if (ioboard != null) {
				// Falls back to na when the board has no last status. Otherwise the label reads
				// the status text, " @ " and its formatted timestamp, the same format
				// statusUpdated uses.
				labelStatusValue.setText(Translation.get("na"));
				
				StatusUpdate status = ioboard.getLastStatusUpdate();
				
				if (status != null) {
					labelStatusValue.setText(status.toString() + " @ " + PHPDateFormat.formatDateTime(status.timestamp));
				}
			}
			
		}
		
		// Rebuilds the settings rows from the new base. UpdateSettings handles a base without a
		// board by returning early.
		table.Update();
	}

	
	/**
	 * Retrieve the status of the SD Card
	 */
	private void performSDCardStatusRetrieve() {
		//get the statusString
		String statusString = Translation.get("na");
		// Reads the field at run time. With no board, no result update is posted and the label
		// stays at na.
		IOBoard ioboard = base.getIOBoard();
		
		//reset visually
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				lbSDStatusValue.setText(Translation.get("na"));
			}
		});
		
		//retrieve values
		try {
			if (ioboard != null) {
				int status = ioboard.getSDCardStatus();
				
				// Bit 1 is checked before bit 4. Status 5 gives status_ok, 4 or 0 gives
				// status_sdnotpresent, and 1 gives status_sdnotformatted.
				if (((status & 1) == 1) && 
					((status & 4) == 4))
					statusString = Translation.get("status_ok");
				else if ((status & 1) != 1)
					statusString = Translation.get("status_sdnotpresent");
				else if ((status & 4) != 4)
					statusString = Translation.get("status_sdnotformatted");
	
				
				// Posted to the event dispatch thread. An exception from getSDCardStatus skips
				// this post, leaving na.
				final String finalStatusString = statusString;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						lbSDStatusValue.setText(finalStatusString);
					}
				});
			}
		} catch (Exception e) {
		}
	}


	/*
	 * (non-Javadoc)
	 * @see nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdateListener#statusUpdated(java.lang.Object, nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate)
	 */
	@Override
	public void statusUpdated(Object source, StatusUpdate status) {
		// Local copy so the null check and the board lookup below use the same base.
		Base base = this.base;
		
		// Only source IDs 12 and 14 can change the status line; every other event is dropped.
		switch (status.sourceID) {
		case 12:
		case 14:
			//check if this update is useful for this panel
			if (base != null) {
				IOBoard ioboard = base.getIOBoard();
				
				// Reference comparison: only an update whose source is the very IOBoard object of
				// the current base changes the label.
				if ((source instanceof IOBoard) && (((IOBoard)source) == ioboard)) {
					labelStatusValue.setText(status.toString() + " @ " + PHPDateFormat.formatDateTime(status.timestamp));
				}
			}
			break;
			
		default:
			//nothing to do here
			break;
		}
	}

	
	/**
	 * Wraps the settings table in a scroll pane. The outer panel uses only cancelSettings,
	 * saveSettings and Update, which forward to the model.
	 */
	private class ParameterPanel extends JPanel implements TableModelListener {
		private ConfigurationComponentCellEditor cellEditor;
		private ConfigurationComponentCellRenderer cellRenderer;
		private ParameterTableModel model;
		private JScrollPane scrollPane;
		private ConfigurationParameterTable table;
		
		public ParameterPanel() {
			// A one-row GridLayout with a single child lets the scroll pane fill the whole panel.
			super(new GridLayout(1, 0));
			
			initGUI();
		}

		//cancel the settings
		public void cancelSettings() {
			model.cancelSettings();
		}
		
		public void initGUI() {
			model = new ParameterTableModel();
			table = new ConfigurationParameterTable(model, null);
			scrollPane = new JWTableScrollPane(table);
			cellEditor = new ConfigurationComponentCellEditor();
			cellRenderer = new ConfigurationComponentCellRenderer();
			
			model.setCallSuperForColumnClass();
			// getValueAt returns JComboBox instances for some rows. These JComponent-class
			// defaults provide the editor and renderer for such cells.
			table.setDefaultEditor(JComponent.class, cellEditor);
			table.setDefaultRenderer(JComponent.class, cellRenderer);
			// The listener's tableChanged is empty, so registering it has no effect on the model.
			table.getModel().addTableModelListener(this);
			add(scrollPane);
		}
		
		/**
		 * Save the settings to the base, do this by checking which settings are 
		 * different from those set and send them to the base. After that reload
		 * all the settings.
		 * @return The number of settings changed
		 * @throws Exception Throws an exception if something goes wrong
		 */
		public int saveSettings() throws Exception {
			// The count and any exception come straight from the model's saveSettings.
			return model.saveSettings();
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
		 */
		@Override
		public void tableChanged(TableModelEvent e) {
			//nothing to do here
		}

		//update the table panel
		public void Update() {
			// Rebuilds the rows from the current base's board.
			model.UpdateSettings();
		}
		
		
		/**
		 * Each row is one WiSensysSetting: column 0 returns the setting object and column 1 its
		 * value in a form chosen by setting type.
		 */
		class ParameterTableModel extends ToolTipTableModel {
			private final String[] columnNames;
			/**
			 * Holds only WiSensysSetting objects, cast on every read. Rebuilt by UpdateSettings
			 * and updated in place by setValueAt.
			 */
			private final Vector<Object> vSettingsTable;
			
			//constructor
			public ParameterTableModel() {
				// Two columns, used as headers and as tooltips.
				columnNames = new String[]{Translation.get("parameter"), Translation.get("value")};
				vSettingsTable = new Vector<Object>();
			}
			
			//cancel the settings
			public void cancelSettings() {
				UpdateSettings();
			}
			
			public int getColumnCount() {
				return columnNames.length;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}

			public int getRowCount() {
				return vSettingsTable.size();
			}

			public Object getValueAt(int row, int column) {
				WiSensysSetting setting = (WiSensysSetting)vSettingsTable.get(row);
				Object value = null;
				
				// By type: 3 and 9 give string data, 4 an IP value, 7 a MAC address, 1 a boolean,
				// and 2 an integer with the special cases below. Any other type falls back to
				// string data.
				if (column == 0)
					value = setting;
				else if ((setting.getSettingType() == 3) || (setting.getSettingType() == 9))
					value = setting.getSettingStringData();
				else if (setting.getSettingType() == 4)
					value = setting.getSettingIPData();
				else if (setting.getSettingType() == 7)
					value = setting.getSettingMACAddressData();
				else if (setting.getSettingType() == 1)
					value = setting.getSettingBooleanData();
				else if (setting.getSettingType() == 2) {
					// For these IDs each call builds a new JComboBox with the stored code looked
					// up and preselected. setValueAt later reads the chosen enum's value or mask
					// back from the combo box.
					switch (setting.getSettingID()) {
					case 4128:
					case 4352:
						JComboBox<WiSensysProtocolBaudRate> comboboxBaudrate = new JComboBox<WiSensysProtocolBaudRate>(WiSensysProtocolBaudRate.values());
						comboboxBaudrate.setSelectedItem(WiSensysProtocolBaudRate.getProtocolBaudrate(setting.getSettingIntData()));
						value = comboboxBaudrate;
						break;
						
					case 4129:
						JComboBox<WiSensysProtocolDuplexMode> comboboxDuplexMode = new JComboBox<WiSensysProtocolDuplexMode>(WiSensysProtocolDuplexMode.values());
						comboboxDuplexMode.setSelectedItem(WiSensysProtocolDuplexMode.getDuplexMode(setting.getSettingIntData()));
						value = comboboxDuplexMode;
						break;
						
					case 4130:
						JComboBox<WiSensysProtocolParity> comboboxParity = new JComboBox<WiSensysProtocolParity>(WiSensysProtocolParity.values());
						comboboxParity.setSelectedItem(WiSensysProtocolParity.getParity(setting.getSettingIntData()));
						value = comboboxParity;
						break;
						
					case 4257:
						JComboBox<WiSensysRelayAlarmMask> comboboxRelayAlarmMask = new JComboBox<WiSensysRelayAlarmMask>(WiSensysRelayAlarmMask.values());
						comboboxRelayAlarmMask.setSelectedItem(WiSensysRelayAlarmMask.getRelayAlarmMask(setting.getSettingIntData()));
						value = comboboxRelayAlarmMask;
						break;
						
					// For example, a stored 3 is shown as 30, and setValueAt divides by 10 again
					// when the value is edited.
					case 4194:
					case 4195:
					case 4289:
					case 4320:
						value = setting.getSettingIntData() * 10;//show seconds, internally it is saved in steps of 10 seconds
						break;
						
					default:
						// A non-zero interval scales the stored count, so stored 3 with interval
						// 60 shows 180. With interval 0 the raw number is shown.
						if (setting.getInterval() != 0)
							value = setting.getSettingIntData() * setting.getInterval();
						else
							value = setting.getSettingIntData();
						break;
					}
				}
				else
					value = setting.getSettingStringData();
				
				return value;
			}

			/* (non-Javadoc)
			 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
			 */
			@Override
			public boolean isCellEditable(int row, int column) {
				WiSensysSetting setting = null;
				
				//Allow all parameters to be edited for debugging purposes
				if (WiSensysSetting.ignoreEditability)
					return true;
				
				// Only column 1 of a setting marked editable can be edited. Column 0 is never
				// editable unless the global override above is set.
				setting = (WiSensysSetting)vSettingsTable.get(row);
				
				//check the column index and the editability flag and return the correct value
				if ((column == 1) && setting.isEditable())
					return true;
				
				return false;
			}


			/**
			 * Sends each changed row to the device one request at a time and returns how many were
			 * accepted. Zero means no row differed from the board.
			 */
			public int saveSettings() throws Exception {
				WiSensysSetting setting = null;
				WiSensysMessage message = null;
				int nrChangedSettings = 0;
				// Uses the outer panel's current base for the IO helper and for the comparisons
				// below.
				Base base = PanelConfigurationIOBoard.this.base;
				
				//prepare the settings
				IOBoardIO ioboard = new IOBoardIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
				
				//loop through the settings
				for (int i = 0; i < vSettingsTable.size(); i++) {
					// Rows hold clones built by UpdateSettings. Each is compared with the board's
					// own setting of the same ID.
					setting = (WiSensysSetting)vSettingsTable.get(i);
					
					// Equal rows send nothing. A differing row sends its ID and data and then
					// needs a confirm reply.
					if (setting.compareValues(PanelConfigurationIOBoard.this.base.getIOBoard().getSetting(setting.getSettingID())) == false) {
						message = ioboard.setSettingRequest(setting.getSettingID(), setting.getSettingData());
						
						//33: setting changed, 32: error response
						if ((message != null) && (message.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)) {
							// An accepted change is counted and copied into the board's cached
							// settings, so the next comparison and the reload see the new value.
							nrChangedSettings++;
							PanelConfigurationIOBoard.this.base.getIOBoard().changeSetting(setting);
						}
						else if ((message != null) && (message.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM))
							throw new Exception(Translation.format("couldnotsavesetting", new String[]{setting.getSettingDescription(), WiSensysFunctions.getErrorString(message)}));
						else
							throw new Exception(Translation.format("couldnotsavesetting", new String[]{setting.getSettingDescription(), Translation.get("wrongornoresponse")}));
					}
				}
				
				return nrChangedSettings;
			}
			
			@Override
			public void setValueAt(Object value, int row, int column) {
				WiSensysSetting setting;

				//only the value column can be changed
				if (column == 1) {
					// Column 0 is ignored. Each type branch below stores the value only if its
					// check passes; otherwise it warns and leaves the setting unchanged.
					setting = (WiSensysSetting)vSettingsTable.get(row);

					if (setting.getSettingType() == 1) {
						boolean b = false;
						
						try {
							// Boolean.valueOf gives true only for the text true in any letter
							// case; anything else becomes false.
							b = Boolean.valueOf(String.valueOf(value));
						} catch (Exception e) {
						}
						
						if (setting.check(b))
							setting.setSettingData(b);
						else
							JOptionPane.showMessageDialog(
									SensorGraph.getSensorGraph(), 
									Translation.get("ioboardpanel_dialog_invalidvalue"), 
									Translation.get("error"), 
									JOptionPane.WARNING_MESSAGE, 
									null);
					}
					else if (setting.getSettingType() == 2) {
						// Set parsed to false on any parse failure, so check is skipped and the
						// invalid-value warning appears.
						int i = 0;
						boolean parsed = true;
						
						try {
							switch (setting.getSettingID()) {
							case 4257:
								// A value that is not a JComboBox holding the expected enum type
								// throws here. The outer catch then rejects it with a warning.
								i = ((WiSensysRelayAlarmMask)((JComboBox<?>)value).getSelectedItem()).mask;
								break;
								
							case 4130:
								i = ((WiSensysProtocolParity)((JComboBox<?>)value).getSelectedItem()).value;
								break;
								
							case 4129:
								i = ((WiSensysProtocolDuplexMode)((JComboBox<?>)value).getSelectedItem()).value;
								break;
								
							case 4128:
							case 4352:
								i = ((WiSensysProtocolBaudRate)((JComboBox<?>)value).getSelectedItem()).value;
								break;
								
							case 4194:
							case 4289:
							case 4195:
							case 4320:
								// Rounds seconds to the nearest 10-second step: 25 becomes 3
								// (shown as 30) and 24 becomes 2. Text that is not an integer is
								// rejected.
								try {
									//show seconds, internally it is saved in steps of 10 seconds, so make sure that it is divided by 10
									i = (Integer.valueOf(String.valueOf(value)) + 5) / 10;
								} catch (Exception e) {
									i = 1;
									parsed = false;
								}
								break;
								
							default:
								// The cast applies before the division. For example, 90 with
								// interval 60 gives (int) 90.5 = 90, and 90 / 60 = 1, shown as 60.
								// With interval 0 the text must be an integer.
								if (setting.getInterval() != 0)
									i = (int) (Double.parseDouble(String.valueOf(value)) + 0.5) / setting.getInterval();
								else
									i = Integer.valueOf(String.valueOf(value));
								break;
							}
						} catch (Exception e) {
							i = 0;
							parsed = false;
						}
						
						if (parsed && setting.check(i))
							setting.setSettingData(i);
						else
							JOptionPane.showMessageDialog(
									SensorGraph.getSensorGraph(), 
									Translation.get("ioboardpanel_dialog_invalidvalue"), 
									Translation.get("error"), 
									JOptionPane.WARNING_MESSAGE, 
									null);
					}
					else if (setting.getSettingType() == 4) {
						// The text form of the cell value is checked with checkIP and stored
						// through setSettingIPData.
						String string = "0.0.0.0";
						
						try {
							string = String.valueOf(value);
						} catch (Exception e) {
						}
						
						if (setting.checkIP(string))
							setting.setSettingIPData(string);
						else
							JOptionPane.showMessageDialog(
									SensorGraph.getSensorGraph(), 
									Translation.get("ioboardpanel_dialog_invalidvalue"), 
									Translation.get("error"), 
									JOptionPane.WARNING_MESSAGE, 
									null);
					}
					else if (setting.getSettingType() == 9) {
						// Type 9 text is validated with checkUrl and stored as plain setting data.
						String string = "";
						
						try {
							string = String.valueOf(value);
						} catch (Exception e) {
						}
						
						if (setting.checkUrl(string))
							setting.setSettingData(string);
						else
							JOptionPane.showMessageDialog(
									SensorGraph.getSensorGraph(), 
									Translation.get("ioboardpanel_dialog_invalidvalue"), 
									Translation.get("error"), 
									JOptionPane.WARNING_MESSAGE, 
									null);
					}
					else if (setting.getSettingType() == 7) {
						// Type 7 text must pass checkMACAddress and is stored through
						// setSettingMACAddressData.
						String string = "";
						
						try {
							string = String.valueOf(value);
						} catch (Exception e) {
						}
						
						if (setting.checkMACAddress(string))
							setting.setSettingMACAddressData(string);
						else
							JOptionPane.showMessageDialog(
									SensorGraph.getSensorGraph(), 
									Translation.get("ioboardpanel_dialog_invalidvalue"), 
									Translation.get("error"), 
									JOptionPane.WARNING_MESSAGE, 
									null);
					}
					else if (setting.getSettingType() == 3) {
						String string = "";
						
						try {
							string = String.valueOf(value);
						} catch (Exception e) {
						}
						
						// ID 4290 is validated with checkPhoneNumber. Every other type-3 setting
						// uses the general check.
						switch (setting.getSettingID()) {
						case 4290:
							if (setting.checkPhoneNumber(string))
								setting.setSettingData(string);
							else
								JOptionPane.showMessageDialog(
										SensorGraph.getSensorGraph(), 
										Translation.get("ioboardpanel_dialog_invalidvalue"), 
										Translation.get("error"), 
										JOptionPane.WARNING_MESSAGE, 
										null);
							break;

						default:
							if (setting.check(string))
								setting.setSettingData(string);
							else
								JOptionPane.showMessageDialog(
										SensorGraph.getSensorGraph(), 
										Translation.get("ioboardpanel_dialog_invalidvalue"), 
										Translation.get("error"), 
										JOptionPane.WARNING_MESSAGE, 
										null);
							break;
						}
					}
					
					//write a new value into row and column
					vSettingsTable.set(row, setting);
					fireTableCellUpdated(row, column);
					// Signals a full data change after the single-cell update.
					fireTableDataChanged();
				}
			}

			
			//reload the settings
			public void UpdateSettings() {
				// Without a base or board it returns before clearing, so the existing rows stay.
				if ((PanelConfigurationIOBoard.this.base == null) || (PanelConfigurationIOBoard.this.base.hasIOBoard() == false))
					return;
				
				// Cleared and refilled, which discards any unsaved edits.
				vSettingsTable.clear();
				
				for (int i = 0; i < PanelConfigurationIOBoard.this.base.getIOBoard().getSettings().size(); i++) {
					WiSensysSetting setting = PanelConfigurationIOBoard.this.base.getIOBoard().getSettings().get(i);
					
					// Settings marked invisible are listed only while
					// WiSensysParameter.bCalibrationEnabled is set.
					if (setting.isVisible() || WiSensysParameter.bCalibrationEnabled)
						vSettingsTable.add((WiSensysSetting)setting.clone());
				}
				
				// Tells the table to redraw every row after the rebuild.
				fireTableDataChanged();
			}
			
			
			//tooltip functions

			@Override
			public String getToolTipText(int col)  {
				try {
					// An out-of-range column index returns an empty tooltip instead of throwing.
					return columnNames[col];
				} catch (Exception e) {
					return "";
				}
			}
		} //end of TableModel
	}//end of inner class;
}//end of class
