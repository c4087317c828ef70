/*
 * Shows a dialog for editing one graph's settings for each key: axis range, target band with its
 * colour, and axis location, plus the graph's history length. The constructor sizes parallel
 * per-key component arrays from the graph's key list, and `init` builds the panels, fills them
 * through `loadGraphSettings` and then shows the dialog. OK runs `save`, which writes every value
 * to `Settings.User` under a key made of a prefix, the graph's unique name and the series key. It
 * also pushes each value to the graph, turns off autorange and queues a refresh of all graphs. The
 * per-key clear buttons only empty their own row's fields.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWNumericTextField;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphAxisLocation;

import org.jfree.chart.plot.IntervalMarker;
import org.jfree.data.Range;

public class DialogGraphProperties extends JWDialog implements ActionListener {

    private JButton btCancel, btOK;
    /**
     * Every per-key array here is parallel to `keys`: index i always belongs to `keys.get(i)`, and
     * all of them get the same length in the constructor.
     */
    private JButton[] btClearRanges;
    private JButton[] btClearTargets;
    private JComboBox<HistoryLength> comboHistoryLength;
    private final Graph graph;
    private JWNumericTextField[] tfMaximumRanges, tfMinimumRanges, tfMaximumTargets, tfMinimumTargets;
    private JComboBox<TargetColor>[] cbColors;
    private JComboBox<GraphAxisLocation>[] cbAxisLocations;
    private final List<String> keys;
    private JPanel panelRange, panelTarget, panelHistory, panelAxisLocation;

    /**
     * Java cannot create arrays of a parameterized type, so the `JComboBox` arrays are allocated
     * raw and assigned unchecked.
     */
    @SuppressWarnings("unchecked")
    public DialogGraphProperties(Graph graph) {
        super(SensorGraph.getSensorGraph(), true);
        this.graph = graph;
        // The key list is read once, so the array sizes and rows stay fixed for the life of the
        // dialog even if the graph's keys change later.
        keys = graph.getKeys();
        tfMaximumRanges = new JWNumericTextField[keys.size()];
        tfMinimumRanges = new JWNumericTextField[keys.size()];
        tfMaximumTargets = new JWNumericTextField[keys.size()];
        tfMinimumTargets = new JWNumericTextField[keys.size()];
        btClearRanges = new JButton[keys.size()];
        btClearTargets = new JButton[keys.size()];
        cbColors = new JComboBox[keys.size()];
        cbAxisLocations = new JComboBox[keys.size()];
        // `init` ends with `setVisible(true)`, so constructing the dialog also displays it.
        init();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog closes only when `save` reports success; otherwise it stays open.
        if (e.getSource() == btOK) {
            if (save()) {
                dispose();
            }
        } else if (e.getSource() == btCancel) {
            dispose();
        } else {
            // Any other source must be one of the per-key clear buttons, so this searches both
            // arrays and stops at the first match.
            for (int i = 0; i < keys.size(); i++) {
                if (e.getSource() == btClearRanges[i]) {
                    actionClearRange(i);
                    return;
                } else if (e.getSource() == btClearTargets[i]) {
                    actionClearTarget(i);
                    return;
                }
            }
        }
    }

    private void init() {
        setTitle(Translation.format("graphpropertiesdialog_title", new String[]{graph.getTitle()}));
        setResizable(false);
        setLayout(new MigLayout("fill, insets dialog, pack"));
        // A height of 0 leaves the height to `pack`, while the width never goes below 350.
        setMinimumSize(new Dimension(350, 0));
        for (int i = 0; i < keys.size(); i++) {
            tfMaximumRanges[i] = new JWNumericTextField(JWNumericTextField.DOUBLE);
            tfMinimumRanges[i] = new JWNumericTextField(JWNumericTextField.DOUBLE);
            tfMaximumTargets[i] = new JWNumericTextField(JWNumericTextField.DOUBLE);
            tfMinimumTargets[i] = new JWNumericTextField(JWNumericTextField.DOUBLE);
            // Every combo lists all enum values; the actual selection is set later in
            // `loadGraphSettings`.
            cbColors[i] = new JComboBox<>(TargetColor.values());
            cbAxisLocations[i] = new JComboBox<>(GraphAxisLocation.values());
            btClearRanges[i] = new JButton(Translation.get("clear"));
            btClearRanges[i].addActionListener(this);
            btClearTargets[i] = new JButton(Translation.get("clear"));
            btClearTargets[i].addActionListener(this);
        }
        // Left empty here because `loadGraphSettings` adds the `HistoryLength` items and picks
        // one.
        comboHistoryLength = new JComboBox<>();
        btOK = new MyJButtonSave();
        btOK.addActionListener(this);
        btCancel = new MyJButtonCancel();
        btCancel.addActionListener(this);
        panelRange = new JPanel();
        panelRange.setBorder(BorderFactory.createTitledBorder(Translation.get("graphpropertiesdialog_label_range")));
        panelRange.setLayout(new MigLayout());
        panelTarget = new JPanel();
        panelTarget.setBorder(BorderFactory.createTitledBorder(Translation.get("graphpropertiesdialog_label_target")));
        panelTarget.setLayout(new MigLayout());
        panelAxisLocation = new JPanel();
        panelAxisLocation.setBorder(BorderFactory.createTitledBorder(Translation.get("graphpropertiesdialog_label_axislocation")));
        panelAxisLocation.setLayout(new MigLayout());
        panelHistory = new JPanel();
        panelHistory.setBorder(BorderFactory.createTitledBorder(Translation.get("graphpropertiesdialog_label_historylength")));
        panelHistory.setLayout(new MigLayout());
        // Add description to range panel
        panelRange.add(new JWLabelHTML(Translation.get("graphpropertiesdialog_label_rangedescription")), "span, growx, pushx, wrap");
        // Add all ranges
        if (keys.size() > 0) {
            // Each row holds a label, the minimum, a dash, the maximum and a clear button, and
            // "wrap" on the button ends the row.
            for (int i = 0; i < keys.size(); i++) {
                panelRange.add(new JLabel(Translation.get("axis") + " [" + keys.get(i) + "]: "), "");
                panelRange.add(tfMinimumRanges[i], "width 50px!");
                panelRange.add(new JLabel(" - "), "");
                panelRange.add(tfMaximumRanges[i], "width 50px!");
                panelRange.add(btClearRanges[i], "wrap");
            }
        }
        // Add description to target panel
        panelTarget.add(new JWLabelHTML(Translation.get("graphpropertiesdialog_label_targetdescription")), "span, growx, pushx, wrap");
        // Add all targets
        if (keys.size() > 0) {
            for (int i = 0; i < keys.size(); i++) {
                panelTarget.add(new JLabel(Translation.get("axis") + " [" + keys.get(i) + "]: "), "");
                panelTarget.add(tfMinimumTargets[i], "width 50px!");
                panelTarget.add(new JLabel(" - "), "");
                panelTarget.add(tfMaximumTargets[i], "width 50px!");
                // There is no wrap here, so the colour label and combo stay on the same row as the
                // target fields.
                panelTarget.add(btClearTargets[i], "");
                panelTarget.add(new JLabel(" " + Translation.get("color") + ": "), "");
                panelTarget.add(cbColors[i], "wrap");
            }
        }
        // Add description to axis location panel
        panelAxisLocation.add(new JWLabelHTML(Translation.get("graphpropertiesdialog_label_axislocationdescription")),
                "span, growx, pushx, wrap");
        // Add all axis locations
        if (keys.size() > 0) {
            for (int i = 0; i < keys.size(); i++) {
                panelAxisLocation.add(new JLabel(Translation.get("axis") + " [" + keys.get(i) + "]: "), "");
                panelAxisLocation.add(cbAxisLocations[i], "wrap");
            }
        }
        // Add description to history panel
        panelHistory.add(new JWLabelHTML(Translation.get("graphpropertiesdialog_label_historylengthdescription")),
                "span, growx, pushx, wrap");
        // Add history length field
        panelHistory.add(new JLabel(Translation.get("graphpropertiesdialog_label_historylength") + ": "), "split");
        panelHistory.add(comboHistoryLength, "");
        // Add panels to dialog
        add(panelRange, "growx, pushx");
        add(panelAxisLocation, "growx, pushx, wrap");
        add(panelTarget, "span, growx, pushx, wrap");
        add(panelHistory, "span, growx, pushx, wrap");
        // The growing empty label pushes OK and Cancel to the right edge of the last row.
        add(new JLabel(""), "span, growx, split");
        add(btOK, "");
        add(btCancel, "");
        // This must run after every component exists and before `pack`, so the dialog is sized
        // with the loaded values in place.
        loadGraphSettings();
        // Escape or window cancel just disposes, so nothing entered is saved.
        setCancelAction(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // Pressing Enter triggers OK and therefore `save`.
        getRootPane().setDefaultButton(btOK);
        pack();
        setLocationRelativeTo(SensorGraph.getSensorGraph());
        setVisible(true);
    }

    private void loadGraphSettings() {
        Range range = null;
        IntervalMarker target = null;
        Color color;
        String key;
        GraphAxisLocation axislocation;
        // Load history length
        for (HistoryLength temp : HistoryLength.values()) {
            comboHistoryLength.addItem(temp);
            // The item whose length equals the graph's current history length is selected; if none
            // matches, the combo keeps the item it selected on the first `addItem`.
            if (temp.length == graph.getHistoryLength()) {
                comboHistoryLength.setSelectedItem(temp);
            }
        }
        // Load ranges
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            // A null range from the graph shows both fields empty.
            range = graph.getRange(key);
            try {
                if (range != null) {
                    tfMinimumRanges[i].setText(range.getLowerBound());
                    tfMaximumRanges[i].setText(range.getUpperBound());
                } else {
                    tfMinimumRanges[i].setEmpty();
                    tfMaximumRanges[i].setEmpty();
                }
            } catch (Exception e) {
                // A failure on one key is printed and the loop goes on, so the other keys still
                // load.
                e.printStackTrace();
            }
        }
        // Load targets
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            target = graph.getTarget(key);
            try {
                if (target != null) {
                    tfMinimumTargets[i].setText(target.getStartValue());
                    tfMaximumTargets[i].setText(target.getEndValue());
                } else {
                    tfMinimumTargets[i].setEmpty();
                    tfMaximumTargets[i].setEmpty();
                }
                // The colour comes from user settings, not from the graph's marker. Example:
                // unique name "g1" and key "t" read "GRAPH_COLORTARGET_g1t", falling back to
                // `Graph.DEFAULT_TARGET_COLOR`.
                color = new Color(Settings.User.getInt("GRAPH_COLORTARGET_" + graph.getUniqueName() + key,
                        Graph.DEFAULT_TARGET_COLOR.getRGB()));
                // If the stored RGB matches no `TargetColor`, `find` returns BLUE.
                cbColors[i].setSelectedItem(TargetColor.find(color.getRGB()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Load axis locations
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            try {
                // With no stored value, the `LEFT` key is used as the default.
                axislocation = GraphAxisLocation.getGraphAxisLocation(
                        Settings.User.getString("GRAPH_AXISPOSITION_" + graph.getUniqueName() + key, GraphAxisLocation.LEFT.key));
                cbAxisLocations[i].setSelectedItem(axislocation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the fields are emptied; the graph and the settings change only when `save` runs.
     */
    private void actionClearRange(int index) {
        try {
            tfMaximumRanges[index].setEmpty();
            tfMinimumRanges[index].setEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionClearTarget(int index) {
        try {
            tfMaximumTargets[index].setEmpty();
            tfMinimumTargets[index].setEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key's range, target and axis location sit in their own try blocks, so one failing key
     * does not stop the others or the history-length save.
     */
    public boolean save() {
        boolean result = true;
        Range range = null;
        IntervalMarker mark = null;
        String key;
        GraphAxisLocation axislocation;
        // Save the ranges
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            try {
                double mininum = tfMinimumRanges[i].getDouble();
                double maximum = tfMaximumRanges[i].getDouble();
                // Reversed input is swapped for the graph: min 10 and max 5 give Range(5, 10). The
                // settings still receive 10 and 5 exactly as typed.
                if (mininum > maximum) {
                    range = new Range(maximum, mininum);
                } else {
                    range = new Range(mininum, maximum);
                }
                Settings.User.setDouble("GRAPH_MINRANGE_" + graph.getUniqueName() + key, mininum);
                Settings.User.setDouble("GRAPH_MAXRANGE_" + graph.getUniqueName() + key, maximum);
                graph.setRange(key, range);
            } catch (Exception e) {
                e.printStackTrace();
                // If reading or applying fails, the settings store the infinite bounds and the
                // graph's range is set to null.
                Settings.User.setDouble("GRAPH_MINRANGE_" + graph.getUniqueName() + key, Double.NEGATIVE_INFINITY);
                Settings.User.setDouble("GRAPH_MAXRANGE_" + graph.getUniqueName() + key, Double.POSITIVE_INFINITY);
                graph.setRange(key, null);
            }
        }
        // Save the targets
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            try {
                double mininum = tfMinimumTargets[i].getDouble();
                double maximum = tfMaximumTargets[i].getDouble();
                // The colour is taken from the selected `TargetColor` and is stored as a packed
                // RGB int.
                int color = ((TargetColor) cbColors[i].getSelectedItem()).color.getRGB();
                // Bounds are swapped here exactly as for the range above.
                if (mininum > maximum) {
                    mark = Graph.createIntervalMarker(maximum, mininum, null, new Color(color));
                } else {
                    mark = Graph.createIntervalMarker(mininum, maximum, null, new Color(color));
                }
                Settings.User.setDouble("GRAPH_MINTARGET_" + graph.getUniqueName() + key, mininum);
                Settings.User.setDouble("GRAPH_MAXTARGET_" + graph.getUniqueName() + key, maximum);
                Settings.User.setInt("GRAPH_COLORTARGET_" + graph.getUniqueName() + key, color);
                graph.setTarget(key, mark);
            } catch (Exception e) {
                // Unlike the range branch, nothing is printed here, and the colour setting is left
                // as it was.
                Settings.User.setDouble("GRAPH_MINTARGET_" + graph.getUniqueName() + key, Double.NEGATIVE_INFINITY);
                Settings.User.setDouble("GRAPH_MAXTARGET_" + graph.getUniqueName() + key, Double.POSITIVE_INFINITY);
                graph.setTarget(key, null);
            }
        }
        // Save the axis locations
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            try {
                axislocation = (GraphAxisLocation) cbAxisLocations[i].getSelectedItem();
                Settings.User.setString("GRAPH_AXISPOSITION_" + graph.getUniqueName() + key, axislocation.key);
                graph.setAxisLocation(key, axislocation);
            } catch (Exception e) {
                // On failure the graph falls back to LEFT, but the stored setting is not written.
                graph.setAxisLocation(key, GraphAxisLocation.LEFT);
            }
        }
        // Save history length
        HistoryLength temp = ((HistoryLength) comboHistoryLength.getSelectedItem());
        Settings.User.setLong("GRAPH_LENGTH_" + graph.getUniqueName(), temp.length);
        graph.setHistoryLength(temp.length);
        // Disable autorange
        Settings.User.setBoolean("GRAPH_AUTORANGE_" + graph.getUniqueName(), false);
        // Update all graphs
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                SensorGraph.getNetwork().getProcGraph().updateGraphs(true);
            }
        });
        return result;
    }

    /**
     * These are the target colours offered in the combos; each constant pairs a colour with a
     * translation key.
     */
    enum TargetColor {

        BLUE(Color.BLUE, "blue"),
        RED(Color.RED, "red"),
        ORANGE(MyColor.DARK_ORANGE, "orange"),
        YELLOW(MyColor.YELLOW, "yellow"),
        GREEN(MyColor.DARK_GREEN, "green"),
        PURPLE(MyColor.DARK_PURPLE, "purple"),
        BLACK(Color.BLACK, "black"),
        GRAY(Color.GRAY, "gray");
        public final Color color;
        private final String name;

        private TargetColor(Color color, String name) {
            this.color = color;
            this.name = name;
        }

        @Override
        public String toString() {
            // The combos render items through `toString`, so they show translated names.
            return Translation.get(name);
        }

        /**
         * Linear search by RGB that returns the first match, with BLUE as the fallback. Example:
         * the RGB of `Color.RED` gives RED, and an unlisted colour gives BLUE.
         */
        public static TargetColor find(int rgb) {
            TargetColor result = BLUE;
            for (TargetColor temp : values()) {
                if (temp.color.getRGB() == rgb) {
                    result = temp;
                    break;
                }
            }
            return result;
        }
    }
}
