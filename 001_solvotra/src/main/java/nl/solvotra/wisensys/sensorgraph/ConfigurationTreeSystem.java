package nl.solvotra.wisensys.sensorgraph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.solvotra.wisensys.sensorgraph.rycontroller.RyController;

/**
 * The configuration tree. The root is the network; below it every host device with its sensor
 * group (bases only) and sensors, its I/O board with the analog channels and its range extenders,
 * then the unused connections and the relay controllers. Selecting a node shows its panel in the
 * PanelConfiguration, and a right click opens the node's menu.
 */
@SuppressWarnings("serial")
public class ConfigurationTreeSystem extends JTree implements TreeSelectionListener {

	private final PanelConfiguration panelConfiguration;
	private final DefaultMutableTreeNode rootNode;
	private final DefaultTreeModel treeModel;
	/**
	 * Set while the tree is rebuilt, so restoring the selection does not load the panel again.
	 */
	private boolean updating = false;

	public ConfigurationTreeSystem(PanelConfiguration panelConfiguration) {
		super();
		this.panelConfiguration = panelConfiguration;

		rootNode = new DefaultMutableTreeNode(SensorGraph.getNetwork());
		treeModel = new DefaultTreeModel(rootNode);
		setModel(treeModel);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new DeviceTreeCellRenderer());
		addTreeSelectionListener(this);

		// Pressed and released both, because the popup trigger differs per platform.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				checkAndShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				checkAndShowPopup(e);
			}
		});

		updateTree();
	}

	/**
	 * Selecting the root loads the network panel; nothing happens when it is already selected.
	 */
	public void selectNetwork() {
		setSelectionRow(0);
	}

	/**
	 * Rebuilds all nodes from the network and expands them. The selected object stays selected; when
	 * it is gone, the network is selected instead.
	 */
	public void updateTree() {
		Object selected = getSelectionPath() != null ? ((DefaultMutableTreeNode) getLastSelectedPathComponent()).getUserObject() : null;
		ArrayList<HostDevice> hostDevices = new ArrayList<HostDevice>(SensorGraph.getNetwork().getHostDevices());
		ArrayList<UnusedConnection> unusedConnections = UnusedConnection.getInvalidConnections(hostDevices);

		updating = true;
		rootNode.removeAllChildren();

		Collections.sort(hostDevices);
		for (HostDevice hostDevice : hostDevices) {
			rootNode.add(createHostDeviceNode(hostDevice));
		}

		Collections.sort(unusedConnections);
		for (UnusedConnection connection : unusedConnections) {
			rootNode.add(new DefaultMutableTreeNode(connection));
		}

		// The main window owns the relay controller manager; without it there are no controllers.
		if (SensorGraph.getSensorGraph() != null) {
			for (RyController controller : SensorGraph.getSensorGraph().FT232R_MANAGER.getAll()) {
				rootNode.add(new DefaultMutableTreeNode(controller));
			}
		}

		treeModel.reload();
		for (int i = 0; i < getRowCount(); i++) {
			expandRow(i);
		}

		DefaultMutableTreeNode node = findNode(selected);
		if (node != null) {
			setSelectionPath(new TreePath(node.getPath()));
		}
		updating = false;

		if (selected != null && node == null) {
			selectNetwork();
		}
	}

	private DefaultMutableTreeNode createHostDeviceNode(HostDevice hostDevice) {
		DefaultMutableTreeNode hostNode = new DefaultMutableTreeNode(hostDevice);

		if (hostDevice instanceof Base) {
			DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(new SensorGroup((Base) hostDevice));
			ArrayList<RealtimeSensor> sensors = new ArrayList<RealtimeSensor>(hostDevice.getSensors());
			Collections.sort(sensors);
			for (RealtimeSensor sensor : sensors) {
				groupNode.add(new DefaultMutableTreeNode(sensor));
			}
			hostNode.add(groupNode);
		}

		IOBoard ioBoard = hostDevice.getIOBoard();
		if (ioBoard != null) {
			DefaultMutableTreeNode boardNode = new DefaultMutableTreeNode(ioBoard);
			for (IOBoardAnalogChannel channel : new ArrayList<IOBoardAnalogChannel>(ioBoard.getChannels())) {
				boardNode.add(new DefaultMutableTreeNode(channel));
			}
			hostNode.add(boardNode);
		}

		ArrayList<RangeExtender> extenders = new ArrayList<RangeExtender>(hostDevice.getChildDevices());
		Collections.sort(extenders);
		for (RangeExtender extender : extenders) {
			hostNode.add(new DefaultMutableTreeNode(extender));
		}

		return hostNode;
	}

	/**
	 * Sensor groups and unused connections are made anew on each rebuild, so they match on their
	 * base or connection string.
	 */
	private DefaultMutableTreeNode findNode(Object object) {
		Enumeration<?> nodes = rootNode.breadthFirstEnumeration();
		while (object != null && nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			Object userObject = node.getUserObject();
			if (userObject == object
					|| (userObject instanceof SensorGroup && object instanceof SensorGroup && ((SensorGroup) userObject).base == ((SensorGroup) object).base)
					|| (userObject instanceof UnusedConnection && object instanceof UnusedConnection && ((UnusedConnection) userObject).connectionString.equals(((UnusedConnection) object).connectionString))) {
				return node;
			}
		}
		return null;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
		if (node == null || updating) {
			return;
		}

		// The base node of the selection, or null when the selection is outside a host device.
		PanelConfiguration.selectedBase = null;
		for (DefaultMutableTreeNode n = node; n != null; n = (DefaultMutableTreeNode) n.getParent()) {
			if (n.getUserObject() instanceof HostDevice) {
				PanelConfiguration.selectedBase = n;
			}
		}

		panelConfiguration.loadPanel(node);
	}

	/**
	 * A right click selects the node under the mouse before its menu is shown.
	 */
	private void checkAndShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			TreePath path = getPathForLocation(e.getX(), e.getY());
			if (path != null) {
				setSelectionPath(path);
				JPopupMenu menu = ConfigurationTreeSystemPopupMenuFactory.createPopupMenu(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
				if (menu != null) {
					menu.show(this, e.getX(), e.getY());
				}
			}
		}
	}
}
