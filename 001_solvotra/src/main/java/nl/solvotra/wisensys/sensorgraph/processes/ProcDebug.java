package nl.solvotra.wisensys.sensorgraph.processes;

import nl.solvotra.wisensys.sensorgraph.Debug;

/**
 * Development aid, started only with --start-debug-process: writes the memory use and the number
 * of running threads to the debug output at a fixed rate.
 */
public class ProcDebug implements Runnable {
	public static final long SLEEP_DELAY = 1000 * 60;
	
	private Thread thread = null;
	
	@Override
	public void run() {
		final Thread thisThread = Thread.currentThread();
		final Runtime runtime = Runtime.getRuntime();
		
		while (this.thread == thisThread) {
			Debug.println("DEBUG PROCESS: Memory used " + ((runtime.totalMemory() - runtime.freeMemory()) / 1024) + " kB of "
					+ (runtime.maxMemory() / 1024) + " kB, threads: " + Thread.activeCount(), Debug.DEBUG_MASK_PROCESS_MAIN);
			
			try {
				Thread.sleep(SLEEP_DELAY);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	public void start() {
		if (thread == null) {
			thread = new Thread(this, "DEBUG");
			thread.setDaemon(true);
			thread.start();
		}
	}
	
	public void stop() {
		final Thread moribund = thread;
		// Cleared before the interrupt, so the woken loop sees the mismatch and exits.
		thread = null;
		
		if (moribund != null) {
			moribund.interrupt();
		}
	}
}
