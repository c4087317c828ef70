package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;
import java.util.List;

import nl.solvotra.translation.Translation;

/**
 * A configured base port connection that no host device uses. Instances sort naturally by
 * connection string.
 */
class UnusedConnection implements Comparable<UnusedConnection> {

    public final String connectionString;

    public UnusedConnection(String connectionString) {
        this.connectionString = connectionString;
    }

    @Override
    public String toString() {
        return Translation.format("unusedconnectionpanel_label_unused", new String[]{connectionString});
    }

    @Override
    public int compareTo(UnusedConnection o) {
        try {
            // If the natural comparison throws, the two entries compare as equal instead of
            // aborting the sort.
            return NaturalStringOrder.compareNatural(connectionString, o.connectionString);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Returns each BASEPORT entry, split on ";", that no host's connection string matches exactly
     * and case-sensitively once the entry is trimmed. For example, "COM3;COM4;" with one host on
     * COM3 yields only COM4, because the empty trailing entry is skipped. A duplicated unused
     * entry is returned twice.
     */
    public static ArrayList<UnusedConnection> getInvalidConnections(List<HostDevice> hostDevices) {
        ArrayList<UnusedConnection> result = new ArrayList<UnusedConnection>();

        boolean connectionFound = false;

        for (String connection : SensorGraph.getApplicationSettings().getSplittedStringProp(Settings.Application.BASEPORT, ";")) {
            // Reset for every configured entry so a match for one entry does not carry over to the
            // next.
            connectionFound = false;

            for (HostDevice device : hostDevices) {
                if (device.getConnection().getConnectionString().equals(connection.trim())) {
                    connectionFound = true;
                    break;
                }
            }

            if (!connectionFound && connection != null && connection.length() > 0) {
                result.add(new UnusedConnection(connection));
            }
        }

        return result;
    }
}
