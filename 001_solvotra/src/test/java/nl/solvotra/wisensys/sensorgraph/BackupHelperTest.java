/*
 * Checks the WCF backup line format from end to end: BackupFileWriter writes the lines,
 * BackupFileReader reads them back, and ExportLine parses each one by its leading code into a
 * type, address, parameter ID, data and flags. The second test checks that ExportLine.sendSetting
 * on a range extender passes over sensor lines, returning true and leaving the message buffer
 * empty.
 */
package nl.solvotra.wisensys.sensorgraph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

class BackupHelperTest {

    @Test
    void wcfLinesAreWrittenAndReadBackByTheirCodes(@TempDir Path directory) throws Exception {
        Base base = new Base(null);
        base.setBaseDeviceAddress(new DeviceAddress(5, 135, 0x10));
        File file = directory.resolve("backup.wcf").toFile();

        // Lines as WCFBackupHelper.exportSettingsWCF writes them.
        BackupFileWriter writer = new BackupFileWriter(file, base);
        // Code 16 is a base station setting: 5;135;16 is the base's own address (0x10 is 16), 7 is
        // the parameter ID, and the 2 before the data matches the number of values that follow.
        writer.addCommand(new BackupFileCommand("16;5;135;16;7;2;" + WCFBackupHelper.arrayToString(new int[] { 0x0A, 0xFF }), "Base station setting"));
        writer.addCommand(new BackupFileCommand("1;5;3;33", "Sensor"));
        // Code 20 has one field more at the end, 64, which the reader returns as parameterFlags.
        writer.addCommand(new BackupFileCommand("20;5;3;33;12;2;" + WCFBackupHelper.arrayToString(new int[] { 1, 2 }) + ";64", "Sensor parameter"));
        // Code 32 carries a single value, 9, read back as parameterDataInt.
        writer.addCommand(new BackupFileCommand("32;5;135;16;9", "Radio PA power"));
        assertEquals(true, writer.save());

        BackupFileReader reader = new BackupFileReader(file);
        // The first line of the file is the network ID alone, which no code reads.
        assertEquals(5, reader.getCommandList().size());

        ExportLine line = new ExportLine(base, reader.getCommandList().get(1));
        assertEquals(BackupHelper.backupHostDeviceSetting, line.type);
        assertEquals(7, line.parameterID);
        assertArrayEquals(new int[] { 0x0A, 0xFF }, line.parameterData);

        line = new ExportLine(base, reader.getCommandList().get(2));
        assertEquals(BackupHelper.backupBaseSensor, line.type);
        assertEquals(new DeviceAddress(5, 3, 33), line.address);

        line = new ExportLine(base, reader.getCommandList().get(3));
        assertEquals(BackupHelper.backupSensorSetting, line.type);
        assertEquals(12, line.parameterID);
        assertArrayEquals(new int[] { 1, 2 }, line.parameterData);
        assertEquals(64, line.parameterFlags);

        line = new ExportLine(base, reader.getCommandList().get(4));
        assertEquals(BackupHelper.backupRadioPAPower, line.type);
        assertEquals(9, line.parameterDataInt);

        // Equals both the base's own address and the 5;135;16 in the base station line.
        assertEquals(new DeviceAddress(5, 135, 0x10), WCFBackupHelper.getDeviceAddressWCF(base, reader));
    }

    @Test
    void sensorLinesAreSkippedWhenRestoredToARangeExtender() throws Exception {
        HostRangeExtender extender = new HostRangeExtender(null);
        StringBuilder messages = new StringBuilder();

        // Nothing is sent for a skipped line, so the restore goes on with the next one.
        assertTrue(new ExportLine(extender, "1;5;3;33").sendSetting(messages));
        assertTrue(new ExportLine(extender, "20;5;3;33;12;2;" + WCFBackupHelper.arrayToString(new int[] { 1, 2 }) + ";64").sendSetting(messages));
        // Empty because neither skipped line added a message.
        assertEquals("", messages.toString());
    }
}
