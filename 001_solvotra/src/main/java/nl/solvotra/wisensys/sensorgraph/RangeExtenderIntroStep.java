/*
 * Gives the first page of the add-range-extender wizard: a single translated introduction text.
 * From this page the user can only move forward, because finishing and going back are switched
 * off. When the step is finalized it removes itself from the status update dispatcher; its own
 * status and rendering callbacks do nothing.
 */
package nl.solvotra.wisensys.sensorgraph;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.javaprog.ui.wizard.AbstractStep;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdateListener;

class RangeExtenderIntroStep extends AbstractStep implements StatusUpdateListener {

    public RangeExtenderIntroStep() {
        super(Translation.get("addrangeextenderwizard_label_introstep_title"), Translation.get("addrangeextenderwizard_label_introstep_description"));
        // Forward is the only allowed navigation on this step.
        super.setCanFinish(false);
        super.setCanGoBack(false);
        super.setCanGoNext(true);
    }

    protected JComponent createComponent() {
        JPanel jpnlMain = new JPanel();
        jpnlMain.setLayout(new MigLayout());

        JLabel jlblIntro = new JLabel(Translation.get("addrangeextenderwizard_label_introstep_text"));
        jlblIntro.setOpaque(false);
        
        jpnlMain.add(jlblIntro, "span, wrap");
    	
    	return jpnlMain;
    }

    public void prepareRendering() {

    }

    public void statusUpdated(Object source, StatusUpdate statusUpdate) {

    }
    
    /**
     * Unregisters from the shared dispatcher before the superclass finalization runs, even if
     * unregistering throws.
     */
    public void finalize() throws Throwable {
        try {
        	SensorGraph.STATUS_UPDATE_DISPATCHER.unregisterListener(this);
        } finally {
            super.finalize();
        }
    }

}
