/*
 * Keeps a list of access listeners and calls onAccess on each when fireDatabaseAccessPerformed is
 * invoked. Registration changes are synchronized, and duplicates are ignored.
 */
package nl.solvotra.wisensys.sensorgraph.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccessEventDispatcher
{
	private final List<DatabaseAccessEventListener> listeners = new ArrayList<DatabaseAccessEventListener>();
	
	public synchronized void register(DatabaseAccessEventListener listener) 
	{
		if (!this.listeners.contains(listener))
		{
			this.listeners.add(listener);
		}
	}

	public synchronized void unregister(DatabaseAccessEventListener listener) 
	{
		this.listeners.remove(listener);
	}
	
	public void fireDatabaseAccessPerformed()
	{
		List<DatabaseAccessEventListener> snapshot;
		synchronized (this)
		{
			// Listeners are copied under the lock and called outside it, so a callback can
			// register or unregister without blocking or disturbing the loop.
			snapshot = new ArrayList<DatabaseAccessEventListener>(this.listeners);
		}
		for (DatabaseAccessEventListener listener : snapshot)
		{
			listener.onAccess();
		}
	}
}
