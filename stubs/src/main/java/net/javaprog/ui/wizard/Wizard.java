// Stands in for the net.javaprog.ui.wizard library, which no registry serves. Written from the
// project's callers (the Wizard*.java and *Step.java classes of the sensorgraph package) only.
package net.javaprog.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog showing the current step of a WizardModel: its name and description on top, its page in
 * the middle, an optional image on the left and Back, Next, Finish and Cancel buttons below, each
 * enabled as the current step allows. Finishing or canceling closes the dialog.
 */
public class Wizard extends JDialog implements WizardModelListener {

	private static final long serialVersionUID = 1L;

	private final WizardModel model;
	private final JLabel nameLabel = new JLabel();
	private final JLabel descriptionLabel = new JLabel();
	private final JPanel stepPanel = new JPanel(new BorderLayout());
	private final JButton backButton = new JButton("< Back");
	private final JButton nextButton = new JButton("Next >");
	private final JButton finishButton = new JButton("Finish");
	private final JButton cancelButton = new JButton("Cancel");
	/**
	 * Steps whose state changes this dialog already follows.
	 */
	private final Set<Step> followed = Collections.newSetFromMap(new IdentityHashMap<>());

	/**
	 * Creates the wizard and renders the model's current step. Registers itself as the model's
	 * first listener, so a step is rendered before other listeners hear it was shown.
	 *
	 * @param owner The frame owning the dialog.
	 * @param model The steps.
	 * @param title The dialog title.
	 * @param icon The image on the left, or null for none.
	 */
	public Wizard(Frame owner, WizardModel model, String title, ImageIcon icon) {
		super(owner, title);
		this.model = model;

		JPanel header = new JPanel(new BorderLayout());
		header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		header.add(nameLabel, BorderLayout.NORTH);
		header.add(descriptionLabel, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		backButton.addActionListener(e -> model.goBack());
		nextButton.addActionListener(e -> model.goNext());
		finishButton.addActionListener(e -> model.finishWizard());
		cancelButton.addActionListener(e -> model.cancelWizard());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(stepPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		if (icon != null)
			getContentPane().add(new JLabel(icon), BorderLayout.WEST);

		// Closing the window counts as Cancel, when the current step allows it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (model.getCurrentStep().canCancel())
					model.cancelWizard();
			}
		});

		model.addWizardModelListener(this);
		render();
	}

	/**
	 * Shows the model's current step: prepareRendering first, then its page.
	 */
	private void render() {
		Step step = model.getCurrentStep();
		if (followed.add(step))
			step.addChangeListener(e -> onEdt(this::updateButtons));
		step.prepareRendering();
		nameLabel.setText(step.getName());
		descriptionLabel.setText(step.getDescription());
		stepPanel.removeAll();
		stepPanel.add(step.getComponent(), BorderLayout.CENTER);
		stepPanel.revalidate();
		stepPanel.repaint();
		updateButtons();
		// Once laid out, the dialog grows when a later step needs more room.
		if (isDisplayable()) {
			Dimension preferred = getPreferredSize();
			if (preferred.width > getWidth() || preferred.height > getHeight())
				setSize(Math.max(preferred.width, getWidth()), Math.max(preferred.height, getHeight()));
		}
	}

	private void updateButtons() {
		Step step = model.getCurrentStep();
		backButton.setEnabled(step.canGoBack() && model.hasPrevious());
		nextButton.setEnabled(step.canGoNext() && model.hasNext());
		finishButton.setEnabled(step.canFinish());
		cancelButton.setEnabled(step.canCancel());
	}

	/**
	 * Runs now on the event dispatch thread, or later on it when called from another thread.
	 */
	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	@Override
	public void stepShown(WizardModelEvent e) {
		onEdt(this::render);
	}

	@Override
	public void wizardCanceled(WizardModelEvent e) {
		onEdt(this::dispose);
	}

	@Override
	public void wizardFinished(WizardModelEvent e) {
		onEdt(this::dispose);
	}

	@Override
	public void wizardModelChanged(WizardModelEvent e) {
	}
}
