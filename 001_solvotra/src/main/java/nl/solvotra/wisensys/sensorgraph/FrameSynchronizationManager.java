/*
 * Offers one shared window for bringing logged data into the application, either from a base
 * station's SD card or from SD files in a folder, over a period picked with two spinners.
 * getInstance creates the window lazily. Closing only hides it, so the spinner values survive,
 * while each showing reloads the base station list through setVisible. Each run starts from a
 * button on the event thread and then works on a new thread. That thread registers a Job in the
 * job window, links the job's cancel action to the retriever's cancelled flag, and removes the job
 * when done. Errors from those threads reach the user through showError.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDateSpinner;
import nl.solvotra.swing.MyJButtonClose;
import nl.solvotra.translation.Translation;

/**
 * Window of the synchronization manager: synchronizes the SD card of a base station, imports SD
 * files from a folder, and opens the SD file list, for a period of days. One instance is shared;
 * closing only hides it. Each run goes on its own thread with a job in the job window.
 */
public class FrameSynchronizationManager extends JFrame implements ActionListener {

	/**
	 * Created by the first getInstance call and never reset here, because the window is only ever
	 * hidden.
	 */
	private static FrameSynchronizationManager instance;

	private JComboBox<Base> comboBase;
	private JWDateSpinner spinnerStartDate;
	private JWDateSpinner spinnerEndDate;
	private JButton buttonDatePicker;
	private JButton buttonSyncSD;
	private JButton buttonImportDirectory;
	private JButton buttonFileList;
	private JButton buttonClose;

	private FrameSynchronizationManager() {
		init();
	}

	/**
	 * Synchronized so two callers cannot each build a window. The first call also builds every
	 * component, so by the Swing threading rule it belongs on the event thread.
	 */
	public static synchronized FrameSynchronizationManager getInstance() {
		if (instance == null) {
			instance = new FrameSynchronizationManager();
		}
		return instance;
	}

	private void init() {
		setTitle(Translation.get("synchronizationmanagerdialog_title"));
		setLayout(new MigLayout("fill, insets dialog, pack"));
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		// The default period is the past week up to today.
		Calendar cStart = Calendar.getInstance();
		// Example: opened on the 10th, the start spinner shows the 3rd and the end spinner shows
		// today.
		cStart.add(Calendar.DAY_OF_MONTH, -7);

		comboBase = new JComboBox<Base>();
		spinnerStartDate = new JWDateSpinner(0);
		spinnerStartDate.setValue(cStart.getTime());
		spinnerEndDate = new JWDateSpinner(0);
		spinnerEndDate.setValue(Calendar.getInstance().getTime());

		buttonDatePicker = new JButton(Translation.get("logpanel_button_datepicker"), WiSensysIcon.CALENDAR.getImageIcon());
		buttonDatePicker.addActionListener(this);
		buttonSyncSD = new JButton(Translation.get("synchronizationmanagerdialog_button_syncsd"), WiSensysIcon.DATABASE_SAVE.getImageIcon());
		buttonSyncSD.addActionListener(this);
		buttonImportDirectory = new JButton(Translation.get("synchronizationmanagerdialog_button_importdirectory") + "...", WiSensysIcon.FOLDER_EXPLORE.getImageIcon());
		buttonImportDirectory.addActionListener(this);
		buttonFileList = new JButton(Translation.get("sdfilelistdialog_title_sdfileexplorer") + "...", WiSensysIcon.DRIVE.getImageIcon());
		buttonFileList.addActionListener(this);
		buttonClose = new MyJButtonClose();
		buttonClose.addActionListener(this);

		add(new JLabel(Translation.get("basestation") + ": "), "");
		add(comboBase, "span, growx, pushx, wrap");
		add(new JLabel(Translation.get("logpanel_label_start") + ": "), "");
		add(spinnerStartDate, "growx, wrap");
		add(new JLabel(Translation.get("logpanel_label_end") + ": "), "");
		add(spinnerEndDate, "growx, wrap");
		add(buttonDatePicker, "span, growx, wrap");
		add(buttonSyncSD, "span, split 3, growx");
		add(buttonFileList, "growx");
		add(buttonImportDirectory, "growx, wrap");
		add(new JLabel(""), "span, split, growx, pushx");
		add(buttonClose, "");
	}

	/**
	 * Showing the window reloads the base station list and centres it on the main window.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Base stations may have been added or removed since the window was last shown, so the
			// list is rebuilt each time. pack then resizes the window to fit the new entries.
			comboBase.removeAllItems();
			for (Base base : SensorGraph.getNetwork().getBases()) {
				comboBase.addItem(base);
			}
			setIconImage(SensorGraph.getSensorGraph().getIconImage());
			pack();
			setLocationRelativeTo(SensorGraph.getSensorGraph());
		}
		super.setVisible(visible);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonDatePicker) {
			new DialogDatePicker(this, spinnerStartDate, spinnerEndDate, true);
		} else if (e.getSource() == buttonSyncSD) {
			actionSyncSD();
		} else if (e.getSource() == buttonImportDirectory) {
			actionImportDirectory();
		} else if (e.getSource() == buttonFileList) {
			actionFileList();
		} else if (e.getSource() == buttonClose) {
			setVisible(false);
		}
	}

	private void actionSyncSD() {
		// The base station and period are read here on the event thread, since Swing components
		// should not be touched from the worker thread. With no base station selected, nothing
		// starts.
		final Base base = (Base) comboBase.getSelectedItem();
		final Calendar start = spinnerStartDate.getCalendar();
		final Calendar end = spinnerEndDate.getCalendar();

		if (base == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Job job = SensorGraph.getJobDialog().createJob(Translation.get("synchronizationmanagerdialog_title") + " - " + base);
				try {
					final LogRetrieverSD retriever = new LogRetrieverSD(base, start, end, job);
					// The job's cancel action only sets the retriever's cancelled flag; it does
					// not interrupt the worker thread.
					job.setCancelAction(new Runnable() {
						@Override
						public void run() {
							retriever.setCancelled(true);
						}
					});
					retriever.run();
				} catch (BasestationAlreadySynchronizingException ex) {
					showError(Translation.get("synchronizationmanagerdialog_dialog_alreadysynchronizing") + " (" + base + ")");
				} catch (Exception ex) {
					Debug.println("SD-SYNC: Synchronization failed: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG);
					showError(ex.getMessage());
				}
				// This runs after success and after any caught Exception, so the job leaves the
				// job window in both cases.
				SensorGraph.getJobDialog().removeJob(job);
			}
		}).start();
	}

	/**
	 * Imports the SD files kept in a chosen folder. The network is read from the files, so no base
	 * station is needed.
	 */
	private void actionImportDirectory() {
		final Calendar start = spinnerStartDate.getCalendar();
		final Calendar end = spinnerEndDate.getCalendar();
		JFileChooser chooser = new JFileChooser();

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// The path is taken on the event thread before the worker starts. A cancelled chooser
		// returns above without starting anything.
		final String dir = chooser.getSelectedFile().getAbsolutePath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Job job = SensorGraph.getJobDialog().createJob(Translation.get("synchronizationmanagerdialog_title") + " - " + dir);
				try {
					final LogRetrieverDirectory retriever = new LogRetrieverDirectory(null, start, end, dir, job);
					job.setCancelAction(new Runnable() {
						@Override
						public void run() {
							retriever.setCancelled(true);
						}
					});
					retriever.run();
				} catch (Exception ex) {
					// Failures here are logged under the process-log mask, while SD sync failures
					// use the event-log mask.
					Debug.println("SD-Dir: Import failed: " + ex.getMessage(), Debug.DEBUG_MASK_PROCESS_LOG);
					showError(ex.getMessage());
				}
				SensorGraph.getJobDialog().removeJob(job);
			}
		}).start();
	}

	private void actionFileList() {
		Base base = (Base) comboBase.getSelectedItem();

		if (base != null) {
			// With no base station selected, the file list button does nothing.
			new DialogSynchronizationManagerFileList(this, base);
		}
	}

	private void showError(final String message) {
		// This is called from worker threads, so the dialog is queued onto the event thread. The
		// call returns at once, and the worker goes on to remove its job.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(FrameSynchronizationManager.this, message, Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
