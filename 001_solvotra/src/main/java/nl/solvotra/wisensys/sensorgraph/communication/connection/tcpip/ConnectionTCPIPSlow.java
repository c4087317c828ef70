package nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip;

import nl.solvotra.wisensys.sensorgraph.io.configuration.IOConfiguration;

/**
 * TCP/IP Connection over a slow link such as the internet: the same socket handling as
 * ConnectionTCPIP, with the longer timeouts and fewer retries of the WAN configuration.
 */
public class ConnectionTCPIPSlow extends ConnectionTCPIP {

    /**
     * Constructor that doesn't actually open anything.
     * @param connectionString "host" or "host:port"
     */
    public ConnectionTCPIPSlow(String connectionString) {
        super(connectionString);
    }

    @Override
    public IOConfiguration getIOConfiguration() {
        return IOConfiguration.WAN;
    }
}
