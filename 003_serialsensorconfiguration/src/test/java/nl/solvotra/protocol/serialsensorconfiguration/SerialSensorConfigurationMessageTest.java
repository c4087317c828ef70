/*
 * Checks how a serial sensor configuration message splits raw bytes into a process ID, a command
 * ID and unsigned parameter data. Byte 0 gives the process ID and byte 1 the command ID.
 */
package nl.solvotra.protocol.serialsensorconfiguration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SerialSensorConfigurationMessageTest {

	@Test
	void decodesIdsAndUnsignedParametersUpToTheGivenLength() {
		byte[] wire = { 0x07, (byte) 0x81, (byte) 0xff, 0x00 };
		SerialSensorConfigurationMessage message = new SerialSensorConfigurationMessage(wire);
		assertEquals(7, message.getProcessID());
		assertEquals(0x81, message.getCommandID());
		assertArrayEquals(wire, message.getMessageData());
		// Two parameter bytes, 0xff and 0x00, follow the IDs, so reading a single UINT8 throws.
		assertThrows(IllegalArgumentException.class, message::parameterDataToUINT8);

		// Bytes past the length are ignored, leaving one parameter byte.
		message.setMessageData(new byte[] { 0x02, (byte) 0x83, (byte) 0xc8, 0x55 }, 3);
		assertEquals(0x83, message.getCommandID());
		// 0xc8 reads as unsigned 200, not the signed byte -56.
		assertEquals(200, message.parameterDataToUINT8());
	}
}
