/*
 * Supplies the name shown in the source column of the events table.
 */
package nl.solvotra.wisensys.sensorgraph;

public interface EventMessageSender
{
	public abstract String getSenderName();
}
