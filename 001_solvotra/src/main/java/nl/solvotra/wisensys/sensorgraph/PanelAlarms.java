/*
 * Shows a tree of bases, sensors and data channels beside a sortable alarms table, and offers
 * buttons to add, edit, log and reset relays. Picking a tree node refills the one shared table
 * model with only the alarms under that node, and remembers the node in lastSelectedObject.
 * Network events rebuild the tree and the full alarm list, repaint existing rows, or reload the
 * remembered scope, always posted to the Swing event thread. The add and edit actions refuse to
 * run while the network is not ready or sensors are refreshing.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.swing.JWTableScrollPane;
import nl.solvotra.swingx.JWTable;
import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class PanelAlarms extends JPanel implements SensorGraphListener, MouseListener, TreeSelectionListener {
	
	/**
	 * Single model behind the table; every reloadAlarmsList overload clears and refills its data
	 * list, and actionEditAlarm reads that list by model row.
	 */
	private final AlarmsTableModel alarmsModel = new AlarmsTableModel();
	private JWTable alarmsTable;
	private AlarmsTreeSystem treeSystem;
	
	private JButton buttonNew;
	private JButton buttonEdit;
	private JButton linkAlarmsLog;
	private JButton buttonOpenAllRelays;
	
	/**
	 * Tree user object whose alarms are shown; an ALARM_ADDED event reloads this same scope, and
	 * null or any object that is not a sensor, channel or base means the network-wide list.
	 */
	private volatile Object lastSelectedObject = null;
	
	public PanelAlarms() {
        super();
        init();
    }
	
	private void init() {
	        // First column is fixed at 300px for the tree; the second column grows to hold the
	        // table.
	        setLayout(new MigLayout("fill, insets panel", "[300px!][grow]", ""));
	        setOpaque(false);
	        
	        treeSystem = new AlarmsTreeSystem();
	        treeSystem.tree.addTreeSelectionListener(this);
	        
	        buttonNew = new JButton(Translation.get("alarmspanel_button_new"), WiSensysIcon.BELL_ADD.getImageIcon());
	        buttonNew.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		actionNewAlarm();
	        	}
	        });
	        buttonNew.setMnemonic('a');
	        
	        buttonEdit = new JButton(Translation.get("editselected") + "...", WiSensysIcon.BELL_GO.getImageIcon());
	        buttonEdit.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                actionEditAlarm();
	            }
	        });
	        buttonEdit.setMnemonic('e');

	        linkAlarmsLog = new JButton(Translation.get("sensorgraph_menuitem_alarmslog"), WiSensysIcon.BELL.getImageIcon());
	        linkAlarmsLog.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		new DialogAlarmsLog();
	        	}
	        });
	        linkAlarmsLog.setMnemonic('l');
	        
	        buttonOpenAllRelays = new JButton(Translation.get("alarmspanel_button_resetallrelays"), WiSensysIcon.DISCONNECT.getImageIcon());
	        buttonOpenAllRelays.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionResetAllRelays();
				}
	        });
	        
	        alarmsTable = new JWTable(alarmsModel, "ALARMS_TABLE_");
	        alarmsTable.addMouseListener(this);
	        alarmsTable.setColumnControlVisible(true);
	        alarmsTable.setSortable(true);
	        alarmsTable.setSortOrder(0, SortOrder.DESCENDING);
	        alarmsTable.loadConfig();
	        alarmsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	            public void valueChanged(ListSelectionEvent e) {
	                actionAlarmSelected();
	            }
	        });
	        alarmsTable.setDefaultRenderer(SensorValue.class, new SensorValueCellRenderer());
	        // In SwingX ColorHighlighter the first colour is the cell background and the second
	        // the foreground, so matching rows get white background and red text.
	        alarmsTable.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
	        	public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
	        		// Column 0 in model order is compared with the translated alarm status text,
	        		// so the match depends on the current language's string.
	        		Object statusObj = adapter.getValue(0);
	        		if(statusObj != null && statusObj instanceof String && ((String)statusObj).equals(Translation.get("status_alarm"))) {
	        			return true;
	        		}
	        		return false;
	        	}
	        }, Color.WHITE, Color.RED));
	        
	        // The tree spans five rows of the first column; the table fills the rest of the first
	        // row, and the empty growing label pushes the last three buttons to the right edge.
	        add(new JScrollPane(treeSystem), "span 1 5, grow, left");
	        add(new JWTableScrollPane(alarmsTable), "span, push, grow, left, wrap");
	        add(buttonOpenAllRelays, "");
	        add(new JLabel(""), "split, growx");
	        add(linkAlarmsLog, "");
	        add(buttonEdit, "");
	        add(buttonNew, "");
	        
	        // Runs once at startup with no row selected, so the edit button starts disabled.
	        actionAlarmSelected();
	}
	
	private void actionResetAllRelays() {
		// The warning is shown only when the reset reports failure by returning false.
		if(!IOBoard.resetStateOnAllDevices()) {
			JOptionPane.showMessageDialog(PanelAlarms.this, Translation.get("alarmspanel_dialog_couldnotreset"), Translation.get("error"), JOptionPane.WARNING_MESSAGE);
		}
	}
		
	private void actionAlarmSelected() {
		int selectedRow = alarmsTable.getSelectedRow();
        
        // getSelectedRow returns -1 with no selection, so edit is enabled only while a row is
        // selected.
        buttonEdit.setEnabled(selectedRow >= 0 ? true : false);
	}
	
	public void finalizeBeforeExit() {
		alarmsTable.saveConfig();
	}

	@Override
	public void sensorGraphEventFired(SensorGraphEvent event) {
		// Hardware and base-ready events rebuild the tree and show all alarms, change events only
		// repaint existing rows, and ALARM_ADDED reloads the remembered scope; any other event
		// type is ignored.
		switch(event.eventType) {
			case SensorGraphEvent.HARDWARE_CHANGED: 
			case SensorGraphEvent.BASE_READY:
			case SensorGraphEvent.BASE_READY_QUIET:
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						reloadSensorList();
						reloadAlarmsList();
					}
				});
				break;
			case SensorGraphEvent.ALARM_CHANGED:
			case SensorGraphEvent.ALARM_STATE_CHANGED:
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						alarmsModel.fireTableDataChanged();
					}
				});		
				break;
			case SensorGraphEvent.ALARM_ADDED:
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						loadAlarmsForObject(lastSelectedObject);
					}
				});		
				break;
		}
	}	
	
	/**
	 * Walks every sensor of the network, then each data channel of its data type, then each alarm.
	 * The list changes at once, but the table is told later through invokeLater, so it redraws on
	 * a later event-thread pass.
	 */
	private void reloadAlarmsList() {
		alarmsModel.getData().clear();
		for(RealtimeSensor sensor : SensorGraph.getNetwork().getSensors()) {
			for(DataChannel channel : sensor.getDataType().getDataChannels()) {
				for(Alarm alarm : channel.getAlarms()) {
					alarmsModel.getData().add(alarm);
				}
			}
		}		
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				alarmsModel.fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Same walk as the network-wide list, limited to the sensors of one base.
	 */
	private void reloadAlarmsList(Base base) {
		alarmsModel.getData().clear();
		
		for(RealtimeSensor sensor : base.getSensors()) {
			for(DataChannel channel : sensor.getDataType().getDataChannels()) {
				for(Alarm alarm : channel.getAlarms()) {
					alarmsModel.getData().add(alarm);
				}
			}
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				alarmsModel.fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Lists the alarms of every data channel of one sensor.
	 */
	private void reloadAlarmsList(RealtimeSensor sensor) {
		alarmsModel.getData().clear();
		
		for(DataChannel channel : sensor.getDataType().getDataChannels()) {
			for(Alarm alarm : channel.getAlarms()) {
				alarmsModel.getData().add(alarm);
			}
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				alarmsModel.fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Narrowest scope: only the alarms held by one channel.
	 */
	private void reloadAlarmsList(DataChannel channel) {
		alarmsModel.getData().clear();
		
		for(Alarm alarm : channel.getAlarms()) {
			alarmsModel.getData().add(alarm);
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				alarmsModel.fireTableDataChanged();
			}
		});
	}
	
	private void reloadSensorList() {
		treeSystem.UpdateTree();
	}
	
	private void loadAlarmsForObject(Object obj) {
		// Stored before loading so a later ALARM_ADDED event reloads the same subset.
		lastSelectedObject = obj;
		
		// A sensor, channel or base picks its matching overload; anything else, including null,
		// falls through to every alarm in the network.
		if(obj instanceof RealtimeSensor) {
			reloadAlarmsList((RealtimeSensor)obj);
		} else if(obj instanceof DataChannel) {
			reloadAlarmsList((DataChannel)obj);
		} else if(obj instanceof Base) {
			reloadAlarmsList((Base)obj);
		} else {
			reloadAlarmsList();
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// A double-click on the table opens the editor for the selected row, like the edit button.
		if(event.getSource() == alarmsTable && event.getClickCount() == 2) {
			actionEditAlarm();
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		
	}

	@Override
	public void mouseExited(MouseEvent event) {
		
	}

	@Override
	public void mousePressed(MouseEvent event) {
		
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		
	}
	
	@Override
    public void valueChanged(TreeSelectionEvent e) {
    	// Only a DefaultMutableTreeNode changes the scope; its user object decides which alarms
    	// are listed.
    	Object uio = e.getPath().getLastPathComponent();
		if(uio instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)uio;
			
			lastSelectedObject = selectedNode.getUserObject();
			loadAlarmsForObject(selectedNode.getUserObject());
		}
		
		// Refreshes the table's look after the model data was replaced.
		alarmsTable.updateUI();
    }
	
	/**
	 * Panel holding a single-selection tree whose root carries the network, with bases, then
	 * sensors, then data channels below it. Only sensors and channels that can have alarms are
	 * added.
	 */
	class AlarmsTreeSystem extends JPanel {	
		
		private final DefaultMutableTreeNode rootNode;
        protected JTree tree;
        protected DefaultTreeModel treeModel;
        /**
         * Makes UpdateTree select the first row only on its first call, so later rebuilds do not
         * force a selection.
         */
        boolean firstTime = true; 

	    public AlarmsTreeSystem() {
	        super(new GridLayout(1, 0));
	        setMinimumSize(new Dimension(250, 0));

	        //Create a tree that allows one selection at a time.
	        rootNode = new DefaultMutableTreeNode(SensorGraph.getNetwork());
	        treeModel = new DefaultTreeModel(rootNode);
	        
	        tree = new JTree();
	        tree.setShowsRootHandles(true);
	        tree.setBorder(BorderFactory.createEmptyBorder());
	        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	        tree.setModel(treeModel);
	        tree.setCellRenderer(new DeviceTreeCellRenderer());
	        
	        // Starts with an empty root; UpdateTree fills it once the network reports ready or
	        // changed.
	        clear();
	        add(tree);
	    }

	    /**
	     * Children are removed at once, while the model reload that shows this runs later on the
	     * event thread.
	     */
	    public void clear() {
	    	rootNode.removeAllChildren();
	        
	    	SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					treeModel.reload();
				}
	        });
	    }
	    
	    /**
	     * Depth-first walk that expands every non-leaf descendant of node; leaves are skipped
	     * because they have nothing to expand.
	     */
	    private void expandTree(JTree tree, DefaultMutableTreeNode node){
            @SuppressWarnings("rawtypes")
            Enumeration en = node.children();
            while (en.hasMoreElements()) {
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) en.nextElement();
                if (!dmtn.isLeaf()) {
                    tree.expandPath(new TreePath(dmtn.getPath()));
                    expandTree(tree, dmtn);
                }
            }
        }
	    
	    public void reset() {
	        // Row 0 is the root while the tree shows its root, which is the JTree default.
	        tree.setSelectionRow(0);
	    }
	    
	    public void UpdateTree() {
	    	// Works on a copy of the base list, so iterating does not touch the network's own
	    	// collection.
	    	List<Base> devices = new ArrayList<Base>(SensorGraph.getNetwork().getBases());
	    	
	    	clear();
	    	
	    	for(int i=0; i<devices.size(); i++){  
	            Base base = devices.get(i);  
	            
	            DefaultMutableTreeNode baseNode = new DefaultMutableTreeNode(base);

	            //Add sensors to base
	            for(RealtimeSensor sensor : base.getSensors()) {	            	
	            	// Skipping a sensor also skips all its channels; a sensor with no
	            	// alarm-capable channel still gets a leaf node.
	            	if(!sensor.canHaveAlarms())
	            		continue;

	            	DefaultMutableTreeNode sensorNode = new DefaultMutableTreeNode(sensor);
	            	
	            	//Add channels to sensor
		            for(DataChannel channel : sensor.getDataType().getDataChannels()) {
		            	if(!channel.canHaveAlarms())
		            		continue;
		            	
		            	DefaultMutableTreeNode channelNode = new DefaultMutableTreeNode(channel);
		            	
		            	sensorNode.add(channelNode);
		            }
	            	
	            	baseNode.add(sensorNode);
	            }

	            // Each base is added even when none of its sensors qualified.
	            rootNode.add(baseNode);
	    	}
	    	
	    	expandTree(tree, rootNode);
	    	
	            if(firstTime){
	                // Selecting row 0 fires valueChanged, which loads the root's object and so the
	                // network-wide alarm list.
	                tree.setSelectionRow(0);
	                firstTime = false;
	            }
	    } 
	}

	private void actionEditAlarm() {
		int row = alarmsTable.getSelectedRow();
        // The table is sortable, so the view row must be mapped to a model row before indexing the
        // model's list.
        int realrow = alarmsTable.convertRowIndexToModel(row);
		
		if(!SensorGraph.getNetwork().isReady() || RealtimeSensor.isSensorsRefreshing()) {
			JOptionPane.showMessageDialog(PanelAlarms.this, Translation.get("waituntilsystemready"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Any exception from the lookup or the dialog ends the action without a message.
		try {
			Alarm alarm = alarmsModel.getData().get(realrow);
			new DialogAlarmEdit(alarm);
		} catch (Exception ex) {
			return;
		}
	}
	
	private void actionNewAlarm() {
		if(!SensorGraph.getNetwork().isReady() || RealtimeSensor.isSensorsRefreshing()) {
			JOptionPane.showMessageDialog(PanelAlarms.this, Translation.get("waituntilsystemready"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		Object uio;
		
		// With no selection getSelectionPath returns null, and the caught exception leaves a plain
		// Object that leads to the select-a-channel message.
		try {
			uio = treeSystem.tree.getSelectionPath().getLastPathComponent();
    	} catch (Exception ex) {
    		uio = new Object();
    	}
		
		if(uio instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)uio;
			
			//Show dialog for this object
			Object obj = selectedNode.getUserObject();
			
			// New alarms can only be attached to a data channel; a channel that cannot have alarms
			// gives no dialog and no message.
			if(obj instanceof DataChannel) {
				DataChannel sensorChannel = (DataChannel)obj;
				if(sensorChannel.canHaveAlarms())
					new DialogAlarmEdit(sensorChannel);
			} else {
				JOptionPane.showMessageDialog(PanelAlarms.this, Translation.get("alarmsdialog_dialog_selectdatachannel"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
		} else {
			JOptionPane.showMessageDialog(PanelAlarms.this, Translation.get("alarmsdialog_dialog_selectdatachannel"), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
