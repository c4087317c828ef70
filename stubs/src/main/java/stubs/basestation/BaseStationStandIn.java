// Stands in for a base station device (base CPU, radio and, when an SD folder is given, an I/O
// board with an SD card) reached over TCP/IP, for running the program without the hardware. It
// listens on 127.0.0.1 only, frames its messages like the device (DLE framing, ACK/NACK, packet
// numbers) and builds them with the project's own protocol classes. All state is kept in memory,
// apart from the SD card, which is the given folder: its files are served and the simulated
// sensors append their samples to the daily file DDMMYYYY.CSV in it.
// Start: BaseStationStandIn <port> <password> <sensors> [SD folder]
//   sensors: comma-separated addresses network.type.id (decimal), e.g. 1.1.101 is a temperature
//   sensor; the base takes the network of the first one. Type 6 (voltage) carries a linear
//   calibration parameter, type 12 (CO2/humidity/temperature) the single-point one.
// Type 138 in the sensor list (e.g. 1.138.32) is a range extender: a child device of the base,
// with its own settings, not a sensor. Options, before the arguments:
//   --range-extender  the device is a range extender host instead of a base
//   --test-tool       the device is the production/test tool
//   --unconfigured    the device has no configuration yet (network 0xFF, no password) and
//                     tells the connected program so, until it is given an address
// On port 708 (the program's default TCP/IP port) it also answers the program's UDP search for
// base stations, from 127.0.0.1.
package stubs.basestation;

import static nl.solvotra.wisensys.protocol.GeneralProtocol.*;
import static nl.solvotra.wisensys.protocol.WiSensysProtocol.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysRoutingEvent;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

public class BaseStationStandIn {
	/** Data-link frame types: data, acknowledge, negative acknowledge. */
	static final int FRAME_DATA = 1, FRAME_ACK = 64, FRAME_NACK = 65;
	static final int DLE = 0x10, STX = 0x02, ETX = 0x03;
	/** Characters of an SD file sent per read reply; keeps a frame well below 256 bytes. */
	static final int SD_CHUNK = 100;

	private int network;
	private final DeviceAddress base, radio, io;
	private final File sd;
	private final Map<Integer, int[]> baseSettings = new TreeMap<>(), ioSettings = new TreeMap<>();
	private final List<SimSensor> sensors = new ArrayList<>();
	private final List<long[]> events = new ArrayList<>(); // {source, severity, event, time}
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final Random random = new Random();
	private int port, nextHostID = 0x0010, rxFrames, nacks, connections, sensorMessages;
	private long rtcOffset;
	/** Radio registers by number, written and read through the radio CPU. */
	private final int[] radioRegisters = new int[256];
	private SimSensor pairing;
	private ServerSocket server;
	private final List<SimExtender> extenders = new ArrayList<>();
	private boolean configured = true;

	public BaseStationStandIn(int port, String password, String sensorList, File sdFolder) {
		String[] list = sensorList.split(",");
		this.port = port;
		this.network = Integer.parseInt(list[0].trim().split("\\.")[0]);
		this.base = new DeviceAddress(network, DEVTYPE_WS_BASE_CPU, 0x0010);
		this.radio = new DeviceAddress(network, DEVTYPE_WS_RADIO_CPU, 0x0010);
		this.sd = sdFolder;
		this.io = sdFolder == null ? null : new DeviceAddress(network, DEVTYPE_WS_IO_BOARD, 0x0010);
		for (String s : list) {
			String[] p = s.trim().split("\\.");
			sensors.add(new SimSensor(new DeviceAddress(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]))));
		}
		CRC32 crc = new CRC32();
		crc.update(password.getBytes());
		baseSettings.put(WIS_BASE_SETTING_UNIQUE_ID, text(String.format("%02d.000.%03d", network % 100, base.getDeviceID()), 16));
		baseSettings.put(WIS_BASE_SETTING_FRIENDLY_NAME, text("Stand-in base", 16));
		baseSettings.put(WIS_BASE_SETTING_RANGE_TIME_OUT, bytes(900, 2));
		baseSettings.put(WIS_BASE_SETTING_PASSWORD_READ_ONLY, bytes(0, 4));
		baseSettings.put(WIS_BASE_SETTING_PASSWORD_ADMINISTRATOR, bytes((int) crc.getValue(), 4));
		baseSettings.put(WIS_BASE_SETTING_DEFAULT_GATEWAY, base.getDeviceAddressExtended().getByteArrayLSB());
		baseSettings.put(WIS_BASE_SETTING_ROOT_BASESTATION, base.getDeviceAddressExtended().getByteArrayLSB());
		ioSettings.put(WIS_IO_BOARD_SETTING_IP_USE_DHCP, bytes(1, 1));
		ioSettings.put(WIS_IO_BOARD_SETTING_IP_DEVICE_NAME, text("Stand-in I/O", 16));
		event(WIS_SOURCE_GENERAL_DEVICE, WIS_EVENT_DEVICE_NORMAL_STARTUP);
		if (sd != null) {
			event(WIS_SOURCE_IOBOARD_SD_CARD, WIS_EVENT_SD_CARD_INITIALISED);
		}
		for (SimSensor s : new ArrayList<>(sensors)) {
			if (s.address.getDeviceType() == DEVTYPE_WS_RANGE_EXTENDER) {
				sensors.remove(s);
				extenders.add(new SimExtender(s.address, s.address));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		List<String> options = new ArrayList<>(Arrays.asList(args));
		options.removeIf(a -> !a.startsWith("--"));
		args = Arrays.stream(args).filter(a -> !a.startsWith("--")).toArray(String[]::new);
		if (args.length < 3) {
			System.err.println("usage: BaseStationStandIn [--range-extender|--test-tool] [--unconfigured] <port> <password> <sensors network.type.id,...> [SD folder]");
			System.exit(1);
		}
		BaseStationStandIn standIn = new BaseStationStandIn(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? new File(args[3]) : null);
		standIn.kind(options.contains("--range-extender") ? DEVTYPE_WS_RANGE_EXTENDER : options.contains("--test-tool") ? DEVTYPE_WS_TEST_TOOL
				: DEVTYPE_WS_BASE_CPU, options.contains("--unconfigured"));
		standIn.start();
		if (standIn.getPort() == 708) {
			standIn.answerSearch();
		}
		System.out.println("Base station stand-in on 127.0.0.1:" + standIn.getPort() + ", base " + standIn.base + ", sensors " + standIn.sensors);
	}

	/** Binds 127.0.0.1 (port 0 picks a free one) and starts accepting and the sensor clock. */
	public void start() throws Exception {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Session s = new Session(server.accept());
					sessions.add(s);
					new Thread(s::run, "STANDIN-SESSION").start();
				} catch (Exception e) {
					// closed by stop()
				}
			}
		}, "STANDIN-ACCEPT");
		accept.start();
		timer.scheduleWithFixedDelay(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	public int getPort() {
		return port;
	}

	public void stop() throws Exception {
		timer.shutdownNow();
		server.close();
		for (Session s : sessions) {
			s.socket.close();
		}
	}

	/**
	 * Makes the device a range extender host or the test tool (device type) instead of a base;
	 * unconfigured, it is on network 0xFF without a password or root and tells every connection
	 * so every three seconds until it is given an address.
	 */
	public synchronized void kind(int type, boolean unconfigured) {
		base.setDeviceType(type);
		configured = !unconfigured;
		if (type != DEVTYPE_WS_BASE_CPU) {
			sensors.clear();
			baseSettings.put(WIS_BASE_SETTING_FRIENDLY_NAME, text(type == DEVTYPE_WS_TEST_TOOL ? "Stand-in tool" : "Stand-in extender", 16));
		}
		if (unconfigured) {
			network = 0xFF;
			base.setNetworkID(network);
			radio.setNetworkID(network);
			if (io != null) {
				io.setNetworkID(network);
			}
			baseSettings.put(WIS_BASE_SETTING_PASSWORD_ADMINISTRATOR, bytes(0, 4));
			baseSettings.put(WIS_BASE_SETTING_DEFAULT_GATEWAY, new int[baseSettings.get(WIS_BASE_SETTING_DEFAULT_GATEWAY).length]);
			baseSettings.put(WIS_BASE_SETTING_ROOT_BASESTATION, new int[baseSettings.get(WIS_BASE_SETTING_ROOT_BASESTATION).length]);
			timer.scheduleWithFixedDelay(this::noConfig, 3, 3, TimeUnit.SECONDS);
		}
	}

	/** The no-config indication to the anonymous host address of each connection. */
	private synchronized void noConfig() {
		for (Session s : sessions) {
			if (!configured) {
				s.send(message(base, new DeviceAddress(0xFF, DEVTYPE_SENSOR_HOST, 0xFFF0), WIS_NO_CONFIG_IND));
			}
		}
	}

	/** Without configuration: takes the network and ID of the address given (the wizards). */
	private void setAddress(Session s, WiSensysMessage m) {
		WiSensysParameter a = m.getParameterByID(WIS_IEI_ADDRESS_SHORT);
		if (a == null) {
			s.send(error(m, base, WIS_PAR_ERROR_MISSING_PARAMETERS));
			return;
		}
		s.send(confirm(m, base));
		network = a.getParameterDataDeviceAddress().getNetworkID();
		base.setDeviceAddress(network, base.getDeviceType(), a.getParameterDataDeviceAddress().getDeviceID());
		radio.setNetworkID(network);
		if (io != null) {
			io.setNetworkID(network);
		}
		configured = true;
		System.out.println("Address " + base + " taken");
	}

	/**
	 * Answers the program's UDP search (BasestationDetector), which goes to the broadcast address of
	 * each interface, on port 708: WISENSYSBASE:name:network. The answer goes out from 127.0.0.1,
	 * so it reaches this machine only and names 127.0.0.1 as the base's address.
	 */
	public void answerSearch() throws Exception {
		java.net.DatagramSocket udp = new java.net.DatagramSocket(708), answers = new java.net.DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread search = new Thread(() -> {
			byte[] buffer = new byte[64];
			while (!server.isClosed()) {
				try {
					java.net.DatagramPacket request = new java.net.DatagramPacket(buffer, buffer.length);
					udp.receive(request);
					if (new String(buffer, 0, request.getLength(), StandardCharsets.US_ASCII).startsWith("WISENSYSBASE:PING")) {
						String answer;
						synchronized (this) {
							answer = "WISENSYSBASE:" + p(0, baseSettings.get(WIS_BASE_SETTING_FRIENDLY_NAME)).getParameterDataString() + ":" + network;
						}
						byte[] data = answer.getBytes(StandardCharsets.US_ASCII);
						answers.send(new java.net.DatagramPacket(data, data.length, request.getSocketAddress()));
						System.out.println("Search from " + request.getSocketAddress() + " answered");
					}
				} catch (Exception e) {
					System.err.println("Search: " + e.getMessage());
				}
			}
		}, "STANDIN-SEARCH");
		search.setDaemon(true);
		search.start();
	}

	/** Takes the body of a received data-link frame. */
	public interface FrameBody {
		void accept(byte[] body) throws Exception;
	}

	/** Reads DLE frames until the input ends and hands each body (0x10 no longer doubled) on. */
	public static void readDataLinkFrames(InputStream in, FrameBody handler) throws Exception {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		boolean escape = false, inFrame = false;
		for (int b = in.read(); b >= 0; b = in.read()) {
			if (escape) {
				escape = false;
				if (b == STX || b == ETX) {
					if (b == ETX && inFrame) {
						handler.accept(frame.toByteArray());
					}
					inFrame = b == STX;
					frame.reset();
					continue;
				}
			} else if (b == DLE) {
				escape = true;
				continue;
			}
			if (inFrame && frame.size() < DataLinkMessage.DLE_MAX_PACKET_LEN) {
				frame.write(b);
			}
		}
	}

	/** DLE STX, body (command, packet number, data, XOR check) with every 0x10 doubled, DLE ETX. */
	public static byte[] dataLinkFrame(DataLinkMessage dl) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		byte[] data = dl.getData();
		byte[] body = new byte[data.length + 3];
		body[0] = (byte) dl.getCommand();
		body[1] = (byte) dl.getPacketNumber();
		System.arraycopy(data, 0, body, 2, data.length);
		for (int i = 0; i < body.length - 1; i++) {
			body[body.length - 1] ^= body[i];
		}
		frame.write(DLE);
		frame.write(STX);
		for (byte b : body) {
			if (b == DLE) {
				frame.write(DLE);
			}
			frame.write(b);
		}
		frame.write(DLE);
		frame.write(ETX);
		return frame.toByteArray();
	}

	// ---- messages --------------------------------------------------------------------------

	static WiSensysParameter p(int id, int value, int length) {
		return new WiSensysParameter(id, value, length);
	}

	static WiSensysParameter p(int id, int[] data) {
		return new WiSensysParameter(id, data, data.length);
	}

	static WiSensysMessage message(DeviceAddress from, DeviceAddress to, int command, WiSensysParameter... parameters) {
		WiSensysMessage m = new WiSensysMessage();
		m.setCommandID(command);
		m.setSourceDeviceAddress(from);
		m.setDestinationDeviceAddress(to);
		for (WiSensysParameter p : parameters) {
			m.setParameter(p);
		}
		return m;
	}

	static WiSensysMessage reply(WiSensysMessage request, DeviceAddress from, int command, WiSensysParameter... parameters) {
		return message(from, request.getSourceDeviceAddress(), command, parameters);
	}

	/** Error confirm: the request's command and an error code (WIS_PAR_ERROR_*). */
	static WiSensysMessage error(WiSensysMessage request, DeviceAddress from, int code) {
		return reply(request, from, WIS_ERROR_CFM, p(WIS_IEI_COMMAND_ID, request.getCommandID(), 1), p(WIS_IEI_ERROR, code, 1));
	}

	static WiSensysMessage confirm(WiSensysMessage request, DeviceAddress from) {
		return reply(request, from, WIS_GENERAL_CFM, p(WIS_IEI_COMMAND_ID, request.getCommandID(), 1), p(WIS_IEI_ERROR, WIS_PAR_ERROR_NO_ERROR, 1));
	}

	/** The parameter, or an exception answered with "missing parameters". */
	static WiSensysParameter get(WiSensysMessage m, int id) {
		WiSensysParameter p = m.getParameterByID(id);
		if (p == null) {
			throw new IllegalArgumentException("missing parameter " + Integer.toHexString(id));
		}
		return p;
	}

	static int[] bytes(int value, int length) {
		return p(0, value, length).getParameterData();
	}

	static int[] text(String s, int length) {
		return new WiSensysParameter(0, s, length).getParameterData();
	}

	static int intOf(int[] data) {
		return p(0, data).getParameterData32BitUnsigned();
	}

	/** Date [day, month, year low, year high] and time [hour, minute, second] parameters. */
	static WiSensysParameter[] dateTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int year = c.get(Calendar.YEAR);
		return new WiSensysParameter[] {
				p(WIS_IEI_DATE, new int[] { c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, year & 0xFF, year >> 8 }),
				p(WIS_IEI_TIME, new int[] { c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) }) };
	}

	private void event(int source, int event) {
		events.add(new long[] { source, WIS_SEVERITY_INFO, event, System.currentTimeMillis() });
	}

	/** Handles one request of a session; runs under the stand-in's lock. */
	private void handle(Session s, WiSensysMessage m) {
		int command = m.getCommandID();
		DeviceAddress src = m.getSourceDeviceAddress();
		int type = m.getDestinationDeviceAddress().getDeviceType();
		DeviceAddress from = type == DEVTYPE_WS_RADIO_CPU ? radio : type == DEVTYPE_WS_IO_BOARD && io != null ? io : base;

		// Confirms, heartbeats and resets need no answer beyond the data-link ACK.
		if (command == WIS_ERROR_CFM || command == WIS_GENERAL_CFM || command == WIS_HEARTBEAT_IND || command == WIS_RESET_REQ) {
			return;
		}
		if (type == DEVTYPE_WS_IO_BOARD && io == null) {
			s.send(error(m, base, WIS_PAR_ERROR_DESTINATION_NOT_REACHABLE));
			return;
		}
		if (command == WIS_POLL_REQ) {
			s.send(confirm(m, from));
			return;
		}
		if (command == WIS_NO_CONFIG_IND) {
			s.offerAddress(src);
			return;
		}
		if (command == WIS_SET_ADDRESS_REQ && !configured) {
			setAddress(s, m);
			return;
		}
		// The program addresses a test tool from host (network, 0x84, 1) without asking for an address.
		if (base.getDeviceType() == DEVTYPE_WS_TEST_TOOL && s.host == null) {
			s.host = new DeviceAddress(src.getNetworkID(), src.getDeviceType(), src.getDeviceID() & DEVICE_ID_MASK_NO_PROCESS_ID);
		}
		// Everything else only from the host address this session was given.
		DeviceAddress host = s.host;
		if (host == null || src.getNetworkID() != host.getNetworkID() || src.getDeviceType() != host.getDeviceType()
				|| (src.getDeviceID() & DEVICE_ID_MASK_NO_PROCESS_ID) != host.getDeviceID()) {
			s.send(error(m, from, WIS_PAR_ERROR_COMMAND_NOT_ALLOWED));
			return;
		}
		WiSensysMessage r;
		try {
			r = from == io ? ioBoard(s, m) : from == radio ? radio(s, m) : base(s, m);
		} catch (IllegalArgumentException e) {
			r = error(m, from, WIS_PAR_ERROR_MISSING_PARAMETERS);
		}
		if (r != null) {
			s.send(r);
		}
	}

	/** Requests every device answers: identity, settings, events and statistics. */
	private WiSensysMessage general(Session s, WiSensysMessage m, DeviceAddress from, Map<Integer, int[]> settings) {
		String name = from == base ? "BASE" : from == radio ? "RADIO" : "IO";
		switch (m.getCommandID()) {
		case WIS_GET_VERSION_REQ:
			return reply(m, from, WIS_GET_VERSION_CFM, new WiSensysParameter(WIS_IEI_SOFTWARE_VERSION, "STANDIN 1.0", 11));
		case WIS_GET_PRODUCT_ID_REQ:
			return reply(m, from, WIS_GET_PRODUCT_ID_CFM, new WiSensysParameter(WIS_IEI_PRODUCT_ID, "STANDIN-" + name, 8 + name.length()));
		case WIS_GET_STATISTICS_REQ:
			return reply(m, from, WIS_GET_STATISTICS_CFM, p(WIS_STAT_IEI_RAD_PACKET_OK, rxFrames, 4), p(WIS_STAT_IEI_RAD_PACKET_INVAL_CRC, nacks, 4),
					p(WIS_STAT_IEI_BASE_CONN_NOOFCONNECTIONS, connections, 4), p(WIS_STAT_IEI_BASE_NWKR_SENSOR_DEVICES, sensors.size(), 4),
					p(WIS_STAT_IEI_BASE_SYNC_SENSMSG_SEND_SUCCESS, sensorMessages, 4), p(WIS_IEI_MORE, 0, 1));
		case WIS_CLEAR_STATISTICS_REQ:
			if (s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
				return error(m, from, WIS_PAR_ERROR_NO_ACCESS);
			}
			rxFrames = nacks = connections = sensorMessages = 0;
			return confirm(m, from);
		case WIS_GET_EVENT_REQ:
			s.eventIndex = get(m, WIS_IEI_RESTART).getParameterValueBoolean() ? 0 : s.eventIndex;
			if (s.eventIndex >= events.size()) {
				return reply(m, from, WIS_GET_EVENT_CFM, p(WIS_IEI_MORE, 0, 1));
			}
			long[] e = events.get(s.eventIndex++);
			WiSensysParameter[] when = dateTime(e[3]);
			return reply(m, from, WIS_GET_EVENT_CFM, p(WIS_IEI_ID, s.eventIndex - 1, 1), p(WIS_IEI_SOURCE_ID, (int) e[0], 2),
					p(WIS_IEI_SEVERITY, (int) e[1], 1), p(WIS_IEI_EVENT_ID, (int) e[2], 2), when[0], when[1],
					p(WIS_IEI_MORE, s.eventIndex < events.size() ? 1 : 0, 1));
		case WIS_CLEAR_EVENT_LOG_REQ:
			if (s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
				return error(m, from, WIS_PAR_ERROR_NO_ACCESS);
			}
			events.clear();
			event(WIS_SOURCE_EVENT_LOG, WIS_EVENT_EVENT_LOG_CLEARED);
			return confirm(m, from);
		default:
			break;
		}
		if (settings == null) {
			return error(m, from, WIS_PAR_ERROR_COMMAND_NOT_SUPPORTED);
		}
		switch (m.getCommandID()) {
		case WIS_GET_NO_OF_SETTINGS_REQ:
			return reply(m, from, WIS_GET_NO_OF_SETTINGS_CFM, p(WIS_IEI_SETTING_NUM, settings.size(), 1));
		case WIS_GET_SETTING_NO_REQ:
			int index = get(m, WIS_IEI_SETTING_NUM).getParameterData8BitUnsigned();
			if (index >= settings.size()) {
				return error(m, from, WIS_PAR_ERROR_INVALID_PARAMETER);
			}
			int id = new ArrayList<>(settings.keySet()).get(index);
			return reply(m, from, WIS_GET_SETTING_NO_CFM, p(WIS_IEI_SETTING_NUM, index, 1), p(WIS_IEI_SETTING_ID, id, 2),
					p(WIS_IEI_SETTING_DATA, settings.get(id)));
		case WIS_GET_SETTING_REQ:
		case WIS_SET_SETTING_REQ:
			id = get(m, WIS_IEI_SETTING_ID).getParameterData16BitUnsigned();
			if (!settings.containsKey(id)) {
				return error(m, from, WIS_PAR_ERROR_NOT_FOUND);
			}
			if (m.getCommandID() == WIS_GET_SETTING_REQ) {
				return reply(m, from, WIS_GET_SETTING_CFM, p(WIS_IEI_SETTING_ID, id, 2), p(WIS_IEI_SETTING_DATA, settings.get(id)));
			}
			if (s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
				return error(m, from, WIS_PAR_ERROR_NO_ACCESS);
			}
			settings.put(id, get(m, WIS_IEI_SETTING_DATA).getParameterData().clone());
			return confirm(m, from);
		default:
			return error(m, from, WIS_PAR_ERROR_COMMAND_NOT_SUPPORTED);
		}
	}

	private SimSensor sensor(WiSensysMessage m) {
		DeviceAddress a = get(m, WIS_IEI_ADDRESS_SHORT).getParameterDataDeviceAddress();
		for (SimSensor s : sensors) {
			if (s.address.isSame(a)) {
				return s;
			}
		}
		return pairing != null && pairing.address.isSame(a) ? pairing : null;
	}

	/** Base CPU requests: login, sensors and their parameters, pairing. */
	private WiSensysMessage base(Session s, WiSensysMessage m) {
		int command = m.getCommandID();
		SimSensor sensor = null;
		// A range extender host or the test tool has no sensors: only the login of the base.
		if (base.getDeviceType() != DEVTYPE_WS_BASE_CPU && command != WIS_BASE_LOGIN_REQ && command != WIS_BASE_LOGOUT_REQ
				&& command != WIS_BASE_GET_CURRENT_ACCESS_LEVEL_REQ) {
			return general(s, m, base, baseSettings);
		}
		WiSensysParameter child = m.getParameterByID(WIS_IEI_ADDRESS_SHORT);
		if (child != null && child.getParameterDataDeviceAddress().getDeviceType() == DEVTYPE_WS_RANGE_EXTENDER) {
			return extenderRequest(s, m, child.getParameterDataDeviceAddress());
		}
		switch (command) {
		case WIS_BASE_LOGIN_REQ:
			int level = get(m, WIS_IEI_ACCESS_LEVEL).getParameterData8BitUnsigned();
			int crc = get(m, WIS_IEI_PASSWORD).getParameterData32BitUnsigned();
			int readOnly = intOf(baseSettings.get(WIS_BASE_SETTING_PASSWORD_READ_ONLY));
			boolean ok = level == WIS_PAR_ACCESS_LEVEL_READ_ONLY ? readOnly == 0 || readOnly == crc
					: level == WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR && crc == intOf(baseSettings.get(WIS_BASE_SETTING_PASSWORD_ADMINISTRATOR));
			System.out.println("Login level " + level + " from " + s.host + (ok ? " accepted" : " refused"));
			if (!ok) {
				return error(m, base, level > WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR ? WIS_PAR_ERROR_NO_ACCESS : WIS_PAR_ERROR_INVALID_PASSWORD);
			}
			s.level = level;
			s.loggedIn = true;
			return confirm(m, base);
		case WIS_BASE_LOGOUT_REQ:
			s.send(confirm(m, base));
			s.host = null;
			s.loggedIn = false;
			s.level = WIS_PAR_ACCESS_LEVEL_READ_ONLY;
			return null;
		case WIS_BASE_GET_CURRENT_ACCESS_LEVEL_REQ:
			return reply(m, base, WIS_BASE_GET_CURRENT_ACCESS_LEVEL_CFM, p(WIS_IEI_ACCESS_LEVEL, s.level, 1));
		case WIS_BASE_GET_CAPABILITIES_REQ:
			return reply(m, base, WIS_BASE_GET_CAPABILITIES_CFM, p(WIS_IEI_CAPABILITIES, WIS_BASE_CAP_FLAG_EXTENDER | WIS_BASE_CAP_FLAG_EXTENDER_UNIQUE, 2));
		case WIS_BASE_GET_NUMBER_OF_CHILDDEVS_REQ:
			return reply(m, base, WIS_BASE_GET_NUMBER_OF_CHILDDEVS_CFM, p(WIS_IEI_SENSOR_NUM, extenders.size(), 2));
		case WIS_BASE_GET_CHILDDEV_NUMBER:
			int number = get(m, WIS_IEI_SENSOR_NUM).getParameterData16BitUnsigned();
			if (number >= extenders.size()) {
				return error(m, base, WIS_PAR_ERROR_INVALID_PARAMETER);
			}
			return reply(m, base, WIS_BASE_GET_CHILDDEV_NUMBER_CFM, p(WIS_IEI_SENSOR_NUM, number, 2), new WiSensysParameter(extenders.get(number).address));
		case WIS_BASE_GET_NUM_OF_SENSORS_REQ:
			return reply(m, base, WIS_BASE_GET_NUM_OF_SENSORS_CFM, p(WIS_IEI_SENSOR_NUM, sensors.size(), 2));
		case WIS_BASE_GET_SENSOR_NUM_REQ:
			int index = get(m, WIS_IEI_SENSOR_NUM).getParameterData16BitUnsigned();
			if (index >= sensors.size()) {
				return error(m, base, WIS_PAR_ERROR_INVALID_PARAMETER);
			}
			return reply(m, base, WIS_BASE_GET_SENSOR_NUM_CFM, p(WIS_IEI_SENSOR_NUM, index, 2), new WiSensysParameter(sensors.get(index).address));
		case WIS_BASE_ENTER_PAIRMODE_REQ:
			if (s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
				return error(m, base, WIS_PAR_ERROR_NO_ACCESS);
			}
			// A new temperature sensor shows up two seconds later.
			pairing = new SimSensor(new DeviceAddress(network, DEVTYPE_SENSOR_TEMPERATURE, 0));
			timer.schedule(() -> {
				synchronized (this) {
					if (pairing != null && s.host != null) {
						s.send(message(base, s.host, WIS_BASE_FOUND_NEW_SENSOR_IND, new WiSensysParameter(pairing.address)));
					}
				}
			}, 2, TimeUnit.SECONDS);
			return confirm(m, base);
		case WIS_BASE_EXIT_PAIR_MODE_REQ:
			pairing = null;
			s.send(confirm(m, base));
			return reply(m, base, WIS_BASE_EXIT_PAIR_MODE_IND, p(WIS_IEI_EXIT_PAIRING_REASON, WIS_EXITPAIR_OAMP_REQUEST, 1));
		case WIS_BASE_ADD_SENSOR_REQ:
		case WIS_BASE_CREATE_SENSOR_REQ:
		case WIS_BASE_REMOVE_SENSOR_REQ:
			if (s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
				return error(m, base, WIS_PAR_ERROR_NO_ACCESS);
			}
			sensor = sensor(m);
			if (command == WIS_BASE_REMOVE_SENSOR_REQ) {
				if (sensor == null || !sensors.remove(sensor)) {
					return error(m, base, WIS_PAR_ERROR_NOT_FOUND);
				}
				return confirm(m, base);
			}
			if (sensor != null && sensor != pairing) {
				return error(m, base, WIS_PAR_ERROR_ALREADY_EXISTS);
			}
			DeviceAddress a = get(m, WIS_IEI_ADDRESS_SHORT).getParameterDataDeviceAddress();
			SimSensor added = new SimSensor(a);
			if (command == WIS_BASE_ADD_SENSOR_REQ && pairing != null) {
				added.parameters.putAll(pairing.parameters);
			}
			sensors.add(added);
			s.send(confirm(m, base));
			// Once attached, the base tells its route: parent changed to the base (ProcGeneral).
			timer.schedule(() -> {
				synchronized (this) {
					if (s.host != null && sensors.contains(added)) {
						s.send(message(base, s.host, WIS_BASE_ROUTING_CHANGED_IND, new WiSensysParameter(added.address),
								new WiSensysParameter(WIS_IEI_ADDRESS_SECOND_SHORT, base), p(WIS_IEI_ROUTING_EVENT, WiSensysRoutingEvent.PARENT_CHANGED.value, 1)));
					}
				}
			}, 3, TimeUnit.SECONDS);
			if (command == WIS_BASE_CREATE_SENSOR_REQ) {
				return null;
			}
			pairing = null;
			return reply(m, base, WIS_BASE_EXIT_PAIR_MODE_IND, p(WIS_IEI_EXIT_PAIRING_REASON, WIS_EXITPAIR_SENSOR_PAIRED, 1));
		case WIS_BASE_CREATE_DEVICE_UNIQUEID_REQ:
			return createUnique(s, m);
		case WIS_BASE_GET_NUM_OF_SENSOR_SETTINGS_REQ:
		case WIS_BASE_GET_SENSOR_SETTING_NUM_REQ:
		case WIS_BASE_GET_SENSOR_SETTING_REQ:
		case WIS_BASE_SET_SENSOR_SETTING_REQ:
		case WIS_BASE_GET_SENSOR_STATE_REQ:
		case WIS_BASE_GET_DEVICEPARENT_REQ:
		case WIS_BASE_CREATE_SENSOR_SETTING_REQ:
		case WIS_BASE_GET_DEVICEUNIQUEID_REQ:
			sensor = sensor(m);
			return sensor == null ? error(m, base, WIS_PAR_ERROR_NOT_FOUND) : sensorRequest(s, m, sensor);
		default:
			return general(s, m, base, baseSettings);
		}
	}

	/** Requests about one sensor: its parameters, state and parent. */
	private WiSensysMessage sensorRequest(Session s, WiSensysMessage m, SimSensor sensor) {
		int command = m.getCommandID();
		WiSensysParameter address = new WiSensysParameter(sensor.address);
		switch (command) {
		case WIS_BASE_GET_NUM_OF_SENSOR_SETTINGS_REQ:
			return reply(m, base, WIS_BASE_GET_NUM_OF_SENSOR_SETTINGS_CFM, address, p(WIS_IEI_SETTING_NUM, sensor.parameters.size(), 1));
		case WIS_BASE_GET_SENSOR_SETTING_NUM_REQ:
			int index = get(m, WIS_IEI_SETTING_NUM).getParameterData8BitUnsigned();
			if (index >= sensor.parameters.size()) {
				return error(m, base, WIS_PAR_ERROR_INVALID_PARAMETER);
			}
			int id = new ArrayList<>(sensor.parameters.keySet()).get(index);
			return reply(m, base, WIS_BASE_GET_SENSOR_SETTING_NUM_CFM, address, p(WIS_IEI_SETTING_NUM, index, 1), p(WIS_IEI_SETTING_ID, id, 2),
					p(WIS_IEI_SETTING_DATA, sensor.parameters.get(id)), p(WIS_IEI_SETTING_FLAGS, 0, 1));
		case WIS_BASE_GET_SENSOR_SETTING_REQ:
		case WIS_BASE_SET_SENSOR_SETTING_REQ:
			id = get(m, WIS_IEI_SETTING_ID).getParameterData16BitUnsigned();
			if (!sensor.parameters.containsKey(id)) {
				return error(m, base, WIS_PAR_ERROR_NOT_FOUND);
			}
			if (command == WIS_BASE_GET_SENSOR_SETTING_REQ) {
				return reply(m, base, WIS_BASE_GET_SENSOR_SETTING_CFM, address, p(WIS_IEI_SETTING_ID, id, 2),
						p(WIS_IEI_SETTING_DATA, sensor.parameters.get(id)), p(WIS_IEI_SETTING_FLAGS, 0, 1));
			}
			if (s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
				return error(m, base, WIS_PAR_ERROR_NO_ACCESS);
			}
			sensor.parameters.put(id, get(m, WIS_IEI_SETTING_DATA).getParameterData().clone());
			return confirm(m, base);
		case WIS_BASE_GET_SENSOR_STATE_REQ:
			// The state flag set means out of range (DialogSensorState); the simulated sensors are in range.
			return reply(m, base, WIS_BASE_GET_SENSOR_STATE_CFM, address, p(WIS_IEI_SENSOR_BROADCAST, sensor == pairing ? 1 : 0, 1),
					p(WIS_IEI_SENSOR_STATE, 0, 1));
		case WIS_BASE_GET_DEVICEPARENT_REQ:
			return reply(m, base, WIS_BASE_GET_DEVICEPARENT_CFM, address, new WiSensysParameter(WIS_IEI_ADDRESS_SECOND_SHORT, base));
		case WIS_BASE_CREATE_SENSOR_SETTING_REQ:
			// A restore (WCFBackupHelper) gives a re-created sensor each of its backed-up settings.
			if (s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
				return error(m, base, WIS_PAR_ERROR_NO_ACCESS);
			}
			sensor.parameters.put(get(m, WIS_IEI_SETTING_ID).getParameterData16BitUnsigned(), get(m, WIS_IEI_SETTING_DATA).getParameterData().clone());
			return confirm(m, base);
		case WIS_BASE_GET_DEVICEUNIQUEID_REQ:
			if (sensor.unique == null) {
				return error(m, base, WIS_PAR_ERROR_COMMAND_NOT_SUPPORTED);
			}
			return reply(m, base, WIS_BASE_GET_DEVICEUNIQUEID_CFM, address, new WiSensysParameter(WIS_IEI_DEVICEUNIQUEID, sensor.unique),
					p(WIS_IEI_DEVICEUNIQUESTATE, sensor.uniqueState, 1));
		default:
			return error(m, base, WIS_PAR_ERROR_COMMAND_NOT_SUPPORTED);
		}
	}

	/**
	 * Automatic pairing (the add-sensor wizard, UpdateBaseStep): the sensor is added under the
	 * address the wizard gives, with device type 123 until it is detected. Ten seconds later it
	 * is found as a temperature sensor: it takes that type, starts sending and the base reports
	 * its new address and state (ProcGeneral's unique-ID state indication).
	 */
	private WiSensysMessage createUnique(Session s, WiSensysMessage m) {
		if (s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
			return error(m, base, WIS_PAR_ERROR_NO_ACCESS);
		}
		DeviceAddress a = get(m, WIS_IEI_ADDRESS_SHORT).getParameterDataDeviceAddress();
		for (SimSensor known : sensors) {
			// A device ID is taken whatever the type (as GetGuiStep checks it).
			if (known.address.getNetworkID() == a.getNetworkID() && known.address.getDeviceID() == a.getDeviceID()) {
				return reply(m, base, WIS_BASE_CREATE_DEVICE_UNIQUEID_CFM, p(WIS_IEI_ERROR, WIS_PAR_ERROR_ALREADY_EXISTS, 1));
			}
		}
		SimSensor added = new SimSensor(a);
		added.unique = get(m, WIS_IEI_DEVICEUNIQUEID).getParameterDataDeviceAddress();
		added.uniqueState = DeviceUniqueStatus.NOT_DETECTED.getValue();
		added.next = Long.MAX_VALUE;
		sensors.add(added);
		timer.schedule(() -> {
			synchronized (this) {
				added.address.setDeviceType(DEVTYPE_SENSOR_TEMPERATURE);
				added.uniqueState = DeviceUniqueStatus.SYNCHRONIZED.getValue();
				added.next = 0;
				for (Session session : sessions) {
					if (session.host != null) {
						session.send(message(base, session.host, WIS_BASE_DEVICE_UNIQUEID_STATE_CHANGED_IND, new WiSensysParameter(added.address),
								p(WIS_IEI_DEVICEUNIQUESTATE, added.uniqueState, 1)));
					}
				}
			}
		}, 10, TimeUnit.SECONDS);
		return reply(m, base, WIS_BASE_CREATE_DEVICE_UNIQUEID_CFM, p(WIS_IEI_ERROR, WIS_PAR_ERROR_NO_ERROR, 1));
	}

	/** Radio CPU requests: its registers (DialogRadioRegisters), kept as written. */
	private WiSensysMessage radio(Session s, WiSensysMessage m) {
		switch (m.getCommandID()) {
		case WIS_RADIO_GET_RADIO_REGISTER_REQ:
			int register = get(m, WIS_IEI_RADIO_REGISTER).getParameterData8BitUnsigned();
			return reply(m, radio, WIS_RADIO_GET_RADIO_REGISTER_CFM, p(WIS_IEI_RADIO_REG_VALUE, new int[] { register, radioRegisters[register] }));
		case WIS_RADIO_SET_RADIO_REGISTER_REQ:
			int[] set = get(m, WIS_IEI_RADIO_REG_VALUE).getParameterData();
			radioRegisters[set[0] & 0xFF] = set[1] & 0xFF;
			return confirm(m, radio);
		default:
			return general(s, m, radio, null);
		}
	}

	/**
	 * Requests about a range extender child (type 138): created with its unique ID (add range
	 * extender wizard) or plainly (range extender wizard), its settings created, read and written,
	 * its unique ID and state, removed.
	 */
	private WiSensysMessage extenderRequest(Session s, WiSensysMessage m, DeviceAddress a) {
		int command = m.getCommandID();
		SimExtender extender = null;
		for (SimExtender e : extenders) {
			extender = e.address.isSame(a) ? e : extender;
		}
		boolean write = command == WIS_BASE_CREATE_DEVICE_UNIQUEID_REQ || command == WIS_BASE_CREATE_DEVICE_REQ || command == WIS_BASE_REMOVE_SENSOR_REQ
				|| command == WIS_BASE_CREATE_DEVICE_SETTING_REQ || command == WIS_BASE_CREATE_DEVICESETTING_WITH_RESULT_REQ;
		if (write && s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
			return error(m, base, WIS_PAR_ERROR_NO_ACCESS);
		}
		if (command == WIS_BASE_CREATE_DEVICE_UNIQUEID_REQ || command == WIS_BASE_CREATE_DEVICE_REQ) {
			if (extender == null) {
				DeviceAddress unique = command == WIS_BASE_CREATE_DEVICE_REQ ? a : get(m, WIS_IEI_DEVICEUNIQUEID).getParameterDataDeviceAddress();
				extenders.add(new SimExtender(a, unique));
			}
			int result = extender == null ? WIS_PAR_ERROR_NO_ERROR : WIS_PAR_ERROR_ALREADY_EXISTS;
			return command == WIS_BASE_CREATE_DEVICE_REQ ? (extender == null ? confirm(m, base) : error(m, base, result))
					: reply(m, base, WIS_BASE_CREATE_DEVICE_UNIQUEID_CFM, new WiSensysParameter(a), p(WIS_IEI_ERROR, result, 1));
		}
		if (extender == null) {
			return error(m, base, WIS_PAR_ERROR_NOT_FOUND);
		}
		WiSensysParameter address = new WiSensysParameter(extender.address);
		switch (command) {
		case WIS_BASE_REMOVE_SENSOR_REQ:
			extenders.remove(extender);
			return confirm(m, base);
		case WIS_BASE_CREATE_DEVICE_SETTING_REQ:
		case WIS_BASE_CREATE_DEVICESETTING_WITH_RESULT_REQ:
			extender.parameters.put(get(m, WIS_IEI_SETTING_ID).getParameterData16BitUnsigned(), get(m, WIS_IEI_SETTING_DATA).getParameterData().clone());
			return command == WIS_BASE_CREATE_DEVICE_SETTING_REQ ? confirm(m, base)
					: reply(m, base, WIS_BASE_CREATE_DEVICESETTING_WITH_RESULT_CFM, address, p(WIS_IEI_ERROR, WIS_PAR_ERROR_NO_ERROR, 1));
		case WIS_BASE_GET_DEVICEUNIQUEID_REQ:
			return reply(m, base, WIS_BASE_GET_DEVICEUNIQUEID_CFM, address, new WiSensysParameter(WIS_IEI_DEVICEUNIQUEID, extender.unique),
					p(WIS_IEI_DEVICEUNIQUESTATE, DeviceUniqueStatus.CONNECTED.getValue(), 1));
		case WIS_BASE_GET_SENSOR_STATE_REQ:
			return reply(m, base, WIS_BASE_GET_SENSOR_STATE_CFM, address, p(WIS_IEI_DEVICE_STATE, 1, 1)); // 1: in range (WiSensysDeviceState)
		default:
			return sensorRequest(s, m, extender);
		}
	}

	/** A range extender child: its settings (unique ID, name, uptime, restarts, gateway, root) and unique address. */
	class SimExtender extends SimSensor {
		final DeviceAddress unique;

		SimExtender(DeviceAddress address, DeviceAddress unique) {
			super(address);
			this.unique = unique;
			parameters.clear();
			parameters.put(WIS_BASE_SETTING_UNIQUE_ID, text(String.format("%02d.000.%03d", address.getNetworkID() % 100, address.getDeviceID() >> 4), 11));
			parameters.put(WIS_BASE_SETTING_FRIENDLY_NAME, text("Range extender " + (address.getDeviceID() >> 4), 30));
			parameters.put(3, bytes(0, 4)); // uptime offset
			parameters.put(4, bytes(0, 4)); // crash restarts
			parameters.put(WIS_BASE_SETTING_DEFAULT_GATEWAY, base.getDeviceAddressExtended().getByteArrayLSB());
			parameters.put(WIS_BASE_SETTING_ROOT_BASESTATION, base.getDeviceAddressExtended().getByteArrayLSB());
		}
	}

	/** I/O board requests: capabilities, SD card, clock setting. */
	private WiSensysMessage ioBoard(Session s, WiSensysMessage m) {
		switch (m.getCommandID()) {
		case WIS_IO_BOARD_GET_CAPABILITIES_REQ:
			return reply(m, io, WIS_IO_BOARD_GET_CAPABILITIES_CFM, p(WIS_IEI_CAPABILITIES, WIS_IO_BOARD_CAP_FLAG_CARD_STORAGE | WIS_IO_BOARD_CAP_FLAG_REALTIME_CLOCK, 2));
		case WIS_IO_BOARD_GET_NO_OF_ANALOG_OUTPUTS_REQ:
			return reply(m, io, WIS_IO_BOARD_GET_NO_OF_ANALOG_OUTPUTS_CFM, p(WIS_IEI_NO_OF_ANALOG_OUTPUTS, 0, 1));
		case WIS_IO_BOARD_GET_STORAGE_STATUS_REQ:
			int status = sd.isDirectory() ? WIS_PAR_CARD_STATUS_PRESENT | WIS_PAR_CARD_STATUS_INITIALISED : 0;
			return reply(m, io, WIS_IO_BOARD_GET_STORAGE_STATUS_CFM, p(WIS_IEI_CARD_STATUS, status, 1));
		case WIS_IO_BOARD_SET_RTC_REQ:
			// Date as sent: month, day, year low, year high; the clock dates the SD files.
			int[] d = get(m, WIS_IEI_DATE).getParameterData(), t = get(m, WIS_IEI_TIME).getParameterData();
			Calendar c = Calendar.getInstance();
			c.set(d[2] + (d[3] << 8), d[0] - 1, d[1], t[0], t[1], t[2]);
			rtcOffset = c.getTimeInMillis() - System.currentTimeMillis();
			return confirm(m, io);
		case WIS_IO_BOARD_FIND_FILE_REQ:
			File[] files = sdFiles();
			s.fileIndex = get(m, WIS_IEI_RESTART).getParameterValueBoolean() ? 0 : s.fileIndex;
			if (s.fileIndex >= files.length) {
				// End of the listing: a reply without a file.
				return reply(m, io, WIS_IO_BOARD_FIND_FILE_CFM, p(WIS_IEI_ERROR, WIS_PAR_ERROR_EOF, 1));
			}
			return fileInfo(m, files[s.fileIndex++]);
		case WIS_IO_BOARD_STORAGE_GET_FILE_INFO_REQ:
		case WIS_IO_BOARD_STORAGE_DELETE_FILE_REQ:
		case WIS_IO_BOARD_RETRIEVE_STORAGE_DATA_REQ:
			String name = get(m, WIS_IEI_FILE_NAME).getParameterDataString();
			File file = null;
			for (File f : sdFiles()) {
				file = f.getName().equalsIgnoreCase(name) ? f : file;
			}
			if (file == null) {
				return error(m, io, WIS_PAR_ERROR_FILE_NOT_FOUND);
			}
			if (m.getCommandID() == WIS_IO_BOARD_STORAGE_GET_FILE_INFO_REQ) {
				return fileInfo(m, file);
			}
			if (m.getCommandID() == WIS_IO_BOARD_STORAGE_DELETE_FILE_REQ) {
				if (s.level < WIS_PAR_ACCESS_LEVEL_ADMINISTRATOR) {
					return error(m, io, WIS_PAR_ERROR_NO_ACCESS);
				}
				return file.delete() ? confirm(m, io) : error(m, io, WIS_PAR_ERROR_WRITE_PROTECTED);
			}
			int offset = get(m, WIS_IEI_OFFSET).getParameterData32BitUnsigned();
			byte[] chunk = new byte[(int) Math.max(0, Math.min(SD_CHUNK, file.length() - offset))];
			if (chunk.length == 0) {
				return error(m, io, WIS_PAR_ERROR_EOF);
			}
			try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
				raf.seek(offset);
				raf.readFully(chunk);
			} catch (Exception e) {
				return error(m, io, WIS_PAR_ERROR_READ);
			}
			int[] data = new int[chunk.length];
			for (int i = 0; i < chunk.length; i++) {
				data[i] = chunk[i] & 0xFF;
			}
			return reply(m, io, WIS_IO_BOARD_RETRIEVE_STORAGE_DATA_CFM, new WiSensysParameter(WIS_IEI_FILE_NAME, file.getName(), file.getName().length()),
					p(WIS_IEI_OFFSET, offset, 4), p(WIS_IEI_DATA, data));
		default:
			return general(s, m, io, ioSettings);
		}
	}

	private File[] sdFiles() {
		File[] files = sd.listFiles(File::isFile);
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		return files;
	}

	private WiSensysMessage fileInfo(WiSensysMessage m, File f) {
		WiSensysParameter[] when = dateTime(f.lastModified());
		return reply(m, io, WIS_IO_BOARD_FIND_FILE_CFM, new WiSensysParameter(WIS_IEI_FILE_NAME, f.getName(), f.getName().length()),
				p(WIS_IEI_FILE_SIZE, (int) f.length(), 4), when[0], when[1], p(WIS_IEI_FILE_ATTRIBUTE, WIS_PAR_FILE_ATTRIBUTE_ARCHIVE, 1));
	}

	// ---- simulated sensors -----------------------------------------------------------------

	/** A sensor paired to the base, with its parameters (ID to raw data). */
	class SimSensor {
		final DeviceAddress address;
		final Map<Integer, int[]> parameters = new TreeMap<>();
		int sequence;
		long next;
		/** Unique ID and its state (WiSensysProtocol.DeviceUniqueStatus) of an automatically paired sensor. */
		DeviceAddress unique;
		int uniqueState;

		SimSensor(DeviceAddress address) {
			this.address = address;
			parameters.put(1, text("Sensor " + address.getDeviceID(), 15)); // name
			parameters.put(2, bytes(1, 1)); // transmit every Nth sample
			parameters.put(3, bytes(5, 1)); // sample interval, seconds
			parameters.put(8, bytes(300, 2)); // upper limit, tenths
			parameters.put(9, bytes(100, 2)); // lower limit, tenths
			parameters.put(14, text("1.0", 5)); // software version
			if (address.getDeviceType() == DEVTYPE_SENSOR_VOLTAGE) {
				parameters.put(38, bytes(10000 << 16, 4)); // linear voltage calibration: B 0, A 1.0 (times 10000)
				parameters.put(8, bytes(3000, 2)); // limits in this sensor's hundredths of a volt
				parameters.put(9, bytes(1000, 2));
			}
			if (address.getDeviceType() == DEVTYPE_SENSOR_CO2_HUM_TEMP) {
				parameters.put(46, bytes(400, 2)); // single-point calibration, ppm
			}
		}

		/** Slowly changing value, about 20 plus the ID's last digit, with a little noise. */
		double value(long time) {
			return 20 + address.getDeviceID() % 10 + 3 * Math.sin(time / 600000.0 * 2 * Math.PI) + random.nextInt(5) / 10.0;
		}

		/** Each sample as the three channels of a CO2 sensor: CO2 (tens of ppm), humidity, temperature. */
		double[] co2HumidityTemperature(double[] temperatures) {
			double[] channels = new double[temperatures.length * 3];
			for (int i = 0; i < temperatures.length; i++) {
				channels[3 * i] = 40 + temperatures[i];
				channels[3 * i + 1] = 2 * temperatures[i];
				channels[3 * i + 2] = temperatures[i];
			}
			return channels;
		}

		@Override
		public String toString() {
			return address.toStringDecimal();
		}
	}

	/** Once a second: every sensor whose time has come sends its samples to logged-in hosts. */
	private synchronized void tick() {
		long now = System.currentTimeMillis();
		for (SimSensor sensor : sensors) {
			if (now < sensor.next) {
				continue;
			}
			int interval = Math.max(1, sensor.parameters.get(3)[0]), samples = Math.max(1, sensor.parameters.get(2)[0]);
			sensor.next = now + 1000L * interval * samples;
			double[] values = new double[samples];
			int flags = 0x80; // real-time
			int precision = SensorMessage.getPrecision(sensor.address);
			for (int i = 0; i < samples; i++) {
				values[i] = sensor.value(now - 1000L * interval * (samples - 1 - i));
				int raw = (int) (values[i] * precision);
				flags |= raw > p(0, sensor.parameters.get(8)).getParameterData16BitSigned() ? 0x20 : 0;
				flags |= raw < p(0, sensor.parameters.get(9)).getParameterData16BitSigned() ? 0x10 : 0;
			}
			if (sensor.address.getDeviceType() == DEVTYPE_SENSOR_CO2_HUM_TEMP) {
				values = sensor.co2HumidityTemperature(values);
			}
			for (Session s : sessions) {
				DeviceAddress host = s.host;
				if (host != null && s.loggedIn) {
					SensorMessage sm = new SensorMessage();
					sm.setSourceDeviceAddress(sensor.address);
					sm.setDestinationDeviceAddress(host);
					sm.setCommandID(1);
					sm.setSequenceNumber(sensor.sequence);
					sm.setData(new int[] { sensor.address.getDeviceType(), flags, sensor.sequence & 0xFF, (sensor.sequence >> 8) & 0xFF }, 4);
					sm.setDoubleValuesArray(values);
					// Air message: flags and sequence nibbles, command, length, data.
					int[] air = new int[3 + sm.getDataLength()];
					air[0] = sm.getSequenceNumber();
					air[1] = sm.getCommandID();
					air[2] = sm.getDataLength();
					System.arraycopy(sm.getDataArray(), 0, air, 3, sm.getDataLength());
					s.send(message(sensor.address, host, WIS_RADIO_AIR_MESSAGE_IND, p(WIS_IEI_AIR_MESSAGE, air), p(WIS_IEI_RSSI, 180 + random.nextInt(40), 1)));
					sensorMessages++;
				}
			}
			logToSD(sensor, now, flags, values);
			sensor.sequence = (sensor.sequence + samples) & 0xFFFF;
		}
	}

	/** Appends the samples to today's SD file: time;date;network;id;type;data type;sequence;flags;value. */
	private void logToSD(SimSensor sensor, long now, int flags, double[] values) {
		if (sd == null || !sd.isDirectory()) {
			return;
		}
		Date date = new Date(now + rtcOffset);
		try (FileWriter w = new FileWriter(new File(sd, new SimpleDateFormat("ddMMyyyy").format(date) + ".CSV"), StandardCharsets.US_ASCII, true)) {
			DeviceAddress a = sensor.address;
			StringBuilder line = new StringBuilder(new SimpleDateFormat("HH:mm:ss.SSS;dd-MM-yyyy").format(date));
			line.append(String.format(Locale.ROOT, ";%d;%d;%d;%d;%d;%d", a.getNetworkID(), a.getDeviceID(), a.getDeviceType(), a.getDeviceType(),
					sensor.sequence, flags));
			for (double v : values) {
				line.append(String.format(Locale.ROOT, ";%.1f", v));
			}
			w.write(line.append("\r\n").toString());
		} catch (Exception e) {
			System.err.println("SD card: " + e.getMessage());
		}
	}

	// ---- connections -----------------------------------------------------------------------

	/** One TCP/IP connection: its data link and the host address and access level it holds. */
	class Session {
		final Socket socket;
		final byte[][] sent = new byte[256][];
		volatile DeviceAddress host;
		volatile boolean loggedIn;
		int level = WIS_PAR_ACCESS_LEVEL_READ_ONLY, lastPacket = -1, packet, eventIndex, fileIndex;
		DeviceAddress offeredTo;
		long offeredAt;

		Session(Socket socket) {
			this.socket = socket;
		}

		/** Reads DLE frames until the connection closes. */
		void run() {
			System.out.println("Connection from " + socket.getRemoteSocketAddress());
			synchronized (BaseStationStandIn.this) {
				connections++;
			}
			try (InputStream in = socket.getInputStream()) {
				readDataLinkFrames(in, this::frame);
			} catch (Exception e) {
				// connection closed
			}
			sessions.remove(this);
			System.out.println("Connection closed " + socket.getRemoteSocketAddress());
		}

		/** Body: type, packet number, data, checksum (XOR of all bytes is 0). */
		void frame(byte[] body) throws Exception {
			int check = 0;
			for (byte b : body) {
				check ^= b;
			}
			if (body.length < 3) {
				return;
			}
			DataLinkMessage dl = new DataLinkMessage(body[0] & 0xFF, body[1] & 0xFF, Arrays.copyOfRange(body, 2, body.length - 1));
			if (dl.getCommand() == FRAME_NACK && sent[dl.getPacketNumber()] != null) {
				write(new DataLinkMessage(FRAME_DATA, dl.getPacketNumber(), sent[dl.getPacketNumber()]));
			}
			if (dl.getCommand() != FRAME_DATA) {
				return;
			}
			synchronized (BaseStationStandIn.this) {
				if (check != 0) {
					nacks++;
					write(new DataLinkMessage(FRAME_NACK, dl.getPacketNumber()));
					return;
				}
				write(new DataLinkMessage(FRAME_ACK, dl.getPacketNumber()));
				// A repeated packet number is a resend whose ACK got lost: acknowledged, not handled.
				if (dl.getPacketNumber() == lastPacket) {
					return;
				}
				lastPacket = dl.getPacketNumber();
				rxFrames++;
				handle(this, new WiSensysMessage(dl.getData()));
			}
		}

		/** Sends a message in a data frame with the next packet number. */
		void send(WiSensysMessage m) {
			packet = (packet + 1) & 0xFF;
			sent[packet] = m.getBytesArrayRepresentation();
			try {
				write(new DataLinkMessage(FRAME_DATA, packet, sent[packet]));
			} catch (Exception e) {
				System.err.println("Send failed: " + e.getMessage());
			}
		}

		synchronized void write(DataLinkMessage dl) throws Exception {
			OutputStream out = socket.getOutputStream();
			out.write(dataLinkFrame(dl));
			out.flush();
		}

		/**
		 * Answers a no-config indication with a set-address request that gives the requester a host
		 * address, kept until logout. The program repeats the indication until it sees the answer,
		 * so a repeat from the same requester within two seconds is not answered again.
		 */
		void offerAddress(DeviceAddress requester) {
			long now = System.currentTimeMillis();
			if (requester.isSame(offeredTo) && now - offeredAt < 2000) {
				return;
			}
			offeredTo = requester.clone();
			offeredAt = now;
			if (host == null) {
				host = new DeviceAddress(network, DEVTYPE_SENSOR_HOST, nextHostID);
				nextHostID = nextHostID >= 0x0FF0 ? 0x0010 : nextHostID + 0x10;
			}
			loggedIn = false;
			level = WIS_PAR_ACCESS_LEVEL_READ_ONLY;
			System.out.println("Host address " + host + " given to " + socket.getRemoteSocketAddress());
			send(message(base, requester, WIS_SET_ADDRESS_REQ, new WiSensysParameter(host)));
		}
	}
}
