/*
 * Button labelled with the translation of "save" that uses the same ACCEPT icon as MyJButtonOK.
 */
package nl.solvotra.swing;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.WiSensysIcon;

public class MyJButtonSave extends MyJButton {

	/** Creates a button to save */
	public MyJButtonSave() {
		super(Translation.get("save"), WiSensysIcon.ACCEPT.getImageIcon());
	}
}
