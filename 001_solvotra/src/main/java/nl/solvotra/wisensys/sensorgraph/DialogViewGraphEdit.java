/*
 * A modal dialog that creates a graph or changes the title of an existing one, with a null graph
 * meaning create. A save needs a non-empty title. It either registers a new Graph with a generated
 * unique name or renames the given one, and then saves the conversion config. A remove is refused
 * while any equation is still linked to the graph; otherwise it removes the graph, saves and fires
 * HARDWARE_CHANGED.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.MyJButtonClose;
import nl.solvotra.swing.MyJButtonRemove;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphManager;

public class DialogViewGraphEdit extends JWDialog implements ActionListener {
	private JButton buttonSave, buttonRemove, buttonClose;
	private JTextField textfieldTitle;

	/**
	 * The graph being edited, or null when the dialog creates one; it is final, so a graph created
	 * here is not kept in this field.
	 */
	private final Graph graph;

	public DialogViewGraphEdit(Graph graph) {
		super(SensorGraph.getSensorGraph(), true);

		this.graph = graph;

		init();
	}

	private void init() {
		setLayout(new MigLayout("fill, insets dialog, pack"));
		setMinimumSize(new Dimension(400, 0));
		setMaximumSize(new Dimension(400, 200));
		setTitle(Translation.get("viewgrapheditdialog_title"));
		setModal(true);
		setIconImage(WiSensysIcon.CHART_LINE.getImageIcon().getImage());
		setResizable(false);

		buttonSave = new MyJButtonSave();
		buttonSave.addActionListener(this);

		buttonClose = new MyJButtonClose();
		buttonClose.addActionListener(this);

		buttonRemove = new MyJButtonRemove();
		buttonRemove.addActionListener(this);

		textfieldTitle = new JTextField();

		// Fill
		if (graph != null) {
			textfieldTitle.setText(graph.getTitle());

			// Remove is enabled only when an existing graph is being edited.
			buttonRemove.setEnabled(true);
		} else
			buttonRemove.setEnabled(false);

		// Header
		add(new JWLabelHTML(Translation.get("viewgrapheditdialog_header")), "growx, span, wrap");

		// Title
		add(new JLabel(Translation.get("viewgrapheditdialog_label_title") + ": "), "");
		add(textfieldTitle, "growx, pushx, wrap");

		// Bottom buttons
		add(new JLabel(""), "span, split, growx");
		add(buttonSave, "");
		add(buttonRemove, "");
		add(buttonClose, "");

		setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		getRootPane().setDefaultButton(buttonSave);

		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonSave) {
			if (actionSaveGraph())
				dispose();
		} else if (e.getSource() == buttonRemove) {
			if (actionRemoveGraph())
				dispose();
		} else if (e.getSource() == buttonClose) {
			dispose();
		}
	}

	/**
	 * Only an empty title is rejected, so a title made of spaces is accepted. On failure the field
	 * turns red and the dialog stays open.
	 */
	private boolean actionSaveGraph() {
		boolean valid = true;

		// Reset colors
		textfieldTitle.setBackground(Color.WHITE);

		// check if fields are OK
		if (textfieldTitle.getText().isEmpty()) {
			textfieldTitle.setBackground(Color.RED);
			valid = false;
		}

		if (!valid) {
			JOptionPane.showMessageDialog(this, Translation.get("viewgrapheditdialog_dialog_savegraphincomplete"), Translation.get("success"), JOptionPane.WARNING_MESSAGE);

			return false;
		}

		if (graph == null) {
			// The new graph gets a generated unique name and is added to GraphManager.
			GraphManager.addGraph(new Graph(1, GraphManager.generateUniqueName(), textfieldTitle.getText()));
		} else
			graph.setTitle(textfieldTitle.getText());

		// The conversion config is saved in both the create and the rename case.
		SensorGraph.FILE_MANAGER_CONVERSION_CONFIG.saveConversions();

		return true;
	}

	/**
	 * This returns false and keeps the dialog open when any equation from getEquations(1) is
	 * linked to this graph; otherwise it removes the graph, saves and notifies listeners.
	 */
	private boolean actionRemoveGraph() {
		if (graph != null) {
			// make sure no equation is linked to this graph
			for (Equation eq : EquationManager.getEquations(1)) {
				// One linked equation is enough to block the remove.
				if (eq.getGraph().equals(graph)) {
					JOptionPane.showMessageDialog(this, Translation.get("viewgrapheditdialog_dialog_removegraph"), Translation.get("areyousure"), JOptionPane.ERROR_MESSAGE);

					return false;
				}
			}

			// The graph is taken out of GraphManager only after the check above finds no linked
			// equation.
			GraphManager.removeGraph(1, graph);
		}

		SensorGraph.FILE_MANAGER_CONVERSION_CONFIG.saveConversions();
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);

		return true;
	}
}
