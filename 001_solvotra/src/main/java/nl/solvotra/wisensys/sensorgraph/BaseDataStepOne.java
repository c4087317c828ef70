/*
 * First wizard step, asking for a network system ID through a spinner. The constructor builds the
 * spinner with a random suggestion and registers a lookup of the spinner's getValue method under
 * the key "network" in the wizard data model, so the model can read the current choice.
 * createComponent only places labels around that same spinner instance, and prepareRendering
 * enables Next.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.lang.reflect.Method;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.javaprog.ui.wizard.AbstractStep;
import net.javaprog.ui.wizard.DataLookup;
import net.javaprog.ui.wizard.DataModel;
import net.javaprog.ui.wizard.DefaultDataLookup;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;

/**
 * First step of the base wizard - asks for system ID
 */
class BaseDataStepOne extends AbstractStep {
    /**
     * The spinner is created once in the constructor so that the registered data lookup and the
     * displayed component are the same object.
     */
    private final JSpinner spinnerSystemID;
    private final SpinnerNumberModel spinnerSystemIDModel;
    
    public BaseDataStepOne(DataModel model) {
        super(Translation.get("basewizard_label_stepone_title"), Translation.get("basewizard_label_stepone_description"));
        
        WizardBase.getInstance();
        // Suggest a random ID between 1 and 98
        spinnerSystemIDModel = new SpinnerNumberModel(
                generateNumber(98) + 1,
                1, 
                WizardBase.getMaxNetworkID(), 
                1);
        // generateNumber(98) returns 0 to 97, so the suggested ID is 1 to 98. The model allows IDs
        // from 1 up to WizardBase.getMaxNetworkID in steps of 1.
        spinnerSystemID = new JSpinner(spinnerSystemIDModel);
        
        // Bind the spinner to the data model through Reflection
        Method valueMethod = null;
        try {
            // Looks up the public no-argument getValue method of the spinner. If the lookup fails,
            // the stack trace is printed and valueMethod stays null.
            valueMethod = spinnerSystemID.getClass().getMethod("getValue", (Class[]) null);
            
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        // Pairs the spinner with its getValue method and no arguments, so the lookup yields the
        // spinner's current value.
        DataLookup dataLookup = new DefaultDataLookup(spinnerSystemID, valueMethod, null);
        // Register the data lookup object to the network id
        model.registerDataLookup("network", dataLookup);
    }
    
    
    
    
    /**
     * Lists every ID from 1 to the maximum in ascending order; for example, a maximum of 5 gives
     * {1, 2, 3, 4, 5}, and the array length equals the maximum.
     */
    public int [] getAvailableSystemIDs() {
        WizardBase.getInstance();
        int [] output = new int[WizardBase.getMaxNetworkID()];
        for(int i=1; i<=WizardBase.getMaxNetworkID(); i++) {
            output[i-1] = i;
        }
        return output;
    }
    
    /**
     * Main creation method for the step
     * @return 
     */
    @Override
    protected JComponent createComponent() {
        JLabel label_info = new JLabel();
        JLabel label_systemID = new JLabel();
        JPanel panel_systemID = new JPanel();
        JPanel panel_main = new JPanel();
        
        panel_main.setLayout(new MigLayout());
        panel_systemID.setLayout(new MigLayout());
        
        panel_systemID.setOpaque(false);
        label_info.setOpaque(false);
        label_info.setText(Translation.get("basewizard_label_stepone_text"));
        label_systemID.setHorizontalAlignment(SwingConstants.LEFT);
        label_systemID.setOpaque(false);
        label_systemID.setText(Translation.get("basewizard_label_stepone_id") + ":");
        
        spinnerSystemID.setToolTipText(Translation.get("basewizard_tooltip_stepone_id"));
        
        panel_systemID.add(label_systemID, "wrap");
        // The trailing "!" makes the 100px width fixed in MigLayout.
        panel_systemID.add(spinnerSystemID, "width 100px!");
        
        
        panel_main.add(label_info, "wrap");
        panel_main.add(panel_systemID, "");
        
        return panel_main;
    }
    
    /**
     * Generates a number between 0 (inclusive) and limit (exclusive)
     * @param limit
     * @return 
     */
    private int generateNumber(int limit) {
        // A new Random is created on each call; limit must be positive, or nextInt throws
        // IllegalArgumentException.
        return new Random().nextInt(limit);
    }

    @Override
    public void prepareRendering() {
        // Next is enabled on every rendering, with no further check of the chosen ID.
        setCanGoNext(true);
    }
}
