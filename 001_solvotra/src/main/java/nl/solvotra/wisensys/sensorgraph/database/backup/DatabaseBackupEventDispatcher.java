package nl.solvotra.wisensys.sensorgraph.database.backup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps listeners in registration order. Registering the same listener twice adds it once.
 */
public class DatabaseBackupEventDispatcher {

	private final List<DatabaseBackupEventListener> listeners;

	public DatabaseBackupEventDispatcher() {
		listeners = new ArrayList<DatabaseBackupEventListener>();
	}

	public synchronized void register(DatabaseBackupEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unregister(DatabaseBackupEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners are called on the caller's thread, in registration order.
	 */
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
