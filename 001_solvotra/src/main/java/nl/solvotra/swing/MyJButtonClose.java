/*
 * Button labelled with the translation of "close" and the CROSS icon, with its first letter as
 * mnemonic.
 */
package nl.solvotra.swing;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.WiSensysIcon;

public class MyJButtonClose extends MyJButton {
    
    /** Creates a button to close */
    public MyJButtonClose() {
        super(Translation.get("close"), WiSensysIcon.CROSS.getImageIcon());
    }
}
