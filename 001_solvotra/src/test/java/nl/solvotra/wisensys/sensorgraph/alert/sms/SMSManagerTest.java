/*
 * Runs socat to make a pseudo-terminal, linked at a path in the temporary folder, with a separate
 * JVM running ModemStandIn on its other side. It then sends one SMS through SMSManager to that
 * path and compares the line ModemStandIn wrote to its record file. The test is skipped where
 * /usr/bin/socat is not executable.
 */
package nl.solvotra.wisensys.sensorgraph.alert.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.modem.ModemStandIn;

/**
 * Sends an SMS through the serial port to the modem stand-in, which socat puts behind a
 * pseudo-terminal.
 */
public class SMSManagerTest {

	@TempDir
	Path dir;

	@Test
	public void smsReachesModem() throws Exception {
		assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is not installed");

		Path port = dir.resolve("ttyMODEM0");
		Path record = dir.resolve("sms.txt");
		String java = System.getProperty("java.home") + "/bin/java";
		// The class path is the location ModemStandIn was loaded from, so the child JVM that socat
		// starts finds the same compiled test classes.
		String classes = new File(ModemStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();

		Process socat = new ProcessBuilder("/usr/bin/socat", "PTY,link=" + port + ",raw,echo=0",
				"EXEC:" + java + " -cp " + classes + " stubs.modem.ModemStandIn " + record).inheritIO().start();
		try {
			// socat creates the link on its own; this waits up to 100 × 100 ms = 10 seconds for
			// it, then goes on either way.
			for (int i = 0; i < 100 && !Files.exists(port); i++)
				Thread.sleep(100);

			assertTrue(SMSManager.sendAndWait(port.toString(), 115200, Arrays.asList("+31 612345678"), "Temperature too high"));

			List<String> lines = Files.readAllLines(record, StandardCharsets.UTF_8);
			// The record holds the number without its space, a tab, then the text.
			assertEquals(Arrays.asList("+31612345678\tTemperature too high"), lines);
		} finally {
			socat.destroy();
		}
	}
}
