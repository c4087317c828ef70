/*
 * Shows a list of Alarm objects as a read-only Swing table model with eleven translated columns
 * and one row per alarm. Rows come only from the list that getData returns, because the
 * constructor starts it empty and nothing else here adds to it. getRowCount and getValueAt read
 * that list on each call. getValueAt turns an alarm into one display value per column: status
 * text, device ID, sensor and channel names, descriptions, a comma-joined list of active actions,
 * timeouts in minutes, a formatted trigger time and a SensorValue. Tooltips reuse the column
 * titles.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.Date;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

/**
 * The class that contains the actual data model that
 * is used in the JTable for showing the alarms in
 */
class AlarmsTableModel extends ToolTipTableModel {
    /**
     * Column headers
     */
    public static final String[] columns = new String[] {
            Translation.get("alarmspanel_alarmstable_columntitle_status"),
            Translation.get("alarmspanel_alarmstable_columntitle_id"),
            Translation.get("alarmspanel_alarmstable_columntitle_sensorname"),
            Translation.get("alarmspanel_alarmstable_columntitle_datachannel"),
            Translation.get("alarmspanel_alarmstable_columntitle_description"),
            Translation.get("alarmspanel_alarmstable_columntitle_condition"),
            Translation.get("alarmspanel_alarmstable_columntitle_actions"),
            Translation.get("alarmspanel_alarmstable_columntitle_actiontimeout"),
            Translation.get("alarmspanel_alarmstable_columntitle_actiontimeoutconsecutive"),
            Translation.get("alarmspanel_alarmstable_columntitle_triggeredon"),
            Translation.get("alarmspanel_alarmstable_columntitle_triggeredvalue")
    };
    
    /**
     * The actual raw data that is contained in the table model
     */
    private final ArrayList<Alarm> data;
    
    /**
     * Starts with an empty list, so the table has zero rows until alarms are put into the list
     * returned by getData.
     */
    public AlarmsTableModel() {
        this.data = new ArrayList<Alarm>();
    }
    
    /**
     * Returns the data for this table model
     * @return 
     */
    public ArrayList<Alarm> getData() {
        // Returns the model's own list rather than a copy, so alarms added or removed through it
        // show up in the next getRowCount and getValueAt calls.
        return this.data;
    }
    
    @Override
    public int getColumnCount() {
        // The column count comes from the columns array, and the switch cases 0 to 10 in
        // getValueAt follow the same order.
        return columns.length;
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public String getColumnName(int column) {
        // An index outside 0 to 10 throws ArrayIndexOutOfBoundsException here; getToolTipText
        // catches this and returns null.
        return columns[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is read-only, whatever the row or column.
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Alarm currentAlarm;
        // A row index outside the list, for example after the list has shrunk, yields null for the
        // cell instead of an exception.
        try {
            currentAlarm = data.get(rowIndex);
        }
        catch(Exception e) {
            return null;
        }
        // The channel is fetched once up front because the trigger-value column needs both its
        // unit and its formatter.
        DataChannel channel = currentAlarm.getDataChannel();
        StringBuilder actionsString = new StringBuilder();
        switch(columnIndex) {
            // Statuscolumn
            case 0: {
                // The translated alarm text is returned only while the alarm is currently
                // triggered; otherwise the cell value is null.
                return currentAlarm.isCurrentlyTriggered() ? Translation.get("status_alarm") : null;
            }
            // ID
            case 1: {
                return currentAlarm.getDataChannel().getDataType().getSensor().getDeviceAddress().getDeviceID();
            }
            // Sensor name
            case 2: {
                return currentAlarm.getDataChannel().getDataType().getSensor().getFriendlyName();
            }
            // Channel title
            case 3: {
                return currentAlarm.getDataChannel().getTitle();
            }
            // Alarm description
            case 4: {
                return currentAlarm.getAlarmDescription();
            }
            // Condition description
            case 5: {
                return currentAlarm.getConditionDescription();
            }
            // Action description
            case 6: {
                // Each active action appends its translated name followed by ", ", and the
                // trailing separator is removed afterwards.
                if(currentAlarm.getIsSystemLogActive())
                    actionsString.append(Translation.get("alarmspanel_alarmstable_action_systemlog")).append(", ");
                if(currentAlarm.getIsPopupActive())
                    actionsString.append(Translation.get("alarmspanel_alarmstable_action_popup")).append(", ");
                if(currentAlarm.getIsEmailActive())
                    actionsString.append(Translation.get("alarmspanel_alarmstable_action_email")).append(", ");
                if(currentAlarm.getIsSMSActive())
                    actionsString.append(Translation.get("alarmspanel_alarmstable_action_sms")).append(", ");
                if(currentAlarm.getIsAnnotationActive())
                    actionsString.append(Translation.get("alarmspanel_alarmstable_action_graphs")).append(", ");
                if(currentAlarm.isSwitch1Active())
                    actionsString.append(Translation.get("alarmspanel_alarmstable_action_usbswitch1")).append(", ");
                if(currentAlarm.isSwitch2Active())
                    actionsString.append(Translation.get("alarmspanel_alarmstable_action_usbswitch2")).append(", ");
                if(currentAlarm.isSwitch3Active())
                    actionsString.append(Translation.get("alarmspanel_alarmstable_action_usbswitch3")).append(", ");
                // The I/O relay is listed whenever the alarm owner is 0, independent of the other
                // action flags.
                if(currentAlarm.getAlarmOwner() == 0) {
                    actionsString.append(Translation.get("alarmspanel_alarmstable_action_iorelay")).append(", ");
                }
                // Strips the last ", " separator; for example, popup and email active gives
                // "Popup, Email, " and returns "Popup, Email". With no action active the builder
                // is empty and "" is returned.
                if(actionsString.toString().endsWith(", ") && actionsString.toString().length() > 2) {
                    return actionsString.toString().substring(0, actionsString.toString().length() - 2);
                }
                else
                    return actionsString.toString();
            }
            // Action timeout
            case 7: {
                // A value of 0 means no first-action timeout and leaves the cell null; a value of
                // 15 shows as 15 followed by the translated word for minutes.
                if(currentAlarm.getTimeBetweenFirstAction() == 0)
                    return null;
                return currentAlarm.getTimeBetweenFirstAction() + " " + Translation.get("minutes");
            }
            // Following action timeout
            case 8: {
                int timeBetweenActions = currentAlarm.getTimeBetweenActions();
                // The same rule applies here as for the first timeout: 0 gives null, otherwise the
                // value is shown with the translated minutes suffix.
                if(timeBetweenActions == 0)
                    return null;
                return timeBetweenActions + " " + Translation.get("minutes");
            }
            // Triggered on
            case 9: {
                long timestamp = currentAlarm.getLastTriggeredTimestamp();
                // The timestamp is read as milliseconds for java.util.Date; 0 or below is treated
                // as never triggered and gives null.
                if(timestamp > 0)
                    return PHPDateFormat.formatDateTime(new Date(timestamp));
                else
                    return null;
            }
            // Value at which the alarm was triggered
            case 10: {
                // Double.MAX_VALUE marks that no trigger value is stored; in that case a
                // SensorValue with NaN and no unit is returned, but with the channel's formatter.
                if(currentAlarm.getLastTriggeredValue() != Double.MAX_VALUE) {
                    return new SensorValue(
                            currentAlarm.getLastTriggeredValue(),   // Value
                            channel.getUnit(),                      // Unit
                            channel.getValueFormatter()             // Formatter
                            );

                }
                else
                    return new SensorValue(
                            Double.NaN, 
                            null, 
                            channel.getValueFormatter());
            }
            default: {
                // Any column index outside 0 to 10 yields null.
                return null;
            }
        }
    }

    @Override
    public String getToolTipText(int column) {
        // Falls back to null when the column index has no title, rather than letting the exception
        // reach the table.
        try {
            return getColumnName(column);
        }
        catch(Exception e) {
            return null;
        }
    }   
}
