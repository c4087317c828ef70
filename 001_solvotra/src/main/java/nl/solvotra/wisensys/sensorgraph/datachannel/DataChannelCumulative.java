/*
 * Plots a running counter relative to its first sample. Each raw value is scaled by the value
 * type's precision, the current offset is subtracted, and the channel's equation is applied to the
 * difference. The log path can reset the offset when values fall; the realtime path sets it only
 * once. Extremes report "-", averaging returns 0, and alarms and analog output are disabled.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataChannelCumulative extends DataChannel {

  /**
   * Scaled value that each sample is measured against. It stays 0 until the first sample sets it.
   */
  private double offset;

  public DataChannelCumulative(DataType dataType, String title,
  ValueType valueType, int number,
  DataChannel selectedDataChannel) {
    super(
    dataType, title, valueType, number, false, selectedDataChannel);
    offset = 0;
  }

  @Override
  public Double addLogValueToGraph(Double value, long sampleTimestamp,
  long retentionTimestamp, boolean trimEquationGraph) {
    double evaluatedValue, multipliedValue;
    // A null sample only writes a gap, and only when trimEquationGraph is set. The previous-sample
    // state is left as it was.
    if (value == null) {
      if (trimEquationGraph) {
        updateTimeSeries(getTimeSeries(), sampleTimestamp, null, false);
      }
      return null;
    } else {
      // Example: precision 0.1 and raw 1234 give 123.4.
      multipliedValue = value * valueType.getPrecision();

      if (firstValue) {
        offset = multipliedValue;
        firstValue = false;
      } else {
        // If the scaled value is below offset and value is no more than Integer.MAX_VALUE / 2 under
        // the previous raw sample, the offset moves to the current value and the graph restarts from zero.
        if (multipliedValue < offset) {
          if (value >= (lastSample - (Integer.MAX_VALUE / 2))) {
            offset = multipliedValue;
          }
        }
      }
      // Example with precision 1: a first sample of 1000 sets offset 1000 and evaluates 0. A next
      // sample of 1050 evaluates 50.
      evaluatedValue = getEquation().evaluate(multipliedValue - offset);

      // trimEquationGraph gates only the series update; the last values below are stored either
      // way.
      if (trimEquationGraph) {
        updateTimeSeries(getTimeSeries(), sampleTimestamp, evaluatedValue,
        false);
      }

      lastMultipliedValue = multipliedValue;
      lastEquatedValue = evaluatedValue;
      this.lastSampleTimestamp = sampleTimestamp;
      // Keeps the raw, unscaled value, which the next call's drop check compares against.
      this.lastSample = value;
      return evaluatedValue;
    }
  }

  @Override
  public void addMultipliedValueToGraph(double log10Value, long currentTimestamp) {

  }

  @Override
  public void addRealtimeValueToGraph(int sampleMissedCount, long value, long currentTimestamp) {
    double evaluatedValue, multipliedValue;
    // Unlike the log path, this offset is never reset after the first value, so a drop below it
    // feeds a negative difference to the equation.
    multipliedValue = ((double) value) * valueType.getPrecision();

    if (firstValue) {
      offset = multipliedValue;
      firstValue = false;
    }

    evaluatedValue = getEquation().evaluate(multipliedValue - offset);

    updateTimeSeries(getTimeSeries(), currentTimestamp, evaluatedValue, false);

    lastMultipliedValue = multipliedValue;
    lastEquatedValue = evaluatedValue;
    updateLastData(sampleMissedCount, evaluatedValue, currentTimestamp);
  }

  @Override
  public void addMissedValueToGraph(double totalMissedSamples, long currentTimestamp) {

  }

  @Override
  public String getHighestSampleString() {
    return "-";
  }

  @Override
  public String getHighestSampleTimestampString() {
    return "-";
  }

  @Override
  public String getLowestSampleString() {
    return "-";
  }

  @Override
  public String getLowestSampleTimestampString() {
    return "-";
  }

  @Override
  public double addValueToAverage(double totalMissedSamples, long currentTimestamp) {
    return 0;
  }

  @Override
  public boolean canHaveAlarms() {
    return false;
  }

  @Override
  public boolean canHaveAnalogOutput() {
    return false;
  }

}
