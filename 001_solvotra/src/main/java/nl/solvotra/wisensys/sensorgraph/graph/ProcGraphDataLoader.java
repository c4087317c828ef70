package nl.solvotra.wisensys.sensorgraph.graph;

import javax.swing.SwingUtilities;

/**
 * Loads data once, DELAY ms after the last touch, then the thread ends.
 */
public class ProcGraphDataLoader implements Runnable {

	public static final int DELAY = 5000;

	private final Graph graph;
	private Thread thread = null;
	private long timestampTouched;

	public ProcGraphDataLoader(Graph graph) {
		this.graph = graph;
	}

	@Override
	public void run() {
		Thread thisThread = Thread.currentThread();
		final Graph gr = this.graph;
		long myTimestampTouched = System.currentTimeMillis();
		boolean disposed = false;
		// stop() clears thread, so the loop ends at the next check.
		while (thread == thisThread && !disposed) {
			long currentTime = System.currentTimeMillis();
			synchronized (this) {
				myTimestampTouched = timestampTouched;
			}
			try {
				// If the loader was never touched, the time stamp is 0 and the load happens on the
				// first pass.
				if (currentTime >= myTimestampTouched + DELAY) {
					// The update runs on the Swing event thread, and any exception it throws is
					// printed.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							try {
								gr.updateData(System.currentTimeMillis(), gr.getHistoryLength());
							} catch (Exception x) {
								x.printStackTrace();
							}
						}
					});
					disposed = true; // causes break of infinite while loop
				}
				// touch() interrupts this sleep, so the deadline is checked again against the new
				// time stamp.
				Thread.sleep(DELAY);
			} catch (InterruptedException e) {
				// touched during sleep; the loop continues and sleeps again
			} catch (Exception x) {
				// graph seems to be disposed
				disposed = true;
			}
		}
		// This runs on every exit, whether from a load, stop(), or an error.
		graph.clearDataLoader();
	}

	public void touch() {
		synchronized (this) {
			this.timestampTouched = System.currentTimeMillis();
		}
		if (thread != null) {
			thread.interrupt();
		}
	}

	public void start() {
		if (thread == null) {
			thread = new Thread(this, "GRAPH_DATA_LOADER");
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void stop() {
		Thread thread_old = thread;
		thread = null;
		if (thread_old != null) {
			thread_old.interrupt();
		}
	}

}
