package nl.solvotra.wisensys.sensorgraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWSeparator;
import nl.solvotra.swing.MyJButtonOK;
import nl.solvotra.translation.Translation;

/**
 * Dialog showing a SensorGraph about screen.
 * 
 */
public class DialogAbout extends JWDialog implements ActionListener {
	
	private JButton buttonClose;
	
	/**
	 * Constructor.
	 */
	public DialogAbout() {
		super(SensorGraph.getSensorGraph(), true);
		// Because the dialog is modal, showing it at the end of init blocks here until the dialog
		// is closed.
		init();
	}
	
	/**
	 * Initializes the dialog contents and shows it.
	 */
	private void init() {
    	final Runtime runtime = Runtime.getRuntime();
	    final StringBuffer sb = new StringBuffer();

	    setResizable(false);
	    setLayout(new MigLayout());
	    setTitle(Translation.get("aboutpanel_title") + " " + SensorGraphFlags.BRANDING.title);	    
	    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	   	    
	    sb.append("<html>");
	    sb.append(Translation.get("aboutpanel_label_version")).append(" ").append(SensorGraphFlags.SOFTWARE_VERSION).append("<br />");
	    sb.append(Translation.get("aboutpanel_label_copyright")).append("<br />");
	    sb.append(Translation.get("aboutpanel_label_visitlink"));
	    sb.append("</html>");
	    
	    buttonClose = new MyJButtonOK();
	    buttonClose.addActionListener(this);
	    
	    add(new JWLabelBold(SensorGraphFlags.BRANDING.title), "wrap");
	    add(new JLabel(sb.toString()), "wrap");
	    
	    add(new JWSeparator(), "span, growx, wrap");
	    add(new JWLabelBold("Credits"), "span, wrap");
	    add(new JLabel("Silk Icons: www.famfamfam.com"), "span, wrap");
	    
	    add(new JWSeparator(), "span, growx, wrap");
	    add(new JWLabelBold("System information"), "span, wrap");
	    add(new JLabel("Java version: " + System.getProperty("java.version")), "span, wrap");
	    add(new JLabel("Java home directory: " + System.getProperty("java.home")), "span, wrap");
	    add(new JLabel("Java vendor: " + System.getProperty("java.vendor")), "span, wrap");
	    add(new JLabel("Java vendor URL: " + System.getProperty("java.vendor.url")), "span, wrap");
	    add(new JLabel("Operating system: " + System.getProperty("os.name")), "span, wrap");
	    add(new JLabel("Architecture: " + System.getProperty("os.arch")), "span, wrap");
	    add(new JLabel("Working directory: " + System.getProperty("user.dir")), "span, wrap");
	    add(new JLabel("User name: " + System.getProperty("user.name")), "span, wrap");
	    add(new JLabel("User home directory: " + System.getProperty("user.home")), "span, wrap");
	    
	    add(new JWSeparator(), "span, growx, wrap");
	    add(new JWLabelBold("JVM configuration"), "span, wrap");
	    // Integer division turns bytes into whole megabytes, rounding down; for example 268435456
	    // bytes gives 256 MB.
	    add(new JLabel("Memory available: " + String.valueOf(runtime.maxMemory() / 1024 / 1024) + " MB"), "span, wrap");
	    // Used memory is the heap currently reserved minus its free part, e.g. 128 MB total with
	    // 96 MB free shows 32 MB.
	    add(new JLabel("Used memory: " + String.valueOf((runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024) + " MB"), "span, wrap");

		// An empty growing label split into the same row pushes the close button to the right
		// edge.
		add(new JLabel(" "), "split, span, growx");
	    add(buttonClose);
	    
	    // Packing first gives the dialog its final size, which setLocationRelativeTo needs to
	    // center it on the main window.
	    pack();
	    
	    setLocationRelativeTo(SensorGraph.getSensorGraph());
	    setCancelAction(new AbstractAction() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        });
	    // Making the close button the default lets Enter close the dialog.
	    getRootPane().setDefaultButton(buttonClose);
	    setVisible(true);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
	    if (e.getSource() == buttonClose) {
	        actionClose();
	    }
	}
	
	/**
	 * Closes (disposes) the about dialog.
	 */
	private void actionClose() {
		// Disposal is queued on the event dispatch thread so it runs after the current event has
		// been handled.
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DialogAbout.this.dispose();
            }
        });
	 }
}
