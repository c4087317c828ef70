/*
 * Callback pair that the backup dispatcher invokes before and after each scheduled backup.
 */
package nl.solvotra.wisensys.sensorgraph.database.backup;

public interface DatabaseBackupEventListener {

		public void onDatabaseBackupStarted();

		public void onDatabaseBackupCompleted();

}
