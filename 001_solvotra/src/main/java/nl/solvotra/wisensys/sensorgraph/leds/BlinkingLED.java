package nl.solvotra.wisensys.sensorgraph.leds;

/**
 * A blinking LED has an on state and an off state
 */
public interface BlinkingLED {
	/**
	 * Only the state is switched here; the caller decides how long each state lasts.
	 */
	public void setOn();
	public void setOff();
}
