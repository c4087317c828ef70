package nl.solvotra.wisensys.sensorgraph;

import java.net.InetAddress;

/**
 * A host device that answered the UDP base station search: the sender's address and the two
 * fields of its reply "WISENSYSBASE:name:number".
 */
public class BroadcastHostDevice
{
	public final InetAddress address;
	public final int number;
	public final String name;

	public BroadcastHostDevice(InetAddress address, int number, String name)
	{
		this.address = address;
		this.number = number;
		this.name = name;
	}
}
