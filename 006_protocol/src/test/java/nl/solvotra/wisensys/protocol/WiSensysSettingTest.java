/*
 * Checks that typed setters and getters agree on the stored bytes, that the check methods reject
 * bad input, and how a device address is read from longer or shorter data.
 */
package nl.solvotra.wisensys.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WiSensysSettingTest {

	@Test
	void typedValuesRoundTrip() {
		WiSensysSetting port = new WiSensysSetting(WiSensysProtocol.WIS_IO_BOARD_SETTING_HTTPDB_IP_PORT, new int[2]);
		port.setSettingData(8080);
		// 8080 is 0x1F90; setSettingData(int) writes it low byte first into the two existing
		// bytes.
		assertArrayEquals(new int[] { 0x90, 0x1F }, port.getSettingData());
		assertEquals(8080, port.getSettingIntData());

		WiSensysSetting ip = new WiSensysSetting(WiSensysProtocol.WIS_IO_BOARD_SETTING_IP_ADDRESS, new int[4]);
		ip.setSettingIPData("192.168.1.10");
		assertArrayEquals(new int[] { 192, 168, 1, 10 }, ip.getSettingData());
		assertEquals("192.168.1.10", ip.getSettingIPData());

		WiSensysSetting mac = new WiSensysSetting(WiSensysProtocol.WIS_IO_BOARD_SETTING_ETH_MAC_ADDRESS, new int[6]);
		mac.setSettingMACAddressData("00:1A:2b:3c:4d:5e");
		// Parsing accepts upper-case hex, but formatting writes lower case, so "1A" comes back as
		// "1a".
		assertEquals("00:1a:2b:3c:4d:5e", mac.getSettingMACAddressData());

		WiSensysSetting name = new WiSensysSetting(WiSensysProtocol.WIS_BASE_SETTING_FRIENDLY_NAME, new int[1]);
		name.setSettingData("Hall");
		// Setting a string replaces the one-byte array with a new one of length 5: four characters
		// and the terminating zero.
		assertArrayEquals(new int[] { 'H', 'a', 'l', 'l', 0 }, name.getSettingData());
		assertEquals("Hall", name.getSettingStringData());
	}

	@Test
	void checksRejectBadValues() {
		WiSensysSetting ip = new WiSensysSetting(WiSensysProtocol.WIS_IO_BOARD_SETTING_IP_ADDRESS, new int[4]);
		assertTrue(ip.checkIP("10.0.0.255"));
		assertFalse(ip.checkIP("10.0.0.256"));
		assertFalse(ip.checkIP("10.0.0"));

		WiSensysSetting mac = new WiSensysSetting(WiSensysProtocol.WIS_IO_BOARD_SETTING_ETH_MAC_ADDRESS, new int[6]);
		assertFalse(mac.checkMACAddress("00:1a:2b:3c:4d"));
		assertFalse(mac.checkMACAddress("00:1a:2b:3c:4d:5g"));

		WiSensysSetting slave = new WiSensysSetting(WiSensysProtocol.WIS_IO_BOARD_SETTING_MODBUS_SLAVE_ADDRESS, new int[1]);
		assertTrue(slave.check(247));
		assertFalse(slave.check(248));
		// Modbus slave address limits are 1 to 247, both inclusive, so 0 and 248 fail.
		assertFalse(slave.check(0));
	}

	@Test
	void deviceAddressReadFromItsFirstFourBytes() {
		// The add-range-extender wizard sends the gateway with a value count of 8
		WiSensysSetting gateway = new WiSensysSetting(WiSensysProtocol.WIS_BASE_SETTING_DEFAULT_GATEWAY, new int[] { 1, 0x20, 0x10, 0, 0, 0, 0, 0 });
		// The bytes 1, 0x20, 0x10, 0 read as network 1, type 32 and ID 16; the other four bytes
		// are ignored.
		assertEquals("1.32.16", gateway.getSettingDeviceAddressData().toStringDecimal());
		// Three bytes are too few for an address, so the getter returns null instead of reading
		// past the end.
		assertNull(new WiSensysSetting(WiSensysProtocol.WIS_BASE_SETTING_DEFAULT_GATEWAY, new int[] { 1, 0x20, 0x10 }).getSettingDeviceAddressData());
	}
}
