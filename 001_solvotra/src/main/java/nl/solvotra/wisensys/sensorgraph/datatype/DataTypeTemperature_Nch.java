/*
 * Splits a message's values into samples of numberOfChannels consecutive values, one value per
 * temperature channel. processRealData sends each value to its channel's real-time graph and logs
 * the sample with the message flags ORed with fireAlarms' result. processMissedData is skipped
 * when the database is read-only; otherwise it runs values through each channel's multiplier and
 * queues a Sample stamped with the message timestamp. Raw values are used as they are, with no
 * special-value screening.
 */
package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

public class DataTypeTemperature_Nch extends DataType {
	/**
	 * Sample width; with zero, the modulo checks throw ArithmeticException and land in the catch
	 * blocks.
	 */
	private final int numberOfChannels;


	public DataTypeTemperature_Nch(int sensorDataTypeID, Sensor sensor, int numberOfChannels) {
		super(sensorDataTypeID, sensor);
		this.numberOfChannels = numberOfChannels;

		for (int i=0; i<this.numberOfChannels; i++) {
			this.dataChannels.add(new DataChannel(this, "_default_temperature", new ValueType(ValueType.ValueTypes.VALUE_TYPE_TEMPERATURE), i, true, null));
		}
	}


	@Override
	public void processRealData(SensorMessage sensorMessage, long realDataReceivedTimestamp) {
		Object values           = null;

		lastMissedDataTimestamp = 0;

		try {
			// Make array of values
			final int[] rawValues = getValuesArray(sensorMessage);
			// A payload that does not split evenly, such as 7 values over 3 channels, is dropped
			// whole.
			if (rawValues.length % this.numberOfChannels != 0) {
				return;
			}

			for (int i=0; i<rawValues.length; i+=this.numberOfChannels) {
				final int currentSequence  = LogReader.incrementSequence(sensorMessage.getSensorDataSequence(), i / this.numberOfChannels);
				// The second argument counts the samples after this one: 6 values over 3 channels
				// give 1 for i=0 and 0 for i=3.
				final long currentTimestamp = getTimestampForRealData(realDataReceivedTimestamp, (rawValues.length - i - this.numberOfChannels) / this.numberOfChannels);

				// Add each value to the real-time graph
				for (int j=0; j<this.numberOfChannels; j++) {
					// Values go to the graph unscreened, and logData gets a single flags int
					// shared by all channels.
					this.dataChannels.get(j).addRealtimeValueToGraph(currentSequence, rawValues[i+j], currentTimestamp);
				}


				// Get the current DT flags, also checks for OAMP alarms
				int dtFlags = sensorMessage.getSensorDataFlags() | fireAlarms(sensorMessage.getSensorDataFlags());


				// Process the values and add it to the graph and database queue
				logData(currentTimestamp, sensorMessage.getSensorDataType(), currentSequence, dtFlags, this.getLastMultipliedValues());

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void processMissedData(SensorMessage sensorMessage, boolean insert) {
		Object end    = null;
		Object values = null;

		if (DB.READONLY) {
			return;
		}

		try {
			final int[] rawValues = getValuesArray(sensorMessage);

			if (rawValues.length % this.numberOfChannels != 0) {
				return;
			}

			for (int i=0; i<rawValues.length; i+=this.numberOfChannels) {
				final int currentSequence  = LogReader.incrementSequence(sensorMessage.getSensorDataSequence(), i / this.numberOfChannels);

				int[] flags = new int[this.numberOfChannels];


				// Handle the into-mote flags
				for (int j=0; j<this.numberOfChannels; j++) {
					// Each channel's flags start as the message's data-type flags, with no
					// per-value flags.
					flags[j] = sensorMessage.getSensorDataFlags();
					if (insert == true) { // If samples are missed, set missed flag
						flags[j] |= 0x100000;
					}
				}

				// Multiply each value by its multiplier value
				for (int j=0; j<this.numberOfChannels; j++) {
					// Must run before the Sample is built, which reads these results through
					// getLastMultipliedMissedValues.
					this.dataChannels.get(j).multiplyMissedValue(rawValues[i+j]);
				}


				// Add the sample to the database insert queue
				ProcMissedDataHandler.addSample(new Sample(getSensor(), sensorMessage.getSensorDataType(), sensorMessage.getTimestamp(), currentSequence, flags, getLastMultipliedMissedValues()));
			}
		}
		catch (Exception e) {
			this.lastMissedDataTimestamp = -1L;
		}
	}
}
