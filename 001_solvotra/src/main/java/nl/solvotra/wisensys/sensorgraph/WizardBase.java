/*
 * Runs a non-modal three-step wizard that assigns a network ID to a base and keeps at most one
 * wizard open through the static instance. When the finish step is shown, the ID entered in the
 * shared data model is range-checked and sent to the base through a BaseIO set-address request.
 * Success sets bConfigured, which the cancel handler reads to choose its message. Every exit path
 * (invalid ID, failed request, cancel, finish) stops the base, removes it from the network and
 * clears the instance; only finishing also starts discovery on the base's connection.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.javaprog.ui.wizard.DataModel;
import net.javaprog.ui.wizard.DefaultWizardModel;
import net.javaprog.ui.wizard.Step;
import net.javaprog.ui.wizard.Wizard;
import net.javaprog.ui.wizard.WizardModel;
import net.javaprog.ui.wizard.WizardModelEvent;
import net.javaprog.ui.wizard.WizardModelListener;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.processes.ProcDiscover;

public class WizardBase implements WizardModelListener {
	
	/**
	 * Timeout given to BaseIO for the set-address request.
	 */
	public static final int TIMEOUT_LONG = 30000;
	
	/**
	 * Reset to null on every exit path so a later showInstance call can open a new wizard.
	 */
	private static WizardBase instance;
	private final Base base;
	private final DeviceAddress sourceDeviceAddress;
	protected DataModel data;
	private final WizardModel model;
	private Wizard wizard;
	/**
	 * True only after the base answered the set-address request.
	 */
	private boolean bConfigured;
	
	private WizardBase(DeviceAddress src, Base h) {
		ImageIcon icon = null;
		//optional wizard image
		File f = new File("images/WizModernImageSmall.gif");
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		base = h;
		sourceDeviceAddress = src;
		data = new DataModel();
		Step[] steps = 
			new Step[] {
				new BaseWelcomeStep(), 
				new BaseDataStepOne(data), 
				new BaseFinishStep(), 
			};

		model = new DefaultWizardModel(steps);
		// Without the image file the wizard is built with a null icon.
		if(f.exists() && f.isFile()) {
			icon = new ImageIcon(f.getAbsolutePath());
		}
		wizard = new Wizard(SensorGraph.getSensorGraph(),  model,Translation.get("basewizard_label_title") + " ("+base.getConnection()+")", icon);
        wizard.pack();
        wizard.setLocationRelativeTo( SensorGraph.getSensorGraph() );
        wizard.setModal(false);
        wizard.setFocusable(true);
        wizard.setVisible(true);
        model.addWizardModelListener(this);
        bConfigured = false;
        Debug.println("Starting base wizard", Debug.DEBUG_MASK_PROCESS_PAIRING);
	}
	
	@Override
	public void stepShown(WizardModelEvent arg0) {
		// The finish step is recognised by comparing its name, ignoring case, with the translated
		// finish title.
		if (model.getCurrentStep().getName().equalsIgnoreCase(Translation.get("basewizard_label_stepfinished_title"))) {
			DeviceAddress deviceAddress = null;
			DeviceAddress remoteAddress = null;
			BaseIO baseIO = null;
			WiSensysMessage addr = null;
			// A non-numeric entry makes the Integer constructor throw NumberFormatException.
			int networkAddress = new Integer(data.getData("network").toString()).intValue();
			
			// Valid IDs run from 1 to getMaxNetworkID(), so without calibration 0 and 100 are both
			// rejected.
			if(networkAddress < 1 || networkAddress > getMaxNetworkID()) {
				base.stopBase();
				SensorGraph.getNetwork().removeHostDevice(base);
				instance = null;
				wizard.setVisible(false);
				JOptionPane.showMessageDialog(
						null, 				
						Translation.get("basewizard_dialog_invalidnetworkid"));
				return;				
			}
			
			
			deviceAddress = new DeviceAddress(0xFF, 0x84, 0xFFF0);
			//keep the upper bits of the device ID and set the lowest nibble to 1
			deviceAddress.setDeviceID(deviceAddress.getDeviceID() & 0xFFF0);
			deviceAddress.setDeviceID(deviceAddress.getDeviceID() | 1);
			remoteAddress = sourceDeviceAddress;
			//Set the new network ID on the base
			baseIO = new BaseIO(base.getPairQueue(), 1, deviceAddress, remoteAddress, base);
			baseIO.setTimeOut(TIMEOUT_LONG);		
			// The entered network ID goes into the new address; a null reply means the base did
			// not confirm it, and getLastError() explains why.
			addr = baseIO.setAddressRequest(new DeviceAddress(networkAddress,0x87,0x0010));
			if (addr == null){
				Debug.println("Setting network ID - [failed] (Error: "+WiSensysFunctions.getErrorString(baseIO.getLastError())+")", Debug.DEBUG_MASK_PROCESS_PAIRING);
				base.stopBase();
				SensorGraph.getNetwork().removeHostDevice(base);
				instance = null;
				wizard.setVisible(false);
				
				JOptionPane.showMessageDialog(
					    null, 				
					    Translation.get("basewizard_dialog_networkidnotset"));
			} else {
				Debug.println("Setting network ID - [ok]", Debug.DEBUG_MASK_PROCESS_PAIRING);					
				bConfigured = true;
								
			}
			
		}
	}

	@Override
	public void wizardCanceled(WizardModelEvent arg0) {
    	// The base is stopped and removed whether or not it was configured; the flag only decides
    	// the log line and the warning dialog.
    	wizard.setVisible(false);
    	wizard = null;
    	if (bConfigured){
			Debug.println("Finishing base wizard - [ok]", Debug.DEBUG_MASK_PROCESS_PAIRING);
    	} else {
    		Debug.println("Aborting base wizard - [ok]", Debug.DEBUG_MASK_PROCESS_PAIRING);
			JOptionPane.showMessageDialog(
				    null, 				
				    Translation.get("basewizard_dialog_notconfigured"));    		
    	}
    	base.stopBase();
		SensorGraph.getNetwork().removeHostDevice(base);
		instance = null;		
	}

	
	@Override
	public void wizardFinished(WizardModelEvent arg0) {
		// The connection is read before the base is stopped so discovery can run on it afterwards.
		Connection connection = base.getConnection();
		Debug.println("Finishing base wizard - [ok]", Debug.DEBUG_MASK_PROCESS_PAIRING);
		base.stopBase();		
		SensorGraph.getNetwork().removeHostDevice(base);
		ProcDiscover proc = new ProcDiscover(connection);
		proc.start();
		instance = null;
	}
	
	@Override
	public void wizardModelChanged(WizardModelEvent arg0) {
	}

	/**
	 * If a wizard is already open the call does nothing; synchronized keeps two callers from both
	 * creating one.
	 */
	public static synchronized void showInstance(DeviceAddress src, Base h){
		if(instance == null) {
			instance = new WizardBase(src,h);
		}

	}

	public static synchronized WizardBase getInstance(){
		return instance;
	}
	
	public static int getMaxNetworkID(){
		// With calibration enabled IDs up to 255 (0xFF) are allowed, otherwise up to 99.
		return WiSensysParameter.bCalibrationEnabled ? 0xFF : 99; 
	}

}
