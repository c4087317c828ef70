package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;
import nl.solvotra.wisensys.sensorgraph.processes.ProcDiscover;
import nl.solvotra.wisensys.sensorgraph.processes.ProcMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.basestation.BaseStationStandIn;

/**
 * The program's TCP/IP connection, processes and base I/O against the base station stand-in,
 * without the window: the discovery steps of ProcDiscover (poll, host address, login, sensor
 * list), a live value, a parameter write read back, a base name edited in the configuration
 * panel's table and saved, a refused password, and the discovery of a range extender as host.
 * The password is made up for each run.
 */
public class BaseStationStandInTest {

	private static final DeviceAddress SENSOR = new DeviceAddress(1, 1, 101);
	private static final String PASSWORD = UUID.randomUUID().toString();

	private static BaseStationStandIn standIn;
	private static Base base;
	private static WiSensysMessage sensorNumber;

	/**
	 * Connects and discovers as ProcDiscover does. Only the receive, transmit and main processes
	 * run, so the sensor messages stay in the general queue.
	 */
	@BeforeAll
	static void discover() throws Exception {
		standIn = new BaseStationStandIn(0, PASSWORD, SENSOR.toStringDecimal(), null);
		standIn.start();

		Connection connection = Connection.getConnection("127.0.0.1:" + standIn.getPort());
		assertTrue(connection.open(false));
		base = new Base(connection);
		base.setProcMain(new ProcMain(base));
		base.getProcMain().start();
		base.getProcMain().getProcTxData().start();
		base.getProcMain().getProcRx().start();

		DeviceAddress nobody = new DeviceAddress(0xFF, 0x84, 0xFFF0);
		HostDeviceIO io = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1, nobody, new DeviceAddress(0, 0x87, 0), base);
		WiSensysMessage poll = io.doPollCommand();
		assertEquals(0x21, poll.getCommandID());
		base.setBaseDeviceAddress(poll.getSourceDeviceAddress().clone());

		// Without a host address the base refuses with error 9 and gives one on a no-config
		// indication.
		WiSensysMessage version = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1, nobody, base.getBaseDeviceAddress(), base).getVersionRequest();
		assertEquals(9, version.getParameterByID(32774).getParameterData8BitUnsigned());
		WiSensysMessage address = null;
		for (int i = 0; i < 20 && (address == null || address.getCommandID() != 0x05); i++) {
			io.sendNoConfigIndication();
			address = base.getPairQueue().poll(500, TimeUnit.MILLISECONDS);
		}
		base.setHostDeviceAddress(address.getParameterByID(32768).getParameterDataDeviceAddress());
		base.setBaseDeviceAddress(address.getSourceDeviceAddress());
		io.sendGeneralConfirm(0x05);

		assertTrue(base.setAccessLevel(0x00, 0));
		HostDeviceIO hostIO = HostDeviceIO.createHostDeviceIO(base.getPairQueue(), 1, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
		assertEquals(1, hostIO.getNumberOfSensorsRequest().getParameterByID(32796).getParameterData16BitUnsigned());
		sensorNumber = hostIO.getSensorNumberRequest(0);
	}

	@AfterAll
	static void close() throws Exception {
		base.getProcMain().stopSensing();
		base.getProcMain().stop();
		base.getConnection().close();
		standIn.stop();
	}

	@Test
	void findsBaseAndSensorAndReceivesAValue() throws Exception {
		assertEquals(0x87, base.getBaseDeviceAddress().getDeviceType());
		assertEquals(0xA2, sensorNumber.getCommandID());
		assertTrue(SENSOR.isSame(sensorNumber.getParameterByID(32768).getParameterDataDeviceAddress()));

		WiSensysMessage message = null;
		long end = System.currentTimeMillis() + 15000;
		while (message == null && System.currentTimeMillis() < end) {
			WiSensysMessage m = base.getGeneralQueue().poll(1, TimeUnit.SECONDS);
			message = m != null && m.getCommandID() == 0xF0 && SENSOR.isSame(m.getSourceDeviceAddress()) ? m : null;
		}
		assertNotNull(message);
		SensorMessage value = new SensorMessage(message);
		assertEquals(1, value.getCommandID());
		double temperature = value.getDoubleValuesArray()[0];
		assertTrue(temperature > 10 && temperature < 40, "temperature " + temperature);
	}

	@Test
	void writesAParameterAndReadsItBack() throws Exception {
		BaseIO io = new BaseIO(base.getBaseIOQueue(), 2, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
		assertEquals(32, io.setSensorSettingRequest(SENSOR, 3, new int[] { 7 }).getCommandID());

		assertTrue(base.setAccessLevel(AccessLevel.ADMINISTRATOR.accessLevel, (int) DialogChangeUserMode.password2CRC32(PASSWORD.toCharArray())));
		assertEquals(AccessLevel.ADMINISTRATOR.accessLevel, base.getAccessLevel());

		assertEquals(33, io.setSensorSettingRequest(SENSOR, 3, new int[] { 7 }).getCommandID());
		assertArrayEquals(new int[] { 7 }, io.getSensorSettingRequest(SENSOR, 3).getParameterByID(32783).getParameterData());

		base.refresh(true, 5, base.getParameterQueue());
		WiSensysSetting name = new WiSensysSetting(1, new int[0]);
		name.setSettingData("Test base");
		assertTrue(base.setSetting(name));
		assertEquals("Test base", base.getSetting(1).getSettingStringData());
	}

	/** Edits the friendly name in the base panel's table and runs the panel's own save. */
	@Test
	void savesANameEditedInTheParameterTable() throws Exception {
		assertTrue(base.setAccessLevel(AccessLevel.ADMINISTRATOR.accessLevel, (int) DialogChangeUserMode.password2CRC32(PASSWORD.toCharArray())));
		base.refresh(true, 5, base.getParameterQueue());
		PanelConfigurationBase panel = new PanelConfigurationBase();
		panel.UpdatePanel(base);
		Object parameterPanel = TestProgram.get(panel, "table");
		ConfigurationParameterTable table = (ConfigurationParameterTable) TestProgram.get(parameterPanel, "table");

		int row = 0;
		while (((WiSensysSetting) table.getValueAt(row, 0)).getSettingID() != 1) {
			row++;
		}
		// The friendly name is a text row, so the table edits it with a text field.
		assertTrue(table.editCellAt(row, 1));
		((JTextField) table.getEditorComponent()).setText("Cellar");
		assertTrue(table.getCellEditor().stopCellEditing());

		Method save = parameterPanel.getClass().getDeclaredMethod("saveSettings");
		save.setAccessible(true);
		assertEquals(1, save.invoke(parameterPanel));
		assertEquals("Cellar", base.getSetting(1).getSettingStringData());
		BaseIO io = new BaseIO(base.getBaseIOQueue(), 2, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
		assertArrayEquals(base.getSetting(1).getSettingData(), io.getSettingRequest(1).getParameterByID(32783).getParameterData());
	}

	@Test
	void refusesAWrongPassword() {
		assertFalse(base.setAccessLevel(AccessLevel.ADMINISTRATOR.accessLevel, (int) DialogChangeUserMode.password2CRC32(UUID.randomUUID().toString().toCharArray())));
	}

	/**
	 * ProcDiscover on a range extender as host: the detector tells it from a base by its poll
	 * reply, and its refusal of the number of sensors (error 2) ends discovery as finished.
	 */
	@Test
	void discoversARangeExtenderHostWithoutSensors() throws Exception {
		BaseStationStandIn extender = new BaseStationStandIn(0, PASSWORD, "1.1.201", null);
		extender.kind(0x8A, false);
		extender.start();
		// What the program's start gives discovery: the main window (left unbuilt, as in AlarmTest), the job dialog and the settings.
		TestProgram.startUnbuilt();
		Connection connection = Connection.getConnection("127.0.0.1:" + extender.getPort());
		HostDevice host = null;
		try {
			new ProcDiscover(connection).start();
			for (int i = 0; i < 300 && (host == null || !host.isReady()); i++) {
				Thread.sleep(100);
				for (HostDevice h : SensorGraph.getNetwork().getHostDevices()) {
					host = h.getConnection() == connection ? h : host;
				}
			}
			assertTrue(host instanceof HostRangeExtender);
			assertTrue(host.isReady());
			assertEquals(0x8A, host.getBaseDeviceAddress().getDeviceType());
			assertTrue(host.getSensors().isEmpty());

			// Stopped and started again, as the base station detector does, it still takes tasks.
			host.stopBase();
			host.startBase();
			host.getExecutorService().submit(() -> { }).get();
		} finally {
			if (host != null) {
				host.stopBase();
				SensorGraph.getNetwork().removeHostDevice(host);
			}
			extender.stop();
			TestProgram.stop();
		}
	}
}
