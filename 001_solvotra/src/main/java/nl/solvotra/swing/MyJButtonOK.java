/*
 * Button labelled with the translation of "ok" and the ACCEPT icon, with its first letter as
 * mnemonic.
 */
package nl.solvotra.swing;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.WiSensysIcon;

public class MyJButtonOK extends MyJButton {

	/** Creates a button to accept */
	public MyJButtonOK() {
		super(Translation.get("ok"), WiSensysIcon.ACCEPT.getImageIcon());
	}
}
