/*
 * Lists the IPv4 addresses bound to the machine's non-loopback network interfaces, in enumeration
 * order; IPv6 addresses are skipped.
 */
package nl.solvotra.utilities;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

public class Network {

	public static ArrayList<Inet4Address> getLocalAddress() {

		final ArrayList<Inet4Address> addresses = new ArrayList<Inet4Address>();

		Enumeration<NetworkInterface> e = null;
		NetworkInterface ni = null;
		Enumeration<InetAddress> addrs = null;
		InetAddress addr = null;

		try {
			e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				ni = e.nextElement();

				// If the loopback check throws, the trace is printed and that interface's
				// addresses are still collected.
				try {
					if (ni.isLoopback()) {
						continue;
					}
				} catch (final Exception ex) {
					ex.printStackTrace();
				}

				for (InterfaceAddress addr2 : ni.getInterfaceAddresses()) {
					addr = addr2.getAddress();
					if (addr instanceof Inet4Address) {
						addresses.add((Inet4Address) addr);
					}
				}

			}
		} catch (final Exception ex) {
			// Any other failure ends the scan and returns what was gathered so far, which may be
			// an empty list.
			ex.printStackTrace();
		}

		return addresses;
	}

}
