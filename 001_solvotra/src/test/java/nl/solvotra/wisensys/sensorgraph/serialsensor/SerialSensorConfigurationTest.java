package nl.solvotra.wisensys.sensorgraph.serialsensor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.protocol.serialsensorconfiguration.data.ModbusCommSettings;
import nl.solvotra.protocol.serialsensorconfiguration.data.ModbusMeasurementMap;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;
import nl.solvotra.wisensys.sensorgraph.serialsensor.modbus.io.SerialSensorModbusIO;
import nl.solvotra.wisensys.sensorgraph.serialsensor.sdi12.io.SerialSensorSDI12IO;
import stubs.serialsensor.SerialSensorInterfaceStandIn;

/**
 * Tools > SDI-12 and Tools > Modbus as their dialogs connect (38400 8N1) and talk, against the
 * serial sensor interface stand-in, which socat puts behind a pseudo-terminal.
 */
public class SerialSensorConfigurationTest {

	@TempDir
	Path dir;
	Process socat;

	@BeforeEach
	void startStandIn() throws Exception {
		assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is not installed");
		String classes = "";
		for (Class<?> c : new Class<?>[] { SerialSensorInterfaceStandIn.class, DataLinkMessage.class, SerialSensorConfigurationMessage.class })
			classes += File.pathSeparator + new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		ProcessBuilder pb = new ProcessBuilder("/usr/bin/socat", "PTY,link=" + dir.resolve("ttySENSOR15") + ",raw,echo=0",
				"EXEC:" + System.getProperty("java.home") + "/bin/java stubs.serialsensor.SerialSensorInterfaceStandIn 23 0").inheritIO();
		pb.environment().put("CLASSPATH", classes.substring(1));
		socat = pb.start();
		for (int i = 0; i < 100 && !Files.exists(dir.resolve("ttySENSOR15")); i++)
			Thread.sleep(100);
	}

	@AfterEach
	void stopStandIn() throws Exception {
		if (socat != null) {
			socat.destroy();
			socat.waitFor();
		}
	}

	SerialSensorConfigurationSensor connect() throws Exception {
		ConnectionSerialPort connection = ConnectionSerialPort.getSerialPort(dir.resolve("ttySENSOR15").toString(), 38400, 8, 0, 1);
		assertTrue(connection.open(false));
		SerialSensorConfigurationSensor sensor = new SerialSensorConfigurationSensor(connection);
		sensor.startSensing();
		assertEquals(129, new SerialSensorSDI12IO(sensor, 1).getSoftwareVersion().getCommandID());
		return sensor;
	}

	void disconnect(SerialSensorConfigurationSensor sensor) {
		sensor.stopSensing();
		sensor.getConnection().close();
	}

	@Test
	public void sdi12ConsoleAnswersAndMapIsReadBack() throws Exception {
		SerialSensorConfigurationSensor sensor = connect();
		SerialSensorSDI12IO io = new SerialSensorSDI12IO(sensor, 1);
		assertEquals("013STANDIN SENSOR100", io.sendSDI12Message("0I!").parameterDataToString(false));
		assertEquals(241, io.sendSDI12Message("5I!").getCommandID());
		String map = "0\u00020\u0001" + "\0".repeat(16);
		assertEquals(240, io.setMeasurementMap(map).getCommandID());
		disconnect(sensor);

		sensor = connect();
		assertEquals("0", new SerialSensorSDI12IO(sensor, 1).getSensorIDs().parameterDataToString(true));
		assertEquals(map, new SerialSensorSDI12IO(sensor, 1).getMeasurementMap().parameterDataToString(true));
		disconnect(sensor);
	}

	@Test
	public void modbusMapAndCommSettingsAreReadBack() throws Exception {
		SerialSensorConfigurationSensor sensor = connect();
		SerialSensorModbusIO io = new SerialSensorModbusIO(sensor, 1);
		ModbusMeasurementMap map = new ModbusMeasurementMap(10);
		map.getMapping(3).setCommand(ModbusMeasurementMap.Command.READ_INPUT_REGISTERS.command);
		map.getMapping(3).setAddress(16);
		map.getMapping(3).setRegister(0x1234);
		assertEquals(240, io.setMeasurementMap(map).getCommandID());
		assertEquals(240, io.setCommSettings(new ModbusCommSettings(ModbusCommSettings.Baudrate.BAUDRATE_9600, ModbusCommSettings.Parity.ODD)).getCommandID());
		disconnect(sensor);

		sensor = connect();
		io = new SerialSensorModbusIO(sensor, 1);
		ModbusMeasurementMap.Item item = new ModbusMeasurementMap(10, io.getMeasurementMap().getParamaterData()).getMapping(3);
		assertEquals("Modbus mapping [command=4, options=0, divider=0, address=16, register=4660]", item.toString());
		ModbusCommSettings settings = new ModbusCommSettings(io.getCommSettings().getParamaterData());
		assertEquals(ModbusCommSettings.Baudrate.BAUDRATE_9600, settings.getBaudrate());
		assertEquals(ModbusCommSettings.Parity.ODD, settings.getParity());
		disconnect(sensor);
	}
}
