/*
 * Wraps a data channel and a number so that channels sort by their sensor's text followed by the
 * number. It prints as the sensor text with the device ID in parentheses.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import nl.solvotra.wisensys.sensorgraph.Sensor;

public class DataChannelComparable implements Comparable<Object> {

	private final DataChannel dataChannel;
  private final int number;

  private DataChannelComparable(DataChannel dataChannel, int number) {
    this.dataChannel = dataChannel;
    this.number = number;
  }

  @Override
  public int compareTo(Object o) {
    int compare;
    try {
      if (o instanceof DataChannelComparable) {
        DataChannelComparable dataChannelComparable = (DataChannelComparable) o;
        // The sensor text and number are joined as strings, so the numbers order as text. For
        // example, "S1"+"10" = "S110" sorts before "S1"+"9" = "S19".
        compare = (dataChannel.getDataType().getSensor().toString() + String.valueOf(number)).compareTo(
                dataChannelComparable.dataChannel.getDataType().getSensor().toString() + String.valueOf(dataChannelComparable.number));
      } else {
        // Any other object is compared through its string form, and null becomes "null".
        compare = this.toString().compareTo(String.valueOf(o));
      }
    } catch (Exception ex) {
      compare = (int) (Math.random() * 10000);
    }

    return compare;
  }

  @Override
  public String toString() {
    Sensor sensor = dataChannel.getDataType().getSensor();
    return sensor.toString() + " (" + sensor.getDeviceAddress().getDeviceID() + ")";
  }

}
