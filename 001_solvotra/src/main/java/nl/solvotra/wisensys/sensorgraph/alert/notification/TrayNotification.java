package nl.solvotra.wisensys.sensorgraph.alert.notification;

import java.awt.SystemTray;
import java.awt.TrayIcon;

import nl.solvotra.wisensys.sensorgraph.SensorGraphFlags;

/**
 * Shows balloon messages from an icon in the system tray. Where the system has no tray, nothing
 * is shown and nothing is thrown.
 */
public class TrayNotification {
	private TrayIcon trayIcon = null;

	/**
	 * Made before the settings exist, so it only puts the icon in the tray.
	 */
	public TrayNotification() {
		try {
			if (SystemTray.isSupported()) {
				TrayIcon icon = new TrayIcon(SensorGraphFlags.BRANDING.smallIcon, SensorGraphFlags.BRANDING.title);
				icon.setImageAutoSize(true);
				SystemTray.getSystemTray().add(icon);
				trayIcon = icon;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing where there is no tray icon.
	 */
	public void show(String caption, String text, TrayIcon.MessageType messageType) {
		if (trayIcon != null) {
			trayIcon.displayMessage(caption, text, messageType);
		}
	}
}
