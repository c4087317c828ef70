/*
 * Passes every constructor argument to DataChannelCumulative unchanged and overrides nothing. Its
 * offset handling, graphing and disabled alarms are exactly the parent's.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataChannelCumulativeEnergy extends DataChannelCumulative {

  public DataChannelCumulativeEnergy(DataType dataType, String title,
  ValueType valueType, int number,
  DataChannel selectedDataChannel) {
    super(
    dataType, title, valueType, number, selectedDataChannel);
  }

}
