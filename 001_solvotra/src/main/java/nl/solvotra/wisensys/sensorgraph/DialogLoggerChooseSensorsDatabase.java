/*
 * Lets the user pick logged sensors from the database for an export, then starts that export in
 * the background. Building the dialog fills the list from the database and re-selects the sensors
 * saved in user settings from the last pick. OK turns the current selection into LogSensor
 * objects, saves their addresses back to settings and hands them to a LogReader job on the shared
 * multi-thread executor. The two select-same links use lastSelected, which the selection listener
 * keeps pointing at the lead row.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWDialog;
import nl.solvotra.swing.JWSeparator;
import nl.solvotra.swing.MyJButtonCancel;
import nl.solvotra.swing.MyJButtonOK;
import nl.solvotra.swingx.JWHyperlink;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.database.DBApacheDerby;

import org.jdesktop.swingx.JXHyperlink;

public class DialogLoggerChooseSensorsDatabase extends JWDialog {

    /**
     * Upper bound on how many selected rows getSelectedDataChannels turns into sensors; any rows
     * past the first 250 are dropped without notice.
     */
    public static final int MAX_SELECTED_ALLOWED = 250;
    private final DefaultListModel<LoggerChooseSensorsFromDatabaseListItem> model;
    private static ArrayList<LogSensorDatabaseItem> previouslySelected = new ArrayList<LogSensorDatabaseItem>(20);
    private final Calendar start;
    private final Calendar end;
    private final ExportType exportType;
    private final long interval;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JXHyperlink buttonSelectAllBase;
    private JXHyperlink buttonSelectAllType;
    private JList<LoggerChooseSensorsFromDatabaseListItem> table;
    /**
     * Reference row for the select-same links, set from the lead selection index; null when there
     * is no lead row.
     */
    private LoggerChooseSensorsFromDatabaseListItem lastSelected;

    private DialogLoggerChooseSensorsDatabase(Calendar start, Calendar end, ExportType exportType, long interval) {
        super(SensorGraph.getSensorGraph(), true);
        this.start = start;
        this.end = end;
        this.exportType = exportType;
        this.interval = interval;
        model = new DefaultListModel<LoggerChooseSensorsFromDatabaseListItem>();
        lastSelected = null;
        // init ends by showing the dialog, so every field it uses must already be assigned here.
        init();
    }

    private void init() {
        setTitle(Translation.get("chooseexportsensorsdialog_title"));
        setLayout(new MigLayout("fill, insets dialog"));
        setMinimumSize(new Dimension(500, 600));

        table = new JList<LoggerChooseSensorsFromDatabaseListItem>(model);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Reacts only once the selection has settled. The lead index, the row last clicked,
                // becomes the reference for the select-same links.
                if (!e.getValueIsAdjusting()) {
                    actionSelectionChanged(table.getLeadSelectionIndex());
                }
            }
        });

        buttonOK = new MyJButtonOK();
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSelect();
            }
        });

        buttonCancel = new MyJButtonCancel();
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });

        buttonSelectAllBase = new JWHyperlink(Translation.get("chooseexportsensorsdialog_menuitem_selectsamebase"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSelectNetworkID();
            }
        });

        buttonSelectAllType = new JWHyperlink(Translation.get("chooseexportsensorsdialog_menuitem_selectsametype"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSelectDeviceType();
            }
        });

        add(new JScrollPane(table), "span, grow, push, wrap");
        add(buttonSelectAllBase, "span, wrap");
        add(buttonSelectAllType, "span, wrap");
        add(new JWSeparator(), "split, growx, wrap");
        add(new JLabel(" "), "growx, pushx, split");
        add(buttonCancel, "");
        add(buttonOK, "wrap");

        this.setCancelAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });

        getRootPane().setDefaultButton(buttonOK);

        // Filled before pack so the dialog is sized to the list. Restoring the saved selection
        // fires the selection listener, which sets lastSelected and enables the links.
        updateItemList();
        pack();
        setLocationRelativeTo(SensorGraph.getSensorGraph());
        setVisible(true);

    }

    private void actionSelectionChanged(int lastIndex) {
        // A negative lead index means no row leads the selection, so both select-same links are
        // disabled and lastSelected is cleared.
        if (lastIndex >= 0) {
            lastSelected = model.get(lastIndex);
            buttonSelectAllBase.setEnabled(true);
            buttonSelectAllType.setEnabled(true);
        } else {
            lastSelected = null;
            buttonSelectAllBase.setEnabled(false);
            buttonSelectAllType.setEnabled(false);
        }
    }

    private void actionSelectDeviceType() {
        // Works like actionSelectDeviceType but matches on network ID.
        DeviceAddress deviceAddress = null;
        DeviceAddress deviceAddress2 = null;
        try {
            if (lastSelected != null) {
                // The reference address is read once before the loop. Each addSelectionInterval
                // moves the lead to row i, so the listener can swap lastSelected mid-loop, but the
                // comparison still uses this address. Matches are added to the current selection,
                // never replacing it. Rows without an address are skipped, and any exception is
                // printed while the rows selected so far stay selected.
                deviceAddress = lastSelected.sensor.getDeviceAddress();
                for (int i = 0; i < model.size(); i++) {
                    deviceAddress2 = model.get(i).sensor.getDeviceAddress();
                    if (deviceAddress2 != null) {
                        if (deviceAddress.getDeviceType() == deviceAddress2.getDeviceType()) {
                            table.addSelectionInterval(i, i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionSelectNetworkID() {
        DeviceAddress deviceAddress = null;
        DeviceAddress deviceAddress2 = null;
        try {
            if (lastSelected != null) {
                // Same rule as the device-type variant: compare every row's network ID against the
                // reference read here, and add the matches to the selection.
                deviceAddress = lastSelected.sensor.getDeviceAddress();
                for (int i = 0; i < model.size(); i++) {
                    deviceAddress2 = model.get(i).sensor.getDeviceAddress();
                    if (deviceAddress2 != null) {
                        if (deviceAddress.getNetworkID() == deviceAddress2.getNetworkID()) {
                            table.addSelectionInterval(i, i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateItemList() {
        ArrayList<LoggerChooseSensorsFromDatabaseListItem> listItems = new ArrayList<LoggerChooseSensorsFromDatabaseListItem>();
        long[] selectedSensorsCache = Settings.User.getLongArray(Settings.User.SELECTEDLOGSENSORS.key);
        DeviceAddress[] selectedSensors = new DeviceAddress[selectedSensorsCache.length];
        ArrayList<LogSensorDatabaseItem> items = new ArrayList<LogSensorDatabaseItem>();
        DB db = SensorGraph.getSensorGraph().getDB();

        // Ranges shorter than 7 days (604,800,000 ms) on a Derby database list only sensors that
        // logged within the range. For example, a 3-day range queries by time, while a 10-day
        // range or any other database lists every sensor. If the range query returns nothing, the
        // full list is used instead.
        if ((end.getTimeInMillis() - start.getTimeInMillis() < 7L * 24L * 60L * 60L * 1000L) && db instanceof DBApacheDerby) {
            items.addAll(db.logGetLogSensorDatabaseItems(start.getTimeInMillis(), end.getTimeInMillis()));
            if (items.isEmpty()) {
                items.addAll(db.logGetLogSensorDatabaseItems());
            }
        } else {
            items.addAll(db.logGetLogSensorDatabaseItems());
        }

        model.clear();
        //add all to list
        for (LogSensorDatabaseItem item : items) {
            listItems.add(new LoggerChooseSensorsFromDatabaseListItem(item));
        }
        //sort
        Collections.sort(listItems);
        //add all to list
        for (LoggerChooseSensorsFromDatabaseListItem item : listItems) {
            model.addElement(item);
        }
        //convert selected sensors cache to deviceaddress
        for (int i = 0; i < selectedSensors.length; i++) {
            selectedSensors[i] = new DeviceAddress(selectedSensorsCache[i]);
        }
        //check for any selected sensors
        for (int i = 0; i < model.size(); i++) {
            LoggerChooseSensorsFromDatabaseListItem item = model.get(i);
            for (DeviceAddress deviceAddress : selectedSensors) {
                if (item.sensor.getDeviceAddress() != null && item.sensor.getDeviceAddress().isSame(deviceAddress)) {
                    table.addSelectionInterval(i, i);
                    break;
                }
            }
        }
    }

    private void actionSelect() {
        // The selection must be read before dispose, because it comes from the table.
        ArrayList<LogSensor> selectedSensors = getSelectedDataChannels();
        setVisible(false);
        dispose();

        // An empty selection and a missing export type each end with an error dialog, and no job
        // is started.
        if (selectedSensors.size() > 0) {
            if (exportType != null) {
                final LogReader logReader = new LogReader(exportType, start, end, selectedSensors);
                // The reader is published in LAST_LOG_READER and registered as a job before it
                // runs on the executor. The finally block unregisters the job whether loading
                // finishes, is interrupted (logged as a user cancel) or throws.
                LogReader.LAST_LOG_READER = logReader;
                final Job job = LogReader.createJob(logReader);
                SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {
                    public void run() {
                        try {
                            logReader.loadExport(interval, job);
                        } catch (InterruptedException ex) {
                            Debug.println("LOGREADER: Cancelled by user", Debug.DEBUG_MASK_PROCESS_LOG);
                        } catch (Exception t) {
                            t.printStackTrace();
                        } finally {
                            LogReader.removeJob(job);
                        }
                    }
                });
            } else {
                JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("logpanel_dialog_noexportmode"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("logpanel_dialog_nosensors"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void actionCancel() {
        setVisible(false);
        dispose();
    }

    /**
     * Besides returning the sensors, this writes their addresses to user settings, so every call
     * replaces the saved selection.
     */
    public final ArrayList<LogSensor> getSelectedDataChannels() {
        ArrayList<LogSensor> datas = new ArrayList<LogSensor>();
        Object[] items = table.getSelectedValues();
        LoggerChooseSensorsFromDatabaseListItem listItem = null;
        previouslySelected.clear();
        // Stops at MAX_SELECTED_ALLOWED even if more rows are selected.
        for (int i = 0; i < items.length && i < MAX_SELECTED_ALLOWED; i++) {
            if (items[i] instanceof LoggerChooseSensorsFromDatabaseListItem) {
                listItem = (LoggerChooseSensorsFromDatabaseListItem) items[i];
                datas.add(listItem.sensor.getLogSensor(true));
            }
        }

        //save to settings
        try {
            long[] selectedSensorsSetting = new long[datas.size()];
            int count = 0;
            for (int i = 0; i < datas.size(); i++) {
                // A sensor without a device address cannot be stored and is left out.
                if (datas.get(i).getDeviceAddress() != null) {
                    selectedSensorsSetting[count++] = datas.get(i).getDeviceAddress().toLong();
                }
            }
            // The array is sized for every sensor and trimmed to count. For example, 3 sensors
            // with one lacking an address leave count at 2, so only 2 longs are saved.
            Settings.User.setLongArray(Settings.User.SELECTEDLOGSENSORS.key, Arrays.copyOf(selectedSensorsSetting, count));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * Building the instance is enough: the constructor lays out, fills and shows the dialog.
     */
    public static void showDialog(Calendar start, Calendar end, ExportType exportType, long interval) {
        new DialogLoggerChooseSensorsDatabase(start, end, exportType, interval);
    }

}
