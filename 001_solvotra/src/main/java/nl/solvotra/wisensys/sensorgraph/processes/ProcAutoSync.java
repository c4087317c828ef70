/*
 * Periodically starts an SD log sync for each base on the shared multi-thread executor, once the
 * network is ready and the autosync setting is on. After a two-minute startup wait it checks every
 * 30 seconds and syncs at most once per hour; start and stop hand over control through the thread
 * field that the loop compares against.
 */
package nl.solvotra.wisensys.sensorgraph.processes;

import nl.solvotra.wisensys.sensorgraph.Base;
import nl.solvotra.wisensys.sensorgraph.LogRetrieverSD;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;

public class ProcAutoSync implements Runnable {
	public static final int INITIAL_DELAY = 1000 * 60 * 2;
	
	public static final int SLEEP_DELAY = 1000 * 30;
	
	public static final int SYNC_AMOUNT = 3600 * 1000;
	
	private Thread thread = null;
	
	/**
	 * Starting at Long.MIN_VALUE makes the first eligible check sync at once, since no real time
	 * minus 3,600,000 ms is below it.
	 */
	private long lastSync = Long.MIN_VALUE;
	
	@Override
	public void run() {
		final Thread thisThread = Thread.currentThread();
		
		long currentTime = 0;
		
		try {
			Thread.sleep(INITIAL_DELAY);
		}
		catch (InterruptedException e1) {
			
			e1.printStackTrace();
		}
		
		while (this.thread == thisThread) {
			try {
				if (SensorGraph.getNetwork().isReady() && SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTOSYNC)) {
					
					currentTime = System.currentTimeMillis();
					
					if (lastSync < currentTime - SYNC_AMOUNT) {
						for (final Base base : SensorGraph.getNetwork().getBases()) {
							try {
								SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
									public void run() {
										LogRetrieverSD.runStartupSync(base);
									}
								});
							}
							catch (Exception e) {}
						}
						
						// Set even when some bases failed to submit, so the next round comes an
						// hour later.
						lastSync = currentTime;
					}
				}
				
				Thread.sleep(SLEEP_DELAY);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void start() {
		if (thread == null) {
			thread = new Thread(this, "SD_AUTO_SYNC");
			thread.setDaemon(true);
			thread.start();
		}
	}
	
	public void stop() {
		final Thread moribund = thread;
		thread = null;
		
		if (moribund != null) {
			moribund.interrupt();
		}
	}
}
