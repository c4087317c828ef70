package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel_12_BytesStructure;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

/**
 * Fixed layout of ten channels; each complete group of ten values in a message is one sample.
 */
public class DataTypeSDI12_10ch extends DataType {
	private final static int NUMBER_OF_CHANNELS = 10;


	public DataTypeSDI12_10ch(int sensorDataTypeID, Sensor sensor) {
		super(sensorDataTypeID, sensor);

		for (int i=0; i<NUMBER_OF_CHANNELS; i++) {
			// The last argument is 79 + i, so channels 0 to 9 get 79 to 88.
			this.dataChannels.add(new DataChannel_12_BytesStructure(this, "_default_unknown", new ValueType(ValueType.ValueTypes.VALUE_TYPE_SDI_INT16), i, true, null, 79 + i));
		}
	}


	@Override
	public void processMissedData(SensorMessage sensorMessage, boolean insert) {
		Object end               = null;
		Object values            = null;
		int    numberOfSamples   = 0;

		if (DB.READONLY) {
			return;
		}

		try {
			// This type does not override getValuesArray, and the sentinels it checks are the
			// 16-bit 0x7FFE and 0x7FFF.
			int[] rawValues = getValuesArray(sensorMessage);
			if (rawValues.length % NUMBER_OF_CHANNELS != 0) {
				return;
			}

			// Process the values and add it to the queue
			for (int i=0; i<rawValues.length; i+=NUMBER_OF_CHANNELS) {
				int[] valuesPreMultiply   = new int[NUMBER_OF_CHANNELS];
				int[] flags               = new int[NUMBER_OF_CHANNELS];

				long currentTimestamp = sensorMessage.getTimestamp();
				// All samples of one missed message share the message timestamp; the sequence is
				// the base plus the sample index.
				int  currentSequence  = LogReader.incrementSequence(sensorMessage.getSensorDataSequence(), i / NUMBER_OF_CHANNELS);

				// Handle the into-mote flags
				for (int j=0; j<NUMBER_OF_CHANNELS; j++) {
					flags[j] = handleSpecialFlag(rawValues[i+j]);
					if (insert == true) { // If samples are missed, set missed flag
						flags[j] |= 0x100000;
					}
				}


				// Replace the special values by zero
				for (int j=0; j<NUMBER_OF_CHANNELS; j++) {
					valuesPreMultiply[j] = handleSpecialValue(rawValues[i+j]);
				}


				// OR each sample with the DT flags for each value in this Sample
				for (int j=0; j<NUMBER_OF_CHANNELS; j++) {
					flags[j] |= sensorMessage.getSensorDataFlags();
				}


				// Multiply each value by its multiplier value
				for (int j=0; j<NUMBER_OF_CHANNELS; j++) {
					// Must run for every channel before addSample reads
					// getLastMultipliedMissedValues().
					this.dataChannels.get(j).multiplyMissedValue(valuesPreMultiply[j]);
				}


				// Add the sample to the database insert queue
				ProcMissedDataHandler.addSample(new Sample(getSensor(), sensorMessage.getSensorDataType(), currentTimestamp, currentSequence, flags, this.getLastMultipliedMissedValues()));
			}
		}
		catch (Exception e) {
			// Samples already queued by this loop stay queued.
			lastMissedDataTimestamp = -1L;
		}
	}



	@Override
	public void processRealData(SensorMessage sensorMessage, long realDataReceivedTimestamp) {
		Object values        = null;
		Object end           = null;
		int    lastType      = 0;
		long   lastTimestamp = 0;
		int    dataTypeID    = 0;

		// Reset before the length check, so a dropped message still clears it.
		lastMissedDataTimestamp = 0;

		try {
			int[] rawValues = getValuesArray(sensorMessage);
			if (rawValues.length % NUMBER_OF_CHANNELS != 0) {
				return;
			}

			// fireAlarms and logData run once per group of ten values.
			for (int i=0; i<rawValues.length; i+=NUMBER_OF_CHANNELS) {
				int[] valuesPreMultiply = new int[NUMBER_OF_CHANNELS];
				int[] flags             = new int[NUMBER_OF_CHANNELS];

				final int currentSequence  = LogReader.incrementSequence(sensorMessage.getSensorDataSequence(), i / NUMBER_OF_CHANNELS);
				// Offset counts the samples after this one: 30 values give 2, 1, 0, so the newest
				// group is last.
				final long currentTimestamp = getTimestampForRealData(realDataReceivedTimestamp, (rawValues.length - i - NUMBER_OF_CHANNELS) / NUMBER_OF_CHANNELS);

				// Handle the into-mote flags
				for (int j=0; j<NUMBER_OF_CHANNELS; j++) {
					// handleOAMPFlags gets only the sentinel flag, before the message flags are
					// ORed in.
					flags[j] = handleSpecialFlag(rawValues[i+j]);
					// Handle the OAMP flags for each individual data channel
					(this.dataChannels.get(j)).handleOAMPFlags(flags[j]);
				}


				// Replace the special values by zero
				for (int j=0; j<NUMBER_OF_CHANNELS; j++) {
					valuesPreMultiply[j] = handleSpecialValue(rawValues[i+j]);
				}


				// Add each value to the real-time graph
				for (int j=0; j<NUMBER_OF_CHANNELS; j++) {
					this.dataChannels.get(j).addRealtimeValueToGraph(currentSequence, valuesPreMultiply[j], currentTimestamp);
				}


				// Get the current DT flags, also checks for OAMP alarms
				final int dtFlags = sensorMessage.getSensorDataFlags() | fireAlarms(sensorMessage.getSensorDataFlags());


				// OR each sample with the DT flags for each value in this Sample
				for (int j=0; j<NUMBER_OF_CHANNELS; j++) {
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
	 * Only 0x7FFE and 0x7FFF become 0; a 32-bit sentinel such as 0x7FFFFFFE passes through
	 * unchanged.
	 */
	public static int handleSpecialValue(int value) {
		if (value == 0x7FFE) { // Zero with bad flag
			value = 0;
		}
		else if (value == 0x7FFF) { // Zero with error flag
			value = 0;
		}
		return value;
	}



	/**
	 * Returns 262144 for 0x7FFE, 524288 for 0x7FFF and 0 otherwise; these bits do not overlap
	 * 0x100000.
	 */
	public static int handleSpecialFlag(int value) {
		int flag = 0;

		if (value == 0x7FFE) { // Zero with bad flag
			flag = 262144;
		}
		else if (value == 0x7FFF) { // Zero with error flag
			flag = 524288;
		}

		return flag;
	}
}
