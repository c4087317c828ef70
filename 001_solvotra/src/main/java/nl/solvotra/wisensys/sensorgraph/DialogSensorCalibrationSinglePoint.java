/*
 * Lets an administrator send a single reference value to a sensor's parameter 46, clamped to that
 * parameter's limits. hasSinglePointCalibrationScreen tells whether the dialog applies to a
 * sensor. The constructor builds and shows the modal dialog at once. actionSave asks for an
 * administrator login, writes the value into the sensor's parameter object and sends it through a
 * BaseIO request. It reports the device's answer and puts the previous bytes back whenever the
 * device does not acknowledge.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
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

public class DialogSensorCalibrationSinglePoint extends JWDialog
{
	final private RealtimeSensor sensor;
	private JButton buttonSave, buttonCancel;
	private JWNumericTextField textfieldValue;
	
	/**
	 * True only for a non-null sensor that has a device address and lists parameter 46; actionSave
	 * depends on that parameter being present.
	 */
	public static boolean hasSinglePointCalibrationScreen (final RealtimeSensor sensor)
	{
		if (sensor == null)
			return false;

		if (sensor.getDeviceAddress() == null)
			return false;

		final List<WiSensysParameter> parameters = sensor.getParameters();
		
		for (WiSensysParameter parameter : parameters)
		{
            int ret_val = (parameter.getParameterID());
            switch (ret_val)
            {
				case 46:
					return true;
            }
		}
		
		return false;
	}

	public DialogSensorCalibrationSinglePoint(RealtimeSensor realtimeSensor)
	{
		super(SensorGraph.getSensorGraph(), true);
		
		this.sensor = realtimeSensor;

		init();
	}

	private void init()
	{
		setResizable(false);
		
		setLayout(new MigLayout("fill, insets dialog, pack"));

		setIconImage(WiSensysIcon.CHART_CURVE.getImageIcon().getImage());
		setTitle(Translation.format("sensorcalibrationdialog_title", new String[] { sensor.getFriendlyName() }));
		setMinimumSize(new Dimension(300, 50));
		setModal(true);

		buttonCancel = new MyJButtonCancel();
		buttonCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				actionCancel();
			}
		});

		buttonSave = new MyJButtonSave();
		buttonSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				// Dispose only after an acknowledged save; otherwise the dialog stays open so the
				// value can be corrected.
				final boolean ret = actionSave();
				if (ret)
					dispose();
			}
		});

		// LONG field, read back with getInteger in actionSave.
		textfieldValue = new JWNumericTextField(JWNumericTextField.LONG);

		add(new JWLabelHTML(Translation.get("sensorcalibrationdialog_header2")), "span, growx, wrap");
		
		add(textfieldValue, "growx");
		add(new JLabel("ppm"), "wrap");
		
		add(new JLabel(" "), "span, split, growx, pushx");
		add(buttonCancel, "");
		add(buttonSave, "");

		setCancelAction(new AbstractAction()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				actionCancel();
			}
		});

		// Enter triggers Cancel, so saving needs an explicit click.
		getRootPane().setDefaultButton(buttonCancel);

		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	private boolean actionSave()
	{
		final Base base = sensor.getBase();
		final WiSensysParameter parameter = sensor.getParameter(46);
		
		boolean success = false, valueParsed = false;
		
		int value = 0;
		
		final AccessLevel requiredAccessLevel = AccessLevel.ADMINISTRATOR;
		
		// 2 means the login was accepted
		if (DialogChangeUserMode.showLoginDialog(base, requiredAccessLevel) != 2)
			return false;
		
		try
		{
			// If parsing fails, the message shows the parameter's limits and nothing is sent.
			value = textfieldValue.getInteger();
			valueParsed = true;
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, Translation.format("sensorcalibrationdialog_dialog_formulaerror2", new String[] { String.valueOf(parameter.getParameterProperties().min_limit), String.valueOf(parameter.getParameterProperties().max_limit), }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			success = false;
		}
			
		if (valueParsed)
		{
			// Out-of-range input is clamped, not rejected: with limits 0 and 2000, entering 2500
			// sends 2000.
			if (value < parameter.getParameterProperties().min_limit)
				value = parameter.getParameterProperties().min_limit;
			else if (value > parameter.getParameterProperties().max_limit)
				value = parameter.getParameterProperties().max_limit;

			// Copy taken before setParameterValueInt changes the shared parameter in place, so it
			// can be restored on failure.
			final WiSensysParameter parameterCopy = (WiSensysParameter) parameter.clone();
			parameter.setParameterValueInt(value);

			final WiSensysMessage response;
			try
			{
				final BaseIO io = new BaseIO(base.getBaseIOQueue(), 2, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
				response = io.setSensorSettingRequest(sensor.getDeviceAddress(), parameter.getParameterID(), parameter.getParameterData());
			}
			catch (Exception e)
			{
				parameter.setParameterData(parameterCopy.getParameterData());
				// After restoring, the exception propagates out of actionSave, so the save
				// listener never calls dispose.
				throw e;
			}
		
			if (response != null)
			{
				final int cmd = response.getCommandID();
				
				if (cmd == 33) // acknowledge
				{
					JOptionPane.showMessageDialog(this, Translation.get("sensorcalibrationdialog_success"), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
					success = true;
				}
				else if (cmd == 32) // error
				{
					int error = 0;
					
					try
					{
						// If the error parameter is missing or unreadable, error code 0 is shown
						// instead.
						final WiSensysParameter par = response.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
						error = par.getParameterData8BitUnsigned();
					}
					catch (Exception e)
					{
						error = 0;
					}
					
					JOptionPane.showMessageDialog(this, Translation.get("error_errorreceived") + ": " + WiSensysFunctions.getErrorString(error), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
					success = false;
				}
				else
				{
					JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + Translation.get("error_wrongornoresponse"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
					success = false;
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + Translation.get("error_wrongornoresponse"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				success = false;
			}
			
			// Any outcome other than an acknowledge, including no response, restores the old
			// parameter bytes.
			if (!success)
				parameter.setParameterData(parameterCopy.getParameterData());
		}
		
		return success;
	}
	
	private void actionCancel()
	{
		dispose();
	}
}
