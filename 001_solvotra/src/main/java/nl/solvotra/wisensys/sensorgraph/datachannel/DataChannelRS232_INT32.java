/*
 * Adds no behaviour to DataChannel: it passes every constructor argument through unchanged and
 * uses the channel title as its string form, so it is shown by title.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataChannelRS232_INT32 extends DataChannel {

  public DataChannelRS232_INT32(DataType dataType, String title,
          ValueType valueType, int number, boolean canBeNegative,
          DataChannel selectedDataChannel) {
    super(dataType, title, valueType, number, canBeNegative, selectedDataChannel);
  }

  @Override
  public String toString() {
    return getTitle();
  }

}
