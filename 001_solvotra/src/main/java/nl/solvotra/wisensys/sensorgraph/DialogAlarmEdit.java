/*
 * Builds and runs a modal Swing dialog that edits an existing Alarm or creates a new one for a
 * DataChannel, then writes the result back to the alarm list. Both constructors set the alarm (or
 * null for a new one) and the data channel, then call init, which fills the widgets from the alarm
 * or from application defaults, lays them out and shows the dialog. Because the dialog is modal,
 * the constructor returns only once the dialog is disposed. Every button and checkbox event goes
 * to actionPerformed, which hands off to saveAlarm, removeAlarm or the toggle methods that enable
 * the input fields belonging to a checkbox. Limit values are shown after passing through the
 * channel's equation and are stored after passing through its inverse.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWNumericTextField;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonRemove;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyController;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyControllerAlarmAction;

/**
 * Dialog for one alarm of one data channel; the same instance is the listener for its own buttons
 * and action checkboxes, so actionPerformed tells them apart by event source.
 */
public class DialogAlarmEdit extends JWDialog implements ActionListener {

    /**
     * Channel the alarm belongs to; it supplies the equation, value formatter, unit, title and the
     * alarm list that new alarms are added to.
     */
    private final DataChannel dataChannel;
    /**
     * Alarm being edited, or null when creating a new one; init, saveAlarm and removeAlarm branch
     * on this.
     */
    private final Alarm alarm;

    /**
     * Fixed at construction from whether the FT232R manager lists any controllers; it only decides
     * whether the switch rows are laid out, while the toggle methods re-check the count each time.
     */
    private final boolean showSwitchActions;

    private JTextField tfDescription;
    private JComboBox<AlarmType> listTypes;
    private JWNumericTextField tfValue;
    private JCheckBox cbActionSMS;
    private JCheckBox cbActionEmail;
    private JCheckBox cbActionPopup;
    private JCheckBox cbActionAnnotation;
    private JCheckBox cbActionIORelay;
    private JCheckBox cbSwitch1;
    private JCheckBox cbSwitch2;
    private JCheckBox cbSwitch3;
    private JCheckBox cbSystemLog;
    private JComboBox<RyController> listSwitch1;
    private JComboBox<RyController> listSwitch2;
    private JComboBox<RyController> listSwitch3;
    private JComboBox<RyControllerAlarmAction> listSwitch1Action;
    private JComboBox<RyControllerAlarmAction> listSwitch2Action;
    private JComboBox<RyControllerAlarmAction> listSwitch3Action;
    private JTextField tfMobileNumber;
    private JTextField tfEmail;
    private MyJButtonSave buttonSave;
    private MyJButtonRemove buttonRemove;
    private MyJButtonCancel buttonCancel;
    private JSpinner spinnerActionTime;
    private JSpinner spinnerFirstActionTime;

    private JPanel panelContition;
    private JPanel panelActions;

    /**
     * Opens the dialog for an existing alarm and takes the channel from the alarm itself.
     */
    public DialogAlarmEdit(Alarm alarm) {
        super(SensorGraph.getSensorGraph(), true);

        this.alarm = alarm;
        dataChannel = alarm.getDataChannel();

        showSwitchActions = SensorGraph.getSensorGraph().FT232R_MANAGER.getAll().size() > 0;

        init();
    }

    /**
     * Opens the dialog for a new alarm on the given channel; alarm stays null, which disables
     * Remove and makes saveAlarm create an Alarm.
     */
    public DialogAlarmEdit(DataChannel dataChannel) {
        super(SensorGraph.getSensorGraph(), true);

        alarm = null;
        this.dataChannel = dataChannel;

        showSwitchActions = SensorGraph.getSensorGraph().FT232R_MANAGER.getAll().size() > 0;

        init();
    }

    /**
     * Creates every widget, copies the alarm's settings into them or fills in defaults, syncs
     * enabled states, lays out the panels and finally shows the dialog, which blocks because it is
     * modal.
     */
    private void init() {
        setLayout(new MigLayout("fill, insets dialog, pack"));
        setIconImage(WiSensysIcon.BELL.getImageIcon().getImage());

        setResizable(false);

        tfDescription = new JTextField();
        listTypes = new JComboBox<AlarmType>(AlarmType.values());

        // Numeric field in DOUBLE mode; saveAlarm still parses its text itself and accepts a comma
        // as decimal separator.
        tfValue = new JWNumericTextField(JWNumericTextField.DOUBLE);

        cbActionAnnotation = new JCheckBox(Translation.get("alarmeditdialog_label_actionshowingraphs"));
        cbSystemLog = new JCheckBox(Translation.get("alarmeditdialog_label_actionshowinsystemlog"));
        cbActionEmail = new JCheckBox(Translation.get("alarmeditdialog_label_actionsendemail"));
        cbActionEmail.addActionListener(this);
        cbActionIORelay = new JCheckBox(Translation.get("alarmeditdialog_label_actioncycleiorelay"));
        // Never enabled by the user; it is only selected for built-in sensor alarms (owner 0) to
        // show that the sensor handles them itself.
        cbActionIORelay.setEnabled(false);
        cbActionPopup = new JCheckBox(Translation.get("alarmeditdialog_label_actionshowpopup"));
        cbActionSMS = new JCheckBox(Translation.get("alarmeditdialog_label_actionsendsms"));
        cbActionSMS.addActionListener(this);

        cbSwitch1 = new JCheckBox(Translation.get("alarmeditdialog_label_actionswitch1"));
        cbSwitch1.addActionListener(this);
        cbSwitch2 = new JCheckBox(Translation.get("alarmeditdialog_label_actionswitch2"));
        cbSwitch2.addActionListener(this);
        cbSwitch3 = new JCheckBox(Translation.get("alarmeditdialog_label_actionswitch3"));
        cbSwitch3.addActionListener(this);

        // Each switch list gets the manager's current controller list; the list is empty when no
        // controller is connected.
        listSwitch1 = new JComboBox<RyController>(SensorGraph.getSensorGraph().FT232R_MANAGER.getAll());
        listSwitch2 = new JComboBox<RyController>(SensorGraph.getSensorGraph().FT232R_MANAGER.getAll());
        listSwitch3 = new JComboBox<RyController>(SensorGraph.getSensorGraph().FT232R_MANAGER.getAll());

        listSwitch1Action = new JComboBox<RyControllerAlarmAction>(RyControllerAlarmAction.values());
        listSwitch2Action = new JComboBox<RyControllerAlarmAction>(RyControllerAlarmAction.values());
        listSwitch3Action = new JComboBox<RyControllerAlarmAction>(RyControllerAlarmAction.values());

        tfMobileNumber = new JTextField();
        tfEmail = new JTextField();

        spinnerActionTime = new JSpinner();
        spinnerActionTime.setPreferredSize(new Dimension(40, 20));
        // Value 60, range 0 to 1440 (60 * 24), step 1; an existing alarm's stored value replaces
        // the 60 later in init.
        spinnerActionTime.setModel(new SpinnerNumberModel(60, 0, 60 * 24, 1));
        spinnerActionTime.setOpaque(false);

        spinnerFirstActionTime = new JSpinner();
        spinnerFirstActionTime.setPreferredSize(new Dimension(40, 20));
        // Starts at 0 with the same 0 to 1440 range; existing alarms overwrite it from
        // getTimeBetweenFirstAction.
        spinnerFirstActionTime.setModel(new SpinnerNumberModel(0, 0, 60 * 24, 1));
        spinnerFirstActionTime.setOpaque(false);

        buttonSave = new MyJButtonSave();
        buttonSave.addActionListener(this);

        buttonRemove = new MyJButtonRemove();
        buttonRemove.addActionListener(this);

        buttonCancel = new MyJButtonCancel();
        buttonCancel.addActionListener(this);

        if (alarm != null) {
            // Selects the combo entry equal to the alarm's type by scanning, so the first match
            // wins and a type not in AlarmType.values() leaves the default selection.
            for (int i = 0; i < listTypes.getItemCount(); i++) {
                if (listTypes.getItemAt(i).equals(alarm.getAlarmType())) {
                    listTypes.setSelectedIndex(i);
                    break;
                }
            }

            // The stored limit is in the sensor's raw terms; evaluating it through the channel's
            // equation gives the value the user sees in the channel's unit.
            double alarmDisplayValue = dataChannel.getEquation().evaluate(alarm.getAlarmLimitValue());

            // owner 0: alarm built into the sensor itself
            if (alarm.getAlarmOwner() == 0) {
                // Built-in alarms keep their description and type; only the limit and actions can
                // change, and they cannot be removed.
                tfDescription.setEnabled(false);
                cbActionIORelay.setSelected(true);
                listTypes.setEnabled(false);
                tfValue.setText(dataChannel.getValueFormatter().format(alarmDisplayValue));

                buttonRemove.setEnabled(false);
            }
            else {
                tfDescription.setEnabled(true);
                cbActionIORelay.setSelected(false);
                listTypes.setEnabled(true);
                // Same displayed value as alarmDisplayValue, recomputed inline.
                tfValue.setText(dataChannel.getValueFormatter().format(dataChannel.getEquation().evaluate(alarm.getAlarmLimitValue())));
            }

            tfDescription.setText(alarm.getAlarmDescription());

            setTitle(Translation.format("alarmeditdialog_title_existing", new String[] { alarm.getAlarmDescription() }));

            // An empty stored address falls back to the general application email setting so the
            // field is prefilled; the SMS number below follows the same rule.
            if (alarm.getEmailAddress().equals("")) {
                tfEmail.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.GENERALSETTINGEMAILADDRESS));
            }
            else {
                tfEmail.setText(alarm.getEmailAddress());
            }
            if (alarm.getSMSNumber().equals("")) {
                tfMobileNumber.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.GENERALSETTINGSMSNUMBER));
            }
            else {
                tfMobileNumber.setText(alarm.getSMSNumber());
            }

            // Each action checkbox mirrors the matching flag on the alarm.
            if (alarm.getIsEmailActive()) {
                cbActionEmail.setSelected(true);
            }
            else {
                cbActionEmail.setSelected(false);
            }
            if (alarm.getIsSMSActive()) {
                cbActionSMS.setSelected(true);
            }
            else {
                cbActionSMS.setSelected(false);
            }
            if (alarm.getIsPopupActive()) {
                cbActionPopup.setSelected(true);
            }
            else {
                cbActionPopup.setSelected(false);
            }
            if (alarm.getIsAnnotationActive()) {
                cbActionAnnotation.setSelected(true);
            }
            else {
                cbActionAnnotation.setSelected(false);
            }
            if (alarm.getIsSystemLogActive()) {
                cbSystemLog.setSelected(true);
            }
            else {
                cbSystemLog.setSelected(false);
            }

            if (alarm.isSwitch1Active()) {
                cbSwitch1.setSelected(true);
            }
            else {
                cbSwitch1.setSelected(false);
            }

            if (alarm.isSwitch2Active()) {
                cbSwitch2.setSelected(true);
            }
            else {
                cbSwitch2.setSelected(false);
            }
            if (alarm.isSwitch3Active()) {
                cbSwitch3.setSelected(true);
            }
            else {
                cbSwitch3.setSelected(false);
            }

            // Looks up each configured controller by stored serial in the manager; what the list
            // then shows depends on that lookup result being one of its entries.
            listSwitch1.setSelectedItem(SensorGraph.getSensorGraph().FT232R_MANAGER.getRyController(alarm.getSwitch1Serial()));
            listSwitch2.setSelectedItem(SensorGraph.getSensorGraph().FT232R_MANAGER.getRyController(alarm.getSwitch2Serial()));
            listSwitch3.setSelectedItem(SensorGraph.getSensorGraph().FT232R_MANAGER.getRyController(alarm.getSwitch3Serial()));

            listSwitch1Action.setSelectedItem(alarm.getSwitch1Action());
            listSwitch2Action.setSelectedItem(alarm.getSwitch2Action());
            listSwitch3Action.setSelectedItem(alarm.getSwitch3Action());

            // Spinners take the alarm's Integer values; these must fit the 0 to 1440 model range
            // set above.
            spinnerActionTime.setValue(alarm.getTimeBetweenActions());
            spinnerFirstActionTime.setValue(alarm.getTimeBetweenFirstAction());
        }
        else {
            // New alarm defaults: translated placeholder description, general email and SMS
            // settings, and a limit of 0.
            tfDescription.setText(Translation.get("alarmeditdialog_label_mynewalarm"));
            setTitle(Translation.get("alarmeditdialog_title_new"));
            tfEmail.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.GENERALSETTINGEMAILADDRESS));
            tfMobileNumber.setText(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.GENERALSETTINGSMSNUMBER));
            tfValue.setText("0");
        }

        // Runs each toggle once so that fields start enabled or disabled to match the checkbox
        // states just loaded.
        actionToggleEmail();
        actionToggleSMS();
        actionToggleSwitch1();
        actionToggleSwitch2();
        actionToggleSwitch3();

        panelContition = new JPanel();
        panelContition.setLayout(new MigLayout());
        panelContition.setBorder(BorderFactory.createTitledBorder(Translation.get("settings")));

        panelActions = new JPanel();
        panelActions.setLayout(new MigLayout());
        panelActions.setBorder(BorderFactory.createTitledBorder(Translation.get("alarmspanel_alarmstable_columntitle_actions")));

        panelContition.add(new JLabel(Translation.get("alarmeditdialog_label_description")), "split");
        panelContition.add(tfDescription, "span, width 0:200, growx, wrap");
        // Condition row reads as channel title, type combo, value field and channel unit.
        panelContition.add(new JLabel(Translation.format("alarmeditdialog_label_triggerif", new String[] { dataChannel.getTitle() })), "split");
        panelContition.add(listTypes, "split, span");
        panelContition.add(tfValue, "growx, width 0:200, pushx");
        panelContition.add(new JLabel(dataChannel.getUnit()), "split, pushx, span, wrap");

        panelContition.add(new JLabel(Translation.get("alarmeditdialog_label_timeout")), "split");
        panelContition.add(spinnerFirstActionTime, "width 50px!");
        panelContition.add(new JLabel(Translation.get("alarmeditdialog_label_timeout2")), "split");
        panelContition.add(spinnerActionTime, "width 50px!, span, wrap");

        // When the equation is inverse, a higher displayed value maps to a lower raw value, so the
        // chosen condition type acts in reverse on the stored limit; a red note says so.
        if (dataChannel.getEquation().isInverse()) {
            panelContition.add(new JWLabelHTML("The equation assigned to this data channel produces inverse values. Therefore, the condition will also work in reverse.", Color.RED), "growx, span, wrap");
        }

        panelActions.add(new JWLabelHTML(Translation.get("alarmeditdialog_label_performactions")), "span, growx, pushx, wrap");
        panelActions.add(new JLabel(" "), "span, growx, pushx, wrap");
        panelActions.add(cbActionPopup, "wrap");
        panelActions.add(cbActionSMS, "split");
        panelActions.add(tfMobileNumber, "span, width 0:200, growx, wrap");
        panelActions.add(cbActionEmail, "split");
        panelActions.add(tfEmail, "span, width 0:200, growx, wrap");
        panelActions.add(cbActionAnnotation, "wrap");
        panelActions.add(cbSystemLog, "wrap");
        // Switch rows are laid out only when controllers exist; otherwise the widgets still exist,
        // and their checkbox states from init are what saveAlarm writes back.
        if (showSwitchActions) {
            panelActions.add(cbSwitch1, "split");
            panelActions.add(listSwitch1, "");
            panelActions.add(listSwitch1Action, "pushx, growx, wrap");
            panelActions.add(cbSwitch2, "split");
            panelActions.add(listSwitch2, "");
            panelActions.add(listSwitch2Action, "pushx, growx, wrap");
            panelActions.add(cbSwitch3, "split");
            panelActions.add(listSwitch3, "");
            panelActions.add(listSwitch3Action, "pushx, growx, wrap");
        }
        panelActions.add(cbActionIORelay, "split, wrap");

        add(panelContition, "span, wrap, growx");
        add(panelActions, "span, growx, wrap");
        add(new JLabel(""), "span, split, growx");
        add(buttonSave, "");
        add(buttonRemove, "");

        // A new alarm has nothing to remove; built-in alarms were already disabled in the owner 0
        // branch.
        if (alarm == null) {
            buttonRemove.setEnabled(false);
        }

        add(buttonCancel, "");

        // The dialog's cancel action closes without saving, like the Cancel button.
        setCancelAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // Cancel is the default button, so pressing Enter closes the dialog rather than saving.
        getRootPane().setDefaultButton(buttonCancel);

        // Size is fixed by pack since the dialog is not resizable; setVisible blocks here until
        // dispose is called.
        pack();
        setLocationRelativeTo(SensorGraph.getSensorGraph());
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == buttonCancel) {
            dispose();
        }
        else if (ev.getSource() == buttonSave) {
            if (saveAlarm()) {
                dispose();
            }
        }
        else if (ev.getSource() == cbActionEmail) {
            // Checkbox toggles are deferred with invokeLater so they run after the current event
            // has been handled.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    actionToggleEmail();
                }
            });
        }
        else if (ev.getSource() == cbActionSMS) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    actionToggleSMS();
                }
            });
        }
        else if (ev.getSource() == buttonRemove) {
            if (removeAlarm()) {
                dispose();
            }
        }
        else if (ev.getSource() == cbSwitch1) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    actionToggleSwitch1();
                }
            });
        }
        else if (ev.getSource() == cbSwitch2) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    actionToggleSwitch2();
                }
            });
        }
        else if (ev.getSource() == cbSwitch3) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    actionToggleSwitch3();
                }
            });
        }
    }

    /**
     * Enables the mobile number field only while the SMS action is selected.
     */
    private void actionToggleSMS() {
        if (cbActionSMS.isSelected()) {
            tfMobileNumber.setEnabled(true);
        }
        else {
            tfMobileNumber.setEnabled(false);
        }
    }

    /**
     * Enables the email field only while the email action is selected.
     */
    private void actionToggleEmail() {
        if (cbActionEmail.isSelected()) {
            tfEmail.setEnabled(true);
        }
        else {
            tfEmail.setEnabled(false);
        }
    }

    /**
     * With no controllers, all three switch-1 widgets are disabled regardless of the checkbox;
     * with controllers, the checkbox is enabled and the controller and action lists follow its
     * state. Switches 2 and 3 repeat this.
     */
    private void actionToggleSwitch1() {
        if (SensorGraph.getSensorGraph().FT232R_MANAGER.getAll().size() > 0) {
            cbSwitch1.setEnabled(true);
            listSwitch1.setEnabled(cbSwitch1.isSelected());
            listSwitch1Action.setEnabled(cbSwitch1.isSelected());
        }
        else {
            cbSwitch1.setEnabled(false);
            listSwitch1.setEnabled(false);
            listSwitch1Action.setEnabled(false);
        }
    }

    private void actionToggleSwitch2() {
        if (SensorGraph.getSensorGraph().FT232R_MANAGER.getAll().size() > 0) {
            cbSwitch2.setEnabled(true);
            listSwitch2.setEnabled(cbSwitch2.isSelected());
            listSwitch2Action.setEnabled(cbSwitch2.isSelected());
        }
        else {
            cbSwitch2.setEnabled(false);
            listSwitch2.setEnabled(false);
            listSwitch2Action.setEnabled(false);
        }
    }

    private void actionToggleSwitch3() {
        if (SensorGraph.getSensorGraph().FT232R_MANAGER.getAll().size() > 0) {
            cbSwitch3.setEnabled(true);
            listSwitch3.setEnabled(cbSwitch3.isSelected());
            listSwitch3Action.setEnabled(cbSwitch3.isSelected());
        }
        else {
            cbSwitch3.setEnabled(false);
            listSwitch3.setEnabled(false);
            listSwitch3Action.setEnabled(false);
        }
    }

    /**
     * Validates input, updates a built-in alarm on the sensor if needed, copies the widgets into
     * the Alarm, saves all alarms and notifies listeners; returns false and leaves the dialog open
     * on any failure.
     */
    private boolean saveAlarm() {
        double alarmLimitValue = Double.NaN;
        double alarmLimitValueInverse = Double.NaN;
        Sensor sensor = null;
        // Clears the red error marking from an earlier failed attempt before validating again.
        tfValue.setBackground(Color.WHITE);

        sensor = dataChannel.getDataType().getSensor();

        RealtimeSensor realtimeSensor = null;
        Base base = null;

        // Only channels of a RealtimeSensor can be saved, because its Base is needed for login and
        // sensor communication; other sensors return false without a message.
        if (sensor instanceof RealtimeSensor) {
            realtimeSensor = (RealtimeSensor) sensor;
            base = realtimeSensor.getBase();
        }
        else {
            return false;
        }

        try {
            // Comma becomes a dot first, so "12,5" parses as 12.5; the inverse equation then
            // converts this displayed value into the raw value that is stored and sent.
            alarmLimitValue = Double.parseDouble(tfValue.getText().replace(',', '.'));
            alarmLimitValueInverse = dataChannel.getEquation().evaluateInverse(alarmLimitValue);
        }
        catch (Exception ex) {
            tfValue.setBackground(Color.RED);
            JOptionPane.showMessageDialog(this, Translation.get("alarmeditdialog_dialog_saveerror"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // An invalid address only blocks saving when the email action is selected; the field turns
        // red and an error dialog is shown. SMS below follows the same rule.
        if (cbActionEmail.isSelected() && !Alarm.isValidEmailAddress(tfEmail.getText())) {
            tfEmail.setBackground(Color.RED);
            JOptionPane.showMessageDialog(this, Translation.get("alarmeditdialog_dialog_saveerror"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (cbActionEmail.isSelected()) {
            tfEmail.setBackground(Color.WHITE);
        }

        if (cbActionSMS.isSelected() && !Alarm.isValidSMSNumber(tfMobileNumber.getText())) {
            tfMobileNumber.setBackground(Color.RED);
            JOptionPane.showMessageDialog(this, Translation.get("alarmeditdialog_dialog_saveerror"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (cbActionSMS.isSelected()) {
            tfMobileNumber.setBackground(Color.WHITE);
        }

        // Local alarm shadows the field: it is either the edited alarm or a newly created one, and
        // both paths meet again at the action settings below.
        Alarm alarm;

        if (this.alarm != null) {
            alarm = this.alarm;

            // built-in sensor alarm: changing it needs an administrator login and is sent to the sensor
            if (alarm.getAlarmOwner() == 0) {

                // Changing a built-in alarm requires an administrator login on the alarm's base;
                // any return value other than 2 aborts the save.
                if (DialogChangeUserMode.showLoginDialog(base, AccessLevel.ADMINISTRATOR) != 2) {
                    return false;
                }

                WiSensysParameter parameter = alarm.parameter;

                // When the built-in alarm has no parameter, nothing is sent to the sensor and only
                // the local fields are updated.
                if (this.alarm.parameter != null) {

                    // The raw limit must fit the parameter's limits at the channel's precision;
                    // otherwise the value field is marked red and saving stops.
                    if (parameter.checkParameterValueDoubleLimits(alarmLimitValueInverse, dataChannel.getValueType().getPrecision()) == false) {
                        JOptionPane.showMessageDialog(this, Translation.get("sensorpanel_dialog_invalidvalue"), Translation.get("error"), JOptionPane.WARNING_MESSAGE, null);
                        tfValue.setBackground(Color.RED);
                        return false;
                    }

                    // The new raw value is written into the parameter before sending, so the
                    // parameter data sent below carries it.
                    parameter.setParameterValueDouble(alarmLimitValueInverse, dataChannel.getValueType().getPrecision());

                    try {
                        /*
                         * send settings to sensor
                         */
                        BaseIO baseIO = new BaseIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);

                        // Sends the parameter ID and data to the sensor's device address through
                        // the base and waits for a reply message.
                        WiSensysMessage result = baseIO.setSensorSettingRequest(realtimeSensor.getDeviceAddress(),
                                alarm.parameter.getParameterID(),
                                alarm.parameter.getParameterData());

                        // A null result means no communication. Any reply other than command 33 is
                        // treated as a failed operation. An exception aborts the save with an error message.
                        if (result == null) {
                            JOptionPane.showMessageDialog(this, Translation.get("error_nocommunicationerror"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        else if (result.getCommandID() != WiSensysProtocol.WIS_GENERAL_CFM) {
                            JOptionPane.showMessageDialog(this, Translation.get("error_couldnotperformoperation"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                    catch (Exception ex) {
                        JOptionPane.showMessageDialog(this, Translation.get("error_couldnotperformoperation"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }

            // Local fields are updated only after any sensor update has succeeded; the stored
            // limit is the inverse-converted raw value.
            alarm.setAlarmDescription(tfDescription.getText());
            alarm.setAlarmType((AlarmType) listTypes.getSelectedItem());
            alarm.setAlarmLimitValue(alarmLimitValueInverse);
        }
        else {
            // owner 1: user-defined alarm
            alarm = new Alarm(dataChannel, tfDescription.getText(), 1, (AlarmType) listTypes.getSelectedItem(), alarmLimitValueInverse);
            dataChannel.getAlarms().add(alarm);
        }

        alarm.setIsEmailActive(cbActionEmail.isSelected());
        // The stored address changes only while the action is selected, so turning email off keeps
        // the last address; SMS number works the same way.
        if (cbActionEmail.isSelected()) {
            alarm.setEmailAddress(tfEmail.getText());
        }

        alarm.setIsPopupActive(cbActionPopup.isSelected());

        alarm.setIsSMSActive(cbActionSMS.isSelected());
        if (cbActionSMS.isSelected()) {
            alarm.setSMSNumber(tfMobileNumber.getText());
        }
        alarm.setAnnotationActive(cbActionAnnotation.isSelected());
        alarm.setIsSystemLogActive(cbSystemLog.isSelected());

        alarm.setSwitch1Active(cbSwitch1.isSelected());
        // Any failure reading the action list falls back to TOGGLE_ON_OFF.
        try {
            alarm.setSwitch1Action((RyControllerAlarmAction) listSwitch1Action.getSelectedItem());
        }
        catch (Exception ex) {
            alarm.setSwitch1Action(RyControllerAlarmAction.TOGGLE_ON_OFF);
        }
        try {
            // With no controller selected, getSelectedItem returns null and getSerial throws, so
            // the serial is stored as null; the same holds for switches 2 and 3.
            alarm.setSwitch1Serial(((RyController) listSwitch1.getSelectedItem()).getSerial());
        }
        catch (Exception ex) {
            alarm.setSwitch1Serial(null);
        }

        alarm.setSwitch2Active(cbSwitch2.isSelected());
        try {
            alarm.setSwitch2Action((RyControllerAlarmAction) listSwitch2Action.getSelectedItem());
        }
        catch (Exception ex) {
            alarm.setSwitch2Action(RyControllerAlarmAction.TOGGLE_ON_OFF);
        }
        try {
            alarm.setSwitch2Serial(((RyController) listSwitch2.getSelectedItem()).getSerial());
        }
        catch (Exception ex) {
            alarm.setSwitch2Serial(null);
        }

        alarm.setSwitch3Active(cbSwitch3.isSelected());
        try {
            alarm.setSwitch3Action((RyControllerAlarmAction) listSwitch3Action.getSelectedItem());
        }
        catch (Exception ex) {
            alarm.setSwitch3Action(RyControllerAlarmAction.TOGGLE_ON_OFF);
        }
        try {
            alarm.setSwitch3Serial(((RyController) listSwitch3.getSelectedItem()).getSerial());
        }
        catch (Exception ex) {
            alarm.setSwitch3Serial(null);
        }

        // The spinner models are SpinnerNumberModel over Integer values, so the cast matches what
        // they return.
        alarm.setTimeBetweenActions((Integer) spinnerActionTime.getValue());

        alarm.setTimeBetweenFirstAction((Integer) spinnerFirstActionTime.getValue());

        // Persists every alarm, resets this alarm's state so it is evaluated afresh with the new
        // settings, then fires both ALARM_ADDED and ALARM_CHANGED for new and edited alarms alike.
        SensorGraph.FILE_MANAGER_ALARMS.saveAlarms();
        alarm.resetAlarm();
        SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ALARM_ADDED);
        SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ALARM_CHANGED);
        return true;
    }

    /**
     * Removes only user-defined alarms (owner 1) after a yes/no confirmation; any other owner, or
     * answering no, returns false and the dialog stays open.
     */
    private boolean removeAlarm() {

        if (alarm.getAlarmOwner() == 1) {
            if (JOptionPane.showConfirmDialog(this, Translation.get("alarmeditdialog_dialog_removealarm"), Translation.get("areyousure"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) != JOptionPane.YES_OPTION) {
                return false;
            }
            // Removal is persisted at once and announced with the same two events that saving
            // fires.
            dataChannel.getAlarms().remove(alarm);
            SensorGraph.FILE_MANAGER_ALARMS.saveAlarms();
            SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ALARM_ADDED);
            SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ALARM_CHANGED);
            return true;
        }

        return false;
    }
}
