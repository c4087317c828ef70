// Stands in for the serial sensor interface (a device) that Tools > SDI-12 (serialsensor/sdi12/
// DialogSDI12Configuration) and Tools > Modbus (serialsensor/modbus/DialogModbusConfiguration)
// configure over a serial port. It frames like the device (DLE framing, ACK, packet numbers) and
// builds its messages with the project's DataLinkMessage and SerialSensorConfigurationMessage, on
// stdin/stdout, so socat can put it behind a pseudo-terminal (socat reads ':' and ',' in its
// addresses, hence the class path in CLASSPATH):
//   CLASSPATH=stubs/target/classes:002_datalink/target/classes:003_serialsensorconfiguration/target/classes \
//   socat PTY,link=/dev/ttyUSB8,raw,echo=0 EXEC:"java stubs.serialsensor.SerialSensorInterfaceStandIn 23 01"
// Arguments: the device type (22 or 23 for SDI-12, 31, 32 or 47 for Modbus; default 23) and the
// addresses of the simulated SDI-12 sensors on its bus, one character each (default 01). All state
// is kept in memory while the process runs; the sensors compute their values when asked to measure.
package stubs.serialsensor;

import static nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationProtocol.*;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.protocol.serialsensorconfiguration.data.ModbusCommSettings;
import nl.solvotra.protocol.serialsensorconfiguration.data.ModbusMeasurementMap;
import stubs.basestation.BaseStationStandIn;

public class SerialSensorInterfaceStandIn {
	/** Data-link frame types: data, acknowledge. */
	static final int FRAME_DATA = 1, FRAME_ACK = 64;

	private final OutputStream out;
	private int deviceType, packet, lastPacket = -1;
	private boolean logging;
	/** Addresses of the simulated SDI-12 sensors on the bus, and their last measurement. */
	private final TreeSet<Character> bus = new TreeSet<>();
	private final Map<Character, double[]> results = new HashMap<>();
	/** Sensor info (its measurement command) by address; its keys are the configured sensor ids. */
	private final Map<Character, String> sensorInfo = new TreeMap<>();
	/** Ten pairs of sensor address and measurement number, char 0 for an unused pair. */
	private byte[] sdi12Map = new byte[20];
	private final ModbusMeasurementMap modbusMap = new ModbusMeasurementMap(ModbusMeasurementMap.ITEM_COUNT);
	private final ModbusCommSettings commSettings = new ModbusCommSettings();

	public SerialSensorInterfaceStandIn(OutputStream out, int deviceType, String addresses) {
		this.out = out;
		this.deviceType = deviceType;
		int pair = 0;
		for (char address : addresses.toCharArray()) {
			bus.add(address);
			sensorInfo.put(address, address + "M!");
			sdi12Map[pair++] = (byte) address;
			sdi12Map[pair++] = 1;
		}
	}

	public static void main(String[] args) throws Exception {
		SerialSensorInterfaceStandIn standIn = new SerialSensorInterfaceStandIn(new FileOutputStream(FileDescriptor.out),
				args.length > 0 ? Integer.parseInt(args[0]) : 23, args.length > 1 ? args[1] : "01");
		Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}).scheduleWithFixedDelay(standIn::measurementCycle, 10, 10, TimeUnit.SECONDS);
		standIn.run(System.in);
	}

	/** Reads DLE frames until the input ends. */
	public void run(InputStream in) throws Exception {
		BaseStationStandIn.readDataLinkFrames(in, this::frame);
	}

	/** Body: type, packet number, data, checksum (XOR of all bytes is 0). Data frames are acknowledged and answered. */
	private synchronized void frame(byte[] body) throws Exception {
		int check = 0;
		for (byte b : body) {
			check ^= b;
		}
		if (body.length < 5 || check != 0 || (body[0] & 0xFF) != FRAME_DATA) {
			return;
		}
		DataLinkMessage dl = new DataLinkMessage(FRAME_DATA, body[1] & 0xFF, Arrays.copyOfRange(body, 2, body.length - 1));
		write(new DataLinkMessage(FRAME_ACK, dl.getPacketNumber()));
		// A repeated packet number is a resend whose ACK got lost: acknowledged, not handled again.
		if (dl.getPacketNumber() == lastPacket) {
			return;
		}
		lastPacket = dl.getPacketNumber();
		SerialSensorConfigurationMessage m = new SerialSensorConfigurationMessage(dl.getData());
		try {
			answer(m, m.getParamaterData());
		} catch (RuntimeException e) {
			reply(m.getProcessID(), CMD_ERROR_CFM);
		}
	}

	/** Answers a request on the process it came from. */
	private void answer(SerialSensorConfigurationMessage m, byte[] p) throws Exception {
		int process = m.getProcessID();
		switch (m.getCommandID()) {
		case CMD_CHECK_CONNECTION:
			reply(process, CMD_GENERAL_CFM);
			break;
		case CMD_GET_SW_VERSION:
			reply(process, CMD_SW_VERSION, "Stand-in 1.0".getBytes(StandardCharsets.ISO_8859_1));
			break;
		case CMD_SET_DEVICE_TYPE:
			deviceType = m.parameterDataToUINT8();
			// the reply is the one of CMD_GET_DEVICE_TYPE
		case CMD_GET_DEVICE_TYPE:
			reply(process, CMD_DEVICE_TYPE, new byte[] { (byte) deviceType });
			break;
		case CMD_GET_SENSOR_IDS_SDI12:
			StringBuilder ids = new StringBuilder();
			sensorInfo.keySet().forEach(ids::append);
			reply(process, CMD_SENSOR_IDS_SDI12, ids.toString().getBytes(StandardCharsets.ISO_8859_1));
			break;
		case CMD_GET_SENSOR_INFO_SDI12:
			String info = sensorInfo.get((char) m.parameterDataToUINT8());
			if (info == null) {
				reply(process, CMD_ERROR_CFM);
			} else {
				reply(process, CMD_SENSOR_INFO_SDI12, info.getBytes(StandardCharsets.ISO_8859_1));
			}
			break;
		case CMD_SET_SENSOR_INFO_SDI12:
			// The address, then the info up to its closing char 0
			String set = m.parameterDataToString(false);
			sensorInfo.put(set.charAt(0), set.substring(1));
			reply(process, CMD_GENERAL_CFM);
			break;
		case CMD_DELETE_SENSOR_INFO_SDI12:
			sensorInfo.clear();
			reply(process, CMD_GENERAL_CFM);
			break;
		case CMD_GET_MEASUREMENT_MAP_SDI12:
			reply(process, CMD_MAP_SDI12, sdi12Map);
			break;
		case CMD_SET_MEASUREMENT_MAP_SDI12:
			sdi12Map = p;
			reply(process, CMD_GENERAL_CFM);
			break;
		case CMD_BUS_REQUEST_SDI12:
			String response = busRequest(m.parameterDataToString(false));
			if (response == null) {
				reply(process, CMD_ERROR_CFM);
			} else {
				reply(process, CMD_BUS_RESPONSE, response.getBytes(StandardCharsets.ISO_8859_1));
			}
			break;
		case CMD_GET_MEASUREMENT_MAP_MODBUS:
			reply(process, CMD_MAP_MODBUS, modbusMap.getBytes());
			break;
		case CMD_SET_MEASUREMENT_MAP_MODBUS:
			modbusMap.parseFromBytes(p);
			reply(process, CMD_GENERAL_CFM);
			break;
		case CMD_GET_COMM_SETTINGS_MODBUS:
			reply(process, CMD_COMM_SETTINGS_MODBUS, commSettings.getBytes());
			break;
		case CMD_SET_COMM_SETTINGS_MODBUS:
			commSettings.parseFromBytes(p);
			reply(process, CMD_GENERAL_CFM);
			break;
		case CMD_BUS_LOGGING:
			logging = m.parameterDataToUINT8() != 0;
			reply(process, CMD_GENERAL_CFM);
			break;
		default:
			reply(process, CMD_ERROR_CFM);
		}
	}

	/**
	 * One SDI-12 command "a...!" on the bus, logged while bus logging is on. Returns the answer of
	 * the simulated sensor with address a ('?' asks any), or null when none answers.
	 */
	private String busRequest(String command) throws Exception {
		log("TX " + command);
		String answer = null;
		char a = command.charAt(0);
		String c = command.substring(1, command.length() - 1);
		if (a == '?' && !bus.isEmpty()) {
			a = bus.first();
		}
		if (!command.endsWith("!") || !bus.contains(a)) {
			answer = null;
		} else if (c.isEmpty()) {
			answer = "" + a;
		} else if (c.equals("I")) {
			// address, SDI-12 version 1.3, vendor (8), model (6), model version (3)
			answer = a + "13STANDIN SENSOR100";
		} else if (c.matches("[MC][1-9]?")) {
			// ready at once (000 seconds) with 2 values: temperature and relative humidity
			double t = System.currentTimeMillis() / 600000.0 * 2 * Math.PI;
			results.put(a, new double[] { 20 + (a - '0') % 10 + 2 * Math.sin(t), 50 + 10 * Math.cos(t) });
			answer = a + (c.startsWith("C") ? "00002" : "0002");
		} else if (c.matches("D[0-9]")) {
			double[] r = results.get(a);
			answer = r == null || !c.equals("D0") ? "" + a : String.format(Locale.ROOT, "%c%+.2f%+.1f", a, r[0], r[1]);
		}
		log(answer == null ? "RX (no answer)" : "RX " + answer);
		return answer;
	}

	/**
	 * While bus logging is on, the device measures every configured sensor with its sensor info
	 * and reads its values; a Modbus device polls its mapped channels, where no slave answers.
	 */
	private synchronized void measurementCycle() {
		try {
			if (logging && (deviceType == 22 || deviceType == 23)) {
				for (Map.Entry<Character, String> e : sensorInfo.entrySet()) {
					if (busRequest(e.getValue()) != null) {
						busRequest(e.getKey() + "D0!");
					}
				}
			} else if (logging) {
				for (ModbusMeasurementMap.Item item : modbusMap.getMappings()) {
					if (item.getAddress() != 0) {
						log("Modbus " + item.getAddress() + " " + ModbusMeasurementMap.Command.getCommand(item.getCommand()) + " " + item.getRegister() + ": no answer");
					}
				}
			}
		} catch (Exception e) {
			System.err.println("Measurement cycle failed: " + e);
		}
	}

	/** Bus log line, sent on process 0. */
	private void log(String text) throws Exception {
		if (logging) {
			reply(0, CMD_LOG_INFO, text.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private void reply(int process, int command, byte... parameters) throws Exception {
		SerialSensorConfigurationMessage m = new SerialSensorConfigurationMessage(command);
		m.setProcessID(process);
		m.setMessageParameterData(parameters, parameters.length);
		packet = (packet + 1) & 0xFF;
		write(new DataLinkMessage(FRAME_DATA, packet, m.getMessageData()));
	}

	private void write(DataLinkMessage dl) throws Exception {
		out.write(BaseStationStandIn.dataLinkFrame(dl));
		out.flush();
	}
}
