/*
 * Final wizard step built on the javaprog wizard library: createComponent shows one translated
 * label in a MigLayout panel, and prepareRendering leaves Finish as the only navigation enabled,
 * turning off both Next and Back.
 */
package nl.solvotra.wisensys.sensorgraph;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.javaprog.ui.wizard.AbstractStep;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;

class FinishStep extends AbstractStep
{
	
	public FinishStep()
	{
		super(Translation.get("sensorwizard_dialog_finishedstep_title"), Translation.get("sensorwizard_dialog_finishedstep_description"));
		
	}
	
	/** {@inheritDoc} */
	protected JComponent createComponent()
	{
		JLabel label = new JLabel();
		
		JPanel panel = new JPanel();
		
		
		panel.setLayout(new MigLayout());
		
		label.setOpaque(false);
		label.setText(Translation.get("sensorwizard_dialog_finishedstep_text"));
		
		panel.add(label, "");
		
		return panel;
	}
	
	
	/** {@inheritDoc} */
	public void prepareRendering()
	{
		// With Back disabled too, the earlier steps cannot be revisited once this step is shown.
		setCanGoNext(false);
		setCanGoBack(false);
		setCanFinish(true);
	}
}
