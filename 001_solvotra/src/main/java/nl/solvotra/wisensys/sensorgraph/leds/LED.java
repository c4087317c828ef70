package nl.solvotra.wisensys.sensorgraph.leds;

import java.awt.Color;

import javax.swing.SwingUtilities;

import nl.solvotra.swing.JWLabelBold;

/**
 * An abstract class representing a LED as a JWLabelBold with text only.
 * It allows changing the color from an "on color" to an "off color".
 */
public abstract class LED extends JWLabelBold implements BlinkingLED {
	public static final float FONT_SIZE = 9.0f;

	/**
	 * The super constructor calls getOffColor before subclass fields are set, so it must not read
	 * instance fields.
	 */
	protected LED(){
		this.setFont(this.getFont().deriveFont(FONT_SIZE));
		this.setForeground(this.getOffColor());
	}

	public abstract Color getOnColor();
	public abstract Color getOffColor();

	@Override
	public void setOn(){
		// Swing components must be changed on the event thread. Queueing the change lets setOn and
		// setOff be called from any thread.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				LED.this.setForeground(LED.this.getOnColor());
			}
		});
	}

	@Override
	public void setOff(){
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				LED.this.setForeground(LED.this.getOffColor());
			}
		});
	}

}
