package nl.solvotra.wisensys.sensorgraph.modbus;

import net.wimpi.modbus.procimg.InputRegister;
import net.wimpi.modbus.procimg.SimpleInputRegister;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Base;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraphEvent;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;

/**
 * Abstract Modbus slave implementing supported sensor data types and registration for SensorGraph events.
 */
public abstract class ModbusSlave {
	public static final int DEFAULT_ADDRESS = 2; //Modbus slave device address
	public static final int REGISTERS_PER_SENSOR = 10;
	public static final int SENSORS = 99;
	/**
	 * Short.MAX_VALUE is 32767, the largest value a signed 16-bit register can hold.
	 */
	public static final int DEFAULT_VALUE = Short.MAX_VALUE; //used to indicate sensor value invalid

	protected final ModbusSlaveSPI spi;

	public ModbusSlave(){
		spi = ModbusSlaveSPI.getInstance();
	}

	public abstract void start();
	public abstract void stop();
	public abstract void updateSettings();
	public abstract boolean isEnabled();


	/**
	 * Updates the input registers of the deviceAddress of the sensor with the most recent values.
	 * @param sensor the sensor to update
	 */
	public synchronized void updateRegisters(RealtimeSensor sensor){
		updateRegisters(sensor, true);
	}

	/**
	 * Register layout for one device. Register 0 holds the device type, the low data-flag byte
	 * unless the sensor is out of range, and 0x40 if the base is alive. The channel values follow.
	 * For types 8, 11 and 14 with one channel: registers 1-2 hold the value (low word, high word),
	 * 3-4 hold the total, and 5-9 are reset to DEFAULT_VALUE. For other types with 3 channels:
	 * registers 1-3 hold the values and 4-9 are reset. With quiet set, only NullPointerExceptions
	 * are silent; other failures print a stack trace.
	 */
	public synchronized void updateRegisters(RealtimeSensor sensor, boolean quiet){
		DeviceAddress deviceAddress = sensor.getDeviceAddress();
		int firstRegister = 0; //first register (value)
		int secondRegister = 0;
		int registersDone = 0;
		int sensorRegister = -1;
		if(spi.getSPI() != null){

			int deviceID = deviceAddress.getDeviceID();
			// Device IDs above 99 have no register block and are ignored.
			if(deviceID <= SENSORS){
				int deviceType = deviceAddress.getDeviceType();
				if(deviceTypeSupported(deviceType)){
					SimpleInputRegister[] registerRange = getInputRegistersForDeviceID(deviceID);

					if(registerRange.length == REGISTERS_PER_SENSOR){
						//Set first register (value)
						firstRegister += deviceType;
						if(!sensor.isOutOfRange()){
							int firstDataByte = (sensor.getDataFlags() & 0x000000FF);
							firstRegister |= firstDataByte;
						}
						if(sensor.getBase().isAlive()){
							firstRegister |= 0x40;
						}
						registerRange[registersDone].setValue(firstRegister); //first register holds the device type and flags

						for(DataChannel dataChannel : sensor.getDataType().getDataChannels()){
							sensorRegister++;
							registersDone++;
							int dataChannelValue = DEFAULT_VALUE;
							int dataChannelTotalValue = DEFAULT_VALUE;
							// Channels beyond the ninth have no register left and are dropped.
							if(registersDone < REGISTERS_PER_SENSOR){
								try{
									switch(deviceType){
										case 8:
										case 11:
										case 14:
											if(sensorRegister == 0){
												//special case: the first channel provides both a value and a total value
												dataChannelValue = (int)dataChannel.getLastEquatedValue();
												dataChannelTotalValue = (int)Math.round(dataChannel.getLastMultipliedValue() / dataChannel.getValueType().getPrecision());
											}
											break;
										default:
											dataChannelValue = (int)Math.round(dataChannel.getLastEquatedValue() / dataChannel.getValueType().getPrecision());
											break;
									}
								}catch(NullPointerException e){
									dataChannelValue = DEFAULT_VALUE;
									dataChannelTotalValue = DEFAULT_VALUE;
								}catch(Exception e){
									dataChannelValue = DEFAULT_VALUE;
									dataChannelTotalValue = DEFAULT_VALUE;
									if(!quiet){
										e.printStackTrace();
									}
								}
								//set input register according to requirements for this/these device type
								switch(deviceType){
									case 8: //fall-through
									case 11: //fall-through
									case 14:
										if(sensorRegister == 0){ //special case: value and total value are each split over 2 registers
											// Example: 70000 is 0x11170, so the low word 0x1170
											// (4464) is written first and the high word 1 second.
											registerRange[registersDone].setValue(dataChannelValue & 0xFFFF);
											registersDone++;
											registerRange[registersDone].setValue(dataChannelValue >> 16 & 0xFFFF);
											registersDone++;
											registerRange[registersDone].setValue(dataChannelTotalValue & 0xFFFF);
											registersDone++;
											registerRange[registersDone].setValue(dataChannelTotalValue >> 16 & 0xFFFF);
										}
										break;
									case 13:
										if(sensorRegister == 0){
											registerRange[registersDone].setValue(dataChannelValue & 0xFFFF);
											registersDone++;
											registerRange[registersDone].setValue(dataChannelValue >> 16 & 0xFFFF);
										}
										break;
									default: //default case: only one value per register
										registerRange[registersDone].setValue(dataChannelValue);
										break;
								}
							}
						}
						//remove remaining (old) values from register range. Note: registersDone should be valued as number of registers done plus 1, so it is incremented here 
						int remainingRegister = registersDone + 1;
						while(remainingRegister < REGISTERS_PER_SENSOR){
							registerRange[remainingRegister].setValue(DEFAULT_VALUE);
							remainingRegister++;
							registersDone++;
						}
					}else{
						Debug.println("MODBUS_SLAVE: Error while retrieving registers range.", Debug.DEBUG_MASK_EVENT_LOG);
					}
				}else{
					//clear 10 registers for this device address
					SimpleInputRegister[] registerRange = getInputRegistersForDeviceID(deviceID);
					for(int i = 0; i < registerRange.length; i++){
						registerRange[i].setValue(DEFAULT_VALUE);
					}
				}
			}
		}else{
			Debug.println("MODBUS_SLAVE: No SPI defined.", Debug.DEBUG_MASK_EVENT_LOG);
		}
	}

	public static boolean deviceTypeSupported(int deviceType){
		switch(deviceType){
			case 1: //fall-through
			case 3: //fall-through
			case 4: //fall-through
			case 6: //fall-through
			case 7: //fall-through
			case 8: //fall-through
			case 11: //fall-through
			case 12: //fall-through
			case 13: //fall-through
			case 14:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns the array of input registers for a given device ID nr.
	 * @param deviceID device ID whose register range is returned
	 * @return array of 10 registers from [deviceID*10] to [deviceID*10+9]
	 */
	public SimpleInputRegister[] getInputRegistersForDeviceID(int deviceID){
		// The block for device ID d runs from d*10 to d*10+9. For example, ID 5 covers registers
		// 50-59.
		int startRegister = deviceID * REGISTERS_PER_SENSOR;
		int endRegister = startRegister + REGISTERS_PER_SENSOR;
		SimpleInputRegister[] registerRange = new SimpleInputRegister[REGISTERS_PER_SENSOR];
		SimpleInputRegister register1 = null;
		int i = startRegister;
		int j = 0;
		while(i < endRegister){
			InputRegister inputRegister = spi.getSPI().getInputRegister(i);
			// A register that is not a SimpleInputRegister leaves a null slot. The array length is
			// always REGISTERS_PER_SENSOR.
			if(inputRegister instanceof SimpleInputRegister){
				register1 = (SimpleInputRegister)inputRegister;
				registerRange[j] = register1;
			}
			i++;
			j++;
		}
		return registerRange;
	}

	/**
	 * Handles events from Dispatcher; waits for new values and link devices
	 * @param event SensorGraphEvent from Dispatcher 
	 */
	public synchronized void sensorGraphEventFired(SensorGraphEvent event){
		// Events are dropped while the slave is disabled, so registers are not updated during that
		// time. Settings changes still pass, so enabling the slave in the settings starts it.
		if(isEnabled() || event.eventType == SensorGraphEvent.SETTINGS_CHANGED){ //check if enabled
			switch(event.eventType){
				case SensorGraphEvent.SENSOR_VALUE: //new value of a sensor
					Object obj = event.getSource();
					if(obj instanceof RealtimeSensor){
						RealtimeSensor sensor = (RealtimeSensor)obj;
						updateRegisters(sensor);
					}
					break;
				case SensorGraphEvent.BASE_CONNECTION:
				case SensorGraphEvent.DEVICE_STATUS_CHANGED: //base events: update all sensors of the base
					obj = event.getSource();
					if(obj instanceof Base){
						Base base = (Base)obj;
						for(RealtimeSensor sensor : base.getSensors()){
							// Base events pass quiet=false, so conversion failures are logged
							// here. Single-sensor updates stay quiet.
							updateRegisters(sensor, false);
						}
					}
					break;
				case SensorGraphEvent.SETTINGS_CHANGED: //application settings changed
					updateSettings();
					break;
				default:
					//ignore
					break;
			}
		}
	}

	public void finalize() throws Throwable{
		try{
			// Stops the listener if the object is collected without stop() having been called.
			stop();
		}finally{
			super.finalize();
		}
	}
}
