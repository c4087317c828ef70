/*
 * Callbacks a BaseEventDispatcher invokes when a base is added, removed or changed.
 */
package nl.solvotra.wisensys.sensorgraph.eventhandler.basestation;

import nl.solvotra.wisensys.sensorgraph.Base;

public interface BaseEventListener {
	public void baseAdded(Base base);
	public void baseRemoved(Base base);
	public void baseChanged(Base base);
}
