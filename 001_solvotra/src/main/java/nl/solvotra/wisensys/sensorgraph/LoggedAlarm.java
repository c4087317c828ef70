/*
 * Holds one alarm record read back for a sensor data channel: when and why it was triggered, when
 * it was reset, and when and with what message it was confirmed. The timestamps, messages and IDs
 * are fixed at construction. Two flags can change afterwards: a pending confirmation mark and a
 * selection mark. A confirmation timestamp above zero counts as confirmed, so zero or below means
 * not yet confirmed.
 */
package nl.solvotra.wisensys.sensorgraph;

public class LoggedAlarm {

	////////////////////////////////////////////////////////////////////////////

	public final long timestampTriggered;
	public final String messageTriggered;
	
	public final long timestampReset;
	
	public final long timestampConfirmed;
	public final String messageConfirmed;
	
	public final int id;
	public final int sensorDataChannelID;

	private boolean markConfirmed;
	private boolean markSelected;

	////////////////////////////////////////////////////////////////////////////

	public LoggedAlarm(
			int id, int sensorDataChannelID,
			long timestampTriggered, String messageTriggered,
			long timestampReset,
			long timestampConfirmed, String messageConfirmed) {
		this.id = id;
		this.sensorDataChannelID = sensorDataChannelID;
		
		this.timestampConfirmed = timestampConfirmed;
		this.messageConfirmed = messageConfirmed;
		
		this.timestampTriggered = timestampTriggered;
		this.messageTriggered = messageTriggered;
		
		this.timestampReset = timestampReset;
	}

	////////////////////////////////////////////////////////////////////////////
	
	public boolean isConfirmed() {
		if (timestampConfirmed > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////

	public void setConfirmedMessage(String message) {
	}
	
	public void markConfirmed(boolean markConfirmed) {
		this.markConfirmed = markConfirmed;
	}
	
	public void markSelected(boolean markSelected) {
		this.markSelected = markSelected;
	}

	////////////////////////////////////////////////////////////////////////////
	
	public boolean isMarkedConfirmed() {
		if (timestampConfirmed > 0) {
			return true;
		} else {
			return markConfirmed;
		}
	}
	
	public boolean isMarkedSelected() {
		return markSelected;
	}
	
	////////////////////////////////////////////////////////////////////////////
	
}
