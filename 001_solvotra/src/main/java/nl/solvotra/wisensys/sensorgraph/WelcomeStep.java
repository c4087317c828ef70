/*
 * First step of the sensor wizard, showing three explanatory labels above a status line that
 * follows one Base. The constructor disables finish, back and next and registers with the status
 * dispatcher, and finalize unregisters. statusUpdated keeps only updates whose source ID is 18 and
 * whose caller is that same Base, stores the update in WizardSensor.LAST_STATUS_UPDATE and posts
 * the text change to the event thread.
 */
package nl.solvotra.wisensys.sensorgraph;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.javaprog.ui.wizard.AbstractStep;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWInformationPanel;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdateListener;

/**
 * WelcomeStep is the first step of the SensorWizard, it displays some information.
 */
class WelcomeStep extends AbstractStep implements StatusUpdateListener {

	/**
	 * Built at field initialisation, so an update that arrives before createComponent runs still
	 * has a panel to write to.
	 */
	private final JWInformationPanel statusPanel = new JWInformationPanel(Translation.get("na"));

	private final Base base;

	public WelcomeStep(Base base) {
		super(Translation.get("sensorwizard_label_welcomestep_title"), Translation.get("sensorwizard_label_welcomestep_description"));
		this.base = base;
		setCanFinish(false);
		setCanGoBack(false);
		setCanGoNext(false);
		// Registration starts with the constructor, so updates can arrive before the step is
		// shown.
		SensorGraph.STATUS_UPDATE_DISPATCHER.registerListener(this);
	}

	/**
	 * Each label takes a full row; the empty label with grow and push takes the spare height, so
	 * the status panel sits at the bottom.
	 */
	protected JComponent createComponent() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout());
		JLabel textLabel = new JLabel(Translation.get("sensorwizard_label_welcomestep_text"));
		textLabel.setOpaque(false);
		JLabel addLabel = new JLabel((Translation.get("sensorwizard_label_welcomestep_text2")));
		addLabel.setIcon(WiSensysIcon.LIGHTNING_ADD.getImageIcon());
		addLabel.setHorizontalAlignment(JLabel.LEFT);
		addLabel.setOpaque(false);
		JLabel warningLabel = new JLabel((Translation.get("sensorwizard_label_welcomestep_text3")));
		warningLabel.setIcon(WiSensysIcon.EXCLAMATION.getImageIcon());
		warningLabel.setHorizontalAlignment(JLabel.LEFT);
		warningLabel.setOpaque(false);
		panel.add(textLabel, "span, wrap");
		panel.add(addLabel, "span, wrap");
		panel.add(warningLabel, "span, wrap");
		panel.add(new JLabel(" "), "grow, push, span, wrap");
		panel.add(statusPanel, "span, growx");
		return panel;
	}

	public void prepareRendering() {
	}

	public void statusUpdated(Object caller, final StatusUpdate status) {
		// The Base comparison is by reference, so only this exact instance passes.
		if (18 != status.sourceID
			|| !(caller instanceof Base)
			|| (Base) caller != base) {
			return;
		}

		// Stored on the caller's thread before the display is updated.
		WizardSensor.LAST_STATUS_UPDATE = status;

		if (null != statusPanel) {
			//Swing calls must be performed in the Swing EDT thread, as
			//this method is not called from the EDT, it has to be wrapped manually.
			Runnable r = new Runnable() {
				public void run() {
					try {
						statusPanel.setText(PHPDateFormat.formatTime(status.timestamp) + ": " + status.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}

	@Override
	public void finalize() throws Throwable {
		try {
			SensorGraph.STATUS_UPDATE_DISPATCHER.unregisterListener(this);
		} finally {
			super.finalize();
		}
	}
}
