/*
 * Button labelled with the translation of "remove" and the DELETE icon.
 */
package nl.solvotra.swing;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.WiSensysIcon;

public class MyJButtonRemove extends MyJButton {
    
    public MyJButtonRemove() {
        super(Translation.get("remove"), WiSensysIcon.DELETE.getImageIcon());
    }
}
