/*
 * Turns the text of an SD card CSV log into sensor samples: write appends text, processBuffer cuts
 * out each complete line, and processLine splits it on ';' and logs its values. A line with a time
 * in its first field is stored as a heartbeat or logged directly on the sensor's data type. A line
 * with an empty first field is queued as a missed sample with ProcMissedDataHandler. The date
 * comes from the file name in the constructor and the time from each line, and three tables keyed
 * by device address are shared with the caller for gap tracking.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.regex.Pattern;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.datatype.DataTypeModbus_10ch;
import nl.solvotra.wisensys.sensorgraph.datatype.DataTypeModbus_5ch;
import nl.solvotra.wisensys.sensorgraph.datatype.DataTypeRS232_16;
import nl.solvotra.wisensys.sensorgraph.datatype.DataTypeRS232_32;
import nl.solvotra.wisensys.sensorgraph.datatype.DataTypeSDI12_10ch;
import nl.solvotra.wisensys.sensorgraph.datatype.DataTypeSDI12_5ch;
import nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler.ProcMissedDataHandler;

class SDLineBuffer
{
	/**
	 * Holds text not yet ended by a newline, carried from one write call to the next.
	 */
	private final StringBuilder buffer = new StringBuilder(200);
	
	/**
	 * These tables belong to the caller; this class reads gapSequences and gapTimestampes and only
	 * adds entries to gaps.
	 */
	private final Hashtable<DeviceAddress, BoundryValues> gaps;
	private final Hashtable<DeviceAddress, Integer> gapSequences;
	private final Hashtable<DeviceAddress, Long> gapTimestampes;

	/**
	 * Starts at the current moment; the constructor sets its date from the file name, and each
	 * timed line sets hour, minute, second and millisecond before the timestamp is read.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private final SDLogSensorCollection sensors;
	
	public SDLineBuffer(String fileName, String title, SDLogSensorCollection sensors, Hashtable<DeviceAddress, BoundryValues> gaps, Hashtable<DeviceAddress, Integer> gapSequences, Hashtable<DeviceAddress, Long> gapTimestampes)
	{
		this.sensors = sensors;
		this.gaps = gaps;
		this.gapSequences = gapSequences;
		this.gapTimestampes = gapTimestampes;
		
		// A field that does not parse stops the rest: parts set before it stay set, and the others
		// keep the current date.
		try
		{
			// A name not of the form DD-MM-YYYY_n.csv is read as plain digits, taking day, month
			// and year from positions 0-2, 2-4 and 4-8. A dashed name uses positions 0-2, 3-5 and
			// 6-10 to skip the dashes. Calendar months start at zero, hence the minus one.
			if(!Pattern.matches("^[0-9]{2}-[0-9]{2}-[0-9]{4}_[0-9]+\\.(csv|CSV)$", fileName))
			{
				this.calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fileName.substring(0,2)));
				this.calendar.set(Calendar.MONTH, Integer.parseInt(fileName.substring(2,4)) - 1);
				this.calendar.set(Calendar.YEAR, Integer.parseInt(fileName.substring(4,8)));
			}
			else
			{
				this.calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fileName.substring(0,2)));
				this.calendar.set(Calendar.MONTH, Integer.parseInt(fileName.substring(3,5)) - 1);
				this.calendar.set(Calendar.YEAR, Integer.parseInt(fileName.substring(6,10)));
			}
		}
		catch(NumberFormatException e)
		{
		}
	}
	
	/**
	 * Feeds each newline-terminated line, trimmed, to processLine and keeps any unterminated
	 * remainder. With buffer "a;b\nc;" the line "a;b" is processed and "c;" waits for the next
	 * write.
	 */
	private void processBuffer(Calendar calendar)
	{
		StringBuilder line = new StringBuilder(1024);
	
		for(int i=0; i<buffer.length(); i++)
		{
			line.append(buffer.charAt(i));
			
			if(buffer.charAt(i) == '\n')
			{
				processLine(line.toString().trim(), calendar);
				line.setLength(0);
			}
						
		}
		
		// Rebuilding the buffer from line leaves only the unfinished tail.
		buffer.setLength(0);
		buffer.append(line);
	}
	
	/**
	 * Field 0 holds the time of day, fields 2 to 4 the device address, 5 the data type, 6 the
	 * sequence, 7 the flags and 8 onward the values. Returns false when the sensor, sequence, time
	 * or values can't be read. Returns true when the line is handled, and also when it has too few
	 * fields to use.
	 */
	public boolean processLine(String line, Calendar calendar)
	{
		String[] parts = line.split(";");
		DeviceAddress address = null;
		SDSensor sensor;
		RealtimeSensor realtimeSensor;
		
		long realtimeTimestamp = 0;
		int interval = 1;
		int dataType = 0;
		int channelCount = 0;
		// Values per timestamp step; device type 3 sets it to 2, which halves the number of steps
		// in the timestamp calculation.
		int dataTypeChannelCount = 1;
		double[] values;
		int sequence = 0;
		int flags = 0;
		
		// Incomplete line
		if(parts.length < 9)
		{
			Debug.println("SD-Buffer: Invalid line detected (" + line + ")", Debug.DEBUG_MASK_PROCESS_LOG);
			// Short lines are skipped but still report success, unlike the parse failures below.
			return true;
		}
			
		
		// Fields 2, 4 and 3 are passed to DeviceAddress in that order. Any exception while
		// building the address, finding the sensor or reading its channel count ends the line with
		// false.
		try
		{
			// Try to parse the sensor device address
			address = new DeviceAddress(Integer.parseInt(parts[2]), Integer.parseInt(parts[4]), Integer.parseInt(parts[3]));
			
			// Get the sensor object
			sensor = sensors.getSensor(address);
			// Only read for the interval below, where any failure keeps the default of 1.
			realtimeSensor = SensorGraph.getNetwork().getSensor(address);
			
			// Get the channel count (read only, don't change values)
			channelCount = sensor.getDataType().getDataChannels().size();
		}
		catch(Exception e)
		{
			// Sensor could not be identified
			Debug.println("SD-Buffer: Could not identify sensor (" + line + ")", Debug.DEBUG_MASK_PROCESS_LOG);
			return false;
		}
		
		// A data type field that doesn't parse leaves dataType at 0, and the line carries on.
		try
		{
			// Try to parse the data type
			dataType = Integer.parseInt(parts[5]);
		}
		catch(Exception e)
		{
			// Data type could not be parsed, keep the default
			Debug.println("SD-Buffer: Could not get data type (" + line + ")", Debug.DEBUG_MASK_PROCESS_LOG);
		}
		
		try
		{
			// Try to parse the sequence number
			sequence = Integer.parseInt(parts[6]);
		}
		catch(Exception e)
		{
			// Sequence number could not be parsed
			Debug.println("SD-Buffer: Could not get sequence number (" + line + ")", Debug.DEBUG_MASK_PROCESS_LOG);
			return false;
		}
		
		try
		{
			// Try to parse the flags
			flags = Integer.parseInt(parts[7]);
		}
		catch(Exception e)
		{
			// Unparsable flags count as none; the update bit below is added either way.
			flags = 0;
		}
		
		// Mark the samples as update
		flags = flags | 0x20000;
		
		if(address.getDeviceType() == 3)
			dataTypeChannelCount = 2;
	
		// Line with a timestamp
		if(parts[0].length() > 0)
		{			
			// Get the time of this sample
			String[] rawDataParts = parts[0].split("(:|\\.)");
			
			// Default interval in seconds
			interval = 1;

			try
			{
				// Field 0 is split on ':' or '.', so "13:45:07.250" sets 13 h, 45 min, 7 s and 250
				// ms on the calendar that holds the file's date. Fewer than four parts throws, and
				// the line fails.
				this.calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(rawDataParts[0]));
				this.calendar.set(Calendar.MINUTE, Integer.parseInt(rawDataParts[1]));
				this.calendar.set(Calendar.SECOND, Integer.parseInt(rawDataParts[2]));
				this.calendar.set(Calendar.MILLISECOND, Integer.parseInt(rawDataParts[3]));
					
				realtimeTimestamp = this.calendar.getTimeInMillis();
			}
			catch(Exception e)
			{
				// Invalid line
				Debug.println("SD-Buffer: Could not parse the timestamp (" + line + ")", Debug.DEBUG_MASK_PROCESS_LOG);
				return false;
			}
			
			// Is it a heartbeat line?
			if((flags & 0x1000) == 0x1000)
			{
				// Get the heartbeat values
				int[] heartbeatValues = new int[parts.length - 8];
				
				for(int i=8; i<parts.length; i++)
				{
					try
					{
						heartbeatValues[i-8] = Integer.parseInt(parts[i]);
					}
					catch(Exception e)
					{
						// Invalid values
						Debug.println("SD-Buffer: Could not parse the values (" + line + ")", Debug.DEBUG_MASK_PROCESS_LOG);
						return false;
					}
				}
				
				// At least two integers are needed. The first two go into the heartbeat message
				// together with the line's sequence and time, and nothing is logged as data.
				if(heartbeatValues.length < 2)
				{
					Debug.println("SD-Buffer: Could not parse the values (" + line + ")", Debug.DEBUG_MASK_PROCESS_LOG);
					return false;
				}
				
				sensor.setLastHeartbeatMessage(new WiSensysHeartbeatMessage(sequence, heartbeatValues[0], heartbeatValues[1], realtimeTimestamp));
				
				return true;
			}
			else
			{				
				// Try to check if it is a wrong sequence
				Integer beforeLastBoundrySequence;
				Long lastBoundryTimestampe;
				
				try
				{
					beforeLastBoundrySequence = gapSequences.get(sensor.getDeviceAddress());
					lastBoundryTimestampe = gapTimestampes.get(sensor.getDeviceAddress());
					
					// A gap is recorded when DataType.getDeltaSequence puts the stored sequence
					// and this line's more than 1 apart. The entry spans from the stored sequence
					// and timestamp to this line's. Missing stored values or any exception skip
					// the check.
					if(beforeLastBoundrySequence != null && lastBoundryTimestampe != null && DataType.getDeltaSequence(beforeLastBoundrySequence, sequence) > 1)
						this.gaps.put(sensor.getDeviceAddress(), new BoundryValues(beforeLastBoundrySequence, sequence, lastBoundryTimestampe, realtimeTimestamp));
				}
				catch(Exception e)
				{
				}
				
				// Parse the values
				values = new double[parts.length - 8];
				
				for(int i=8; i<parts.length; i++)
				{
					try
					{
						// Commas become points before parsing, so "21,5" reads 21.5. For device
						// types 8, 11 and 14 only even field indexes are parsed, and each odd one
						// copies the value just before it, so fields 8 and 9 both take field 8's
						// value.
						switch(address.getDeviceType())
						{
							case 8:
							case 11:
							case 14:
								// Odd columns repeat the value of the preceding column
								if(i%2==0)
									values[i-8] = Double.parseDouble(parts[i].replaceAll(",", "."));
								else
									values[i-8] = values[i-1-8];
								break;
								
							default:
								values[i-8] = Double.parseDouble(parts[i].replaceAll(",", "."));			
								break;
						}
					}
					catch(Exception e)
					{
						Debug.println("SD-Buffer: Could not parse the values (" + line + ")", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_LOG);
						return false;
					}
				}
	
				
				// Find the current interval
				try
				{
					// The real-time sensor's parameter 3 gives the interval in seconds; any
					// failure, including a missing real-time sensor, keeps 1.
					interval = realtimeSensor.getParameter(3).getParameterValueInt();
				}
				catch(Exception e){}
				
				
				// Correct all incoming timestamps with the interval and set them at the datachannels
				for(int sampleIndex = 0; sampleIndex < values.length; sampleIndex += channelCount)
				{
					// Values are taken in groups of channelCount, one group per sample. A trailing
					// partial group throws inside the try, and the line returns false after the
					// earlier groups were already logged.
					double[] sampleValues = new double[channelCount];
					int[] sampleFlags = new int[channelCount];
	
					// Groups are back-dated from the line's time by one interval per remaining
					// step. With 3 values, 1 channel, interval 60 and dataTypeChannelCount 1,
					// indexes 0, 1 and 2 get offsets of 120000, 60000 and 0 ms.
					try
					{
						// Calculate the timestamp of the current sample
						long timestamp = realtimeTimestamp - (1000 * interval * (values.length/dataTypeChannelCount - (sampleIndex/dataTypeChannelCount + 1)));
						
						// Set the flags
						for(int i=0; i<sampleFlags.length; i++)
							sampleFlags[i] |= flags;
						for(int i=0; i<sampleValues.length; i++)
							sampleValues[i] = values[sampleIndex + i];
						
						
						// Flags are taken from the raw values before those values are replaced
						// below, so this order must stay. DataTypeSDI12_10ch values are scaled by
						// 10 and DataTypeSDI12_5ch values by 1000 before rounding, so 2.5 becomes
						// 25 or 2500.
						if(sensor.getDataType() instanceof DataTypeRS232_16)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleFlags[i] |= DataTypeRS232_16.handleSpecialFlag((int)(sampleValues[i]));
						}
						// 32 bit RS232
						else if(sensor.getDataType() instanceof DataTypeRS232_32)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleFlags[i] |= DataTypeRS232_32.handleSpecialFlag((int)(sampleValues[i]));
						}
						
						// Modbus 10 channel
						else if(sensor.getDataType() instanceof DataTypeModbus_10ch)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleFlags[i] |= DataTypeModbus_10ch.handleSpecialFlag((int)(sampleValues[i]));
						}
						// Modbus 5 channel
						else if(sensor.getDataType() instanceof DataTypeModbus_5ch)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleFlags[i] |= DataTypeModbus_5ch.handleSpecialFlag((int)(sampleValues[i]));
						}
						else if(sensor.getDataType() instanceof DataTypeSDI12_10ch)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleFlags[i] |= DataTypeSDI12_10ch.handleSpecialFlag((int)Math.round(sampleValues[i]*10));
						}
						else if(sensor.getDataType() instanceof DataTypeSDI12_5ch)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleFlags[i] |= DataTypeSDI12_5ch.handleSpecialFlag((int)Math.round(sampleValues[i]*1000));
						}
						
						
						// Handle the error values
						if(sensor.getDataType() instanceof DataTypeRS232_16)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleValues[i] = DataTypeRS232_16.handleSpecialValue((int)(sampleValues[i]));
						}
						// 32 bit RS232
						else if(sensor.getDataType() instanceof DataTypeRS232_32)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleValues[i] = DataTypeRS232_32.handleSpecialValue((int)(sampleValues[i]));
						}
						else if(sensor.getDataType() instanceof DataTypeModbus_10ch)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleValues[i] = DataTypeModbus_10ch.handleSpecialValue((int)(sampleValues[i]));
						}
						// Modbus 5 channel
						else if(sensor.getDataType() instanceof DataTypeModbus_5ch)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleValues[i] = DataTypeModbus_5ch.handleSpecialValue((int)(sampleValues[i]));
						}
						else if(sensor.getDataType() instanceof DataTypeSDI12_10ch)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleValues[i] = DataTypeSDI12_10ch.handleSpecialValue((int)Math.round(sampleValues[i]*10));
						}
						else if(sensor.getDataType() instanceof DataTypeSDI12_5ch)
						{
							for(int i=0; i<sampleFlags.length; i++)
								sampleValues[i] = DataTypeSDI12_5ch.handleSpecialValue((int)Math.round(sampleValues[i]*1000));
						}
												
						// Each group gets its own sequence, derived from the line's sequence and
						// its index, and lastRealtimeTimestamp ends at the last group's time.
						sensor.getDataType().logData(timestamp, dataType, LogReader.incrementSequence(sequence, sampleIndex), sampleFlags, sampleValues);
						sensor.lastRealtimeTimestamp = timestamp;
					}
					catch(Exception e)
					{
						// Give up at this point and stop parsing the SD CSV file
						Debug.println("SD-Buffer: Something has gone wrong while parsing real-time log line (" + line + "): " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_LOG);
						return false;
					}
				}
			}
		}
		else // Missed
		{
			// Parse the values
			values = new double[parts.length - 8];
			
			// Check if it is a missed sample
			if((flags & 0x80) == 0x80)
				flags |= 0x100000;
		
			// Values are parsed by the same rules as in the timed branch, including the copied odd
			// columns for device types 8, 11 and 14.
			for(int i=8; i<parts.length; i++)
			{
				try
				{
					switch(address.getDeviceType())
					{
						case 8:
						case 11:
						case 14:
							// Odd columns repeat the value of the preceding column
							if(i%2==0)
								values[i-8] = Double.parseDouble(parts[i].replaceAll(",", "."));
							else
								values[i-8] = values[i-1-8];
							break;
							
						default:
							values[i-8] = Double.parseDouble(parts[i].replaceAll(",", "."));			
							break;
					}
				}
				catch(Exception e)
				{
					// Skip values
					Debug.println("SD-Buffer: Could not parse the values (" + line + ")", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_LOG);
					return false;
				}
			}

			// Log the incoming data values
			for(int sampleIndex = 0; sampleIndex < values.length; sampleIndex += channelCount)
			{
				long timestamp = 0;
				int[] sampleFlags = new int[channelCount];
				double[] sampleValues = new double[channelCount];
				
				try
				{
					// Sequence number of this group of channel values
					int currentSequence = LogReader.incrementSequence(sequence, sampleIndex);
					
					// Set the flags
					for(int i=0; i<sampleFlags.length; i++)
						sampleFlags[i] |= flags;
					for(int i=0; i<sampleValues.length; i++)
						sampleValues[i] = values[sampleIndex + i];
					
					
					// Flags and special values are handled exactly as for timed lines, flags
					// first.
					if(sensor.getDataType() instanceof DataTypeRS232_16)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleFlags[i] |= DataTypeRS232_16.handleSpecialFlag((int)(sampleValues[i]));
					}
					// 32 bit RS232
					else if(sensor.getDataType() instanceof DataTypeRS232_32)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleFlags[i] |= DataTypeRS232_32.handleSpecialFlag((int)(sampleValues[i]));
					}
					else if(sensor.getDataType() instanceof DataTypeModbus_10ch)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleFlags[i] |= DataTypeModbus_10ch.handleSpecialFlag((int)(sampleValues[i]));
					}
					// Modbus 5 channel
					else if(sensor.getDataType() instanceof DataTypeModbus_5ch)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleFlags[i] |= DataTypeModbus_5ch.handleSpecialFlag((int)(sampleValues[i]));
					}
					else if(sensor.getDataType() instanceof DataTypeSDI12_10ch)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleFlags[i] |= DataTypeSDI12_10ch.handleSpecialFlag((int)Math.round(sampleValues[i]*10));
					}
					else if(sensor.getDataType() instanceof DataTypeSDI12_5ch)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleFlags[i] |= DataTypeSDI12_5ch.handleSpecialFlag((int)Math.round(sampleValues[i]*1000));
					}
					
					
					// Handle the error values
					if(sensor.getDataType() instanceof DataTypeRS232_16)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleValues[i] = DataTypeRS232_16.handleSpecialValue((int)(sampleValues[i]));
					}
					// 32 bit RS232
					else if(sensor.getDataType() instanceof DataTypeRS232_32)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleValues[i] = DataTypeRS232_32.handleSpecialValue((int)(sampleValues[i]));
					}
					else if(sensor.getDataType() instanceof DataTypeModbus_10ch)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleValues[i] = DataTypeModbus_10ch.handleSpecialValue((int)(sampleValues[i]));
					}
					// Modbus 5 channel
					else if(sensor.getDataType() instanceof DataTypeModbus_5ch)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleValues[i] = DataTypeModbus_5ch.handleSpecialValue((int)(sampleValues[i]));
					}
					else if(sensor.getDataType() instanceof DataTypeSDI12_10ch)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleValues[i] = DataTypeSDI12_10ch.handleSpecialValue((int)Math.round(sampleValues[i]*10));
					}
					else if(sensor.getDataType() instanceof DataTypeSDI12_5ch)
					{
						for(int i=0; i<sampleFlags.length; i++)
							sampleValues[i] = DataTypeSDI12_5ch.handleSpecialValue((int)Math.round(sampleValues[i]*1000));
					}

					// Unlike timed lines, every group here gets the time of the calendar passed in
					// by the caller, not this object's own calendar. The samples go to
					// ProcMissedDataHandler instead of the data type's log.
					ProcMissedDataHandler.addSample(new Sample(sensor, dataType, calendar.getTimeInMillis(), currentSequence, sampleFlags, sampleValues));
					
				}
				catch(Exception e)
				{
					// Give up at this point and stop parsing the SD CSV file
					Debug.println("SD-Buffer: Something has gone wrong while parsing non-real-time log line (" + line + "): " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_PROCESS_LOG);
					return false;
				}
			}
			
		}
		
		return true;
	}

	/**
	 * Text may end mid-line; whatever follows the last newline stays buffered, so a final line
	 * without a newline is processed only after a later write adds one.
	 */
	public void write(String text, Calendar calendar)
	{
		buffer.append(text);
		processBuffer(calendar);
	}
	
}
