/*
 * Builds a wizard step where the user picks a numeric device ID and a name of at most 15
 * characters for a sensor, and sees the device type and the latest status message from the base.
 * The constructor seeds the spinner with the lowest unused ID among the base's sensors, registers
 * reflective lookups so the wizard's DataModel can read "DeviceID" and "FriendlyName" from the
 * controls, and subscribes to the shared status dispatcher. prepareRendering fills the name and
 * type from values stored earlier under "SetFriendlyName" and "SetDeviceType". statusUpdated posts
 * matching status text to the panel on the event thread, and finalize unsubscribes.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import net.javaprog.ui.wizard.AbstractStep;
import net.javaprog.ui.wizard.DataModel;
import net.javaprog.ui.wizard.DefaultDataLookup;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWInformationPanel;
import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdateListener;

/**
 * 
 * Wizard step for the device ID and friendly name
 * 
 */
class SetttingStep extends AbstractStep implements StatusUpdateListener {
  protected DataModel data;
  public JLabel lbDeviceType = new JLabel(Translation.get("type") + ":");
  public JWLabelBold lbDeviceTypeValue = new JWLabelBold("");
  public JLabel lbDeviceID = new JLabel(Translation.get("deviceid") + ":");
  public JLabel lbFriendlyName = new JLabel(Translation.get("name") + ":");
  public JWInformationPanel statusPanel = new JWInformationPanel(Translation.get("na"));
  public SpinnerNumberModel spinnerDeviceIDModel = null;
  public JSpinner spinnerDeviceID = null;
  public JTextField tfFriendlyName = new JTextField("", 15);

  private final Base base;

  public SetttingStep(DataModel data, Base base) {
    super(Translation.get("sensorwizard_label_stepone_title"), Translation.get("sensorwizard_label_stepone_description"));

    // The spinner allows 1 to 60000 in steps of 1; generateDeviceID returns at most 1000, so the
    // initial value always lies inside that range.
    spinnerDeviceIDModel = new SpinnerNumberModel(generateDeviceID(base), 1, 60000, 1);
    spinnerDeviceID = new JSpinner(spinnerDeviceIDModel);

    this.data = data;
    this.base = base;

    // Get the device ID
    Method getText;
    try {
      // The lookup keeps the spinner together with its no-argument getValue method, so the value
      // is read from the control when the data model asks for it.
      getText = spinnerDeviceID.getClass().getMethod("getValue", (Class[]) null);

      DefaultDataLookup lookup = new DefaultDataLookup(spinnerDeviceID, getText, null);

      this.data.registerDataLookup("DeviceID", lookup);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }

    // Get the friendly name
    try {
      getText = tfFriendlyName.getClass().getMethod("getText", (Class[]) null);

      DefaultDataLookup lookup = new DefaultDataLookup(tfFriendlyName, getText, null);

      this.data.registerDataLookup("FriendlyName", lookup);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }

    // The listener stays registered on the static dispatcher until finalize runs.
    SensorGraph.STATUS_UPDATE_DISPATCHER.registerListener(this);

    // Shows the status kept from an earlier update, so a new step does not start with the
    // placeholder text.
    if (WizardSensor.LAST_STATUS_UPDATE != null) {
      statusPanel.setMessage(PHPDateFormat.formatTime(WizardSensor.LAST_STATUS_UPDATE.timestamp) + ": " + WizardSensor.LAST_STATUS_UPDATE.toString());
    }
  }

  protected JComponent createComponent() {
    JLabel lbText = new JLabel();
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout());

    lbText.setOpaque(false);
    lbText.setText(Translation.get("sensorwizard_label_stepone_text"));

    ((AbstractDocument) this.tfFriendlyName.getDocument()).setDocumentFilter(new FixedSizeFilter(15));

    panel.add(lbText, "span, wrap");
    panel.add(new JLabel(" "), "span, wrap");
    panel.add(lbDeviceType, "span, wrap");
    panel.add(lbDeviceTypeValue, "span, wrap");
    panel.add(lbDeviceID, "span, wrap");
    panel.add(spinnerDeviceID, "span, wrap");
    panel.add(lbFriendlyName, "span, wrap");
    panel.add(tfFriendlyName, "span, wrap");
    panel.add(new JLabel(" "), "grow, push, span, wrap");
    panel.add(statusPanel, "span, growx");

    return panel;
  }

  public int generateDeviceID(Base base) {
    ArrayList sensors = base.getSensors();

    // The IDs are copied first so the search below scans a plain array; a sensor that is not a
    // RealtimeSensor lands in the catch block, and the ID counted so far is returned.
    int[] deviceIDs = new int[sensors.size()];
    int deviceID = 1;

    if (sensors.size() > 0) {
      try {
        for (int i = 0; i < sensors.size(); i++) {
          deviceIDs[i] = ((RealtimeSensor) sensors.get(i)).getDeviceAddress().getDeviceID();
        }

        // deviceID always equals i while IDs are found, so the first gap is returned: with IDs
        // {1,2,4}, i=1 and i=2 are found, and 3 is returned; if 1 to 999 are all taken, 1000 is
        // returned.
        for (int i = 1; i <= 999; i++) {
          boolean foundID = false;

          for (int j = 0; j < deviceIDs.length; j++) {
            if (deviceIDs[j] == i) {
              deviceID++;
              foundID = true;
              break;
            }
          }

          if (!foundID) {
            return deviceID;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return deviceID;
  }

  @Override
  public void prepareRendering() {
    // Calls toString on both stored values, so both keys must be set in the data model before this
    // step is shown.
    tfFriendlyName.setText(data.getData("SetFriendlyName").toString());
    lbDeviceTypeValue.setText(data.getData("SetDeviceType").toString());

    setCanGoNext(true);
    setCanGoBack(false);
  }

  public void statusUpdated(Object sender, final StatusUpdate status) {
    // Only updates with source ID 18 that come from this step's own Base instance, compared by
    // reference, are shown.
    if (status.sourceID == 18 && sender instanceof Base && (Base) sender == base) {
      WizardSensor.LAST_STATUS_UPDATE = status;

      if (this.statusPanel != null) {
        // The panel is copied to a final local for the Runnable, and invokeLater keeps the Swing
        // update on the event dispatch thread.
        final JWInformationPanel statusPanel = this.statusPanel;
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            try {
              statusPanel.setText(PHPDateFormat.formatTime(status.timestamp) + ": " + status.toString());
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
    }
  }

  private class FixedSizeFilter extends DocumentFilter {
    int maxSize;

    public FixedSizeFilter(int maxSize) {
      super();
      this.maxSize = maxSize;
    }

    @Override
    public void insertString(FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException {
      // An insert becomes a replace of zero characters, so a single size check covers both paths.
      this.replace(fb, offs, 0, str, a);
    }

    @Override
    public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet a) throws BadLocationException {
      // Determine if number of characters stays within the maxSize
      int len = fb.getDocument().getLength() - length + str.length();
      if (len <= this.maxSize) {
        fb.replace(offs, length, str, a);
      } else {
        throw new BadLocationException("New characters exceeds max size of document", offs);
      }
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
