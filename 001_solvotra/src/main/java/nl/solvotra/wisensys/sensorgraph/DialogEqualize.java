/*
 * Builds a Swing window that equalizes sensors of one value type. The user picks reference and
 * target sensors in two toggle tables and sets a time window. Analyze averages logged database
 * values and stores an offset for each target sensor. Equalize then writes each stored offset into
 * that target's linear calibration parameter through its base station. Equalize acts only on
 * sensors that still have an offset from a prior Analyze, and removes each one as it is used.
 * Reset writes a unity calibration to the selected targets instead.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDateSpinner;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.database.DBLogValue;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueAutoFormatter;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DialogEqualize extends JFrame{

	//Value type of the reference channels and parameter to calibrate
	final private ValueType.ValueTypes valueType;
	/**
	 * Id of the sensor parameter looked up on each sensor. The target table lists only sensors
	 * that have it, and Equalize and Reset rewrite it.
	 */
	final private int parameterID;

	private final DialogEqualizeSensorTableModel modelReference;
	private final DialogEqualizeSensorTableModel modelTarget;

	/**
	 * Stays null until an Analyze finishes. It then maps each target sensor to the reference
	 * average minus that sensor's own average. Equalize and Reset remove entries, so each offset
	 * is applied at most once.
	 */
	private Hashtable<RealtimeSensor, Double> offsets = null;

	private JWTable tableReference;
	private JWTable tableTarget;
	private JTextArea textAreaResult;

	private JButton buttonAnalyze;
	private JButton buttonEqualize;
	private JButton buttonReset;

	private JButton buttonDatePicker;
	private JWDateSpinner spinnerStartDate;
	private JWDateSpinner spinnerEndDate;

	private JButton buttonSelectAllTarget;
	private JButton buttonDeselectAllTarget;
	private JButton buttonSelectAllReference;
	private JButton buttonDeselectAllReference;


	public DialogEqualize(ValueType.ValueTypes valueType, int parameterID) {
		//Initialize fields
		this.valueType 		= valueType;
		this.parameterID 	= parameterID;

		this.modelReference = new DialogEqualizeSensorTableModel();
		this.modelTarget	= new DialogEqualizeSensorTableModel();


		//Initialize frame
		init();
	}

	private void init() {
		// The default analysis window runs from 02:00 to 08:00 of the current day in local time.
		Calendar calStart = Calendar.getInstance();
		Calendar calEnd = Calendar.getInstance();
		calEnd.set(Calendar.HOUR_OF_DAY, 8);
		calEnd.set(Calendar.MINUTE, 0);
		calEnd.set(Calendar.SECOND, 0);
		calEnd.set(Calendar.MILLISECOND, 0);
		calStart.set(Calendar.HOUR_OF_DAY, 2);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);

		setLayout(new MigLayout("fill"));
		setMinimumSize(new Dimension(800, 600));
		setTitle("Equalize sensors");


		tableReference = new JWTable(modelReference, "");
		// Row selection is off. A mouse release toggles the item's selected flag instead, and the
		// cell renderer shows that flag as a tick.
		tableReference.setRowSelectionAllowed(false);
		tableReference.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				actionToggle(tableReference, modelReference);
			}
		});
		// Items are drawn by the tick renderer, which reads their selected flag.
		tableReference.setDefaultRenderer(DialogEqualizeSensorTableItem.class, new DialogEqualizeCellRenderer());

		tableTarget = new JWTable(modelTarget, "");
		tableTarget.setRowSelectionAllowed(false);
		tableTarget.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				actionToggle(tableTarget, modelTarget);
			}
		});
		tableTarget.setDefaultRenderer(DialogEqualizeSensorTableItem.class, new DialogEqualizeCellRenderer());

		textAreaResult = new JTextArea();
		textAreaResult.setFont(textAreaResult.getFont().deriveFont((float) 10.5));
		textAreaResult.setBackground(Color.BLACK);
		textAreaResult.setForeground(Color.WHITE);


		//Buttons
		buttonAnalyze 	= new JButton("Analyze");
		buttonAnalyze.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionAnalyze();
			}
		});

		buttonEqualize 	= new JButton("Equalize");
		buttonEqualize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionEqualize();
			}
		});

		buttonReset 	= new JButton("Reset");
		buttonReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSetDefault();
			}
		});

		buttonDatePicker = new JButton("", WiSensysIcon.CALENDAR.getImageIcon());
		buttonDatePicker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new DialogDatePicker(SensorGraph.getSensorGraph(), spinnerStartDate, spinnerEndDate, false);
			}
		});


		buttonSelectAllTarget 		= new JButton("Select All");
		buttonSelectAllTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSelectAllTarget(modelTarget, true);
			}
		});

		buttonDeselectAllTarget		= new JButton("Deselect All");
		buttonDeselectAllTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSelectAllTarget(modelTarget, false);
			}
		});

		buttonSelectAllReference 	= new JButton("Select All");
		buttonSelectAllReference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSelectAllTarget(modelReference, true);
			}
		});

		buttonDeselectAllReference 	= new JButton("Deselect All");
		buttonDeselectAllReference.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSelectAllTarget(modelReference, false);
			}
		});

		//Date spinners
		spinnerStartDate 	= new JWDateSpinner(2);
		spinnerStartDate.setValue(calStart.getTime());
		spinnerStartDate.getEditor().setPreferredSize(new Dimension(100, 16));
		spinnerStartDate.setOpaque(false);

		spinnerEndDate 		= new JWDateSpinner(2);
		spinnerEndDate .setValue(calEnd.getTime());
		spinnerEndDate.getEditor().setPreferredSize(new Dimension(100, 16));
		spinnerEndDate.setOpaque(false);

		//Add rows
		add(new JLabel(Translation.get("logpanel_label_start") + ": "), "span, split");
		add(spinnerStartDate, "");
		add(new JLabel(Translation.get("logpanel_label_end") + ": "), "");
		add(spinnerEndDate, "");
		add(buttonDatePicker, "");

		add(new JLabel(""), "growx");
		add(buttonAnalyze, "");
		add(buttonEqualize, "");
		add(buttonReset, "wrap");

		//Separator
		add(new JSeparator(), "span, growx, wrap");
		add(new JLabel("Reference:"), "");
		add(new JLabel("Target:"), "");
		add(new JLabel("Results:"), "wrap");


		// Both sensor tables are fixed at 200 px wide, and the results area takes the remaining
		// space.
		add(new JScrollPane(tableReference), "width 200px!, grow, pushy");
		add(new JScrollPane(tableTarget), "width 200px!, grow, pushy");
		add(new JScrollPane(textAreaResult), "push, grow, wrap");

		add(buttonSelectAllReference, "split 2");
		add(buttonDeselectAllReference, "");
		add(buttonSelectAllTarget, "split 2");
		add(buttonDeselectAllTarget, "");


		//Load data
		reloadReference();
		reloadTarget();

		//Pack and show
		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	private void reloadReference() {
		modelReference.getData().clear();

		//Refill reference
		for(RealtimeSensor sensor : SensorGraph.getNetwork().getSensors()) {
			// Adds a sensor once if any of its channels has the dialog's value type. The break
			// stops a sensor with several such channels from being listed twice.
			for(DataChannel c : sensor.getDataType().getDataChannels()) {
				if(c.getValueType().equals(valueType)) {
					modelReference.getData().add(new DialogEqualizeSensorTableItem(sensor));
					break;
				}
			}
		}

		// A structure change is fired so the table rebuilds from the refilled list.
		modelReference.fireTableStructureChanged();
	}

	private void reloadTarget() {
		modelTarget.getData().clear();

		//Refill target
		for(RealtimeSensor sensor : SensorGraph.getNetwork().getSensors()) {
			// Only sensors that carry the calibration parameter can be targets.
			if(sensor.getParameter(parameterID) != null) {
				modelTarget.getData().add(new DialogEqualizeSensorTableItem(sensor));
			}
		}

		modelTarget.fireTableStructureChanged();
	}

	private void actionToggle(JWTable table, DialogEqualizeSensorTableModel model) {
		//Toggle
		try {
			// Maps the clicked view row to the model row. Any exception from this lookup, for
			// example with no row selected, is swallowed, so the click only redraws.
			int row = table.convertRowIndexToModel(table.getSelectedRow());
			DialogEqualizeSensorTableItem item = model.getData().get(row);
			item.setSelected(!item.isSelected());
		} catch (Exception e) {}

		//Redraw
		model.fireTableStructureChanged();
	}

	/**
	 * Despite its name, this serves both tables and sets every item in the given model to the same
	 * state.
	 */
	private void actionSelectAllTarget(DialogEqualizeSensorTableModel model, boolean select) {
		for(DialogEqualizeSensorTableItem item : model.getData()) {
			item.setSelected(select);
		}

		//Redraw
		model.fireTableStructureChanged();
	}

	private void actionAnalyze() {
		DB db = SensorGraph.getSensorGraph().getDB();
		ArrayList<DBLogValue> buffer = null;

		ArrayList<DataChannel> channelsReference = new ArrayList<DataChannel>();

		Calendar calEnd = Calendar.getInstance();
		Calendar calStart = Calendar.getInstance();

		Hashtable<RealtimeSensor, Double> offsets = new Hashtable<RealtimeSensor, Double>();

		ArrayList<RealtimeSensor> referenceSensors = new ArrayList<RealtimeSensor>();
		ArrayList<RealtimeSensor> targetSensors = new ArrayList<RealtimeSensor>();

		ValueAutoFormatter valueFormatter = null;
		String metric = null;

		//Reset all results
		double Tavg = 0, Tavgcount = 0;
		double Tsum = 0, TCount = 0;
		double offset = 0;


		// Clears earlier results first, so a run that stops early leaves no offsets for Equalize
		// to use.
		this.offsets = null;
		textAreaResult.setText("");

		calStart.setTime((Date) spinnerStartDate.getValue());
		calEnd.setTime((Date) spinnerEndDate.getValue());

		//1 Build reference list
		for(DialogEqualizeSensorTableItem item : modelReference.getData()) {
			if(item.isSelected()) {
				referenceSensors.add(item.sensor);
			}
		}

		//2 Detect reference channels of the value type
		for(RealtimeSensor s : referenceSensors) {
			// Unlike the target loop, this collects every matching channel of each reference
			// sensor. Formatter and unit come from the first one found.
			for(DataChannel c : s.getDataType().getDataChannels()) {
				if(c.getValueType().equals(valueType)) {
					channelsReference.add(c);

					if(valueFormatter == null) {
						valueFormatter = c.getValueFormatter();
					}
					if(metric == null) {
						metric = c.getUnit();
					}
				}
			}
		}

		// With no reference channels, Analyze returns with an empty result area and no offsets.
		if(channelsReference.isEmpty()) {
			return;
		}

		// Values from all reference channels are pooled, so a channel with more samples weighs
		// more. For example, 10 values averaging 20 and 30 values averaging 21 give (200 + 630) /
		// 40 = 20.75.
		for(DataChannel c : channelsReference) {
			//3.1 Sum logged reference values
			buffer = db.logGetData(calStart.getTimeInMillis(), calEnd.getTimeInMillis(), c);

			for(DBLogValue v : buffer) {
				Tsum += v.value;
				TCount++;
			}
		}

		//3.2 Calculate reference
		if(TCount > 0) { Tavg = Tsum / TCount; } else { return; };

		textAreaResult.append("Ref channels count: " + channelsReference.size() + "\n");
		textAreaResult.append("Calculated Trefavg: " + valueFormatter.format(Tavg) + " " + metric + "\n");
		textAreaResult.append("Start timestamp: " + calStart.getTime().toString() + "\n");
		textAreaResult.append("End timestamp: " + calEnd.getTime().toString() + "\n");
		textAreaResult.append("\n");

		textAreaResult.append("CORRECTION\n");
		textAreaResult.append("----------\n");

		//4 Build target list
		for(DialogEqualizeSensorTableItem item : modelTarget.getData()) {
			if(item.isSelected()) {
				targetSensors.add(item.sensor);
			}
		}

		//5 Calculate offset values
		for(RealtimeSensor s : targetSensors) {
			//5 Couple target sensor to channel
			for(DataChannel c : s.getDataType().getDataChannels()) {
				// Only the first matching channel of each target is averaged, because of the break
				// below.
				if(c.getValueType().equals(valueType)) {
					Tsum = 0;
					TCount = 0;

					//5.1 Sum logged target values
					buffer = db.logGetData(calStart.getTimeInMillis(), calEnd.getTimeInMillis(), c);

					for(DBLogValue v : buffer) {
						Tsum += v.value;
						TCount++;
					}


					//5.2 Correct offset
					if(TCount > 0) {
						Tavgcount = Tsum / TCount;

						// The offset is what must be added to match the reference. For example, a
						// reference average of 20.0 and a target average of 19.6 give +0.4.
						offset = Tavg - Tavgcount;

						offsets.put(s, offset);

						textAreaResult.append(s + ": " + valueFormatter.format(Tavgcount) + " " + metric + " > [" + valueFormatter.format(offset) + "]\n");
					}

					break;
				}
			}
		}

		textAreaResult.append("\n");

		// Offsets are published only once the whole analysis has run.
		this.offsets = offsets;
	}

	private void actionEqualize() {
		ArrayList<RealtimeSensor> selectedSensors = new ArrayList<RealtimeSensor>();
		WiSensysParameter parameter = null;
		WiSensysMessage msg;

		int a, b;
		Double d = 0.0D;
		int factorB = 0;
		Base base;


		//1 Build target list
		for(DialogEqualizeSensorTableItem item : modelTarget.getData()) {
			if(item.isSelected()) {
				selectedSensors.add(item.sensor);
			}
		}

		textAreaResult.append("APPLICATION\n");
		textAreaResult.append("-----------\n");

		for(RealtimeSensor s : selectedSensors) {
			//No offsets without a prior analysis
			d = offsets == null ? null : offsets.remove(s);

			if(d == null) {
				continue;
			}

			parameter = (WiSensysParameter) s.getParameter(parameterID).clone();

			if(parameter == null) {
				continue;
			}

			//2 Get linear factors
			int[] pd = parameter.getParameterData();
			// Parameter data holds two little-endian 16-bit words. Bytes 0–1 are the B factor and
			// bytes 2–3 are the A factor.
			a = (pd[3]<<8) + pd[2];
			b = (pd[1]<<8) + pd[0];

			//Convert to signed 16-bit value
			if(a > 32767) { a = (a - 65536); }
			// Turns the unsigned words into signed values. For example, bytes 0xF6, 0xFF give
			// 65526, which becomes -10.
			if(b > 32767) { b = (b - 65536); }

			//3 Adjust B factor
			factorB = WiSensysFunctions.devideFactorB(parameter.getParameterID());

			//Only the B factor (offset) is adjusted, A is kept
			b  += (int) (d * factorB);

			//Overwrite and update settings
			parameter.setLinearCalibration(a, b);

			// Shows the written factors. The offset is scaled by the B divisor and truncated
			// toward zero. For example, 0.25 with divisor 100 adds 25 to b, and -0.257 adds -25.
			textAreaResult.append(s + ": a=" + a + ", b=" + b + " --> ");

			base = s.getBase();
			// Sends the new parameter bytes to the sensor through its base station and waits for
			// the reply message.
			msg = new BaseIO(base.getBaseIOQueue(), 2, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base).setSensorSettingRequest(s.getDeviceAddress(), parameter.getParameterID(), parameter.getParameterData());

			// Only a general confirm reply counts as success. A null or other reply is reported as
			// FAILED.
			if(msg != null && msg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
				textAreaResult.append("OK");

				//Request refresh of new settings
				final RealtimeSensor sensor = s;
				// Re-reads the sensor on the base's executor, not the event thread. Change events
				// fire only after that refresh.
				s.getBase().getExecutorService().execute(new Runnable() {
					public void run() {
						sensor.refresh(true, 1, sensor.getBase().getPairQueue());
						SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
						SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ALARM_CHANGED);
					}
				});
			} else {
				textAreaResult.append("FAILED");
			};

			textAreaResult.append("\n");
		}

		textAreaResult.append("\n");
	}

	private void actionSetDefault() {
		ArrayList<RealtimeSensor> selectedSensors = new ArrayList<RealtimeSensor>();
		WiSensysParameter parameter = null;
		WiSensysMessage msg;

		Base base;
		int X = 1, A = 0, a, b;

		//Stays true only when every sensor accepted the reset
		boolean resetApplied = true;


		//1 Build target list
		for(DialogEqualizeSensorTableItem item : modelTarget.getData()) {
			if(item.isSelected()) {
				selectedSensors.add(item.sensor);
			}
		}


		for(RealtimeSensor s : selectedSensors) {
			// Drops any pending offset, so a reset sensor cannot later receive an offset computed
			// against its old calibration.
			if(offsets != null) { offsets.remove(s); }
			parameter = (WiSensysParameter) s.getParameter(parameterID).clone();

			if(parameter == null) {
				continue;
			}

			//2 Set linear factors for unity calibration
			a = X * WiSensysFunctions.devideFactorA(parameter.getParameterID());
			// With X = 1 and A = 0, a becomes the parameter's A divisor and b becomes 0.
			b = A * WiSensysFunctions.devideFactorB(parameter.getParameterID());

			//Overwrite and update settings
			parameter.setLinearCalibration(a, b);

			base = s.getBase();
			msg = new BaseIO(base.getBaseIOQueue(), 2, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base).setSensorSettingRequest(s.getDeviceAddress(), parameter.getParameterID(), parameter.getParameterData());

			if(msg != null && msg.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
				//Request refresh of new settings
				final RealtimeSensor sensor = s;
				s.getBase().getExecutorService().execute(new Runnable() {
					public void run() {
						sensor.refresh(true, 1, sensor.getBase().getPairQueue());
						SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.HARDWARE_CHANGED);
						SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ALARM_CHANGED);
					}
				});
			} else {
				// A single failed sensor marks the whole reset as failed, but the loop still sends
				// to the remaining sensors.
				resetApplied = false;
			};
		}

		// With no targets selected, nothing is sent and the success message still appears.
		if(resetApplied) {
			JOptionPane.showMessageDialog(this, "All sensors calibration values have been reset to default.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, "One or more sensor calibration values could not be reset to default.", Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
