// Stands in for the GSM modem (or mobile phone) that SMSManager drives on a serial port. It answers
// the text mode AT commands on stdin/stdout, so socat can put it behind a pseudo-terminal:
//   socat PTY,link=/dev/ttyUSB9,raw,echo=0 EXEC:"java -cp stubs/target/classes stubs.modem.ModemStandIn /tmp/sms.txt"
// Each SMS received is appended as one line "number<TAB>text" to the file named by the first
// argument (UTF-8), or written to stderr when there is none. Only the JDK is needed.
package stubs.modem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class ModemStandIn {

	/** Ends the text of AT+CMGS. */
	private static final int CTRL_Z = 0x1A;
	/** Cancels the text of AT+CMGS. */
	private static final int ESC = 0x1B;

	private final OutputStream out;
	private final PrintStream record;
	private boolean textMode = false;
	private int messageReference = 0;

	public ModemStandIn(OutputStream out, PrintStream record) {
		this.out = out;
		this.record = record;
	}

	public static void main(String[] args) throws IOException {
		PrintStream record = args.length > 0 ? new PrintStream(new FileOutputStream(args[0], true), true, "UTF-8") : System.err;
		new ModemStandIn(System.out, record).run(System.in);
	}

	/**
	 * Reads command lines ended by CR until the input ends. Like a modem in its default state it
	 * echoes what it receives and answers in verbose form.
	 */
	public void run(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		String number = null;
		int b;

		while ((b = in.read()) != -1) {
			if (number != null) {
				// Text of an SMS, after the "> " prompt
				if (b == CTRL_Z) {
					record.println(number + "\t" + line);
					record.flush();
					answer("+CMGS: " + (++messageReference));
					answer("OK");
					number = null;
					line.setLength(0);
				} else if (b == ESC) {
					answer("OK");
					number = null;
					line.setLength(0);
				} else {
					echo(b);
					line.append((char) b);
				}
			} else if (b == '\r') {
				echo(b);
				number = command(line.toString().trim());
				line.setLength(0);
			} else if (b != '\n') {
				echo(b);
				line.append((char) b);
			}
		}
	}

	/**
	 * Answers one command line. Returns the number when AT+CMGS asks for the text of an SMS.
	 */
	private String command(String command) throws IOException {
		String upper = command.toUpperCase();

		if (command.isEmpty()) {
			return null;
		} else if (upper.equals("AT")) {
			answer("OK");
		} else if (upper.equals("AT+CMGF=1") || upper.equals("AT+CMGF=0")) {
			textMode = upper.endsWith("1");
			answer("OK");
		} else if (upper.startsWith("AT+CMGS=") && textMode) {
			String number = command.substring("AT+CMGS=".length()).split(",")[0].replace("\"", "");
			write("\r\n> ");
			return number;
		} else {
			answer("ERROR");
		}

		return null;
	}

	private void answer(String text) throws IOException {
		write("\r\n" + text + "\r\n");
	}

	private void echo(int b) throws IOException {
		out.write(b);
		out.flush();
	}

	private void write(String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}
}
