/*
 * Callbacks for range extender changes, invoked by RangeExtenderEventDispatcher with the affected
 * range extender as argument.
 */
package nl.solvotra.wisensys.sensorgraph.eventhandler.rangeextender;

import nl.solvotra.wisensys.sensorgraph.RangeExtender;

public interface RangeExtenderEventListener {
	public void rangeExtenderAdded(RangeExtender rangeExtender);
	public void rangeExtenderRemoved(RangeExtender rangeExtender);
	public void rangeExtenderChanged(RangeExtender rangeExtender);
}
