/*
 * Runs a cron4j job once a minute that starts a database backup when backups are enabled, the
 * configured directory exists and can be written, and the clock matches the configured hour and
 * minute. The path checks come before the time check, so a bad directory raises an error event
 * message on every tick while backups stay enabled. Listeners on the shared static
 * EVENT_DISPATCHER are told when the backup starts, and told it completed even if the backup
 * throws. Static helpers store and read the timestamp of the last successful backup in the root
 * settings.
 */
package nl.solvotra.wisensys.sensorgraph.database.backup;

import it.sauronsoftware.cron4j.Scheduler;

import java.io.File;
import java.util.Calendar;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageSender;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;

public class DatabaseBackupDispatcher implements EventMessageSender {

	/**
	 * Static and shared, so listeners register once and hear about backups from any dispatcher
	 * instance.
	 */
	public static final DatabaseBackupEventDispatcher EVENT_DISPATCHER = new DatabaseBackupEventDispatcher();

	private final Scheduler scheduler;

	public DatabaseBackupDispatcher() {
		scheduler = new Scheduler();
		// The pattern fires every minute and carries no backup time itself; shouldBackupNow
		// filters for the configured minute. Exceptions from a run are printed and never reach the
		// scheduler.
		scheduler.schedule("* * * * *", new Runnable() {
			@Override
			public void run() {
				try {
					dispatchBackup();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Scheduling starts inside the constructor, so each new instance adds its own
		// once-a-minute job.
		scheduler.start();
	}

	private void dispatchBackup() {
		if (!SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.DATABASEBACKUPENABLED)) {
			return;
		}

		String backupPath = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.DATABASEBACKUPPATH);
		// A missing path skips the run silently, with no error message, unlike the directory
		// checks below.
		if (backupPath == null) {
			return;
		}
		File backupDir = new File(backupPath);
		if (!backupDir.exists() || !backupDir.isDirectory()) {
			PanelSystem.addEventMessage(EventMessage.createEventMessage(this, EventMessageType.ERROR, Translation.get("databasebackup"), Translation.get("dbbackupdispatcher_invalidpath")));
			return;
		} else if (!backupDir.canWrite()) {
			PanelSystem.addEventMessage(EventMessage.createEventMessage(this, EventMessageType.ERROR, Translation.get("databasebackup"), Translation.get("dbbackupdispatcher_couldnotwrite")));
			return;
		}

		// The job ticks each minute and this check matches one minute, so a backup runs at most
		// once a day. For example, hour 2 and minute 30 match only during 02:30.
		if (!shouldBackupNow()) {
			return;
		}

		PanelSystem.addEventMessage(EventMessage.createEventMessage(this,
				EventMessageType.INFORMATION, Translation.get("databasebackup"),
				Translation.get("dbbackupdispatcher_starting")));

		// Dispatch backup
		EVENT_DISPATCHER.fireDatabaseBackupStarted();
		// The completed event sits in finally, so listeners are always released from a started
		// state. An exception from createBackup still propagates to the runnable's catch.
		try {
			SensorGraph.getSensorGraph().getDB().createBackup(backupPath, false);
		} finally {
			EVENT_DISPATCHER.fireDatabaseBackupCompleted();
		}
	}

	private boolean shouldBackupNow() {
		Calendar now = Calendar.getInstance();

		// The hour is compared with HOUR_OF_DAY (0 to 23, local time zone), so a configured hour
		// outside that range never matches.
		int hour = SensorGraph.getApplicationSettings().getIntProp(Settings.Application.DATABASEBACKUPHOUR);
		int minute = SensorGraph.getApplicationSettings().getIntProp(Settings.Application.DATABASEBACKUPMINUTE);
		return hour == now.get(Calendar.HOUR_OF_DAY) && minute == now.get(Calendar.MINUTE);
	}

	@Override
	public String getSenderName() {
		return Translation.get("dbbackupdispatcher_name");
	}

	public static void setLastSuccessfullBackupTimestamp(long timeStamp) {
		try {
			Settings.Root.setLong(Settings.Root.DATABASELASTSUCCESSFULL.key, timeStamp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns 0 when no timestamp is stored or when the read throws, so callers cannot tell
	 * "never" from "unreadable".
	 */
	public static long getLastSuccessfullBackupTimestamp() {
		long lastBackupTimestamp = 0;
		try {
			lastBackupTimestamp = Settings.Root.getLong(Settings.Root.DATABASELASTSUCCESSFULL.key, 0L);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lastBackupTimestamp;
	}

}
