/*
 * Button labelled with the translation of "cancel" and the CANCEL icon, with its first letter as
 * mnemonic.
 */
package nl.solvotra.swing;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.WiSensysIcon;

public class MyJButtonCancel extends MyJButton {

    /** Creates a button to cancel */
    public MyJButtonCancel() {
        super(Translation.get("cancel"), WiSensysIcon.CANCEL.getImageIcon());
    }
}
