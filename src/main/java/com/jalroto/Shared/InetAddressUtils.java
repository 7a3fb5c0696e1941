package com.jalroto.Shared;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
* This class contains static methods that help you do domain-related stuff.
*
*/
//===============================================================================
public class InetAddressUtils {
//-------------------------------------------------------------------------------
// PRIVATE
//-------------------------------------------------------------------------------

// Matches most Internet e-mail addresses.
// This checks for plausible forms, not actual trust.
private static final String INTERNET_EMAIL_EXPRESSION =
	"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*" +
	"(\\.[A-Za-z]{2,})$";

// Matches most Internet DNS names.
// We do not do IP address verification (this is a name!) and non-US names
// will pass through since we do not require .com or .net etc.
private static final String INTERNET_DNS_NAME_EXPRESSION =
	"^([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])" +
	"(\\.([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9]))*$";

// Pre-compiled patterns for the searches.  Since we do not modify or retain
// the matchers, sharing is OK.
private static final Pattern INTERNET_EMAIL_PATTERN =
	Pattern.compile(INTERNET_EMAIL_EXPRESSION);
private static final Pattern INTERNET_DNS_NAME_PATTERN =
	Pattern.compile(INTERNET_DNS_NAME_EXPRESSION);

//-------------------------------------------------------------------------------
/**
* Return the IPv4 addresses for all adapters in a computer.
* We return Inet4Address, which winds up being a Java thing - this should be
* the most convenient.
*
* @param loopbackToo <code>true</code> if we should include loopback
* interfaces, or <code>false</code> if we should not.
* @return List of addresses or empty list if none.
*/
//-------------------------------------------------------------------------------
public static ArrayList<Inet4Address> getIpv4Addresses (boolean loopbackToo) {
	ArrayList<Inet4Address> returnList = new ArrayList<Inet4Address>();
	try {
		Enumeration<NetworkInterface> netInterfaces =
			NetworkInterface.getNetworkInterfaces();
		while (netInterfaces.hasMoreElements()) {
			NetworkInterface ni = netInterfaces.nextElement();
			Enumeration<InetAddress> addresses = ni.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress tryMe = addresses.nextElement();
				if (tryMe instanceof Inet4Address) {
					Inet4Address useMe = (Inet4Address)tryMe;
					// Loopback addresses are kept only when the caller asks for them.
					if (!useMe.isLoopbackAddress() || loopbackToo == true) {
						returnList.add (useMe);
					}
				}
			}
		}
	} catch (SocketException se) {
		// Ignore since the list comes back empty if we blow up.
	}
	return (returnList);
}

//-------------------------------------------------------------------------------
/**
* Return whether an Inet4Address is routable.  This is not perfect because
* it cannot detect VPNs, but it's generally good.
* <p>
* The following are treated as non-routable:
* loopback addresses,
* 10.0.0.0/8,
* 172.16.0.0/12,
* 192.168.0.0/16,
* 169.254.0.0/16 (link-local).
*
* @param address Address to be tested.
* @return <code>true</code> if we can route packets to the address, else
* <code>false</code>.
*/
//-------------------------------------------------------------------------------
public static boolean isRoutable(Inet4Address address) {
	if (address != null) {
		if (address.isLoopbackAddress()) return (false);
		byte[] addressBytes = address.getAddress();
		if (addressBytes[0] == 10 ||
			 (addressBytes[0] == (byte)172 && (addressBytes[1] & (byte)0xf0) == 0x10) ||
			 (addressBytes[0] == (byte)192 && addressBytes[1] == (byte)168) ||
			 (addressBytes[0] == (byte)169 && addressBytes[1] == (byte)254)) {
			return (false);
		}
		return (true);
	}
	return (false);
}

//-------------------------------------------------------------------------------
/**
* Return the IPv4 addresses for all adapters in a computer, attempting to
* identify the type of adapter.  If you want local adapters, you probably
* want to exclude routable ones.
*
* @param localOnly <code>true</code> if you want only local addresses on
* non-routable adapters, else <code>false</code> to get all useful
* adapters.  "Useful" means that we leave out loopback.
* @return List of addresses or an empty list if none.
*/
//-------------------------------------------------------------------------------
public static ArrayList<String> getIpv4AddressesWithAdapters (boolean localOnly) {
	ArrayList<String> returnList = new ArrayList<String>();
	try {
		Enumeration<NetworkInterface> netInterfaces =
			NetworkInterface.getNetworkInterfaces();
		while (netInterfaces.hasMoreElements()) {
			NetworkInterface ni = netInterfaces.nextElement();
			String interfaceName = ni.getDisplayName();
			if (interfaceName == null) {
				interfaceName = ni.getName();
				if (interfaceName == null) {
					interfaceName = "Unspecified adapter";
				}
			}

			// On OSX (which is Posix), you can get an assignment.  On Windows,
			// you get the name of the adapter, which is more descriptive and so
			// we just leave what we have.  Known Posix assignments are below.
			// e0/e1 or en0/en1 is the first/second on-board Ethernet adapter
			// lo0 - Loopback network adapter
			// fw0 - Firewire network adapter
			// p2p0 - Peer-to-peer (direct connection to desktop)
			// vnic0/vnic1 are Parallels virtual adapters.
			// We try to handle the en and vnic cases.
			if (interfaceName.startsWith("en") && interfaceName.length() == 3) {
				char deviceIndex = interfaceName.charAt(2);
				switch (deviceIndex) {
					case '0' :
						interfaceName += " (Ethernet)";
						break;
					case '1' :
						interfaceName += " (WiFi/Airport)";
						break;
					default:
						interfaceName += " (Add-on adapter)";
						break;
				}
			} else if (interfaceName.startsWith("vnic") && interfaceName.length() == 5) {
				char deviceIndex = interfaceName.charAt(4);
				if (deviceIndex == '0' || deviceIndex == '1') {
					interfaceName += " (Parallels virtual adapter)";
				} else {
					interfaceName += " (Virtual network adapter)";
				}
			}
			Enumeration<InetAddress> addresses = ni.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress tryMe = addresses.nextElement();
				if (tryMe instanceof Inet4Address) {
					Inet4Address useMe = (Inet4Address)tryMe;
					if (!useMe.isLoopbackAddress()) {
						// With localOnly set, only non-routable addresses are kept. Otherwise
						// every non-loopback IPv4 address is listed.
						if (localOnly == false || isRoutable(useMe) == false) {
							String display =
								useMe.getHostAddress() + " on " + interfaceName;
							returnList.add (display);
						}
					}
				}
			}
		}
	} catch (SocketException se) {
		// Ignore since the list comes back empty if we blow up.
	}
	return (returnList);
}

//-------------------------------------------------------------------------------
/**
* Identify what changed between two lists of addresses.  This returns the
* differences between the two if any.
*
* @param oldList Old list of addresses, or null.
* @param newList New list of addresses, or null.
* @return ArrayList of strings describing changes, or <code>null</code> if
* any of the arguments is null.
*/
//-------------------------------------------------------------------------------
public static ArrayList<String> getDifferences(
		ArrayList<Inet4Address> oldList, ArrayList<Inet4Address> newList) {
	if (oldList == null || newList == null) {
		return (null);
	}

	// Build lists of additions and removals by comparing to "old" list.
	ArrayList<Inet4Address> additions = new ArrayList<Inet4Address>();
	ArrayList<Inet4Address> removals = new ArrayList<Inet4Address>();
	for (int i=0; i<oldList.size(); i++) {
		Inet4Address oldAddr = oldList.get(i);
		// Membership uses Inet4Address.equals. Duplicates in a list are reported once per
		// occurrence.
		if (!newList.contains(oldAddr)) {
			removals.add (oldAddr);
		}
	}
	for (int i=0; i<newList.size(); i++) {
		Inet4Address newAddr = newList.get(i);
		if (!oldList.contains(newAddr)) {
			additions.add (newAddr);
		}
	}

	// Now convert the lists to strings.
	ArrayList<String> differences = new ArrayList<String>();
	// Removals are listed before additions.
	for (int i=0; i<removals.size(); i++) {
		differences.add (removals.get(i).getHostAddress() + " is no longer valid.");
	}
	for (int i=0; i<additions.size(); i++) {
		differences.add (additions.get(i).getHostAddress() + " is now being used.");
	}
	return (differences);
}

//-------------------------------------------------------------------------------
/**
* Check whether the string contains something that could be an Internet
* e-mail address. This only looks for plausible forms after trimming spaces.
* <p>
* Returns <code>null</code> if the string is null or is not a valid address,
* else it returns a <EM>trimmed, lower-case</EM> copy of the address.
*
* @param checkMe Name to be checked.
* @return Associated string or <code>null</code> if not valid.
*/
//-------------------------------------------------------------------------------
public static String isValidEmailAddress(String checkMe) {
	if (checkMe == null) {
		return (null);
	}
	String returnMe = checkMe.trim();
	if (INTERNET_EMAIL_PATTERN.matcher(returnMe).matches()) {
		// The whole address, including the part before the @, is lower-cased.
		return (returnMe.toLowerCase());
	}
	return (null);
}

//-------------------------------------------------------------------------------
/**
* Check whether the string contains something that could be an Internet
* DNS name or an IP address.
* <p>
* Returns <code>null</code> if the string is null or is not a valid name,
* else it returns a <EM>trimmed</EM> copy of the name.
*
* @param checkMe Name to be checked.
* @return Associated string or <code>null</code> if not valid.
*/
//-------------------------------------------------------------------------------
public static String isValidInternetAddress(String checkMe) {
	if (checkMe == null) {
		return (null);
	}
	checkMe = checkMe.trim();
	int checkMeLength = checkMe.length();
	// Names that are blank after trimming, or longer than 255 characters, are rejected before the
	// pattern runs.
	if (checkMeLength == 0 || checkMeLength > 255) {
		return (null);
	}
	// Each label is 1 to 63 characters with no leading or trailing hyphen. A dotted IPv4 address
	// also matches, as all-digit labels.
	if (INTERNET_DNS_NAME_PATTERN.matcher(checkMe).matches()) {
		return (checkMe);
	}
	return (null);
}

}
