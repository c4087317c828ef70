/*
 * Shows the event log: a titled table of event messages with a clear button, coloured by severity.
 * The table model is static, so every panel shows the same list and static `addEventMessage` can
 * feed it without holding a panel. New events go to the front of the list on the Swing event
 * thread. A repeat of the newest event from the same sender replaces it and carries a repeat count
 * one higher. The table's saved configuration is loaded when the panel is built and saved again
 * through `finalizeBeforeExit`.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.utilities.StringArray;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class PanelSystem extends JPanel implements ActionListener {
	/**
	 * Trim threshold for the log: when the list holds exactly 200 entries, 200 / 20 = 10 of the
	 * oldest entries are dropped before the next event is inserted.
	 */
	public static final int MAX_SIZE = 200;
	
	/**
	 * Static and shared by all instances; the list is kept newest first, so index 0 is always the
	 * most recent event.
	 */
	private final static EventsTableModel eventsTableModel = new EventsTableModel();
	private final JWTable eventsTable = new JWTable(eventsTableModel, "EVENTS_TABLE_");
	private JButton buttonClear;
	private final JPanel panelEvents = new JPanel();
	
	public PanelSystem() {
		initGUI();
	}
	
	private void initGUI() {
		setLayout(new MigLayout("fill, hidemode 3"));
		setOpaque(false);
		
		// Restores the saved table configuration before anything else touches the table;
		// `finalizeBeforeExit` writes it back.
		eventsTable.loadConfig();
		eventsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		panelEvents.setLayout(new MigLayout("fill, insets 0"));
		panelEvents.setOpaque(false);
		// A zero minimum width with a 100 pixel minimum height keeps the log visible when the
		// layout shrinks the panel.
		panelEvents.setMinimumSize(new Dimension(0, 100));
		
		createHighlightersForEventsLog(eventsTable);
		
		// Clear button
		buttonClear = new JButton(Translation.get("clear"), WiSensysIcon.DELETE.getImageIcon());
		// Makes Alt+C press the clear button.
		buttonClear.setMnemonic(KeyEvent.VK_C);
		buttonClear.addActionListener(this);
		
		// Events panel
		panelEvents.add(new JWLabelBold(Translation.get("summarypanel_eventlog")), "span, wrap");
		panelEvents.add(new JWTableScrollPane(eventsTable), "grow, push, span, wrap");
		// An empty label that grows to fill the row pushes the clear button to the right edge.
		panelEvents.add(new JLabel(""), "span, split, growx");
		panelEvents.add(buttonClear, "");
		

		
		this.add(panelEvents, "grow, push");
	}
	
	
	
	/**
	 * Callable from any thread: the list change is queued on the Swing event thread, while the
	 * debug log line is written at once on the caller's thread.
	 */
	public static void addEventMessage(EventMessage newEvent) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// Example: with 200 entries, the loop runs 200 / 20 = 10 times and removes the
					// last 10, leaving 190 before the insert.
					if(eventsTableModel.getData().size() == MAX_SIZE) {
						for(int i = 0; i < (MAX_SIZE / 20); i++) {
							eventsTableModel.getData().removeLast();
						}
					}
					
					// Repeats collapse: if the newest entry has the same text and sender, the new
					// event takes its count plus one and replaces it. Three equal events in a row
					// leave one row with count 3, assuming the first starts at 1.
					if(eventsTableModel.getData().size() > 0) {
						EventMessage previousEvent = eventsTableModel.getData().getFirst();
						
						if(previousEvent.compareText(newEvent) == 0 && previousEvent.sender.equals(newEvent.sender)) {
							newEvent.setSequenceConsecutive(previousEvent.getSequenceConsecutive() + 1);
							
							eventsTableModel.getData().remove(previousEvent);
						}
					}
					
					// Inserting at index 0 keeps the newest-first order, which both the trim above
					// and the repeat check depend on.
					eventsTableModel.getData().add(0, newEvent);
					eventsTableModel.fireTableDataChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		try {
			Debug.println("EVENT_LOG: " + newEvent.toString(), Debug.DEBUG_MASK_EVENT_LOG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the clear button registers this panel as its listener.
		if(e.getSource() == buttonClear) {
			actionClear();
		}
	}

	private void actionClear() {
		// Runs on the event thread, like `addEventMessage`, so clearing and inserting never touch
		// the list at the same time.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				eventsTableModel.getData().clear();
				eventsTableModel.fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Adds four highlighters. Each matches rows whose column 0 value is a `StringArray` containing
	 * that severity's translated text, and gives the cell a white background and a coloured
	 * foreground (SwingX `ColorHighlighter` takes the background first). Matching uses the
	 * translated text, so the severity column must hold strings from the same `Translation` keys.
	 */
	private void createHighlightersForEventsLog(JWTable table) {
		table.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
				// column 0 holds the event severity
				Object valueAt = adapter.getValue(0);
				if(valueAt instanceof StringArray && ((StringArray)valueAt).hasString(Translation.get("severity_info"))) {
					return true;
				} else {
					return false;
				}
			}
		}, Color.WHITE, MyColor.DARK_BLUE));
		
		table.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
				// column 0 holds the event severity
				Object valueAt = adapter.getValue(0);
				if(valueAt instanceof StringArray && ((StringArray)valueAt).hasString(Translation.get("severity_warning"))) {
					return true;
				} else {
					return false;
				}
			}
		}, Color.WHITE, MyColor.DARK_ORANGE));
		
		table.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
				// column 0 holds the event severity
				Object valueAt = adapter.getValue(0);
				if(valueAt instanceof StringArray && ((StringArray)valueAt).hasString(Translation.get("severity_error"))) {
					return true;
				} else {
					return false;
				}
			}
		}, Color.WHITE, Color.RED));
		
		table.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
				// column 0 holds the event severity
				Object valueAt = adapter.getValue(0);
				if(valueAt instanceof StringArray && ((StringArray)valueAt).hasString(Translation.get("severity_alarm"))) {
					return true;
				} else {
					return false;
				}
			}
		}, Color.WHITE, MyColor.DARK_PURPLE));
	}
	
	/**
	 * Call before the application exits so the table configuration loaded in `initGUI` is written
	 * back.
	 */
	public void finalizeBeforeExit() {
		eventsTable.saveConfig();
	}
}
