/*
 * Keeps a duplicate-free list of backup listeners and calls each of them, in registration order,
 * when a backup starts or completes. The list is copy-on-write, so a fire loop walks a snapshot
 * without locking, and a listener added or removed during a fire does not change that loop.
 */
package nl.solvotra.wisensys.sensorgraph.database.backup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseBackupEventDispatcher {

	private final List<DatabaseBackupEventListener> listeners;

	public DatabaseBackupEventDispatcher() {
		listeners = new CopyOnWriteArrayList<DatabaseBackupEventListener>();
	}

	/**
	 * Synchronized so that the contains check and the add happen together and no listener is added
	 * twice.
	 */
	public synchronized void register(DatabaseBackupEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unregister(DatabaseBackupEventListener listener) {
		listeners.remove(listener);
	}

	public void fireDatabaseBackupStarted() {
		for (DatabaseBackupEventListener listener : listeners) {
			listener.onDatabaseBackupStarted();
		}
	}

	public void fireDatabaseBackupCompleted() {
		for (DatabaseBackupEventListener listener : listeners) {
			listener.onDatabaseBackupCompleted();
		}
	}

}
