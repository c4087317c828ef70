/*
 * Three auto-sync RTC modes with numeric codes 0 to 2 and translation keys. getSettingAutoSyncRTC
 * converts codes to modes, and toString shows text translated on each call.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;

public enum SettingAutoSyncRTC {

	OFF(0, "setting_name_autosyncrtc_off"),
	ON_PARTIALLY(1, "setting_name_autosyncrtc_on_partially"),
	ON(2, "setting_name_autosyncrtc_on");
	
	public final int mode;
	private final String translationKey;
	
	private SettingAutoSyncRTC (int mode, String translationKey) {
		this.mode = mode;
		this.translationKey = translationKey;
	}
	
	/**
	 * Linear search over values(); unknown codes fall back to OFF, so 5 gives OFF.
	 */
	public static SettingAutoSyncRTC getSettingAutoSyncRTC(int mode) {
		SettingAutoSyncRTC settingAutoSyncRTC = SettingAutoSyncRTC.OFF;
		
		for (SettingAutoSyncRTC autoSyncType : SettingAutoSyncRTC.values()) {
			if (autoSyncType.mode == mode) {
				settingAutoSyncRTC = autoSyncType;
				break;
			}
		}
		return settingAutoSyncRTC;
	}
	
	public String toString() {
		return Translation.get(translationKey);
	}
}
