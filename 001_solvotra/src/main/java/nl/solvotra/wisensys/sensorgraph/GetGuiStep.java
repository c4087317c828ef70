/*
 * Wizard step that collects new sensors as pairs of a worldwide ID, typed into a text field, and a
 * device ID from a spinner, and adds each pair as a row of a read-only table. The constructor
 * builds the components and registers DataModel lookups for the field text, the spinner value and
 * the table model. Every edit in the field or spinner runs validator, which enables the add button
 * only for a valid pair, and enables Next for a valid pair or for an empty field once rows exist.
 * New device IDs are proposed as the lowest number not yet used.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.text.DefaultFormatter;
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

class GetGuiStep extends AbstractStep implements StatusUpdateListener
{
  protected DataModel data;

  private Method        methodGUID      = null;
  private DataLookup    dataLookupGUID  = null;

  private Method        methodDeviceID      = null;
  private Method        methodTableDevices  = null;
  private DataLookup    dataLookupDeviceID  = null;
  private DataLookup    dataLookupDevices    = null;

  public JLabel         lbDeviceID      = new JLabel(Translation.get("deviceid")+":");
  public JTextField     tfDeviceID;
  public JWInformationPanel statusPanel = new JWInformationPanel(Translation.get("na"));
  public SpinnerNumberModel spinnerDeviceIDModel = null;
  public JSpinner       spinnerDeviceID = null;
  public JButton addButton = new JButton("+");
  public JTable tableDevices;
  /**
   * Source of the existing sensors; every device ID check rejects numbers already used by them.
   */
  private final Base base;

  /**
   * Create the step in which worldwide IDs and device IDs of new sensors are entered.
   */
  public GetGuiStep(DataModel data, Base base)
  {
    super(Translation.get("addsensorwizard_label_stepone_title"), Translation.get("addsensorwizard_label_stepone_description"));
    this.data = data;
    this.base = base;

    MaskFormatter formatter_mask = null;

    try
    {
      formatter_mask = new MaskFormatter("###.###.###:#");
      formatter_mask.setPlaceholderCharacter('0');
      tfDeviceID = new JFormattedTextField(formatter_mask);
      tfDeviceID.setText("0000000000");

      // The initial value is the lowest free ID against the base's sensors only, since the table
      // is passed as null; the allowed range is 1 to 60000 in steps of 1.
      spinnerDeviceIDModel = new SpinnerNumberModel(generateDeviceID(this.base, null), 1, 60000, 1);
      spinnerDeviceID = new JSpinner(spinnerDeviceIDModel);
      DefaultFormatter formatter = (DefaultFormatter) ((JSpinner.DefaultEditor) spinnerDeviceID.getEditor()).getTextField().getFormatter();
      // Commits each valid keystroke to the model, so the change listener below runs validator
      // while typing, not only on Enter or focus loss.
      formatter.setCommitsOnValidEdit(true);

      tableDevices = new JTable(new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int row, int column) {
            // Rows are read-only and change only through the add button.
            return false;
        }});
      String[] columnNames = {
          "WWID",
          Translation.get("deviceid")};
      ((DefaultTableModel) tableDevices.getModel()).setColumnIdentifiers(columnNames);

    } catch (ParseException e1)
    {
      e1.printStackTrace();
    }

    tfDeviceID = new JTextField();
    tfDeviceID.setColumns(13);

    try
    {
      // Each lookup pairs a component with its reflected no-argument getter, so reading the key
      // through the DataModel gives that component's value.
      methodGUID = tfDeviceID.getClass().getMethod("getText", (Class<?>[])null);

      dataLookupGUID = new DefaultDataLookup(tfDeviceID, methodGUID, null);
      this.data.registerDataLookup("guid", dataLookupGUID);

      methodDeviceID = spinnerDeviceID.getClass().getMethod("getValue", (Class<?>[])null);

      dataLookupDeviceID = new DefaultDataLookup(spinnerDeviceID, methodDeviceID, null);
      this.data.registerDataLookup("DeviceID", dataLookupDeviceID);

      methodTableDevices = tableDevices.getClass().getMethod("getModel", (Class<?>[])null);

      // The whole table model is exposed, so later steps receive every added row as a worldwide ID
      // text and a device ID string.
      dataLookupDevices = new DefaultDataLookup(tableDevices, methodTableDevices, null);
      this.data.registerDataLookup("TableDevices", dataLookupDevices);

    } catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    } catch (SecurityException e)
    {
      e.printStackTrace();
    }

    DocumentListener documentListener = new DocumentListener()
    {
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

    spinnerDeviceID.addChangeListener(new ChangeListener()
    {
        public void stateChanged(ChangeEvent arg0) {
            validator();
        }
    });

    tfDeviceID.getDocument().addDocumentListener(documentListener);

    // Next stays off until validator accepts input, and finishing is not offered from this step.
    this.setCanFinish(false);
    this.setCanGoBack(true);
    this.setCanGoNext(false);
  }

  /**
   * Checks the entered worldwide ID (check digit and ranges) and device ID,
   * and updates the add button and the next button accordingly.
   */
  private void validator()
  {
    boolean             allOk = true;
    String              text = new String(tfDeviceID.getText());

    // Expects exactly 11 characters: ten holding three dot-separated groups with eight digits in
    // total, then one check digit. For example, '123.456.78' followed by its check digit gives id1
    // 123 and id2 45678.
    if (text.length() != 11)
      allOk = false;
    else try
    {
      // Any non-digit reaching parseInt throws and lands in the catch below, which marks the entry
      // invalid.
      int checkdigit = Integer.parseInt(text.substring(10));
      // split drops a trailing empty group, so an entry ending in a dot yields fewer than three
      // parts and is rejected.
      String[] texts = text.substring(0, 10).split("[.]");
      if (texts.length != 3 || (texts[0] + texts[1] + texts[2]).length() != 8)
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

        // The check digit must equal the mod-10 check digit computed from the eight ID digits in
        // order.
        if (checkdigit != WiSensysUtilities.checkdigitMod10(digits))
          allOk = false;

        // The first group must be 100–199 and the concatenated second and third groups 1–65520.
        // Group widths are not fixed; only their total of eight digits is.
        int id1 = Integer.parseInt(texts[0]);
        int id2 = Integer.parseInt(texts[1]+texts[2]);

        if (id1 < 100 || id1 > 199)
          allOk = false;

        if (id2 < 1 || id2 > 65520)
          allOk = false;
      }
    } catch (NumberFormatException e)
    {
      allOk = false;
    }

    // The spinner's value must also be free against the base's sensors and the rows already in the
    // table.
    if (!spinnerDeviceID.getValue().toString().equals(""))
    {
      DefaultTableModel model = (DefaultTableModel) tableDevices.getModel();
      if (!deviceIDAvailable(base, model, Integer.parseInt(spinnerDeviceID.getValue().toString())))
        allOk = false;
    }
    else
      allOk = false;

    // Add is enabled only for a fully valid worldwide ID together with a free device ID.
    addButton.setEnabled(allOk);

    // an empty input field is fine when devices have already been added to the table
    if (!allOk && (tfDeviceID.getText().isEmpty() && tableDevices.getModel().getRowCount() > 0))
    {
        allOk = true;
    }

    // Clearing the field after an add fires the document listener, so this turns Next on as soon
    // as the first row exists.
    setCanGoNext(allOk);
  }

  /**
   * Returns the lowest ID in 1..60000 that deviceIDAvailable accepts; with sensors using 1, 2 and
   * 4 it returns 3. When every number is taken it still returns 1, which validator then rejects as
   * unavailable.
   */
  public int generateDeviceID(Base base, DefaultTableModel deviceTable) {
      //first try to give sensors a number in order
      for (int i=1;i<=60000;i++) {
          if (deviceIDAvailable(base, deviceTable, i)) return i;
      }
      //all available numbers already taken, return minimal value
      return 1;
  }

  /**
   * A number is free when no sensor of the base has it as device ID, no table row holds it in
   * column 1, and it lies within 0..60000. A null table skips the row check.
   */
  public boolean deviceIDAvailable(Base base, DefaultTableModel deviceTable, int newNumber) {
      //check if device is already taken
      ArrayList<RealtimeSensor> sensors = base.getSensors();
      for(int pos=0; pos<sensors.size(); pos++) {
          RealtimeSensor sensor = sensors.get(pos);
          if (sensor.getDeviceAddress().getDeviceID()==newNumber) { return false; }
      }
      if (deviceTable!=null) {
          for (int pos=0; pos<deviceTable.getRowCount(); pos++) {
              // Cells are cast to String because the add button stores the spinner value through
              // its toString.
              if (Integer.parseInt((String) deviceTable.getValueAt(pos, 1))==newNumber) { return false; }
          }
      }
      if (newNumber > 60000 || newNumber < 0) { return false; }
      return true;
  }

  /**
   * Create all the UI components and render them on screen.
   */
  @Override
  protected JComponent createComponent()
  {

    JLabel description = new JLabel();
    JPanel panelContainer = new JPanel();
    JPanel panel = new JPanel();
    JTableHeader header = tableDevices.getTableHeader();
    header.setOpaque(false);
    header.setBackground(panel.getBackground());
    header.setForeground(Color.BLACK);
    header.getColumnModel().getColumn(1).setHeaderValue("apparaat");

    // The fixed 500×110 viewport with an always-visible vertical scrollbar keeps the table's
    // preferred size independent of the number of rows.
    JScrollPane scrollPane = new JScrollPane(tableDevices);
    Dimension tableSize = new Dimension(500, 110);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    tableDevices.setPreferredScrollableViewportSize(tableSize);
    tableDevices.setFillsViewportHeight(true);

    // Stays disabled until validator first accepts an entry.
    addButton.setEnabled(false);
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        DefaultTableModel model = (DefaultTableModel) tableDevices.getModel();
        // Stores the field text and the spinner value as strings. Clearing the field and proposing
        // the next ID both re-run validator through the listeners, which disables add again.
        model.addRow(new Object[] {tfDeviceID.getText(), spinnerDeviceID.getValue().toString()});
        tfDeviceID.setText("");
        // Passes the model so that IDs already in the table are skipped as well.
        spinnerDeviceID.setValue(generateDeviceID(base, model));
      }
    });

    panel.setLayout(new MigLayout());
    description.setOpaque(false);

    description.setText(Translation.get("addsensorwizard_label_stepone_text"));
    panel.add(description, "span, wrap");
    panel.add(new JLabel(" "), "");

    panel.add(lbDeviceID, "");

    panel.add(tfDeviceID, "");
    panel.add(lbDeviceID, "");
    panel.add(spinnerDeviceID, "");
    panel.add(addButton, "span, wrap");
    panel.add(panelContainer, "span, wrap");
    panelContainer.setLayout(new MigLayout());
    panelContainer.add(header, "grow");
    panelContainer.add(scrollPane, "grow");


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
