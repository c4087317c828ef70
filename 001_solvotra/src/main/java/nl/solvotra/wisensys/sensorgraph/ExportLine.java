/*
 * Parses one semicolon-separated backup line into public fields and later replays it against the
 * connected host device. The constructor stores the text and runs process at once, which reads a
 * type code and a device address, then the fields that type carries; a malformed or unknown line
 * makes construction throw. sendSetting builds the host, radio and IO-board IO objects, sends the
 * request matching the stored type, and sorts the reply into success, unsupported or failure,
 * appending translated text to the caller's StringBuilder. toString supplies the label used in
 * both the debug output and those messages.
 */
package nl.solvotra.wisensys.sensorgraph;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.GeneralProtocol;
import nl.solvotra.wisensys.protocol.HexString;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;
import nl.solvotra.wisensys.sensorgraph.io.IOBoardIO;
import nl.solvotra.wisensys.sensorgraph.io.RadioIO;

/**
 * One parsed backup line; which fields hold meaningful values depends on type, and the rest keep
 * their defaults.
 */
class ExportLine
{
	/**
	 * Type code from field 0; it selects both the fields process reads and the request sendSetting
	 * sends.
	 */
	public int type;
	public String data;
	public int parameterID;
	public int channelID;
	public int parameterLength;
	/**
	 * Setting bytes decoded from the hex field by WCFBackupHelper.stringToArray; they stay null
	 * for line types without setting bytes and are sent unchanged.
	 */
	public int[] parameterData = null;
	/**
	 * Used only by the PA power and encryption types; 0 otherwise.
	 */
	public int parameterDataInt = 0;
	/**
	 * Used only by the pincode type, which sendSetting never sends.
	 */
	public String parameterDataString = "";
	/**
	 * Passed to the device only when a sensor setting is created, not when an existing sensor is
	 * updated.
	 */
	public int parameterFlags = 0;
	/**
	 * Set only for backupBaseDevice lines, from fields 4 to 6.
	 */
	public DeviceAddress UniqueID;
	public DeviceAddress address;
	
	/**
	 * Supplies the parameter queue, the host and base addresses and the local sensor list that
	 * sendSetting works with.
	 */
	public HostDevice base;
	
	public ExportLine(HostDevice b, String l) throws Exception
	{
		data = l;
		base = b;
		try
		{
			process();
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Concatenates each value as two hex digits with no separator, e.g. {1, 20} gives "0114"; an
	 * empty array gives "", and a null array throws a NullPointerException from the loop.
	 */
	public String arrayToString(int[] bytes)
	{
		String s = "";
		for(int b: bytes)
			s = s + HexString.toHexString(b, 2);
		return s;
	}
	
	private boolean process() throws Exception
	{
		// String.split drops trailing empty fields, so a line missing a needed field fails below
		// with ArrayIndexOutOfBoundsException, which propagates out of the constructor.
		String[] split = data.split(";");
		
		try
		{
			type = Integer.parseInt(split[0]);
			// Every type carries the address in fields 1 to 3, so it is read before the type
			// switch.
			address = new DeviceAddress(Integer.parseInt(split[1]), Integer.parseInt(split[2]), Integer.parseInt(split[3]));
			
			switch(type)
			{
				// Type 0 reads nothing beyond the address; because it has its own label here, it
				// differs from every BackupHelper constant, so sendSetting reaches its default
				// case for it and returns true without sending.
				case 0:
				case BackupHelper.backupBaseSensor:
					// Nothing else to read
					break;
				case BackupHelper.backupBaseDevice:
					// One device ID more
					UniqueID = new DeviceAddress(Integer.parseInt(split[4]), Integer.parseInt(split[5]), Integer.parseInt(split[6]));
					break;
				case BackupHelper.backupHostDeviceSetting:
					// uint16 with value, we do not know the length so just save it as an array of bytes with the length of the array
					parameterID = Integer.parseInt(split[4]);
					parameterLength = Integer.parseInt(split[5]);
					parameterData = WCFBackupHelper.stringToArray(split[6]);
					break;
				case BackupHelper.backupRadioSetting:
					// uint16 with value, we do not know the length so just save it as an array of bytes with the length of the array
					parameterID = Integer.parseInt(split[4]);
					parameterLength = Integer.parseInt(split[5]);
					parameterData = WCFBackupHelper.stringToArray(split[6]);
					break;
				case BackupHelper.backupIOBoardSetting:
					// uint16 with value, we do not know the length so just save it as an array of bytes with the length of the array
					parameterID = Integer.parseInt(split[4]);
					parameterLength = Integer.parseInt(split[5]);
					parameterData = WCFBackupHelper.stringToArray(split[6]);
					break;
				// The channel in field 4 shifts ID, length and data one field to the right
				// compared with the other setting types.
				case BackupHelper.backupIOBoardAnalogPortSetting:
					// Channel ID precedes the parameter
					channelID = Integer.parseInt(split[4]);
					
					parameterID = Integer.parseInt(split[5]);
					parameterLength = Integer.parseInt(split[6]);
					parameterData = WCFBackupHelper.stringToArray(split[7]);
					break;
				case BackupHelper.backupSensorSetting:
					// uint16 with value and flags, we do not know the length so just save it as an array of bytes with the length of the array
					parameterID = Integer.parseInt(split[4]);
					parameterLength = Integer.parseInt(split[5]);
					parameterData = WCFBackupHelper.stringToArray(split[6]);
					// Name parameter of device type 138 containing two dots ("2e"): no flags
					if(split[6].split("2e").length == 3 && parameterID == 0 && address.getDeviceType() == GeneralProtocol.DEVTYPE_WS_RANGE_EXTENDER)
					{
						parameterFlags = 0;
					}
					else
					{						
						// Flags come from field 7 unless the name rule above applies.
						try
						{
							parameterFlags = Integer.parseInt(split[7]);
						}
						catch(Exception e)
						{
							// A missing field 7 (index out of bounds) or a non-numeric one falls
							// back to flags value 128.
							parameterFlags = 128;
						}
					}
					break;
				// Both types read one integer from field 4; sendSetting treats any encryption
				// value above 0 as enabled.
				case BackupHelper.backupRadioPAPower:
				case BackupHelper.backupRadioEncryptionEnable:
					// one 32 bit parameter integer
					parameterDataInt = Integer.parseInt(split[4]);
					break;
				case BackupHelper.backupRadioPincode:
					// one string parameter
					parameterDataString = split[4];
					break;
				// Unknown type codes make the constructor throw, so no ExportLine exists for them.
				default:
					throw new Exception("Invalid configuration line.");
			}
			
		}
		catch(Exception e)
		{
			throw e;
		}
		return true;
	}

	/**
	 * Sends this line's setting and checks the reply, appending a translated message to b for
	 * every failure or unsupported setting. Returns true on success, on an unsupported reply
	 * (error code 2), for skipped lines and for unknown types. Returns false for an error or
	 * unexpected reply. Throws BackupException when m stays null.
	 */
	public boolean sendSetting(StringBuilder b) throws BackupException
	{
		WiSensysMessage m = null;
		
		// Prepare for IO
		HostDeviceIO host = HostDeviceIO.createHostDeviceIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
		RadioIO radio = new RadioIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
		IOBoardIO ioboard = new IOBoardIO(base.getParameterQueue(), 5, base.getHostDeviceAddress(), base.getBaseDeviceAddress(), base);
		
		host.setTimeOut(10000);
		radio.setTimeOut(10000);
		ioboard.setTimeOut(10000);
		
		BaseIO bio = null;
		
		switch(type)
		{
			// Sensor and device creation only proceed when base is a Base and the host IO is a
			// BaseIO; otherwise the line is logged as skipped and reported as success.
			case BackupHelper.backupBaseSensor:
			case BackupHelper.backupBaseDevice:
				if(base instanceof Base)
				{
					if(host instanceof BaseIO)
					{
						bio = (BaseIO) host;
						Debug.println("BACKUP: " + this.toString(), Debug.DEBUG_MASK_GUI);
						
						// Check for devices
						if(base.getSensor(address) != null)
						{	
							// Base already has this device, remove and update
							base.removeSensor(base.getSensor(address));
							// The sensor is dropped locally and a remove request is sent first, so
							// the create request below starts from no existing entry for this
							// address.
							bio.removeDeviceRequest(address);
						}
						
						// A sensor line creates by address alone; a device line also sends the
						// UniqueID read from fields 4 to 6.
						if(type == BackupHelper.backupBaseSensor)
							m = bio.createSensorRequest(address);
						else
							m = bio.createDeviceUniqueIdRequest(address, UniqueID);
					}
					else
					{
						Debug.println("BACKUP: Skipping line because of a wrong IO object - " + this.toString(), Debug.DEBUG_MASK_GUI);
						return true;
					}
				}
				else
				{
					Debug.println("BACKUP: Skipping line because the device is a range extender - " + this.toString(), Debug.DEBUG_MASK_GUI);
					return true;
				}
				break;
			case BackupHelper.backupHostDeviceSetting:
				Debug.println("BACKUP: " + this.toString(), Debug.DEBUG_MASK_GUI);
				m = host.setSettingRequest(parameterID, parameterData);
				break;
			case BackupHelper.backupRadioSetting:
				Debug.println("BACKUP: " + this.toString(), Debug.DEBUG_MASK_GUI);
				m = radio.setSettingRequest(parameterID, parameterData);
				break;
			case BackupHelper.backupIOBoardSetting:
				Debug.println("BACKUP: " + this.toString(), Debug.DEBUG_MASK_GUI);
				m = ioboard.setSettingRequest(parameterID, parameterData);
				break;
			case BackupHelper.backupIOBoardAnalogPortSetting:
				Debug.println("BACKUP: " + this.toString(), Debug.DEBUG_MASK_GUI);
				m = ioboard.setAnalogPortSettingRequest(channelID, new WiSensysParameter(parameterID, parameterData, parameterLength));
				break;
			// A sensor the base already knows gets an update request; an unknown one gets a create
			// request that also carries the flags and length.
			case BackupHelper.backupSensorSetting:
				if(base instanceof Base)
				{
					if(host instanceof BaseIO)
					{
						bio = (BaseIO) host;
						// Check for devices
						if(base.getSensor(address) != null)
						{	
							Debug.println("BACKUP: " + this.toString() + "(UPDATE)", Debug.DEBUG_MASK_GUI);
							m = bio.setSensorSettingRequest(address, parameterID, parameterData);
						}
						else
						{
							Debug.println("BACKUP: " + this.toString() + "(CREATE)", Debug.DEBUG_MASK_GUI);
							m = bio.createSensorSettingRequest(address, parameterID, parameterData, parameterFlags, parameterLength);
						}
					}
					else
					{
						Debug.println("BACKUP: Skipping line because of a wrong IO object - " + this.toString(), Debug.DEBUG_MASK_GUI);
						return true;
					}
				}
				else
				{
					Debug.println("BACKUP: Skipping line because the device is a range extender - " + this.toString(), Debug.DEBUG_MASK_GUI);
					return true;
				}
				
				break;
			case BackupHelper.backupRadioPAPower:
				Debug.println("BACKUP: " + this.toString(), Debug.DEBUG_MASK_GUI);
				m = radio.setPAPowerRequest(parameterDataInt);
				break;
			case BackupHelper.backupRadioPincode:
				// Disabled
				return true;
			case BackupHelper.backupRadioEncryptionEnable:
				Debug.println("BACKUP: " + this.toString(), Debug.DEBUG_MASK_GUI);
				// A value of 0 or below disables encryption.
				if(parameterDataInt > 0)
					m = radio.setEncryptionStateRequest(true);
				else
					m = radio.setEncryptionStateRequest(false);
				break;
			// Type 0 ends up here, logged as not supported and reported as success.
			default:
				Debug.println("BACKUP: Not supported -> " + type, Debug.DEBUG_MASK_GUI);
				return true;
		}
		
		// A missing reply is the only outcome that throws; the message is appended to b before the
		// BackupException leaves.
		if(m == null)
		{
			Debug.println("BACKUP: No response", Debug.DEBUG_MASK_GUI);
			b.append(Translation.format("backupdialog_dialog_done_couldnotrestorenoresponse", new String[]{this.toString()}) + "\n");
			throw new BackupException("No response"); 
		}
		else if(m.getCommandID() != WiSensysProtocol.WIS_ERROR_CFM && m.getCommandID() != WiSensysProtocol.WIS_GENERAL_CFM)
		{
			// Only WIS_ERROR_CFM and WIS_GENERAL_CFM are expected replies; any other command ID
			// counts as an invalid response and returns false.
			Debug.println("BACKUP: Error importing settings: invalid response", Debug.DEBUG_MASK_GUI);
			b.append(Translation.format("backupdialog_dialog_done_couldnotrestoreinvalidresponse", new String[]{this.toString()}) + "\n");
			return false;
		}
		else if(m.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM)
		{
			// If the error parameter is absent or unreadable, the code stays 0 and the line is
			// reported as failed with code 0.
			int e = 0;
			
			try
			{
				e = m.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned();
			}
			catch(Exception t)
			{
				// Error code stays 0
			}
			
			// Error code 2 is reported as not supported but still returns true, so it is not
			// counted as a failure.
			if(e == 2)
			{
				Debug.println("BACKUP: Error importing setting (not supported, skipping): " + WiSensysFunctions.getErrorString(e) + " (" + e + ")", Debug.DEBUG_MASK_GUI);
				b.append(Translation.format("backupdialog_dialog_done_notsupported", new String[]{this.toString()}) + "\n");
				return true;
			}
			
			Debug.println("BACKUP: Error importing setting (failed): " + WiSensysFunctions.getErrorString(e) + " (" + e + ")", Debug.DEBUG_MASK_GUI);
			b.append(Translation.format("backupdialog_dialog_done_couldnotrestore", new String[]{WiSensysFunctions.getErrorString(e), this.toString()}) + "\n");
			
			return false;
		}
		else
		{
			// A general confirmation counts as success and appends nothing to b.
			Debug.println("BACKUP: Setting imported", Debug.DEBUG_MASK_GUI);
			return true;
		}
	}
	
	@Override
	public String toString()
	{
		// Any exception while building the label is turned into an "Error while parsing" text
		// instead of escaping.
		try
		{
			switch(type)
			{
				// backupBaseDevice and type 0 have no case of their own and both get the default
				// label "Setting".
				case BackupHelper.backupBaseSensor:
					return "Creating sensor: " + address.getNetworkID() + "-" + address.getDeviceType() + "-" + address.getDeviceID();
				case BackupHelper.backupHostDeviceSetting:
					return "Base CPU setting: " + this.parameterID;
				case BackupHelper.backupRadioSetting:
					return "Radio CPU setting: " + this.parameterID;
				case BackupHelper.backupIOBoardSetting:
					return "I/O board setting: " + this.parameterID;
				case BackupHelper.backupIOBoardAnalogPortSetting:
					return "Analog channel setting: " + this.parameterID + " (" + this.channelID + ")";
				case BackupHelper.backupSensorSetting:
					return "Sensor setting: " + this.parameterID + " (" + address.getNetworkID() + "-" + address.getDeviceType() + "-" + address.getDeviceID() + ")";
				case BackupHelper.backupRadioPincode:
					return "Radio CPU setting: Radio pincode";
				case BackupHelper.backupRadioPAPower:
					return "Radio CPU setting: PA power";
				case BackupHelper.backupRadioEncryptionEnable:
					return "Radio CPU setting: Radio encryption";
				default:
					return "Setting";
			}
		}
		catch(Exception e)
		{
			return "Error while parsing: " + e.getMessage();
		}
	}
}
