/*
 * Holds one logged event: sender, severity type, title, text, the creation time in milliseconds
 * and a sequence number taken from a class-wide counter by the synchronized factory method.
 * compareTo orders messages by timestamp only, and compareText by text. A mutable consecutive
 * count starts at 1 and is shown by EventsTableModel in parentheses when above 1.
 */
package nl.solvotra.wisensys.sensorgraph;

public class EventMessage implements Comparable<EventMessage>
{
	public static final String SEPARATOR_FOR_TO_STRING = " - ";

	/**
	 * Shared by all messages and changed only inside the synchronized createEventMessage, so two
	 * threads never get the same number through it.
	 */
	private static int currentSequenceNumber = 0;

	public final EventMessageSender sender;
	public final EventMessageType type;
	public final String title;
	public final String text;
	public final long timestamp;
	public final int sequenceNumber;
	private int sequenceConsecutive;

	protected EventMessage(final int sequenceNumber, final EventMessageSender sender, final EventMessageType type, final String title, final String text)
	{
		this.sequenceNumber = sequenceNumber;
		this.sequenceConsecutive = 1;
		this.sender = sender;
		this.type = type;
		this.title = title;
		this.text = text;
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		// StringBuilder appends a null title or text as "null", but a null type or sender throws;
		// the exception is printed and the text built so far is returned.
		try
		{
			sb.append(this.type.toString()).append(SEPARATOR_FOR_TO_STRING);
			sb.append(this.sender.toString()).append(SEPARATOR_FOR_TO_STRING);
			sb.append(this.title).append(SEPARATOR_FOR_TO_STRING);
			sb.append(this.text);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}

	public void setSequenceConsecutive(final int consecutive)
	{
		this.sequenceConsecutive = consecutive;
	}

	public int getSequenceConsecutive()
	{
		return this.sequenceConsecutive;
	}

	public static synchronized EventMessage createEventMessage(final EventMessageSender sender, final EventMessageType type, final String title, final String text)
	{
		++currentSequenceNumber;
		return new EventMessage(currentSequenceNumber, sender, type, title, text);
	}

	public int compareText(final EventMessage other)
	{
		return this.text.compareTo(other.text);
	}

	@Override
	public int compareTo(final EventMessage other)
	{
		return Long.compare(this.timestamp, other.timestamp);
	}
}
