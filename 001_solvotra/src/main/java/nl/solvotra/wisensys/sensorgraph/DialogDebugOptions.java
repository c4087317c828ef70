/*
 * Modal dialog for global diagnostic settings: debug output mode, a table of debug mask bits and
 * flags for calibration, RSSI logging and the heartbeat. init reads the current values from Debug,
 * WiSensysParameter and ProcWatchdog into the controls before the dialog is shown. Because the
 * modal setVisible blocks, the constructor returns only after Save or Cancel. Save writes every
 * control back to those static settings, and Cancel disposes without writing anything.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWSeparator;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.sensorgraph.processes.ProcWatchdog;

public class DialogDebugOptions extends JWDialog {

    /**
     * Created before init, because init builds the table on it and fills its rows.
     */
    private final DebugMaskTableModel debugMaskTableModel;
    private JButton btCancel;
    private JButton btOK;
    private JComboBox<DebugOutputState> comboDebugState;
    private JCheckBox cbCalibrationEnabled;
    private JCheckBox cbRSSIDebugging;
    private JCheckBox cbHeartbeat;
    private JPanel panelLogging;
    private JPanel panelAdvancedOptions;
    private JWTable table;

    public DialogDebugOptions() {
        super(SensorGraph.getSensorGraph(), true);
        debugMaskTableModel = new DebugMaskTableModel();
        init();
    }

    private void init() {

        setTitle("Advanced options");
        setLayout(new MigLayout("fill, insets dialog"));
        setModal(true);
        setMinimumSize(new Dimension(0, 0));
        setResizable(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);


        btCancel = new MyJButtonCancel();
        btCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                actionCancel();
            }
        });

        btOK = new MyJButtonSave();
        // Gives Save the Enter key as a mnemonic, in addition to being the root pane's default
        // button.
        btOK.setMnemonic(KeyEvent.VK_ENTER);
        btOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                actionSave();
            }
        });

        table = new JWTable(debugMaskTableModel, null);

        table.getColumnExt(0).setMinWidth(18);
        table.getColumnExt(0).setMaxWidth(18);
        table.getColumnExt(1).setMinWidth(50);
        table.getColumnExt(1).setMaxWidth(50);
        comboDebugState = new JComboBox<>(DebugOutputState.values());


        cbCalibrationEnabled = new JCheckBox("Advanced options enabled.", WiSensysParameter.bCalibrationEnabled);
        cbRSSIDebugging = new JCheckBox("Debug RSSI values to rssi-debug.x.x.log file", Debug.isRssiDebugEnabled());
        // Starts with the current ProcWatchdog.heartbeatEnabled value, so Save keeps it unless it
        // is changed here.
        cbHeartbeat = new JCheckBox("OAMP to HOST DEVICE heartbeat enabled.", ProcWatchdog.heartbeatEnabled);

        JWTableScrollPane scrollPane = new JWTableScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(300, 250));
        scrollPane.setMinimumSize(new Dimension(300, 250));

        panelLogging = new JPanel();
        panelLogging.setOpaque(false);
        panelLogging.setLayout(new MigLayout());
        panelLogging.setBorder(BorderFactory.createTitledBorder("Logging"));

        panelAdvancedOptions = new JPanel();
        panelAdvancedOptions.setOpaque(false);
        panelAdvancedOptions.setLayout(new MigLayout());
        panelAdvancedOptions.setBorder(BorderFactory.createTitledBorder("Advanced options"));

        add(comboDebugState, "span, growx, wrap");
        add(new JWLabelHTML("Select the processes that should be debugged."), "span, growx, wrap");
        add(scrollPane, "span, growx, wrap");
        add(new JWSeparator(), "span, growx, wrap");

        add(cbCalibrationEnabled, "span, wrap");
        add(cbRSSIDebugging, "span, wrap");
        add(cbHeartbeat, "span, wrap");

        add(new JWSeparator(), "span, growx, wrap");


        add(new JLabel(" "), "skip, growx, pushx");
        add(btOK, "");
        add(btCancel, "");

        setCancelAction(new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });

        this.getRootPane().setDefaultButton(btOK);

        // Controls are filled before pack so the dialog is sized to its initial content.
        selectDebugMode();
        selectDebugMask();
        pack();
        setLocationRelativeTo(SensorGraph.getSensorGraph());
        setVisible(true);
    }

    /**
     * A row is ticked only when every bit of that mask is set in the current debug mask. For
     * example, mask value 0b0110 against a current mask of 0b0100 gives false. Rows are appended
     * to the model's list, and the model is told afterwards because the list is changed directly.
     */
    private void selectDebugMask() {
        int debugMask = Debug.getDebugMask();

        for (DebugMask mask : DebugMask.values()) {
            debugMaskTableModel.getData().add(new DebugMaskTableItem(mask, ((debugMask & mask.value) == mask.value)));
        }

        debugMaskTableModel.fireTableDataChanged();
    }

    /**
     * Any other output mode, or debug turned off, shows DISABLED.
     */
    private void selectDebugMode() {
        // output mode 0 writes to file, 1 to System.out
        if (Debug.isDebugEnabled() && Debug.getDebugOutputMode() == 0) {
            comboDebugState.setSelectedItem(DebugOutputState.ENABLED_FILE);
        } else if (Debug.isDebugEnabled() && Debug.getDebugOutputMode() == 1) {
            comboDebugState.setSelectedItem(DebugOutputState.ENABLED_SYSTEM_OUT);
        } else {
            comboDebugState.setSelectedItem(DebugOutputState.DISABLED);
        }
    }

    /**
     * Packs and recenters on the main window every time the dialog is shown, not only the first
     * time.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            pack();
            setLocationRelativeTo(SensorGraph.getSensorGraph());
        }
        super.setVisible(visible);
    }

    /**
     * Control changes are simply discarded; no setting is written.
     */
    public void actionCancel() {
        dispose();
    }

    /**
     * The mask is rebuilt from scratch by OR-ing the value of each ticked row, so unticked rows
     * clear their bits. If the combo holds no DebugOutputState, debug is written as disabled with
     * mode 0. The calibration checkbox sets both bCalibrationEnabled and ignoreEditability to the
     * same value.
     */
    public void actionSave() {
        Object selectedState = comboDebugState.getSelectedItem();
        boolean calibrationEnabled = cbCalibrationEnabled.isSelected();
        boolean rssiDebugging = cbRSSIDebugging.isSelected();
        boolean heartbeatEnabled = cbHeartbeat.isSelected();

        DebugOutputState debugOutputState = null;
        int debugMask = 0;
        int debugOutputMode = 0;
        boolean debugEnabled = false;

        for (DebugMaskTableItem item : debugMaskTableModel.getData()) {
            if (item.isEnabled()) {
                debugMask = debugMask | item.mask.value;
            }
        }

        if (selectedState instanceof DebugOutputState) {
            debugOutputState = (DebugOutputState) selectedState;
            debugOutputMode = debugOutputState.mode;
            debugEnabled = debugOutputState.enabled;
        }
        Debug.setDebug(debugEnabled, debugOutputMode, debugMask);
        Debug.setRSSIDebug(rssiDebugging);
        WiSensysParameter.bCalibrationEnabled = calibrationEnabled;
        WiSensysSetting.ignoreEditability = calibrationEnabled;
        ProcWatchdog.heartbeatEnabled = heartbeatEnabled;
        dispose();
    }
}
