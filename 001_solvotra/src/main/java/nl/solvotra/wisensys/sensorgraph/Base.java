/*
 * Represents a base station as a HostDevice bound to a Connection. Its only added behaviour is its
 * display text: the friendly name, else the worldwide ID, else a translated default name. The
 * connection string is appended in parentheses when a connection exists.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;

/**
 * Base station class
 */
public class Base extends HostDevice {
    
    
    public Base(Connection connection) {
        super(connection);
    }
    
    @Override
    public String toString() {
        String output = super.getFriendlyName();        
        // Empty strings, not null, trigger each fallback.
        if(output.length() == 0) {
            output = getWorldwideID();
            if(output.length() == 0)
                output = Translation.get("basestation");
        }
        
        // Add the connection string also if the connection is not null
        if(getConnection() != null)
            output += " (" + getConnection().getConnectionString() + ")";
        return output;
    }    
}
