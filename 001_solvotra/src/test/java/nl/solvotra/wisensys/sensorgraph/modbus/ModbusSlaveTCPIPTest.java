package nl.solvotra.wisensys.sensorgraph.modbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.net.TCPMasterConnection;

import org.junit.jupiter.api.Test;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Base;
import nl.solvotra.wisensys.sensorgraph.PanelGraph;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.TestProgram;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIP;

class ModbusSlaveTCPIPTest {

    @Test
    void clientReadsTheSensorsBlockFromTheSlaveEnabledInTheSettings() throws Exception {
        // What the program's start gives: the main window (here left unbuilt) with its graph tab,
        // where a sensor's chart goes, and the application settings.
        TestProgram.startUnbuilt();
        TestProgram.set("PANEL_GRAPH", new PanelGraph());
        Settings settings = SensorGraph.getApplicationSettings();
        int port = freePort();

        // As Settings > Modbus does: store the settings, then tell the program they changed.
        settings.setBooleanProp(Settings.Application.MODBUS_TCPIP_ENABLED, true);
        settings.setIntProp(Settings.Application.MODBUS_TCPIP_TCPPORT, port);
        SensorGraph.getNetwork().fireEvent(this, 16);
        TCPMasterConnection client = new TCPMasterConnection(InetAddress.getLoopbackAddress());
        try {
            assertTrue(SensorGraph.MODBUS_SLAVE_TCPIP.isEnabled());

            // A temperature sensor (device type 1, ID 5) with a reading of 17.2, kept out of the database.
            RealtimeSensor sensor = new RealtimeSensor(new DeviceAddress(1, 1, 5), new Base(new ConnectionTCPIP("127.0.0.1"))) {
                @Override
                public void getSensorOrCreateSensor() {
                }
            };
            sensor.getDataType().getDataChannels().get(0).addRealtimeValueToGraph(1, 172L, System.currentTimeMillis());
            SensorGraph.MODBUS_SLAVE_TCPIP.updateRegisters(sensor);

            // The listener binds in its own thread, so the client may need a few tries.
            client.setPort(port);
            for (int i = 0; !client.isConnected(); i++) {
                try {
                    client.connect();
                } catch (Exception ex) {
                    if (i == 50) {
                        throw ex;
                    }
                    Thread.sleep(100);
                }
            }
            ModbusTCPTransaction transaction = new ModbusTCPTransaction(client);
            transaction.setRequest(new ReadInputRegistersRequest(50, 10));
            transaction.execute();
            ReadInputRegistersResponse response = (ReadInputRegistersResponse) transaction.getResponse();

            // Register 0: device type 1 with 0x40 for the living base; 1: 17.2 / 0.1 rounded; the rest unset.
            assertEquals(0x41, response.getRegisterValue(0));
            assertEquals(172, response.getRegisterValue(1));
            for (int i = 2; i < 10; i++) {
                assertEquals(ModbusSlave.DEFAULT_VALUE, response.getRegisterValue(i));
            }
        } finally {
            client.close();
            settings.setBooleanProp(Settings.Application.MODBUS_TCPIP_ENABLED, false);
            SensorGraph.getNetwork().fireEvent(this, 16);
            TestProgram.stop("PANEL_GRAPH");
        }
    }

    // A port the settings accept (1025 to 32767) that nothing listens on.
    private static int freePort() {
        for (int port = 15020; ; port++) {
            try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (Exception ex) {
                // taken
            }
        }
    }
}
