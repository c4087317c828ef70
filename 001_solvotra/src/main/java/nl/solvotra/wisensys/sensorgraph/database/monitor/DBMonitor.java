/*
 * Runs a low-priority daemon thread that, every 30 seconds, checks the database connection given
 * through setConnection and, if it is no longer valid, disconnects and reconnects it. Failed
 * reconnects are counted and reset by a successful one. The third consecutive failure shows a
 * blocking error dialog with the current time, lowers the count to one and shortens the next wait
 * to 5 seconds. The connection reference is swapped and read under the same lock, so it may change
 * at any time.
 */
package nl.solvotra.wisensys.sensorgraph.database.monitor;

import java.util.Date;

import javax.swing.JOptionPane;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.database.DB;

public class DBMonitor implements Runnable {

	public static final long SLEEP_DELAY_WHEN_CONNECTED = 30000;
	public static final long SLEEP_DELAY_AFTER_USER_INPUT = 5000;

	public static final int CONNECTION_FAIL_MAX = 3;

	private DB db;
	private Thread t;
	private int connectionFailCount;

  public DBMonitor() {
    connectionFailCount = 0;
  }

	@Override
	public void run() {
		Thread thisThread = Thread.currentThread();
		long sleepTime = SLEEP_DELAY_WHEN_CONNECTED;
		// Only start assigns t, so the loop keeps running for the life of the process. The daemon
		// flag keeps the loop from holding the JVM open.
		while (thisThread == t) {
			DB localDB;
			synchronized (this) {
				localDB = db;
			}
			sleepTime = SLEEP_DELAY_WHEN_CONNECTED;
			if (localDB != null) {
				try {
					// Check connection first
					if (!localDB.isValid()) {
						localDB.disconnect(true);
						if (!localDB.connect()) {
							connectionFailCount++;
						} else {
							connectionFailCount = 0;
						}

						// After the dialog, the count drops from 3 to 1, so two more failures
						// reach 3 again. The sequence 3 → 1 → 2 → 3 repeats the dialog every
						// second failed check. showMessageDialog blocks until the user closes it,
						// hence the short delay afterwards.
						if (connectionFailCount == CONNECTION_FAIL_MAX) {
							JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
									Translation.format("dbmonitor_connectionlist",
											new String[]{PHPDateFormat.formatDateTime(new Date())}),
									Translation.get("error"),
									JOptionPane.ERROR_MESSAGE);
								connectionFailCount -= 2;
								sleepTime = SLEEP_DELAY_AFTER_USER_INPUT;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			try {
				Thread.sleep(sleepTime);
			} catch (Exception ex) {
				// Continue
			}
		}
	}

	public void setConnection(DB db) {
		synchronized (this) {
			this.db = db;
		}
	}

	public void start() {
		// Only the first call creates the thread; later calls do nothing.
		if (t == null) {
			t = new Thread(this, "DB_MONITOR");
			t.setPriority(Thread.MIN_PRIORITY);
			t.setDaemon(true);
			t.start();
		}
	}

}
