package nl.solvotra.wisensys.sensorgraph.serialsensor.sdi12.io;

import java.nio.charset.Charset;

import nl.solvotra.protocol.serialsensorconfiguration.SerialSensorConfigurationMessage;
import nl.solvotra.wisensys.sensorgraph.serialsensor.SerialSensorConfigurationSensor;
import nl.solvotra.wisensys.sensorgraph.serialsensor.io.SerialSensorIO;

/**
 * The softsensor implementation for a SDI12 device.
 *
 */
public class SerialSensorSDI12IO extends SerialSensorIO {

  /**
   * A serial sensor.
   *
   * @param serialSensor The serial sensor to send the message to.
   * @param timeout      The timeout to wait for a reply.
   */

  public SerialSensorSDI12IO(SerialSensorConfigurationSensor serialSensor, int timeout) throws IllegalArgumentException {
    super(serialSensor, timeout);
  }

  // Define the functions for sending API commands to the SerialSensor.

  /**
   * Read the list of s-IDs present on the RS-232 port
   */
  public SerialSensorConfigurationMessage getSensorIDs() {
    return sendMessageAndWait(new SerialSensorConfigurationMessage(16), 144);
  }

  /**
   * Retrieves the s-info for a single s-ID.
   */
  public SerialSensorConfigurationMessage getSensorInfo(char sensorID) {
    SerialSensorConfigurationMessage message = new SerialSensorConfigurationMessage(17);
    // Only one byte is sent as parameter data: the sensor ID as ASCII.
    message.setMessageParameterData(Character.toString(sensorID).getBytes(Charset.forName("ASCII")), 1);
    return sendMessageAndWait(message, 145);
  }


  /**
   * Sets (or clears) the s-info for a s-ID.
   */
  public SerialSensorConfigurationMessage setSensorInfo(char sensorID, String sensorType) {
    // The ID comes first and a trailing NUL ends the type, with the NUL counted in the length; ID
    // 'a' with type "X" sends 3 bytes, and an empty type sends 2.
    String data = Character.toString(sensorID) + sensorType + '\0';
    SerialSensorConfigurationMessage message = new SerialSensorConfigurationMessage(18);
    // With ASCII, getBytes turns each non-ASCII character into '?' instead of failing, so the byte
    // count still matches the char count for ordinary text.
    message.setMessageParameterData(data.getBytes(Charset.forName("ASCII")), data.length());
    return sendMessageAndWait(message, 240);
  }

  /**
   * Clears all existing s-info items.
   */
  public SerialSensorConfigurationMessage deleteSensorInfo() {
    return sendMessageAndWait(new SerialSensorConfigurationMessage(19), 240);
  }

  /**
   * Gets the s-measurement- mapping.
   */
  public SerialSensorConfigurationMessage getMeasurementMap() {
    return sendMessageAndWait(new SerialSensorConfigurationMessage(21), 149);
  }

  /**
   * Sets a s-measurement- mapping.
   */
  public SerialSensorConfigurationMessage setMeasurementMap(String mapping) {
    SerialSensorConfigurationMessage message = new SerialSensorConfigurationMessage(22);
    // A null mapping throws NullPointerException before anything is sent.
    message.setMessageParameterData(mapping.getBytes(Charset.forName("ASCII")), mapping.length());
    return sendMessageAndWait(message, 240);
  }

  /**
   * Sends a SDI12 message directly to the RS-232 port.
   */
  public SerialSensorConfigurationMessage sendSDI12Message(String sdi12Message) {
    SerialSensorConfigurationMessage message = new SerialSensorConfigurationMessage(32);
    // The message text is sent as given, so any terminator the device needs must already be in
    // sdi12Message.
    message.setMessageParameterData(sdi12Message.getBytes(Charset.forName("ASCII")), sdi12Message.length());
    return sendMessageAndWait(message, 160);
  }

}
