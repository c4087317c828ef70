/*
 * Provides a developer window that builds WiSensys messages from typed-in addresses, a command ID
 * and a list of parameters, sends them through the host device's transmitter, and lists sent and
 * received traffic in a table. showEventDialogDeveloper creates the single instance, then starts a
 * thread that takes messages from the host's debug queue: command 41 goes to the debug-info
 * handler and all other messages are echoed as RX rows. Every table row passes through
 * MessagesTableModel.addRow, which moves the work onto the Swing event thread, caps the row count
 * and, while saving is on, appends the row to the chosen file. The static eventDialog and
 * procQueueMonitor fields tie the window to its monitor thread, and windowClosing clears both, so
 * a new console can be opened afterwards.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.swing.JWSeparator;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.HexString;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * The developer console is used to compose and send WiSensys messages and to
 * show a table with the sent and received messages.
 *
 */
@SuppressWarnings("serial")
public class DialogDeveloper extends JFrame implements ActionListener, WindowListener {
    /**
     * Holds the one open console, or null when none is open; the monitor thread loops only while
     * this is non-null, so clearing it is how the thread is told to stop.
     */
    public static volatile DialogDeveloper eventDialog = null;
    /**
     * The thread started by startMonitoring; windowClosing interrupts it and sets this back to
     * null.
     */
    public static volatile Thread          procQueueMonitor = null;
    /**
     * Static, so the composed parameter list is shared by every instance and survives closing the
     * window; a reopened console shows the earlier parameters because the constructor calls
     * updateParametersField.
     */
    private static final Vector<WiSensysParameter> parameters = new Vector<WiSensysParameter>();

    private JButton btAddParameter;
    private JButton btRemoveParameter;
    private JButton btClearParameters;
    private JButton btClearScreen;
    private JButton btSendMessage;
    private JButton btSaveFile;
    private JButtonGroup btgTypes;
    private JRadioButton   rbt16bitInt;
    private JRadioButton   rbt32bitInt;
    private JRadioButton   rbt8bitInt;
    private JRadioButton rbtBoolean;
    private JRadioButton rbtDeviceAddress;
    private JRadioButton rbtString;
    private JScrollPane spConsole;
    private JTextField tfCommandID;
    private JTextField tfDestinationAddress;
    private JTextField tfParameterData;
    private JTextField tfParameterID;
    private JTextField tfParameterLength;
    private JTextField tfParameters;
    private JTextField tfSourceAddress;
    private final HostDevice base;
    private MessagesTableModel msgsTableModel;
    private JWTable msgsTable;
    /**
     * Button captions swapped by setSaveFileState so the single save button toggles between
     * starting and stopping the log.
     */
    private final String         textSaveBut_SaveInactive = "Save to file...";
    private final String         textSaveBut_SaveActive = "Stop save";
    /**
     * True while msgsSaveWriter is open; addRow reads it to decide whether to write each new row
     * to the file.
     */
    private boolean              saveFileActive = false;
    private File           msgsSaveFile;
    private BufferedWriter msgsSaveWriter;
    /**
     * Time in milliseconds of the last logged row, or of the moment saving began; addRow writes
     * the difference to it as the first field of each line.
     */
    private long           msgsLastTime;

    /**
     * Defines the number of columns in the messages table.
     */
    private static final int noOfColumns = 6;

    /**
     * Indexes into each Object[] row; they must follow the order of columnHeaders in
     * MessagesTableModel, because getValueAt and the file writer index rows by position.
     */
    private static final int columnID_Direction = 0;
    private static final int columnID_Command   = 1;
    private static final int columnID_CommandID = 2;
    private static final int columnID_SrcAddr   = 3;
    private static final int columnID_DestAddr  = 4;
    private static final int columnID_Params    = 5;

    /**
     * Construct a DialogDeveloper.
     *
     * @param baseObj Host device.
     */
    public DialogDeveloper(HostDevice baseObj) {
        // The host device must be set before initGUI, which reads its host and base addresses to
        // fill in the address fields.
        base = baseObj;
        initGUI();
        // Shows any parameters already in the static list.
        updateParametersField();
    }

    /**
     * Dispatches on the event source. Send errors are only printed, so a failed send leaves the
     * window open and the parameter list unchanged.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btClearScreen) {
            clearScreen();
        } else if (e.getSource() == btSendMessage) {
            try {
                sendMessage();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (e.getSource() == btAddParameter) {
            addParameter();
        } else if (e.getSource() == btRemoveParameter) {
            removeParameter();
        } else if (e.getSource() == btClearParameters) {
            clearParameters();
        } else if (e.getSource() == btSaveFile) {
            saveFile();
        } else if (e.getSource() == rbt8bitInt) {
            // Each radio-button case marks the clicked button as the selected one in btgTypes,
            // which addParameter later reads to pick the parameter type.
            btgTypes.setSelected(rbt8bitInt, true);
        } else if (e.getSource() == rbt16bitInt) {
            btgTypes.setSelected(rbt16bitInt, true);
        } else if (e.getSource() == rbt32bitInt) {
            btgTypes.setSelected(rbt32bitInt, true);
        } else if (e.getSource() == rbtBoolean) {
            btgTypes.setSelected(rbtBoolean, true);
        } else if (e.getSource() == rbtString) {
            btgTypes.setSelected(rbtString, true);
        } else if (e.getSource() == rbtDeviceAddress) {
            btgTypes.setSelected(rbtDeviceAddress, true);
        }
    }

    /**
     * Add a parameter to the message.
     */
    public void addParameter() {
        // Builds one parameter from the ID, Length and Data fields according to the selected type.
        // The ID is parsed as hex and numeric data as decimal; an empty Length field falls back to
        // the type's default size.
        String[] destinationAddress = null;
        WiSensysParameter localParam = null;
        // The selection comes from btgTypes, where rbt8bitInt is selected when the window is
        // built.
        JRadioButton btSelected = (JRadioButton) btgTypes.getSelected();

        try {
            String lengthStr = tfParameterLength.getText();
            if (btSelected.equals(rbt8bitInt)) {
                int length;
                // Any non-empty Length overrides the default, so a value can be sent with a
                // different byte size than its type suggests.
                if (!lengthStr.equals("")) {
                    length = Integer.parseInt(lengthStr);
                } else {
                    length = 1;
                }
                localParam = new WiSensysParameter(hexdec(tfParameterID.getText()), Integer.parseInt(tfParameterData.getText()), length);
            } else if (btSelected.equals(rbt16bitInt)) {
                int length;
                if (!lengthStr.equals("")) {
                    length = Integer.parseInt(lengthStr);
                } else {
                    length = 2;
                }
                localParam = new WiSensysParameter(hexdec(tfParameterID.getText()), Integer.parseInt(tfParameterData.getText()), length);
            } else if (btSelected.equals(rbt32bitInt)) {
                int length;
                if (!lengthStr.equals("")) {
                    length = Integer.parseInt(lengthStr);
                } else {
                    length = 4;
                }
                localParam = new WiSensysParameter(hexdec(tfParameterID.getText()), Integer.parseInt(tfParameterData.getText()), length);
            } else if (btSelected.equals(rbtBoolean)) {
                int length;
                if (!lengthStr.equals("")) {
                    length = Integer.parseInt(lengthStr);
                } else {
                    length = 1;
                }
                localParam = new WiSensysParameter(hexdec(tfParameterID.getText()), Integer.parseInt(tfParameterData.getText()), length);
            } else if (btSelected.equals(rbtString)) {
                int length;
                if (!lengthStr.equals("")) {
                    length = Integer.parseInt(lengthStr);
                } else {
                    // Default string length counts one extra byte for the '\0' appended below,
                    // e.g. data "abc" gives length 4 and sends "abc\0".
                    length = tfParameterData.getText().length() + 1;
                }
                localParam = new WiSensysParameter(hexdec(tfParameterID.getText()), tfParameterData.getText() + '\0', length);
            } else if (btSelected.equals(rbtDeviceAddress)) {
                // Device-address data is three hex fields joined by dashes, e.g. "01-84-0006"
                // gives network 0x01, type 0x84 and ID 0x0006; fewer than three fields throws
                // ArrayIndexOutOfBoundsException, which the catch below handles.
                destinationAddress = tfParameterData.getText().split("-");
                DeviceAddress addr = new DeviceAddress(hexdec(destinationAddress[0]),
                                                       hexdec(destinationAddress[1]),
                                                       hexdec(destinationAddress[2]));
                localParam = new WiSensysParameter(addr);
                // The DeviceAddress constructor of the parameter takes no ID, so the ID is set
                // afterwards.
                localParam.setParameterID(hexdec(tfParameterID.getText()));
            } else {
                //Unknown parameter type: nothing to add.
                return;
            }
            // Only reached when parsing succeeded; on any caught exception nothing is added and no
            // message is shown.
            parameters.add(localParam);
            updateParametersField();
        } catch (NumberFormatException nfe) {
            //Invalid data.
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            //Invalid device address data.
        }
    }

    /**
     * Remove a parameter from the list.
     */
    public void removeParameter() {
        // Removes every parameter whose ID matches the hex value in the Parameter ID field, not
        // only the first; Iterator.remove is used so the list can shrink during the loop.
        int id = hexdec(tfParameterID.getText());
        for (Iterator<WiSensysParameter> i = parameters.iterator(); i.hasNext();) {
            WiSensysParameter wsp = i.next();
            if (wsp.getParameterID() == id) {
                i.remove();
                updateParametersField();
            }
        }
    }

    /**
     * Clear all parameters from the list.
     */
    public void clearParameters() {
        // Empties the shared static list, which also affects any later console instance.
        parameters.removeAllElements();
        updateParametersField();
    }

    private void clearScreen() {
        // removeMessages does not notify the table itself, so the change event has to be fired
        // here.
        msgsTableModel.removeMessages();
        msgsTableModel.fireTableDataChanged();
    }

    /**
     * Switching on resets msgsLastTime so the first logged row's delta counts from when saving
     * started rather than from an older row.
     */
    private void setSaveFileState(boolean state) {
        if (state == true) {
            btSaveFile.setText(textSaveBut_SaveActive);
            saveFileActive = true;
            msgsLastTime = System.currentTimeMillis();
        } else {
            saveFileActive = false;
            btSaveFile.setText(textSaveBut_SaveInactive);
        }
    }

    /**
     * Toggles logging. When inactive it asks for a file and opens it with FileWriter, which
     * overwrites existing content; if opening fails the state stays inactive. When active it
     * closes the writer and switches off.
     */
    private void saveFile() {
        ApprovedJFileChooser fileChooser;
        int result;

        if (!saveFileActive) {
            fileChooser = new ApprovedJFileChooser();
            result = fileChooser.showSaveDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                msgsSaveFile = fileChooser.getSelectedFile();
                try {
                    msgsSaveWriter = new BufferedWriter(new FileWriter(msgsSaveFile));
                    // The state is switched on only after the writer was created, so addRow never
                    // sees saveFileActive true with no writer.
                    setSaveFileState(true);
                } catch (Exception e) {
                    System.err.println("[DevConsole] Open save file error: " + e.getMessage());
                }
            }
        } else {
            try {
                msgsSaveWriter.close();
            } catch (Exception ex) {
                System.err.println("[DevConsole] Close save file error: " + ex.getMessage());
            }
            msgsSaveWriter = null;
            setSaveFileState(false);
        }
    }

    /**
     * Send message to the base.
     *
     * @param msg is the WiSensysMessage to send.
     * @return Returns false upon failure.
     */
    public boolean sendMessageToBase(WiSensysMessage msg) {    
    	//For source device type 132, replace the low nibble of the device ID by 6.
    	DeviceAddress srcDeviceAddr = msg.getSourceDeviceAddress();
    	// Sets the device ID on the address returned by getSourceDeviceAddress when its device
    	// type is 132, keeping the upper 12 bits: ID 0x1234 becomes (0x1234 & 0xfff0) | 6 =
    	// 0x1236.
    	if (srcDeviceAddr.getDeviceType() == 132) {
    		srcDeviceAddr.setDeviceID((srcDeviceAddr.getDeviceID() & 0xfff0) | 6);
    	}
    	
        // transmitPacket returning a negative value is treated as failure; the message is still
        // logged as a TX row either way.
        boolean valid = base.getProcMain().getProcTxData().transmitPacket(msg) >= 0;
        msgsTableModel.addMessage(msg, false);
        return valid;
    }

    /**
     * Echo any incoming WiSensys messages (no debug info messages). Place it in
     * the table model.
     *
     * @param msg is the message.
     */
    public void echoMessage(WiSensysMessage msg) {
        // Received messages are logged with rx true, so their first column reads "RX" and they are
        // not highlighted.
        if (msg != null) {
            msgsTableModel.addMessage(msg, true);
        }
    }

    /**
     * This method tries to format the message queue debug information response
     * into a human-readable string.
     *
     * @param rxMessage is the received debug message.
     * @param dbgMsg is the text to append the formatted data to.
     * @return Returns a valid 'debug text message'.
     */
    private String formatDebugInfoResp_MsgQ(WiSensysMessage rxMessage, String dbgMsg) {
        // Appends queue fields in a fixed order and stops at the first one missing, so a later
        // field is never shown without the earlier ones. For example name "rxq", size 10, current
        // 2, max 5, errors 0 and total 123 give the name padded to 20 characters followed by "S:
        // 10 C:   2 M:   5 FE:     0 T: 123 ".
        WiSensysParameter wsParam = null;

        if ((wsParam = rxMessage.getParameterByID(WiSensysProtocol.WIS_IEI_DBG_QUEUE_NAME)) != null) {
            dbgMsg += String.format("%20s ", wsParam.getParameterDataString());
            if ((wsParam = rxMessage.getParameterByID(WiSensysProtocol.WIS_IEI_DBG_QUEUE_SIZE)) != null) {
                dbgMsg += String.format("S: %3d ", wsParam.getParameterData8BitUnsigned());
                if ((wsParam = rxMessage.getParameterByID(WiSensysProtocol.WIS_IEI_DBG_QUEUE_CUR_WAITING)) != null) {
                    dbgMsg += String.format("C: %3d ", wsParam.getParameterData8BitUnsigned());
                    if ((wsParam = rxMessage.getParameterByID(WiSensysProtocol.WIS_IEI_DBG_QUEUE_MAX_WAITING)) != null) {
                        dbgMsg += String.format("M: %3d ", wsParam.getParameterData8BitUnsigned());
                        if ((wsParam = rxMessage.getParameterByID(WiSensysProtocol.WIS_IEI_DBG_QUEUE_FULL_ERRORS)) != null) {
                            dbgMsg += String.format("FE: %5d ", wsParam.getParameterData16BitUnsigned());
                            if ((wsParam = rxMessage.getParameterByID(WiSensysProtocol.WIS_IEI_DBG_QUEUE_TOTAL_POSTED)) != null)
                                dbgMsg += String.format("T: %d ", wsParam.getParameterData32BitUnsigned());
                        }
                    }
                }
            }
        }
        // wsParam is null exactly when the chain stopped at a missing parameter, including a
        // missing TOTAL_POSTED at the end.
        if (wsParam == null) {
            dbgMsg += "<Param not found>";
        }
        return dbgMsg;
    }

    /**
     * Handle a debug info confirm message: log it in the table and, when the
     * sender reports that it has more to send, reply with a new debug info
     * request.
     *
     * @param rxMessage is the received message.
     */
    private void echoDebugInfo_cfm(WiSensysMessage rxMessage) {
        if (rxMessage != null) {
            // The reply swaps the received addresses so it goes back to the device that sent the
            // debug confirm.
            DeviceAddress dst = rxMessage.getSourceDeviceAddress();		//Reply goes back to the sender
            DeviceAddress src = rxMessage.getDestinationDeviceAddress();	//Reply is sent from the original destination
            // The debug ID parameter is copied unchanged into the follow-up request so the sender
            // continues the same debug stream.
            WiSensysParameter param = rxMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ID);
            //Log all debug packets to GUI application in 'developer console'.
            msgsTableModel.addDebugMsg(rxMessage);
            //Now take appropriate actions to handle packet.
            WiSensysParameter lparam = rxMessage.getParameterByID(WiSensysProtocol.WIS_IEI_MORE);
            // A MORE value of 0 ends the exchange silently; only a missing MORE parameter writes a
            // stop notice to the table.
            if (lparam != null) {
                //Respond with 'debug info request' message if needed.
                if (lparam.getParameterData8BitUnsigned() != 0) {
                    WiSensysMessage devInfoReq = new WiSensysMessage();

                    //Set source- and destination device addresses.
                    devInfoReq.setSourceDeviceAddress(src);						//NOTE: src!
                    devInfoReq.setDestinationDeviceAddress(dst);				//NOTE: dst!
                    //Set command ID to 'debug info request' and add required parameters.
                    devInfoReq.setCommandID(16);		//NOTE: 'developer info' request!
                    devInfoReq.setParameter(param);
                    devInfoReq.setParameter(new WiSensysParameter(32790, 0, 1));
                    
                    // Sent straight to the transmitter rather than through sendMessageToBase, so
                    // the follow-up request gets no TX row and no source-ID adjustment.
                    base.getProcMain().getProcTxData().transmitPacket(devInfoReq);
                }
            } else {
                msgsTableModel.addDebugText("<More to send not present -> Stop>");
            }
        }
        else
        	msgsTableModel.addDebugText("<message == NULL>");
    }

    /**
     * Start a thread that monitors the incoming packets and displays them in
     * the GUI.
     */
    private void startMonitoring() {
        // The thread runs while eventDialog is non-null and blocks in take() between messages. It
        // calls the echo methods off the event thread, which works because addRow moves table
        // changes onto the event thread.
        procQueueMonitor = new Thread() {
            public void run() {
                WiSensysMessage wsMsg = null;
                while (eventDialog != null) {
                    try {
                        wsMsg = base.getDebugIOQueue().take();
                        if (wsMsg != null) {
                            // Command 41 is handled as a debug info confirm; every other command
                            // is shown as an ordinary RX row.
                            if (wsMsg.getCommandID() == 41) {
                                echoDebugInfo_cfm(wsMsg);
                            } else {
                                echoMessage(wsMsg);
                            }
                        }
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that take() cleared; the loop then re-checks
                        // eventDialog, which windowClosing sets to null before interrupting, so
                        // the thread ends.
                        interrupt();
                    } catch (Exception ex) {
                        // Any other error is printed and the loop continues, so one bad message
                        // does not stop monitoring.
                        ex.printStackTrace();
                    }
                }
            }
        };
        // Creates the table, fields, buttons and layout; DISPOSE_ON_CLOSE together with the window
        // listener means closing runs windowClosing and then frees the frame.
        if (procQueueMonitor != null) {
            procQueueMonitor.start();
        }
    }

    private void initGUI() {
        setSize(new Dimension(800, 500));
        setTitle("Developer Console");
        setLayout(new MigLayout("fill, insets dialog"));
        setLocationRelativeTo(SensorGraph.getSensorGraph());
        setIconImage(SensorGraphFlags.BRANDING.icon);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(this);

        msgsTableModel = new MessagesTableModel();
        msgsTable = new JWTable(null, null);
        msgsTable.setModel(msgsTableModel);
        msgsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        msgsTable.setHorizontalScrollEnabled(true);
        // Direction, command ID and both address columns get fixed widths; the command and
        // parameter columns only get a minimum and take up the remaining space.
        msgsTable.getColumnExt(0).setMinWidth(50);
        msgsTable.getColumnExt(0).setMaxWidth(50);
        msgsTable.getColumnExt(0).setResizable(false);
        msgsTable.getColumnExt(1).setMinWidth(100);
        msgsTable.getColumnExt(2).setMinWidth(50);
        msgsTable.getColumnExt(2).setMaxWidth(50);
        msgsTable.getColumnExt(2).setResizable(false);
        msgsTable.getColumnExt(3).setMinWidth(120);
        msgsTable.getColumnExt(3).setMaxWidth(120);
        msgsTable.getColumnExt(3).setResizable(false);
        msgsTable.getColumnExt(4).setMinWidth(120);
        msgsTable.getColumnExt(4).setMaxWidth(120);
        msgsTable.getColumnExt(4).setResizable(false);
        msgsTable.getColumnExt(5).setMinWidth(200);

        // Paints rows LIGHT_GRAY with white text when column 0 holds the "TX" string literal that
        // addMessage stores for sent messages.
        msgsTable.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
            public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
                Object obj = adapter.getValue(0);
                String rxOrTx = null;
                if ((obj instanceof String) && ((rxOrTx = (String) obj) == "TX")) {
                    return true;
                }
                return false;
            }
        }, Color.LIGHT_GRAY, Color.WHITE));

        spConsole = new JScrollPane(msgsTable);
        spConsole.setMinimumSize(new Dimension(400, 200));
        spConsole.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        spConsole.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Formats the host address as the dash-separated hex text that sendMessage splits and
        // parses back, e.g. network 1, type 0x84 and ID 6 give "01-84-0006".
        String deviceAddr = String.format("%02X-%02X-%04X", base.getHostDeviceAddress().getNetworkID(), base.getHostDeviceAddress().getDeviceType(), base.getHostDeviceAddress().getDeviceID());
        tfSourceAddress = new JTextField(deviceAddr, 15);
        // The destination defaults to the base device, so Send message works without editing the
        // addresses.
        deviceAddr = String.format("%02X-%02X-%04X", base.getBaseDeviceAddress().getNetworkID(), base.getBaseDeviceAddress().getDeviceType(), base.getBaseDeviceAddress().getDeviceID());
        tfDestinationAddress = new JTextField(deviceAddr, 15);
        tfCommandID = new JTextField("0", 4);
        tfParameterID = new JTextField("", 4);
        tfParameterLength = new JTextField("", 4);
        tfParameterData = new JTextField("");
        tfParameters = new JTextField();
        // Read-only display of the composed parameters, refreshed by updateParametersField.
        tfParameters.setEditable(false);

        btClearScreen = new JButton("Clear screen");
        btClearScreen.addActionListener(this);
        btSendMessage = new JButton("Send message");
        btSendMessage.addActionListener(this);
        btAddParameter = new JButton("Add parameter");
        btAddParameter.addActionListener(this);
        btRemoveParameter = new JButton("Remove parameter");
        btRemoveParameter.addActionListener(this);
        btClearParameters = new JButton("Clear parameters");
        btClearParameters.addActionListener(this);
        btSaveFile = new JButton(textSaveBut_SaveInactive);
        btSaveFile.addActionListener(this);

        // The 8-bit type starts selected; addParameter relies on btgTypes always having a
        // selection.
        rbt8bitInt = new JRadioButton("INT (8bit)", true);
        rbt8bitInt.addActionListener(this);
        rbt16bitInt = new JRadioButton("INT (16bit)", false);
        rbt16bitInt.addActionListener(this);
        rbt32bitInt = new JRadioButton("INT (32bit)", false);
        rbt32bitInt.addActionListener(this);
        rbtBoolean = new JRadioButton("BOOL", false);
        rbtBoolean.addActionListener(this);
        rbtString = new JRadioButton("STRING", false);
        rbtString.addActionListener(this);
        rbtDeviceAddress = new JRadioButton("Device Address", false);
        rbtDeviceAddress.addActionListener(this);

        // Grouping makes the type choices mutually exclusive.
        btgTypes = new JButtonGroup();
        btgTypes.add(rbt8bitInt);
        btgTypes.add(rbt16bitInt);
        btgTypes.add(rbt32bitInt);
        btgTypes.add(rbtBoolean);
        btgTypes.add(rbtString);
        btgTypes.add(rbtDeviceAddress);

        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("fill, insets panel", "[grow]", "[fill]"));
        panel.add(new JLabel("Source address: "), "span, split");
        panel.add(tfSourceAddress, "");
        panel.add(new JLabel("Destination address: "), "");
        panel.add(tfDestinationAddress, "wrap");

        panel.add(new JLabel("Command ID: "), "span, split");
        panel.add(tfCommandID, "wrap");

        panel.add(new JLabel("Parameter ID: "), "span, split");
        panel.add(tfParameterID, "");
        panel.add(new JLabel("Length: "), "");
        panel.add(tfParameterLength, "");
        panel.add(new JLabel("Data: "), "");
        panel.add(tfParameterData, "growx, wrap");

        panel.add(new JLabel("Parameter type:"), "span, split");
        panel.add(rbt8bitInt, "");
        panel.add(rbt16bitInt, "");
        panel.add(rbt32bitInt, "");
        panel.add(rbtBoolean, "");
        panel.add(rbtString, "");
        panel.add(rbtDeviceAddress, "wrap");

        panel.add(new JLabel("Current parameters: "), "span, split");
        panel.add(tfParameters, "growx, span, wrap");

        panel.add(new JWSeparator(), "span, growx, wrap");
        panel.add(new JLabel(" "), "span, split, growx");

        JPanel panelButtons = new JPanel();
        panelButtons.setLayout(new MigLayout("fill, insets panel", "[grow]", "[fill]"));
        panelButtons.add(btAddParameter, "");
        panelButtons.add(btClearParameters, "");
        panelButtons.add(btSendMessage, "wrap");
        panelButtons.add(btRemoveParameter, "");
        panelButtons.add(btClearScreen, "");
        panelButtons.add(btSaveFile, "");

        panel.add(panelButtons, "");

        // The table fills the window and the composer panel docks at the bottom.
        add(spConsole, "span, grow, push, wrap");
        add(panel, "growx, dock south");

        pack();
        // Repeated after pack because pack changes the size, and centring depends on the final
        // size.
        setLocationRelativeTo(SensorGraph.getSensorGraph());
    }

    /**
     * Send the message in the Dialog.
     *
     * @throws Exception Throw errors in the message send process.
     */
    public void sendMessage() throws Exception {
        // Builds the message from the form fields and the static parameter list, wraps its bytes
        // in a DataLinkMessage numbered by the connection, and sends a WiSensysMessage built from
        // that data frame.
        String[] sourceAddress = tfSourceAddress.getText().split("-");
        // These start values are overwritten when parsing succeeds and replaced by 00-00-0006 when
        // it fails.
        DeviceAddress src = new DeviceAddress(255, 132, 65520);
        String[] destinationAddress = tfDestinationAddress.getText().split("-");
        DeviceAddress dst = new DeviceAddress(0x00, 0x00, 0x0000);

        try {
            // Parsing the fields from last to first means a short address such as "01-84" fails on
            // index 2 before any setter runs; a non-hex middle field fails after the device ID has
            // been set, and the catch then resets all three fields anyway.
            src.setDeviceID(hexdec(sourceAddress[2]));
            src.setDeviceType(hexdec(sourceAddress[1]));
            src.setNetworkID(hexdec(sourceAddress[0]));
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            src.setDeviceID(6);
            src.setDeviceType(0);
            src.setNetworkID(0);
        } catch (NumberFormatException nfe) {
            src.setDeviceID(6);
            src.setDeviceType(0);
            src.setNetworkID(0);
        }
        try {
            dst.setDeviceID(hexdec(destinationAddress[2]));
            dst.setDeviceType(hexdec(destinationAddress[1]));
            dst.setNetworkID(hexdec(destinationAddress[0]));
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // Unlike the source address, a bad destination has no default: the send is dropped
            // without a message to the user.
            return; //Invalid destination array.
        } catch (NumberFormatException nfe) {
            return; //Invalid destination array.
        }
        WiSensysMessage msg = new WiSensysMessage();
        msg.setSourceDeviceAddress(src);
        msg.setDestinationDeviceAddress(dst);
        // The command ID is parsed as hex, so "10" sends command 16; a non-hex value throws out of
        // sendMessage and actionPerformed prints it.
        msg.setCommandID(hexdec(tfCommandID.getText()));
        // Parameters are added in the order they were composed.
        for (Iterator<WiSensysParameter> i = parameters.iterator(); i.hasNext();) {
            WiSensysParameter wsp = i.next();
            msg.setParameter(wsp);
        }
        DataLinkMessage dataMessage = new DataLinkMessage(
                                          1,
                                          base.getConnection().getNextPacketNumber(),
                                          msg.getBytesArrayRepresentation());

        // The message handed to sendMessageToBase, and so shown in the table, is built from the
        // data-link frame rather than being msg itself.
        sendMessageToBase(new WiSensysMessage(dataMessage.getData()));
        Debug.println(dataMessage.getDebugMessage(), Debug.DEBUG_MASK_PROCESS_TX_DLE);
    }

    /**
     * Update the parameters textfield.
     */
    public void updateParametersField() {
        // Rebuilds the text from scratch by concatenating each parameter's debug text in list
        // order.
        tfParameters.setText("");
        for (Iterator<WiSensysParameter> i = parameters.iterator(); i.hasNext();) {
            WiSensysParameter wsm = i.next();
            tfParameters.setText(tfParameters.getText() + wsm.getDebugMessage());
        }
    }

    /**
     * Return the int value of a string which has the hexadecimal format.
     *
     * @param string The String to interpret.
     * @return Returns the int value of the string.
     */
    public int hexdec(String string) {
        // Parses radix-16 text such as "ff" to 255; a "0x" prefix, an empty string or other
        // non-hex characters throw NumberFormatException.
        return Integer.parseInt(string, 16);
    }

    /**
     * Show the DialogDeveloper based on a HostDevice reference.
     *
     * @param base The HostDevice which is handling this dialog.
     */
    public static synchronized void showEventDialogDeveloper(HostDevice base) {
        // The order matters: eventDialog must be set before startMonitoring, because the monitor
        // loop exits at once while it is null. The method is synchronized so two calls cannot both
        // see null and open two consoles.
        if (eventDialog == null) {
            eventDialog = new DialogDeveloper(base);
            eventDialog.startMonitoring();
            eventDialog.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(),
                                          "An instance of the dialog is already open. Close the current instance first before opening a new one.",
                                          Translation.get("error"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Keeps the table rows as Object[6] arrays in insertion order, oldest first; rows are only
     * added through addRow.
     */
    private class MessagesTableModel extends AbstractTableModel {
        private final String   columnHeaders[] = {"Dir", "Command", "ID", "Source Address", "Destination Address", "Parameters"};
        private final Vector<Object[]> vMessages = new Vector<Object[]>();

        public String getColumnName(int columnIndex) {
            // Indexes beyond the six headers return a placeholder name instead of throwing.
            if (columnIndex < columnHeaders.length) {
                return columnHeaders[columnIndex];
            }
            return "Invalid column";
        }

        public int getColumnCount() {
            return columnHeaders.length;
        }

        public int getRowCount() {
            return vMessages.size();
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return vMessages.get(rowIndex)[columnIndex];
        }

        /**
         * Add a row to the messages table.
         *
         * @param row
         */
        private void addRow(Object[] row) {
            // Calls from other threads re-schedule themselves on the event thread and return, so
            // vMessages, the file writer and the table are only changed from the event thread.
            if (!SwingUtilities.isEventDispatchThread()) {
                final Object[] queuedRow = row;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        addRow(queuedRow);
                    }
                });
                return;
            }
            // Drops the oldest rows before adding, so the table holds at most 1001 rows.
            while (vMessages.size() > 1000) {
                vMessages.remove(0);
            }

            vMessages.add(row);
            this.fireTableDataChanged();
            if (saveFileActive) {
                long currentTime = System.currentTimeMillis();
                long deltaTime = currentTime - msgsLastTime;
                msgsLastTime = currentTime;
                try {
                    // Each line is the delta in milliseconds, a tab, then every column value
                    // followed by a tab, ending with CRLF, e.g. "250\tTX\t...\r\n"; the writer is
                    // flushed after each row so the file stays current.
                    msgsSaveWriter.write(Long.toString(deltaTime));
                    msgsSaveWriter.write("\t");
                    for (int i = 0; i < msgsTableModel.getColumnCount(); i++) {
                        msgsSaveWriter.write(row[i].toString());
                        msgsSaveWriter.write("\t");
                    }
                    msgsSaveWriter.write("\r\n");
                    msgsSaveWriter.flush();
                } catch (Exception e) {
                    // A write failure closes the file and switches the save state off; the table
                    // row has already been added.
                    try {
                        msgsSaveWriter.close();
                    } catch (Exception ex) {
                        System.err.println("[DevConsole] Close save file error: " + ex.getMessage());
                    }
                    msgsSaveWriter = null;
                    setSaveFileState(false);
                }
            }
            // Deferred so the scroll runs after the table has handled the data change and the new
            // last row has a cell rectangle.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    msgsTable.scrollRectToVisible(msgsTable.getCellRect(msgsTable.getRowCount() - 1, 0, true));
                }
            });
        }

        /**
         * Construct a tablerow for the developer console from a WiSensysMessage
         * object and add it to the table.
         *
         * @param msg The message to add to the table.
         * @param rx True if the message is received, False if the message is
         * sent.
         */
        public void addMessage(WiSensysMessage msg, boolean rx) {
            // Turns a message into one row: direction label, command text from getCommandString,
            // the command ID through HexString.dechex with width 2 and a "0x" prefix, both
            // addresses, and every parameter's debug text followed by two spaces.
            String rxtx = "";
            String data = "";
            Object[] tmp = new Object[6];
            DeviceAddress src = msg.getSourceDeviceAddress();
            DeviceAddress dst = msg.getDestinationDeviceAddress();
            int cmdID = msg.getCommandID();

            if (rx) {
                rxtx = "RX";
            } else {
                rxtx = "TX";
            }
            tmp[columnID_Direction] = rxtx;
            tmp[columnID_Command] = msg.getCommandString(cmdID, src, dst);
            tmp[columnID_CommandID] = "0x" + nl.solvotra.wisensys.protocol.HexString.dechex(cmdID, 2);

            tmp[columnID_SrcAddr] = src.toString();
            tmp[columnID_DestAddr] = dst.toString();

            for (int i = 0; i < msg.getNumberOfParameters(); i++) {
                WiSensysParameter param = msg.getParameter(i);
                data += param.getDebugMessage() + "  ";
            }
            tmp[columnID_Params] = data;
            this.addRow(tmp);
        }

        /**
         * Add debug information from the HOST to the table.
         */
        public void addDebugMsg(WiSensysMessage rxMessage) {
            // The debug ID byte is shown in brackets; only ID 0 is expanded through
            // formatDebugInfoResp_MsgQ, and any other value is marked unknown after the bracket.
            Object[] tmp = new Object[6];
            String data = "";
            WiSensysParameter param = rxMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ID);

            if (param != null) {
                data = "[" + param.getParameterData8BitUnsigned() + "] ";
                switch (param.getParameterData8BitUnsigned()) {
                case 0:
                    data = formatDebugInfoResp_MsgQ(rxMessage, data);
                    break;
                default:
                    data += "<Unknown debug ID>";
                    break;
                }
            } else {
                // A missing debug ID parameter replaces the whole text, with no bracketed ID.
                data = "<Error Debug ID>";
            }
            tmp[columnID_Direction] = "RX";
            tmp[columnID_Command] = "DEBUG";
            tmp[columnID_CommandID] = "";
            tmp[columnID_SrcAddr] = rxMessage.getSourceDeviceAddress().toString();
            tmp[columnID_DestAddr] = rxMessage.getDestinationDeviceAddress().toString();
            tmp[columnID_Params] = data;
            this.addRow(tmp);
        }

        /**
         * Add data to the table which is not from the HOST or about the HOST.
         * Mostly error messages.
         *
         * @param str is a valid 'debug text message'.
         */
        public void addDebugText(String str) {
            // Rows without a message use "--" as direction and dash placeholders in the address
            // columns; the "TX" highlight never applies to them.
            Object[] tmp = new Object[6];
            tmp[columnID_Direction] = "--";
            tmp[columnID_Command] = "DEBUG";
            tmp[columnID_CommandID] = "";
            tmp[columnID_SrcAddr] = "  -  -    ";
            tmp[columnID_DestAddr] = "  -  -    ";
            tmp[columnID_Params] = str;

            this.addRow(tmp);
        }

        /**
         * Fires no table event itself; callers such as clearScreen must fire one.
         */
        public void removeMessages() {
            vMessages.removeAllElements();
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Closes an open log file through saveFile's stop branch, then clears eventDialog before
     * interrupting the monitor so its loop sees null and ends; afterwards showEventDialogDeveloper
     * can open a new console.
     */
    public void windowClosing(WindowEvent e) {
        if (saveFileActive) {
            saveFile();
        }
        eventDialog = null;
        if (procQueueMonitor != null) {
            procQueueMonitor.interrupt();
            procQueueMonitor = null;
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }
}
