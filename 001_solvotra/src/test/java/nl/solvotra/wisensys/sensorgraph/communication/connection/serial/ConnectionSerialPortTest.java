/*
 * Checks that ConnectionSerialPort accepts Linux device paths as well as upper-case COM names, and
 * that Connection.getConnection picks the serial class for a device path. It also checks that the
 * settings keep only accepted ports in the base-port list.
 */
package nl.solvotra.wisensys.sensorgraph.communication.connection.serial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;

class ConnectionSerialPortTest {

    @Test
    void linuxPortNamesAreTakenAsSerialPortsLikeComNames() {
        assertTrue(ConnectionSerialPort.isValidSerialPort("/dev/ttyUSB0"));
        assertTrue(ConnectionSerialPort.isValidSerialPort("COM3"));
        // Lower-case com3 is rejected, so the COM check is case-sensitive.
        assertFalse(ConnectionSerialPort.isValidSerialPort("com3"));
        assertTrue(Connection.getConnection("/dev/ttyUSB0") instanceof ConnectionSerialPort);

        // The base station ports kept in the settings
        Settings settings = new Settings();
        // The stored value is read first and written back at the end, so the list set here does
        // not stay in the settings.
        String saved = settings.getStringProp(Settings.Application.BASEPORT);
        settings.setSplittedStringProp(Settings.Application.BASEPORT, new String[] { "COM3", "/dev/ttyUSB0", "LPT1" });
        // LPT1 is dropped, and the two valid ports keep their given order, stored joined by ';'.
        assertArrayEquals(new String[] { "COM3", "/dev/ttyUSB0" }, settings.getSplittedStringProp(Settings.Application.BASEPORT, ";"));
        settings.setStringProp(Settings.Application.BASEPORT, saved);
    }
}
