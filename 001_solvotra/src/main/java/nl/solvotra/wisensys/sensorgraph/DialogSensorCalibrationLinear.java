/*
 * Lets an administrator recalibrate one of a sensor's linear calibration channels by giving two
 * measured readings and the value each should show. The constructor keeps only the sensor
 * parameters with the listed IDs. If none remain, it disposes without building or showing
 * anything. readParameterData decodes the selected parameter's stored slope and offset into
 * currentA and currentB and fills the four fields, and each keystroke or channel change then
 * recomputes the formula preview through calculateCalibrationValues. saveCalibration runs the same
 * computation, scales the result to 16-bit integers, writes it into the parameter and sends it to
 * the sensor, putting the old bytes back if the send fails.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.swing.JWNumericTextField;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;

public class DialogSensorCalibrationLinear extends JWDialog implements ActionListener, KeyListener
{
	final private RealtimeSensor sensor;
	private JWNumericTextField tfInputA, tfOutputA, tfInputB, tfOutputB;
	private JTextField tfFormula;
	private JButton buttonSave, buttonCancel, buttonReset;
	private JComboBox<WiSensysParameter> listParameters;
	private JPanel panelChannel, panelFormula;
	/**
	 * Channels offered in the combo box, in the order the sensor lists them; never empty once init
	 * runs.
	 */
	final private ArrayList<WiSensysParameter> parameters;
	/**
	 * Slope and offset of the calibration stored in the selected parameter, already divided by the
	 * protocol factors; calculateCalibrationValues uses them to map measured values back before
	 * fitting the new line.
	 */
	private double currentA, currentB;

	public DialogSensorCalibrationLinear (final RealtimeSensor sensor)
	{
		super(SensorGraph.getSensorGraph(), true);
		this.sensor = sensor;
		
		parameters = new ArrayList<WiSensysParameter>();
		final List<WiSensysParameter> sensorParameters = sensor.getParameters();
		for (final WiSensysParameter parameter : sensorParameters)
		{
			switch (parameter.getParameterID())
			{
				case 38:
				case 39:
				case 40:
				case 41:
				case 37:
				case 30:
				case 29:
					parameters.add(parameter);
					break;
			}
		}
		
		// Returning here leaves the dialog unbuilt and never visible when the sensor has none of
		// the listed channels.
		if (parameters.size() == 0)
		{
			dispose();
			return;
		}
		
		init();
	}

	private void init ()
	{
		currentA = 0;
		currentB = 0;
		
		setLayout(new MigLayout("fill, insets dialog, pack"));
		setResizable(false);
		setIconImage(WiSensysIcon.CHART_CURVE.getImageIcon().getImage());
		setTitle(Translation.format("sensorcalibrationdialog_title", new String[] { sensor.getFriendlyName() }));
		setMinimumSize(new Dimension(400, 100));
		setModal(true);

		buttonReset = new JButton(Translation.get("sensorcalibrationdialog_button_reset"));
		buttonReset.addActionListener(this);

		buttonCancel = new MyJButtonCancel();
		buttonCancel.addActionListener(this);

		buttonSave = new MyJButtonSave();
		buttonSave.addActionListener(this);

		tfInputA = new JWNumericTextField(JWNumericTextField.DOUBLE);
		tfInputA.addKeyListener(this);

		tfOutputA = new JWNumericTextField(JWNumericTextField.DOUBLE);
		tfOutputA.addKeyListener(this);

		tfInputB = new JWNumericTextField(JWNumericTextField.DOUBLE);
		tfInputB.addKeyListener(this);

		tfOutputB = new JWNumericTextField(JWNumericTextField.DOUBLE);
		tfOutputB.addKeyListener(this);

		listParameters = new JComboBox<WiSensysParameter>(parameters.toArray(new WiSensysParameter[parameters.size()]));
		listParameters.addActionListener(this);
		// Selecting the first entry ensures readParameterData below finds a selected item.
		listParameters.setSelectedIndex(0);

		tfFormula = new JTextField();
		tfFormula.setEnabled(false);
		
		panelChannel = new JPanel();
		panelChannel.setLayout(new MigLayout());
		panelChannel.setBorder(BorderFactory.createTitledBorder(Translation.get("sensorcalibrationdialog_label_channel")));

		panelFormula = new JPanel();
		panelFormula.setLayout(new MigLayout());
		panelFormula.setBorder(BorderFactory.createTitledBorder(Translation.get("sensorcalibrationdialog_label_formula")));
		
		add(new JWLabelHTML(Translation.get("sensorcalibrationdialog_header")), "span, growx, pushx, wrap");

		panelChannel.add(listParameters, "span, growx, pushx, wrap");
		
		panelFormula.add(new JWLabelBold(Translation.get("sensorcalibrationdialog_label_measured")), "skip");
		panelFormula.add(new JWLabelBold(Translation.get("sensorcalibrationdialog_label_target")), "skip, wrap");
		panelFormula.add(new JLabel(Translation.get("viewequationeditdialog_label_inputoutput1") + ":"), "");
		panelFormula.add(tfInputA, "growx");
		panelFormula.add(new JLabel(WiSensysIcon.ARROW_RIGHT.getImageIcon()), "");
		panelFormula.add(tfOutputA, "growx, pushx, wrap");
		
		panelFormula.add(new JLabel(Translation.get("viewequationeditdialog_label_inputoutput2") + ":"), "");
		panelFormula.add(tfInputB, "growx");
		panelFormula.add(new JLabel(WiSensysIcon.ARROW_RIGHT.getImageIcon()), "");
		panelFormula.add(tfOutputB, "growx, pushx, wrap");

		panelFormula.add(new JLabel(Translation.get("sensorcalibrationdialog_label_formula") + ":"), "");
		panelFormula.add(tfFormula, "span, push, grow, wrap");
		
		panelFormula.add(buttonReset, "span, push, grow, wrap");
		

		add(panelChannel, "span, growx, pushx, wrap");
		add(panelFormula, "span, growx, pushx, wrap");

		add(new JLabel(" "), "split, span, growx, pushx");
		add(buttonCancel, "");
		add(buttonSave, "");

		readParameterData();
		
		setCancelAction(new AbstractAction()
		{
			@Override
			public void actionPerformed (final ActionEvent e)
			{
				dispose();
			}
		});

		// Enter triggers Cancel rather than Save, so saving needs an explicit click.
		getRootPane().setDefaultButton(buttonCancel);

		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		// The dialog is modal, so this call blocks the constructor until the dialog is disposed.
		setVisible(true);
	}

	@Override
	public void actionPerformed (final ActionEvent ae)
	{
		if (ae.getSource() == buttonSave)
		{
			// The dialog closes only when the sensor confirmed the new calibration; on any failure
			// it stays open with the entered values.
			if (saveCalibration())
				dispose();
		}
		else if (ae.getSource() == buttonCancel)
		{
			dispose();
		}
		else if (ae.getSource() == buttonReset)
		{
			// Identity calibration: with slope 1 and offset 0 the measured values map to
			// themselves, so the fields 0 to 0 and 100 to 100 give the formula 1.0000x + 0.000.
			currentA = 1;
			currentB = 0;
			tfInputA.setValue((double) 0);
			tfInputB.setValue((double) 100);
			tfOutputA.setValue((double) 0);
			tfOutputB.setValue((double) 100);
			updateFields();
		}
		else if (ae.getSource() == listParameters)
		{
			// Deferred so the combo box has finished changing its selection before the newly
			// chosen channel is read.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run ()
				{
					readParameterData();
					updateFields();
				}
			});
		}
	}

	@Override
	public void keyTyped (final KeyEvent ke)
	{
		// keyTyped fires before the text field inserts the typed character, so the preview is
		// recomputed later, once the field holds the new text.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run ()
			{
				updateFields();
			}
		});
	}
	
	@Override public void keyPressed (KeyEvent ke) { }
	@Override public void keyReleased (KeyEvent ke) { }

	private void readParameterData ()
	{
		int a = 0, b = 0;
		
		WiSensysParameter parameter = (WiSensysParameter) listParameters.getSelectedItem();

		final int[] data = parameter.getParameterData();
		
		// The four data bytes hold two little-endian 16-bit values: bytes 2 and 3 the slope, bytes
		// 0 and 1 the offset.
		a = (data[3] << 8) + data[2];
		b = (data[1] << 8) + data[0];
		
		// Reinterpret as signed 16-bit; for example bytes 0xFE and 0xFF give 65534, which becomes
		// -2.
		if (a > 32767) a -= 65536;
		if (b > 32767) b -= 65536;
		
		// The fields always show the stored line at measured values 0 and 100, so opening the
		// dialog displays the current calibration as two points.
		final double values[] = calculateCalibrationValuesInverse(parameter, a, b);
		
		currentA = (double) a / WiSensysFunctions.devideFactorA(parameter.getParameterID());
		currentB = (double) b / WiSensysFunctions.devideFactorB(parameter.getParameterID());
		
		tfInputA.setText(values[0]);
		tfInputB.setText(values[1]);
		tfOutputA.setText(values[2]);
		tfOutputB.setText(values[3]);
	}
	
	/**
	 * Fits the line through (x1, y1) and (x2, y2) after mapping x1 and x2 back through the stored
	 * line, so the returned slope and offset apply to the value before the stored calibration.
	 * Example with currentA 1 and currentB 0: measured 0 and 100 with targets 1 and 99 give slope
	 * 0.98 and offset 1. Equal mapped x values, or a currentA of zero, make the results infinite
	 * or NaN.
	 */
	public double[] calculateCalibrationValues (final double x1, final double x2, final double y1, final double y2)
	{
		final double[] array = new double[2];
		
		final double x1n = (x1 - currentB) / currentA;
		final double x2n = (x2 - currentB) / currentA;
		final double y1n = y1;
		final double y2n = y2;
		
		array[0] = (y2n - y1n) / (x2n - x1n);
		array[1] = y1n - (x1n * (y2n - y1n) / (x2n - x1n));

		return array;
	}
	
	/**
	 * Returns {0, 100, output at 0, output at 100} for the stored line; if a/factorA is 1.5 and
	 * b/factorB is 2, the outputs are 2 and 152.
	 */
	public double[] calculateCalibrationValuesInverse (final WiSensysParameter parameter, final int a, final int b)
	{
		final double x1 = 0;
		final double x2 = 100;

		final int factorA = WiSensysFunctions.devideFactorA(parameter.getParameterID());
		final int factorB = WiSensysFunctions.devideFactorB(parameter.getParameterID());

		final double[] array = new double[4];

		array[0] = x1;
		array[1] = x2;
		
		array[2] = ((double) a / factorA) * x1 + ((double) b / factorB);
		array[3] = ((double) a / factorA) * x2 + ((double) b / factorB);
		
		return array;
	}

	private boolean saveCalibration()
	{
		final Base base = sensor.getBase();
		final AccessLevel requiredAccessLevel = AccessLevel.ADMINISTRATOR;
		
		// 2 means the login was accepted
		if (DialogChangeUserMode.showLoginDialog(base, requiredAccessLevel) != 2)
			return false;
		
		boolean success;
		
		try
		{
			final WiSensysParameter parameter = (WiSensysParameter) listParameters.getSelectedItem();
			// Snapshot of the parameter bytes so each failure path below can put the previous
			// calibration back.
			final WiSensysParameter parameterCopy = (WiSensysParameter) parameter.clone();
			
			final double x1 = tfInputA.getDouble();
			final double x2 = tfInputB.getDouble();
			final double y1 = tfOutputA.getDouble();
			final double y2 = tfOutputB.getDouble();

			final double[] temp = calculateCalibrationValues(x1, x2, y1, y2);
			
			// Scaling by the protocol factors and casting truncates toward zero; an infinite
			// result casts to Integer.MAX_VALUE or MIN_VALUE and so fails the range check.
			int a = (int) (temp[0] * WiSensysFunctions.devideFactorA(parameter.getParameterID()));
			int b = (int) (temp[1] * WiSensysFunctions.devideFactorB(parameter.getParameterID()));
			
			// NaN casts to zero, so it is tested separately; the message lists the computed slope
			// and offset and the allowed range of each in real units.
			if (Double.isNaN(temp[0]) || Double.isNaN(temp[1]) || a < -32767 || a > 32767 || b < -32767 || b > 32767)
			{
				try
				{
					final double rA = temp[0];
					final double rB = temp[1];
					
					final double rmin1 = (double) -32767 / WiSensysFunctions.devideFactorA(parameter.getParameterID());
					final double rmax1 = (double) 32767 / WiSensysFunctions.devideFactorA(parameter.getParameterID());
					final double rmin2 = (double) -32767 / WiSensysFunctions.devideFactorB(parameter.getParameterID());
					final double rmax2 = (double) 32767 / WiSensysFunctions.devideFactorB(parameter.getParameterID());
				
					JOptionPane.showMessageDialog(this, Translation.format("sensorcalibrationdialog_dialog_formulaerror", new String[] { String.valueOf(rA), String.valueOf(rB), String.valueOf(rmin1), String.valueOf(rmax1), String.valueOf(rmin2), String.valueOf(rmax2) }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				
					return false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}
			
			// Changes the shared parameter object in place before sending, so it has to be
			// restored when the send does not succeed.
			parameter.setLinearCalibration(a, b);

			final WiSensysMessage message;
			try
			{
				final BaseIO io = new BaseIO(base.getBaseIOQueue(), 2, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
				message = io.setSensorSettingRequest(sensor.getDeviceAddress(), parameter.getParameterID(), parameter.getParameterData());
			}
			catch (Exception e)
			{
				parameter.setParameterData(parameterCopy.getParameterData());
				// After restoring, the exception reaches the outer catch, which returns false
				// without firing the hardware-changed event.
				throw e;
			}
			
			success = true;
			
			// Only a general confirmation from the device counts as success; no answer or any
			// other command leaves the old bytes restored.
			if (message == null) success = false;
			else if (message.getCommandID() != WiSensysProtocol.WIS_GENERAL_CFM) success = false;
			
			if (!success)
				parameter.setParameterData(parameterCopy.getParameterData());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		// Reached after any send that did not throw, including ones the device refused; the return
		// value tells the caller whether the device confirmed.
		SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
		
		return success;
	}
	
	private void updateFields ()
	{
		final DecimalFormat dfA = new DecimalFormat( "#0.0000" );
		final DecimalFormat dfB = new DecimalFormat( "#0.000" );

		try
		{
			final double y1 = tfInputA.getDouble();
			final double y2 = tfInputB.getDouble();
			final double x1 = tfOutputA.getDouble();
			final double x2 = tfOutputB.getDouble();
			
			// Argument order matches saveCalibration despite the swapped local names, so the
			// preview shows the formula that would be saved.
			final double[] values = calculateCalibrationValues(y1, y2, x1, x2);
			
			final String formula = dfA.format(values[0]) + "x + " + dfB.format(values[1]);
			
			tfFormula.setText(formula);
		}
		catch (Exception e)
		{
			// If reading any field throws, the preview shows the not-available text instead of a
			// formula.
			tfFormula.setText(Translation.get("na"));
		}
	}
}
