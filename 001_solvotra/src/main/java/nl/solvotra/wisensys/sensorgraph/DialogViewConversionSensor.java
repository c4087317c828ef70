/*
 * A modal dialog that lists every sensor data channel whose value type matches the equation's, and
 * marks the channels that already use it. populateSensorsList fills the table model before the
 * dialog is shown. A save assigns the equation to the checked rows and gives the default equation
 * back to unchecked rows that used it. It then saves the sensor mapping and fires
 * HARDWARE_CHANGED.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyJButtonClose;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DialogViewConversionSensor extends JWDialog implements ActionListener {
	private EquationSensorsTableModel modelSensors;

	private JWTable tableSensors;
	private JButton buttonSave, buttonClose;

	/**
	 * populateSensorsList reads this equation's value type to filter the channels, so the equation
	 * must be non-null.
	 */
	private final Equation equation;

	public DialogViewConversionSensor(Equation equation) {
		super(SensorGraph.getSensorGraph(), true);

		this.equation = equation;

		modelSensors = new EquationSensorsTableModel();

		init();
	}

	private void init() {
		setLayout(new MigLayout("fill, insets dialog, pack"));
		setMinimumSize(new Dimension(500, 0));
		setMaximumSize(new Dimension(500, 200));
		setModal(true);
		setTitle(Translation.get("viewequationsensorsdialog_title"));
		setIconImage(WiSensysIcon.SUM.getImageIcon().getImage());

		buttonSave = new MyJButtonSave();
		buttonSave.addActionListener(this);

		buttonClose = new MyJButtonClose();
		buttonClose.addActionListener(this);

		// Columns 0 and 1 are given fixed widths, 20 and 40 pixels, by setting the same minimum
		// and maximum.
		tableSensors = new JWTable(modelSensors, null);
		tableSensors.setSortable(true);
		tableSensors.getColumnExt(0).setMinWidth(20);
		tableSensors.getColumnExt(0).setMaxWidth(20);
		tableSensors.getColumnExt(1).setMinWidth(40);
		tableSensors.getColumnExt(1).setMaxWidth(40);

		add(new JWTableScrollPane(tableSensors), "span, grow, wrap");

		add(buttonSave, "span, split, right");
		add(buttonClose, "right");

		setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		getRootPane().setDefaultButton(buttonSave);

		// Fill with default data
		populateSensorsList();

		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonSave) {
			if (actionSave())
				dispose();
		} else if (e.getSource() == buttonClose) {
			dispose();
		}
	}

	/**
	 * The first pass collects the checked rows. The second pass sets the equation on them and
	 * resets only those unchecked rows whose channel currently uses this equation, so channels
	 * with other equations are left alone. This always returns true.
	 */
	private boolean actionSave() {
		ArrayList<SensorDataChannelListItem> selectedItems = new ArrayList<SensorDataChannelListItem>(50);

		// add al checked items to selectedItems
		for (SensorDataChannelListItem item : modelSensors.getData())
			if (item.isInUse())
				selectedItems.add(item);

		// set equation for all selected items, reset unselected items that used it
		for (SensorDataChannelListItem item : new ArrayList<SensorDataChannelListItem>(modelSensors.getData())) {
			if (selectedItems.contains(item))
				item.dataChannel.setEquation(equation);
			else {
				if (item.dataChannel.getEquation().equals(equation))
					item.dataChannel.setDefaultEquation();
			}
		}

		SensorGraph.FILE_MANAGER_CONVERSION_MAPPING.saveSensorConversions();
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);

		return true;
	}

	private void populateSensorsList() {
		ValueType sensorType = equation.getValueType();
		ArrayList<RealtimeSensor> sensors = SensorGraph.getNetwork().getSensors();

		// The model is cleared first so that calling this again does not add duplicate rows.
		modelSensors.getData().clear();

		for (RealtimeSensor sensor : sensors) {
			for (DataChannel dC : sensor.getDataType().getDataChannels()) {
				// only copy channels that match the sensor type
				if (dC.getValueType().equals(sensorType)) {
					SensorDataChannelListItem sensorChannel = new SensorDataChannelListItem(sensor, dC);
					modelSensors.getData().add(sensorChannel);

					// set checked state
					if (equation != null)
						if (dC.getEquation().equals(equation)) {
							sensorChannel.setIsInUse(true);
						}
				}
			}
		}

		// One data-changed event after the loop refreshes the table for all the rows added.
		modelSensors.fireTableDataChanged();
	}
}
