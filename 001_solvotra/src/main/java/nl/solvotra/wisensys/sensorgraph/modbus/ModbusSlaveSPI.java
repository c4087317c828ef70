/*
 * On the first getInstance call, builds one shared Modbus process image of input registers and
 * installs it on the ModbusCoupler as a slave. A first block of REGISTERS_PER_SENSOR registers is
 * followed by one block per device ID from 1 to SENSORS, so ModbusSlave finds device n at n times
 * REGISTERS_PER_SENSOR.
 */
package nl.solvotra.wisensys.sensorgraph.modbus;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.procimg.SimpleInputRegister;
import net.wimpi.modbus.procimg.SimpleProcessImage;

/**
 * Singleton creating and managing the SimpleProcessImage for use with Modbus slave device.
 */
public class ModbusSlaveSPI {
	private static ModbusSlaveSPI instance = null;
	private SimpleProcessImage spi = null;

	private ModbusSlaveSPI(){
		spi = new SimpleProcessImage();

		for(int i = 0; i < ModbusSlave.REGISTERS_PER_SENSOR; i++){
			spi.addInputRegister(new SimpleInputRegister(0));
		}

		for(int j = 0; j < ModbusSlave.SENSORS; j++){
			for(int k = 0; k < ModbusSlave.REGISTERS_PER_SENSOR; k++){
				// In each device block, the first register (type and flags) starts at 0 and the
				// rest start at the DEFAULT_VALUE invalid marker.
				int startVal = k == 0 ? 0 : ModbusSlave.DEFAULT_VALUE;
				spi.addInputRegister(new SimpleInputRegister(startVal));
			}
		}

		ModbusCoupler.getReference().setProcessImage(spi);
		ModbusCoupler.getReference().setMaster(false);
	}

	public SimpleProcessImage getSPI(){
		return spi;
	}

	public static synchronized ModbusSlaveSPI getInstance(){
		if(instance == null){
			instance = new ModbusSlaveSPI();
		}
		return instance;
	}

}
