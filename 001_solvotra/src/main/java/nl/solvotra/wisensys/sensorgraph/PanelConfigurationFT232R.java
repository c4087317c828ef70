/*
 * Shows one USB relay controller as three switches, each with an On and an Off button, and lets
 * the user switch them. UpdatePanel stores the controller and refreshes the title and buttons.
 * Button clicks go through actionPerformed to the controller, then the buttons are refreshed. A
 * FT232_SWITCH_CHANGED event also refreshes them. setButtons keeps one button per switch enabled,
 * chosen from the switch's reported status, or none while no controller is set.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyController;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyControllerSwitch;

@SuppressWarnings("serial")
public class PanelConfigurationFT232R extends JPanel implements ActionListener, SensorGraphListener {

	/**
	 * Written by UpdatePanel and read from event handlers; volatile so the latest value is visible
	 * across threads. Readers copy it into a local, so the null check and the calls that follow
	 * use the same reference.
	 */
	private volatile RyController ft;

	private JLabel labelTitle;
	private JButton buttonSwitch1On;
	private JButton buttonSwitch1Off;
	private JButton buttonSwitch2On;
	private JButton buttonSwitch2Off;
	private JButton buttonSwitch3On;
	private JButton buttonSwitch3Off;
	
	
	/**
	 * The buttons stay enabled as created until UpdatePanel or a switch-changed event first runs
	 * setButtons.
	 */
	public PanelConfigurationFT232R() {
		initGUI();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonSwitch1On){
			actionSetSwitch(ft.SWITCH_1, true);
		}
		else if (e.getSource() == buttonSwitch1Off){
			actionSetSwitch(ft.SWITCH_1, false);
		}		
		else if (e.getSource() == buttonSwitch2On){
			actionSetSwitch(ft.SWITCH_2, true);
		}
		else if (e.getSource() == buttonSwitch2Off){
			actionSetSwitch(ft.SWITCH_2, false);
		}
		else if (e.getSource() == buttonSwitch3On){
			actionSetSwitch(ft.SWITCH_3, true);
		}
		else if (e.getSource() == buttonSwitch3Off){
			actionSetSwitch(ft.SWITCH_3, false);
		}
		// Runs after every click, so the button pair follows the status the controller reports
		// after setSwitch, not the button that was pressed.
		setButtons();
	}

	private void actionSetSwitch(RyControllerSwitch s, boolean enableSwitch){
		RyController ft = this.ft;
		// With no controller yet, the click does nothing and setButtons then disables every
		// button.
		if (ft != null){
			ft.setSwitch(s, enableSwitch);
		}
	}
	
	private void initGUI() {
		labelTitle = new JLabel();
		
		buttonSwitch1Off = new JButton(Translation.get("off"), WiSensysIcon.CANCEL.getImageIcon());
		buttonSwitch1Off.addActionListener(this);
		
		buttonSwitch2Off = new JButton(Translation.get("off"), WiSensysIcon.CANCEL.getImageIcon());
		buttonSwitch2Off.addActionListener(this);
		
		buttonSwitch3Off = new JButton(Translation.get("off"), WiSensysIcon.CANCEL.getImageIcon());
		buttonSwitch3Off.addActionListener(this);
		
		
		buttonSwitch1On = new JButton(Translation.get("on"), WiSensysIcon.ACCEPT.getImageIcon());
		buttonSwitch1On.addActionListener(this);
			
		buttonSwitch2On = new JButton(Translation.get("on"), WiSensysIcon.ACCEPT.getImageIcon());
		buttonSwitch2On.addActionListener(this);
		
		buttonSwitch3On = new JButton(Translation.get("on"), WiSensysIcon.ACCEPT.getImageIcon());
		buttonSwitch3On.addActionListener(this);
		

		// Each switch row uses "span, split" so its label and both buttons share one cell, and
		// "wrap" on the Off button ends the row.
		this.setLayout(new MigLayout("fillx, insets 0 null 0 0", "", ""));
		this.setOpaque(false);

		this.add(labelTitle, "span, wrap");
		this.add(new JLabel(Translation.get("usbrelay")), "span, growx, wrap");		
		
		this.add(new JLabel("Switch 1"), "span, split");
		this.add(buttonSwitch1On, "");
		this.add(buttonSwitch1Off, "wrap");
		
		this.add(new JLabel("Switch 2"), "span, split");
		this.add(buttonSwitch2On, "");
		this.add(buttonSwitch2Off, "wrap");
		
		this.add(new JLabel("Switch 3"), "span, split");
		this.add(buttonSwitch3On, "");
		this.add(buttonSwitch3Off, "wrap");
		
		
	}

	private void setButtons(){
		
		// Everything is disabled first, so a null controller leaves all six buttons unusable.
		// Otherwise exactly one button per switch is re-enabled: if switch 1 reports on, only
		// buttonSwitch1Off is enabled; if it reports off, only buttonSwitch1On is.
		this.buttonSwitch1Off.setEnabled(false);
		this.buttonSwitch1On.setEnabled(false);
		this.buttonSwitch2Off.setEnabled(false);
		this.buttonSwitch2On.setEnabled(false);
		this.buttonSwitch3Off.setEnabled(false);
		this.buttonSwitch3On.setEnabled(false);
		
		RyController ft = this.ft;
		if (ft != null){
			
			if(ft.getSwitchStatus(ft.SWITCH_1)){
				buttonSwitch1Off.setEnabled(true);
			}
			else{
				buttonSwitch1On.setEnabled(true);
			}
			if(ft.getSwitchStatus(ft.SWITCH_2)){
				buttonSwitch2Off.setEnabled(true);
			}
			else{
				buttonSwitch2On.setEnabled(true);
			}
			if(ft.getSwitchStatus(ft.SWITCH_3)){
				buttonSwitch3Off.setEnabled(true);
			}
			else{
				buttonSwitch3On.setEnabled(true);
			}
		}
		
	}
	
	public void UpdatePanel(RyController ft) {
		this.ft = ft;
		
		// A failure while building the title is printed, and setButtons still runs afterwards.
		try {
			this.labelTitle.setText("<html>" + Translation.get("usbrelay") + ": <b>" + this.ft + "</b></html>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setButtons();
	}

	@Override
	public void sensorGraphEventFired(SensorGraphEvent e) {
		switch(e.eventType) {
		// relay status changed
		case SensorGraphEvent.FT232_SWITCH_CHANGED:
			// setButtons changes Swing components, so it is queued on the event dispatch thread
			// instead of running on the thread that fired the event.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setButtons();
				}
			});
			break;
		default:
			break;
		}
	}

}
