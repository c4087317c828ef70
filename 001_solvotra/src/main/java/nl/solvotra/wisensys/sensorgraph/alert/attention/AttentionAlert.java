package nl.solvotra.wisensys.sensorgraph.alert.attention;

import java.util.Date;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysEventDescription;
import nl.solvotra.wisensys.sensorgraph.ConfigurationTreeSystemPopupMenuFactory;
import nl.solvotra.wisensys.sensorgraph.DialogEventConsole;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.IOBoard;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.WiSensysEvent;

/**
 * Singleton class for showing a popup when an attention indication was received.
 */
public class AttentionAlert {
	// list containing all the boards and/or hostdevices that currently have an open attention popup
	private LinkedList<AttentionDeviceType> currentlyShowing = new LinkedList<AttentionDeviceType>();

	// For ignoreSettingsChangedIndication()
	private volatile long showSettingsChangedIndicationAfter = System.currentTimeMillis();


	private static final AttentionAlert INSTANCE = new AttentionAlert();


	/**
	 * Private constructor.
	 */
	private AttentionAlert() {

	}


	/**
	 * Shows a popup with a message indicating the attention indication for the specified device. Only shows
	 * a popup if one isn't already open for the specified device.
	 * @param device the board or hostdevice to show an indication for
	 */
	public void showAttentionIndicationAlert(final Object device) {
		final long now = System.currentTimeMillis();

		// create a device wrapper for this attention indication alert
		AttentionDeviceType deviceType = null;

		// event
		WiSensysEvent event = null;
		WiSensysEventDescription eventDescription = null;

		try {
			// construct our device type
			deviceType = new AttentionDeviceType(device, AttentionType.ATTENTION_IND);

			// check if we are not currently showing this alert
			if(!currentlyShowing.contains(deviceType)) {
				// add to list to block for future requests
				currentlyShowing.add(deviceType);

				// get the newest event
				if(device instanceof IOBoard) {
					event = DialogEventConsole.getEventNewestCritical(((IOBoard)device).getBase(), ((IOBoard)device).getDeviceAddress());
				} else if(device instanceof HostDevice) {
					event = DialogEventConsole.getEventNewestCritical(((HostDevice)device), ((HostDevice)device).getBaseDeviceAddress());
				}

				// get the event description for this event
				if(event != null) {
					try {
						eventDescription = event.getDescription();
					} catch (Exception e) {
						eventDescription = null;
					}
				}

				// we need to show the application, other wise the dialog does not display
				SensorGraph.getSensorGraph().setVisible(true);
				SensorGraph.getSensorGraph().setLocation(100, 100);

				// show a confirm dialog that we have received an attention indication
				// confirming the dialog shows the event console associated with this device
				SensorGraph.getSensorGraph().setAlwaysOnTop(true);
				final int ok = JOptionPane.showConfirmDialog(SensorGraph.getSensorGraph(), Translation.format("event_attentionfull", new String[] { device.toString(), (eventDescription != null ? eventDescription.toString() : Translation.get("na"))}), Translation.get("error") + " (" + PHPDateFormat.formatTime(new Date(now)) + ")", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
				SensorGraph.getSensorGraph().setAlwaysOnTop(false);
				currentlyShowing.remove(deviceType);

				// show the event console
				if(ok == JOptionPane.OK_OPTION) {
					if(device instanceof IOBoard) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override public void run() {
								ConfigurationTreeSystemPopupMenuFactory.actionHostDeviceIOBoardEvents((IOBoard)device);
							}
						});
					} else if(device instanceof HostDevice) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override public void run() {
								ConfigurationTreeSystemPopupMenuFactory.actionHostDeviceEvents((HostDevice)device);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Shows a popup with a message indicating the settings changed indication for the specified device. Only shows
	 * a popup if one isn't already open for the specified device and the indication is not being ignored.
	 * @param device the hostdevice to show an indication for
	 */
	public void showSettingsChangedIndicationAlert(final HostDevice device) {
		final long now = System.currentTimeMillis();

		// create a device wrapper for this settings changed indication alert
		AttentionDeviceType deviceType = null;

		try {
			// construct our device type
			deviceType = new AttentionDeviceType(device, AttentionType.SETTINGS_CHANGED_IND);

			// check if we are not currently showing this alert
			// and we are not resetting
			// and we still have to show a settings changed indication for this host device
			if(!currentlyShowing.contains(deviceType) && !device.isResetting() && device.isAlive() && device.isReady() && now > showSettingsChangedIndicationAfter) {
				// add to list to block for future requests
				currentlyShowing.add(deviceType);

				// show a confirm dialog that the settings have changed
				// confirming the dialog rediscovers this host device
				JFrame warningFrame = new JFrame();
				warningFrame.setVisible(true);
				warningFrame.setLocationRelativeTo(null); // center on current screen
				warningFrame.setAlwaysOnTop(true);
				final int ok = JOptionPane.showConfirmDialog(warningFrame, Translation.format("event_settingschangedfull", new String[] { device.toString()}), Translation.get("(SensorGraph) warning") + " (" + PHPDateFormat.formatTime(new Date(now)) + ")", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				warningFrame.dispose();
				currentlyShowing.remove(deviceType);

				// rediscover the host device
				if(ok == JOptionPane.OK_OPTION) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override public void run() {
							ConfigurationTreeSystemPopupMenuFactory.actionHostDeviceRediscover(device);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Stop showing settings changed indications for some time.
	 *
	 * @param delay for what time in ms to ignore the settings changed indication
	 */
	public void ignoreSettingsChangedIndication(long delay) {
		showSettingsChangedIndicationAfter = System.currentTimeMillis() + delay;
	}


	/**
	 * Get an instance of this singleton class.
	 * @return instance
	 */
	public static AttentionAlert getInstance() {
		return INSTANCE;
	}



	enum AttentionType { SETTINGS_CHANGED_IND, ATTENTION_IND};
	class AttentionDeviceType {
		public final Object device;
		public final AttentionType type;


		public AttentionDeviceType(Object device, AttentionType type) {
			this.device = device;
			this.type = type;
		}


		@Override
		public boolean equals(Object obj) {
			boolean result = false;

			if(obj instanceof AttentionDeviceType) {
				AttentionDeviceType op = ((AttentionDeviceType)obj);
				if(device.equals(op.device)) {
					if(type.equals(op.type)) {
						result = true;
					}
				}
			} else {
				result = super.equals(obj);
			}

			return result;
		}
	}

}
