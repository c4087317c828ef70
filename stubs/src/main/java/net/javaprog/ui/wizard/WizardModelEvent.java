// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

import java.util.EventObject;

/**
 * Event sent by a WizardModel to its listeners; the source is the model.
 */
public class WizardModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public WizardModelEvent(WizardModel source) {
		super(source);
	}
}
