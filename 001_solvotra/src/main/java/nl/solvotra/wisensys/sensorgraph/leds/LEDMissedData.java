/*
 * Shows the state of the missed-data queue as a colour with a matching translated tooltip: gray
 * when empty, blue with the number of queued values when filled, and red while being handled. It
 * extends JWLabelBold directly rather than LED and reuses only LED.FONT_SIZE. It changes only in
 * response to events from ProcMissedDataHandler's dispatcher.
 */
package nl.solvotra.wisensys.sensorgraph.leds;

import java.awt.Color;

import javax.swing.SwingUtilities;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.MissedDataHandlerEventListener;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;

/**
 * LED for showing queue for missed data.
 */
public class LEDMissedData extends JWLabelBold implements MissedDataHandlerEventListener {
	public static final Color COLOR_EMPTY = Color.LIGHT_GRAY;
	public static final Color COLOR_NONEMPTY = Color.BLUE;
	public static final Color COLOR_BUSY = Color.RED;


	public LEDMissedData(){
		super();
		setText("M");
		setFont(getFont().deriveFont(LED.FONT_SIZE));
		// Calling the empty handler before registering sets the initial gray colour and tooltip.
		// That update is queued on the event thread ahead of any later event.
		onMissedDataQueueEmpty();
		ProcMissedDataHandler.EVENT_DISPATCHER.register(this);
	}

	@Override
	public void onMissedDataQueueEmpty(){
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				LEDMissedData.this.setForeground(COLOR_EMPTY);
				LEDMissedData.this.setToolTipText(Translation.get("status_misseddataqueue_empty"));
			}
		});
	}

	@Override
	public void onMissedDataQueueNonEmpty(final int numberOfValues){
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				LEDMissedData.this.setForeground(COLOR_NONEMPTY);
				// The count is passed to the translation as a single string argument; for example,
				// 5 queued values become "5".
				LEDMissedData.this.setToolTipText(Translation.format("status_misseddataqueue_filled", new String[]{String.valueOf(numberOfValues)}));
			}
		});
	}

	@Override
	public void onMissedDataQueueHandling(){
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				LEDMissedData.this.setForeground(COLOR_BUSY);
				LEDMissedData.this.setToolTipText(Translation.get("status_misseddataqueue_busy"));
			}
		});
	}
}
