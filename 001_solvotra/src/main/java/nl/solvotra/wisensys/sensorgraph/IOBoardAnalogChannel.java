/*
 * Holds one analog channel of an I/O board as a list of protocol parameters, and converts between
 * raw values and currents or voltages. refresh clears the list and fills it again from two
 * requests sent over a message queue: the port settings first, then the extended settings.
 * addParameter watches certain parameter IDs as they arrive. It resolves the linked sensor from
 * the base station's sensor list and sets the 32-bit flag. The getters and setters look parameters
 * up by ID in that list, so refresh must have filled it before they are used.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;

import javax.swing.JOptionPane;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.io.IOBoardIO;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueFormatter;

public class IOBoardAnalogChannel implements Cloneable {

	private final IOBoard ioBoard;
	private final Vector<WiSensysParameter> parameters;
	/**
	 * Null until parameter 32768 or 32769 names a device ID, and null again when no sensor of the
	 * base station has that ID.
	 */
	private RealtimeSensor sensor;
	/**
	 * Only addParameter sets this, and only to true, so clearing the parameter list in refresh
	 * leaves it unchanged.
	 */
	private boolean is32bit;

	public IOBoardAnalogChannel(IOBoard ioBoard) {
		parameters = new Vector<WiSensysParameter>();
		this.ioBoard = ioBoard;
		sensor = null;
		is32bit = false;
	}

	/**
	 * Appends without a duplicate check. A null parameter throws, and refresh relies on that to
	 * stop when a response lacks a parameter.
	 */
	public void addParameter(WiSensysParameter parameter) {
		if (parameter == null) {
			throw new NullPointerException();
		}
		parameters.add(parameter);
		if (parameter.getParameterID() == 32769 || parameter.getParameterID() == 32768) {
			try {
				// A failed sensor lookup is only printed; the parameter stays in the list.
				setSensor(parameter.getParameterDataDeviceAddress().getDeviceID());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (parameter.getParameterID() == 32829) {
			is32bit = true;
		} else if (parameter.getParameterID() == 32828) {
			is32bit = true;
		}
	}

	/**
	 * Copies data and length into the stored parameter with the same ID. It never adds a
	 * parameter, and returns false when none matches.
	 */
	public boolean changeParameter(WiSensysParameter parameter) {
		WiSensysParameter myParameter = this.getParameterByID(parameter.getParameterID());
		if (myParameter != null) {
			// The array is cloned so later changes to the caller's array do not reach the stored
			// parameter.
			myParameter.setParameterData((int[]) parameter.getParameterData().clone());
			myParameter.setParameterLength(parameter.getParameterLength());
			if (parameter.getParameterID() == 32769 || parameter.getParameterID() == 32768) {
				try {
					setSensor(parameter.getParameterDataDeviceAddress().getDeviceID());
				} catch (Exception e) {
				}
			}
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Clamps to 0..4000: -5 gives 0, 4200 gives 4000, 1234 stays 1234.
	 */
	public int checkDACValue(int value) {
		if (value < 0) {
			return 0;
		} else if (value > 4000) {
			return 4000;
		} else {
			return value;
		}
	}

	@Override
	public Object clone() {
		try {
			// Object.clone is a shallow copy, so the clone shares the parameters Vector, the
			// IOBoard and the sensor with this channel.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}

	public int currentToValue(double current) {
		// Rounds half up for non-negative input: 2.0 gives 299.996 + 0.5, truncated to 300.
		return (int) (current * 149.9981250234372 + 0.5);
	}

	// Parameter functions
	public int getAnalogChannelID() {
		// Throws a NullPointerException when the ID parameter is absent, as it is right after
		// refresh clears the list.
		return getParameterByID(WiSensysProtocol.WIS_IEI_ID).getParameterData8BitSigned();
	}

	public synchronized int getDataChannelID() {
		WiSensysParameter dataChannelParameter = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_DATA_IDX);
		if (dataChannelParameter == null) {
			return 0;
		}
		return dataChannelParameter.getParameterData8BitUnsigned();
	}

	public IOBoard getIOBoard() {
		return ioBoard;
	}

	/**
	 * Linear search that returns the first match, so a parameter ID added twice resolves to the
	 * earlier copy.
	 */
	public WiSensysParameter getParameterByID(int id) {
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.get(i).getParameterID() == id) {
				return parameters.get(i);
			}
		}

		return null;
	}

	/**
	 * The live Vector, not a copy; callers share it with refresh, which clears it.
	 */
	public Vector<WiSensysParameter> getParameters() {
		return parameters;
	}

	public synchronized RealtimeSensor getSensor() {
		return sensor;
	}

	public synchronized void setDataChannelID(int i) {
		// Shares the lock with refresh. When the index parameter is missing the call does nothing.
		WiSensysParameter dataChannelParameter = getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_DATA_IDX);
		if (dataChannelParameter == null) {
			return;
		}
		dataChannelParameter.setParameterValueInt(i);
	}

	public void setMaxDACValue(int value) {
		// Throws when the parameter is missing; the value is clamped by checkDACValue first.
		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MAX).setParameterValueInt(checkDACValue(value));
	}

	public void setMinDACValue(int value) {
		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MIN).setParameterValueInt(checkDACValue(value));
	}

	public double roundToTwoDecimals(double d) {
		ValueFormatter vf = new ValueFormatter("#0.00");
		// Any comma in the formatted text becomes a point before parsing, so a comma decimal
		// separator still parses. For example, 2.5025 becomes "2.50" and then 2.5.
		return Double.parseDouble(vf.format(d).replaceAll(",", "\\."));
	}

	public void setSensor(int deviceid) {
		// Takes the first sensor whose device ID matches; with no match the sensor is set to null.
		for (RealtimeSensor sensor : getIOBoard().getBase().getSensors()) {
			if (sensor.getDeviceAddress().getDeviceID() == deviceid) {
				setSensor(sensor);
				return;
			}
		}

		setSensor(null);
	}

	public synchronized void setSensor(RealtimeSensor sensor) {
		this.sensor = sensor;
	}

	/**
	 * Always returns true; a missing test-value parameter throws instead.
	 */
	public boolean setTestDACValue(int value) {
		getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE).setParameterValueInt(checkDACValue(value));
		return true;
	}

	@Override
	public String toString() {
		try {
			// Shows the ID plus one, so ID 0 reads as channel 1. Without the ID parameter, for
			// example after refresh clears the list, only the label is returned.
			return Translation.get("tostring_analogchannel") + " " + (this.getParameterByID(WiSensysProtocol.WIS_IEI_ID).getParameterData8BitSigned() + 1);
		} catch (Exception exept) {
			return Translation.get("tostring_analogchannel");
		}
	}

	public double valueToCurrent(int value) {
		// Inverse of currentToValue: 300 gives 2.000025, rounded to 2.0.
		return roundToTwoDecimals(value / 149.9981250234372);
	}

	public double valueToVoltage(int value) {
		// 400 raw units per volt: 1001 gives 2.5025, rounded to 2.5.
		return roundToTwoDecimals(value / 400.0);
	}

	public int voltageToValue(double voltage) {
		// 2.5 V gives 1000.5, truncated to 1000.
		return (int) (voltage * 400.0 + 0.5);
	}
	
	
	public boolean is32bit() {
		return is32bit;
	}

	/**
	 * Synchronized with the other channel-ID accessors. When silent is false, a progress job is
	 * shown and each failure opens a dialog. Errors never reach the caller; on failure the
	 * parameter list is left partly filled or empty.
	 */
	public synchronized void refresh(boolean silent, int queueID, BlockingQueue<WiSensysMessage> queue) {
		Job progress = null;
		WiSensysMessage response = null;

		// Must be read before parameters.clear(), because it comes from the current list.
		final int channelid = getDataChannelID();

		// Returns before any job is created, so no job is left in the dialog.
		if (getIOBoard().getBase() == null || getIOBoard().getBase().isAlive() == false) {
			return;
		}

		if (!silent) {
			progress = SensorGraph.getJobDialog().createJob(Translation.format("refreshingsettings", new String[] { toString() }));
		}

		IOBoardIO io = new IOBoardIO(queue, queueID, this.getIOBoard().getBase().getHostDeviceAddress(), getIOBoard().getDeviceAddress(), this.getIOBoard().getBase());

		parameters.clear();

		response = io.getAnalogPortSettingsRequest(channelid);
		// The settings reply is accepted only as command 165, and only when its ID parameter
		// matches the requested channel.
		if (response != null && response.getCommandID() == 165) {
			if (response.getParameterByID(WiSensysProtocol.WIS_IEI_ID) == null) {
				if (!silent) {
					JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[] { toString() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			} else if (response.getParameterByID(WiSensysProtocol.WIS_IEI_ID).getParameterData8BitUnsigned() == channelid) {
				// Parameters are added in this order; the first missing one throws, and the ones
				// before it stay in the list.
				try {
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_ADDRESS_SHORT));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_ID));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MIN));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_VALUE_MAX));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MIN));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_VALUE_MAX));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_MEASURE_DATA_IDX));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_ERROR_VALUE));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_OFFSET));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_DAC_TEST_VALUE));
					addParameter(response.getParameterByID(WiSensysProtocol.WIS_IEI_TEST_MODE));
				} catch (Exception e) {
					if (!silent) {
						JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettingserror", new String[] { toString(), e.getMessage() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
					}
				}
			} else {
				if (!silent) {
					JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[] { toString() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (response != null && response.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			if (!silent) {
				JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettingserror", new String[] { toString(), WiSensysFunctions.getErrorString(response) }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			if (!silent) {
				JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[] { toString() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}

		// Sent even when the first request failed.
		response = io.getAnalogPortExtendedSettings(channelid);
		if (response != null && response.getCommandID() == 167) {
			if (response.getParameterByID(WiSensysProtocol.WIS_IEI_ID) != null && response.getParameterByID(WiSensysProtocol.WIS_IEI_ID).getParameterData8BitUnsigned() == channelid) {
				// Every parameter is added, including a second ID parameter, which
				// getParameterByID then hides behind the first.
				for (WiSensysParameter param : response.getParameters()) {
					addParameter(param);
				}
			} else {
				if (!silent) {
					JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[] { toString() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (response != null && response.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			if (!silent) {
				JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettingserror", new String[] { toString(), WiSensysFunctions.getErrorString(response) }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			if (!silent) {
				JOptionPane.showMessageDialog(SensorGraph.getSensorGraph(), Translation.format("couldnotretrievesettings", new String[] { toString() }), Translation.get("error"), JOptionPane.ERROR_MESSAGE);
			}
		}

		// Removes the job on every path after it was created.
		if (progress != null) {
			SensorGraph.getJobDialog().removeJob(progress);
		}
	}

}
