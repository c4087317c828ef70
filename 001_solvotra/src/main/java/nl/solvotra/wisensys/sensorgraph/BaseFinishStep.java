/*
 * Last page of the base station wizard. It shows a translated closing text and, below it, a second
 * translated line marked with an exclamation icon. On rendering it turns off Next and Back and
 * turns on Finish, so from this page the wizard can only be completed.
 */
package nl.solvotra.wisensys.sensorgraph;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.javaprog.ui.wizard.AbstractStep;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;

/**
 * Last step of the base wizard
 */
class BaseFinishStep extends AbstractStep {
    public BaseFinishStep() {
        super(Translation.get("basewizard_label_stepfinished_title"),
                Translation.get("basewizard_label_stepfinished_description"));
    }
    
    /**
     * Main creation method for the last step
     * @return 
     */
    @Override
    protected JComponent createComponent() {
        JLabel label_info = new JLabel();
        JLabel label_info2 = new JLabel();
        JPanel panel_main = new JPanel();
        
        panel_main.setLayout(new MigLayout());
                
        label_info.setOpaque(false);
        label_info.setText(Translation.get("basewizard_label_stepfinished_text"));
        label_info2.setHorizontalAlignment(SwingConstants.LEFT);
        // The exclamation icon sets the second message apart from the plain closing text above it.
        label_info2.setIcon(WiSensysIcon.EXCLAMATION.getImageIcon());
        label_info2.setOpaque(false);
        label_info2.setText(Translation.get("basewizard_label_stepfinished_text2"));
        
        
        panel_main.add(label_info, "wrap");
        panel_main.add(label_info2, "");
        
        
        return panel_main;
    }

    @Override
    public void prepareRendering() {
        // All three flags are set on each rendering, so returning to this page always leaves only
        // Finish available.
        setCanGoNext(false);
        setCanGoBack(false);
        setCanFinish(true);
    }
}
