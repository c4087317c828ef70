/*
 * Builds the network configuration tab. It has an explanation, a hierarchy view (PanelNetwork), a
 * colour legend, and buttons to refresh the view or add a serial or TCP/IP host. The hierarchy
 * view is registered on the network once, in initGUI, so it receives network events itself;
 * Refresh reloads it on demand. UpdatePanel disables both add buttons while base station
 * auto-detection is enabled.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.translation.Translation;

@SuppressWarnings("serial")
public class PanelConfigurationNetwork extends JPanel implements
		ActionListener {

	private JLabel lbExplanation;
	private JButton btRefresh;
	private JButton btAddSerial;
	private JButton btAddEthernet;
	private JPanel panelInformation;
	private PanelNetwork panelNetwork;

	public PanelConfigurationNetwork() {
		initGUI();
	}

	public void initGUI() {

		StringBuilder sb;

		sb = new StringBuilder();
		
		this.setLayout(new MigLayout("fillx, insets 0 null 0 0", "", ""));
		this.setOpaque(false);
		
		// The explanation text is filled in with the network's toString as its only format
		// argument.
		this.lbExplanation = new JWLabelHTML(Translation.format("networkpanel_label_whattodo", 
				new String[]{SensorGraph.getNetwork().toString()}));
		
		this.btAddSerial = new JButton(Translation.get("configuration_menuitem_addserialhost") + "...",
				WiSensysIcon.CONNECT.getImageIcon());
		this.btAddSerial.addActionListener(this);

		this.btAddEthernet = new JButton(Translation.get("configuration_menuitem_addtcpiphost") + "...",
				WiSensysIcon.WORLD.getImageIcon());
		this.btAddEthernet.addActionListener(this);

		this.btRefresh = new JButton(Translation.get("refresh"),
				WiSensysIcon.ARROW_REFRESH.getImageIcon());
		this.btRefresh.addActionListener(this);

		this.panelNetwork = new PanelNetwork();
		// Registered here, so each call to initGUI adds another listener registration for this
		// view.
		SensorGraph.getNetwork().addSensorGraphEventListener(panelNetwork);

		this.panelInformation = new JPanel();
		this.panelInformation.setLayout(new MigLayout("insets 0"));
		this.panelInformation.setOpaque(false);
		this.panelInformation.add(lbExplanation, "span, growx, pushx, wrap");

		// The legend is one HTML string, with each device state name in its own colour: red for no
		// parent, orange for out of range.
		sb.append("<html>");
		sb.append(Translation.get("legend") + ": ");
		
		String colorBad = "#FF0000";
		String colorInfo = "#FF9900";
		
		
		
		sb.append("<span style='color:" + colorBad + "'>" + Translation.get("device_state_noparent") + "</span> ");
		sb.append("<span style='color:" + colorInfo + "'>" + Translation.get("device_state_outofrange") + "</span> ");
		sb.append("</html>");

		add(panelInformation, "span, growx, pushx, wrap");
		add(new JWLabelBold(Translation.get("networkpanel_hierarchy")), "span, wrap");
		add(panelNetwork, "span, grow, push, wrap");
		add(new JWLabelHTML(sb.toString()), "span, growx, wrap");
		// An empty label that grows takes up the free width, pushing the three buttons to the
		// right end of the last row.
		add(new JLabel(""), "span, split, growx, pushx");
		add(this.btRefresh, "");
		add(this.btAddSerial, "");
		add(this.btAddEthernet, "");
	}

	
	/**
	 * The enabled state is set on the event dispatch thread, so this can be called from any
	 * thread. If the auto-detect check throws, the exception is printed and the buttons keep their
	 * previous state.
	 */
	public void UpdatePanel() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					boolean autoDetect = BasestationDetector.isAutoDetectEnabled();
					btAddSerial.setEnabled(!autoDetect);
					btAddEthernet.setEnabled(!autoDetect);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.btAddSerial) {
			// The add actions are static methods of ConfigurationTreeSystemPopupMenuFactory; this
			// panel only routes the click to them.
			ConfigurationTreeSystemPopupMenuFactory.actionAddSerialHostDevice();
		} else if (e.getSource() == this.btAddEthernet) {
			ConfigurationTreeSystemPopupMenuFactory.actionAddTCPIPHostDevice();
		} else if (e.getSource() == this.btRefresh) {
			this.panelNetwork.reload();
		}
	}

}
