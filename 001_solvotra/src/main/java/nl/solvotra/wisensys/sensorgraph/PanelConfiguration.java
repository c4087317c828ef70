/*
 * Builds the configuration screen: a device tree on the left and a container on the right whose
 * single child is swapped for the settings panel that matches the selected node. loadPanel checks
 * the node's user object type, fills the matching panel and installs it with setRightComponent.
 * The tree and several panels are static, so all instances share them, and each new
 * PanelConfiguration replaces them. Static helpers also show the settings-saved dialogs and run
 * status jobs on a single-thread scheduler after a 200 ms delay.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.awt.Component;
import java.awt.Font;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.rycontroller.RyController;

public class PanelConfiguration extends JPanel implements SensorGraphListener {
	private static final long STATUS_UPDATER_DELAY = 200L;
	/**
	 * Empty array used only as the monitor that guards replacing STATUS_UPDATER.
	 */
	private static final byte[] STATUS_UPDATER_LOCK = new byte[0];
	
	/**
	 * Created when the class loads, unlike the other panels, which initGUI creates.
	 */
	public static PanelConfigurationIOBoardAnalogChannel panelIOBoardAnalogChannel = new PanelConfigurationIOBoardAnalogChannel();
	public static DefaultMutableTreeNode selectedBase = null;
	/**
	 * Stays null until the first instance runs initGUI; selectNetwork checks for that.
	 */
	public static ConfigurationTreeSystem treeSystem = null;
	private static ScheduledExecutorService STATUS_UPDATER = null;
	
	private static PanelConfigurationSensor panelSensor;
	private static PanelConfigurationSensorAll panelSensorAll;
	
	public PanelConfigurationBase panelBase;
	public PanelConfigurationIOBoard panelIOBoard;
	public PanelConfigurationNetwork panelNetwork;
	public PanelConfigurationUnusedConnection panelUnusedConnection;
	public PanelConfigurationFT232R panelFT232R;
	public PanelConfigurationRangeExtender panelRangeExtender;
	
	public JPanel rightPanel;
	public JPanel rightPanelContainer;
	public JScrollPane rightScrollPane;
	
	public PanelConfiguration() {
		super();
		initGUI();
	}
	
	public void selectNetwork() {
		if(treeSystem != null)
			treeSystem.selectNetwork();
	}
	
	public Component getRightComponent() {
		return rightPanel;
	}
	
	/**
	 * Removes the previous panel first, so the container holds at most one; rightPanel is null
	 * only before the first call. loadPanel calls updateUI afterwards to show the change.
	 */
	public void setRightComponent(JPanel newComponent) {
		if(rightPanel != null)
			rightPanelContainer.remove(rightPanel);
		
		rightPanelContainer.add(newComponent, "grow");
		
		rightPanel = newComponent;
	}
	
	public void initGUI() {
		rightPanel = null;
		rightPanelContainer = new JPanel();
		
		panelBase = new PanelConfigurationBase();
		panelSensor = new PanelConfigurationSensor();
		panelSensorAll = new PanelConfigurationSensorAll();
		panelNetwork = new PanelConfigurationNetwork();
		panelUnusedConnection = new PanelConfigurationUnusedConnection();
		panelIOBoard = new PanelConfigurationIOBoard();
		panelFT232R = new PanelConfigurationFT232R();
		panelRangeExtender = new PanelConfigurationRangeExtender();
		
		treeSystem = new ConfigurationTreeSystem(this);
		
		// Only these three panels are registered here for network events.
		SensorGraph.getNetwork().addSensorGraphEventListener(panelFT232R);
		SensorGraph.getNetwork().addSensorGraphEventListener(panelBase);
		SensorGraph.getNetwork().addSensorGraphEventListener(panelRangeExtender);
		
		treeSystem.setOpaque(true);
		treeSystem.setBorder(BorderFactory.createEmptyBorder());
		
		rightPanelContainer.setLayout(new MigLayout("insets 0px, fill"));
		rightPanelContainer.setOpaque(false);
		
		setLayout(new MigLayout("fill, insets panel", "[300px!][grow]", "[fill]"));
		setOpaque(false);
		
		add(new JScrollPane(treeSystem), "grow, pushy");
		// The right container spans two rows and takes all spare space; initGUI then shows the
		// network panel by default.
		add(rightPanelContainer, "grow, push, span 1 2, wrap");
		
		//Set to network panel
		setRightComponent(panelNetwork);
	}

	@Override
	public void sensorGraphEventFired(SensorGraphEvent event) {
		// Only HARDWARE_CHANGED and BASE_READY rebuild the tree; BASE_READY_QUIET and every other
		// event are ignored here.
		switch(event.eventType) {
			case SensorGraphEvent.HARDWARE_CHANGED: 
			case SensorGraphEvent.BASE_READY:
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						treeSystem.updateTree();
					}
				});
        	break;
		}
	}

	public void unbold(JLabel component){
        // ORs Font.BOLD into the current style, so the label ends up bold and keeps italic if it
        // was already set.
        component.setFont(component.getFont().deriveFont(component.getFont().getStyle() | Font.BOLD));
    }
    
    public void loadPanel(DefaultMutableTreeNode selectedNode){
        // The first matching instanceof branch wins; with no match the right panel stays as it
        // was, but updateUI still runs.
        Object uio = selectedNode.getUserObject();

        if(uio instanceof HostDevice)
        {
        	panelBase.UpdatePanel((HostDevice) uio);
        	setRightComponent(panelBase);
        }
        else if(uio instanceof RangeExtender)
        {
        	panelRangeExtender.UpdatePanel((RangeExtender) uio);
        	setRightComponent(panelRangeExtender);
        }
        else if(uio instanceof RealtimeSensor)
        {
        	RealtimeSensor sensor = (RealtimeSensor) uio;
            panelSensor.UpdatePanel(sensor);
            setRightComponent(panelSensor);
       }
        else if(uio instanceof IOBoard)
        {
        	IOBoard sensor = (IOBoard) uio;
            // The I/O board panel is filled from the board's base, not from the board itself.
            panelIOBoard.UpdatePanel((Base) sensor.getBase());
            setRightComponent(panelIOBoard);
        }
        else if(uio instanceof IOBoardAnalogChannel)
        {
        	IOBoardAnalogChannel analogchannel = (IOBoardAnalogChannel) uio;
            panelIOBoardAnalogChannel.UpdatePanel(analogchannel);
            setRightComponent(panelIOBoardAnalogChannel);
        }
        else if(uio instanceof Network)
        {
        	panelNetwork.UpdatePanel();
        	setRightComponent(panelNetwork);
        }
        else if(uio instanceof SensorGroup)
        {
            SensorGroup group = (SensorGroup) uio;
            // The group view edits all sensors of the group's base at once.
            panelSensorAll.UpdatePanel(group.base);
            setRightComponent(panelSensorAll);
        }
        else if(uio instanceof UnusedConnection)
        {
        	UnusedConnection connection = (UnusedConnection)uio;
        	panelUnusedConnection.UpdatePanel(connection);
        	setRightComponent(panelUnusedConnection);
        }
        else if(uio instanceof RyController)
        {
        	RyController ryctrl = (RyController)uio;
        	
        	panelFT232R.UpdatePanel(ryctrl);
        	setRightComponent(panelFT232R);
        }
        updateUI();
    }
    
    /**
	 * Dialog utilities
	 */
	public static void showSettingsChangedCountDialog(int count) {
		// A count of zero or below shows the no-changes message.
		if(count > 0) {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), count + " changed setting(s) saved successfully.", Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), "No device settings changed.", Translation.get("success"), JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	public static void showSettingsChangedErrorDialog(Throwable e) {
		JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), e.getMessage(), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
	}

	public static PanelConfigurationSensor getSensorPanel() {
		return panelSensor;
	}
	
	public static PanelConfigurationSensorAll getSensorAllPanel() {
		return panelSensorAll;
	}
	
	/**
	 * Any earlier executor is stopped with shutdownNow, which interrupts its running job and drops
	 * queued ones, before a fresh single-thread scheduler is created and returned.
	 */
	public static ScheduledExecutorService initializeStatusUpdater() {
		synchronized(STATUS_UPDATER_LOCK) {
			if(STATUS_UPDATER != null)
				STATUS_UPDATER.shutdownNow();
			
			STATUS_UPDATER = null;
			
			STATUS_UPDATER = Executors.newSingleThreadScheduledExecutor();
			
			return STATUS_UPDATER;
		}
	}
	
	public static void addJobToStatusUpdater(ScheduledExecutorService executor, Runnable runnable) {
		// A null executor drops the job silently. Each job runs once, 200 ms later, and an
		// executor already replaced by initializeStatusUpdater rejects new jobs with
		// RejectedExecutionException.
		if(executor != null)
			executor.schedule(runnable, STATUS_UPDATER_DELAY, TimeUnit.MILLISECONDS);
	}
}
