/*
 * Exports a base with one sensor to XML and reads the file back to check which fields land where.
 * The base gets a TCP/IP connection plus base and host addresses. The sensor gets a friendly name
 * and two parameters, one of them in the excluded range. TestProgram.use is given the temporary
 * directory before any object is built. After StartExport the file is unmarshalled with JAXB, and
 * the connection, host device ID, sensor address, parameter list and data channel count are
 * compared.
 */
package nl.solvotra.wisensys.sensorgraph.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Base;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.TestProgram;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIP;
import nl.solvotra.wisensys.sensorgraph.xml.export.Network;
import nl.solvotra.wisensys.sensorgraph.xml.export.Parameter;
import nl.solvotra.wisensys.sensorgraph.xml.export.Sensor;

class SystemXmlExporterTest {

    @Test
    void exportsASmallNetwork(@TempDir Path directory) throws Exception {
        TestProgram.use(directory);
        Base base = new Base(new ConnectionTCPIP("127.0.0.1"));
        base.setBaseDeviceAddress(new DeviceAddress(5, 135, 0x10));
        // The host device ID 0x20 comes back in decimal, as "32".
        base.setHostDeviceAddress(new DeviceAddress(5, 135, 0x20));
        // The sensor is kept out of the database, which the test does not start. A sensor waiting
        // for pairing (device type 123) is shown in no graph, so no main window is needed.
        RealtimeSensor sensor = new RealtimeSensor(new DeviceAddress(5, 123, 33), base) {
            @Override
            public void getSensorOrCreateSensor() {
            }
        };
        sensor.setFriendlyName("Cold store");
        // Parameter 2 is exported with its value as text: a value of 10 gives "10 measurements".
        sensor.getParameters().add(new WiSensysParameter(2, 10, 1));
        // Parameters 79 to 88 are left out of the export.
        sensor.getParameters().add(new WiSensysParameter(80, 1, 1));
        base.addSensor(sensor);

        File file = directory.resolve("network.xml").toFile();
        // StartExport takes the target file and a list of host devices; the single base is passed
        // as a one-element list.
        new SystemXmlExporter().StartExport(file, Collections.<HostDevice>singletonList(base));

        // Read back with the same JAXB classes: only elements in the package's namespace are found.
        Network network = ((JAXBElement<Network>) JAXBContext.newInstance("nl.solvotra.wisensys.sensorgraph.xml.export")
                .createUnmarshaller().unmarshal(file)).getValue();
        // This is the exported JAXB Base, named in full because the program's own Base is
        // imported.
        nl.solvotra.wisensys.sensorgraph.xml.export.Base exported = network.getBases().getBase().get(0);
        assertEquals("127.0.0.1", exported.getConnection());
        assertEquals("32", exported.getHostaddress().getDeviceid());
        assertEquals(1, exported.getSensors().getSensor().size());

        Sensor exportedSensor = exported.getSensors().getSensor().get(0);
        assertEquals("Cold store", exportedSensor.getName());
        assertEquals("5", exportedSensor.getDeviceaddress().getNetworkid());
        assertEquals("123", exportedSensor.getDeviceaddress().getDevicetype());
        assertEquals("33", exportedSensor.getDeviceaddress().getDeviceid());
        // Only parameter 2 remains, because 80 falls in the excluded range 79 to 88.
        assertEquals(1, exportedSensor.getParameters().getParameter().size());
        Parameter parameter = exportedSensor.getParameters().getParameter().get(0);
        assertEquals(2, parameter.getID());
        assertEquals(Collections.singletonList("10 measurements"), parameter.getValue());
        // Every data channel of the sensor's data type is exported, so the two counts match.
        assertEquals(sensor.getDataType().getDataChannels().size(), exportedSensor.getDatachannels().getDatachannel().size());
    }
}
