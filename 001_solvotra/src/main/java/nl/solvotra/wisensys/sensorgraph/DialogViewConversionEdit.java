/*
 * A modal dialog that creates a new two-point linear conversion or edits an existing one. The
 * constructor stores the equation, with null meaning create, and init builds, fills and shows the
 * controls. Button clicks and radio changes go through actionPerformed, and typing in the four
 * point fields schedules a refresh of the formula preview. A save checks the fields, writes the
 * values into the equation and registers a new one with EquationManager. It then saves the
 * conversion config and fires HARDWARE_CHANGED. A remove is refused while any data channel still
 * uses the equation.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWNumericTextField;
import nl.solvotra.swing.MyComboBoxItem;
import nl.solvotra.swing.MyJButtonClose;
import nl.solvotra.swing.MyJButtonRemove;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.equation.EquationLinear;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphManager;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

/**
 * The dialog is its own ActionListener for the three buttons, the data type combo and both radios,
 * and its own KeyListener for the four point fields.
 */
public class DialogViewConversionEdit extends JWDialog implements ActionListener, KeyListener {
	private JButton buttonSave, buttonRemove, buttonClose;

	private JTextField textfieldDescription, textfieldUnit;
	private JTextField textfieldFormula;
	/**
	 * Two calibration points, input1 mapping to output1 and input2 to output2; both the formula
	 * preview and the saved equation are built from these four values.
	 */
	private JWNumericTextField input1, input2, output1, output2;
	private JComboBox<MyComboBoxItem> comboDataType;
	private JComboBox<Graph> comboGraph;

	private JRadioButton radioUseLinear, radioUsePolynomial;
	/**
	 * These fields are enabled only while the polynomial radio is selected, as set by
	 * actionToggleControls.
	 */
	private JWNumericTextField coefficient0, coefficient1, coefficient2, coefficient3, coefficient4, coefficient5;

	/**
	 * The equation being edited; null means create, and after a new equation is saved this field
	 * holds the one that was created.
	 */
	private EquationLinear equation;

	/**
	 * init builds and shows the dialog, so the equation must be assigned before it runs because
	 * init reads it to fill the fields.
	 */
	public DialogViewConversionEdit(EquationLinear equation) {
		super(SensorGraph.getSensorGraph(), true);

		this.equation = equation;
		init();
	}

	private void init() {
		setLayout(new MigLayout("fill, insets dialog, pack"));
		setMinimumSize(new Dimension(500, 0));
		setTitle(Translation.get("viewequationeditdialog_title"));
		setIconImage(WiSensysIcon.SUM.getImageIcon().getImage());
		setResizable(false);

		buttonSave = new MyJButtonSave();
		buttonSave.addActionListener(this);

		buttonClose = new MyJButtonClose();
		buttonClose.addActionListener(this);

		buttonRemove = new MyJButtonRemove();
		buttonRemove.addActionListener(this);

		textfieldDescription = new JTextField();

		textfieldUnit = new JTextField();

		textfieldFormula = new JTextField();
		// The formula field is read-only and is filled only by actionShowFormula from the four
		// point fields.
		textfieldFormula.setEditable(false);

		input1 = new JWNumericTextField(JWNumericTextField.DOUBLE);
		// The same key listener is added to all four point fields so that keyTyped can refresh the
		// formula preview.
		input1.addKeyListener(this);

		input2 = new JWNumericTextField(JWNumericTextField.DOUBLE);
		input2.addKeyListener(this);

		output1 = new JWNumericTextField(JWNumericTextField.DOUBLE);
		output1.addKeyListener(this);

		output2 = new JWNumericTextField(JWNumericTextField.DOUBLE);
		output2.addKeyListener(this);

		// Datatypes
		Vector<MyComboBoxItem> valueTypes = new Vector<MyComboBoxItem>();

		// There is one combo entry per ValueTypes constant, and its id is the default value type;
		// setComboBoxByKey and actionSaveEquation both use that id to map between the combo and
		// the enum.
		for (ValueType.ValueTypes val : ValueType.ValueTypes.values())
			valueTypes.add(new MyComboBoxItem(val.getDefaultValueType(), val.toStringTranslated()));

		comboDataType = new JComboBox<MyComboBoxItem>(valueTypes);
		comboDataType.addActionListener(this);

		// Graphs
		comboGraph = new JComboBox<Graph>(new Vector<Graph>(GraphManager.getGraphs(1)));

		// use linear or polynomial
		radioUseLinear = new JRadioButton("Use a linear conversion");
		radioUseLinear.addActionListener(this);

		radioUsePolynomial = new JRadioButton("Use a polynomial equation");
		radioUsePolynomial.addActionListener(this);
		// With the polynomial radio disabled, the linear conversion is the only choice a user can
		// select.
		radioUsePolynomial.setEnabled(false);

		// Grouping the radios keeps exactly one of them selected.
		JButtonGroup buttongroup = new JButtonGroup();
		buttongroup.add(radioUseLinear);
		buttongroup.add(radioUsePolynomial);

		// Equation panel and polynomial coefficients
        JPanel panelPolynomial = new JPanel(new MigLayout());
        panelPolynomial.setOpaque(false);
        panelPolynomial.setBorder(BorderFactory.createTitledBorder("equation"));

	    coefficient0 = new JWNumericTextField(JWNumericTextField.DOUBLE);
	    coefficient1 = new JWNumericTextField(JWNumericTextField.DOUBLE);
	    coefficient2 = new JWNumericTextField(JWNumericTextField.DOUBLE);
	    coefficient3 = new JWNumericTextField(JWNumericTextField.DOUBLE);
	    coefficient4 = new JWNumericTextField(JWNumericTextField.DOUBLE);
	    coefficient5 = new JWNumericTextField(JWNumericTextField.DOUBLE);

		// Fill with update
		if (equation != null) {
			textfieldDescription.setText(equation.getTitle());
			textfieldUnit.setText(equation.getUnit());
			input1.setText(equation.getInputA());
			input2.setText(equation.getInputB());
			output1.setText(equation.getOutputA());
			output2.setText(equation.getOutputB());
			buttonRemove.setEnabled(true);
			// The data type is chosen by its id and then locked, because actionSaveEquation uses
			// the chosen type only when it builds a new equation.
			setComboBoxByKey(comboDataType, equation.getValueType().getValType().getDefaultValueType());
			comboDataType.setEnabled(false);
			comboGraph.setSelectedItem(equation.getGraph());
		} else
			buttonRemove.setEnabled(false);

		// The linear radio is selected before the toggle so the point fields start enabled. The
		// preview is built once here so that prefilled values show a formula straight away.
		radioUseLinear.setSelected(true);
        actionToggleControls();
		actionShowFormula();

		// Header
		add(new JWLabelHTML(Translation.get("viewequationeditdialog_header")), "span, growx, wrap");

		// Description
		add(new JLabel(Translation.get("viewequationeditdialog_label_description") + ": "), "");
		add(textfieldDescription, "span, growx, pushx, wrap");

		// Unit
		add(new JLabel(Translation.get("unit")+": "), "");
		add(textfieldUnit, "span, width 100px, wrap");

		// Data type
		add(new JLabel(Translation.get("viewequationeditdialog_label_datatype") + ": "), "");
		add(comboDataType, "span, growx, pushx, wrap");

		// Graph
		add(new JLabel(Translation.get("viewequationeditdialog_label_graph") + ": "), "");
		add(comboGraph, "span, growx, pushx, wrap");

		// input 1
        panelPolynomial.add(new JWLabelBold(Translation.get("sensorcalibrationdialog_label_measured")), "skip, growx");
        panelPolynomial.add(new JWLabelBold(Translation.get("sensorcalibrationdialog_label_target")), "skip, pushx, growx, wrap");

        panelPolynomial.add(new JLabel(Translation.get("viewequationeditdialog_label_inputoutput1") + ": "), "");
        panelPolynomial.add(input1, "growx");
        panelPolynomial.add(new JLabel(WiSensysIcon.ARROW_RIGHT.getImageIcon()), "");
        panelPolynomial.add(output1, "pushx, growx, wrap");

        // input 2
        panelPolynomial.add(new JLabel(Translation.get("viewequationeditdialog_label_inputoutput2") + ": "), "");
        panelPolynomial.add(input2, "growx");
        panelPolynomial.add(new JLabel(WiSensysIcon.ARROW_RIGHT.getImageIcon()), "");
        panelPolynomial.add(output2, "pushx, growx, wrap");

        // formula
		panelPolynomial.add(new JLabel(Translation.get("viewequationeditdialog_label_formula") + ": "), "");
		panelPolynomial.add(textfieldFormula, "span, pushx, growx, wrap");

		// The equation panel spans the full width of the dialog, below the graph row.
		add(panelPolynomial, "growx, split, span, wrap");

		// Bottom buttons
		add(new JLabel(""), "split, span, growx");
		add(buttonSave, "");
		add(buttonRemove, "");
		add(buttonClose, "");

		// Escape or any other cancel closes the dialog without saving anything.
		setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// Pressing Enter triggers Save.
		getRootPane().setDefaultButton(buttonSave);

		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog closes only when a save or remove returns true; on failure it stays open so
		// the user can correct the input.
		if (e.getSource() == buttonSave) {
			if (actionSaveEquation())
				dispose();
		} else if (e.getSource() == buttonRemove) {
			if (actionRemoveEquation())
				dispose();
		} else if (e.getSource() == buttonClose) {
			dispose();
		} else if (e.getSource() == radioUseLinear) {
			actionToggleControls();
		} else if (e.getSource() == radioUsePolynomial) {
			actionToggleControls();
		}
	}

	/**
	 * The preview reads all four values and passes them in the order in1, out1, in2, out2; for
	 * example, the points 0 to 32 and 100 to 212 are passed as (0, 32, 100, 212). Any exception
	 * while reading or formatting shows the translated error text instead.
	 */
	private void actionShowFormula() {
		try {
			double in1 = input1.getDouble();
			double out1 = output1.getDouble();
			double in2 = input2.getDouble();
			double out2 = output2.getDouble();

			textfieldFormula.setText(EquationLinear.getFormulaStringForValues(in1, out1, in2, out2));
		} catch (Exception ex) {
			textfieldFormula.setText(Translation.get("error"));
		}
	}

	/**
	 * This returns true only after the equation is updated or registered and then persisted; it
	 * returns false on any empty field or on failed conversion values.
	 */
	private boolean actionSaveEquation() {
		EquationLinear eq;

		boolean valid = true;

		ValueType.ValueTypes datatype = null;

		// reset colors
		textfieldDescription.setBackground(Color.WHITE);
		textfieldUnit.setBackground(Color.WHITE);
		input1.setBackground(Color.WHITE);
		output1.setBackground(Color.WHITE);
		input2.setBackground(Color.WHITE);
		output2.setBackground(Color.WHITE);

		// The data type is read in both branches but is used only when a new equation is built.
		datatype = ValueType.ValueTypes.getValueType(((MyComboBoxItem) comboDataType.getSelectedItem()).getId());

		// check if fields are OK
		if (textfieldDescription.getText().isEmpty()) {
			textfieldDescription.setBackground(Color.RED);
			valid = false;
		} else if (textfieldUnit.getText().isEmpty()) {
			textfieldUnit.setBackground(Color.RED);
			valid = false;
		}
		else if (input1.getText().isEmpty()) {
			input1.setBackground(Color.RED);
			valid = false;
		} else if (output1.getText().isEmpty()) {
			output1.setBackground(Color.RED);
			valid = false;
		} else if (input2.getText().isEmpty()) {
			input2.setBackground(Color.RED);
			valid = false;
		} else if (output2.getText().isEmpty()) {
			output2.setBackground(Color.RED);
			valid = false;
		}

		if (!valid) {
			JOptionPane.showMessageDialog(this, Translation.get("viewequationeditdialog_dialog_saveequationincomplete"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);

			return false;
		}

		if (equation == null) {
			// The new equation gets a unique name from EquationManager and is linked by the unique
			// name of the selected graph.
			eq = new EquationLinear(1, EquationManager.generateUniqueName(), ((Graph) comboGraph.getSelectedItem()).getUniqueName(), textfieldDescription.getText(), textfieldUnit.getText(), new ValueType(datatype));

			try {
				// Conversion values are set before registering, so a failure here leaves nothing
				// in EquationManager and the equation field stays null.
				eq.setConversionValues(input1.getDouble(), output1.getDouble(), input2.getDouble(), output2.getDouble());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, Translation.get("viewequationeditdialog_dialog_saveequationincomplete"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);

				return false;
			}

			equation = eq;
			EquationManager.addEquation(eq);
		} else {
			eq = equation;

			try {
				// Title, unit and graph are changed only after the conversion values are accepted,
				// so a failure leaves them as they were.
				eq.setConversionValues(input1.getDouble(), output1.getDouble(), input2.getDouble(), output2.getDouble());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, Translation.get("viewequationeditdialog_dialog_saveequationincomplete"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);

				return false;
			}

			eq.setTitle(textfieldDescription.getText());
			eq.setUnit(textfieldUnit.getText());
			eq.setGraph(((Graph) comboGraph.getSelectedItem()));
		}

		// The conversion config is saved first, and then listeners are told through
		// HARDWARE_CHANGED that the equation changed.
		SensorGraph.FILE_MANAGER_CONVERSION_CONFIG.saveConversions();
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);

		return true;
	}

	/**
	 * The remove returns false, and so keeps the dialog open, when there is no equation or when a
	 * data channel still uses it. Otherwise it removes the equation and saves both the conversion
	 * config and the sensor mapping.
	 */
	private boolean actionRemoveEquation() {
		if (equation != null) {
			// make sure no datachannel uses this equation
			for (DataChannel dC : SensorGraph.getNetwork().getDataChannels(1)) {
				// Any one channel from getDataChannels(1) that uses this equation is enough to
				// block the remove.
				if (dC.getEquation().equals(equation)) {
					JOptionPane.showMessageDialog(this, Translation.get("viewequationeditdialog_dialog_removeequation"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);

					return false;
				}
			}

			EquationManager.removeEquation(equation);

			SensorGraph.FILE_MANAGER_CONVERSION_CONFIG.saveConversions();
			SensorGraph.FILE_MANAGER_CONVERSION_MAPPING.saveSensorConversions();

			return true;
		} else
			return false;
	}

	/**
	 * Polynomial mode enables the six coefficient fields and disables the point fields and the
	 * formula field; linear mode does the exact opposite.
	 */
	private void actionToggleControls() {
		if(radioUsePolynomial.isSelected()) {
			coefficient0.setEnabled(true);
			coefficient1.setEnabled(true);
			coefficient2.setEnabled(true);
			coefficient3.setEnabled(true);
			coefficient4.setEnabled(true);
			coefficient5.setEnabled(true);
			input1.setEnabled(false);
			input2.setEnabled(false);
			output1.setEnabled(false);
			output2.setEnabled(false);
			textfieldFormula.setEnabled(false);
		} else {
			coefficient0.setEnabled(false);
			coefficient1.setEnabled(false);
			coefficient2.setEnabled(false);
			coefficient3.setEnabled(false);
			coefficient4.setEnabled(false);
			coefficient5.setEnabled(false);
			input1.setEnabled(true);
			input2.setEnabled(true);
			output1.setEnabled(true);
			output2.setEnabled(true);
			textfieldFormula.setEnabled(true);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// keyTyped fires before the typed character reaches the field's text, so the refresh is
		// deferred with invokeLater so that the preview reads the updated value.
		if (e.getSource() == input1 || e.getSource() == input2 || e.getSource() == output1 || e.getSource() == output2) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					actionShowFormula();
				}
			});
		}
	}

	/**
	 * Key presses and releases need no action; these empty methods exist only to satisfy
	 * KeyListener.
	 */
	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

    /**
     * This selects the first item whose id equals key; if no item matches, the current selection
     * stays as it is.
     */
    private void setComboBoxByKey(JComboBox<MyComboBoxItem> comboBox, int key) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            MyComboBoxItem item = comboBox.getItemAt(i);

            if (item.getId() == key) {
                comboBox.setSelectedIndex(i);
                break;
            }
        }
    }
}
