/*
 * Modal configuration dialog for a range extender, kept to one open instance through showInstance.
 * The root choice lists bases from the network that have capability bit 0x01 set. Picking a root
 * rebuilds the gateway choice (that base plus its child range extenders), and each gateway rebuild
 * also resets the sequence choice to 2–15. Closing the dialog removes the given HostRangeExtender
 * from the network and clears the instance, so the next call builds a fresh dialog.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWLabelBold;
import nl.solvotra.swing.JWLabelHTML;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

public class DialogRangeExtenderConfiguration extends JDialog {

    /**
     * Set while a dialog exists; showInstance reuses it, and dispose clears it.
     */
    private static DialogRangeExtenderConfiguration INSTANCE;
    private final DeviceAddress sourceDeviceAddress;
    private final DeviceAddress destinationDeviceAddress;
    private final HostRangeExtender base;
    private JComboBox<Object> cbRoot;
    private JComboBox<Object> cbGateway;
    private JComboBox<Object> cbSequence;

    private DialogRangeExtenderConfiguration(DeviceAddress sourceDeviceAddress, DeviceAddress destinationDeviceAddress, HostRangeExtender base) {
        this.sourceDeviceAddress = sourceDeviceAddress;
        this.destinationDeviceAddress = destinationDeviceAddress;
        this.base = base;
        init();
    }

    private void init() {
        setTitle("WS-REX configuration");
        setLayout(new MigLayout("fillx, insets dialog, pack"));
        setModal(true);
        setResizable(false);
        setMinimumSize(new Dimension(600, 0));
        setMaximumSize(new Dimension(600, 0));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        JPanel configurationPanel = new JPanel();
        configurationPanel.setLayout(new MigLayout("fillx"));
        configurationPanel.setBorder(BorderFactory.createTitledBorder("Manual configuration"));
        configurationPanel.setOpaque(false);
        
        JPanel restorePanel = new JPanel();
        restorePanel.setLayout(new MigLayout("fillx"));
        restorePanel.setBorder(BorderFactory.createTitledBorder("Restore from backup file"));
        restorePanel.setOpaque(false);

        cbRoot = new JComboBox<Object>();
        cbGateway = new JComboBox<Object>();
        cbSequence = new JComboBox<Object>();

        configurationPanel.add(new JWLabelBold("1. " + Translation.get("rangeextenderwizard_label_rootstep_title")), "span, growx, wrap");
        configurationPanel.add(new JWLabelHTML(Translation.get("rangeextenderwizard_label_rootstep_message")), "span, growx, wrap");        
        configurationPanel.add(cbRoot, "span, wrap");
        configurationPanel.add(new JLabel(" "), "span, wrap");
        configurationPanel.add(new JWLabelBold("2. " + Translation.get("rangeextenderwizard_label_gatewaystep_title")), "span, growx, wrap");
        configurationPanel.add(new JWLabelHTML(Translation.get("rangeextenderwizard_label_gatewaystep_message")), "span, growx, wrap");        
        configurationPanel.add(cbGateway, "span, wrap");
        configurationPanel.add(new JLabel(" "), "span, wrap");
        configurationPanel.add(new JWLabelBold("3. " + Translation.get("rangeextenderwizard_label_sequencestep_title")), "span, growx, wrap");
        configurationPanel.add(new JWLabelHTML(Translation.get("rangeextenderwizard_label_sequencestep_message")), "span, growx, wrap");
        configurationPanel.add(cbSequence, "span, wrap");
        
        restorePanel.add(new JWLabelHTML("Choose a backup file you want to restore into the range extender and press the Restore button."), "span, growx, wrap");
        
        add(configurationPanel, "growx, wrap");
        add(new JWLabelBold("- OR -"), "span, center, wrap");
        add(restorePanel, "growx, wrap");

        // The lists are filled before the listener is added, so the first gateway fill is called
        // directly here.
        updatePossibleRootBasestations();
        updatePossibleGatewayDevices();
        // A JComboBox fires one event for the deselected item and one for the newly selected one,
        // so the gateway list is rebuilt twice per change. Each rebuild starts by removing all
        // items, so the result is the same.
        cbRoot.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updatePossibleGatewayDevices();
            }
        });
        pack();
        setLocationRelativeTo(SensorGraph.getSensorGraph());
        pack();
    }

    public void updatePossibleRootBasestations() {
        cbRoot.removeAllItems();
        for (Base basetmp : SensorGraph.getNetwork().getBases()) {
            // only bases with capability bit 0x01 set
            if ((basetmp.getCapabilities() & 1) == 1) {
                cbRoot.addItem(basetmp);
            }
        }
    }

    /**
     * The chosen root base itself is the first gateway option, followed by its child range
     * extenders. With no root selected, the gateway list stays empty.
     */
    public void updatePossibleGatewayDevices() {
        cbGateway.removeAllItems();
        Object item = cbRoot.getSelectedItem();
        if (item instanceof Base) {
            Base base = (Base) item;
            cbGateway.addItem(base);
            for (RangeExtender child : base.getChildDevices()) {
                cbGateway.addItem(child);
            }
        }
        updatePossibleSequenceNumber();
    }

    public void updatePossibleSequenceNumber() {
        cbSequence.removeAllItems();
        // Always offers the 14 values 2 to 15, whatever root or gateway is chosen.
        for (int i = 2; i <= 15; i++) {
            cbSequence.addItem(i);
        }
    }

    @Override
    public void dispose() {
        // Closing the dialog also takes the given host device out of the network, before the
        // instance is cleared.
        SensorGraph.getNetwork().removeHostDevice(base);
        INSTANCE = null;
        super.dispose();
    }

    /**
     * Builds the dialog only when none exists; otherwise the existing one is shown again with its
     * original addresses and base, not the ones passed here.
     */
    public static synchronized void showInstance(DeviceAddress sourceDeviceAddress, DeviceAddress destinationDeviceAddress, HostRangeExtender base) {
        if (INSTANCE == null) {
            INSTANCE = new DialogRangeExtenderConfiguration(sourceDeviceAddress, destinationDeviceAddress, base);
        }
        INSTANCE.setVisible(true);
    }
}
