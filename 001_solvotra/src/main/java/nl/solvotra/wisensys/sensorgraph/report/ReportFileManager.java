/*
 * Saves and loads the list of reports as the XML file reports.xml in the public settings
 * directory. saveReports turns each Report into a report element holding its title, type number,
 * interval seconds, target, generate and window times, and a datachannels element. In that element
 * each channel is stored as a device address (network id, device type, device id) plus a channel
 * index. loadReports reads the same layout back and rebuilds each channel by finding the sensor
 * with that address in the live network. The class is a lazily created singleton, and both methods
 * are synchronized on it, so a save and a load never interleave.
 */
package nl.solvotra.wisensys.sensorgraph.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ReportFileManager {

    /**
     * Element names shared by saving and loading; renaming one makes that field unreadable in
     * files already written.
     */
    public final static String ELEMENT_ROOT = "reports";
    public final static String ELEMENT_REPORT = "report";
    public final static String ELEMENT_TITLE = "title";
    public final static String ELEMENT_TYPE = "type";
    public final static String ELEMENT_INTERVAL = "interval";
    public final static String ELEMENT_TARGET = "target";
    public final static String ELEMENT_GENERATE_HOUR = "generatehour";
    public final static String ELEMENT_GENERATE_MINUTE = "generateminute";
    public final static String ELEMENT_WINDOW_START_HOUR = "windowstarthour";
    public final static String ELEMENT_WINDOW_START_MINUTE = "windowstartminute";
    public final static String ELEMENT_WINDOW_END_HOUR = "windowendhour";
    public final static String ELEMENT_WINDOW_END_MINUTE = "windowendminute";
    public final static String ELEMENT_DATACHANNELS = "datachannels";
    public final static String ELEMENT_DATACHANNEL = "datachannel";
    public final static String ELEMENT_DEVICE_ADDRESS = "deviceaddress";
    public final static String ELEMENT_NETWORK_ID = "networkid";
    public final static String ELEMENT_DEVICE_TYPE = "devicetype";
    public final static String ELEMENT_DEVICE_ID = "deviceid";
    public final static String ELEMENT_CHANNEL_INDEX = "channelindex";
    /**
     * Created on the first getInstance call.
     */
    private static ReportFileManager instance = null;
    private final File configurationFile;

    private ReportFileManager() {
        // Fixed at construction, so the settings directory is read only once.
        configurationFile = new File(SensorGraph.getPublicSettingsDirectory() + "/reports.xml");
    }

    /**
     * Writes the whole list and replaces the file contents, so a report not in the list is gone
     * from the file afterwards.
     */
    public synchronized void saveReports(ArrayList<Report> reports) throws Exception {
        // Iterates a copy of the list, so the caller changing the list during the build does not
        // disturb the loop; the Report objects themselves are shared.
        ArrayList<Report> cReports = new ArrayList<Report>(reports);
        Element root = new Element(ELEMENT_ROOT);
        Document doc = new Document(root);
        FileOutputStream fos = null;
        OutputStreamWriter fw = null;
        XMLOutputter fmt = null;
        Format format = Format.getPrettyFormat();
        Element reportElement = null;
        Element titleElement = null;
        Element typeElement = null;
        Element intervalElement = null;
        Element targetElement = null;
        Element generateHour = null;
        Element generateMinute = null;
        Element windowStartHour = null;
        Element windowStartMinute = null;
        Element windowEndHour = null;
        Element windowEndMinute = null;
        Element datachannelsElement = null;
        Element datachannelElement = null;
        Element deviceAddressElement = null;
        Element networkidElement = null;
        Element deviceTypeElement = null;
        Element deviceidElement = null;
        Element channelIndexElement = null;
        Report report = null;
        DeviceAddress address = null;
        DataChannel channel = null;
        Iterator<Report> cReportsIterator = cReports.iterator();
        Iterator<DataChannel> channelsIterator = null;

        while (cReportsIterator.hasNext() == true) {
            report = cReportsIterator.next();

            reportElement = new Element(ELEMENT_REPORT);
            titleElement = new Element(ELEMENT_TITLE);
            titleElement.addContent(report.getTitle());
            reportElement.addContent(titleElement);
            typeElement = new Element(ELEMENT_TYPE);
            // The type is stored as its number (0, 1 or 2) and read back through
            // ReportType.getReportType.
            typeElement.addContent(String.valueOf(report.getReportType().type));
            reportElement.addContent(typeElement);
            intervalElement = new Element(ELEMENT_INTERVAL);
            // Stored as seconds, e.g. I_3600 writes 3600.
            intervalElement.addContent(String.valueOf(report.getDataTableInterval().seconds));
            reportElement.addContent(intervalElement);
            targetElement = new Element(ELEMENT_TARGET);
            targetElement.addContent(report.getTarget());
            reportElement.addContent(targetElement);
            generateHour = new Element(ELEMENT_GENERATE_HOUR);
            generateHour.addContent(String.valueOf(report.getGenerateTimeHour()));
            reportElement.addContent(generateHour);
            generateMinute = new Element(ELEMENT_GENERATE_MINUTE);
            generateMinute.addContent(String.valueOf(report.getGenerateTimeMinute()));
            reportElement.addContent(generateMinute);
            windowStartHour = new Element(ELEMENT_WINDOW_START_HOUR);
            windowStartHour.addContent(String.valueOf(report.getWindowTimeStartHour()));
            reportElement.addContent(windowStartHour);
            windowStartMinute = new Element(ELEMENT_WINDOW_START_MINUTE);
            windowStartMinute.addContent(String.valueOf(report.getWindowTimeStartMinute()));
            reportElement.addContent(windowStartMinute);
            windowEndHour = new Element(ELEMENT_WINDOW_END_HOUR);
            windowEndHour.addContent(String.valueOf(report.getWindowTimeEndHour()));
            reportElement.addContent(windowEndHour);
            windowEndMinute = new Element(ELEMENT_WINDOW_END_MINUTE);
            windowEndMinute.addContent(String.valueOf(report.getWindowTimeEndMinute()));
            reportElement.addContent(windowEndMinute);
            datachannelsElement = new Element(ELEMENT_DATACHANNELS);

            channelsIterator = report.getDataChannels().iterator();

            while (channelsIterator.hasNext() == true) {
                channel = channelsIterator.next();
                datachannelElement = new Element(ELEMENT_DATACHANNEL);
                deviceAddressElement = new Element(ELEMENT_DEVICE_ADDRESS);
                // A channel is saved by where it lives, not by its content: its sensor's device
                // address plus its index within the data type. loadReports needs both to find it
                // again.
                address = channel.getDataType().getSensor().getDeviceAddress();
                networkidElement = new Element(ELEMENT_NETWORK_ID);
                networkidElement.addContent(String.valueOf(address.getNetworkID()));
                deviceAddressElement.addContent(networkidElement);
                deviceTypeElement = new Element(ELEMENT_DEVICE_TYPE);
                deviceTypeElement.addContent(String.valueOf(address.getDeviceType()));
                deviceAddressElement.addContent(deviceTypeElement);
                deviceidElement = new Element(ELEMENT_DEVICE_ID);
                deviceidElement.addContent(String.valueOf(address.getDeviceID()));
                deviceAddressElement.addContent(deviceidElement);
                datachannelElement.addContent(deviceAddressElement);
                channelIndexElement = new Element(ELEMENT_CHANNEL_INDEX);
                channelIndexElement.addContent(String.valueOf(channel.getIndex()));
                datachannelElement.addContent(channelIndexElement);
                datachannelsElement.addContent(datachannelElement);
            }

            reportElement.addContent(datachannelsElement);
            root.addContent(reportElement);
        }

        try {
            // Pretty-printed UTF-8; the writer uses the same encoding, so the declaration in the
            // file matches the bytes.
            format.setEncoding("UTF-8");
            fmt = new XMLOutputter(format);
            fos = new FileOutputStream(configurationFile);
            fw = new OutputStreamWriter(fos, "UTF-8");
            // Write errors are printed and then passed on to the caller.
            fmt.output(doc, fw);
            // Closed here so buffered output is flushed before the method returns; the finally
            // closes it again, which does nothing on a stream already closed.
            fw.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Closed in the finally so the file handle is released even when output fails; fw goes
            // first because it wraps fos.
            closeQuietly(fw);
            closeQuietly(fos);
        }
    }

    /**
     * Closes without throwing; an IOException from close is only printed, so it cannot replace an
     * exception already on its way out.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh list of Report objects from the file on each call and returns an empty list
     * when the file does not exist. A report is dropped when its title, type, interval or target
     * element is missing, or when its type or interval is not a number. An unknown number still
     * loads, as DAILY or as a 1-hour interval.
     */
    public synchronized ArrayList<Report> loadReports() throws Exception {
        ArrayList<Report> reports = new ArrayList<Report>();
        SAXBuilder builder = new SAXBuilder();
        Document doc = null;
        Element root = null;
        Element reportElement = null;
        Element channelsElement = null;
        Element channelElement = null;
        Element deviceAddressElement = null;
        Iterator<Element> reportIterator = null;
        Iterator<Element> channelIterator = null;
        Report report = null;
        DataChannel channel = null;
        boolean addReport = false;
        int channelIndex = 0;
        DeviceAddress deviceAddress = null;
        RealtimeSensor sensor = null;

        // Do not resolve external entities from the settings file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        try {
            if (configurationFile != null && configurationFile.exists() == true) {
                // Parse errors and unreadable files propagate to the caller.
                doc = builder.build(configurationFile);
                root = doc.getRootElement();
                // Iterates a copy of the children list, detached from the document.
                reportIterator = new ArrayList<Element>(root.getChildren(ELEMENT_REPORT)).iterator();

                while (reportIterator.hasNext() == true) {
                    // Reset for each report. Any failing required field below clears it, but
                    // parsing goes on so the later fields still run.
                    addReport = true;
                    reportElement = reportIterator.next();
                    report = new Report();

                    try {
                        report.setTitle(reportElement.getChild(ELEMENT_TITLE).getValue());
                    } catch (Exception ex) {
                        addReport = false;
                    }

                    try {
                        report.setReportType(ReportType.getReportType(Integer.parseInt(reportElement.getChild(ELEMENT_TYPE).getValue())));
                    } catch (Exception ex) {
                        addReport = false;
                    }

                    try {
                        report.setDataTableInterval(ReportDataInterval.getReportDataInterval(Long.parseLong(reportElement.getChild(ELEMENT_INTERVAL).getValue())));
                    } catch (Exception ex) {
                        addReport = false;
                    }

                    try {
                        report.setTarget(reportElement.getChild(ELEMENT_TARGET).getValue());
                    } catch (Exception ex) {
                        addReport = false;
                    }

                    // From here on, a missing or non-numeric field takes the Report default
                    // instead of dropping the report, e.g. a missing generatehour gives 6.
                    try {
                        report.setGenerateTimeHour(Integer.parseInt(reportElement.getChild(ELEMENT_GENERATE_HOUR).getValue()));
                    } catch (Exception ex) {
                        report.setGenerateTimeHour(Report.DEFAULT_GENERATE_HOUR);
                    }

                    try {
                        report.setGenerateTimeMinute(Integer.parseInt(reportElement.getChild(ELEMENT_GENERATE_MINUTE).getValue()));
                    } catch (Exception ex) {
                        report.setGenerateTimeMinute(Report.DEFAULT_GENERATE_MINUTE);
                    }

                    try {
                        report.setWindowTimeStartHour(Integer.parseInt(reportElement.getChild(ELEMENT_WINDOW_START_HOUR).getValue()));
                    } catch (Exception ex) {
                        report.setWindowTimeStartHour(Report.DEFAULT_WINDOW_START_HOUR);
                    }

                    try {
                        report.setWindowTimeStartMinute(Integer.parseInt(reportElement.getChild(ELEMENT_WINDOW_START_MINUTE).getValue()));
                    } catch (Exception ex) {
                        report.setWindowTimeStartMinute(Report.DEFAULT_WINDOW_START_MINUTE);
                    }

                    try {
                        report.setWindowTimeEndHour(Integer.parseInt(reportElement.getChild(ELEMENT_WINDOW_END_HOUR).getValue()));
                    } catch (Exception ex) {
                        report.setWindowTimeEndHour(Report.DEFAULT_WINDOW_END_HOUR);
                    }

                    try {
                        report.setWindowTimeEndMinute(Integer.parseInt(reportElement.getChild(ELEMENT_WINDOW_END_MINUTE).getValue()));
                    } catch (Exception ex) {
                        report.setWindowTimeEndMinute(Report.DEFAULT_WINDOW_END_MINUTE);
                    }

                    // A report with no datachannels element makes getChild return null. The
                    // resulting exception ends the whole load, so the caller gets no reports at
                    // all.
                    try {
                        channelsElement = reportElement.getChild(ELEMENT_DATACHANNELS);

                        channelIterator = new ArrayList<Element>(channelsElement.getChildren(ELEMENT_DATACHANNEL)).iterator();

                        while (channelIterator.hasNext() == true) {
                            try {
                                // Reset so that a channel from the previous pass is never added
                                // again when this one finds no sensor.
                                channel = null;
                                channelElement = channelIterator.next();
                                deviceAddressElement = channelElement.getChild(ELEMENT_DEVICE_ADDRESS);
                                // Starts from zeros and sets each part from the file; a missing or
                                // non-numeric part throws and skips just this channel.
                                deviceAddress = new DeviceAddress(0, 0, 0);
                                deviceAddress.setNetworkID(Integer.parseInt(deviceAddressElement.getChild(ELEMENT_NETWORK_ID).getValue()));
                                deviceAddress.setDeviceType(Integer.parseInt(deviceAddressElement.getChild(ELEMENT_DEVICE_TYPE).getValue()));
                                deviceAddress.setDeviceID(Integer.parseInt(deviceAddressElement.getChild(ELEMENT_DEVICE_ID).getValue()));
                                // Channels are resolved against the sensors currently in the
                                // network; a saved sensor that is absent gives null, and its
                                // channel is left out without a message.
                                sensor = SensorGraph.getNetwork().getSensor(deviceAddress);
                                channelIndex = Integer.parseInt(channelElement.getChild(ELEMENT_CHANNEL_INDEX).getValue());

                                if (sensor != null) {
                                    channel = sensor.getDataType().getDataChannel(channelIndex);
                                }

                                // Only channels that resolved are added, straight into the
                                // report's live list.
                                if (channel != null) {
                                    report.getDataChannels().add(channel);
                                }
                            } catch (Exception ex) {
                                // A broken channel element only prints its trace; the other
                                // channels and the report still load.
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }

                    if (addReport == true) {
                        reports.add(report);
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        }

        return reports;
    }

    /**
     * Lazily created; synchronized so two threads calling it first at the same time still get the
     * same instance.
     */
    public static synchronized ReportFileManager getInstance() {
        if (instance == null) {
            instance = new ReportFileManager();
        }
        return instance;
    }
}
