/*
 * Button labelled with the translation of "refresh" and the ARROW_REFRESH icon.
 */
package nl.solvotra.swing;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.WiSensysIcon;

public class MyJButtonRefresh extends MyJButton {

	public MyJButtonRefresh() {
		super(Translation.get("refresh"), WiSensysIcon.ARROW_REFRESH.getImageIcon());
	}
}
