/*
 * Panel for a connection that is not in use. It shows the connection's text in bold as a title, a
 * wrapped explanation of what to do, and a Connect button. The button passes the connection last
 * given to UpdatePanel to ConfigurationTreeSystemPopupMenuFactory.actionUnusedConnectionConnect.
 * Before UpdatePanel is called, the button passes null.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;

import org.jdesktop.swingx.JXLabel;

public class PanelConfigurationUnusedConnection extends JPanel {

	private JLabel labelTitle;
	private JButton btConnect;
	private UnusedConnection unusedConnection = null;
	private JPanel panelInformation;
	private JXLabel lbExplanation;
	
	public PanelConfigurationUnusedConnection() {
		initGUI();
	}
	private void initGUI() {		
		
		lbExplanation = new JXLabel(Translation.get("unusedconnectionpanel_label_whattodo"));
		// Line wrapping lets the explanation break across lines within the panel width instead of
		// running on one line.
		lbExplanation.setLineWrap(true);

		labelTitle = new JLabel();
		
		btConnect = new JButton(Translation.get("configuration_menuitem_connect"), WiSensysIcon.CONNECT.getImageIcon());
		btConnect.addActionListener(new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfigurationTreeSystemPopupMenuFactory.actionUnusedConnectionConnect(unusedConnection);
			}});		
		
		panelInformation = new JPanel();
		panelInformation.setLayout(new MigLayout("insets 0"));
		panelInformation.setOpaque(false);
		

		setLayout(new MigLayout("fillx, insets 0 null 0 0" , "",""));
		setOpaque(false);

		
		panelInformation.add(lbExplanation, "span, pushx, growx");
		
		
		add(labelTitle, "span, wrap");		
		add(panelInformation, "span, grow, push, wrap");				
		// This label spans and grows along the bottom row, pushing the Connect button to the right
		// edge.
		add(new JLabel(" "), "span, split, growx, pushx");				
		add(btConnect, "");
	}
	public void UpdatePanel(UnusedConnection unusedConnection)
	{
		this.unusedConnection = unusedConnection;	
		
		try{
			// String concatenation turns a null connection into the text "null", so a null
			// argument shows "null" as the title.
			labelTitle.setText("<html><b>" + unusedConnection + "</b></html>");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
