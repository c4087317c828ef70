/*
 * Static helpers that turn protocol codes into display text through the Translation lookup,
 * compute byte offsets in a message for normal and extended layouts, and give per-measurement-type
 * constants such as channel counts and divide factors. The message-based getErrorString pulls an
 * error code out of an error confirmation and hands it to the int-based getErrorString, which
 * picks a translation key. The class holds no fields, and every method is static.
 */
package nl.solvotra.wisensys.protocol;

import nl.solvotra.translation.Translation;

public class WiSensysFunctions {
	
	/**
	 * Returns an error string for the supplied argument
	 */
	public static String getErrorString(int errorCode) {
		// The empty initial value is replaced in every branch, including default.
		String errorString = new String();
		switch (errorCode) {
			// Keys use the two-digit lower-case hex of the code, e.g. 0x0A maps to iei_error_0a.
			// Codes 0x1A to 0x1F have no case and fall to default.
			case 0x0:	
				errorString = Translation.get("iei_error_00");				
			break;
			case 0x01:					
				errorString = Translation.get("iei_error_01");				
			break;		
			case 0x02:					
				errorString = Translation.get("iei_error_02");				
			break;	
			case 0x03:					
				errorString = Translation.get("iei_error_03");				
			break;	
			case 0x04:					
				errorString = Translation.get("iei_error_04");				
			break;	
			case 0x05:					
				errorString = Translation.get("iei_error_05");				
			break;	
			case 0x06:	
				errorString = Translation.get("iei_error_06");				
			break;	
			case 0x07:					
				errorString = Translation.get("iei_error_07");				
			break;	
			case 0x08:	
				errorString = Translation.get("iei_error_08");				
			break;
			case 0x09:
				errorString = Translation.get("iei_error_09");				
			break;
			case 0x0A:					
				errorString = Translation.get("iei_error_0a");				
			break;	
			case 0x0B:						
				errorString = Translation.get("iei_error_0b");				
			break;
			case 0x0C:						
				errorString = Translation.get("iei_error_0c");				
			break;
			case 0x0D:						
				errorString = Translation.get("iei_error_0d");				
			break;
			case 0x0E:						
				errorString = Translation.get("iei_error_0e");				
			break;
			case 0x0F:						
				errorString = Translation.get("iei_error_0f");				
			break;
			case 0x10:						
				errorString = Translation.get("iei_error_10");				
			break;
			case 0x11:						
				errorString = Translation.get("iei_error_11");				
			break;
			case 0x12:						
				errorString = Translation.get("iei_error_12");				
			break;
			case 0x13:						
				errorString = Translation.get("iei_error_13");				
			break;
			case 0x14:						
				errorString = Translation.get("iei_error_14");				
			break;
			case 0x15:						
				errorString = Translation.get("iei_error_15");				
			break;
			case 0x16:						
				errorString = Translation.get("iei_error_16");				
			break;
			case 0x17:						
				errorString = Translation.get("iei_error_17");				
			break;
			case 0x18:						
				errorString = Translation.get("iei_error_18");				
			break;
			case 0x19:						
				errorString = Translation.get("iei_error_19");				
			break;
			case 0x20:
				errorString = Translation.get("iei_error_20");
			break;
			case 0x21:
				errorString = Translation.get("iei_error_21");
			break;
			case 0x22:
				errorString = Translation.get("iei_error_22");
			break;
			case 0x23:
				errorString = Translation.get("iei_error_23");
			break;
			case 0x24:
				errorString = Translation.get("iei_error_24");
			break;
			case 0x25:
				errorString = Translation.get("iei_error_25");
			break;
			// Unknown codes reuse the iei_error_25 text and append the code in decimal. For
			// example, 0x1A gives that text followed by ": 26".
			default: 					
			    errorString = Translation.get("iei_error_25") + ": " + String.valueOf(errorCode);				
			break;	
		}
		return errorString;	
	} 
	
	/**
	 * converts an severity int to a string
	 */
	public static String getSeverityString(int severity) {
		switch(severity) {
		case 0: return Translation.get("severity_info");
		case 1: return Translation.get("severity_warning");
		case 2: return Translation.get("severity_error");
		case 3: return Translation.get("severity_critical");
		// Severities outside 0 to 3 come back as their decimal number, e.g. 7 gives "7".
		default: return String.valueOf(severity);
		}
	}
	
	/**
	 * Returns an human readable error string 
	 */
	public static String getErrorString(WiSensysMessage wiSensysMessage) {
		String errorString = new String();
		// command 32 carries the error code in parameter 32774
		if (wiSensysMessage != null && wiSensysMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
			WiSensysParameter wiSensysParameter = wiSensysMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
			if (wiSensysParameter != null) {
				// The code is read as an unsigned 8-bit value, so it lies between 0 and 255;
				// anything above 0x25 goes to the default branch.
				int errorCode = wiSensysParameter.getParameterData8BitUnsigned();
				errorString = WiSensysFunctions.getErrorString(errorCode);
			} else {
				errorString = WiSensysFunctions.getErrorString(0);
			}
		} else {
			errorString = WiSensysFunctions.getErrorString(0);
		}
		return errorString;
	}
	
	public static int WIS_MSG_IDX_SRC_ADDR(boolean isExtended) {
		// The source address starts at offset 9 in extended messages and 5 otherwise.
		return (isExtended ? 9 : 5);
	}
	
	public static int WIS_MSG_IDX_COMMAND(boolean isExtended) {
		// The command byte lies 8 positions after the source address in extended messages and 4
		// otherwise, giving 17 or 9.
		return WIS_MSG_IDX_SRC_ADDR(isExtended)+(isExtended ? 8 : 4);
	}
	
	public static int WIS_MSG_IDX_DATA(boolean isExtended) {
		// Data begins right after the single command byte: at 18 for extended messages and 10 for
		// normal ones.
		return (WIS_MSG_IDX_COMMAND(isExtended) + 1);
	}
	
	
	/**
	 * Returns the channel count per measurement type; unlisted and unknown types report 1. For
	 * example, type 23 gives 10 and type 3 gives 2.
	 */
	public static int getNumberOfDataChannels(int measurementType) {
		switch (measurementType) {
		case 3:
		case 8:
		case 11:
		case 34:
		case 38:
		case 48:
			return 2;
		case 12:
		case 28:
		case 35:
		case 39:
			return 3;
		case 22:
		case 29:
		case 31:
		case 47:
			return 5;
		case 23:
		case 32:
		case 46:
			return 10;
		case 36:
		case 40:
		case 49:
			return 4;
		case 42:
		case 50:
			return 6;
		case 43:
			return 7;
		case 44:
			return 8;
		case 45:
			return 9;
		default: 
			return 1;
		}
	}
	
	/**
	 * Only type 3 steps by 2; every other type steps by 1.
	 */
	public static int getSequenceIncrement(int measurementType) {
		switch (measurementType) {
		case 3:
			return 2;
		default:
			return 1;
		}
	}
	
	/**
	 * The switch has only a default, so every type gets 10000.
	 */
	public static int devideFactorA(int measurementType) {
		switch (measurementType) {
		default:
			return 10000;
		}
	}
	
	/**
	 * Type 41 gives 1, type 40 gives 1000, and all others give 100.
	 */
	public static int devideFactorB(int measurementType) {
		switch (measurementType) {
		case 41:
			return 1;
		case 40:
			return 1000;
		default:
			return 100;
		}
	}
}
