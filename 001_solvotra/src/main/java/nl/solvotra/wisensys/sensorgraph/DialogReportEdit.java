/*
 * Edits one Report in place through a dialog. showDialog() creates the dialog, and its constructor
 * runs init(), which lays out the controls, copies the report's values into them with
 * populateFields() and shows the dialog. Save runs saveReport(), which parses the time combos,
 * rejects an empty time window or an empty title, and only then writes every field and the checked
 * data channels back into the report and records RESULT_SAVE. Cancel, the cancel action and
 * closing the window leave the report untouched and keep the default result RESULT_CANCEL.
 * Changing the report type calls updateControls(), which enables the data-window time combos only
 * for DAILY reports.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.report.Report;
import nl.solvotra.wisensys.sensorgraph.report.ReportDataInterval;
import nl.solvotra.wisensys.sensorgraph.report.ReportType;

/**
 * Dialog for editing a report object
 */
public class DialogReportEdit extends JWDialog {

    /**
     * Return value if the Save button was pressed
     */
    public static final int RESULT_SAVE = 1;

    /**
     * Return value if the Cancel button was pressed
     */
    public static final int RESULT_CANCEL = 2;

    /**
     * The report object we're editing
     */
    private final Report report;

    /**
     * The result value of the dialog
     */
    private int lastResult = RESULT_CANCEL;

    /**
     * Parent dialog
     */
    private final JDialog parent;

    /**
     * Title
     */
    private JTextField textfieldTitle;

    /**
     * Auto Generate target
     */
    private JTextField textfieldTarget;

    /**
     * Combo auto generate time: hour
     */
    private JComboBox<String> comboGenerateHour;

    /**
     * Combo auto generate time: minute
     */
    private JComboBox<String> comboGenerateMinute;

    /**
     * Combo auto generate time start: hour
     */
    private JComboBox<String> comboGenerateStartHour;

    /**
     * Combo auto generate time start: minute
     */
    private JComboBox<String> comboGenerateStartMinute;

    /**
     * Combo auto generate time end: hour
     */
    private JComboBox<String> comboGenerateEndHour;

    /**
     * Combo auto generate time end: minute
     */
    private JComboBox<String> comboGenerateEndMinute;

    /**
     * Data channels table model
     */
    private final ReportDataChannelsTableModel modelDataChannels;

    /**
     * Data channels table
     */
    private JWTable tableDataChannels;

    /**
     * Button save
     */
    private JButton buttonSave;

    /**
     * Button cancel
     */
    private JButton buttonCancel;

    /**
     * Combo report type
     */
    private JComboBox<ReportType> comboxReportType;

    /**
     * Combo report data interval
     */
    private JComboBox<ReportDataInterval> comboxInterval;

    /**
     * Panel for general settings
     */
    private JPanel panelOptions;

    /**
     * Panel for data channel selection
     */
    private JPanel panelDataChannels;

    /**
     * Constructor
     * 
     * @param parent
     * @param report
     */
    public DialogReportEdit(JDialog parent, Report report) {
        // Passes the parent dialog and true to the JWDialog superclass; the parent is also kept
        // for centering in init().
        super(parent, true);
        this.parent = parent;
        this.report = report;
        // The table model must exist before init(), because init() builds the table around it and
        // populateFields() fills it.
        this.modelDataChannels = new ReportDataChannelsTableModel();

        this.init();
    }

    /**
     * Initializes the dialog
     */
    private void init() {

        setLayout(new MigLayout("fill, insets dialog"));
        setMinimumSize(new Dimension(500, 300));
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The window title is taken from the report once, when the dialog opens; editing the title
        // field does not change it.
        setTitle(report.getTitle());

        this.textfieldTitle = new JTextField();
        this.textfieldTarget = new JTextField();
        // Each time combo holds the strings from getFormattedTimePart(), 0..23 for hours and 0..59
        // for minutes, formatted with Report.HOUR_FORMAT. saveReport() parses these strings back
        // into numbers.
        this.comboGenerateHour = new JComboBox<String>(getFormattedTimePart(24));
        this.comboGenerateMinute = new JComboBox<String>(getFormattedTimePart(60));
        this.comboGenerateStartHour = new JComboBox<String>(getFormattedTimePart(24));
        this.comboGenerateStartMinute = new JComboBox<String>(getFormattedTimePart(60));
        this.comboGenerateEndHour = new JComboBox<String>(getFormattedTimePart(24));
        this.comboGenerateEndMinute = new JComboBox<String>(getFormattedTimePart(60));

        this.tableDataChannels = new JWTable(this.modelDataChannels, null);
        // Equal minimum and maximum widths pin column 0 to 20 pixels.
        this.tableDataChannels.getColumnExt(0).setMinWidth(20);
        this.tableDataChannels.getColumnExt(0).setMaxWidth(20);

        this.comboxReportType = new JComboBox<ReportType>(ReportType.values());
        // Every selection change of the report type re-runs updateControls(), so the window combos
        // follow the chosen type.
        this.comboxReportType.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                updateControls();
            }
        });

        this.comboxInterval = new JComboBox<ReportDataInterval>(ReportDataInterval.values());

        this.buttonCancel = new MyJButtonCancel();
        this.buttonCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                actionCancel();
            }
        });
        this.buttonSave = new MyJButtonSave();
        this.buttonSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                actionSave();
            }
        });

        panelOptions = new JPanel();
        panelOptions.setBorder(BorderFactory.createTitledBorder(Translation.get("settings")));
        panelOptions.setLayout(new MigLayout());
        panelDataChannels = new JPanel();
        panelDataChannels.setBorder(BorderFactory.createTitledBorder(Translation
                .get("reporteditdialog_label_datachannels")));
        panelDataChannels.setLayout(new MigLayout());

        // Options
        panelOptions.add(new JLabel(Translation.get("reporteditdialog_label_title") + ":"), "");
        panelOptions.add(this.textfieldTitle, "growx, pushx, wrap");
        panelOptions.add(new JLabel(Translation.get("reporteditdialog_label_reporttype") + ":"), "");
        panelOptions.add(this.comboxReportType, "wrap");
        panelOptions.add(new JLabel(Translation.get("reporteditdialog_label_generateat") + ":"), "");
        // "split" with no count keeps the following components in this same cell until the "wrap"
        // on the end-minute combo, so the generate time and the data window share one row.
        panelOptions.add(this.comboGenerateHour, "split");
        panelOptions.add(new JLabel(":"), "");
        panelOptions.add(this.comboGenerateMinute, "");

        // Start / End range
        panelOptions.add(new JLabel(Translation.get("reporteditdialog_label_withdatafrom")), "");
        panelOptions.add(this.comboGenerateStartHour, "");
        panelOptions.add(new JLabel(":"), "");
        panelOptions.add(this.comboGenerateStartMinute, "");
        panelOptions.add(new JLabel(" - "), "");
        panelOptions.add(this.comboGenerateEndHour, "");
        panelOptions.add(new JLabel(":"), "");
        panelOptions.add(this.comboGenerateEndMinute, "wrap");
        
        panelOptions.add(new JLabel(Translation.get("reporteditdialog_label_interval") + ":"), "");
        panelOptions.add(this.comboxInterval, "wrap");
        
        panelOptions.add(new JLabel(Translation.get("reporteditdialog_label_targetemail") + ":"), "");
        panelOptions.add(this.textfieldTarget, "growx, pushx, wrap");
        
        // datachannels
        panelDataChannels.add(new JWTableScrollPane(this.tableDataChannels), "grow, push, span, wrap");

        add(this.panelOptions, "span, growx, pushx, wrap");
        add(this.panelDataChannels, "span, growx, pushx, wrap");

        // The empty label takes all the spare width in the button row, which pushes Cancel and
        // Save to the right edge.
        add(new JLabel(""), "span, split, growx");
        add(this.buttonCancel, "");
        add(this.buttonSave, "");

        // Fields are filled only after every control exists and before the dialog is packed and
        // shown.
        this.populateFields();

        this.setCancelAction(new AbstractAction() {

            public void actionPerformed(ActionEvent ae) {
                actionCancel();
            }
        });

        // Enter triggers Save, which runs the same validation as clicking the button.
        getRootPane().setDefaultButton(this.buttonSave);

        this.pack();
        this.setLocationRelativeTo(parent);
        // This is the last step, after the fields are filled and the keys are bound.
        this.setVisible(true);
    }

    /**
     * Populates fields with data.
     */
    private void populateFields() {
        textfieldTitle.setText(report.getTitle());
        comboxReportType.setSelectedItem(report.getReportType());
        // Sets the enabled state of the window combos for the loaded report type before the dialog
        // appears.
        this.updateControls();
        comboxInterval.setSelectedItem(report.getDataTableInterval());

        textfieldTarget.setText(report.getTarget());

        // The stored numbers are formatted with the same HOUR_FORMAT as the combo entries, so
        // equal strings select the entry. A value with no matching entry leaves the non-editable
        // combo on its previous selection, which is initially the first entry.
        comboGenerateHour.setSelectedItem(Report.HOUR_FORMAT.format(report.getGenerateTimeHour()));
        comboGenerateMinute.setSelectedItem(Report.HOUR_FORMAT.format(report.getGenerateTimeMinute()));
        comboGenerateStartHour.setSelectedItem(Report.HOUR_FORMAT.format(report.getWindowTimeStartHour()));
        comboGenerateStartMinute.setSelectedItem(Report.HOUR_FORMAT.format(report.getWindowTimeStartMinute()));
        comboGenerateEndHour.setSelectedItem(Report.HOUR_FORMAT.format(report.getWindowTimeEndHour()));
        comboGenerateEndMinute.setSelectedItem(Report.HOUR_FORMAT.format(report.getWindowTimeEndMinute()));

        // Iterates over a Vector copy of the network's data channels. Each channel becomes one
        // row, checked when the report's channel list contains it.
        for (DataChannel dataChannel : new Vector<DataChannel>(SensorGraph.getNetwork().getDataChannels(1))) {
            boolean checked = false;
            if (report.getDataChannels().contains(dataChannel)) {
                checked = true;
            }

            modelDataChannels.getData().add(new DataChannelTableItem(dataChannel, checked));
        }

        // After all rows are added, a single fireTableDataChanged() makes the table show the new
        // rows.
        modelDataChannels.fireTableDataChanged();
    }

    /**
     * Cancels the dialog.
     */
    private void actionCancel() {
        this.lastResult = RESULT_CANCEL;
        // Leaves lastResult at RESULT_CANCEL and disposes without touching the report.
        this.dispose();
    }

    /**
     * Catches exceptions and shows them to the user
     */
    private void actionSave() {
        // Any failure from saveReport() is shown as an error message, and the dialog stays open
        // for correction.
        try {
            this.saveReport();
        } catch (Exception e1) {
            JOptionPane.showMessageDialog(this, e1.getMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves the report into the {@link #report} object
     * 
     * @throws Exception
     */
    private void saveReport() throws Exception {
        final int END_OF_DAY_HOUR = 6;
        final int END_OF_DAY_MINUTE = 0;
        final int END_OF_DAY_END_HOUR = 23;
        final int END_OF_DAY_END_MINUTE = 59;

        int generateHour;
        int generateMinute;
        int windowStartHour;
        int windowStartMinute;
        int windowEndHour;
        int windowEndMinute;

        String title = this.textfieldTitle.getText();

        try {
            // A selection that cannot be cast or parsed is rethrown as a plain Exception with the
            // same message, which actionSave() shows to the user. For example, the entry for 7
            // parses back to 7.
            generateHour = Integer.parseInt((String) this.comboGenerateHour.getSelectedItem());
            generateMinute = Integer.parseInt((String) this.comboGenerateMinute.getSelectedItem());

            windowStartHour = Integer.parseInt((String) this.comboGenerateStartHour.getSelectedItem());
            windowStartMinute = Integer.parseInt((String) this.comboGenerateStartMinute.getSelectedItem());
            windowEndHour = Integer.parseInt((String) this.comboGenerateEndHour.getSelectedItem());
            windowEndMinute = Integer.parseInt((String) this.comboGenerateEndMinute.getSelectedItem());
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

        // Only a zero-length window is rejected, for example 08:00 - 08:00. A start later than the
        // end, such as 22:00 - 06:00, passes. This check runs for every report type, even while
        // the window combos are disabled.
        if (windowStartHour == windowEndHour && windowStartMinute == windowEndMinute) {
            throw new Exception(Translation.get("reporteditdialog_error_invalidwindow"));
        }

        // Only an empty title is rejected; the text is not trimmed, so a title of spaces is
        // accepted.
        if (title.length() == 0) {
            throw new Exception(Translation.get("reporteditdialog_error_invalidtitle"));
        }

        // The report is changed only after all checks have passed, so a failed save leaves it
        // exactly as it was.
        this.report.setGenerateTimeHour(generateHour);
        this.report.setGenerateTimeMinute(generateMinute);
        this.report.setWindowTimeStartHour(windowStartHour);
        this.report.setWindowTimeStartMinute(windowStartMinute);
        this.report.setWindowTimeEndHour(windowEndHour);
        this.report.setWindowTimeEndMinute(windowEndMinute);

        this.report.setTitle(title);

        this.report.setReportType((ReportType) this.comboxReportType.getSelectedItem());
        this.report.setDataTableInterval((ReportDataInterval) this.comboxInterval.getSelectedItem());
        this.report.setTarget(this.textfieldTarget.getText());

        // The channel list is cleared and rebuilt from the checked rows in table order, so
        // unchecking a row removes that channel from the report.
        this.report.getDataChannels().clear();
        for (DataChannelTableItem dtItem : new ArrayList<DataChannelTableItem>(this.modelDataChannels.getData())) {
            if (dtItem.isSelected()) {
                this.report.getDataChannels().add(dtItem.dataChannel);
            }
        }

        // RESULT_SAVE is set only on this successful path, just before the dialog closes.
        this.lastResult = RESULT_SAVE;
        this.dispose();
    }

    /**
     * Shows the dialog
     * 
     * @param parent
     * @param report
     * @return the result: {@link #RESULT_SAVE} or {@link #RESULT_CANCEL}
     */
    public static int showDialog(JDialog parent, Report report) {
        // The result is read right after the constructor returns. It matches the user's action
        // only when showing the dialog in init() waits until the dialog is closed.
        return new DialogReportEdit(parent, report).lastResult;
    }

    /**
     * Creates the formatted values 0 .. count - 1 for a time combo box
     * 
     * @param count
     * @return the formatted values
     */
    public static String[] getFormattedTimePart(int count) {
        // Returns count strings for the values 0 to count - 1; for example, 60 gives the 60 minute
        // entries for 0..59.
        String[] parts = new String[count];
        for (int index = 0; index < parts.length; index++) {
            parts[index] = Report.HOUR_FORMAT.format(index);
        }
        return parts;
    }

    /**
     * Update the controls, mostly enable / disable them
     */
    public void updateControls() {
        ReportType reportType = (ReportType) this.comboxReportType.getSelectedItem();

        // All four window combos are disabled first and enabled again only for DAILY. Other types
        // leave them disabled, but saveReport() still reads and checks their values.
        this.comboGenerateStartHour.setEnabled(false);
        this.comboGenerateStartMinute.setEnabled(false);
        this.comboGenerateEndHour.setEnabled(false);
        this.comboGenerateEndMinute.setEnabled(false);

        if (reportType == ReportType.DAILY) {
            this.comboGenerateStartHour.setEnabled(true);
            this.comboGenerateStartMinute.setEnabled(true);
            this.comboGenerateEndHour.setEnabled(true);
            this.comboGenerateEndMinute.setEnabled(true);
        }
    }
}
