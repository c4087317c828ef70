/*
 * Exports logged sensor data for a fixed time range and set of sensors, either as CSV files or as
 * series plotted onto graphs, while a cancellable progress Job reports what is being read. A
 * caller builds the reader with an export mode, the range and the sensor list, creates a Job with
 * createJob, then calls loadExport, which hands control to one of four loaders: interval CSV,
 * raw-sample CSV, interval graphs or all-sample graphs. The interval loaders first split the range
 * into lists of timestamps, query the database per interval and channel for a maximum or an
 * average, and pass each result through the channel's addLogValueToGraph. The volatile cancelled
 * flag is set through the Job's cancel action and polled inside the loaders' loops, and the graph
 * loaders also stop early when free heap falls below a fixed reserve. Static helpers handle 16-bit
 * wrapping sequence numbers, interpolate timestamps between sequence numbers and thin large sample
 * lists to per-bucket minima and maxima.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.database.DBLogValue;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelCumulative;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelDifferential;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphManager;
import nl.solvotra.wisensys.sensorgraph.graph.GraphPointerAnnotation;

public class LogReader
{
    /**
     * Upper bound on interval rows in an interval CSV export; when the chosen resolution yields
     * more timestamps, the range is re-split into this many equal steps once the user confirms.
     */
    public static final int MAX_EXPORT_CSV_SIZE                = 65000;
    /**
     * Same kind of bound for loadGraphs when an explicit positive resolution is given.
     */
    public static final int MAX_EXPORT_GRAPH_SIZE              = 10000;
    /**
     * Total cap on samples plotted across all channels in loadGraphsAllData; divided by 5000 it
     * also gives the 1000 buckets passed to filter.
     */
    public static final int MAX_EXPORT_GRAPH_SIZE_TOTAL        = 5000000;
    /**
     * Number of equal steps loadGraphs uses when the resolution is zero or negative.
     */
    public static final int MAX_PREVIEW_SIZE                   = 100;
    public static final int MAX_GRAPH_EXPORT_SIZE              = 250;
    /**
     * Fifteen days in milliseconds: 15 × 24 × 60 × 60 × 1000 = 1,296,000,000, made long by the L
     * suffix on the last factor.
     */
    public static final long DEFAULT_BEGIN_LIMIT_FOR_GAPS      = 15 * 24 * 60 * 60 * 1000L;
    /**
     * Free-heap reserve of 16 MiB (16 × 1024 × 1024 = 16,777,216 bytes) that isEnoughFreeMemory
     * requires before the graph loaders take on another sensor.
     */
    public static final long  MIN_MEMORY_FOR_DATA_CHANNEL      = 16*1024*1024L;
    /**
     * Seven days in milliseconds (604,800,000, computed in int arithmetic and still within int
     * range); longer ranges are thinned by filter in loadGraphsAllData, and zooming is then
     * switched off.
     */
    public static final long FILTER_THRESHOLD                  = 7 * 24 * 3600 * 1000;
    public static LogReader LAST_LOG_READER = null;
    private final Calendar end;
    private final Calendar start;
    private final ExportType exportMode;
    /**
     * Raised by cancel, possibly from a thread other than the one running a loader, and read
     * through isCancelled; volatile makes the change visible to the loop thread without further
     * locking.
     */
    private volatile boolean cancelled = false;
    /**
     * Sensors to export; a private list emptied by clearAllGraphs, after which the loaders have no
     * channels to process.
     */
    private ArrayList<LogSensor> dbSensors;

    public LogReader(final ExportType exportMode, final Calendar start, final Calendar end, final ArrayList<LogSensor> sensors)
    {
        // Fresh Calendar objects take over only the millisecond values, so changing the caller's
        // calendars later does not move this reader's range.
        this.end = Calendar.getInstance();
        this.start = Calendar.getInstance();
        this.exportMode = exportMode;
        cancelled = false;
        this.start.setTimeInMillis(start.getTimeInMillis());
        this.end.setTimeInMillis(end.getTimeInMillis());
        // Copies the list but not the sensors: adding or removing entries in the caller's list has
        // no effect here, while the LogSensor objects themselves are shared.
        dbSensors = new ArrayList<LogSensor>(sensors);
    }

    /**
     * creates stepCount equally sized interval moments between start and end for the export dataset.
     */
    private LinkedList<Long> calculateIntervalsMax(final long start, final long end, int stepCount)
    {
        LinkedList<Long> intervals = new LinkedList<Long>();
        long total = end - start;
        long step = 0;
        long stamp = start;
        // A negative count is forced to a single step, which yields just the start and end stamps.
        if (stepCount < 0)
            stepCount = 1;
        // Integer division leaves the remainder to a short final interval. Example: start 0, end
        // 1000, stepCount 3 gives step 333 and stamps 0, 333, 666, 999, then 1000 is appended, so
        // five stamps and four intervals, the last only 1 ms long.
        step = total / stepCount;
        while (stamp < end)
        {
            intervals.add(stamp);
            stamp += step;
        }
        // end is appended after the loop, so the list always ends with it; a range where start
        // equals end produces the single stamp end.
        intervals.add(end);
        return intervals;
    }

    /**
     * creates interval moments for the export dataset.
     * increase interval with given delta until end time has been reached (e.g. every 10 minutes).
     * the end timestamp is always added as the last moment
     */
    private LinkedList<Long> calculateIntervalsTime(final long start, final long end, final long delta)
    {
        final LinkedList<Long> intervals = new LinkedList<Long>();
        long stamp = start;
        // Example: a 24-hour range with delta 600,000 ms gives stamps at 0, 10, …, 1430 minutes
        // (144 of them) plus end, so 145 stamps and 144 intervals; a range that is not a multiple
        // of delta ends with a shorter interval.
        while (stamp < end)
        {
            intervals.add(stamp);
            stamp += delta;
        }
        intervals.add(end);
        return intervals;
    }

    /**
     * Only raises the flag; each loader notices it at its next isCancelled check, so work stops
     * between intervals, channels or sample rows rather than at once.
     */
    public void cancel(final Job job)
    {
        cancelled = true;
    }

    /**
     * Tears down what the graph loaders built: every channel of every sensor loses its data and is
     * detached from its equation, the sensor list is emptied, and each graph from
     * GraphManager.getGraphs(2) is stripped of its channels and removed before the log panel
     * repaints.
     */
    public void clearAllGraphs()
    {
        ArrayList<Graph> defGraphs = GraphManager.getGraphs(2);
        for (LogSensor sensor : dbSensors)
        {
            for (DataChannel channel : sensor.getDataType().getDataChannels())
            {
                channel.removeAllData();
                channel.getEquation().removeDataChannel(channel);
            }
        }
        dbSensors.clear();

        for (Graph graph : defGraphs)
        {
            graph.removeAllDataChannels();
            GraphManager.removeGraph(2, graph);
        }
        PanelLog.logPanel.repaint();
    }

    /**
     * get filename as string for given start and end calendars
     */
    private String getFileName(final Calendar start, final Calendar end)
    {
        String fileName = "";
        // Same calendar day gives EXPORT_DD-MM-YYYY-HH-mm_HH-mm.csv with the start date, start
        // time and end time; other ranges give EXPORT_DD-MM-YYYY_DD-MM-YYYY.csv with both dates.
        // The 00 pattern pads single digits, so 7 becomes 07.
        DecimalFormat days = new DecimalFormat("00");
        // both calendars share same day
        if (start.get(Calendar.YEAR) == end.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR))
        {
            // Comparing YEAR and DAY_OF_YEAR keeps equal day numbers in different years from
            // counting as one day; MONTH gets +1 because Calendar counts months from zero.
            fileName = "EXPORT_" + days.format(start.get(Calendar.DAY_OF_MONTH)) + "-" + days.format(start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.YEAR) + "-" + days.format(start.get(Calendar.HOUR_OF_DAY)) + "-" + days.format(start.get(Calendar.MINUTE)) + "_" + days.format(end.get(Calendar.HOUR_OF_DAY)) + "-" + days.format(end.get(Calendar.MINUTE));
        }
        else
        {
            fileName = "EXPORT_" + days.format(start.get(Calendar.DAY_OF_MONTH)) + "-" + days.format(start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.YEAR) + "_" + days.format(end.get(Calendar.DAY_OF_MONTH)) + "-" + days.format(end.get(Calendar.MONTH) + 1) + "-" + end.get(Calendar.YEAR);
        }
        fileName += ".csv";
        fileName = "" + fileName;
        return fileName;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Closes the writer and swallows any IOException; the loaders call it from finally blocks,
     * where the writer may already be closed on the success or cancel path, and closing an already
     * closed writer has no effect.
     */
    private static void closeQuietly(final OutputStreamWriter writer)
    {
        if (writer == null)
            return;
        try
        {
            writer.close();
        }
        catch (final IOException e)
        {
        }
    }

    /**
     * Dispatches on the export mode fixed at construction: GRAPH and CSV use the given resolution,
     * while GRAPH_ALL and RAW ignore it and read every stored sample in the range. An
     * InterruptedException from a loader marks a user cancel and goes to the caller.
     */
    public void loadExport(final long resolution, final Job job) throws InterruptedException
    {
        switch (exportMode)
        {
        case GRAPH:
            loadGraphs(resolution, job);
            break;
        case CSV:
            loadCSV(resolution, job);
            break;
        case GRAPH_ALL:
            loadGraphsAllData(job);
            break;
        case RAW:
            loadCSVAllData(job);
            break;
        }
    }

    /**
     * Writes one CSV row per interval: it builds the interval list, asks for confirmation if it is
     * too long, asks for a file, writes a three-line header and then, per interval, each channel's
     * converted value, unit and flags. The file is encoded as ISO-8859-1, so characters outside
     * that set are written as the encoder's replacement character.
     */
    public void loadCSV(final long resolution, final Job job) throws InterruptedException
    {
        // The decimal separator, column separator and field encloser are stored as setting indexes
        // and mapped to characters through the LogReader lookups, with 0 passed as the fallback
        // index.
        final char decSeparator = LogReaderDecimalSeparator.getLogReaderDecimalSeparator(Settings.User.getInt(Settings.User.CSVDECIMALSEPARATOR.key, 0)).getSeparator();
        final char colSeparator = LogReaderColumnSeparator.getLogReaderColumnSeparator(Settings.User.getInt(Settings.User.CSVCOLUMNSEPARATOR.key, 0)).getSeparator();
        final String stringEncloser = LogReaderFieldEncloser.getLogReaderFieldEncloser(Settings.User.getInt(Settings.User.CSVFIELDENCLOSER.key, 0)).getEncloser();

        final Charset charset = Charset.forName("ISO-8859-1");
        OutputStreamWriter fileWriter = null;
        String tempString;
        // loop sensors (all channels of all sensors will be added to the resulting CSV file)
        String description = null;
        // Intervals come from the resolution step first and are replaced only if that list is too
        // long.
        LinkedList<Long> intervals = calculateIntervalsTime(start.getTimeInMillis(), end.getTimeInMillis(), resolution);
        // Check interval size
        if (intervals.size() > MAX_EXPORT_CSV_SIZE)
        {
            // Re-splitting into MAX_EXPORT_CSV_SIZE equal steps widens each interval; the new
            // width, read from the first two stamps, is shown to the user, and any answer but OK
            // ends the export before a file is chosen.
            intervals = calculateIntervalsMax(start.getTimeInMillis(), end.getTimeInMillis(), MAX_EXPORT_CSV_SIZE);
            final String strDuration = PHPDateFormat.duration(intervals.get(1) - intervals.get(0));
            if (JOptionPane.showConfirmDialog(SensorGraph.getSensorGraph(), Translation.format("logpanel_dialog_intervaltoolongexcel", new String[] { strDuration }), Translation.get("error"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                return;
        }
        // Suggests the range-based file name; backing out of the chooser ends the method silently,
        // while an approved dialog with no file shows an error.
        final File defaultFile = new File(getFileName(start, end));
        final ApprovedJFileChooser fileDialog = new ApprovedJFileChooser();
        fileDialog.setFileFilter(new CSVFilter());
        fileDialog.setSelectedFile(defaultFile);
        final int returnValue = fileDialog.showSaveDialog(SensorGraph.getSensorGraph());
        if (returnValue != JFileChooser.APPROVE_OPTION)
            return;
        final File exportFile = fileDialog.getSelectedFile();
        if (exportFile == null)
        {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("logpanel_dialog_invalidfile"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // From here on the job's cancel button raises this reader's flag, which every loop below
        // polls.
        job.setCancelAction(new Runnable()
        {
            @Override
            public void run()
            {
                LogReader.this.cancel(job);
            }
        });

        try
        {
            // Opening the stream creates or truncates the chosen file; if the export is cancelled
            // or fails later, the partial file stays on disk because nothing deletes it.
            fileWriter = new OutputStreamWriter(new FileOutputStream(exportFile), charset);

            // Write header line 1
            tempString = stringEncloser + stringEncloser + colSeparator; // DATE
            fileWriter.write(tempString);
            tempString = stringEncloser + stringEncloser + colSeparator; // TIME
            fileWriter.write(tempString);
            tempString = stringEncloser + stringEncloser + colSeparator; // DATE
            fileWriter.write(tempString);
            tempString = stringEncloser + stringEncloser + colSeparator; // TIME
            fileWriter.write(tempString);
            int channelsPerSensor = 0;
            for (int sensorIndex = 0; sensorIndex < dbSensors.size(); sensorIndex++)
            {
                // Each cancel check closes the writer and throws; the IOException handler does not
                // catch InterruptedException, so it reaches the caller, and the second close in
                // finally has no effect.
                if (isCancelled())
                {
                    fileWriter.close();
                    throw new InterruptedException("Cancelled by user");
                }

                final LogSensor sensor = dbSensors.get(sensorIndex);
                final String localName = sensor.getFriendlyName();
                channelsPerSensor = sensor.getDataType().getDataChannels().size();
                for (int i = 0; i < channelsPerSensor; i++)
                {
                    tempString = stringEncloser + localName + stringEncloser + colSeparator;
                    fileWriter.write(tempString);
                }
            }
            // A second block of one "INFO: name" cell per channel, in the same sensor order, sits
            // above the flag cells written at the end of each data row.
            for (int sensorIndex = 0; sensorIndex < dbSensors.size(); sensorIndex++)
            {
                if (isCancelled())
                {
                    fileWriter.close();
                    throw new InterruptedException("Cancelled by user");
                }

                final LogSensor sensor = dbSensors.get(sensorIndex);
                final String localName = sensor.getFriendlyName();
                channelsPerSensor = sensor.getDataType().getDataChannels().size();
                for (int i = 0; i < channelsPerSensor; i++)
                {
                    tempString = stringEncloser + "INFO: " + localName + stringEncloser + colSeparator;
                    fileWriter.write(tempString);
                }
            }
            // Write header line 2
            fileWriter.write("\n");
            tempString = stringEncloser + stringEncloser + colSeparator; // DATE
            fileWriter.write(tempString);
            tempString = stringEncloser + stringEncloser + colSeparator; // TIME
            fileWriter.write(tempString);
            tempString = stringEncloser + stringEncloser + colSeparator; // DATE
            fileWriter.write(tempString);
            tempString = stringEncloser + stringEncloser + colSeparator; // TIME
            fileWriter.write(tempString);
            for (int j = 0; j < dbSensors.size(); j++)
            {
                if (isCancelled())
                {
                    fileWriter.close();
                    throw new InterruptedException("Cancelled by user");
                }

                final LogSensor sensor = dbSensors.get(j);
                channelsPerSensor = sensor.getDataType().getDataChannels().size();

                for (int i = 0; i < channelsPerSensor; i++)
                {
                    tempString = stringEncloser + sensor.getDataType().getDataChannel(i).getTitle() + stringEncloser + colSeparator;
                    fileWriter.write(tempString);
                }
            }
            for (int j = 0; j < dbSensors.size(); j++)
            {
                if (isCancelled())
                {
                    fileWriter.close();
                    throw new InterruptedException("Cancelled by user");
                }

                final LogSensor sensor = dbSensors.get(j);
                channelsPerSensor = sensor.getDataType().getDataChannels().size();

                for (int i = 0; i < channelsPerSensor; i++)
                {
                    tempString = stringEncloser + stringEncloser + colSeparator;
                    fileWriter.write(tempString);
                }
            }
            // Write header line 3
            fileWriter.write("\n");
            tempString = stringEncloser + stringEncloser + colSeparator; // DATE
            fileWriter.write(tempString);
            tempString = stringEncloser + stringEncloser + colSeparator; // TIME
            fileWriter.write(tempString);
            tempString = stringEncloser + stringEncloser + colSeparator; // DATE
            fileWriter.write(tempString);
            tempString = stringEncloser + stringEncloser + colSeparator; // TIME
            fileWriter.write(tempString);
            for (int j = 0; j < dbSensors.size(); j++)
            {
                if (isCancelled())
                {
                    fileWriter.close();
                    throw new InterruptedException("Cancelled by user");
                }

                final LogSensor sensor = dbSensors.get(j);
                channelsPerSensor = sensor.getDataType().getDataChannels().size();

                for (int i = 0; i < channelsPerSensor; i++)
                {
                    tempString = stringEncloser + sensor.getDataType().getDataChannel(i).getUnit() + stringEncloser + colSeparator;
                    fileWriter.write(tempString);
                }
            }
            for (int i = 0; i < dbSensors.size(); i++)
            {
                if (isCancelled())
                {
                    fileWriter.close();
                    throw new InterruptedException("Cancelled by user");
                }

                final LogSensor sensor = dbSensors.get(i);
                channelsPerSensor = sensor.getDataType().getDataChannels().size();

                for (int j = 0; j < channelsPerSensor; j++)
                {
                    tempString = stringEncloser + stringEncloser + colSeparator;
                    fileWriter.write(tempString);
                }
            }
            // end header and write an empty line
            fileWriter.write("\n\n");
            // The header is flushed before the slow per-interval database queries begin, so it is
            // in the file even if the export is cancelled later.
            fileWriter.flush();

            // loop intervals
            for (int t = 0; t < intervals.size() - 1; t++)
            {
                // Each row covers intervals[t] to intervals[t+1], so n stamps give n − 1 rows; the
                // value and flag cells are gathered in rowData and written with one call after the
                // four date and time cells.
                String rowData = "";
                if (isCancelled())
                {
                    fileWriter.close();
                    throw new InterruptedException("Cancelled by user");
                }
                // Start date and time, then end date and time of the interval, under the four
                // leading header columns.
                tempString = stringEncloser + PHPDateFormat.formatDate(intervals.get(t)) + stringEncloser + colSeparator; // DATE
                fileWriter.write(tempString);
                tempString = stringEncloser + PHPDateFormat.formatTime(intervals.get(t)) + stringEncloser + colSeparator; // TIME
                fileWriter.write(tempString);
                tempString = stringEncloser + PHPDateFormat.formatDate(intervals.get(t + 1)) + stringEncloser + colSeparator; // DATE
                fileWriter.write(tempString);
                tempString = stringEncloser + PHPDateFormat.formatTime(intervals.get(t + 1)) + stringEncloser + colSeparator; // TIME
                fileWriter.write(tempString);
                // iterate all available sensor data types at this timestamp
                for (int j = 0; j < dbSensors.size(); j++)
                {
                    if (isCancelled())
                    {
                        fileWriter.close();
                        throw new InterruptedException("Cancelled by user");
                    }
                    // get reference to current log sensor
                    final LogSensor sensor = dbSensors.get(j);
                    channelsPerSensor = sensor.getDataType().getDataChannels().size();
                    for (int i = 0; i < channelsPerSensor; i++)
                    {
                        // get reference to current data channel
                        final DataChannel dataChannel = sensor.getDataType().getDataChannel(i);
                        Double value = null;
                        LogValueSimple resultValue = null;
                        // Differential and cumulative channels take the maximum stored value in
                        // the interval, every other channel the average; a null result gives two
                        // empty cells for value and unit.
                        if (dataChannel instanceof DataChannelDifferential)
                        {
                            resultValue = SensorGraph.getSensorGraph().getDB().logGetMaxData(intervals.get(t), intervals.get(t + 1), dataChannel);
                        }
                        else if (dataChannel instanceof DataChannelCumulative)
                        {
                            resultValue = SensorGraph.getSensorGraph().getDB().logGetMaxData(intervals.get(t), intervals.get(t + 1), dataChannel);
                        }
                        else
                        {
                            resultValue = SensorGraph.getSensorGraph().getDB().logGetAvgData(intervals.get(t), intervals.get(t + 1), dataChannel);
                        }
                        tempString = "";
                        if (resultValue != null)
                        {
                            try
                            {
                                // The aggregate is converted by the channel with the interval end
                                // as timestamp, zero flags and false as the last argument. A
                                // non-null result is formatted and its periods replaced by the
                                // chosen separator, e.g. 12.5 becomes 12,5 with a comma; a null
                                // result leaves tempString empty, so that channel adds no cells to
                                // this row.
                                value = dataChannel.addLogValueToGraph(resultValue.value, intervals.get(t + 1), 0L, false);

                                if (value != null)
                                {
                                    tempString = stringEncloser + dataChannel.getValueFormatter().format((double) value).replace('.', decSeparator) + stringEncloser + colSeparator; // VALUE
                                    tempString += stringEncloser + dataChannel.getEquation().getUnit() + stringEncloser + colSeparator; // UNIT
                                }
                            }
                            catch (final Exception exception)
                            {
                                // If conversion throws, the raw aggregate is formatted instead,
                                // still labelled with the equation's unit, and the stack trace is
                                // printed, so one failing value does not end the export.
                                tempString = stringEncloser + dataChannel.getValueFormatter().format((double) resultValue.value).replace('.', decSeparator) + stringEncloser + colSeparator; // VALUE
                                tempString += stringEncloser + dataChannel.getEquation().getUnit() + stringEncloser + colSeparator; // UNIT
                                exception.printStackTrace();
                            }
                        }
                        else
                        {
                            tempString = stringEncloser + stringEncloser + colSeparator; // VALUE
                            tempString += stringEncloser + stringEncloser + colSeparator; // UNIT
                        }
                        rowData += tempString;
                    }
                }
                // Flag cells follow all value cells: each channel's flags summed over the interval
                // and rendered by LogValue.getFlagsString, or an empty cell when the sum is zero
                // or less.
                for (int j = 0; j < dbSensors.size(); j++)
                {
                    if (isCancelled())
                    {
                        fileWriter.close();
                        throw new InterruptedException(Translation.get("exception_cancelledbyuser"));
                    }
                    // get reference to current log sensor
                    final LogSensor sensor = dbSensors.get(j);
                    channelsPerSensor = sensor.getDataType().getDataChannels().size();
                    for (int i = 0; i < channelsPerSensor; i++)
                    {
                        final DataChannel dataChannel = sensor.getDataType().getDataChannel(i);
                        final long flags = SensorGraph.getSensorGraph().getDB().logGetFlagsSum(intervals.get(t), intervals.get(t + 1), dataChannel);
                        if (flags > 0)
                            tempString = stringEncloser + LogValue.getFlagsString(flags) + stringEncloser + colSeparator; // FLAGS
                        else
                            tempString = stringEncloser + stringEncloser + colSeparator;// FLAGS
                        rowData += tempString;
                    }
                }
                // linebreak and flush
                rowData += "\n";
                fileWriter.write(rowData);
                fileWriter.flush();

                // Progress shows the start of the interval just written.
                description = PHPDateFormat.formatDateTime(intervals.get(t));

                job.setDescription(description);
            }
            // On success the writer is closed here and again, with no effect, in finally.
            fileWriter.close();
        }
        catch (final IOException ioe)
        {
            // A write failure is printed and shown in a dialog, and the method returns before the
            // success prompt.
            ioe.printStackTrace();
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("logpanel_dialog_csvexportfailed", new String[] { ioe.getMessage() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        finally
        {
            closeQuietly(fileWriter);
        }
        // After a successful export: when the desktop can open files the user is asked whether to
        // open the CSV (YES_OPTION and OK_OPTION share a value) and any failure to open it is
        // ignored; otherwise only the file's absolute path is shown.
        if (Desktop.isDesktopSupported())
        {
            final Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.OPEN))
            {
                final int ok = JOptionPane.showConfirmDialog(SensorGraph.getSensorGraph(), Translation.get("logpanel_dialog_csvexportsuccessopen"), Translation.get("success"), JOptionPane.YES_NO_OPTION);
                if (ok == JOptionPane.OK_OPTION)
                {
                    if (Desktop.isDesktopSupported())
                    {
                        try
                        {
                            desktop.open(exportFile);
                        }
                        catch (final Exception fnf)
                        {
                        }
                    }
                }
            }
            else
            {
                JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("logpanel_dialog_csvexportsuccess", new String[] { exportFile.getAbsolutePath() }), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("logpanel_dialog_csvexportsuccess", new String[] { exportFile.getAbsolutePath() }), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Writes every stored sample of every visible channel in the range as its own row, grouped by
     * sensor and then channel in list order, with no interval aggregation or row cap. It uses the
     * same separator settings, file chooser, cancel wiring and success prompt as loadCSV.
     */
    public void loadCSVAllData(final Job job) throws InterruptedException
    {
        final Charset charset = Charset.forName("ISO-8859-1");
        final char decSeparator = LogReaderDecimalSeparator.getLogReaderDecimalSeparator(Settings.User.getInt(Settings.User.CSVDECIMALSEPARATOR.key, 0)).getSeparator();
        final char colSeparator = LogReaderColumnSeparator.getLogReaderColumnSeparator(Settings.User.getInt(Settings.User.CSVCOLUMNSEPARATOR.key, 0)).getSeparator();
        final String stringEncloser = LogReaderFieldEncloser.getLogReaderFieldEncloser(Settings.User.getInt(Settings.User.CSVFIELDENCLOSER.key, 0)).getEncloser();

        OutputStreamWriter fileWriter = null;
        final File defaultFile = new File(getFileName(start, end));
        final ApprovedJFileChooser fileDialog = new ApprovedJFileChooser();
        fileDialog.setFileFilter(new CSVFilter());
        fileDialog.setSelectedFile(defaultFile);
        final int returnValue = fileDialog.showSaveDialog(SensorGraph.getSensorGraph());
        if (returnValue != JFileChooser.APPROVE_OPTION)
            return;
        final File exportFile = fileDialog.getSelectedFile();
        if (exportFile == null)
        {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("logpanel_dialog_invalidfile"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        job.setCancelAction(new Runnable()
        {
            @Override
            public void run()
            {
                LogReader.this.cancel(job);
            }
        });
        try
        {
            // Write headers
            fileWriter = new OutputStreamWriter(new FileOutputStream(exportFile), charset);
            // Header names are written as literal English text, and every cell, the last one
            // included, ends with the column separator.
            fileWriter.write(stringEncloser + "date" + stringEncloser + colSeparator);
            fileWriter.write(stringEncloser + "time" + stringEncloser + colSeparator);
            fileWriter.write(stringEncloser + "sensor address" + stringEncloser + colSeparator);
            fileWriter.write(stringEncloser + "friendly name" + stringEncloser + colSeparator);
            fileWriter.write(stringEncloser + "channel index" + stringEncloser + colSeparator);
            fileWriter.write(stringEncloser + "sequence number" + stringEncloser + colSeparator);
            fileWriter.write(stringEncloser + "flags" + stringEncloser + colSeparator);
            fileWriter.write(stringEncloser + "sample" + stringEncloser + colSeparator);
            fileWriter.write("\n");
            // loop sensors
            for (int sensorCounter = 0; sensorCounter < dbSensors.size(); sensorCounter++)
            {
                final LogSensor sensor = dbSensors.get(sensorCounter);
                // Progress names the sensor being read by friendly name and device ID.
                job.setDescription(Translation.format("logpanel_progressdialog_progress_sensor", new String[] { sensor.getFriendlyName(), String.valueOf(sensor.getDeviceAddress().getDeviceID()) }));
                final int channelsPerSensor = sensor.getDataType().getDataChannels().size();
                // loop data channels
                for (int channelCounter = 0; channelCounter < channelsPerSensor; channelCounter++)
                {
                    final DataChannel dataChannel = sensor.getDataType().getDataChannel(channelCounter);
                    // skip data channels with time series invisible
                    if (!dataChannel.getTimeSeriesVisibility())
                        continue;

                    // All samples of a channel for the whole range are fetched into one list
                    // before writing, so memory use grows with that channel's sample count.
                    final ArrayList<DBLogValue> values = SensorGraph.getSensorGraph().getDB().logGetData(start.getTimeInMillis(), end.getTimeInMillis(), dataChannel);
                    for (int valueCounter = 0; valueCounter < values.size(); valueCounter++)
                    {
                        final DBLogValue value = values.get(valueCounter);
                        // Cancellation is checked before each sample row.
                        if (isCancelled())
                        {
                            fileWriter.close();
                            throw new InterruptedException("Cancelled by user");
                        }

                        fileWriter.write(stringEncloser + PHPDateFormat.formatDate(value.timestamp) + stringEncloser + colSeparator);
                        fileWriter.write(stringEncloser + PHPDateFormat.formatTime(value.timestamp) + stringEncloser + colSeparator);
                        // Identifies the sample by device address in decimal form, friendly name,
                        // channel index, stored sequence number and raw numeric flags.
                        fileWriter.write(stringEncloser + sensor.getDeviceAddress().toStringDecimal() + stringEncloser + colSeparator);
                        fileWriter.write(stringEncloser + sensor.getFriendlyName() + stringEncloser + colSeparator);
                        fileWriter.write(stringEncloser + String.valueOf(dataChannel.getIndex()) + stringEncloser + colSeparator);
                        fileWriter.write(stringEncloser + String.valueOf(value.sequenceNumber) + stringEncloser + colSeparator);
                        fileWriter.write(stringEncloser + String.valueOf(value.flags) + stringEncloser + colSeparator);
                        try
                        {
                            // Test if an equation can project this raw value
                            double convertedValue = dataChannel.addLogValueToGraph(value.value, value.timestamp, 0L, false);
                            // The converted value and the equation's unit fill the last cells;
                            // conversion uses the sample's own timestamp with the same zero flags
                            // and false argument as loadCSV.
                            fileWriter.write(stringEncloser + dataChannel.getValueFormatter().format(convertedValue).replace('.', decSeparator) + stringEncloser + colSeparator + stringEncloser + dataChannel.getEquation().getUnit() + stringEncloser + colSeparator);
                        }
                        catch (final Exception exception)
                        {
                            // If conversion fails, the raw stored value is written with the
                            // equation's unit and the trace printed, and the export goes on.
                            fileWriter.write(stringEncloser + dataChannel.getValueFormatter().format(value.value).replace('.', decSeparator) + stringEncloser + colSeparator + stringEncloser + dataChannel.getEquation().getUnit() + stringEncloser + colSeparator);
                            exception.printStackTrace();

                        }
                        fileWriter.write("\n");
                    }
                    // Flush
                    fileWriter.flush();
                }
            }
            fileWriter.close();
        }
        catch (final InterruptedException ie)
        {
            throw ie;
        }
        catch (final Exception ioe)
        {
            // Any other exception, an IOException included, is shown with its message in a dialog,
            // and the method returns before the success prompt.
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("logpanel_dialog_csvexportfailed", new String[] { ioe.getMessage() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        finally
        {
            closeQuietly(fileWriter);
        }
        if (Desktop.isDesktopSupported())
        {
            final Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.OPEN))
            {
                final int ok = JOptionPane.showConfirmDialog(SensorGraph.getSensorGraph(), Translation.get("logpanel_dialog_csvexportsuccessopen"), Translation.get("success"), JOptionPane.YES_NO_OPTION);
                if (ok == JOptionPane.OK_OPTION)
                {
                    if (Desktop.isDesktopSupported())
                    {
                        try
                        {
                            desktop.open(exportFile);
                        }
                        catch (final Exception fnf)
                        {
                        }
                    }
                }
            }
            else
            {
                JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("logpanel_dialog_csvexportsuccess", new String[] { exportFile.getAbsolutePath() }), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("logpanel_dialog_csvexportsuccess", new String[] { exportFile.getAbsolutePath() }), Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Plots one point per interval for every visible channel of each sensor, with optional flag,
     * delta and user annotations. A positive resolution gives fixed-width intervals capped at
     * MAX_EXPORT_GRAPH_SIZE after confirmation; zero or less gives MAX_PREVIEW_SIZE equal steps.
     * Before each sensor free heap is checked, and a shortfall sets enoughMemory, which ends the
     * sensor loop and brings up a warning after the redraw.
     */
    public void loadGraphs(long resolution, final Job job) throws InterruptedException
    {
        LinkedList<Long> intervals = null;
        boolean enoughMemory = false;

        if (resolution > 0)
        {
            intervals = calculateIntervalsTime(start.getTimeInMillis(), end.getTimeInMillis(), resolution);
            if (intervals.size() > MAX_EXPORT_GRAPH_SIZE)
            {
                intervals = calculateIntervalsMax(start.getTimeInMillis(), end.getTimeInMillis(), MAX_EXPORT_GRAPH_SIZE);
                final String strDuration = PHPDateFormat.duration(intervals.get(1) - intervals.get(0));
                if (JOptionPane.showConfirmDialog(SensorGraph.getSensorGraph(), Translation.format("logpanel_dialog_intervaltoolonggraph", new String[] { String.valueOf(MAX_EXPORT_GRAPH_SIZE), strDuration }), Translation.get("error"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                    return;
            }
        }
        else // Default (graph) resolution
        {
            intervals = calculateIntervalsMax(start.getTimeInMillis(), end.getTimeInMillis(), MAX_PREVIEW_SIZE);
        }

        job.setCancelAction(new Runnable()
        {
            @Override
            public void run()
            {
                LogReader.this.cancel(job);
            }
        });
        // The loop stops at the first sensor that fails the memory check; sensors already loaded
        // stay on the graphs.
        for (int sensorIndex = 0; sensorIndex < dbSensors.size() && !enoughMemory; sensorIndex++)
        {
            final LogSensor sensor = dbSensors.get(sensorIndex);
            final int channelsPerSensor = sensor.getDataType().getDataChannels().size();
            if (isEnoughFreeMemory(true))
            {
                job.setDescription(Translation.format("logpanel_progressdialog_progress_sensor", new String[] { sensor.getFriendlyName(), String.valueOf(sensor.getDeviceAddress().getDeviceID()) }));
                for (int channelIndex = 0; channelIndex < channelsPerSensor; channelIndex++)
                {
                    // previousValue restarts per channel, so the first interval with data on each
                    // channel gets no delta or user annotations.
                    Double previousValue = null;
                    final DataChannel dataChannel = sensor.getDataType().getDataChannel(channelIndex);
                    // Taken before the insertion below so the removal after the interval loop
                    // happens exactly when a leading stamp was inserted.
                    final boolean isDifferential = dataChannel instanceof DataChannelDifferential;
                    if (!dataChannel.getTimeSeriesVisibility())
                        continue; // skip data channels with time series invisible

                    /* If the datatype is differential, add a sample before the
                     * request, so that every sample now represents the begin of a
                     * well defined interval. This makes it impossible to forget the sample
                     * preceeding the requested start timestamp */

                    try
                    {
                        // intervals is shared by every channel of every sensor, so the extra
                        // leading stamp must be removed after this channel's loop. Example: stamps
                        // 1000, 1600, 2200 become 400, 1000, 1600, 2200, giving one extra interval
                        // from 400 to 1000 before the requested start.
                        if (dataChannel instanceof DataChannelDifferential)
                        {
                            // add a time before the start time to enforce the
                            // DataChannelDifferential.addLOGValueToGraph method to set the rate at 0.0
                            intervals.add(0, intervals.get(0) - (intervals.get(1) - intervals.get(0)));
                        }
                    }
                    catch (final Exception exception)
                    {
                        // Reached when the list holds fewer than two stamps (start equal to end
                        // leaves one), so get(1) fails; the leading stamp is then placed 1 ms
                        // earlier.
                        intervals.add(0, intervals.get(0) - 1);
                    }

                    // Add value to graph (without) annotation
                    dataChannel.addLogValueToGraph(null, intervals.get(0), 0L, true);
                    dataChannel.addLogValueToGraph(null, intervals.get(intervals.size() - 1), 0L, true);
                    // loop the intervals
                    for (int t = 0; t < intervals.size() - 1; t++)
                    {
                        // Cancellation is checked per interval and throws straight out: channels
                        // plotted so far keep their data, and the final redraw and memory warning
                        // are skipped.
                        if (isCancelled())
                            throw new InterruptedException("Cancelled by user");
                        Double value = null;
                        LogValueSimple resultValue = null;
                        if (dataChannel instanceof DataChannelDifferential)
                        {
                            resultValue = SensorGraph.getSensorGraph().getDB().logGetMaxData(intervals.get(t), intervals.get(t + 1), dataChannel);
                        }
                        else if (dataChannel instanceof DataChannelCumulative)
                        {
                            resultValue = SensorGraph.getSensorGraph().getDB().logGetMaxData(intervals.get(t), intervals.get(t + 1), dataChannel);
                        }
                        else
                        {
                            resultValue = SensorGraph.getSensorGraph().getDB().logGetAvgData(intervals.get(t), intervals.get(t + 1), dataChannel);
                        }
                        // Flags stay zero unless the alarm-annotation setting, true when unset, is
                        // on; the summed flags of the interval go along with the point.
                        long flags = 0L;
                        if (Settings.User.getBoolean(Settings.User.GRAPHANNOTATIONSLOGALARM.key, true))
                        {
                            flags = SensorGraph.getSensorGraph().getDB().logGetFlagsSum(intervals.get(t), intervals.get(t + 1), dataChannel);
                        }
                        if (resultValue != null)
                        {
                            // Add value to graph (with annotations)
                            value = dataChannel.addLogValueToGraph(resultValue.value, intervals.get(t + 1), flags, true);
                            if (previousValue != null)
                            {
                                // Add deltas
                                if (Settings.User.getBoolean(Settings.User.GRAPHANNOTATIONSDELTA.key, true))
                                {
                                    // The delta text is the new value minus the previous plotted
                                    // value, formatted by the channel, e.g. 21.5 after 20.0 gives
                                    // the formatted 1.5, anchored at the interval end and the new
                                    // value.
                                    dataChannel.addDeltaAnnotation(dataChannel.getValueFormatter().format(value - previousValue), intervals.get(t + 1), value);
                                }
                                // Add user annotations
                                if (Settings.User.getBoolean(Settings.User.GRAPHANNOTATIONSLOGUSER.key, true))
                                {
                                    // User annotations stored within this interval are attached at
                                    // the interval start at the previous value's height, each
                                    // keeping its own timestamp as a Date.
                                    final ArrayList<GraphPointerAnnotation> userAnnotations = SensorGraph.getSensorGraph().getDB().logGetUserAnnotations(intervals.get(t), intervals.get(t + 1), dataChannel);
                                    for (int i2 = 0; i2 < userAnnotations.size(); i2++)
                                    {
                                        final GraphPointerAnnotation annot = userAnnotations.get(i2);
                                        dataChannel.addPointerAnnotation(annot.text, new Date(annot.timestamp), intervals.get(t), previousValue);
                                    }

                                }
                            }
                            // Only intervals with data update previousValue, so the next delta
                            // spans any empty intervals in between.
                            previousValue = value;
                        }
                    }
                    // Restores the shared interval list for the next channel.
                    if (isDifferential)
                    {
                        // remove the first data point of purely differential data channels
                        intervals.remove(0);
                    }
                }
            }
            else
            {
                enoughMemory = true;
            }
        }
        // Redraws are queued on the Swing event thread, where Swing components are meant to be
        // updated; a failure on one graph is printed and does not stop the others.
        for (Graph graph : GraphManager.getGraphs(2))
        {
            final Graph tmpGraph = graph;
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        tmpGraph.getChartPanel().configureAndRedraw();
                    }
                    catch (final Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
            });
        }
        // enoughMemory is true here only when a memory check failed, so the dialog reports the
        // shortfall.
        if (enoughMemory)
        {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("logpanel_notenoughmemory"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Plots every stored sample in the range, not per-interval aggregates, for each visible
     * channel, with user annotations but no delta annotations. One counter over all channels caps
     * plotted samples at MAX_EXPORT_GRAPH_SIZE_TOTAL; reaching it stops the channel and sensor
     * loops, as a failed memory check stops the sensor loop.
     */
    public void loadGraphsAllData(final Job job) throws InterruptedException
    {
        int counter = 0;
        boolean enoughMemory = false;
        boolean enableZoom = true;
        // Cancellation is checked only once, here, before any sensor is loaded.
        if (isCancelled())
            return;
        for (int sensorIndex = 0; sensorIndex < dbSensors.size() && counter < MAX_EXPORT_GRAPH_SIZE_TOTAL && !enoughMemory; sensorIndex++)
        {
            final LogSensor sensor = dbSensors.get(sensorIndex);
            if (isEnoughFreeMemory(true))
            {
                // Progress text is set on the Swing event thread here, whereas the other loaders
                // call setDescription from the thread they run on.
                final Runnable runnable1 = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        job.setDescription(Translation.format("logpanel_progressdialog_progress_sensor", new String[] { sensor.getFriendlyName(), String.valueOf(sensor.getDeviceAddress().getDeviceID()) }));
                    }
                };
                SwingUtilities.invokeLater(runnable1);
                final int channelsPerSensor = sensor.getDataType().getDataChannels().size();
                for (int channelIndex = 0; channelIndex < channelsPerSensor && counter < MAX_EXPORT_GRAPH_SIZE_TOTAL; channelIndex++)
                {
                    final DataChannel dbDataChannel = sensor.getDataType().getDataChannel(channelIndex);
                    final Runnable runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Progress text uses the string forms of the sensor and the channel.
                            job.setDescription(Translation.format("logpanel_progressdialog_progress_sensor", new String[] { sensor + " > " + dbDataChannel, String.valueOf(sensor.getDeviceAddress().getDeviceID()) }));
                        }
                    };
                    SwingUtilities.invokeLater(runnable);
                    if (!dbDataChannel.getTimeSeriesVisibility())
                        continue; // skip data channels with time series invisible

                    ArrayList<DBLogValue> values = SensorGraph.getSensorGraph().getDB().logGetData(start.getTimeInMillis(), end.getTimeInMillis(), dbDataChannel);
                    /*
                     * Filter datapoints in export when range is too large
                     */
                    if (end.getTimeInMillis() - start.getTimeInMillis() > FILTER_THRESHOLD)
                    {
                        // Ranges longer than FILTER_THRESHOLD are reduced to the minimum and
                        // maximum of each of 5,000,000 / 5000 = 1000 time buckets, and zooming is
                        // then turned off for every graph.
                        values = filter(MAX_EXPORT_GRAPH_SIZE_TOTAL / 5000, start.getTimeInMillis(), end.getTimeInMillis(), values);
                        enableZoom = false;
                    }
                    // Add value to graph (without) annotation
                    dbDataChannel.addLogValueToGraph(null, start.getTimeInMillis(), 0L, true);
                    dbDataChannel.addLogValueToGraph(null, end.getTimeInMillis(), 0L, true);
                    // add all values
                    for (DBLogValue value : values)
                    {
                        // Null entries are skipped, and once the shared counter reaches the cap
                        // the remaining samples of this channel are dropped.
                        if (value != null && counter < MAX_EXPORT_GRAPH_SIZE_TOTAL)
                        {
                            dbDataChannel.addLogValueToGraph(value.value, value.timestamp, value.flags, true);
                            counter++;
                        }
                    }
                    // Each user annotation is placed at its own timestamp with the value
                    // logGetValue returns for that time on this channel; annotations for which it
                    // returns null are skipped.
                    if (Settings.User.getBoolean(Settings.User.GRAPHANNOTATIONSLOGUSER.key, true))
                    {
                        final ArrayList<GraphPointerAnnotation> userAnnotations = SensorGraph.getSensorGraph().getDB().logGetUserAnnotations(start.getTimeInMillis(), end.getTimeInMillis(), dbDataChannel);
                        for (GraphPointerAnnotation annot : userAnnotations)
                        {
                            final DBLogValue dbLogValue = SensorGraph.getSensorGraph().getDB().logGetValue(annot.timestamp, dbDataChannel);
                            if (dbLogValue != null)
                            {
                                dbDataChannel.addPointerAnnotation(annot.text, new Date(annot.timestamp), annot.timestamp, dbLogValue.value);
                            }
                        }
                    }
                }
            }
            else
            {
                enoughMemory = true;
            }
        }
        // Copied into a final local so the anonymous runnables can read it.
        final boolean zoom = enableZoom;
        for (Graph graph : GraphManager.getGraphs(2))
        {
            final Graph tmpGraph = graph;
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        tmpGraph.getChartPanel().configureAndRedraw();
                        // Zoom on both axes follows enableZoom, which is false as soon as any
                        // channel was filtered.
                        tmpGraph.getChartPanel().setRangeZoomable(zoom);
                        tmpGraph.getChartPanel().setDomainZoomable(zoom);
                    }
                    catch (final Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
            });

        }
        // The sample-cap warning takes precedence when both the cap and the memory check were hit.
        if (counter >= MAX_EXPORT_GRAPH_SIZE_TOTAL)
        {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("logpanel_error_toomuchvalues"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
        }
        else if (enoughMemory)
        {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.get("logpanel_notenoughmemory"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Creates the progress job with a translated title and a cleaning-up description, and points
     * its cancel button at the reader's flag; loadCSV, loadCSVAllData and loadGraphs set the same
     * cancel action again once they start.
     */
    public static Job createJob(final LogReader logReader)
    {
        final Job job = SensorGraph.getJobDialog().createJob(Translation.get("logpanel_progressdialog_title"));
        job.setDescription(Translation.get("logpanel_progressdialog_cleaningup") + "...");
        job.setCancelAction(new Runnable()
        {
            @Override
            public void run()
            {
                logReader.cancel(job);
            }
        });
        return job;
    }

    public static void removeJob(final Job job)
    {
        SensorGraph.getJobDialog().removeJob(job);
    }

    /**
     * When the interval is large a filter is applied to export datapoints
     * peaks are included So that it is redrawable
     */
    public static ArrayList<DBLogValue> filter(int noOfBuckets, long start, long end, ArrayList<DBLogValue> dbValues)
    {

        ArrayList<DBLogValue> returnValues = new ArrayList<DBLogValue>();
        DBLogValue max = null;
        DBLogValue min = null;

        // Bucket width uses integer division: an eight-day range (691,200,000 ms) over 1000
        // buckets gives 691,200 ms. Input is walked in list order against a running limit, so it
        // needs ascending timestamps.
        long interval = (end - start) / noOfBuckets;
        long limit = start + interval;

        for (DBLogValue dbValue : dbValues)
        {
            // A sample whose timestamp is up to and including the limit joins the current bucket;
            // the strict comparisons keep the earlier sample when values tie.
            if (dbValue.timestamp <= limit)
            {
                if (min == null || dbValue.value < min.value)
                {
                    min = dbValue;
                }
                if (max == null || dbValue.value > max.value)
                {
                    max = dbValue;
                }
            }
            else
            {
                // Closing a bucket emits its minimum and then, if it differs in both value and
                // timestamp, its maximum, in that order whatever came first in time. Example:
                // samples (t1, 5), (t2, 9), (t3, 5) give (t1, 5) then (t2, 9).
                if (min != null && max != null)
                {
                    returnValues.add(min);
                    if (min.value != max.value && min.timestamp != max.timestamp)
                    {
                        returnValues.add(max);
                    }
                }
                // limit moves by one width per closed bucket, so after a gap wider than one bucket
                // each following sample closes a bucket of its own until limit catches up with the
                // timestamps.
                limit += interval;
                min = null;
                max = null;
                // The sample that crossed the limit starts the new bucket as both its minimum and
                // maximum.
                if (min == null || dbValue.value < min.value)
                {
                    min = dbValue;
                }
                if (max == null || dbValue.value > max.value)
                {
                    max = dbValue;
                }
            }
        }
        // The last open bucket is flushed after the loop; an empty input list gives an empty
        // result.
        if (min != null && max != null)
        {
            returnValues.add(min);
            if (min.value != max.value && min.timestamp != max.timestamp)
            {
                returnValues.add(max);
            }
        }
        return returnValues;
    }

    /**
     * Wraps calculateTimestamp in a Calendar; a zero sequence span makes its division throw
     * ArithmeticException, which becomes a null return that callers must check.
     */
    public static Calendar calculateCalendarTimeStamp(final long startTimestamp, final long endTimestamp, final int startSequenceNumber, final int endSequanceNumber, final int dataTimeStamp)
    {
        final Calendar calendar = Calendar.getInstance();
        try
        {
            final long timestamp = calculateTimestamp(startTimestamp, endTimestamp, startSequenceNumber, endSequanceNumber, dataTimeStamp);
            calendar.setTimeInMillis(timestamp);
        }
        catch (final java.lang.ArithmeticException a)
        {
            return null;
        }
        return calendar;
    }

    /**
     * Interpolates the time of a sequence number between two known pairs of sequence number and
     * time, treating sequence numbers as 16-bit counters that may wrap. The time per step is
     * divided out before multiplying, so fractions of a millisecond per step are dropped. Example:
     * times 0 and 1000, sequences 65530 and 4, data 2: the end becomes 65540 and the data 65538,
     * giving 1000 / 10 × 8 = 800.
     */
    public static long calculateTimestamp(final long startTimestamp, final long endTimestamp, int startSequanceNumber, int endSequenceNumber, int dataTimeStamp)
    {
        long timestamp = 0L;
        if (endSequenceNumber < startSequanceNumber)
        {
            endSequenceNumber += 65536;

            // After a wrap, a data number below the start is taken to lie past 65535 as well;
            // without a wrap, numbers outside the pair extrapolate linearly to times before or
            // after it.
            if (dataTimeStamp < startSequanceNumber)
            {
                dataTimeStamp += 65536;
            }
        }
        timestamp = startTimestamp + (endTimestamp - startTimestamp) / (endSequenceNumber - startSequanceNumber) * (dataTimeStamp - startSequanceNumber);
        return timestamp;
    }

    /**
     * Returns former - latter within the 16 bit sequence space
     * 
     * @param former 16 bit number
     * @param latter 16 bit number
     * @return former - latter, with 65536 added to former when former is smaller than latter
     */
    public static int differenceIfLater(int former, int latter)
    {
        // Example: former 3 and latter 65534 give 3 + 65536 − 65534 = 5; equal inputs give 0.
        int tmpintLatter = former;
        if (tmpintLatter < latter)
        {
            tmpintLatter = tmpintLatter + 65536;
        }
        return tmpintLatter - latter;
    }

    /**
     * Returns true if event1 is earlier than event2
     * 
     * @param event1 seq. number (in seq. space)
     * @param event2 seq. number
     * @return true if event1 is earlier than event2
     */
    public static boolean earlier(int event1, int event2)
    {
        // event2 is raised by 65536 whenever it is not above event1, so the forward distance is
        // between 1 and 65536, and event1 counts as earlier only when it is below 32767. Example:
        // 10 and 20 give 10, true; 20 and 10 give 65526, false; equal numbers give 65536, false.
        int tmpEvent2 = event2;
        if (tmpEvent2 <= event1)
            tmpEvent2 += 65536;
        if ((tmpEvent2 - event1) < (32767))
            return true;
        return false;
    }

    /**
     * Returns the incremented sequence number within 16 bits
     * 
     * @param sn_before sequence number (16bits)
     * @param increment increment number (16bits)
     * @return (sn_before + increment) modulo 65536
     */
    public static int incrementSequence(int sn_before, int increment)
    {
        // Masking keeps the low 16 bits, e.g. 65535 + 2 = 65537 becomes 1.
        return (sn_before + increment) & 0xFFFF;
    }

    /**
     * Returns true if event1 is later than event2 that means the difference should be smaller than just beneath half of the seq. space
     * 
     * @param event1 seq. number (in seq. space)
     * @param event2 seq. number (in seq. space)
     * @return true if event1 is later than event2
     */
    public static boolean later(int event1, int event2)
    {
        // Mirror of earlier with the roles swapped: the forward distance from event2 to event1
        // must be below 32767. Example: event1 5 and event2 65530 give 5 + 65536 − 65530 = 11,
        // true, so 5 counts as later across the wrap.
        int tmpEvent1 = event1;
        if (tmpEvent1 <= event2)
            tmpEvent1 += (65536);

        if ((tmpEvent1 - event2) < (32767))
            return true;
        return false;
    }

    /**
     * Estimates heap still obtainable as maxMemory − totalMemory + freeMemory, the maximum heap
     * minus what is in use, against the 16 MiB reserve. Example: a 256 MiB maximum with 200 MiB
     * allocated and 50 MiB of that free gives 106 MiB, enough.
     */
    public static boolean isEnoughFreeMemory(boolean forceGC)
    {
        boolean enough = false;
        final Runtime runtime = Runtime.getRuntime();
        // gc() only requests a collection, so the reading may still count garbage that has not
        // been reclaimed yet.
        if (forceGC)
            Runtime.getRuntime().gc();
        long freeMemory = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        if ((freeMemory >= MIN_MEMORY_FOR_DATA_CHANNEL))
            enough = true;
        return enough;
    }

}
