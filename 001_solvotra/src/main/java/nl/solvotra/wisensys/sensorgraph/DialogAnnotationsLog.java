/*
 * Shows a modal window for reviewing and correcting the user annotations in the user_annotation
 * table over a chosen period. actionRefresh queries that table through JDBC and fills the
 * ModelAnnotations rows. The user edits texts or ticks rows in place, and Save hands those row
 * states to actionSave, which sends deletes and updates before the list is read again. The period
 * spinners come from DialogAlarmsLog.createDaySpinner, so both log dialogs open on the current
 * day. The constructor returns only once the modal dialog is disposed, since init ends by showing
 * it.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDateSpinner;
import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swing.MyJButtonClose;
import nl.solvotra.swing.MyJButtonRefresh;
import nl.solvotra.swing.MyJButtonSave;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.database.DB;

/**
 * Modal dialog listing the user annotations stored in the database for the chosen period. Texts
 * can be edited and rows ticked; Save writes the edited texts, removes the ticked rows and reads
 * the list again.
 */
public class DialogAnnotationsLog extends JWDialog implements ActionListener {

	/**
	 * Holds LoggedAnnotation rows whose selected and updated flags carry the user's pending
	 * changes until Save.
	 */
	private final ModelAnnotations modelAnnotations;
	private JWTable tableAnnotations;

	private JWDateSpinner spinnerStartDate;
	private JWDateSpinner spinnerEndDate;
	private JButton buttonDatePicker;
	private JButton buttonRefresh;
	private JButton buttonSave;
	private JButton buttonClose;

	public DialogAnnotationsLog() {
		super(SensorGraph.getSensorGraph(), true);
		this.modelAnnotations = new ModelAnnotations();
		init();
	}

	private void init() {
		setTitle(Translation.get("annotationslogdialog_title"));
		setLayout(new MigLayout("fill, insets dialog"));
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setIconImage(WiSensysIcon.ALARM_FLAG_RED.getImageIcon().getImage());

		// The default period is the whole current day, as in the log panel.
		spinnerStartDate = DialogAlarmsLog.createDaySpinner(false);
		spinnerEndDate = DialogAlarmsLog.createDaySpinner(true);

		buttonDatePicker = new JButton(Translation.get("logpanel_button_datepicker"), WiSensysIcon.CALENDAR.getImageIcon());
		buttonDatePicker.addActionListener(this);
		buttonRefresh = new MyJButtonRefresh();
		buttonRefresh.addActionListener(this);
		buttonSave = new MyJButtonSave();
		buttonSave.addActionListener(this);
		buttonClose = new MyJButtonClose();
		buttonClose.addActionListener(this);

		tableAnnotations = new JWTable(modelAnnotations, null);
		tableAnnotations.getColumnExt(0).setMaxWidth(60);

		JWTableScrollPane scrollPane = new JWTableScrollPane(tableAnnotations);
		scrollPane.setPreferredSize(new Dimension(600, 300));

		add(new JLabel(Translation.get("logpanel_label_start") + ": "), "span, split 5");
		add(spinnerStartDate, "");
		add(new JLabel(Translation.get("logpanel_label_end") + ": "), "");
		add(spinnerEndDate, "");
		add(buttonDatePicker, "wrap");
		add(scrollPane, "span, grow, push, wrap");
		add(new JLabel(""), "span, split, growx, pushx");
		add(buttonRefresh, "");
		add(buttonSave, "");
		add(buttonClose, "");

		setCancelAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// The rows are filled before showing, because setVisible on a modal dialog blocks until
		// the dialog closes.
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
			new DialogDatePicker(this, spinnerStartDate, spinnerEndDate, false);
			actionRefresh();
		} else if (e.getSource() == buttonSave) {
			// The refresh after saving shows what the database now holds. Deleted rows vanish, and
			// after a failure the rows show only what was written before the failing statement.
			actionSave();
			actionRefresh();
		} else if (e.getSource() == buttonClose) {
			dispose();
		}
	}

	/**
	 * Reads the annotations with a timestamp from start up to, not including, end. A failing
	 * query leaves the rows read so far.
	 */
	private void actionRefresh() {
		DB db = SensorGraph.getSensorGraph().getDB();

		// A running edit is cancelled, not committed, so Refresh drops typed text that was never
		// saved. The rows that text would go into are cleared next anyway.
		if (tableAnnotations.isEditing()) {
			tableAnnotations.getCellEditor().cancelCellEditing();
		}
		modelAnnotations.getData().clear();
		// Rows come back oldest first. For example, start 00:00 and end 23:59:59 of one day list a
		// note made at 12:00 that day but not one made at 00:00 the next day.
		try (PreparedStatement ps = db.getConnection().prepareStatement("SELECT user_annotation_id, timestamp, text FROM user_annotation WHERE timestamp >= ? AND timestamp < ? ORDER BY timestamp")) {
			ps.setTimestamp(1, new Timestamp(spinnerStartDate.getDate().getTime()));
			ps.setTimestamp(2, new Timestamp(spinnerEndDate.getDate().getTime()));
			ResultSet rs = db.executeQueryOnPreparedStatement(ps);
			while (rs.next()) {
				// The timestamp is kept as epoch milliseconds, together with the row id that Save
				// uses as the key.
				modelAnnotations.getData().add(new LoggedAnnotation(rs.getInt(1), rs.getTimestamp(2).getTime(), rs.getString(3)));
			}
			ps.close();
		} catch (Exception ex) {
			Debug.println("Could not read user annotations: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
		}
		// This runs after the try on both outcomes, so the table matches the list even when the
		// query failed.
		modelAnnotations.fireTableDataChanged();
	}

	/**
	 * Removes the ticked annotations and stores the edited texts of the others. Stops at the first
	 * failing statement.
	 */
	private void actionSave() {
		DB db = SensorGraph.getSensorGraph().getDB();

		if (tableAnnotations.isEditing()) {
			// Stopping the editor commits the text being typed into the row, so Save includes it.
			tableAnnotations.getCellEditor().stopCellEditing();
		}
		// Both statements are prepared once and reused for every row, with fresh parameters set
		// each time.
		try (PreparedStatement psDelete = db.getConnection().prepareStatement("DELETE FROM user_annotation WHERE user_annotation_id = ?");
				PreparedStatement psUpdate = db.getConnection().prepareStatement("UPDATE user_annotation SET text = ? WHERE user_annotation_id = ?")) {
			for (LoggedAnnotation annotation : modelAnnotations.getData()) {
				// A ticked row is deleted even if its text was also edited: the delete wins and no
				// update is sent. Rows left untouched send no statement at all.
				if (annotation.isSelected()) {
					psDelete.setInt(1, annotation.annotationID);
					db.executeUpdateOnPreparedStatement(psDelete);
				} else if (annotation.isUpdated()) {
					psUpdate.setString(1, annotation.getAnnotationText());
					psUpdate.setInt(2, annotation.annotationID);
					db.executeUpdateOnPreparedStatement(psUpdate);
				}
			}
			psDelete.close();
			psUpdate.close();
		} catch (Exception ex) {
			Debug.println("Could not save user annotations: " + ex.getMessage(), Debug.DEBUG_MASK_DB);
			// Only the first failure is reported. Statements that ran before it are not undone by
			// this method.
			JOptionPane.showMessageDialog(this, Translation.format("operationfailerror", new String[] { ex.getMessage() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
