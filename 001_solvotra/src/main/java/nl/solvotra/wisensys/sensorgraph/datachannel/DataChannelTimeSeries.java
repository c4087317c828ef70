/*
 * JFreeChart time series keyed by its data channel that keeps a back-reference to that channel and
 * can drop items older than a reference time.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

public class DataChannelTimeSeries extends TimeSeries {

  public DataChannel dataChannel;

  public DataChannelTimeSeries(DataChannel dataChannel) {
    super(new DataChannelTimeSeriesKey(dataChannel));
    this.dataChannel = dataChannel;
  }

  public void removeAgedItems(long age, boolean notify) {
    try {
      // Removes from index 0 while the first item's middle millisecond is earlier than age minus
      // the maximum item age. This relies on TimeSeries keeping items in time order. Example: age
      // 100000 and a maximum item age of 60000 remove items before 40000. No change event is sent.
      while ((this.getItemCount() > 0) && (((TimeSeriesDataItem) data.get(0)).getPeriod().getMiddleMillisecond() < (age - this.getMaximumItemAge()))) {
        data.remove(0);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

}
