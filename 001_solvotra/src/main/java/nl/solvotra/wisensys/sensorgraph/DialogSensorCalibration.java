package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.wisensys.protocol.WiSensysParameter;

/**
 * Opens the linear calibration for a sensor with a linear calibration parameter and the
 * single-point calibration for one with the single-point parameter (46).
 */
public class DialogSensorCalibration {

	public static void showSensorCalibrationDialog(RealtimeSensor sensor) {
		if (!hasCalibrationScreen(sensor)) {
			return;
		} 
		
		if (hasLinearCalibrationScreen(sensor)) {
			new DialogSensorCalibrationLinear(sensor);
		}
		if (DialogSensorCalibrationSinglePoint.hasSinglePointCalibrationScreen(sensor)) {
			new DialogSensorCalibrationSinglePoint(sensor);
		}
		
	}

	public static boolean hasLinearCalibrationScreen(RealtimeSensor sensor) {
		if (sensor == null) {
			return false;
		}
		// A sensor without a device address never gets a calibration screen.
		if (sensor.getDeviceAddress() == null) {
			return false;
		}
		
		// One parameter with a listed ID is enough. Every parameter is cast to WiSensysParameter.
		for (Object param : sensor.getParameters()) {
			// parameter IDs that support linear calibration
			switch (((WiSensysParameter) param).getParameterID()) {
			case 29:
			case 30:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
				return true;
			default:
				break;
			}
		}
		
		return false;
	}
	
	
	public static boolean hasCalibrationScreen(RealtimeSensor sensor) {
		if (hasLinearCalibrationScreen(sensor) || DialogSensorCalibrationSinglePoint.hasSinglePointCalibrationScreen(sensor)) {
			return true;
		}
		return false;
	}
	
}
