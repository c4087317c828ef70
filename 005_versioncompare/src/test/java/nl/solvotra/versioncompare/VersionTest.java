package nl.solvotra.versioncompare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void partsSplitAtEachLetterDigitSwitch() {
		assertEquals("Type: R, Major: 10, Minor: CC, Hotfix: 10", new Version("R10CC10").toString());
		// No hotfix part: it stays unparsed.
		assertEquals("Type: R, Major: 1, Minor: A, Hotfix: -", new Version("R1A").toString());
		// A leading digit gives an empty type; parts after the fourth are dropped.
		assertEquals("Type: , Major: 2, Minor: B, Hotfix: 3", new Version("2B3C4").toString());
	}
}
