package nl.solvotra.wisensys.sensorgraph.leds;

import java.awt.Color;

import nl.solvotra.translation.Translation;

/**
 * LED for showing serial communication (RS232 / RS485). Can be dynamically labelled 'TX' or 'RX'.
 */
public class LEDSerialCommunication extends LED {
	public static final Color COLOR_ON = Color.BLUE;
	public static final Color COLOR_OFF = Color.LIGHT_GRAY;

	/**
	 * The caller's text, such as TX or RX, lets one class serve both directions.
	 */
	public LEDSerialCommunication(String text){
		super();
		setText(text);
		setToolTipText(Translation.get("sensorgraph_tooltip_rxtx"));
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
