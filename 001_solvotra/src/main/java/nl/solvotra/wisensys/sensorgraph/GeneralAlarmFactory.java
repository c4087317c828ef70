package nl.solvotra.wisensys.sensorgraph;

import java.awt.TrayIcon;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.alert.email.EmailSender;
import nl.solvotra.wisensys.sensorgraph.alert.sms.SMSManager;
import nl.solvotra.wisensys.sensorgraph.alert.tone.AlarmSound;

/**
 * Raises the general alarm, for events that belong to no data channel alarm such as a host that
 * does not respond or a sensor out of range. The actions are the ones chosen for the general
 * alarm in the alarms tab of the settings.
 */
public class GeneralAlarmFactory {

	/**
	 * Performs the chosen actions, unless all alarms are switched off (Edit > Alarms enabled).
	 * @param source the device or sensor the alarm is about
	 * @param category the title of the popup and notification
	 * @param message the alarm message
	 */
	public static void soundGeneralAlarm(Object source, final String category, final String message) {
		if (!Alarm.ALL_ALARMS_ACTIVE)
			return;

		Debug.println("GENERAL ALARM: " + source + ": " + message, Debug.DEBUG_MASK_GUI);
		Settings settings = SensorGraph.getApplicationSettings();

		// Like a data channel alarm: only shown while the SensorGraph window is minimized.
		if (settings.getBooleanProp(Settings.Application.GENERALSETTINGNOTIFICATION) && SensorGraph.getSensorGraph().isMinimized())
			SensorGraph.TRAY_NOTIFICATION.show(category, message, TrayIcon.MessageType.WARNING);

		if (settings.getBooleanProp(Settings.Application.GENERALSETTINGSOUND))
			AlarmSound.alert();

		if (settings.getBooleanProp(Settings.Application.GENERALSETTINGEMAIL))
			EmailSender.send(settings.getStringProp(Settings.Application.GENERALSETTINGEMAILADDRESS),
					Translation.format("alarm_message_email_subject", new String[] { SensorGraphFlags.BRANDING.title }), message, false);

		if (settings.getBooleanProp(Settings.Application.GENERALSETTINGPOPUP)) {
			final String time = PHPDateFormat.formatTime(new Date());

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), message, category + " (" + time + ")", JOptionPane.WARNING_MESSAGE);
				}
			});
		}

		if (settings.getBooleanProp(Settings.Application.GENERALSETTINGSMS)) {
			// Numbers separated by ';' and trimmed as in Alarm.setSMSNumber.
			List<String> numbers = new LinkedList<String>();
			for (String number : settings.getStringProp(Settings.Application.GENERALSETTINGSMSNUMBER).split(";"))
				numbers.add(Alarm.itrim(Alarm.ltrim(Alarm.rtrim(number))));

			// Cut to 160 characters, the length of a single standard SMS.
			SMSManager.send(numbers, message.length() > 160 ? message.substring(0, 160) : message);
		}
	}
}
