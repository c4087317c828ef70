package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.WiSensysSetting;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

import org.junit.jupiter.api.Test;

/**
 * Edits a base station setting through the parameter table of its configuration panel.
 */
public class ConfigurationParameterTableTest {

	@Test
	public void editedSettingReachesTheRowTheSaveSendsToTheDevice() {
		Base base = new Base(null);
		base.setBaseDeviceAddress(new DeviceAddress(1, 2, 0x10));
		base.setHostDeviceAddress(new DeviceAddress(1, 2, 0x10));
		base.addSetting(new WiSensysSetting(WiSensysProtocol.WIS_BASE_SETTING_FRIENDLY_NAME, new int[] { 'o', 'l', 'd', 0 }));

		PanelConfigurationBase panel = new PanelConfigurationBase();
		panel.UpdatePanel(base);
		ConfigurationParameterTable table = findTable(panel);

		// The friendly name is a text row, so the table edits it with a text field.
		assertTrue(table.editCellAt(0, 1));
		((JTextField) table.getEditorComponent()).setText("Cellar");
		assertTrue(table.getCellEditor().stopCellEditing());

		WiSensysSetting row = (WiSensysSetting) table.getValueAt(0, 0);
		assertEquals("Cellar", row.getSettingStringData());
		// Saving sends every row that differs from the device's own setting.
		assertFalse(row.compareValues(base.getSetting(WiSensysProtocol.WIS_BASE_SETTING_FRIENDLY_NAME)));
	}

	private static ConfigurationParameterTable findTable(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof ConfigurationParameterTable) {
				return (ConfigurationParameterTable) component;
			} else if (component instanceof Container) {
				ConfigurationParameterTable table = findTable((Container) component);
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}
}
