/*
 * Checks code-to-constant lookups of several protocol enums, including a code that no routing
 * event lists.
 */
package nl.solvotra.wisensys.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WiSensysProtocolEnumTest {

	@Test
	void lookUpKnownAndUnknownCode() {
		assertEquals(WiSensysProtocolParity.PARITY_ODD, WiSensysProtocolParity.getParity(WiSensysProtocol.WIS_SETTING_RS485_PARITY_ODD));
		assertEquals(WiSensysProtocolParity.PARITY_EVEN, WiSensysProtocolParity.getParity(9));
		assertEquals(WiSensysProtocolDataBits.DATABITS_8, WiSensysProtocolDataBits.getProtocolDataBits(3));
		// 200 matches no routing event code, so the loop finds nothing and returns UNKNOWN.
		assertEquals(WiSensysRoutingEvent.UNKNOWN, WiSensysRoutingEvent.getRoutingEvent(200));
	}
}
