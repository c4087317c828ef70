/*
 * Button labelled with the translation of "edit" plus "..." and shown with the WRENCH icon.
 */
package nl.solvotra.swing;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.WiSensysIcon;

public class MyJButtonEdit extends MyJButton {
    
    public MyJButtonEdit() {
        super(Translation.get("edit")+"...", WiSensysIcon.WRENCH.getImageIcon());
    }
    
}
