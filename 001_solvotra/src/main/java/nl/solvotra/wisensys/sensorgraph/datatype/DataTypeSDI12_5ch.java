package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelSDI_INT32;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

/**
 * Five SDI channels of 32-bit values; each complete group of five values in a message is one
 * sample.
 */
public class DataTypeSDI12_5ch extends DataType {
	private final static int NUMBER_OF_CHANNELS = 5;


	public DataTypeSDI12_5ch(int sensorDataTypeID, Sensor sensor) {
		super(sensorDataTypeID, sensor);

		for (int i=0; i<NUMBER_OF_CHANNELS; i++) {
			this.dataChannels.add(new DataChannelSDI_INT32(this, "_default_unknown", new ValueType(ValueType.ValueTypes.VALUE_TYPE_SDI_INT32), i, true, null));
		}
	}


	@Override
	public void processMissedData(SensorMessage sensorMessage, boolean insert) {
		Object end               = null;
		Object values            = null;
		int    numberOfSamples   = 0;
		int    dataTypeID        = 0;

		if (DB.READONLY) {
			return;
		}

		try {
			// Calls getValuesArray32bit directly, so the override of getValuesArray below is not
			// used on this path.
			int[] rawValues = getValuesArray32bit(sensorMessage);
			if (rawValues.length % NUMBER_OF_CHANNELS != 0) {
				return;
			}

			for (int i=0; i<rawValues.length; i+=NUMBER_OF_CHANNELS) {
				int[] valuesPreMultiply   = new int[NUMBER_OF_CHANNELS];
				int[] flags               = new int[NUMBER_OF_CHANNELS];

				long currentTimestamp = sensorMessage.getTimestamp();
				// Every sample of the message shares its timestamp; only the sequence, base plus
				// sample index, differs.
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
					// Must complete for all five channels before addSample reads
					// getLastMultipliedMissedValues().
					this.dataChannels.get(j).multiplyMissedValue(valuesPreMultiply[j]);
				}


				// Add the sample to the database insert queue
				ProcMissedDataHandler.addSample(new Sample(getSensor(), sensorMessage.getSensorDataType(), currentTimestamp, currentSequence, flags, this.getLastMultipliedMissedValues()));
			}
		}
		catch (Exception e) {
			// Samples queued earlier in the loop are kept; only the remainder of the message is
			// lost.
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

		// Reset before the length check, so even a dropped message clears it.
		lastMissedDataTimestamp = 0;

		try {
			int[] rawValues = getValuesArray32bit(sensorMessage);
			if (rawValues.length % NUMBER_OF_CHANNELS != 0) {
				return;
			}

			// One pass per group of five values; fireAlarms and logData run once for each sample.
			for (int i=0; i<rawValues.length; i+=NUMBER_OF_CHANNELS) {
				int[] valuesPreMultiply = new int[NUMBER_OF_CHANNELS];
				int[] flags             = new int[NUMBER_OF_CHANNELS];

				final int currentSequence  = LogReader.incrementSequence(sensorMessage.getSensorDataSequence(), i / NUMBER_OF_CHANNELS);
				// Offset counts the samples after this one: 15 values give 2, 1, 0.
				final long currentTimestamp = getTimestampForRealData(realDataReceivedTimestamp, (rawValues.length - i - NUMBER_OF_CHANNELS) / NUMBER_OF_CHANNELS);

				// Handle the into-mote flags
				for (int j=0; j<NUMBER_OF_CHANNELS; j++) {
					// handleOAMPFlags sees only this channel's sentinel flag, without the message
					// flags.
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
	 * Callers of getValuesArray on this type get 32-bit values, matching what the process methods
	 * decode.
	 */
	@Override
	protected int[] getValuesArray(SensorMessage sensorMessage) throws Exception {
		return sensorMessage.getValuesArray32bit();
	}



	/**
	 * Sentinels 0x7FFFFFFE and 0x7FFFFFFF become 0; any other value, 0x7FFE included, is kept.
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
	 * Returns 262144 (0x40000) for 0x7FFFFFFE, 524288 (0x80000) for 0x7FFFFFFF and 0 otherwise.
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
