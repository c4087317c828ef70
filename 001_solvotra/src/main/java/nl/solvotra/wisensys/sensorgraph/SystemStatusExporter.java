/*
 * Lets the user pick a text file and writes a diagnostic dump of the running system into it: JVM
 * system properties, the application version, and then, for each host device, its base station
 * data, the settings, statistics and events of the base and radio CPUs, an optional I/O board,
 * range extenders and sensors. performExport builds each section as a Lines block and hands it to
 * outputLines, which writes and flushes it at once, so a failure part-way leaves the earlier
 * sections in the file. Problems that do not stop the export are collected as messages in one
 * list: missing settings, statistics or events that come back null, or a file that cannot be
 * created or opened. A write failure stops the remaining sections and is added to the same list.
 * After the writer is flushed and closed, the user sees either every collected message in one
 * error dialog or a success dialog naming the file.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nl.solvotra.columnformatter.Line;
import nl.solvotra.columnformatter.Lines;
import nl.solvotra.translation.Translation;
import nl.solvotra.utilities.SystemUtilities;
import nl.solvotra.wisensys.protocol.HexString;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

/**
 * Holds no state, so each call to performExport is one complete, independent export.
 */
public class SystemStatusExporter {
    public SystemStatusExporter() {
    }

    /**
     * Blocks on the modal save dialog, then on every device query, and returns only after the
     * modal result dialog is closed.
     */
    public void performExport() {
        // Collects a user-facing message for each problem met; an empty list at the end is what
        // selects the success dialog.
        List<String> _errors = new ArrayList<String>();

        Properties props = System.getProperties();
        // Properties keys come in Hashtable order, which is not sorted, so the SYSTEM PROPERTIES
        // section is not alphabetical.
        Enumeration<Object> propKeys = props.keys();

        JFileChooser chooser = new JFileChooser(SystemUtilities.getPublicHome());

        // The suggested name is the current date-time formatted by PHPDateFormat followed by
        // _system_status.txt, placed in the user home, while the chooser itself starts at the
        // public home.
        File recommendedFilename = new File(SystemUtilities.getUserHome() + "/" + PHPDateFormat.formatDateTimeFilename(Calendar.getInstance()) + "_system_status.txt");

        // Starts true so that choosing a file that already exists skips creation and goes straight
        // to opening a writer; it turns false when creation or opening fails or no file was
        // selected.
        boolean fileCreated = true;
        File selectedFile = null;
        OutputStreamWriter fout = null;

        chooser.setSelectedFile(recommendedFilename);

        // Cancelling or closing the dialog ends the method with no file, no output and no message.
        if (chooser.showSaveDialog(SensorGraph.getSensorGraph()) == JFileChooser.APPROVE_OPTION) {
            selectedFile = chooser.getSelectedFile();
            if (selectedFile != null) {
                if (!selectedFile.exists()) {
                    try {
                        // createNewFile returns false if the file appeared after the exists check,
                        // and that case is reported the same way as an IOException.
                        fileCreated = selectedFile.createNewFile();
                    } catch (IOException e) {
                        fileCreated = false;
                    }
                    if (!fileCreated) {
                        _errors.add(Translation.get("error") + ": " + selectedFile.getAbsolutePath());
                    }
                }
            } else {
                fileCreated = false;
            }

            if (fileCreated) {
                try {
                    // The writer comes from FileWriterFactory; if that throws, the message is
                    // recorded and none of the sections below is written.
                    fout = FileWriterFactory.getOutputStreamWriter(selectedFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    fileCreated = false;
                    _errors.add(Translation.get("error") + ": " + e.getMessage());
                }
            }

            try {
                // With no usable writer every section is skipped, but control still reaches the
                // close and the result dialog below.
                if (fileCreated) {
                    Lines genericOutput = new Lines();
                    genericOutput.lines.add(new Line(true, "SYSTEM PROPERTIES"));
                    genericOutput.lines.add(Line.EMPTY);

                    while (propKeys.hasMoreElements()) {
                        Object key = propKeys.nextElement();
                        // Only String keys are listed; System.getProperty returns null when the
                        // stored value is not a String.
                        if (key instanceof String) {
                            genericOutput.lines.add(new Line((String)key, System.getProperty((String)key)));
                        }
                    }

                    genericOutput.lines.add(Line.EMPTY);

                    // Each block is written and flushed by outputLines before the next one is
                    // built; a write failure throws out to the catch at the end of this try,
                    // skipping all later sections and hosts.
                    outputLines(genericOutput, fout);

                    // generic app properties
                    genericOutput = new Lines();
                    genericOutput.lines.add(new Line(true, "APPLICATION PROPERTIES"));
                    genericOutput.lines.add(Line.EMPTY);
                    genericOutput.lines.add(new Line("SensorGraph version", SensorGraphFlags.SOFTWARE_VERSION));
                    genericOutput.lines.add(Line.EMPTY);

                    outputLines(genericOutput, fout);

                    // per host device properties
                    for (HostDevice hostDevice: SensorGraph.getNetwork().getHostDevices()) {
                        // Copies are taken before any device query runs; the child-device and
                        // sensor loops further down iterate these copies, not the host's own
                        // lists.
                        List<RangeExtender> extenders = new ArrayList<>(hostDevice.getChildDevices());
                        List<RealtimeSensor> sensors = new ArrayList<>(hostDevice.getSensors());
                        IOBoard ioBoard = hostDevice.getIOBoard();
                        // The radio address built below reuses this address's network ID and
                        // device ID.
                        DeviceAddress deviceAddress = hostDevice.getBaseDeviceAddress();
                        // the radio CPU is addressed through subnet 134 of the base station
                        DeviceAddress radioDeviceAddress = new DeviceAddress(deviceAddress.getNetworkID(), 134, deviceAddress.getDeviceID());

                        // These are reused by every statistics and events section of this host,
                        // each query overwriting the previous result.
                        String statisticDescription;
                        ArrayList<WiSensysStatistic> stats;
                        ArrayList<WiSensysEvent> events;

                        // base station
                        Lines baseStation = new Lines();
                        baseStation.lines.add(Line.EMPTY);
                        baseStation.lines.add(new Line(true, "==="));
                        baseStation.lines.add(new Line(true, "=== BASE STATION: " + hostDevice.getFriendlyName() + " ==="));
                        baseStation.lines.add(new Line(true, "==="));
                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        baseStation = new Lines();
                        baseStation.lines.add(new Line(true, "BASE STATION INFORMATION"));
                        baseStation.lines.add(Line.EMPTY);

                        baseStation.lines.add(new Line("Device address", hostDevice.getBaseDeviceAddress().toString()));
                        baseStation.lines.add(new Line("OAMP device address", hostDevice.getHostDeviceAddress().toString()));
                        baseStation.lines.add(new Line("Base CPU product ID", hostDevice.getProductID()));
                        baseStation.lines.add(new Line("Radio CPU product ID", hostDevice.getRadioProductID()));
                        baseStation.lines.add(new Line("Base CPU firmware version", hostDevice.getFirmwareVersion()));
                        baseStation.lines.add(new Line("Radio CPU firmware version", hostDevice.getRadioFirmwareVersion()));
                        // Counted from the host's current sensor list, not from the copy taken
                        // above.
                        baseStation.lines.add(new Line("Number of sensors", String.valueOf(hostDevice.getSensors().size())));
                        baseStation.lines.add(new Line("Connection", hostDevice.getConnection().toString()));
                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        baseStation = new Lines();
                        baseStation.lines.add(new Line(true, "BASE STATION SETTINGS"));
                        baseStation.lines.add(Line.EMPTY);

                        // An empty settings list prints a notice line and is also recorded as an
                        // error, unlike empty statistics or events below.
                        if (hostDevice.getSettings().size() > 0) {
                            for (WiSensysSetting currentSetting: hostDevice.getSettings()) {
                                baseStation.lines.add(new Line(HexString.toHexString(currentSetting.getSettingID(), 4), currentSetting.getSettingName(),  currentSetting.getReadableValue().toString()));
                            }
                        } else {
                            baseStation.lines.add(new Line(true, "No settings available for base station"));
                            _errors.add("No settings available for base station: " + deviceAddress);
                        }

                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        // base station statistics
                        statisticDescription = "BASE CPU STATISTICS";

                        baseStation = new Lines();
                        baseStation.lines.add(new Line(true, statisticDescription));
                        baseStation.lines.add(Line.EMPTY);

                        // Statistics are queried from the device through DialogStatisticsConsole,
                        // and the returned list decides which of the cases below applies.
                        stats = DialogStatisticsConsole.getStatistics(hostDevice, deviceAddress);

                        // Three outcomes: a non-empty list prints one row per statistic, an empty
                        // list prints only the header and a blank line with no error, and null
                        // prints a notice and records an error.
                        if (stats != null && stats.size() > 0) {
                            for (WiSensysStatistic item: stats) {
                                // Base CPU rows take the description's description field, while
                                // the radio and I/O board rows take the description's toString.
                                baseStation.lines.add(new Line(HexString.toHexString(item.id, 4), item.getDescription().description, String.valueOf(item.value)));
                            }
                        } else if (stats == null) {
                            baseStation.lines.add(new Line(true, "Could not get statistics for base CPU"));
                            _errors.add("Could not get statistics for base CPU: " + deviceAddress.toString());
                        }

                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        // radio station statistics
                        statisticDescription = "RADIO CPU STATISTICS";

                        baseStation = new Lines();
                        baseStation.lines.add(new Line(true, statisticDescription));
                        baseStation.lines.add(Line.EMPTY);

                        // Same query as for the base CPU, but sent to the radio address built
                        // above; the same three outcomes follow.
                        stats = DialogStatisticsConsole.getStatistics(hostDevice, radioDeviceAddress);

                        if (stats != null && stats.size() > 0) {
                            for (WiSensysStatistic item: stats) {
                                baseStation.lines.add(new Line(HexString.toHexString(item.id, 4), item.getDescription().toString(), String.valueOf(item.value)));
                            }
                        } else if (stats == null) {
                            baseStation.lines.add(new Line(true, "Could not get statistics for radio CPU"));
                            _errors.add("Could not get statistics for radio CPU: " + radioDeviceAddress);
                        }

                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        // base station events
                        baseStation = new Lines();
                        baseStation.lines.add(new Line(true, "BASE CPU EVENTS"));
                        baseStation.lines.add(Line.EMPTY);

                        // Events are fetched per address through DialogEventConsole and handled
                        // like statistics: empty gives only the header, null gives a notice and an
                        // error.
                        events = DialogEventConsole.getEvents(hostDevice, deviceAddress);

                        if (events != null && events.size() > 0) {
                            for (WiSensysEvent item: events) {
                                // Five columns per event: numeric ID, timestamp formatted by
                                // PHPDateFormat, source, severity and description.
                                baseStation.lines.add(new Line(String.valueOf(item.id), PHPDateFormat.formatDateTime(item.getTimestamp()), item.getSourceString(), item.getSeverityString(), item.getDescriptionString()));
                            }
                        } else if (events == null) {
                            baseStation.lines.add(new Line(true, "Could not get events for base CPU"));
                            _errors.add("Could not get events for base CPU: " + deviceAddress);
                        }

                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        // radio station events
                        baseStation = new Lines();
                        baseStation.lines.add(new Line(true, "RADIO CPU EVENTS"));
                        baseStation.lines.add(Line.EMPTY);

                        events = DialogEventConsole.getEvents(hostDevice, radioDeviceAddress);

                        if (events != null && events.size() > 0) {
                            for (WiSensysEvent item: events) {
                                baseStation.lines.add(new Line(String.valueOf(item.id), PHPDateFormat.formatDateTime(item.getTimestamp()), item.getSourceString(), item.getSeverityString(), item.getDescriptionString()));
                            }
                        } else if (events == null) {
                            baseStation.lines.add(new Line(true, "Could not get events from radio CPU"));
                            _errors.add("Could not get events from radio CPU: " + radioDeviceAddress);
                        }

                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        // The whole I/O board part, with its settings, channels, statistics and
                        // events, is written only when the host returns a board.
                        if (ioBoard != null) {
                            baseStation = new Lines();
                            baseStation.lines.add(new Line(true, "I/O BOARD INFORMATION"));
                            baseStation.lines.add(Line.EMPTY);

                            baseStation.lines.add(new Line("Device address", ioBoard.getDeviceAddress().toString()));
                            baseStation.lines.add(new Line("Product ID: ", ioBoard.getProductID()));
                            baseStation.lines.add(new Line("Firmware version: ", ioBoard.getFirmwareVersion()));
                            baseStation.lines.add(new Line("Capabilities: ", ioBoard.getCapabilitiesString()));
                            baseStation.lines.add(Line.EMPTY);

                            outputLines(baseStation, fout);

                            baseStation = new Lines();
                            baseStation.lines.add(new Line(true, "I/O BOARD SETTINGS"));
                            baseStation.lines.add(Line.EMPTY);

                            // Empty board settings are recorded as an error, as for the base
                            // station.
                            if (ioBoard.getSettings().size() > 0) {
                                for (WiSensysSetting currentSetting: ioBoard.getSettings()) {
                                    baseStation.lines.add(new Line(HexString.toHexString(currentSetting.getSettingID(), 4), currentSetting.getSettingName().toString(), currentSetting.getReadableValue().toString()));
                                }
                            } else {
                                baseStation.lines.add(new Line(true, "No settings available for I/O board"));
                                _errors.add("No settings available for I/O board: " + ioBoard.getDeviceAddress());
                            }

                            baseStation.lines.add(Line.EMPTY);

                            outputLines(baseStation, fout);

                            baseStation = new Lines();
                            baseStation.lines.add(new Line(true, "I/O BOARD ANALOG CHANNELS"));
                            baseStation.lines.add(Line.EMPTY);

                            // This header is written on its own before the channel blocks, so it
                            // appears even when the board has no channels.
                            outputLines(baseStation, fout);

                            if (ioBoard.getChannels().size() > 0) {
                                for (IOBoardAnalogChannel currentChannel: ioBoard.getChannels()) {
                                    // Each channel becomes its own block with one row per
                                    // parameter and no trailing blank line; the single blank line
                                    // after the loop closes the whole channel list.
                                    baseStation = new Lines();
                                    baseStation.lines.add(new Line(true, "ANALOG CHANNEL: " + currentChannel.getAnalogChannelID()));
                                    baseStation.lines.add(Line.EMPTY);

                                    for (WiSensysParameter currentParameter: currentChannel.getParameters()) {
                                        // Rows show the parameter ID through HexString, the
                                        // friendly name from the parameter's properties, and the
                                        // readable value.
                                        baseStation.lines.add(new Line(HexString.toHexString(currentParameter.getParameterID(), 4), currentParameter.getParameterProperties().friendlyName,  currentParameter.getReadableValue()));
                                    }

                                    outputLines(baseStation, fout);
                                }
                            }

                            baseStation = new Lines();
                            baseStation.lines.add(Line.EMPTY);

                            outputLines(baseStation, fout);

                            baseStation = new Lines();
                            baseStation.lines.add(new Line(true, "I/O BOARD STATISTICS"));
                            baseStation.lines.add(Line.EMPTY);

                            // Board statistics are queried at the board's own address, still
                            // through its host device.
                            stats = DialogStatisticsConsole.getStatistics(hostDevice, ioBoard.getDeviceAddress());

                            if (stats != null && stats.size() > 0) {
                                for (WiSensysStatistic item: stats) {
                                    baseStation.lines.add(new Line(HexString.toHexString(item.id, 4), item.getDescription().toString(), String.valueOf(item.value)));
                                }
                            } else if (stats == null) {
                                baseStation.lines.add(new Line(true, "Could not get statistics for I/O board"));
                                _errors.add("Could not get statistics for I/O board: " + ioBoard.getDeviceAddress());
                            }

                            baseStation.lines.add(Line.EMPTY);

                            outputLines(baseStation, fout);

                            baseStation = new Lines();
                            baseStation.lines.add(new Line(true, "I/O BOARD EVENTS"));
                            baseStation.lines.add(Line.EMPTY);

                            // Board events use the board's own address and follow the same empty
                            // and null cases as the CPU events.
                            events = DialogEventConsole.getEvents(hostDevice, ioBoard.getDeviceAddress());

                            if (events != null && events.size() > 0) {
                                for (WiSensysEvent item: events) {
                                    baseStation.lines.add(new Line(String.valueOf(item.id), PHPDateFormat.formatDateTime(item.getTimestamp()), item.getSourceString(), item.getSeverityString(), item.getDescriptionString()));
                                }
                            } else if (events == null) {
                                baseStation.lines.add(new Line(true, "Could not get events for I/O board"));
                                _errors.add("Could not get events for I/O board: " + ioBoard.getDeviceAddress());
                            }

                            baseStation.lines.add(Line.EMPTY);

                            outputLines(baseStation, fout);
                        }

                        // The CHILD DEVICES header is written even when the host has no range
                        // extenders.
                        baseStation = new Lines();
                        baseStation.lines.add(new Line(true, "CHILD DEVICES"));
                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        if (extenders.size() > 0) {
                            for (RangeExtender currentRangeExtender: extenders) {
                                baseStation = new Lines();
                                baseStation.lines.add(new Line(true, "RANGE EXTENDER: " + currentRangeExtender.getFriendlyName()));
                                baseStation.lines.add(Line.EMPTY);
                                baseStation.lines.add(new Line("Device address", currentRangeExtender.getDeviceAddress().toString()));
                                baseStation.lines.add(Line.EMPTY);

                                outputLines(baseStation, fout);

                                // This settings block has no blank line after its header, has no
                                // check for emptiness, and uses four columns: ID, name,
                                // description and readable value.
                                baseStation = new Lines();
                                baseStation.lines.add(new Line(true, "RANGE EXTENDER SETTINGS"));

                                for (WiSensysSetting currentSetting: currentRangeExtender.getSettings()) {
                                    baseStation.lines.add(new Line(HexString.toHexString(currentSetting.getSettingID(), 4), currentSetting.getSettingName(), currentSetting.getSettingDescription(), currentSetting.getReadableValue().toString()));
                                }

                                outputLines(baseStation, fout);
                            }
                        }

                        // A single blank line closes the child-devices part before the sensor part
                        // starts.
                        baseStation = new Lines();
                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        // The header is written even with no sensors; each sensor then gets an
                        // address block and a parameter block, both flushed separately.
                        baseStation = new Lines();
                        baseStation.lines.add(new Line(true, "SENSOR SETTINGS"));
                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);

                        if (sensors.size() > 0) {
                            for (RealtimeSensor currentSensor: sensors) {
                                baseStation = new Lines();
                                baseStation.lines.add(new Line(true, "SENSOR: " + currentSensor.getFriendlyName()));
                                baseStation.lines.add(Line.EMPTY);
                                baseStation.lines.add(new Line("Device address", currentSensor.getDeviceAddress().toString()));
                                baseStation.lines.add(Line.EMPTY);

                                outputLines(baseStation, fout);

                                baseStation = new Lines();
                                baseStation.lines.add(new Line(true, "SENSOR SETTINGS FOR SENSOR: " + currentSensor.getFriendlyName()));
                                baseStation.lines.add(Line.EMPTY);

                                for (WiSensysParameter currentParameter: currentSensor.getParameters()) {
                                    baseStation.lines.add(new Line(HexString.toHexString(currentParameter.getParameterID(), 4), currentParameter.getParameterProperties().friendlyName, currentParameter.getReadableValue()));
                                }

                                outputLines(baseStation, fout);
                            }
                        }

                        // Closing blank line, so the next host's banner starts after an empty
                        // line.
                        baseStation = new Lines();
                        baseStation.lines.add(Line.EMPTY);

                        outputLines(baseStation, fout);
                    }
                }
            } catch (Exception e) {
                // Reached when outputLines rethrows a write failure or any other step throws, such
                // as a device call; the message is recorded, the remaining sections and hosts are
                // skipped, and the sections already flushed stay in the file.
                e.printStackTrace();
                _errors.add(Translation.get("error") + ": " + e.getMessage());
            }

            try {
                // Runs after success and after failure alike; an exception here is only printed
                // and never added to the error list, so it does not change which dialog appears.
                fout.flush();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: with errors a and b, the text is the translated heading followed by ":\n\n-
            // a\n- b", giving the heading, an empty line and then one line per error.
            if (_errors.size() != 0) {
                StringBuilder errorString = new StringBuilder();
                errorString.append(Translation.get("systemstatusexporter_errorsoccured"));
                errorString.append(":\n");

                for (String err: _errors) {
                    errorString.append("\n- ");
                    errorString.append(err);
                }

                JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
                        errorString.toString(),
                        Translation.get("error"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                // Shown only when no error was recorded; the translated message is formatted with
                // the chosen file's absolute path.
                JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
                        Translation.format("systemstatusexporter_exportedto", new String[]{selectedFile.getAbsolutePath()}),
                        Translation.get("success"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Writes one block and flushes at once so earlier sections reach the file before later device
     * reads run. Write failures are printed here and passed on to the caller.
     */
    private void outputLines(Lines lines, OutputStreamWriter fout) {
        try {
            fout.write(lines.toString());
            fout.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping lets the checked IOException leave this method; performExport's outer catch
            // then records its message and stops writing further sections.
            throw new RuntimeException(e);
        }
    }
}
