/*
 * Panel that shows one running task in the job dialog: a bold title, a description and a progress
 * bar. The bar stays indeterminate until setMax gives it a range, after which setValue and
 * increaseValue move it. setCancelAction decides whether the cancel button is enabled; pressing it
 * runs that action and removes the job from the dialog.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.MyJButtonCancel;

public class Job extends JPanel implements ActionListener {

	private final String title;

	private JWLabelBold labelTitle;
	private JLabel labelDescription;
	private JProgressBar progressbar;
	private JButton buttonCancel;
	private Runnable runnableCancel;

	public Job(String title) {
		this.title = title;
		runnableCancel = null;

		init();
	}

	private void init() {
		setBackground(Color.WHITE);
		setLayout(new MigLayout("fill, insets panel"));
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		labelTitle = new JWLabelBold(title);
		// The description starts out as the title until setDescription replaces it.
		labelDescription = new JLabel(title);
		buttonCancel = new MyJButtonCancel();
		buttonCancel.addActionListener(this);
		buttonCancel.setEnabled(false);
		progressbar = new JProgressBar();
		progressbar.setIndeterminate(true);

		add(labelTitle, "span, wrap");
		add(labelDescription, "span, wrap");
		add(progressbar, "span, growx, wrap");
		// An empty label that grows to fill the row and pushes the cancel button to the right.
		add(new JLabel(""), "span, skip, growx");
		add(buttonCancel, "");
	}

	public void setDescription(String description) {
		labelDescription.setText(description);
	}

	public void reset() {
		progressbar.setValue(0);
	}

	/**
	 * Switches the bar to determinate. For example, after setMax(10), ten calls to increaseValue()
	 * fill it.
	 */
	public void setMax(int i) {
		progressbar.setMaximum(i);
		progressbar.setIndeterminate(false);
	}

	public int getMax() {
		return progressbar.getMaximum();
	}

	public void setValue(int i) {
		progressbar.setValue(i);
	}

	public void increaseValue() {
		increaseValue(1);
	}

	public void increaseValue(int i) {
		// Adds to the bar's current value; the bar's model keeps the result within its range.
		progressbar.setValue(progressbar.getValue() + i);
	}

	/**
	 * The button state changes later, on the event dispatch thread, so this method can be called
	 * from any thread. Passing null disables the button.
	 */
	public void setCancelAction(Runnable runnable) {
		runnableCancel = runnable;
		if (runnableCancel != null) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					buttonCancel.setEnabled(true);
				}
			});
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					buttonCancel.setEnabled(false);
				}
			});
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == buttonCancel) {
			actionCancel();
		}
	}

	/**
	 * The action runs on the thread that delivered the click, before the job is removed. The job
	 * is removed even when no action is set.
	 */
	private void actionCancel() {
		if (runnableCancel != null) {
			runnableCancel.run();
		}

		SensorGraph.getJobDialog().removeJob(Job.this);
	}

}
