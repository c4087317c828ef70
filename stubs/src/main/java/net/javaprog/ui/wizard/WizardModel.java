// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

/**
 * The steps of a wizard and the position in them.
 */
public interface WizardModel {

	Step getCurrentStep();

	/**
	 * True when there is a step before the current one.
	 */
	boolean hasPrevious();

	/**
	 * True when there is a step after the current one.
	 */
	boolean hasNext();

	/**
	 * Moves to the next step, if any, and tells the listeners.
	 */
	void goNext();

	/**
	 * Moves to the previous step, if any, and tells the listeners.
	 */
	void goBack();

	void cancelWizard();

	void finishWizard();

	void addWizardModelListener(WizardModelListener listener);
}
