/*
 * Checks that Utils.parseColor keeps the alpha byte of an eight-digit 0x hex color.
 */
package de.nornelin.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Colors as the layouts write them.
 */
class UtilsTest {

	@Test
	void aHexColorWithAnAlphaByteKeepsAllFourBytes() {
		assertEquals(0xff55ff00, Utils.parseColor("0xff55ff00"));
	}
}
