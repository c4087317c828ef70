/*
 * Offers a modal choice of serial ports that no known host device is connected to yet, with the
 * port passed in preselected. showConnectionDialog blocks until a button or the cancel action
 * hides the dialog, then returns a code. The code is 0 for cancel, 3 when the port is listed in
 * the BASEPORT setting, 1 for any other chosen port, and -1 if neither ran. The chosen port is
 * then read with getConnectionString.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;

public class DialogChooseConnectionSerial extends JWDialog {
	
	/**
	 * Result code read by showConnectionDialog; it stays -1 unless cancel or open sets it.
	 */
	private int action = -1;

	private JComboBox<String> comboPorts;
	private JButton btOK;
	private JButton btCancel;
	
	private String connectionString = null;
	
	public DialogChooseConnectionSerial(HostDevice d, String connectionString, boolean bTest) {
		super(SensorGraph.getSensorGraph(), true);
		this.connectionString = connectionString;
		initGUI();
		setInitialData();
	}

	private void actionCancel(){
		this.action = 0;
		// The dialog is hidden, not disposed, so its fields stay readable after
		// showConnectionDialog returns.
		this.setVisible(false);
	}
	
	private void actionOpen(){
		connectionString = String.valueOf(comboPorts.getSelectedItem());
		if(connectionString.equals("")){
			JOptionPane.showMessageDialog(this,
				Translation.get("connectiondialog_dialog_invalidaddress"),
				Translation.get("error"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			// BASEPORT is treated as a list of entries each ending in ";"; for example
			// "COM3;COM5;" with port COM5 gives 3. Any exception while reading the setting falls
			// back to 1.
			if(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.BASEPORT).contains(connectionString + ";")) {
				action = 3;
			}else {
				action = 1;
			}
		}catch(Exception e) {
			action = 1;
		}
		this.setVisible(false);
	}
	
	public String getConnectionString(){
		return connectionString;
	}
	
	private void initGUI(){
		this.setLayout(new MigLayout("fill, insets dialog, pack"));
		this.setTitle(Translation.get("connectiondialog_title"));
		this.setResizable(false);
		this.setMinimumSize(new Dimension(400, 0));
		this.setModal(true);

		btCancel = new MyJButtonCancel();
		btCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancel();		
			}});
		btOK = new MyJButtonSave();
		btOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionOpen();		
			}});
		comboPorts = new JComboBox<>();
		
		this.add(new JWLabelHTML(Translation.get("connectiondialog_label_comdescription")), "span, growx, wrap");
		this.add(comboPorts, "span, growx, wrap");
		this.add(new JLabel(""), "growx, split, span");
		this.add(btOK, "");
		this.add(btCancel, "");
		
		this.setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}});
		getRootPane().setDefaultButton(btOK);
		this.pack();
		this.setLocationRelativeTo(SensorGraph.getSensorGraph());
	}
	
	private void setInitialData(){
		// The host devices are copied before the ports are checked against their connection
		// strings.
		ArrayList<HostDevice> tmpConnections = new ArrayList<HostDevice>(SensorGraph.getNetwork().getHostDevices());
		boolean bConnectionFound = false;
		
		try{
			String tmpString;
			ArrayList<String> ports = ConnectionSerialPort.listSerialPorts();	// List all available serial COM ports.
			for(String com : ports){
				tmpString = com;
				bConnectionFound = false;
				for (HostDevice tmpC : tmpConnections) {
					if(tmpC.getConnection().getConnectionString().equals(tmpString)){
						bConnectionFound = true;
					}
				}
				// Ports already used by a host device are left out, so the initial port is
				// preselected only if it is still free.
				if(!bConnectionFound){
					comboPorts.addItem(tmpString);
					if(tmpString.equals(connectionString)){
						this.comboPorts.setSelectedItem(tmpString);
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		// With no free port, or after a listing error, OK and the combo box are disabled, so only
		// cancel remains.
		if(comboPorts.getItemCount() == 0){
			this.btOK.setEnabled(false);
			this.comboPorts.setEnabled(false);
		}
	}
	
	public int showConnectionDialog(){
		this.setVisible(true);
		return this.action;
	}
	
	/**
	 * Accepts only a non-empty string that contains "COM".
	 */
	public boolean valid(){
		if(!connectionString.contains("COM")){
			return false;
		}
		if(connectionString.equals("")){
			return false;
		}
		return true;
	}
}
