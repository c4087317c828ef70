package nl.solvotra.wisensys.sensorgraph.alert.sms;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;

/**
 * Sends SMS text messages through a GSM modem (or mobile phone) on the serial port chosen in the
 * SMS settings, with the text mode AT commands: AT, AT+CMGF=1, then AT+CMGS="number" and the text
 * ended by Ctrl-Z for each receiver.
 */
public class SMSManager {
	/** Ends the text of AT+CMGS. */
	private static final byte CTRL_Z = 0x1A;
	/** Milliseconds to wait for the answer to a command. */
	private static final long COMMAND_TIMEOUT = 5000;
	/** Milliseconds to wait for the answer to a sent text; the modem waits for the network. */
	private static final long SEND_TIMEOUT = 60000;

	// executor service to send our messages in single threaded mode, as there is one modem
	private static final ExecutorService EXECUTOR_SERVICE_SINGLE = Executors.newSingleThreadExecutor();

	/**
	 * Sends a message to every number in the background.
	 * @param numbers the receivers
	 * @param text the text to send
	 */
	public static void send(List<String> numbers, final String text) {
		// A copy, so later changes to the alarm's list do not reach the running send.
		final List<String> receivers = new ArrayList<String>(numbers);

		EXECUTOR_SERVICE_SINGLE.execute(new Runnable() {
			@Override
			public void run() {
				sendAndWait(receivers, text);
			}
		});
	}

	/**
	 * Sends a message to every number through the modem set in the settings.
	 * @param numbers the receivers
	 * @param text the text to send
	 * @return true if the modem accepted the message for every number
	 */
	public static boolean sendAndWait(List<String> numbers, String text) {
		Settings settings = SensorGraph.getApplicationSettings();

		return sendAndWait(settings.getStringProp(Settings.Application.MOBILEPHONEPORT),
				settings.getIntProp(Settings.Application.MOBILEPHONEBAUDRATE, ConnectionSerialPort.DEFAULT_BAUDRATE), numbers, text);
	}

	/**
	 * Sends a message to every number through the modem on the given port.
	 */
	static synchronized boolean sendAndWait(String port, int baudrate, List<String> numbers, String text) {
		boolean sent = false;
		ConnectionSerialPort connection = ConnectionSerialPort.getSerialPort(port, baudrate,
				ConnectionSerialPort.DEFAULT_DATABITS, ConnectionSerialPort.DEFAULT_PARITY, ConnectionSerialPort.DEFAULT_STOPBITS);

		try {
			if (connection.open(false)) {
				sent = command(connection, "AT\r", "OK", COMMAND_TIMEOUT) && command(connection, "AT+CMGF=1\r", "OK", COMMAND_TIMEOUT);
				boolean ready = sent;

				for (String number : numbers) {
					// Spaces are allowed in a stored number but not in the command.
					boolean numberSent = ready && command(connection, "AT+CMGS=\"" + number.replace(" ", "") + "\"\r", ">", COMMAND_TIMEOUT)
							&& command(connection, text + (char) CTRL_Z, "OK", SEND_TIMEOUT);

					Debug.println("SMS: Message to " + number + (numberSent ? " sent" : " not sent"), Debug.DEBUG_MASK_COMMUNICATION);
					sent = sent && numberSent;
				}
			}
		} catch (Exception e) {
			Debug.println("SMS: Could not send a message on " + port + ": " + e.getMessage(), Debug.DEBUG_MASK_COMMUNICATION);
			sent = false;
		} finally {
			connection.close();
		}

		return sent;
	}

	/**
	 * Writes a command and reads the answer lines until the expected one, an error or the timeout.
	 * The prompt "> " of AT+CMGS has no line end, so it is matched as soon as it arrives. Echoed
	 * commands are skipped as lines that do not match.
	 */
	private static boolean command(ConnectionSerialPort connection, String command, String expected, long timeout) throws Exception {
		for (byte b : command.getBytes(StandardCharsets.ISO_8859_1))
			connection.putByte(b);

		long deadline = System.currentTimeMillis() + timeout;
		StringBuilder line = new StringBuilder();

		while (System.currentTimeMillis() < deadline) {
			// getByte gives -1 when nothing arrived within its own receive timeout.
			int b = connection.getByte();

			if (b == -1)
				continue;

			if (b == '\r' || b == '\n') {
				String answer = line.toString().trim();
				line.setLength(0);

				if (answer.equals(expected))
					return true;
				if (answer.equals("ERROR") || answer.startsWith("+CMS ERROR") || answer.startsWith("+CME ERROR"))
					return false;
			} else {
				line.append((char) b);

				if (expected.equals(">") && line.toString().trim().equals(">"))
					return true;
			}
		}

		return false;
	}

	/**
	 * Checks a single phone number: an optional leading + followed by digits, single spaces
	 * allowed between them.
	 * @param number the number to check
	 * @return true is valid, otherwise false
	 */
	public static boolean isValidSMSNumber(String number) {
		return number.matches("^\\+?[0-9]+( [0-9]+)*$");
	}
}
