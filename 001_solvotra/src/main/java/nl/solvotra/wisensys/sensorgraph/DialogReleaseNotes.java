/*
 * Shows a dialog with the program version's release notes as HTML in a scrolling, read-only editor
 * pane, with one close button below it. The constructor builds everything in init() and ends by
 * showing the dialog, so once it returns the dialog is on screen or, if the superclass makes it
 * modal, already closed. The close button, the Enter key (through the default button) and the
 * dialog's cancel action all lead to actionClose(), which disposes the dialog on a later
 * event-dispatch turn.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.MyJButtonOK;
import nl.solvotra.translation.Translation;

/**
 * A dialog showing the release notes of the software
 */
public class DialogReleaseNotes extends JWDialog implements ActionListener {

    /**
     * button close
     */
    private JButton buttonClose;

    /**
     * the release notes
     */
    private JEditorPane releaseNotes;

    /**
     * scroll pane around the release notes
     */
    private JScrollPane scrollPane;

    /**
     * constructor
     * 
     */
    public DialogReleaseNotes() {
        // Uses the main SensorGraph window as owner; the same window is the anchor for centering
        // in init().
        super(SensorGraph.getSensorGraph(), true);
        init();
    }

    /**
     * Initiates all components
     */
    private void init() {
        StringBuffer aboutText = new StringBuffer();
        setResizable(false);
        setLayout(new MigLayout());
        // The title joins the translated "ReleaseNotes" text with the branding title, separated by
        // one space.
        setTitle(Translation.get("ReleaseNotes") + " " + SensorGraphFlags.BRANDING.title);
        // Closing through the window frame disposes the dialog, the same end state as the close
        // button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        aboutText.append("<html>");
        aboutText.append(Translation.get("aboutpanel_label_version")).append(" ")
                .append(SensorGraphFlags.SOFTWARE_VERSION).append("<br />");

        aboutText.append(Translation.get("aboutpanel_label_copyright")).append("<br />");
        aboutText.append(Translation.get("aboutpanel_label_visitlink"));
        aboutText.append("</html>");

        // close button
        this.buttonClose = new MyJButtonOK();
        // The dialog listens to its own button; actionPerformed() checks the event source before
        // acting.
        this.buttonClose.addActionListener(this);

        // The "text/html" content type makes the pane render the tags in releaseNotes() (bold
        // headers, rules, line breaks) instead of showing them as text.
        releaseNotes = new JEditorPane("text/html", "");
        releaseNotes.setEditable(false);
        releaseNotes.setText(releaseNotes());
        // Moving the caret to 0 after setText keeps the view at the start of the text, which is
        // the newest release.
        releaseNotes.setCaretPosition(0);

        // The scroll pane gets a fixed preferred size of 600 x 800. Because the dialog is not
        // resizable, pack() sizes the window around this fixed size.
        Dimension dim = new Dimension(600, 800);

        scrollPane = new JScrollPane(releaseNotes);
        scrollPane.setPreferredSize(dim);
        scrollPane.setSize(dim);

        // "span, growx, wrap" gives the scroll pane a full row of its own, so the close button
        // goes on the next row.
        add(scrollPane,"span, growx, wrap");

        add(this.buttonClose);

        // pack() runs after all components are added and before centering, so
        // setLocationRelativeTo() works with the final window size.
        this.pack();

        this.setLocationRelativeTo(SensorGraph.getSensorGraph());

        // Sends the cancel action registered with JWDialog through the same deferred close as the
        // button.
        this.setCancelAction(new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        });

        // As the root pane's default button, the close button is activated by pressing Enter.
        getRootPane().setDefaultButton(this.buttonClose);
        // Showing the dialog is the last step of init, after layout, centering and key bindings
        // are in place.
        this.setVisible(true);

    }

    /**
     * Retrieves events from the components
     * 
     * @param ae
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        // Compares by identity, so only events from this dialog's own close button close it.
        if (ae.getSource() == this.buttonClose) {
            this.actionClose();
        }

    }

    /**
     * Close the dialog
     */
    private void actionClose() {
        // Queues dispose() to run after the current event has been processed rather than inside
        // the listener call.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                DialogReleaseNotes.this.dispose();
            }
        });

    }

    /**
     * Builds the notes as one HTML fragment, newest release first: each release has a bold header,
     * a full-width rule, one "- " line per change ending in <br>, and an extra <br> before the
     * next release.
     */
    private String releaseNotes() {
        String releaseNotes = "";

        releaseNotes += "<b>**R8E**</b><br><hr width='100%'>";
        releaseNotes += "- Disabled restore of wrong backup<br>";
        releaseNotes += "- Sensor refresh improved to work smoother<br><br>";
               
        releaseNotes += "<b>**R8D**</b><br><hr width='100%'>";
        releaseNotes += "- Show alerts on top of all apllications<br>";
        releaseNotes += "- Added support for refressing graphs after 1 minute, without pushing the now button<br>";
        releaseNotes += "- Added support for the autopair range extender<br>";
        releaseNotes += "- Added some extra support for base events logging<br>";
        releaseNotes += "- Updated the autopair sensor wizard, to allow multiple sensors being added at once<br>";
        releaseNotes += "- Added the possibility to retrieve sensor settings out of the sensor instead of the base<br>";
        releaseNotes += "- Added unique id setting support<br>";
        releaseNotes += "- Disable sync process if sensor is not connected<br>";
        releaseNotes += "- Bug fix german language file<br><br>";
        
        releaseNotes += "<b>**R8C**</b><br><hr width='100%'>";
        releaseNotes += "- Disable sync process if sensor is not connected<br>";
        releaseNotes += "- Shift of device unique address<br><br>";
        
        releaseNotes += "<b>**R8B**</b><br><hr width='100%'>";
        releaseNotes += "- Added support of the parameter of the unique ID<br>";
        releaseNotes += "- Show alerts on top of all apllications<br>";
        releaseNotes += "- Added support refressing graphs after 1 minute, without pushing the now button<br>";
        releaseNotes += "- Added support for the autopair range extender<br>";
        releaseNotes += "- Added some extra support for base events logging<br>";
        releaseNotes += "- Updated the autopair sensor wizard, to allow multiple sensors being added at once<br>";
        releaseNotes += "- dded the possibility to retrieve sensor settings out of the sensor instead of the base<br>";
        releaseNotes += "- Added unique id setting support<br><br>";
        
        releaseNotes += "<b>**R8A1**</b><br><hr width='100%'>";
        releaseNotes += "- Support for the auto pairing sensor<br>";
        releaseNotes += "- There are now 2 types of sensors that can be added:<br>";
        releaseNotes += "- The old way with add sensor and the new way (add auto pairing sensor)<br>";
        releaseNotes += "- Added some text for unknown sensorstypes<br>";
        releaseNotes += "- Updated some translations<br>";
        releaseNotes += "- Added the possibility to add names to the datachannels of a SDI12 sensor<br>";
        releaseNotes += "- Settings are no longer stored in the windows registry (solves windows 10 problems)<br><br>";

        return releaseNotes;
    }
}
