package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.database.DBApacheDerby;
import nl.solvotra.wisensys.sensorgraph.database.DatabaseSensor;

import org.apache.commons.io.FileUtils;

/**
 * Dialog for basic database maintenance
 */
public class DialogDatabaseMaintenance extends JFrame implements ActionListener
{

	/**
	 * When this button is pushed, the data of the selected sensor will be removed
	 */
	private JButton btCleanUpAllBefore;

	/**
	 * Used to update all the indices
	 */
	private JButton btRebuildIndices;

	/**
	 * Used to remove the selected sensor
	 */
	private JButton btRemoveSensorData;

	/**
	 * Used to close the dialog
	 */
	private JButton btClose;

	/**
	 * Combobox containing the sensors
	 */
	private JComboBox<DatabaseSensor> cbSensorsOld;

	/**
	 * This label is used to show the database size
	 */
	private JLabel lbUsedDiskSpace;

	/**
	 * Panel containing the database information
	 */
	private JPanel panelInformation;

	/**
	 * Panel containing the sensor dialog
	 */
	private JPanel panelSensors;

	/**
	 * Panel used to index management
	 */
	private JPanel panelIndices;

	/**
	 * The reference to the class object
	 */
	private volatile static DialogDatabaseMaintenance dialog = null;

	/**
	 * Constructor
	 */
	private DialogDatabaseMaintenance()
	{
		// init the GUI
		init();
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// some action
		if (ae.getSource() == btRemoveSensorData)
		{
			// Queued on SensorGraph.EXECUTOR_SERVICE_SINGLE, so the database work does not run on
			// the event thread.
			SensorGraph.EXECUTOR_SERVICE_SINGLE.execute(new Runnable()
			{
				public void run()
				{
					removeDataAndSensor();
				}
			});
		}
		else if (ae.getSource() == btCleanUpAllBefore)
		{
			// Runs the same removal task as btRemoveSensorData.
			SensorGraph.EXECUTOR_SERVICE_SINGLE.execute(new Runnable()
			{
				public void run()
				{
					removeDataAndSensor();
				}
			});
		}
		else if (ae.getSource() == btRebuildIndices)
		{
			SensorGraph.EXECUTOR_SERVICE_SINGLE.execute(new Runnable()
			{
				public void run()
				{
					recreateIndices();
				}
			});
		}
		else if (ae.getSource() == btClose)
		{
			// The window is only hidden. The singleton instance stays alive, and the next show
			// refreshes its contents through setVisible.
			setVisible(false);
		}
	}

	/**
	 * Recreate the indices in the database
	 */
	public void recreateIndices()
	{
		// disable the controls
		enableControls(false);

		// recreate the indices
		final Job job = SensorGraph.getJobDialog().createJob(Translation.get("dbmaintenancedialog_label_rebuildindexes"));

		// set a not so exact information message
		job.setDescription(Translation.get("dbmaintenancedialog_label_rebuildingindexes") + "...");

		// A failed rebuild is reported to the user. The job is removed and the controls are
		// re-enabled whether or not the rebuild succeeded.
		try
		{
			// rebuild the indices
			SensorGraph.getSensorGraph().getDB().recreateIndices(true);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, Translation.get("error") + ": " + ex.getLocalizedMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}

		// remove job from GUI
		SensorGraph.getJobDialog().removeJob(job);

		// enable the controls again
		enableControls(true);
	}

	/**
	 * Enable or disable the controls
	 * @param enable whether to enable or disable the controls
	 */
	public void enableControls(boolean enable)
	{
		// btClose is deliberately not in this list, so the window can still be hidden while a task
		// runs.
		btCleanUpAllBefore.setEnabled(enable);
		btRemoveSensorData.setEnabled(enable);
		cbSensorsOld.setEnabled(enable);
		btRebuildIndices.setEnabled(enable);
	}

	/**
	 * Fills the combobox with the sensors
	 */
	private void fillComboBoxes()
	{
		// sensors
		{
			// The combobox is cleared first because this runs on every show and after every
			// removal; without it entries would be listed twice.
			cbSensorsOld.removeAllItems();

			// if the database exists
			if (SensorGraph.getSensorGraph().getDB() != null)
			{
				ArrayList<DatabaseSensor> listSensors = SensorGraph.getSensorGraph().getDB().getDatabaseSensors();

				for (int i = 0; i < listSensors.size(); i++)
				{
					// add all the sensors to the combobox
					cbSensorsOld.addItem(listSensors.get(i));
				}
			}
			else
			{
				// Without a database there is nothing to list, so the user is told and the window
				// is disposed.
				JOptionPane.showMessageDialog(this, Translation.get("dbmaintenancedialog_dialog_nodb"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				this.dispose();
			}
		}

	}

	/**
	 * Initializes the layout
	 */
	private void init()
	{
		// set the MigLayout layout manager
		setLayout(new MigLayout("fill, insets dialog, pack"));
		
		setMinimumSize(new Dimension(400, 100));

		// not resizable
		setResizable(false);

		// closing options
		setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);

		// layout me
		setLocationRelativeTo(SensorGraph.getSensorGraph());

		// set a title
		setTitle(Translation.get("dbmaintenancedialog_title"));

		// A failure to load the icon is printed and does not stop the window from being built.
		try
		{
			setIconImage(SensorGraphFlags.BRANDING.icon);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// init the misc used components
		lbUsedDiskSpace = new JLabel(Translation.get("na"));

		// init the sensor section

		cbSensorsOld = new JComboBox<DatabaseSensor>();

		btRemoveSensorData = new JButton(Translation.get("dbmaintenancedialog_button_removesensordata"));
		btRemoveSensorData.addActionListener(this);

		btCleanUpAllBefore = new JButton(Translation.get("ok"));
		btCleanUpAllBefore.addActionListener(this);

		btRebuildIndices = new JButton(Translation.get("dbmaintenancedialog_label_rebuildindexes"));
		btRebuildIndices.addActionListener(this);

		btClose = new JButton(Translation.get("close"), WiSensysIcon.CROSS.getImageIcon());
		btClose.addActionListener(this);

		// cbSensorsOld must already exist here, because fillComboBoxes fills it.
		fillComboBoxes();

		panelInformation = new JPanel();
		panelInformation.setLayout(new MigLayout("insets panel"));
		panelInformation.setOpaque(false);
		panelInformation.setBorder(BorderFactory.createTitledBorder(Translation.get("dbmaintenancedialog_label_information")));
		panelInformation.add(new JLabel(Translation.get("dbmaintenancedialog_label_drivername") + ": "), "");
		panelInformation.add(new JLabel(SensorGraph.getSensorGraph().getDB() != null ? SensorGraph.getSensorGraph().getDB().getDriverName() : Translation.get("na")), "wrap");
		panelInformation.add(new JLabel(Translation.get("dbmaintenancedialog_label_driverversion") + ": "), "");
		panelInformation.add(new JLabel(SensorGraph.getSensorGraph().getDB() != null ? SensorGraph.getSensorGraph().getDB().getDriverVersion() : Translation.get("na")), "wrap");
		// The disk space row is shown only for Derby, because updateDBSize measures a directory on
		// disk.
		if (SensorGraph.getSensorGraph().getDB() instanceof DBApacheDerby)
		{
			panelInformation.add(new JLabel(Translation.get("dbmaintenancedialog_label_useddiskspace")), "");
			panelInformation.add(lbUsedDiskSpace, "wrap");
		}

		panelSensors = new JPanel();
		panelSensors.setLayout(new MigLayout("insets panel"));
		panelSensors.setOpaque(false);
		panelSensors.setBorder(BorderFactory.createTitledBorder(Translation.get("dbmaintenancedialog_label_clearsensors")));
		// add the explanation
		panelSensors.add(new JWLabelHTML(Translation.get("dbmaintenancedialog_label_clearsensorsdescription")), "span, growx, wrap");
		panelSensors.add(new JLabel(Translation.get("sensor") + ": "), "");
		panelSensors.add(cbSensorsOld, "growx, pushx, wrap");
		panelSensors.add(btRemoveSensorData, "split, span");

		panelIndices = new JPanel();
		panelIndices.setLayout(new MigLayout("insets panel, fillx"));
		panelIndices.setOpaque(false);
		panelIndices.setBorder(BorderFactory.createTitledBorder(Translation.get("dbmaintenancedialog_label_rebuildindexes")));
		// add the explanation
		panelIndices.add(new JWLabelHTML(Translation.get("dbmaintenancedialog_label_rebuildindexesdescription")), "span, growx, wrap");
		panelIndices.add(btRebuildIndices, "split, span");

		// add everything to the panel

		add(panelInformation, "growx, span, wrap");

		add(panelSensors, "growx, span, wrap");

		if (panelIndices != null)
			add(panelIndices, "growx, span, wrap");

		// add empty label so the close button is placed right on a new line
		add(new JLabel(""), "newline, growx, pushx, span, split");

		add(btClose, "");

		pack();

		// Centered a second time after pack, since the earlier call ran before the window had its
		// final size.
		setLocationRelativeTo(SensorGraph.getSensorGraph());
	}

	/**
	 * Removes the selected sensor and its data
	 */
	public void removeDataAndSensor()
	{
		// Runs on the executor thread. The selection is null when the combobox is empty, and then
		// nothing happens.
		DatabaseSensor ds = (DatabaseSensor) cbSensorsOld.getSelectedItem();

		// nothing selected
		if (ds == null)
			return;

		// ask for confirmation
		if (!showConfirmDialog(Translation.format("dbmaintenancedialog_dialog_suretoremovesensordata", new String[] { ds.sensorName }), Translation.get("areyousure")))
			return;

		// disable the controls
		enableControls(false);

		// create a new job
		final Job job = SensorGraph.getJobDialog().createJob(Translation.get("dbmaintenancedialog_label_clearsensors"));

		// The job text uses ds.toString(), while the confirmation text uses ds.sensorName.
		job.setDescription(Translation.format("dbmaintenancedialog_label_clearingsensors", new String[] { ds.toString() }));

		// remove the sensor
		long nSamplesRemoved = SensorGraph.getSensorGraph().getDB().removeSensor(ds.sensorID,true);

		// enable the controls again
		enableControls(true);

		// remove job from GUI
		SensorGraph.getJobDialog().removeJob(job);

		// update the UI
		showNumberOfDeletedSamplesDialog(nSamplesRemoved);

		// update the list with sensors
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The list is refilled on the event thread so the removed sensor disappears from
				// the combobox.
				fillComboBoxes();
			}
		});
	}

	/**
	 * Shows a confirmation dialog which asks for confirmation
	 * @param text the confirmation text
	 * @param title the title of the confirmation dialog
	 * @return true if the user pushed "Yes", otherwise false
	 */
	private boolean showConfirmDialog(String text, String title)
	{
		// Only YES returns true. NO, or closing the dialog (CLOSED_OPTION), returns false.
		if (JOptionPane.showConfirmDialog(this, text + "\n" + Translation.get("dbmaintenancedialog_confirmdialog_label_postfix"), title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
			return true;
		else
			return false;
	}

	/**
	 * Shows a dialog with the number of removed samples to the user
	 * @param numberOfRecords the number
	 */
	private void showNumberOfDeletedSamplesDialog(long numberOfRecords)
	{
		// The count is inserted with String.valueOf, without digit grouping.
		JOptionPane.showMessageDialog(this, Translation.format("dbmaintenancedialog_numbersamplesdialog", new String[] { String.valueOf(numberOfRecords) }), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Static method to get the reference to the uses instance (singleton)
	 * @return the instance
	 */
	public synchronized static DialogDatabaseMaintenance getDatabaseMeintenanceDialog()
	{
		// The instance is created lazily on the first call. Because the method is synchronized,
		// concurrent callers all get the same instance.
		if (dialog == null)
			dialog = new DialogDatabaseMaintenance();

		return dialog;
	}

	/**
	 * Each time the window is shown, the sensor list and the database size are refreshed.
	 */
	@Override
	public void setVisible(boolean b)
	{
		// correct the information in the combobox
		if (b == true)
		{
			// update the content of the combobox

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// invokeLater makes this refresh run after the current event, and so after
					// super.setVisible below.
					fillComboBoxes();
				}
			});

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{

					updateDBSize();
				}
			});
		}

		super.setVisible(b);
	}

	/**
	 * Reads the database directory and calculates it's size. This is of course only meaningful in case
	 * the apache derby database is used (otherwise this method will display incorrect information)
	 */
	private void updateDBSize()
	{
		// The folder DBApacheDerby opens: backslashes become slashes. For example, LOGPATH
		// "C:\data" gives "C:/data/SENSORGRAPH".
		String dbDir = (SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGPATH) + "\\" + "SENSORGRAPH").replace('\\', '/');

		// The byte count is held as a double so the megabyte value keeps its fraction. For
		// example, 1,572,864 bytes is shown as "1.50 MB", with the decimal separator of the
		// default locale.
		if (!new File(dbDir).isDirectory())
			return;

		double size = FileUtils.sizeOfDirectory(new File(dbDir));

		// show the size up to 2 decimals in megabytes
		lbUsedDiskSpace.setText(String.format("%.2f", (size / 1024) / 1024) + " MB");
	}
}
