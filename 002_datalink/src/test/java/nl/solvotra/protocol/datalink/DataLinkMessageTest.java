package nl.solvotra.protocol.datalink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DataLinkMessageTest {

	@Test
	void debugMessageWritesTwoHexDigitsPerFieldAndByte() {
		// Negative bytes print as their low byte; higher bits of the packet number are dropped.
		byte[] data = { 0x0a, (byte) 0x80, -1 };
		assertEquals("DLE - 0x40 packet: 05 length: 3 data: 0a80ff",
				new DataLinkMessage(0x40, 0x105, data).getDebugMessage());
		assertEquals("DLE - 0x01 packet: 00 length: 0", new DataLinkMessage(1, 0).getDebugMessage());
	}
}
