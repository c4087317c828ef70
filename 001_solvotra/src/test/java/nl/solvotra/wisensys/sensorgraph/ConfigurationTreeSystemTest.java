package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip.ConnectionTCPIP;

import org.junit.jupiter.api.Test;

class ConfigurationTreeSystemTest {

    @Test
    void treeHoldsBaseAndSensorAndSelectingANodeShowsItsPanel() throws Exception {
        // The settings, which only main creates, are read for the unused connections.
        Field field = SensorGraph.class.getDeclaredField("applicationSettings");
        field.setAccessible(true);
        field.set(null, new Settings());

        Base base = new Base(new ConnectionTCPIP("127.0.0.1"));
        // The sensor is kept out of the database, which the test does not start.
        RealtimeSensor sensor = new RealtimeSensor(new DeviceAddress(1, 123, 0x20), base) {
            @Override
            public void getSensorOrCreateSensor() {
            }
        };
        base.getSensors().add(sensor);
        SensorGraph.getNetwork().getHostDevices().add(base);
        try {
            PanelConfiguration panel = new PanelConfiguration();
            ConfigurationTreeSystem tree = PanelConfiguration.treeSystem;

            // network > base > sensor group > sensor
            DefaultMutableTreeNode baseNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
            DefaultMutableTreeNode sensorNode = (DefaultMutableTreeNode) baseNode.getChildAt(0).getChildAt(0);
            assertSame(base, baseNode.getUserObject());
            assertSame(sensor, sensorNode.getUserObject());

            tree.setSelectionPath(new TreePath(baseNode.getPath()));
            assertSame(panel.panelBase, panel.getRightComponent());

            // The sensor's own panel reads names from the database, so its group is selected here.
            tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) sensorNode.getParent()).getPath()));
            assertSame(PanelConfiguration.getSensorAllPanel(), panel.getRightComponent());
        } finally {
            SensorGraph.getNetwork().getHostDevices().remove(base);
        }
    }
}
