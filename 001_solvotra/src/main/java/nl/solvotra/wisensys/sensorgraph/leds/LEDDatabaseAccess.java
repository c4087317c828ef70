/*
 * Shows database activity as a "DB" text LED. It registers with the database access dispatcher and
 * passes each access event on to a ProcLEDUpdater built around this LED.
 */
package nl.solvotra.wisensys.sensorgraph.leds;

import java.awt.Color;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.database.DatabaseAccessEventListener;
import nl.solvotra.wisensys.sensorgraph.processes.ProcLEDUpdater;

/**
 * LED for displaying database access.
 */
public class LEDDatabaseAccess extends LED implements DatabaseAccessEventListener, BlinkingLED {
	public static final Color COLOR_ACCESS = Color.BLUE;
	public static final Color COLOR_IDLE = Color.LIGHT_GRAY;
	private final ProcLEDUpdater procUpdater;

	public LEDDatabaseAccess(){
		super();
		setText("DB");
		setToolTipText(Translation.get("sensorgraph_tooltip_dbaccess"));
		DB.ACCESS_EVENT_DISPATCHER.register(this);
		// The updater is created and started per LED instance, and onAccess relies on it being
		// set.
		procUpdater = new ProcLEDUpdater(this, true);
		procUpdater.start();
	}

	@Override
	public void onAccess(){
		procUpdater.lightUp();
	}


	@Override
	public Color getOnColor(){
		return COLOR_ACCESS;
	}

	@Override
	public Color getOffColor(){
		return COLOR_IDLE;
	}
}
