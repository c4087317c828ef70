package nl.solvotra.wisensys.sensorgraph;

import java.io.File;

import javax.swing.ImageIcon;

import net.javaprog.ui.wizard.DataModel;
import net.javaprog.ui.wizard.DefaultWizardModel;
import net.javaprog.ui.wizard.Step;
import net.javaprog.ui.wizard.Wizard;
import net.javaprog.ui.wizard.WizardModel;
import net.javaprog.ui.wizard.WizardModelEvent;
import net.javaprog.ui.wizard.WizardModelListener;

import nl.solvotra.translation.Translation;

/**
 * This wizard allows the user to add a range extender to a base station.
 *
 * @see Wizard
 */
public class WizardAddRangeExtender implements WizardModelListener {

    /**
     * The wizard model.
     */
    public WizardModel model;
    /**
     * The wizard control for the wizard. <br>
     * This control is modal.
     */
    public Wizard wizard;
    /**
     * Flag indicating whether the wizard has been canceled.
     */
    public boolean IsCanceled = false;
    /**
     * The wizard's data model.
     */
    protected DataModel data;
    /**
     * The base station that the wizard deals with.
     */
    private final Base base;

    /**
     * Creates and shows the modal wizard for the specified base.
     *
     * @param base The base the range extender is to be added to.
     */
    public WizardAddRangeExtender(Base base) {
        // The path is relative to the working directory. If the file is absent, the wizard opens
        // without a side image instead of failing.
        final File f = new File("images/RangeExtender.gif");

        this.base = base;

        // Both later steps receive this same DataModel instance. The steps run in array order.
        this.data = new DataModel();
        // Put the step we have created in a model
        this.model = new DefaultWizardModel(new Step[]{
        new RangeExtenderIntroStep(), new GetRangeExtenderGuiStep(data,this.base),
         new UpdateRangeExtenderStep(data,this.base)});


        if (f.exists() && f.isFile()) {
            this.wizard = new Wizard(SensorGraph.getSensorGraph(),
                    this.model, Translation.get("addrangeextenderwizard_label_title") + " " + base.getConnection(), new ImageIcon (f.getAbsolutePath() ));
        } else {
            this.wizard = new Wizard(SensorGraph.getSensorGraph(),
                    this.model, Translation.get("addrangeextenderwizard_label_title") + " " + base.getConnection(), null);
        }
        // Must be registered before setVisible, because a modal dialog blocks there until it
        // closes, and a listener added afterwards would miss the cancel.
        this.model.addWizardModelListener(this);
        this.wizard.pack();
        this.wizard.setFocusable(true);
        this.wizard.setLocationRelativeTo(SensorGraph.getSensorGraph());
        // Must be set before setVisible for the call below to block.
        this.wizard.setModal(true);
        this.wizard.setResizable(false);
        // Blocks until the wizard closes, so the constructor returns only afterwards and callers
        // can read IsCanceled right after it.
        this.wizard.setVisible(true);

    }

    @Override
    public void stepShown(WizardModelEvent e) {

    }

    @Override
    public void wizardCanceled(WizardModelEvent e) {
        // Only cancellation is recorded. After finishing, IsCanceled stays false, which is how
        // callers tell the two outcomes apart.
        this.IsCanceled = true;

    }

    @Override
    public void wizardFinished(WizardModelEvent e) {

    }

    @Override
    public void wizardModelChanged(WizardModelEvent e) {
    }
}
