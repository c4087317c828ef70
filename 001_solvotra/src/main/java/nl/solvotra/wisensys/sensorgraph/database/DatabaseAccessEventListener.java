/*
 * Callback with no arguments that DatabaseAccessEventDispatcher invokes on every fired access.
 */
package nl.solvotra.wisensys.sensorgraph.database;

public interface DatabaseAccessEventListener
{
	public void onAccess();
}
