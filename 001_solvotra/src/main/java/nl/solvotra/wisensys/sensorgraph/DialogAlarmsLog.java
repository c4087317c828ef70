/*
 * Shows a modal window that lists alarms read from the database for a period picked with two date
 * spinners. Refresh, the Enter key and the date picker each call loadLoggedAlarms, which refills
 * the dialog's single table model and fires a change so the sortable table redraws. The static
 * helpers are package-visible, and the annotations dialog also builds its spinners with
 * createDaySpinner. Because init ends with setVisible(true) on a modal dialog, the constructor
 * returns only after the dialog is disposed.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDateSpinner;
import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyJButtonClose;
import nl.solvotra.swing.MyJButtonRefresh;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.database.DB;

/**
 * Modal dialog listing the alarms logged in the database that were triggered within the chosen
 * period. The list is read again on every refresh.
 */
public class DialogAlarmsLog extends JWDialog implements ActionListener {

	/**
	 * One model object lives as long as the dialog. Each refresh replaces its rows instead of
	 * building a new model, so the table stays bound to it.
	 */
	private final ModelUnconfirmedAlarms modelAlarms;
	private JWTable tableAlarms;

	private JWDateSpinner spinnerStartDate;
	private JWDateSpinner spinnerEndDate;
	private JButton buttonDatePicker;
	private JButton buttonRefresh;
	private JButton buttonClose;

	public DialogAlarmsLog() {
		super(SensorGraph.getSensorGraph(), true);
		this.modelAlarms = new ModelUnconfirmedAlarms();
		init();
	}

	/**
	 * A date spinner at the start (00:00:00) or the end (23:59:59) of the current day.
	 */
	static JWDateSpinner createDaySpinner(boolean end) {
		// Calendar.getInstance carries the current time down to the millisecond, so all four
		// fields are set. Called at 14:37:12.345, it yields 00:00:00.000 for the start or
		// 23:59:59.000 for the end of that day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
		c.set(Calendar.MINUTE, end ? 59 : 0);
		c.set(Calendar.SECOND, end ? 59 : 0);
		c.set(Calendar.MILLISECOND, 0);
		JWDateSpinner spinner = new JWDateSpinner(2);
		spinner.setValue(c.getTime());
		return spinner;
	}

	private void init() {
		setTitle(Translation.get("sensorgraph_menuitem_alarmslog"));
		setLayout(new MigLayout("fill, insets dialog"));
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setIconImage(WiSensysIcon.BELL.getImageIcon().getImage());

		// The default period is the whole current day, as in the log panel.
		spinnerStartDate = DialogAlarmsLog.createDaySpinner(false);
		spinnerEndDate = DialogAlarmsLog.createDaySpinner(true);

		buttonDatePicker = new JButton(Translation.get("logpanel_button_datepicker"), WiSensysIcon.CALENDAR.getImageIcon());
		buttonDatePicker.addActionListener(this);
		buttonRefresh = new MyJButtonRefresh();
		buttonRefresh.addActionListener(this);
		buttonClose = new MyJButtonClose();
		buttonClose.addActionListener(this);

		tableAlarms = new JWTable(modelAlarms, null);
		tableAlarms.setSortable(true);
		tableAlarms.getColumnExt(0).setMaxWidth(60);

		JWTableScrollPane scrollPane = new JWTableScrollPane(tableAlarms);
		scrollPane.setPreferredSize(new Dimension(600, 300));

		add(new JLabel(Translation.get("logpanel_label_start") + ": "), "span, split 5");
		add(spinnerStartDate, "");
		add(new JLabel(Translation.get("logpanel_label_end") + ": "), "");
		add(spinnerEndDate, "");
		add(buttonDatePicker, "wrap");
		add(scrollPane, "span, grow, push, wrap");
		add(new JLabel(""), "span, split, growx, pushx");
		add(buttonRefresh, "");
		add(buttonClose, "");

		setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// Enter runs Refresh, so a period typed into the spinners can be applied from the
		// keyboard.
		getRootPane().setDefaultButton(buttonRefresh);
		// The list is filled before pack and setVisible, because setVisible on a modal dialog
		// blocks until the dialog closes.
		actionRefresh();
		pack();
		setLocationRelativeTo(SensorGraph.getSensorGraph());
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonRefresh) {
			actionRefresh();
		} else if (e.getSource() == buttonDatePicker) {
			// The refresh runs as soon as the picker's constructor returns, and it reads whatever
			// the spinners hold at that moment.
			new DialogDatePicker(this, spinnerStartDate, spinnerEndDate, false);
			actionRefresh();
		} else if (e.getSource() == buttonClose) {
			dispose();
		}
	}

	private void actionRefresh() {
		loadLoggedAlarms(modelAlarms, SensorGraph.getSensorGraph().getDB(), spinnerStartDate.getDate(), spinnerEndDate.getDate());
	}

	/**
	 * Replaces the rows of the model with the alarms triggered from start up to, not including,
	 * end.
	 */
	static void loadLoggedAlarms(ModelUnconfirmedAlarms model, DB db, Date start, Date end) {
		// Clearing first means no rows from an earlier period remain. The change event afterwards
		// tells the table to redraw every row.
		model.getData().clear();
		model.getData().addAll(db.getLoggedAlarms(start, end));
		model.fireTableDataChanged();
	}
}
