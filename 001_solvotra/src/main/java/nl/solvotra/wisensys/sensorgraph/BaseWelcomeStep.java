/*
 * Opening page of the base station wizard. It shows one translated welcome text in a MigLayout
 * panel and enables Next on rendering.
 */
package nl.solvotra.wisensys.sensorgraph;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.javaprog.ui.wizard.AbstractStep;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;

/**
 * First step with welcome text
 */
class BaseWelcomeStep extends AbstractStep {
    public BaseWelcomeStep() {
        super(Translation.get("basewizard_label_welcomestep_title"),
                Translation.get("basewizard_label_welcomestep_description"));
    }
    
    /**
     * Main creation method for the welcome step
     * @return 
     */
    @Override
    protected JComponent createComponent() {
        JLabel label_welcome = new JLabel();
        JPanel panel_main = new JPanel();
        
        panel_main.setLayout(new MigLayout());
        
        label_welcome.setOpaque(false);
        label_welcome.setText(Translation.get("basewizard_label_welcomestep_text"));
        
        
        panel_main.add(label_welcome, "");
        
        return panel_main;
    }

    @Override
    public void prepareRendering() {
        // The page has no input fields, so Next is enabled unconditionally.
        setCanGoNext(true);
    }
}
