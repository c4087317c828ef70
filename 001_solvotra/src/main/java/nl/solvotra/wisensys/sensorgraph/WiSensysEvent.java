/*
 * Holds one event read from a base station as raw integer codes for source, severity and event,
 * plus a timestamp. Each code has a getter that resolves it through its lookup and throws if the
 * lookup returns null, and a String getter that returns the lookup's text or else the code written
 * by HexString.toHexString with width 4.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.wisensys.protocol.HexString;
import nl.solvotra.wisensys.protocol.WiSensysEventDescription;

/**
 * WiSensysEvent.java
 *
 * This class provides the functionality to (pretty) display
 * events fetched from a Basestation.
 */
public class WiSensysEvent {

	/**
	 * Only id is public; every field is final, so an event does not change after construction.
	 */
	public final int id;
	private final int source;
	private final int severity;
	private final int event;
	private final long timestamp;

	public WiSensysEvent(int id, int source, int severity, int event, long timestamp) {
		this.id = id;
		this.source = source;
		this.severity = severity;
		this.event = event;
		this.timestamp = timestamp;
	}

	/**
	 * The exception message carries the raw code in hex, which makes an unknown severity
	 * traceable.
	 */
	public WiSensysEventSeverity getSeverity() throws Exception{
		WiSensysEventSeverity severity = WiSensysEventSeverity.getSeverity(this.severity);
		if(null == severity) {
			throw new Exception("Unknown severity: " + HexString.toHexString(this.severity, 4));
		}

		return severity;
	}

	public String getSeverityString() {
		String out = null;

		// A null lookup result makes toString throw NullPointerException, which lands in this
		// catch and yields the hex code.
		try {
			out = WiSensysEventSeverity.getSeverity(this.severity).toString();
		} catch (Exception e) {
			out = HexString.toHexString(this.severity, 4);
		}

		return out;
	}

	public WiSensysSource getSource() throws Exception{
		WiSensysSource source = WiSensysSource.getSource(this.source);
		if(null == source) {
			throw new Exception("Unknown source: " + HexString.toHexString(this.source, 4));
		}

		return source;
	}

	public String getSourceString() {
		String out = null;

		try {
			out = WiSensysSource.getSource(this.source).toString();
		} catch (Exception e) {
			out = HexString.toHexString(this.source, 4);
		}

		return out;
	}

	public WiSensysEventDescription getDescription() throws Exception {
		WiSensysEventDescription description = WiSensysEventDescription.getEventDescription(this.event);
		if(null == description) {
			throw new Exception("Unknown event: " + HexString.toHexString(this.event, 4));
		}

		return description;
	}

	public String getDescriptionString() {
		String out = null;

		try {
			out = WiSensysEventDescription.getEventDescription(this.event).toString();
		} catch (Exception e) {
			out = HexString.toHexString(this.event, 4);
		}

		return out;
	}

	public int getEvent(){
		return event;
	}

	public long getTimestamp() {
		return this.timestamp;
	}
}
