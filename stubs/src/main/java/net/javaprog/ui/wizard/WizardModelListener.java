// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

import java.util.EventListener;

/**
 * Listener for a WizardModel. Listeners are called in the order they were added, on the thread
 * that moved the model.
 */
public interface WizardModelListener extends EventListener {

	/**
	 * Called after the model moved to another step; getCurrentStep() returns it.
	 */
	void stepShown(WizardModelEvent e);

	/**
	 * Called when the wizard is canceled.
	 */
	void wizardCanceled(WizardModelEvent e);

	/**
	 * Called when the wizard is finished.
	 */
	void wizardFinished(WizardModelEvent e);

	/**
	 * Called when the steps of the model change. The steps of a DefaultWizardModel are fixed, so
	 * it never calls this.
	 */
	void wizardModelChanged(WizardModelEvent e);
}
