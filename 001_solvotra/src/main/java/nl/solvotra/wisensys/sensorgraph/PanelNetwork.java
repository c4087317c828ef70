package nl.solvotra.wisensys.sensorgraph;

import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.cache.ParentCache;
import nl.solvotra.wisensys.sensorgraph.eventhandler.sensor.SensorEventListener;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTree;

/**
 * This class is used to represent the network in the form of a tree
 */
public class PanelNetwork extends JXPanel implements SensorGraphListener, SensorEventListener {

	public static final String COLOR_SENSOR_NO_PARENT = "#FF0000"; // RED
	public static final String COLOR_OUT_OF_RANGE = "#FF9900"; // ORANGE

	private final DefaultMutableTreeNode rootNode;
	private final JXTree tree;
	private final DefaultTreeModel treeModel;
	private final ProcUpdate procUpdate;

	/**
	 * Creates a new PanelNetwork
	 */
	public PanelNetwork() {
		super(new MigLayout("fill, insets 0"));

		setDoubleBuffered(true);

		rootNode = new DefaultMutableTreeNode(SensorGraph.getNetwork());
		treeModel = new DefaultTreeModel(rootNode);
		tree = new JXTree(treeModel);
		tree.setDoubleBuffered(true);

		tree.setBorder(null);
		// A null selection model makes JTree install an empty one, so no node can be selected.
		tree.setSelectionModel(null);
		tree.setShowsRootHandles(true);
		tree.setExpandsSelectedPaths(true);
		tree.setRootVisible(true);
		tree.setCellRenderer(new DeviceTreeCellRenderer());

		add(new JScrollPane(tree), "grow");

		// The updater thread is started here and runs for the panel's lifetime, because this class
		// never calls stop().
		procUpdate = new ProcUpdate(this);
		procUpdate.start();

		// Start listening to the event handlers

		// SensorGraph event dispatcher
		SensorGraph.getNetwork().addSensorGraphEventListener(this);

		// SensorEvent dispatcher
		SensorGraph.SENSOR_EVENT_DISPATCHER.registerListener(this);
	}

	/**
	 * Fills the tree with devices (recursively)
	 */
	private void fillDeviceTree(Object object, DefaultMutableTreeNode node) {
		Base base = null;
		Network network = null;
		RangeExtender rangeExtender = null;

		DefaultMutableTreeNode currentNode;
		// A null node means the walk starts at the existing root. The root keeps its own user
		// object, and only its children are rebuilt.
		if (node == null) {
			currentNode = rootNode;
		} else {
			currentNode = new DefaultMutableTreeNode(object);
			node.add(currentNode);
		}

		if (object instanceof Network) {
			network = (Network) object;

			// Add all basestations to the tree
			for (Base b : new ArrayList<Base>(network.getBases())) {
				// We create a BaseItem which contains a BaseStation object
				BaseItem bi = new BaseItem(b);

				// We add every BaseItem to the current node (in this case the root node since we've just called this method)
				fillDeviceTree(bi, currentNode);
			}
		} else if (object instanceof BaseItem) {
			base = ((BaseItem) object).base;

			// Add all rangeextenders to the tree
			for (RangeExtender re : new ArrayList<RangeExtender>(base.getChildDevices())) {
				// See if we can find the parent of this device in the ParentCache
				DeviceAddress re_parent = ParentCache.getInstance().getParent(re);
				// A range extender with no cached parent is treated as a direct child of this base
				// station.
				if (re_parent == null || re_parent.isEqual(base.getBaseDeviceAddress())) {
					// The basestation is the parent of this RangeExtender

					// Create a new RangeExtenderItem and add it to the current node
					fillDeviceTree(new RangeExtenderItem(re), currentNode);
				}
			}

			// Add all sensors to the tree
			for (RealtimeSensor s : new ArrayList<RealtimeSensor>(base.getSensors())) {
				// See if we can find the parent of this device in the ParentCache
				DeviceAddress s_parent = ParentCache.getInstance().getParent(s);
				if (s_parent == null || s_parent.isEqual(base.getBaseDeviceAddress())) {
					// The basestation is the parent of this Sensor

					// Create a new SensorItem and add it to the current node
					fillDeviceTree(new SensorItem(s), currentNode);
				}
			}
		} else if (object instanceof RangeExtenderItem) {
			rangeExtender = ((RangeExtenderItem) object).rangeExtender;
			Base rootBS = rangeExtender.getRootBasestation();

			// Add all rangeextenders to the tree
			for (RangeExtender re : new ArrayList<RangeExtender>(rootBS.getChildDevices())) {
				// See if we can find the parent of this device in the ParentCache
				DeviceAddress re_parent = ParentCache.getInstance().getParent(re);
				// Under a range extender, only devices whose cached parent matches it are added.
				// Deeper extenders nest by recursion. A device whose cached parent is neither the
				// base nor a reachable extender appears nowhere in the tree.
				if (re_parent != null && re_parent.isSame(rangeExtender.getDeviceAddress())) {
					// The re_parent is the same as the current
					fillDeviceTree(new RangeExtenderItem(re), currentNode);
				}
			}

			// Add all sensors to the tree
			for (RealtimeSensor s : new ArrayList<RealtimeSensor>(rootBS.getSensors())) {
				// See if we can find the parent of this device in the ParentCache
				DeviceAddress s_parent = ParentCache.getInstance().getParent(s);
				if (s_parent != null && s_parent.isSame(rangeExtender.getDeviceAddress())) {
					// The s_parent is the same as the current
					fillDeviceTree(new SensorItem(s), currentNode);
				}
			}
		}
	}

	/**
	 * This class represents one sensor
	 */
	class SensorItem {
		public RealtimeSensor sensor;

		public SensorItem(RealtimeSensor sensor) {
			this.sensor = sensor;
		}

		/**
		 * This method is called when the object is printed in the tree view
		 */
		public String toString() {
			StringBuilder ret = new StringBuilder();

			int rssi = sensor.getRSSI();

			DeviceAddress parent = ParentCache.getInstance().getParent(sensor);
			String color = null;

			// Red means no cached parent. Orange is used only when a parent is known and the
			// sensor is out of range.
			if (parent == null) {
				// Sensor does not exist in ParentCache, set color to red
				color = COLOR_SENSOR_NO_PARENT;
			} else {
				if (sensor.isOutOfRange()) {
					// Sensor out of range, set color to orange
					color = COLOR_OUT_OF_RANGE;
				}
			}

			ret.append("<html>");

			ret.append("<span");
			if (color != null) {
				ret.append(" style='color:").append(color).append("'");
			}
			ret.append(">");
			ret.append(Translation.get("sensor")).append(": ");
			ret.append(sensor.toString());
			ret.append("</span>");

			// Negative RSSI values are not shown.
			if (rssi >= 0) {
				ret.append(" <b>[RSSI: ").append(rssi).append("</span>]</b>");
			}
			ret.append("</html>");

			return ret.toString();
		}
	}

	/**
	 * This class represents a range extender
	 */
	class RangeExtenderItem {
		public final RangeExtender rangeExtender;

		public RangeExtenderItem(RangeExtender rangeExtender) {
			this.rangeExtender = rangeExtender;
		}

		/**
		 * This method is called when the object is printed in the tree view
		 */
		public String toString() {
			StringBuilder ret = new StringBuilder();

			String color = null;

			if (!rangeExtender.isInRange()) {
				// Out of range, set color to Orange
				color = COLOR_OUT_OF_RANGE;
			}

			ret.append("<html>");

			ret.append("<span");
			if (color != null) {
				ret.append(" style='color:").append(color).append("'");
			}
			ret.append(">");
			ret.append(Translation.get("rangeextender")).append(": ");
			ret.append(rangeExtender.toString());
			ret.append("</span>");

			ret.append("</html>");

			return ret.toString();
		}
	}

	/**
	 * This class represents one Basestation
	 */
	class BaseItem {
		public final Base base;

		public BaseItem(Base base) {
			this.base = base;
		}

		/**
		 * This method is called when the object is printed in the tree view
		 */
		public String toString() {
			StringBuilder ret = new StringBuilder();

			ret.append("<html>");
			ret.append(Translation.get("basestation")).append(": ");
			ret.append(base.toString());
			ret.append("</html>");

			return ret.toString();
		}
	}

	/**
	 * This class represents a SensorGraph
	 */
	class SensorGraphItem {
		public final SensorGraph sensorGraph;

		public SensorGraphItem(SensorGraph sensorGraph) {
			this.sensorGraph = sensorGraph;
		}

		/**
		 * This method is called when the object is printed in the tree view
		 */
		public String toString() {
			StringBuilder ret = new StringBuilder();
			ret.append("<html>");
			ret.append(Translation.get("network")).append(": ");
			ret.append(sensorGraph.toString());
			ret.append("</html>");

			return ret.toString();
		}
	}

	/**
	 * This method is called whenever an event takes place in the sensor graph
	 */
	@Override
	public void sensorGraphEventFired(SensorGraphEvent e) {
		// Only these event types trigger a rebuild, and all others are ignored.
		switch (e.eventType) {
			case SensorGraphEvent.HARDWARE_CHANGED:
			case SensorGraphEvent.BASE_READY:
			case SensorGraphEvent.BASE_READY_QUIET:
			case SensorGraphEvent.DEVICE_STATUS_CHANGED:
			case SensorGraphEvent.PARENT_CHANGED:
				// Everything has to be updated
				procUpdate.update();
				break;
		}
	}

	@Override
	public void sensorAdded(RealtimeSensor sensor) {
		// A sensor has been added, force update of panel
		procUpdate.update();
	}

	@Override
	public void sensorRemoved(RealtimeSensor sensor) {
		// A sensor has been removed, force update of panel
		procUpdate.update();
	}

	@Override
	public void sensorChanged(RealtimeSensor sensor) {
		// A sensor has been changed, force update of panel
		procUpdate.update();
	}

	@Override
	public void sensorParentChanged(RealtimeSensor sensor) {
		// The parent of a sensor has been changed, force update of panel
		procUpdate.update();
	}

	@Override
	public void sensorRSSIValueChanged(RealtimeSensor s, Object data) {
		// The RSSI value is changed, force update of panel
		procUpdate.update();
	}

	/**
	 * Periodically refreshes the tree when an update has been requested
	 */
	public class ProcUpdate implements Runnable {
		private final long UPDATE_RATE = 800L; // ms
		private final PanelNetwork pn;
		private Thread process = null;
		/**
		 * Starts false, so the tree shows only the root node until the first event requests an
		 * update.
		 */
		private volatile boolean shouldBeUpdated = false;

		public ProcUpdate(PanelNetwork pn) {
			this.pn = pn;
		}

		/**
		 * The run-method
		 */
		@Override
		public void run() {
			Thread thisThread = Thread.currentThread();

			// The loop runs until stop() clears process, so a stopped updater exits only after its
			// current sleep of up to 800 ms. Requests are coalesced: five update() calls within
			// one 800 ms sleep lead to a single rebuild on the next pass.
			while (process == thisThread) {
				if (shouldBeUpdated) {
					pn.refresh();
				}

				// The flag is cleared after each pass, whether or not a refresh ran.
				shouldBeUpdated = false;

				try {
					Thread.sleep(UPDATE_RATE);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * This method is called when the panel has to be updated
		 */
		public void update() {
			shouldBeUpdated = true;
		}

		/**
		 * This method is called to kick off the update-process
		 */
		public void start() {
			// Only the first call starts a thread. Later calls do nothing while process is set.
			// The thread is a daemon, so it never keeps the JVM alive on its own.
			if (process == null) {
				process = new Thread(this, "NETWORK_TREE_UPDATER");
				process.setDaemon(true);
				process.setPriority(Thread.MIN_PRIORITY);
				process.start();
			}
		}

		/**
		 * This method is called to kill the update-process
		 */
		public void stop() {
			process = null;
		}
	}

	/**
	 * Repairs all parent associations and refreshes the panel
	 */
	public void reload() {
		// Each sensor's cached parent is overwritten with its current parent device. A failure is
		// printed, and the tree is still refreshed afterwards.
		try {
			for (RealtimeSensor s : SensorGraph.getNetwork().getSensors()) {
				ParentCache.getInstance().setParent(s, s.getParentDevice());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		refresh();
	}

	/**
	 * This method is called to manually refresh the tree
	 */
	public void refresh() {
		// Save to local variables
		final DefaultMutableTreeNode root = rootNode;
		final DefaultTreeModel model = treeModel;
		final JXTree tree = this.tree;

		// The tree is cleared and rebuilt as one task on the Swing event thread, so it is never
		// changed from the updater thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				root.removeAllChildren(); // Remove everything from the tree
				model.reload(); // Reload the tree model and send some events to update everything

				// Fill the tree with devices (Recursively)
				fillDeviceTree(SensorGraph.getNetwork(), null);

				// Every rebuild ends with all nodes expanded.
				tree.expandAll();
			}
		});
	}
}
