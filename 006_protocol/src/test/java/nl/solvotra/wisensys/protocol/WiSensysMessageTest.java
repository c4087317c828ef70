/*
 * Parses one raw confirmation into a message, checks the addresses, the command and both
 * parameters it reads, then checks that encoding the message again gives the very same bytes.
 */
package nl.solvotra.wisensys.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

class WiSensysMessageTest {

	@Test
	void bytesToMessageAndBack() throws Exception {
		// A get-setting-by-number confirmation: flags, destination 01:87:1234, source 01:89:0010,
		// command 39, then setting ID 0x1040 (parameter 0x8011) and its data 0xF7 (parameter 0x800F).
		byte[] bytes = { 0x00, 0x01, (byte) 0x87, 0x34, 0x12, 0x01, (byte) 0x89, 0x10, 0x00, 0x27,
				0x11, (byte) 0x80, 0x02, 0x40, 0x10,
				0x0F, (byte) 0x80, 0x01, (byte) 0xF7 };

		WiSensysMessage message = new WiSensysMessage(bytes);

		assertEquals(WiSensysProtocol.WIS_GET_SETTING_NO_CFM, message.getCommandID());
		// Address bytes 0x01, 0x87, 0x34, 0x12 give network 1, type 0x87 and ID 0x1234, the ID low
		// byte first.
		assertEquals(new DeviceAddress(1, 0x87, 0x1234), message.getDestinationDeviceAddress());
		assertEquals(new DeviceAddress(1, 0x89, 0x0010), message.getSourceDeviceAddress());
		assertEquals(2, message.getNumberOfParameters());
		assertEquals(0x1040, message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_ID).getParameterData16BitUnsigned());
		assertArrayEquals(new int[] { 0xF7 }, message.getParameterByID(WiSensysProtocol.WIS_IEI_SETTING_DATA).getParameterData());
		// The round trip catches any change in parameter order, length bytes or header on
		// re-encoding.
		assertArrayEquals(bytes, message.getBytesArrayRepresentation());
	}
}
