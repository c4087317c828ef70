package nl.solvotra.wisensys.sensorgraph;

import java.util.concurrent.Executors;

import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;
import nl.solvotra.wisensys.sensorgraph.processes.ProcMain;

/**
 * Represents a host-connected production/test tool.
 */
public class HostTestTool extends HostDevice {
    public HostTestTool(Connection connection)
    {
        super(connection);
    }

    /**
     * Resets the device state, opens the connection and starts sensing
     */
    public synchronized boolean startBase()
    {
        boolean success = false;
        if (executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
        // Clears all cached device state before opening, so nothing from an earlier session
        // survives a restart.
        setIsReady(false);
        setFirmwareVersion("");
        setProductID("");
        setRadioFirmwareVersion("");
        setRadioProductID("");
        setIOBoard(null);
        removeAllSensors();
        removeAllSettings();
        try {
            if (connection.open(false)) {
                // On a restart the existing ProcMain is kept, and sensing is not started again.
                if (getProcMain()==null) { //only create and start a new procmain if one is not yet there
                    setProcMain(new ProcMain(this));
                    getProcMain().start();
                    getProcMain().startSensing(false, false);
                }
                // Success means only that the connection opened. A failed open or an exception
                // returns false.
                success = true; 
            }
        } catch (CouldNotOpenConnectionException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * @return A friendly name for this test tool
     */
    public String getFriendlyName() {
        // Returns the fixed label, because this tool has no user-set name.
        return toString();
    }


    /**
     * @return A friendly name for this test tool
     */
    public String toString() {
        return "Production/Test Tool";
    }
}
