package nl.solvotra.wisensys.sensorgraph.alert.tone;

import java.awt.Toolkit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the alarm tone: three short beeps, made on the fly.
 */
public class AlarmSound {
	private static final float SAMPLE_RATE = 8000f;
	private static final int FREQUENCY = 880;
	private static final int BEEP_MILLIS = 200;
	private static final int BEEPS = 3;

	/**
	 * Plays on its own thread, so the caller does not wait. Without an audio device the system
	 * beep is tried instead, and any failure is only printed.
	 */
	public static void alert() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					play();
				} catch (Exception e) {
					try {
						Toolkit.getDefaultToolkit().beep();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}, "ALARM_SOUND");
		thread.setDaemon(true);
		thread.start();
	}

	private static void play() throws Exception {
		AudioFormat format = new AudioFormat(SAMPLE_RATE, 8, 1, true, false);
		int beepLength = (int) (SAMPLE_RATE * BEEP_MILLIS / 1000);
		// Each beep is followed by an equally long silence.
		byte[] samples = new byte[beepLength * 2 * BEEPS];

		for (int b = 0; b < BEEPS; b++) {
			for (int i = 0; i < beepLength; i++) {
				samples[b * beepLength * 2 + i] = (byte) (Math.sin(2 * Math.PI * FREQUENCY * i / SAMPLE_RATE) * 100);
			}
		}

		SourceDataLine line = AudioSystem.getSourceDataLine(format);
		line.open(format);
		line.start();
		line.write(samples, 0, samples.length);
		line.drain();
		line.close();
	}
}
