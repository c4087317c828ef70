package nl.solvotra.wisensys.sensorgraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.MyJButtonOK;
import nl.solvotra.translation.Translation;

/**
 * Popup shown when an alarm with the popup action is triggered.
 */
public class DialogAlarm extends JWDialog {

	private final Alarm alarm;
	private final double value;

	private JButton btOK;

	/**
	 * Not modal, so the popups of several alarms can be open at once.
	 * @param alarm the triggered alarm
	 * @param value the triggered value, already converted by the channel's equation
	 */
	public DialogAlarm(Alarm alarm, double value) {
		super(SensorGraph.getSensorGraph(), false);

		this.alarm = alarm;
		this.value = value;

		init();
	}

	/**
	 * Shows the popup for a triggered alarm. Call it on the event dispatch thread.
	 */
	public static void showAlarmDialog(Alarm alarm, double value) {
		new DialogAlarm(alarm, value);
	}

	private void init() {
		setTitle(Translation.get("alarm"));
		setIconImage(WiSensysIcon.BELL.getImageIcon().getImage());
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLayout(new MigLayout("insets dialog"));

		btOK = new MyJButtonOK();
		btOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		add(new JWLabelBold(alarm.getAlarmDescription()), "span, wrap");
		add(new JLabel(Translation.get("alarmspanel_alarmstable_columntitle_sensorname") + ":"), "");
		add(new JLabel(alarm.getDataChannel().getDataType().getSensor().getFriendlyName()), "wrap");
		add(new JLabel(Translation.get("alarmspanel_alarmstable_columntitle_datachannel") + ":"), "");
		add(new JLabel(alarm.getDataChannel().getTitle()), "wrap");
		add(new JLabel(Translation.get("alarmspanel_alarmstable_columntitle_condition") + ":"), "");
		add(new JLabel(alarm.getConditionDescription()), "wrap");
		add(new JLabel(Translation.get("alarmspanel_alarmstable_columntitle_triggeredvalue") + ":"), "");
		add(new JLabel(alarm.getDataChannel().getValueFormatter().format(value) + " " + alarm.getDataChannel().getUnit()), "wrap");
		add(new JLabel(Translation.get("alarmspanel_alarmstable_columntitle_triggeredon") + ":"), "");
		add(new JLabel(PHPDateFormat.formatDateTime(new Date())), "wrap");

		add(btOK, "span, right, tag ok");

		setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getRootPane().setDefaultButton(btOK);

		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}
}
