/*
 * Keeps a list of missed-data queue listeners and notifies each of them of queue state changes.
 * Registration is synchronized and ignores a listener already in the list. Each fire method
 * iterates over a copy taken under the lock, so listeners are called without holding it and may
 * register or unregister during a callback.
 */
package nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler;

import java.util.ArrayList;
import java.util.List;

public class MissedDataHandlerEventDispatcher
{
	private final List<MissedDataHandlerEventListener> listeners = new ArrayList<MissedDataHandlerEventListener>();
	
	public synchronized void register( final MissedDataHandlerEventListener listener )
	{
		if( !listeners.contains( listener ) )
		{
			listeners.add( listener );
		}
	}
	public synchronized void unregister( final MissedDataHandlerEventListener listener )
	{
		listeners.remove( listener );
	}
	private synchronized List<MissedDataHandlerEventListener> snapshot()
	{
		return new ArrayList<MissedDataHandlerEventListener>( listeners );
	}
	
	public void fireMissedDataQueueEmpty()
	{
		for( final MissedDataHandlerEventListener listener : snapshot() )
		{
			listener.onMissedDataQueueEmpty();
		}
	}
	public void fireMissedDataQueueNonEmpty( final int count )
	{
		for( final MissedDataHandlerEventListener listener : snapshot() )
		{
			listener.onMissedDataQueueNonEmpty( count );
		}
	}
	public void fireMissedDataQueueHandling()
	{
		for( final MissedDataHandlerEventListener listener : snapshot() )
		{
			listener.onMissedDataQueueHandling();
		}
	}
}
