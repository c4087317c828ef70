// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A step with a name, a description and a page that is created once, when it is first shown.
 * Back, Next and Cancel are allowed and Finish is not until the step sets otherwise.
 */
public abstract class AbstractStep implements Step {

	private final String name;
	private final String description;
	private JComponent component;
	private volatile boolean canGoBack = true;
	private volatile boolean canGoNext = true;
	private volatile boolean canFinish = false;
	private volatile boolean canCancel = true;
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

	public AbstractStep(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Creates the page; called once, the first time the step is shown.
	 */
	protected abstract JComponent createComponent();

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public JComponent getComponent() {
		if (component == null)
			component = createComponent();
		return component;
	}

	@Override
	public boolean canGoBack() {
		return canGoBack;
	}

	@Override
	public boolean canGoNext() {
		return canGoNext;
	}

	@Override
	public boolean canFinish() {
		return canFinish;
	}

	@Override
	public boolean canCancel() {
		return canCancel;
	}

	public void setCanGoBack(boolean canGoBack) {
		this.canGoBack = canGoBack;
		fireChanged();
	}

	public void setCanGoNext(boolean canGoNext) {
		this.canGoNext = canGoNext;
		fireChanged();
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
		fireChanged();
	}

	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
		fireChanged();
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	private void fireChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners)
			l.stateChanged(e);
	}
}
