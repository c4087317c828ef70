/*
 * Event severities, each keeping a translation key; toString returns the translated text, which
 * the events table shows as severity.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

public enum EventMessageType
{
	ERROR("severity_error"), INFORMATION("severity_info"), WARNING("severity_warning"), ALARM("alarm");

	public final String translationKey;

	private EventMessageType(final String translationKey)
	{
		this.translationKey = translationKey;
	}

	@Override
	public String toString()
	{
		return Translation.get(this.translationKey);
	}
}
