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
 * This wizard allows the user to easily find out the sensor's address of a sensor when a sensor is added.
 *
 * @see Wizard
 */
public class WizardAddSensor implements WizardModelListener {

    /**
     * The wizard model.
     */
    public WizardModel model;
    /**
     * The wizard control for the wizard. <br>
     * This control is modal. The user can view a 3 step wizard in which he can easily add a sensor to the base.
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
     * This class takes a base as parameter, this base will be used to add sensors to, after the
     * add sensor wizard is done. Make sure to call this class if you add a new sensor to the base.
     *
     * @param base The base the sensor is to be added to.
     */
    public WizardAddSensor(Base base) {
        // The side image path is relative to the working directory. If the file is missing, the
        // wizard is built with a null image and still opens.
        final File f = new File("images/WizModernImageSensor.gif");

        this.base = base;

        // The GUI step and the update step share this DataModel instance with the base. The intro
        // step gets neither.
        this.data = new DataModel();
        // Put the step we have created in a model
        this.model = new DefaultWizardModel(new Step[]{
         new IntroStep(), new GetGuiStep(data,this.base ),
         new UpdateBaseStep(data,this.base )});

        // The title appends the base's connection to the translated label, so the user can see
        // which base the sensor is added to.
        if (f.exists() && f.isFile()) {
            this.wizard = new Wizard(SensorGraph.getSensorGraph(),
                    this.model, Translation.get("addsensorwizard_label_title") + " " + base.getConnection(), new ImageIcon (f.getAbsolutePath() ));
        } else {
            this.wizard = new Wizard(SensorGraph.getSensorGraph(),
                    this.model, Translation.get("addsensorwizard_label_title") + " " + base.getConnection(), null);
        }
        // Added before the dialog is shown. Once the modal setVisible call is reached, no further
        // code runs in this constructor until the wizard closes.
        this.model.addWizardModelListener(this);
        // Sizes the dialog to its steps before centring it on the main window. Resizing is then
        // disabled.
        this.wizard.pack();
        this.wizard.setFocusable(true);
        this.wizard.setLocationRelativeTo(SensorGraph.getSensorGraph());
        this.wizard.setModal(true);
        this.wizard.setResizable(false);
        // Modal, so this call blocks until the user finishes or cancels. The constructor doubles
        // as "run the wizard", and IsCanceled is final once it returns.
        this.wizard.setVisible(true);

    }

    @Override
    public void stepShown(WizardModelEvent e) {

    }

    @Override
    public void wizardCanceled(WizardModelEvent e) {
        // Set only here. A finished wizard leaves the flag false, and the steps carry out any
        // change to the base.
        this.IsCanceled = true;

    }

    @Override
    public void wizardFinished(WizardModelEvent e) {

    }

    @Override
    public void wizardModelChanged(WizardModelEvent e) {
    }
}
