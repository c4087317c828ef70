package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelRS232_INT32;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

/**
 * Splits a message of 32-bit values into samples of numberOfChannels consecutive values, one
 * DataChannelRS232_INT32 per position in the group.
 */
public class DataTypeRS232_32 extends DataType {
	private final int numberOfChannels;


	/**
	 * The channel count fixes the sample width. A count of zero makes the length checks throw
	 * ArithmeticException; processMissedData then sets the -1 marker and processRealData prints it.
	 */
	public DataTypeRS232_32(int sensorDataTypeID, Sensor sensor, int numberOfChannels) {
		super(sensorDataTypeID, sensor);
		this.numberOfChannels = numberOfChannels;

		for (int i=0; i<this.numberOfChannels; i++) {
			this.dataChannels.add(new DataChannelRS232_INT32(this, "_default_unknown", new ValueType(ValueType.ValueTypes.VALUE_TYPE_RS232_INT32), i, true, null));
		}
	}


	@Override
	public void processMissedData(SensorMessage sensorMessage, boolean insert) {
		Object end               = null;
		Object values            = null;
		int    numberOfSamples   = 0;

		// In read-only mode missed data is dropped before decoding, so nothing reaches
		// ProcMissedDataHandler.
		if (DB.READONLY) {
			return;
		}

		try {
			int[] rawValues = getValuesArray32bit(sensorMessage);
			// A length that is not a whole number of samples drops the entire message; no partial
			// sample is queued.
			if (rawValues.length % this.numberOfChannels != 0) {
				return;
			}

			for (int i=0; i<rawValues.length; i+=this.numberOfChannels) {
				int[] valuesPreMultiply   = new int[this.numberOfChannels];
				int[] flags               = new int[this.numberOfChannels];

				// Every sample from one missed message gets the same message timestamp; only the
				// sequence, base plus sample index, tells them apart.
				long currentTimestamp = sensorMessage.getTimestamp();
				int  currentSequence  = LogReader.incrementSequence(sensorMessage.getSensorDataSequence(), i / this.numberOfChannels);


				// Handle the into-mote flags
				for (int j=0; j<this.numberOfChannels; j++) {
					flags[j] = handleSpecialFlag(rawValues[i+j]);
					if (insert == true) { // If samples are missed, set missed flag
						// 0x100000 is a bit apart from 0x40000 and 0x80000 set by
						// handleSpecialFlag, so a missed sentinel value keeps both marks.
						flags[j] |= 0x100000;
					}
				}


				// Replace the special values by zero
				for (int j=0; j<this.numberOfChannels; j++) {
					valuesPreMultiply[j] = handleSpecialValue(rawValues[i+j]);
				}


				// OR each sample with the DT flags for each value in this Sample
				for (int j=0; j<this.numberOfChannels; j++) {
					flags[j] |= sensorMessage.getSensorDataFlags();
				}


				// Multiply each value by its multiplier value
				for (int j=0; j<this.numberOfChannels; j++) {
					// This loop has to finish for every channel before addSample reads
					// getLastMultipliedMissedValues().
					this.dataChannels.get(j).multiplyMissedValue(valuesPreMultiply[j]);
				}


				// Add the sample to the database insert queue
				ProcMissedDataHandler.addSample(new Sample(getSensor(), sensorMessage.getSensorDataType(), currentTimestamp, currentSequence, flags, this.getLastMultipliedMissedValues()));
			}
		}
		catch (Exception e) {
			// Samples queued by earlier passes of the loop stay queued; only the rest of the
			// message is lost.
			lastMissedDataTimestamp = -1L;
		}
	}



	@Override
	public void processRealData(SensorMessage sensorMessage, long realDataReceivedTimestamp) {
		Object values     = null;
		Object end        = null;
		int    lastType   = 0;
		int    dataTypeID = 0;

		// Cleared before the length check, so it is reset even when the message is then dropped.
		lastMissedDataTimestamp = 0;

		try {
			// Check that the values divide evenly over the channels
			int[] rawValues = getValuesArray32bit(sensorMessage);
			if (rawValues.length % this.numberOfChannels != 0) {
				return;
			}

			// Each group is one sample, and fireAlarms and logData run once per group, not once
			// per message.
			for (int i=0; i<rawValues.length; i+=this.numberOfChannels) {
				int[] valuesPreMultiply = new int[this.numberOfChannels];
				int[] flags             = new int[this.numberOfChannels];

				int currentSequence  = LogReader.incrementSequence(sensorMessage.getSensorDataSequence(), i / this.numberOfChannels);
				// The second argument counts the samples after this one. With 12 values over 3
				// channels it is 3, 2, 1, 0, so the last group gets offset 0.
				long currentTimestamp = getTimestampForRealData(realDataReceivedTimestamp, (rawValues.length - i - this.numberOfChannels) / this.numberOfChannels);

				// Handle the into-mote flags
				for (int j=0; j<this.numberOfChannels; j++) {
					// handleOAMPFlags sees only the sentinel flag of its channel; the message
					// flags are ORed in later.
					flags[j] = handleSpecialFlag(rawValues[i+j]);
					// Handle the OAMP flags for each individual data channel
					(this.dataChannels.get(j)).handleOAMPFlags(flags[j]);
				}


				// Replace the special values by zero
				for (int j=0; j<this.numberOfChannels; j++) {
					valuesPreMultiply[j] = handleSpecialValue(rawValues[i+j]);
				}


				// Add each value to the real-time graph
				for (int j=0; j<this.numberOfChannels; j++) {
					this.dataChannels.get(j).addRealtimeValueToGraph(currentSequence, valuesPreMultiply[j], currentTimestamp);
				}


				// Get the current DT flags, also checks for OAMP alarms
				int dtFlags = sensorMessage.getSensorDataFlags() | fireAlarms(sensorMessage.getSensorDataFlags());


				// OR each sample with the DT flags for each value in this Sample
				for (int j=0; j<this.numberOfChannels; j++) {
					flags[j] |= dtFlags;
				}


				// Process the values and add it to the graph and database queue
				logData(currentTimestamp, sensorMessage.getSensorDataType(), currentSequence, flags, this.getLastMultipliedValues());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Both sentinels become 0, so the value alone cannot tell them from a real zero;
	 * handleSpecialFlag keeps the difference.
	 */
	public static int handleSpecialValue(int value) {
		if (value == 0x7FFFFFFE) { // Zero with bad flag
			value = 0;
		}
		else if (value == 0x7FFFFFFF) { // Zero with error flag
			value = 0;
		}
		return value;
	}



	/**
	 * Returns 262144 (0x40000) for 0x7FFFFFFE, 524288 (0x80000) for 0x7FFFFFFF and 0 for any other
	 * value.
	 */
	public static int handleSpecialFlag(int value) {
		int flag = 0;

		if (value == 0x7FFFFFFE) { // Zero with bad flag
			flag = 262144;
		}
		else if (value == 0x7FFFFFFF) { // Zero with error flag
			flag = 524288;
		}

		return flag;
	}
}
