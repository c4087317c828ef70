/*
 * Wizard step that collects a new range extender's worldwide ID, a name, and the gateway it
 * connects through, chosen from the base or one of its child range extenders. The constructor
 * builds the fields, fills the combo box and registers DataModel lookups under the keys guid, name
 * and gateway. A document listener on the ID field re-checks the ID on every edit and enables Next
 * only when it is valid; the name is not checked.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

import net.javaprog.ui.wizard.AbstractStep;
import net.javaprog.ui.wizard.DataLookup;
import net.javaprog.ui.wizard.DataModel;
import net.javaprog.ui.wizard.DefaultDataLookup;
import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWInformationPanel;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdate;
import nl.solvotra.wisensys.sensorgraph.eventhandler.status.StatusUpdateListener;

class GetRangeExtenderGuiStep extends AbstractStep implements StatusUpdateListener
{
  protected DataModel data;

  private Method        methodGUID      = null;
  private DataLookup    dataLookupGUID  = null;

  private Method        methodName      = null;
  private DataLookup    dataLookupName  = null;

  private Method        methodGateway      = null;
  private DataLookup    dataLookupGateway  = null;

  public JTextField     tfDeviceID;
  public JTextField     tfName;
  /**
   * Holds the base and its child range extenders; the selected item is exposed as the gateway
   * lookup.
   */
  private final JComboBox<GatewayDevice> comboDevices;

  public JWInformationPanel statusPanel = new JWInformationPanel(Translation.get("na"));

  private final Base base;

  /**
   * Create the step in which the worldwide ID, name and gateway of a new range extender are entered.
   */
  public GetRangeExtenderGuiStep(DataModel data, Base base)
  {
    super(Translation.get("addrangeextenderwizard_label_stepone_title"), Translation.get("addrangeextenderwizard_label_stepone_description"));
    this.data = data;
    this.base = base;

    MaskFormatter formatter_mask = null;

    try
    {
      formatter_mask = new MaskFormatter("###.###.###:#");
      formatter_mask.setPlaceholderCharacter('0');
      tfDeviceID = new JFormattedTextField(formatter_mask);
      tfDeviceID.setText("0000000000");

    } catch (ParseException e1)
    {
      e1.printStackTrace();
    }

    tfDeviceID = new JTextField();
    tfDeviceID.setColumns(13);

    tfName = new JTextField();
    tfName.setColumns(29);

    comboDevices = new JComboBox<GatewayDevice>();
    comboDevices.removeAllItems();
    // Filled once at construction, so the list reflects the base's children at that moment.
    for (GatewayDevice device : getPossibleGatewayDevices(base)) {
    	comboDevices.addItem(device);
    }

    try
    {
      methodGUID = tfDeviceID.getClass().getMethod("getText", (Class<?>[])null);

      dataLookupGUID = new DefaultDataLookup(tfDeviceID, methodGUID, null);
      this.data.registerDataLookup("guid", dataLookupGUID);

      methodName = tfName.getClass().getMethod("getText", (Class<?>[])null);

      dataLookupName = new DefaultDataLookup(tfName, methodName, null);
      this.data.registerDataLookup("name", dataLookupName);

      // The lookup yields the selected GatewayDevice object itself, not its label.
      methodGateway = comboDevices.getClass().getMethod("getSelectedItem", (Class<?>[])null);

      dataLookupGateway = new DefaultDataLookup(comboDevices, methodGateway, null);
      this.data.registerDataLookup("gateway", dataLookupGateway);

    } catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    } catch (SecurityException e)
    {
      e.printStackTrace();
    }

    DocumentListener documentListener = new DocumentListener()
    {
      private void validator()
      {
        boolean             allOk = true;
        String              text = new String(tfDeviceID.getText());

        // Requires ten digits or dots followed by a final digit, so every parseInt below sees only
        // digits and no exception handling is needed.
        if (!text.matches("[\\p{Nd}.]{10}\\p{Nd}"))
          allOk = false;
        else
        {
          int checkdigit = Integer.parseInt(text.substring(10));
          String[] texts = text.substring(0, 10).split("[.]");
          // A leading dot would leave the first group empty and make its parseInt fail. split
          // drops trailing empty groups, so a trailing dot yields fewer than three parts.
          if (texts.length != 3 || texts[0].isEmpty() || (texts[0] + texts[1] + texts[2]).length() != 8)
            allOk = false;
          else
          {
            int[] digits = new int[8];
            String total = texts[0] + texts[1] + texts[2];

            for (int idx=0; idx<8; idx++)
            {
              String strDigit = total.substring(idx,idx+1);
              int    digit = Integer.parseInt(strDigit);
              digits[idx] = digit;
            }

            // Same rules as the sensor step: the mod-10 check digit over the eight digits, the
            // first group 100–199, and the second and third groups together 1–65520.
            if (checkdigit != WiSensysUtilities.checkdigitMod10(digits))
              allOk = false;

            int id1 = Integer.parseInt(texts[0]);
            int id2 = Integer.parseInt(texts[1]+texts[2]);

            if (id1 < 100 || id1 > 199)
              allOk = false;

            if (id2 < 1 || id2 > 65520)
              allOk = false;
          }
        }

        /*
         *  Enable the next button when the entered ID is valid.
        */
        setCanGoNext(allOk);
      }

      public void changedUpdate(DocumentEvent arg0)
      {
        validator();
      }

      public void insertUpdate(DocumentEvent arg0)
      {
        validator();
      }

      public void removeUpdate(DocumentEvent arg0)
      {
        validator();
      }
    };

    // Only the ID field is watched; changes to the name or gateway do not affect Next.
    tfDeviceID.getDocument().addDocumentListener(documentListener);

    this.setCanFinish(false);
    this.setCanGoBack(true);
    this.setCanGoNext(false);
  }

  /**
   * The base comes first and so becomes the combo box's initial selection, followed by each child
   * range extender in the order getChildDevices returns them.
   */
  private Vector<GatewayDevice> getPossibleGatewayDevices(Base base) {
	  Vector<GatewayDevice> results = new Vector<GatewayDevice>(1);
	  results.add(base);
	  for (RangeExtender buffer : base.getChildDevices()) {
		  results.add(buffer);
	  }
	  return results;
  }


  /**
   * Create all the UI components and render them on screen.
   */
  @Override
  protected JComponent createComponent()
  {

    JLabel description = new JLabel();
    JPanel panel = new JPanel();

    panel.setLayout(new MigLayout());
    description.setOpaque(false);

    description.setText(Translation.get("addrangeextenderwizard_label_stepone_text"));
    panel.add(description, "span, wrap");
    panel.add(new JLabel("Unique ID"), "span, wrap");
    panel.add(tfDeviceID, "span, wrap");
    panel.add(new JLabel("Name"), "span, wrap");
    panel.add(tfName, "span, wrap");
    panel.add(new JLabel("Gateway"), "span, wrap");
    panel.add(comboDevices, "span, wrap");
    return panel;
  }


  public void prepareRendering()
  {
  }

  public void statusUpdated(Object source, StatusUpdate status)
  {
  }

  @Override
  public void finalize() throws Throwable
  {
  }
}
