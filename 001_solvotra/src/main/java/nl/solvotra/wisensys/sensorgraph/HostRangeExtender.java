/*
 * Host-connected range extender that adds a display name and an assignment check to HostDevice.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;

public class HostRangeExtender extends HostDevice {
    public HostRangeExtender(Connection connection)
    {
        super(connection);
    }

    /**
     * @return A friendly name for this range extender
     */
    public String toString() {
        // The name falls back from the friendly name to the worldwide ID, then to the translated
        // rangeextender text. The connection string is appended in parentheses when a connection
        // exists.
        String name = super.getFriendlyName();
        if (name.length() == 0) {
            name = getWorldwideID();
            if (name.length() == 0) {
                name = Translation.get("rangeextender");
            }
        }
        if (getConnection() != null) {
            name += " ("+getConnection().getConnectionString()+")";
        }
        return name;
    }

    public boolean isAssigned() {
        // True only if the first setting with ID 6 holds at least one value above zero; no such
        // setting, or all zeros, gives false.
        boolean assigned = false;
        for (WiSensysSetting setting : getSettings()) {
            if (setting.getSettingID()==6) {
                for (int channel : setting.getSettingData()) {
                    assigned = assigned || (channel > 0);
                }
                break;
            }
        }
        return assigned;
    }
}
