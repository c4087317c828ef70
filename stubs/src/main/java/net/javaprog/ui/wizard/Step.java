// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * One page of a wizard.
 */
public interface Step {

	String getName();

	String getDescription();

	/**
	 * The page shown for this step.
	 */
	JComponent getComponent();

	/**
	 * Called each time the step is about to be shown, before getComponent.
	 */
	void prepareRendering();

	boolean canGoBack();

	boolean canGoNext();

	boolean canFinish();

	boolean canCancel();

	/**
	 * The listener is told whenever one of the can... states changes.
	 */
	void addChangeListener(ChangeListener listener);
}
