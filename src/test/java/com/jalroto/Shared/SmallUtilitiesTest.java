/*
 * Checks InetAddressUtils.isRoutable on IPv4 ranges and the ordering CompareUtils.numericStrings
 * gives.
 */
package com.jalroto.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Inet4Address;
import java.net.InetAddress;

import org.junit.Test;

public class SmallUtilitiesTest {
	private static boolean routable(int a, int b, int c, int d) throws Exception {
		// The byte casts keep the low eight bits, so values up to 255, such as 192, go in as the
		// right octet.
		byte[] bytes = { (byte) a, (byte) b, (byte) c, (byte) d };
		return InetAddressUtils.isRoutable((Inet4Address) InetAddress.getByAddress(bytes));
	}

	@Test
	public void privateAndLocalAddressesAreNotRoutable() throws Exception {
		assertEquals(false, routable(10, 1, 2, 3));
		assertEquals(false, routable(172, 16, 0, 1));
		assertEquals(false, routable(172, 31, 255, 1));
		assertEquals(false, routable(192, 168, 1, 1));
		assertEquals(false, routable(169, 254, 0, 1));
		assertEquals(false, routable(127, 0, 0, 1));
		// 172.32 lies just past the 172.16 to 172.31 private block, so it counts as routable.
		assertEquals(true, routable(172, 32, 0, 1));
		assertEquals(true, routable(8, 8, 4, 4));
	}

	@Test
	public void numericStringsOrderByLeadingNumber() {
		assertTrue(CompareUtils.numericStrings("9a", "10a") < 0);
		assertTrue(CompareUtils.numericStrings("10a", "9a") > 0);
		// Without a leading number, "x10" sorts before "x9", as plain text would.
		assertTrue(CompareUtils.numericStrings("x10", "x9") < 0);
		assertTrue(CompareUtils.numericStrings("", "1") < 0);
	}
}
