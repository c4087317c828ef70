/*
 * "SD" LED for micro-SD communication, blue when on and light gray when off. Nothing in this class
 * switches it; it changes only through setOn and setOff inherited from LED.
 */
package nl.solvotra.wisensys.sensorgraph.leds;

import java.awt.Color;

import nl.solvotra.translation.Translation;

/**
 * LED for showing micro-sd communication.
 */
public class LEDSDCommunication extends LED implements BlinkingLED {
	public static final Color COLOR_ON = Color.BLUE;
	public static final Color COLOR_OFF = Color.LIGHT_GRAY;

	public LEDSDCommunication(){
		super();
		setText("SD");
		setToolTipText(Translation.get("sensorgraph_tooltip_sd"));
	}

	@Override
	public Color getOnColor(){
		return COLOR_ON;
	}

	@Override
	public Color getOffColor(){
		return COLOR_OFF;
	}
}
