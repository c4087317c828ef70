/*
 * Plots the change between consecutive samples rather than the samples. Each raw value is scaled
 * by precision, subtracted from the previous scaled value, and, when basePeriod is positive,
 * divided by the elapsed time in basePeriod units. The result is clamped at zero unless negatives
 * are allowed, then passed through the equation. The first sample only primes the state. With
 * basePeriod 0 the two paths differ: the log path uses the plain difference, while the realtime
 * path divides by the raw elapsed time. Only the realtime path updates alarmValue, which alarm
 * annotations and getAlarmValue report.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataChannelDifferential extends DataChannel {

  /**
   * Elapsed time is divided by basePeriod. With 1000 and millisecond timestamps the result is a
   * change per second; 0 turns off the time division in the log path.
   */
  public static double BASE_PERIOD_NONE = 0;
  public static double BASE_PERIOD_SECOND = 1000;
  private final double basePeriod;
  /**
   * Volatile because it is written by the realtime path and read through getAlarmValue. It holds
   * negative infinity until the first realtime difference.
   */
  private volatile double alarmValue;

  public DataChannelDifferential(DataType dataType, String title, ValueType valueType,
  int number, double basePeriod, boolean canBeNegative, DataChannel selectedDataChannel) {
    super(dataType, title, valueType, number, canBeNegative, selectedDataChannel);
    this.basePeriod = basePeriod;
    alarmValue = Double.NEGATIVE_INFINITY;
  }

  @Override
  public Double addLogValueToGraph(Double value, long sampleTimestamp,
  long retentionTimestamp, boolean trimEquationGraph) {
    double evaluatedValue = 0, multipliedValue = 0;
    if (value == null) {
      if (trimEquationGraph) {
        updateTimeSeries(getTimeSeries(), sampleTimestamp, null, false);
      }
      return null;
    }
    multipliedValue = valueType.getPrecision() * value;
    // On the first sample nothing is plotted and 0 is returned, because there is no previous value
    // to subtract.
    if (lastMultipliedValue != null) {
      double differentialValue;
      try {
        if (basePeriod > 0) {
          // Example: scaled values 10.0 and then 12.5, sampled 5000 ms apart with basePeriod 1000,
          // give 2.5 / (5000 / 1000) = 0.5.
          differentialValue = ((multipliedValue - lastMultipliedValue) / ((sampleTimestamp - this.lastSampleTimestamp) / basePeriod));
        } else {
          differentialValue = multipliedValue - lastMultipliedValue;
        }
      } catch (Exception ex) {
        differentialValue = 0;
      }

      // When negatives are not allowed, a drop such as 12.5 to 10.0 plots 0 instead of -2.5.
      if ((!canBeNegative) && (differentialValue < 0)) {
        differentialValue = 0;
      }
      evaluatedValue = getEquation().evaluate(differentialValue);
      if (trimEquationGraph) {
        updateTimeSeries(getTimeSeries(), sampleTimestamp, evaluatedValue, false);
      }
    }
    // Stored even on the first sample, so the next call has a previous value and timestamp.
    this.lastEquatedValue = evaluatedValue;
    this.lastMultipliedValue = multipliedValue;
    this.lastSampleTimestamp = sampleTimestamp;
    return evaluatedValue;
  }

  @Override
  public void addMissedValueToGraph(double log10Value, long currentTimestamp) {
  }

  @Override
  public void addRealtimeValueToGraph(int sampleMissedCount, long value, long currentTimestamp) {
    double evaluatedValue, multipliedValue;
    multipliedValue = value * valueType.getPrecision();
    // Primed by lastEquatedValue rather than lastMultipliedValue; the log path sets both, so
    // either path can prime the other.
    if (lastEquatedValue != null) {
      double differentialValue;
      try {
        if (basePeriod > 0) {
          differentialValue = ((multipliedValue - lastMultipliedValue) / ((currentTimestamp - lastSampleTimestamp) / basePeriod));
        } else {
          // Example: 2.5 over 5000 elapsed units gives 0.0005, where the log path would give 2.5.
          differentialValue = (multipliedValue - lastMultipliedValue) / (double) (currentTimestamp - lastSampleTimestamp);
        }
      } catch (Exception ex) {
        differentialValue = 0;
      }

      if ((!canBeNegative) && (differentialValue < 0)) {
        differentialValue = 0;
      }
      // Stores the clamped difference before the equation; addAlarmAnnotation applies the equation
      // when it draws.
      alarmValue = differentialValue;
      evaluatedValue = getEquation().evaluate(differentialValue);
      updateTimeSeries(getTimeSeries(), currentTimestamp, evaluatedValue, false);
    } else {
      // The first realtime sample plots nothing, but it still reports 0 as its last data.
      evaluatedValue = 0;
    }
    lastMultipliedValue = multipliedValue;
    lastEquatedValue = evaluatedValue;
    updateLastData(sampleMissedCount, evaluatedValue, currentTimestamp);
  }

  @Override
  public void addMultipliedValueToGraph(double eventCount, long currentTimestamp) {
  }

  @Override
  public void addAlarmAnnotation() {
    addAlarmAnnotation(lastSampleTimestamp, getEquation().evaluate(alarmValue));
  }

  @Override
  public double getAlarmValue() {
    return alarmValue;
  }

}
