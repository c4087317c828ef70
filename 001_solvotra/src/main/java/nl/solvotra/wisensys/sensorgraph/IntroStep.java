/*
 * Builds the first page of the add-sensor wizard: a panel with one translated text label. Going
 * back and finishing are disabled, so the only move is to the next step. When the object is
 * finalized it removes itself from the status update dispatcher; its rendering and status hooks do
 * nothing.
 */
package nl.solvotra.wisensys.sensorgraph;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.javaprog.ui.wizard.AbstractStep;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdateListener;

class IntroStep extends AbstractStep implements StatusUpdateListener {

	public IntroStep() {
		super(Translation.get("addsensorwizard_label_introstep_title"), Translation.get("addsensorwizard_label_introstep_description"));

		setCanFinish(false);
		setCanGoBack(false);
		setCanGoNext(true);
	}

	@Override
	protected JComponent createComponent() {
		final JPanel panel = new JPanel();
		panel.setLayout(new MigLayout());

		final JLabel lblText = new JLabel(Translation.get("addsensorwizard_label_introstep_text"));
		lblText.setOpaque(false);
		// "span, wrap" puts the label on a row of its own across all columns.
		panel.add(lblText, "span, wrap");

		return panel;
	}

	@Override
	public void prepareRendering() {
	}

	@Override
	public void statusUpdated(Object source, StatusUpdate statusUpdate) {
	}
	
	@Override
	public void finalize() throws Throwable {
		// The try/finally makes sure super.finalize runs even when unregistering throws.
		try {
			SensorGraph.STATUS_UPDATE_DISPATCHER.unregisterListener(this);
		} finally {
			super.finalize();
		}
	}

}
