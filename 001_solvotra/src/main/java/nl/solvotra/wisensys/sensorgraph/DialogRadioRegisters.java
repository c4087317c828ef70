/*
 * Window for reading and writing the radio registers of one HostDevice. Both radio exchanges run
 * on the shared multi-thread executor, and every text change and error dialog is posted back to
 * the Swing event thread. Reload reads configuration registers 0–32 and then status registers
 * 64–75, one request per register, appending a hex dump as it goes. Save parses a hex register ID
 * and value and writes that one register.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.io.RadioIO;

public class DialogRadioRegisters extends JFrame {

    private final HostDevice device;
    private JButton buttonSave;
    private JButton buttonReload;
    private JTextField tfID;
    private JTextField tfValue;
    private JTextArea taRegisters;

    public DialogRadioRegisters(HostDevice device) {
        this.device = device;
        init();
    }

    private void init() {
        setLayout(new MigLayout("fill, pack"));
        setTitle("Radio registers " + device);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(600, 400));
        setResizable(false);

        taRegisters = new JTextArea();

        tfID = new JTextField();
        tfValue = new JTextField();

        buttonSave = new JButton(Translation.get("save"));
        buttonSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });

        buttonReload = new JButton(Translation.get("reload"));
        buttonReload.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionReload();
            }
        });

        add(new JScrollPane(taRegisters), "span, growx, height 400px!, wrap");
        add(new JLabel("ID: 0x"), "");
        add(tfID, "width 50px!");
        add(new JLabel("Value: 0x"), "");
        add(tfValue, "width 50px!");
        add(buttonSave, "");
        add(new JLabel(""), "span, split, growx, pushx");
        add(buttonReload, "");

        setVisible(true);
        setLocationRelativeTo(SensorGraph.getSensorGraph());

        // Reads the registers right after the window is shown.
        actionReload();
    }

    private void actionSave() {
        // The field texts are read here, on the event thread, so the worker thread never touches
        // the text fields.
        final String idText = tfID.getText();
        final String valueText = tfValue.getText();
        SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {

            public void run() {
                saveRegister(idText, valueText);
            }
        });
    }

    private void saveRegister(String idText, String valueText) {
        try {
            // Both fields are parsed as hex, so "1A" becomes 26. Bad or empty input throws and
            // ends in the failure dialog.
            int registerID = Integer.parseInt(idText, 16);
            int registerValue = Integer.parseInt(valueText, 16);
            WiSensysMessage reply = new RadioIO(device.getRadioIOQueue(), 3, device.getHostDeviceAddress(), device.getDeviceAddress(), device).setRegisterRequest(registerID, registerValue);
            // Only a general confirmation counts as success. An error confirmation, any other
            // reply or no reply all show the failure dialog.
            if (reply != null && reply.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM) {
                // register written, nothing to report
            } else if (reply != null && reply.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
                showOperationFail();
            } else {
                showOperationFail();
            }
        } catch (Exception e) {
            showOperationFail();
        }
    }

    private void showOperationFail() {
        // Called from the worker thread, so the dialog is posted to the event thread.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JOptionPane.showMessageDialog(DialogRadioRegisters.this, Translation.get("operationfail"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    private void actionReload() {
        SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable() {

            public void run() {
                reloadRadioRegisters();
            }
        });
    }

    private void reloadRadioRegisters() {
        // Only the first block clears the text area, so the status block is appended below the
        // configuration block. Both run one after the other on the same worker thread, and
        // invokeLater keeps posting order, so the text comes out in this order.
        reloadRadioRegisters(device, 0, 32, "Configuration registers", true);
        reloadRadioRegisters(device, 64, 75, "Status registers", false);
    }

    private void reloadRadioRegisters(HostDevice device, final int start, final int end, final String title, final boolean clear) {
        final JTextArea ta = taRegisters;
        HostDevice deviceCache = null;
        RadioIO radioIO = null;
        WiSensysMessage msg = null;
        WiSensysParameter param = null;
        int registerID = Integer.MIN_VALUE;
        int registerValueRadio = Integer.MIN_VALUE;
        int registerValueRadioID = Integer.MIN_VALUE;
        deviceCache = device;
        radioIO = new RadioIO(deviceCache.getRadioIOQueue(), 3, deviceCache.getHostDeviceAddress(), deviceCache.getDeviceAddress(), deviceCache);
        if (clear) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    ta.setText("");
                }
            });
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ta.append(title);
                ta.append("\n");
            }
        });

        for (int i = start; i <= end; i++) {
            // Integer.MIN_VALUE marks "no value read" for this register. It is reset on each pass
            // so a failed read never shows the previous register's data.
            registerID = Integer.MIN_VALUE;
            msg = radioIO.getRegisterRequest(i);
            if (msg != null && msg.getCommandID() == 161) {
                param = msg.getParameterByID(WiSensysProtocol.WIS_IEI_RADIO_REG_VALUE);
                if (param != null) {
                    registerID = param.getParameterData16BitUnsigned();
                    // The 16-bit parameter packs the radio register ID in the low byte and its
                    // value in the high byte. For example, 0x2A05 gives ID 05 and value 2a,
                    // printed "05:2a ".
                    registerValueRadioID = (registerID >> 0) & 0xFF; //radio register ID
                    registerValueRadio = (registerID >> 8) & 0xFF; //radio register value
                }
            }

            // Starts a new line before each index that is a multiple of 8, except the first index
            // of the block. Configuration 0–32 gives rows 0–7, 8–15, 16–23, 24–31 and 32 alone;
            // status 64–75 gives 64–71 and 72–75.
            if (i != start && i % 8 == 0) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        ta.append("\n");
                    }
                });
            }
            if (registerID > Integer.MIN_VALUE) {
                // The values are copied into finals because the Runnable runs later, after the
                // loop variables have moved on.
                final int finalRadioID = registerValueRadioID;
                final int finalRadioValue = registerValueRadio;
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        ta.append(String.format("%02x", finalRadioID));
                        ta.append(":");
                        ta.append(String.format("%02x", finalRadioValue));
                        ta.append(" ");
                    }
                });
            } else {
                // A failed read prints the requested index with "..", so register 70 shows as
                // "46:.. ".
                final int finalRegisterID = i;
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        ta.append(String.format("%02x", finalRegisterID));
                        ta.append(":");
                        ta.append("..");
                        ta.append(" ");
                    }
                });

            }
        }
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                ta.append("\n\n");
            }
        });
    }

}
