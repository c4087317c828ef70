/*
 * Called by AppearanceChangedDispatcher once per registration for each fired event.
 */
package nl.solvotra.wisensys.sensorgraph.appearance;

public interface AppearanceChangedListener {
	public void appearanceChanged(AppearanceChangedEvent event);
}
