// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A wizard model over a fixed array of steps, starting at the first.
 */
public class DefaultWizardModel implements WizardModel {

	private final Step[] steps;
	private volatile int current = 0;
	private final List<WizardModelListener> listeners = new CopyOnWriteArrayList<>();

	public DefaultWizardModel(Step[] steps) {
		this.steps = steps;
	}

	@Override
	public Step getCurrentStep() {
		return steps[current];
	}

	@Override
	public boolean hasPrevious() {
		return current > 0;
	}

	@Override
	public boolean hasNext() {
		return current < steps.length - 1;
	}

	@Override
	public void goNext() {
		if (hasNext()) {
			current++;
			fireStepShown();
		}
	}

	@Override
	public void goBack() {
		if (hasPrevious()) {
			current--;
			fireStepShown();
		}
	}

	@Override
	public void cancelWizard() {
		WizardModelEvent e = new WizardModelEvent(this);
		for (WizardModelListener l : listeners)
			l.wizardCanceled(e);
	}

	@Override
	public void finishWizard() {
		WizardModelEvent e = new WizardModelEvent(this);
		for (WizardModelListener l : listeners)
			l.wizardFinished(e);
	}

	@Override
	public void addWizardModelListener(WizardModelListener listener) {
		listeners.add(listener);
	}

	private void fireStepShown() {
		WizardModelEvent e = new WizardModelEvent(this);
		for (WizardModelListener l : listeners)
			l.stepShown(e);
	}
}
