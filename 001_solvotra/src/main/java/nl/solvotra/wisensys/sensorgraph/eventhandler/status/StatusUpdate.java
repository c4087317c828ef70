/*
 * Holds one immutable status event (timestamp, source ID, event ID) and turns the ID pair into
 * readable text. toString gives just the text from getStatusString, while toStringExtended appends
 * " @ " and the timestamp formatted by PHPDateFormat.
 */
package nl.solvotra.wisensys.sensorgraph.eventhandler.status;

import nl.solvotra.wisensys.protocol.HexString;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;

public class StatusUpdate {
	public final long timestamp;
	public final int sourceID;
	public final int eventID;
	
	public StatusUpdate(long timestamp, int sourceID, int eventID) {
		this.timestamp = timestamp;
		this.sourceID = sourceID;
		this.eventID = eventID;
	}
	
	@Override
	public String toString() {
		return getStatusString(sourceID, eventID);
	}
	
	public String toStringExtended() {
		return toString() + " @ " + PHPDateFormat.formatDateTime(timestamp);
	}
	
	/**
	 * Picks the message by source ID first, then by event ID within that source; sources 14, 12
	 * and 18 each have their own known event IDs. For example, (12, 5) yields "Processing server
	 * response", while (14, 9) falls to the GPRS default and yields "Unknown GPRS status (0x" plus
	 * the HexString.dechex(9, 2) text plus ")".
	 */
	public static String getStatusString(int sourceID, int eventID) {
		// Every branch below overwrites this, so the initial value is never returned.
		String status = "Unknown";
		
		switch (sourceID) {
			// GPRS connection status
			case 14:
				switch (eventID) {
					case 0:
						status = "GPRS connection is idle";
						break;
				
					case 1:
						status = "Not all of the required GPRS settings have been set";
						break;
				
					case 2:
						status = "Creating a GPRS connection";
						break;

					case 3:
						status = "GPRS connection established";
						break;

					case 4:
						status = "Initializing GPRS modem";
						break;
						
					default:
						status = "Unknown GPRS status (0x" + HexString.dechex(eventID, 2) + ")";
						break;
				}
			
				break;
				
			// HTTP send task status
			case 12:
				switch (eventID) {
					case 0:
						status = "HTTP send task is idle";
						break;

					case 1:
						status = "Not all of the required HTTP settings have been set";
						break;

					case 2:
						status = "Creating a HTTP connection to the server";
						break;

					case 3:
						status = "HTTP connection to the server established";
						break;

					case 4:
						status = "Sending data to the server";
						break;

					case 5:
						status = "Processing server response";
						break;
						
					case 6:
						status = "Retrieving current date and time from the server";
						break;
						
					default:
						// Unlike the GPRS default, this message does not name its source.
						status = "Unknown status (0x" + HexString.dechex(eventID, 2) + ")";
						break;
				}
			
				break;

			// Automatic pairing mode status
			case 18:
				switch (eventID) {
					case 0:
						status = "Pairing mode is disabled";
						break;
						
					case 1:
						status = "Pairing mode enabled, waiting for sensor";
						break;
						
					case 2:
						status = "Sensor found, trying to attach";
						break;

					case 3:
						status = "Retrieving sensor settings";
						break;
						
					case 4:
						status = "Waiting for new device address";
						break;

					case 5:
						status = "Sending new device address to sensor";
						break;
						
					default:
						status = "Unknown status (0x" + HexString.dechex(eventID, 2) + ")";
						break;
				}

				break;
			
			default:
				// An unknown source reports both IDs, the source passed to dechex with 4 and the
				// event with 2.
				status = "Unknown status source (0x" + HexString.dechex(sourceID, 4) + ") and status (0x" + HexString.dechex(eventID, 2) + ")";
		}
		
		return status;
	}
}
