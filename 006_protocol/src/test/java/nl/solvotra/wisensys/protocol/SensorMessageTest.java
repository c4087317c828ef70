package nl.solvotra.wisensys.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SensorMessageTest {

	@Test
	void decodesValuesOfAirMessage() throws Exception {
		// Air message from a voltage sensor (device type 0x06, precision 100). Parameter 0x8015:
		// sensor flags 2 / sequence 5, command 0x01, 8 data bytes: a 4 byte header, then the
		// values 300 (0x012C) and -1 (0xFFFF), low byte first.
		byte[] bytes = { 0x00, 0x01, (byte) 0x87, 0x34, 0x12, 0x01, 0x06, 0x21, 0x00, (byte) 0xF0,
				0x15, (byte) 0x80, 0x0B, 0x25, 0x01, 0x08, 0x00, 0x00, 0x00, 0x00, 0x2C, 0x01, (byte) 0xFF, (byte) 0xFF };

		SensorMessage sensorMessage = new SensorMessage(new WiSensysMessage(bytes));

		assertEquals(5, sensorMessage.getSequenceNumber());
		assertEquals(0x01, sensorMessage.getCommandID());
		assertEquals(8, sensorMessage.getDataLength());
		assertArrayEquals(new int[] { 300, -1 }, sensorMessage.getValuesArray());
		assertArrayEquals(new double[] { 3.0, -0.01 }, sensorMessage.getDoubleValuesArray(), 1e-9);
	}
}
