/*
 * Checks Hex round trips: negative bytes encode as two uppercase digits, an odd-length lowercase
 * string decodes with a lone leading byte, and a non-hex digit is rejected.
 */
package yes.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexTest {
	@Test
	public void encodesAndDecodes() {
		assertEquals("00FF3A", Hex.toString(new byte[] {0, -1, 0x3A}));
		assertArrayEquals(new byte[] {0x0A, (byte) 0xBC}, Hex.fromString("abc"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsNonHexDigit() {
		Hex.fromString("0G");
	}
}
