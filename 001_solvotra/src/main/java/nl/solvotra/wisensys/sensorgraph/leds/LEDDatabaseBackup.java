/*
 * Shows whether a database backup is running. After registering with the backup dispatcher, the
 * started event turns the label blue and the completed event returns it to light gray. Each colour
 * change is queued through SwingUtilities.invokeLater, so the label is only changed on the Swing
 * event thread, whichever thread fires the event.
 */
package nl.solvotra.wisensys.sensorgraph.leds;

import java.awt.Color;

import javax.swing.SwingUtilities;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.database.backup.DatabaseBackupDispatcher;
import nl.solvotra.wisensys.sensorgraph.database.backup.DatabaseBackupEventListener;

/**
 * LED for showing running database backup.
 */
public class LEDDatabaseBackup extends LED implements DatabaseBackupEventListener {
	public static final Color COLOR_RUNNING = Color.BLUE;
	public static final Color COLOR_IDLE = Color.LIGHT_GRAY;

	public LEDDatabaseBackup(){
		super();
		setText("Bak");
		setToolTipText(Translation.get("sensorgraph_tooltip_dbbackup"));
		DatabaseBackupDispatcher.EVENT_DISPATCHER.register(this);
	}

	@Override
	public void onDatabaseBackupStarted(){
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				LEDDatabaseBackup.this.setForeground(COLOR_RUNNING);
			}
		});
	}

	@Override
	public void onDatabaseBackupCompleted(){
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				LEDDatabaseBackup.this.setForeground(COLOR_IDLE);
			}
		});
	}

	/**
	 * These return the same colours the event handlers use, so setOn and setOff inherited from LED
	 * agree with the backup events. LED's constructor uses getOffColor for the initial idle
	 * colour.
	 */
	@Override
	public Color getOnColor(){
		return COLOR_RUNNING;
	}

	@Override
	public Color getOffColor(){
		return COLOR_IDLE;
	}
}
