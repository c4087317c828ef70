package nl.solvotra.wisensys.sensorgraph.datatype;

import nl.solvotra.wisensys.protocol.SensorMessage;
import nl.solvotra.wisensys.sensorgraph.LogReader;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

/**
 * Datatype for CO2 - Humidity - Temperature sensor
 */
public class DataTypeCO2HumidityTemperature extends DataType {

	/**
	 * Values arrive interleaved in triples in channel order: CO2, humidity, temperature.
	 */
	private static final int NUMBER_OF_DATACHANNELS = 3;

	/**
	 * Constructor
	 * @param screen Bitvalue, indicating for which component it is used (realtime,survey,etc. see DataType class)
	 * @param sensor The sensor that uses this datatype instance
	 */
	public DataTypeCO2HumidityTemperature(int screen, Sensor sensor) {
		super(screen, sensor);

		// CO2 sensor
		ValueType co2ValueType = new ValueType(ValueType.ValueTypes.VALUE_TYPE_CO2);	// Creates a valueType
		// The index arguments 0, 1 and 2 match the positions in dataChannels, which the value
		// arrays built by the base class follow.
		DataChannel dataChannel = new DataChannel(this, "_default_co2", co2ValueType, 0, true, null);
		dataChannels.add(dataChannel);

		// Luchtvochtigheidssensor
		ValueType humidityValueType = new ValueType(ValueType.ValueTypes.VALUE_TYPE_HUMIDITY);	// Creates a valueType
		dataChannel = new DataChannel(this, "_default_humidity", humidityValueType, 1, false, null);
		dataChannels.add(dataChannel);

		// Temperatuur sensor
		ValueType temperatureValueType = new ValueType(ValueType.ValueTypes.VALUE_TYPE_TEMPERATURE);
		dataChannel = new DataChannel(this, "_default_temperature", temperatureValueType, 2, true, null);
		dataChannels.add(dataChannel);
	}

	/**
	 * Processes missed data and hands the samples to the missed data handler.
	 * @param message Message to process.
	 * @param receivedFromProtocol Whether this data was received from the protocol; marks the samples with the missed data received flag.
	 */
	@Override
	public void processMissedData(SensorMessage message, boolean receivedFromProtocol) {
		// Attempt to decode values into a 16 bit array
		int[] values = null;

		if (DB.READONLY)
			return;

		try {
			values = getValuesArray(message);

			// Check modulo 3
			if (values.length % NUMBER_OF_DATACHANNELS != 0)
				return;

			// A length that is not a multiple of 3 drops the whole message silently. Each triple
			// is one sample with one sequence step: values 0-2 use the message sequence, and
			// values 3-5 use the next one.
			for (int a = 0; a < values.length; a += NUMBER_OF_DATACHANNELS) {
				int sequence = LogReader.incrementSequence(message.getSensorDataSequence(), a / NUMBER_OF_DATACHANNELS);

				// set flag for missed data
				int[] flags = new int[NUMBER_OF_DATACHANNELS];
				for (int i = 0; i < NUMBER_OF_DATACHANNELS; i++) {
					flags[i] = message.getSensorDataFlags();
					if (receivedFromProtocol)
						flags[i] |= 0x100000;
				}

				// Only CO2 is masked to the low 16 bits, so a value decoded as negative is read as
				// unsigned (-1 becomes 65535). Humidity and temperature keep their sign.
				getDataChannels().get(0).multiplyMissedValue(values[a + 0] & 0xFFFF);
				getDataChannels().get(1).multiplyMissedValue(values[a + 1]);
				getDataChannels().get(2).multiplyMissedValue(values[a + 2]);

				ProcMissedDataHandler.addSample(new Sample(getSensor(), message.getSensorDataType(), message.getTimestamp(), sequence, flags, getLastMultipliedMissedValues()));
			}
		} catch (Exception e) {
			lastMissedDataTimestamp = -1;
		}

	}

	/**
	 * Processes realtime data, graph data updates and logging.
	 * @param message Message to process.
	 * @param timestamp Timestamp of this message
	 */
	@Override
	public void processRealData(SensorMessage message, long timestamp) {
		// Attempt to decode values into a 16 bit array
		int[] values = null;

		lastMissedDataTimestamp = 0;
		try {
			values = getValuesArray(message);

			// Check modulo 3
			if (values.length % NUMBER_OF_DATACHANNELS != 0)
				return;

			for (int a = 0; a < values.length; a += NUMBER_OF_DATACHANNELS) {
				int sequence = LogReader.incrementSequence(message.getSensorDataSequence(), a / NUMBER_OF_DATACHANNELS);
				// Example with 9 values: the triples at a = 0, 3 and 6 lie 2, 1 and 0 samples
				// before timestamp.
				long sampleTimestamp = getTimestampForRealData(timestamp, (values.length - a - NUMBER_OF_DATACHANNELS) / NUMBER_OF_DATACHANNELS);

				getDataChannels().get(0).addRealtimeValueToGraph(sequence, values[a + 0] & 0xFFFF, sampleTimestamp);
				getDataChannels().get(1).addRealtimeValueToGraph(sequence, values[a + 1], sampleTimestamp);
				getDataChannels().get(2).addRealtimeValueToGraph(sequence, values[a + 2], sampleTimestamp);

				int alarmFlags = fireAlarms(message.getSensorDataFlags());
				int sensorDataFlags = message.getSensorDataFlags() | alarmFlags;

				// Log the values in the database
				logData(sampleTimestamp, message.getSensorDataType(), sequence, sensorDataFlags, getLastMultipliedValues());
			}
		} catch (Exception e) {
			// Just make sure that when number formatting goes wrong, it doesn't stall the system
			e.printStackTrace();
		}
	}
}
