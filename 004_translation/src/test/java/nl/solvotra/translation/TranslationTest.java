package nl.solvotra.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TranslationTest {

	@Test
	void missingKeyFallsBackToTheKeyItself() {
		assertEquals("no.such.key", Translation.get("no.such.key"));
		// The key then serves as the format pattern.
		assertEquals("3 of 4", Translation.format("%s of %s", "3", "4"));
	}
}
