/*
 * Button labelled with the translation of "new" plus "..." and the WAND icon.
 */
package nl.solvotra.swing;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.WiSensysIcon;

public class MyJButtonNew extends MyJButton {
    
    public MyJButtonNew() {
        super(Translation.get("new")+"...", WiSensysIcon.WAND.getImageIcon());
    }
    
}
