/*
 * Per connection kind, holds a timeout and retry count for the DLE layer and for the application
 * layer. The serial link gets the shortest timeouts and the internet link the longest.
 */
package nl.solvotra.wisensys.sensorgraph.io.configuration;

public enum IOConfiguration {
	SERIAL(250, 3, 1000, 2),
	LAN(500, 3, 2000, 2), //local network
	WAN(3000, 3, 12000, 1), //internet
	;

	public final int dleTimeout;
	public final int dleRetries;

	public final int applicationTimeout;
	public final int applicationRetries;

	IOConfiguration(int dleTimeout, int dleRetries, int applicationTimeout, int applicationRetries){
		this.dleTimeout = dleTimeout;
		this.dleRetries = dleRetries;
		this.applicationRetries = applicationRetries;
		this.applicationTimeout = applicationTimeout;
	}
}
