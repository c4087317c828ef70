package nl.solvotra.protocol.datalink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DataLinkMessageTest {

	@Test
	void messageKeepsItsOwnCopyAndPrintsItsFrameFields() {
		byte[] data = { 0x10, (byte) 0xff };
		DataLinkMessage message = new DataLinkMessage(1, 0x10, data);
		data[0] = 0;

		assertArrayEquals(new byte[] { 0x10, (byte) 0xff }, message.getData());
		assertEquals("DLE - 0x01 packet: 10 length: 2 data: 10ff", message.toString());
		assertEquals("DLE - 0x40 packet: 05 length: 0", new DataLinkMessage(64, 5).getDebugMessage());
	}
}
