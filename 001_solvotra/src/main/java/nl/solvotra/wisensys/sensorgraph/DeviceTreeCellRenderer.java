/*
 * Chooses the icon for each node of the devices tree from the type of the node's user object, and
 * leaves text, fonts and selection colors to the standard Swing tree renderer. The branches are
 * tested in order and the first match wins; any type not listed gets the cog icon.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

/**
 * Renders the icons of the devices tree.
 * 
 *
 */
@SuppressWarnings("serial")
public class DeviceTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

	public DeviceTreeCellRenderer() {

	}

	/**
	 * Every value must be a DefaultMutableTreeNode; any other node type fails the cast below with
	 * a ClassCastException.
	 */
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {

		// Retrieve the user object.
		final Object object = ((DefaultMutableTreeNode) value).getUserObject();

		Icon icon = null;
		// The superclass call sets its own leaf or folder icon, so the custom icon has to be set
		// after it.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		if (object instanceof PanelNetwork.SensorGraphItem || object instanceof SensorGraph || object instanceof Network) {
			icon = WiSensysIcon.CHART_CURVE.getImageIcon();
		}
		else if (object instanceof PanelNetwork.BaseItem || object instanceof Base) {
			icon = WiSensysIcon.WISENSYS_BASE.getImageIcon();
		}
		else if (object instanceof PanelNetwork.RangeExtenderItem || object instanceof RangeExtender || object instanceof HostRangeExtender) {
			icon = getAutopairngExtenderIcon(object);
		}
		else if (object instanceof PanelNetwork.SensorItem || object instanceof Sensor) {
			// Auto-pairing sensors are caught before the plain sensor icon, whether they appear
			// directly or wrapped in a PanelNetwork.SensorItem.
			if (object instanceof RealtimeAutoParingSensor) {
				icon = getAutoParingStatusIcon(((RealtimeAutoParingSensor)object).getDeviceUniqueStatus());
			}
			else if (object instanceof PanelNetwork.SensorItem) {
				if (((PanelNetwork.SensorItem)object).sensor instanceof RealtimeAutoParingSensor) {
					icon = getAutoParingStatusIcon(((RealtimeAutoParingSensor)((PanelNetwork.SensorItem)object).sensor).getDeviceUniqueStatus());
				}
				else {
					icon = WiSensysIcon.WISENSYS_SENSOR.getImageIcon();				
				}
			}
			else {
				icon = WiSensysIcon.WISENSYS_SENSOR.getImageIcon();				
			}
		}
		else if (object instanceof IOBoard) {
			icon = WiSensysIcon.WISENSYS_IOBOARD.getImageIcon();
		}
		else if (object instanceof SensorGroup) {
			icon = WiSensysIcon.WISENSYS_SENSORS.getImageIcon();
		}
		else if (object instanceof UnusedConnection) {
		    icon = WiSensysIcon.DISCONNECT.getImageIcon();
		}
		else if (object instanceof IOBoardAnalogChannel) {
			icon = WiSensysIcon.LIGHTNING.getImageIcon();
		}
		else if (object instanceof DataChannel) {
			icon = WiSensysIcon.CHART_LINE.getImageIcon();
		}
		else {
			icon = WiSensysIcon.COG.getImageIcon();
		}

		setIcon(icon);

		// One renderer instance paints every cell, so opacity and background are set again on each
		// call instead of carrying over from the previous cell.
		setOpaque(false);
		setBackground(null);

		return this;

	}

	/**
	 * The status argument does not affect the result: every status gets the connected-sensor icon,
	 * and the extender helper below likewise ignores its object.
	 */
	private Icon getAutoParingStatusIcon(WiSensysProtocol.DeviceUniqueStatus status) {
		return WiSensysIcon.WISENSYS_SENSOR_CONNECTED.getImageIcon();
	}

	private Icon getAutopairngExtenderIcon(Object object) {
		return WiSensysIcon.WISENSYS_RANGEEXTENDER.getImageIcon();
	}
}
