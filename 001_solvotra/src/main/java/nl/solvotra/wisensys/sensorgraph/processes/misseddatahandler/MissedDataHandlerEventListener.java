/*
 * Callbacks for the missed-sample queue becoming empty, holding samples, or being processed.
 */
package nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler;

public interface MissedDataHandlerEventListener
{
	public void onMissedDataQueueEmpty();
	public void onMissedDataQueueNonEmpty( int sampleCount );
	public void onMissedDataQueueHandling();
}
