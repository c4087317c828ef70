/*
 * Wizard step that shows one translated message and starts with finish, back and next all
 * disabled, so the user cannot leave it through those buttons.
 */
package nl.solvotra.wisensys.sensorgraph;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.javaprog.ui.wizard.AbstractStep;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;

class AddSensorStep extends AbstractStep {

	public AddSensorStep() {
		super(Translation.get("sensorwizard_label_addingsensorstep_title"),
				Translation.get("sensorwizard_label_addingsensorstep_description"));
		this.setCanFinish(false);
		this.setCanGoBack(false);
		this.setCanGoNext(false);
	}

	@Override
	protected JComponent createComponent() {
		final JPanel panel = new JPanel();
		panel.setLayout(new MigLayout());
		final JLabel label = new JLabel(Translation.get("sensorwizard_label_addingsensorstep_text"));
		label.setOpaque(false);
		// The "span, wrap" constraint lets the label take the whole row of the MigLayout panel.
		panel.add(label, "span, wrap");
		return panel;
	}

	@Override
	public void prepareRendering() {
	}
}
