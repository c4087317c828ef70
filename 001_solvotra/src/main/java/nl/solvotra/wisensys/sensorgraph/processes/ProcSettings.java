/*
 * Runs a background thread that, while the auto-reset-sensor-settings application setting is on
 * (default true), walks every network sensor and sends its base a settings request for each
 * parameter with ID 19, 24, 25 or 26, then sleeps five minutes, or one minute if the walk threw.
 * start creates the daemon, lowest-priority thread only when none is recorded.
 */
package nl.solvotra.wisensys.sensorgraph.processes;

import java.util.ArrayList;
import java.util.Vector;

import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;

/**
 * Periodically resends the sensor settings to the sensors.
 */
@SuppressWarnings("all")
public class ProcSettings implements Runnable {
	/** 60 * 5 * 1000 */
	public static int SLEEP_TIME = 300000;
	/** 60 * 1 * 1000 */
	public static int SLEEP_TIME_AFTER_ERROR = 60000;

	/**
	 * run keeps looping only while this still refers to its own thread; null tells start that no
	 * thread exists yet.
	 */
	protected Thread process;

	/** Constructor */
	public ProcSettings() {
		this.process = null;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Get the current thread
		final Thread thisProcess = Thread.currentThread();

		long sleepTime = ProcSettings.SLEEP_TIME;
		// Start the endless loop
		while (this.process == thisProcess) {
			// Reset on each pass so the shorter error delay applies to just one pass.
			sleepTime = ProcSettings.SLEEP_TIME;

			if (SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTO_RESET_SENSOR_SETTINGS, true)) {
				try {
					// Get the sensors

					final ArrayList sensors = SensorGraph.getNetwork().getSensors();
					for (int i = 0; i < sensors.size(); i++) {
						resendSettings((RealtimeSensor) sensors.get(i));
					}
				} catch (final Exception e) {
					// Only failures outside resendSettings reach here, since it catches its own
					// exceptions.
					sleepTime = ProcSettings.SLEEP_TIME_AFTER_ERROR;
				}
			}

			try {
				// An interrupt is swallowed, so the loop simply starts the next pass.
				Thread.sleep(sleepTime);
			} catch (final InterruptedException e) {
				// Do nothing
			}
		}
	}

	/**
	 * Send the parameters to the sensor
	 * 
	 * @param sensor
	 */
	private void resendSettings(RealtimeSensor sensor) {
		try {
			final Vector resettingParameters = sensor.getParameters();
			WiSensysParameter param;

			for (int j = 0; j < resettingParameters.size(); j++) {
				param = (WiSensysParameter) resettingParameters.get(j);

				switch (param.getParameterID()) {
					case 19:
					case 24:
					case 25:
					case 26:

						// Sent the new settings request
						final BaseIO baseIO = new BaseIO(sensor.getBase().getParameterQueue(), ProcMain.PROC_PARAMETERS, sensor.getBase()
								.getHostDeviceAddress(), sensor.getBase().getBaseDeviceAddress(), sensor.getBase());

						// A sensor with several matching IDs sends one request per parameter, each
						// through its own BaseIO.
						baseIO.setSensorSettingRequest(sensor.getDeviceAddress(), param.getParameterID(), param.getParameterData());
						break;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start the settings process
	 */
	public void start() {
		// Create the settings process
		if (this.process == null) {
			this.process = new Thread(this, "SETTINGS");
			this.process.setDaemon(true);
			this.process.setPriority(Thread.MIN_PRIORITY);
			this.process.start();
		}
	}
}
