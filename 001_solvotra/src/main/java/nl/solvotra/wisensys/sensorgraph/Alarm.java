package nl.solvotra.wisensys.sensorgraph;

import java.awt.TrayIcon;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.sensorgraph.alert.email.EmailSender;
import nl.solvotra.wisensys.sensorgraph.alert.sms.SMSManager;
import nl.solvotra.wisensys.sensorgraph.alert.tone.AlarmSound;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyController;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyControllerAlarmAction;

/**
 * This class is used to store alarm properties for a specific data channel.
 */
public class Alarm implements Comparable<Alarm>
{
    /** The alarm is created by the datachannel. */
    public static final int ALARM_OWNER_DEFAULT = 0;
    /** The alarm is created by the user. */
    public static final int ALARM_OWNER_USER = 1;

    /** This boolean is valid over all alarms. */
    public static volatile boolean ALL_ALARMS_ACTIVE = true;

    /** The data channel this alarm belongs to. */
    private final DataChannel dataChannel;
    /** Value when the alarm will trigger. */
    private volatile double dValue;
    /** Email address to send emails to. */
    private volatile String emailAddress = "";
    /** ALARM_OWNER_DEFAULT or ALARM_OWNER_USER*/
    private volatile int iAlarmOwner;
    /** Is annotation alert active. */
    private volatile boolean isAnnotationActive = false;
    /** Is email alert active. */
    private volatile boolean isEmailActive = false;
    /** Is a popup displayed to alert the user of the alarm. */
    private volatile boolean isPopupActive = false;
    /** Are SMS notifications active. */
    private volatile boolean isSMSActive = false;
    /** Is switch 1 active. */
    private volatile boolean isSwitch1Active = false;
    /** Is switch 2 active. */
    private volatile boolean isSwitch2Active = false;
    /** Is switch 3 active. */
    private volatile boolean isSwitch3Active = false;
    /** Is system log alert active */
    private volatile boolean isSystemLogActive = false;
    /** The action to take on Relay Controller switch 1. */
    private volatile RyControllerAlarmAction switch1Action = RyControllerAlarmAction.TOGGLE_ON_OFF;
    /** The action to take on Relay Controller switch 2. */
    private volatile RyControllerAlarmAction switch2Action = RyControllerAlarmAction.TOGGLE_ON_OFF;
    /** The action to take on Relay Controller switch 3. */
    private volatile RyControllerAlarmAction switch3Action = RyControllerAlarmAction.TOGGLE_ON_OFF;
    /** The serial of the Relay Controller. */
    private volatile String switch1Serial = "";
    /** The serial of the Relay Controller. */
    private volatile String switch2Serial = "";
    /** The serial of the Relay Controller. */
    private volatile String switch3Serial = "";
    /** Time in minutes between multiple firing of the alarm actions, if the condition persists. */
    private volatile int iTimeBetweenActions = 15;
    /** Time in minutes between the first firing of the alarm actions, when the condition is true. */
    private volatile int iTimeBetweenFirstAction = 0;

    /** Time of last action execution of the alarm. */
    private volatile Calendar lastActionTime = null;
    /** Time of first action execution of the alarm. */
    private volatile Calendar lastFirstActionTime = null;

    /** CellNumbers to notify of the alarm. */
    private final List<String> listSMSNumbers;

    /** The description of this alarm. */
    private volatile String strAlarmDescription = "";
    /** The amount of times this alarm has sounded. */
    private volatile int timesSounded;

    /** The WiSensysParameter the channel this alarm belongs to displays. */

    public final WiSensysParameter parameter;

    /**
     * True from the first fired action until resetAlarm.
     */
    private volatile boolean isCurrentlyTriggered;

    /**
     * Starts true so that resetAlarm does nothing beyond clearing timers until an action has
     * fired.
     */
    private volatile boolean isCurrentlyReset;

    /**
     * Double.MAX_VALUE means no action has fired yet.
     */
    private double lastTriggerValue;

    private AlarmType alarmType;

    /**
     * Milliseconds of the start of the current trigger episode, 0 before any.
     */
    private volatile long lastTriggeredTimestamp;

    /**
     * Set once the relays were switched off for this episode, cleared by every match.
     */
    private volatile boolean hasBeenReset;

    /**
     * Compresses multiply len spaces in a string to one space
     */
    public static String itrim(String source) {
        // Collapses runs of two or more whitespace characters only where both ends are word
        // boundaries, so "06  123" becomes "06 123". Leading and trailing runs are left alone,
        // which is why callers also apply ltrim and rtrim.
        return source.replaceAll("\\b\\s{2,}\\b", " ");
    }

    /**
     * Strips leading spaces
     */
    public static String ltrim(String source) {
        // Removes all leading whitespace, not only spaces.
        return source.replaceAll("^\\s+", "");
    }

    /**
     * Strips trailing spaces
     */
    public static String rtrim(String source) {
        // Removes all trailing whitespace, not only spaces.
        return source.replaceAll("\\s+$", "");
    }

    /**
     * Constructor for alarms without a parameter.
     * @param dataChannel DataChannel
     * @param strAlarmDescription String
     * @param iAlarmOwner int ALARM_OWNER_DEFAULT or ALARM_OWNER_USER
     * @param alarmType AlarmType
     * @param dValue double
     */
    public Alarm(DataChannel dataChannel, String strAlarmDescription, int iAlarmOwner, AlarmType alarmType, double dValue) {
        this.dataChannel = dataChannel;
        this.strAlarmDescription = strAlarmDescription;
        this.iAlarmOwner = iAlarmOwner;
        this.alarmType = alarmType;
        this.dValue = dValue;
        this.timesSounded = 0;
        // Alarms from this constructor have no parameter.
        this.parameter = null;
        this.isCurrentlyTriggered = false;
        this.isCurrentlyReset = true;
        // Sentinel for "never triggered", tested in getLastTriggeredValueString.
        this.lastTriggerValue = Double.MAX_VALUE;
        this.lastTriggeredTimestamp = 0;
        this.hasBeenReset = false;

        this.listSMSNumbers = Collections.synchronizedList(new LinkedList<String>());
    }

    /**
     * Constructor for alarms bound to a parameter.
     * @param dataChannel DataChannel
     * @param strAlarmDescription String
     * @param iAlarmOwner int ALARM_OWNER_DEFAULT or ALARM_OWNER_USER
     * @param alarmType AlarmType
     * @param dValue double
     * @param parameter WiSensysParameter
     */
    public Alarm(DataChannel dataChannel, String strAlarmDescription, int iAlarmOwner, AlarmType alarmType, double dValue, WiSensysParameter parameter) {
        this.dataChannel = dataChannel;
        this.strAlarmDescription = strAlarmDescription;
        this.iAlarmOwner = iAlarmOwner;
        this.alarmType = alarmType;
        this.dValue = dValue;
        this.timesSounded = 0;
        this.parameter = parameter;
        this.isCurrentlyTriggered = false;
        this.isCurrentlyReset = true;
        this.lastTriggerValue = Double.MAX_VALUE;
        this.lastTriggeredTimestamp = 0;
        this.hasBeenReset = false;

        this.listSMSNumbers = Collections.synchronizedList(new LinkedList<String>());
    }

    /**
     * Checks to see if the given alarm value exceeds the trip value of the alarm.
     * @param fValue double
     * @return boolean true if the value exceeds the trip value of the Alarm.
     */
    public boolean checkAlarmExceedsTripValue(double fValue) {
        boolean isTrue = false;

        // Only default-owned alarms can trip here. User alarms and EQUAL alarms always return
        // false, and ALL_ALARMS_ACTIVE is not consulted.
        if(getAlarmOwner() == ALARM_OWNER_DEFAULT) {
            switch (getAlarmType()) {
                case HIGHER:
                    if(fValue >= dValue)
                        isTrue = true;
                    break;
                case LOWER:
                    if(fValue <= dValue)
                        isTrue = true;
                    break;
                case EQUAL:
                    break;
            }
        }

        return isTrue;
    }

    /**
     * Checks to see if the alarm condition is met.
     * @return boolean true if the Alarm is activated.
     */
    public boolean checkAlarm(double alarmValue) {
        boolean isTrue = false;

        // The global switch suppresses matching, actions and state changes for every alarm.
        if(!ALL_ALARMS_ACTIVE)
            return isTrue;

        switch (getAlarmType()) {
            case HIGHER:
                if(alarmValue >= dValue)
                    isTrue = true;
                break;
            case LOWER:
                if(alarmValue <= dValue)
                    isTrue = true;
                break;
            case EQUAL:
                // Exact double comparison, so EQUAL matches only a reading identical to the limit.
                if(alarmValue == dValue)
                    isTrue = true;
                break;
        }

        if(isTrue) {
            // Any match re-arms resetAlarm so it switches ON_IF_NEEDED relays off again after this
            // episode.
            hasBeenReset = false;
            // Actions are rate-limited. When the delay has not elapsed, nothing below runs, but
            // the method still returns true.
            if(checkCurrentActionTime()) {
                // Only the transition into the triggered state records the timestamp and writes
                // the alarm log.
                if(!isCurrentlyTriggered) {
                    lastTriggeredTimestamp = System.currentTimeMillis();
                    isCurrentlyTriggered = true;
                    isCurrentlyReset = false;

                    if (SensorGraphFeatures.ALARM_LOGGING)
                        doAlarmLog(alarmValue);

                    SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ALARM_STATE_CHANGED);
                }

                // On the first firing lastTriggerValue still holds Double.MAX_VALUE, so this fires
                // as well unless the value equals it.
                if(alarmValue != lastTriggerValue) {
                    SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ALARM_STATE_CHANGED);
                }

                // doNotification and doSound swallow their own exceptions. An exception from a
                // later action propagates and skips the actions after it and the update of
                // lastTriggerValue.
                doNotification(alarmValue);		// Sends a message through the system tray.
                doSound();                      // Performs the alarm sound.
                doEmail(alarmValue);			// Sends an e-mail in the background.
                doPopup(alarmValue);            // Shows a popup with the alarm message.
                doSMS(alarmValue);              // Sends an SMS text message to all receivers.
                doSystemLog(alarmValue);        // Make an entry in the internal system log.
                doAnnotation();                 // Adds an alarm annotation in the datachart.
                doSwitch1();
                doSwitch2();
                doSwitch3();

                // Updated only when actions ran, so it holds the value from the last fired action,
                // not the last matching reading.
                lastTriggerValue = alarmValue;
            }

            isTrue = true;
        }

        return isTrue;
    }

    /**
     * Checks to see if the action can be taken based on time limits.
     * @return boolean
     */
    public boolean checkCurrentActionTime() {
        boolean isTrue = false;

        Calendar calNow = Calendar.getInstance(); // Current time.
        Calendar calAction = Calendar.getInstance(); // Action time.

        // A count above zero means the first action has fired, so the repeat interval applies. At
        // zero the first-action delay applies instead.
        if(timesSounded > 0) {
            // The product is computed in int before widening, so it is exact only up to 35791
            // minutes. The default of 15 minutes gives 900000 ms.
            long lMilliSecondsBetweenActions = iTimeBetweenActions * 60000;

            // lastActionTime is null here only after setTimeBetweenActions or
            // setTimeBetweenFirstAction cleared it. The interval is then measured from the first
            // action. lastFirstActionTime is non-null at this point because it is set with the
            // first action and cleared only in resetAlarm, which also zeroes timesSounded.
            if(lastActionTime == null) {
                lastActionTime = Calendar.getInstance();
                // Initialize lastActionTime.
                lastActionTime.setTimeInMillis(lastFirstActionTime.getTimeInMillis());
            }

            calAction.setTimeInMillis(lastActionTime.getTimeInMillis() + lMilliSecondsBetweenActions);
        }
        else {
            long lMilliSecondsBetweenFirstAction = iTimeBetweenFirstAction * 60000;

            // The first matching check starts the delay window. With the default delay of 0 the
            // action fires on that same check.
            if(lastFirstActionTime == null) {
                lastFirstActionTime = Calendar.getInstance();
                // Initialize lastFirstActionTime.
                lastFirstActionTime.setTimeInMillis(calNow.getTimeInMillis());
            }

            calAction.setTimeInMillis(lastFirstActionTime.getTimeInMillis() + lMilliSecondsBetweenFirstAction);
        }

        // The same calNow instance becomes both timestamps on the first firing. Each later firing
        // moves only lastActionTime forward.
        if(calNow.getTimeInMillis() >= calAction.getTimeInMillis()) {
            lastActionTime = calNow;
            if(timesSounded == 0)
                lastFirstActionTime = calNow;
            timesSounded++;

            isTrue = true;
        }

        return isTrue;
    }

    /**
     * Performs the alarm sound.
     */
    private void doSound() {
        try {
            // Only sound alarm if enabled.
            if(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.SENSORALARMSETTINGSOUND, false))
                AlarmSound.alert();
        }catch(Exception e) {}
    }

    private void doNotification(double alarmValue) {
        try {
            // Only notify if the user has enabled it AND the SensorGraph window is minimized.
            if(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.SENSORALARMSETTINGNOTIFICATION, false) && SensorGraph.getSensorGraph().isMinimized()) {
                String strResult = null;
                switch (getAlarmType()) {
                    case HIGHER:
                        strResult = "alarm_message_sms_higher";
                        break;
                    case LOWER:
                        strResult = "alarm_message_sms_lower";
                        break;
                    case EQUAL:
                        strResult = "alarm_message_sms_equal";
                        break;
                }

                strResult = Translation.format(strResult,
                        new String[] {dataChannel.getTitle(),
                                getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(alarmValue)),
                                dataChannel.getUnit(),
                                dataChannel.getDataType().getSensor().getFriendlyName(),
                                getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(getAlarmLimitValue()))});

                SensorGraph.TRAY_NOTIFICATION.show(Translation.get("alarm"), strResult, TrayIcon.MessageType.WARNING);
            }
        }catch(Exception e) {}
    }

    private void doAnnotation() {
        // No need to do anything if annotations is not true.
        if(!getIsAnnotationActive())
            return;

        // Add an annotation to the datachart.
        dataChannel.addAlarmAnnotation();
    }

    private int doAlarmLog(double alarmValue) {
        StringBuilder sb = new StringBuilder();

        // Get the internal database.
        DB database = SensorGraph.getSensorGraph().getDB();

        // Integer.MIN_VALUE is returned when there is no database. checkAlarm ignores the result.
        int iAlarmLogId = Integer.MIN_VALUE;

        if(database != null) {
            sb.append(dataChannel.getTitle());
            sb.append(" @ ");
            sb.append(dataChannel.getDataType().getSensor());
            sb.append(": ");
            sb.append(getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(alarmValue)));
            sb.append(" ");
            sb.append(dataChannel.getUnit());

            switch (getAlarmType()) {
                case HIGHER:
                    sb.append(" > ");
                    break;
                case LOWER:
                    sb.append(" < ");
                    break;
                case EQUAL:
                    sb.append(" = ");
                    break;
            }

            sb.append(getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(getAlarmLimitValue())));
            sb.append(" ");
            sb.append(dataChannel.getUnit());

            // Add the alarm message to the database.
            iAlarmLogId =  database.logAlarm(this, sb.toString());
        }
        else {
            // Without a database the alarm is not stored. An error event is posted instead.
            PanelSystem.addEventMessage(EventMessage.createEventMessage(getDataChannel().getDataType().getSensor(), EventMessageType.ERROR, Translation.get("database_error"), Translation.get("database_noconnection")));
        }

        return iAlarmLogId;
    }

    private void doSystemLog(double alarmValue) {
        // No need to do anything if system log entry is not true.
        if(!getIsSystemLogActive())
            return;

        StringBuilder sb = new StringBuilder();

        // The text starts with " (" because it is appended directly after the translated event
        // message.
        sb.append(" (");
        sb.append(getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(alarmValue)));
        sb.append(" ");
        sb.append(dataChannel.getUnit());

        switch (getAlarmType()) {
            case HIGHER:
                sb.append(" > ");
                break;
            case LOWER:
                sb.append(" < ");
                break;
            case EQUAL:
                sb.append(" = ");
                break;
        }

        sb.append(getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(getAlarmLimitValue())));
        sb.append(" ");
        sb.append(dataChannel.getUnit());
        sb.append(").");

        // Add a message to the system log panel.
        PanelSystem.addEventMessage(EventMessage.createEventMessage(getDataChannel().getDataType().getSensor(), EventMessageType.ALARM, Translation.get("alarm"),
                Translation.format("event_alarmtriggered", new String[]{getAlarmDescription()}) + sb.toString()));
    }

    private void doEmail(double alarmValue) {
        // No need to do anything if alert is not true.
        if(!getIsEmailActive())
            return;

        // The address may hold several addresses separated by ';', as accepted by
        // isValidEmailAddress.
        EmailSender.send(getEmailAddress(), Translation.format("alarm_message_email_subject", new String[] {SensorGraphFlags.BRANDING.title} ),
                getMailMessage(alarmValue), true);
    }

    private void doPopup(final double alarmValue) {
        // No need to do anything if alert is not true.
        if(!getIsPopupActive())
            return;

        // The dialog is built on the Swing event thread. alarmValue is final so the anonymous
        // Runnable can read it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DialogAlarm.showAlarmDialog(Alarm.this, getDataChannel().getEquation().evaluate(alarmValue));
            }
        });
    }

    private void doSMS(double alarmValue) {
        // No need to do anything if alert is not true.
        if(!getIsSMSActive())
            return;

        // Goes to every stored number. An empty list is passed as is.
        SMSManager.send(listSMSNumbers, getSMSMessage(alarmValue));
    }

    private void doSwitch1() {
        // No need to do anything if Relay Controller switch 1 is not true.
        if(!isSwitch1Active())
            return;

        // Switch in a new thread so the caller does not block.
        new Thread() {
            public void run() {
                try {
                    // Find the Relay Controller based on the unique serial number.
                    RyController ryController = SensorGraph.getSensorGraph().FT232R_MANAGER.getRyController(getSwitch1Serial());

                    // An unknown serial does nothing, and any exception is posted as an error
                    // event, so a relay failure never reaches checkAlarm.
                    if(ryController != null) {
                        switch(getSwitch1Action()) {
                            case KEEP_ON:
                            // Both actions only switch on. ON_IF_NEEDED is switched off again by
                            // resetAlarm.
                            case ON_IF_NEEDED:
                                ryController.setSwitch(ryController.SWITCH_1, true);
                                break;
                            case TOGGLE_ON_OFF:
                                ryController.setSwitch(ryController.SWITCH_1, true);
                                // TOGGLE_ON_OFF pulses the switch on for one second.
                                try { Thread.sleep(1 * 1000); } catch(Exception e) {}
                                ryController.setSwitch(ryController.SWITCH_1, false);
                                break;
                            case TOGGLE_ON_OFF_100MS:
                                ryController.setSwitch(ryController.SWITCH_1, true);
                                // TOGGLE_ON_OFF_100MS pulses the switch on for 100 ms.
                                try { Thread.sleep(100); } catch(Exception e) {}
                                ryController.setSwitch(ryController.SWITCH_1, false);
                                break;
                        }
                    }
                } catch (Exception e){ reportSwitchError(e); }
            }
        }.start();
    }

    private void doSwitch2() {
        // No need to do anything if Relay Controller switch 2 is not true.
        if(!isSwitch2Active())
            return;

        // Switch in a new thread so the caller does not block.
        new Thread() {
            public void run() {
                try {
                    // Find the Relay Controller based on the unique serial number.
                    RyController ryController = SensorGraph.getSensorGraph().FT232R_MANAGER.getRyController(getSwitch2Serial());

                    if(ryController != null) {
                        switch(getSwitch2Action()) {
                            case KEEP_ON:
                            case ON_IF_NEEDED:
                                ryController.setSwitch(ryController.SWITCH_2, true);
                                break;
                            case TOGGLE_ON_OFF:
                                ryController.setSwitch(ryController.SWITCH_2, true);
                                try { Thread.sleep(1 * 1000); } catch(Exception e) {}
                                ryController.setSwitch(ryController.SWITCH_2, false);
                                break;
                            case TOGGLE_ON_OFF_100MS:
                                ryController.setSwitch(ryController.SWITCH_2, true);
                                try { Thread.sleep(100); } catch(Exception e) {}
                                ryController.setSwitch(ryController.SWITCH_2, false);
                                break;
                        }
                    }
                } catch (Exception e){ reportSwitchError(e); }
            }
        }.start();
    }

    private void doSwitch3() {
        // No need to do anything if Relay Controller switch 3 is not true.
        if(!isSwitch3Active())
            return;

        // Switch in a new thread so the caller does not block.
        new Thread() {
            public void run() {
                try {
                    // Find the Relay Controller based on the unique serial number.
                    RyController ryController = SensorGraph.getSensorGraph().FT232R_MANAGER.getRyController(getSwitch3Serial());

                    if(ryController != null) {
                        switch(getSwitch3Action()) {
                            case KEEP_ON:
                            case ON_IF_NEEDED:
                                ryController.setSwitch(ryController.SWITCH_3, true);
                                break;
                            case TOGGLE_ON_OFF:
                                ryController.setSwitch(ryController.SWITCH_3, true);
                                try { Thread.sleep(1 * 1000); } catch(Exception e) {}
                                ryController.setSwitch(ryController.SWITCH_3, false);
                                break;
                            case TOGGLE_ON_OFF_100MS:
                                ryController.setSwitch(ryController.SWITCH_3, true);
                                try { Thread.sleep(100); } catch(Exception e) {}
                                ryController.setSwitch(ryController.SWITCH_3, false);
                                break;
                        }
                    }
                } catch (Exception e){ reportSwitchError(e); }
            }
        }.start();
    }

    private void reportSwitchError(Exception e) {
        PanelSystem.addEventMessage(EventMessage.createEventMessage(getDataChannel().getDataType().getSensor(), EventMessageType.ERROR, Translation.get("alarm"),
                Translation.format("event_alarmtriggered", new String[]{getAlarmDescription()}) + " (" + e + ")."));
    }

    public String getAlarmDescription() {
        String strAlarmDescription = this.strAlarmDescription;

        // Default-owned alarms show the translated type label instead of the stored text.
        // getShortAlarmDescription always returns the stored text.
        if(getAlarmOwner() == ALARM_OWNER_DEFAULT) {
            switch (getAlarmType()) {
                case HIGHER:
                    strAlarmDescription = Translation.get("alarm_label_typehigher");
                break;
                case LOWER:
                    strAlarmDescription = Translation.get("alarm_label_typelower");
                break;
                case EQUAL:
                    strAlarmDescription = Translation.get("alarm_label_typeequal");
                break;
            }
        }

        return strAlarmDescription;
    }

    public String getConditionDescription() {
        String strDescription = "";

        switch (getAlarmType()) {
            case HIGHER:
                strDescription += "> ";
            break;
            case LOWER:
                strDescription += "< ";
            break;
            case EQUAL:
                strDescription += "= ";
            break;
        }

        // Any failure while formatting the limit yields the operator followed by "?", e.g. "> ?".
        try {
            strDescription += getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(getAlarmLimitValue())) + " " + getDataChannel().getUnit();
        }catch(Exception e) {
            strDescription += "?";
        }

        return strDescription;
    }

    public String getShortAlarmDescription() {
        return this.strAlarmDescription;
    }

    public double getAlarmLimitValue() {
        return dValue;
    }

    public String getSMSMessage(double alarmValue) {
        String strResult = "";

        switch (getAlarmType()) {
            case HIGHER:
                strResult = "alarm_message_sms_higher";
                break;
            case LOWER:
                strResult = "alarm_message_sms_lower";
                break;
            case EQUAL:
                strResult = "alarm_message_sms_equal";
                break;
        }

        strResult = Translation.format(strResult, new String[] {dataChannel.getTitle(),
                getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(alarmValue)),
                dataChannel.getUnit(),
                dataChannel.getDataType().getSensor().getFriendlyName(),
                getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(getAlarmLimitValue()))});

        // Cut to 160 characters, the length of a single standard SMS.
        if(strResult.length() > 160)
            strResult = strResult.substring(0, 160);

        return strResult;
    }

    public String getMailMessage(double alarmValue) {
        String strResult = "";

        switch (getAlarmType()) {
            case HIGHER:
                strResult = "alarm_message_email_higher";
                break;
            case LOWER:
                strResult = "alarm_message_email_lower";
                break;
            case EQUAL:
                strResult = "alarm_message_email_equal";
                break;
        }

        strResult = Translation.format(strResult, new String[] {
                dataChannel.getDataType().getSensor().getFriendlyName(),
                getAlarmDescription(),
                getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(alarmValue)),
                dataChannel.getUnit(),
                dataChannel.getTitle(),
                getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(getAlarmLimitValue()))});

        return strResult;
    }

    public int getAlarmOwner() {
        return iAlarmOwner;
    }

    public AlarmType getAlarmType() {
        return alarmType;
    }

    public DataChannel getDataChannel() {
        return dataChannel;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public boolean getIsAnnotationActive() {
        return isAnnotationActive;
    }

    public boolean getIsSystemLogActive() {
        return isSystemLogActive;
    }

    public boolean getIsEmailActive() {
        return isEmailActive;
    }

    public boolean isSwitch1Active() {
        return isSwitch1Active;
    }

    public boolean isSwitch2Active() {
        return isSwitch2Active;
    }

    public boolean isSwitch3Active() {
        return isSwitch3Active;
    }

    public RyControllerAlarmAction getSwitch1Action() {
        return switch1Action;
    }

    public RyControllerAlarmAction getSwitch2Action() {
        return switch2Action;
    }

    public RyControllerAlarmAction getSwitch3Action() {
        return switch3Action;
    }

    public String getSwitch1Serial() {
        return switch1Serial;
    }

    public String getSwitch2Serial() {
        return switch2Serial;
    }

    public String getSwitch3Serial() {
        return switch3Serial;
    }

    public boolean getIsPopupActive() {
        return isPopupActive;
    }

    public boolean getIsSMSActive() {
        return isSMSActive;
    }

    public String getSMSNumber() {
        String strResult = "";
        // Numbers are joined with "; ", the form setSMSNumber accepts back.
        for(int i = 0; i < listSMSNumbers.size(); i++) {
            if(i != 0)
                strResult += "; ";

            strResult += listSMSNumbers.get(i);
        }

        return strResult;
    }

    public int getTimeBetweenActions() {
        return iTimeBetweenActions;
    }

    public int getTimeBetweenFirstAction() {
        return iTimeBetweenFirstAction;
    }

    /**
     * Resets the alarm.
     */
    public void resetAlarm() {
        // Reset the timers.
        lastActionTime = null;
        lastFirstActionTime = null;
        timesSounded = 0;

        // isCurrentlyReset is false only after checkAlarm fired actions, so a reset before any
        // firing stops here.
        if (!isCurrentlyReset) {

            // Relays are switched off at most once per trigger episode. checkAlarm clears
            // hasBeenReset on every match.
            if (!hasBeenReset) {
                if(isSwitch1Active()) {
                    // Find the Relay Controller based on the unique serial number.
                    RyController ryController = SensorGraph.getSensorGraph().FT232R_MANAGER.getRyController(getSwitch1Serial());

                    if(ryController != null) {
                        // Only ON_IF_NEEDED is undone. KEEP_ON stays on, and the toggle actions
                        // have already switched off. This runs on the caller's thread, unlike
                        // doSwitch1.
                        if(switch1Action == RyControllerAlarmAction.ON_IF_NEEDED)
                            ryController.setSwitch(ryController.SWITCH_1, false);
                    }
                }

                if(isSwitch2Active()) {
                    // Find the Relay Controller based on the unique serial number.
                    RyController ryController = SensorGraph.getSensorGraph().FT232R_MANAGER.getRyController(getSwitch2Serial());

                    if(ryController != null) {
                        if(switch2Action == RyControllerAlarmAction.ON_IF_NEEDED)
                            ryController.setSwitch(ryController.SWITCH_2, false);
                    }
                }

                if(isSwitch3Active()) {
                    // Find the Relay Controller based on the unique serial number.
                    RyController ryController = SensorGraph.getSensorGraph().FT232R_MANAGER.getRyController(getSwitch3Serial());

                    if(ryController != null) {
                        if(switch3Action == RyControllerAlarmAction.ON_IF_NEEDED)
                            ryController.setSwitch(ryController.SWITCH_3, false);
                    }
                }

                hasBeenReset = true;
            }

            isCurrentlyReset = true;
            isCurrentlyTriggered = false;

            SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.ALARM_STATE_CHANGED);
        }
    }

    public void setAlarmDescription(String strDescription) {
        this.strAlarmDescription = strDescription;
    }

    public void setAlarmLimitValue(double value) {
        this.dValue = value;
    }

    public void setAlarmOwner(int iAlarmOwner) {
        this.iAlarmOwner = iAlarmOwner;
    }

    @Deprecated
    public void setAlarmType(int alarmType) {
        this.alarmType = AlarmType.getAlarmType(alarmType);
    }

    public void setAlarmType(AlarmType alarmType) {
        this.alarmType = alarmType;
    }

    public void setAnnotationActive(boolean annotationState) {
        this.isAnnotationActive = annotationState;
    }

    public boolean setEmailAddress(String email) {
        // An invalid address leaves the stored address unchanged and returns false.
        if(!isValidEmailAddress(email))
            return false;

        this.emailAddress = email;
        return true;
    }

    public static boolean isValidEmailAddress(String strAddress) {
        String[] strAddresses = null;

        // The empty string is rejected. null is not handled and throws.
        if(strAddress.equals(""))
            return false;

        // Parts are not trimmed, so a space after ';' reaches EmailSender as part of the address.
        strAddresses = strAddress.split(";");

        for(String address : strAddresses) {
            if(!EmailSender.isValidEmailAddress(address))
                return false;
        }

        return true;
    }

    public void setIsEmailActive(boolean isEmailActive) {
        this.isEmailActive = isEmailActive;
    }

    public void setIsSystemLogActive(boolean isSystemLogActive) {
        this.isSystemLogActive = isSystemLogActive;
    }

    public void setIsPopupActive(boolean isPopupActive) {
        this.isPopupActive = isPopupActive;
    }

    public void setIsSMSActive(boolean isSMSActive) {
        this.isSMSActive = isSMSActive;
    }

    public void setSwitch1Active(boolean isSwitch1Active) {
        this.isSwitch1Active = isSwitch1Active;
    }

    public void setSwitch2Active(boolean isSwitch2Active) {
        this.isSwitch2Active = isSwitch2Active;
    }

    public void setSwitch3Active(boolean isSwitch3Active) {
        this.isSwitch3Active = isSwitch3Active;
    }

    public void setSwitch1Action(RyControllerAlarmAction action) {
        switch1Action = action;
    }

    public void setSwitch2Action(RyControllerAlarmAction action) {
        switch2Action = action;
    }

    public void setSwitch3Action(RyControllerAlarmAction action) {
        switch3Action = action;
    }

    public void setSwitch1Serial(String serial) {
        switch1Serial = serial;
    }

    public void setSwitch2Serial(String serial) {
        switch2Serial = serial;
    }

    public void setSwitch3Serial(String serial) {
        switch3Serial = serial;
    }

    public boolean setSMSNumber(String number) {
        // Every number is validated before the list is cleared, so a rejected input leaves the old
        // numbers intact.
        if(!isValidSMSNumber(number))
            return false;

        listSMSNumbers.clear();

        String[] cellNumbers;
        // String.split drops trailing empty parts, so "a;b;" gives two entries. An empty middle
        // part is still checked.
        cellNumbers = number.split(";");

        for(int i = 0; i < cellNumbers.length; i++) {
            // Trimmed exactly as in isValidSMSNumber, so the stored number is the one that was
            // validated.
            listSMSNumbers.add(itrim(ltrim(rtrim(cellNumbers[i]))));
        }

        return true;
    }

    public static boolean isValidSMSNumber(String strCellNumbers) {
        String[] cellNumbers;
        cellNumbers = strCellNumbers.split(";");

        for(int i = 0; i < cellNumbers.length; i++) {
            if(!SMSManager.isValidSMSNumber(itrim(ltrim(rtrim(cellNumbers[i])))))
                return false;
        }

        return true;
    }

    public void setTimeBetweenActions(int action) {
        iTimeBetweenActions = action;
        // The next repeat is then measured from the first action time, not from the last repeat.
        lastActionTime = null;
    }

    public void setTimeBetweenFirstAction(int timebetweenactions) {
        iTimeBetweenFirstAction = timebetweenactions;
        // Only lastActionTime is cleared. A pending first-action window keeps its start time and
        // is compared against the new delay.
        lastActionTime = null;
    }

    public String toString() {
        return dataChannel.getDataType().getSensor().getFriendlyName() + " - " + getAlarmDescription();
    }

    public boolean isCurrentlyTriggered() {
        return isCurrentlyTriggered;
    }

    @Override
    public int compareTo(Alarm alarm) {
        // Ordered by sensor name in natural order. Alarms on the same sensor compare as equal.
        return NaturalStringOrder.compareNatural(getDataChannel().getDataType().getSensor().getFriendlyName(),
                alarm.getDataChannel().getDataType().getSensor().getFriendlyName());
    }

    public long getLastTriggeredTimestamp() {
        return lastTriggeredTimestamp;
    }

    public String getLastTriggeredValueString() {
        StringBuilder fValue = new StringBuilder();

        // Double.MAX_VALUE marks "never triggered", giving an empty string.
        if(lastTriggerValue < Double.MAX_VALUE) {
            fValue.append(getDataChannel().getValueFormatter().format(getDataChannel().getEquation().evaluate(lastTriggerValue)));
            fValue.append(" ");
            fValue.append(dataChannel.getUnit());
        }

        return fValue.toString();
    }

    public double getLastTriggeredValue() {
        // Before any trigger this evaluates the Double.MAX_VALUE marker.
        return getDataChannel().getEquation().evaluate(lastTriggerValue);
    }
}
