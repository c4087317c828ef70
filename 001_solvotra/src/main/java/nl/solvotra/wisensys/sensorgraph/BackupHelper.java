package nl.solvotra.wisensys.sensorgraph;

/**
 * Type numbers of the lines in a WCF backup file: the first field of each line, written by
 * WCFBackupHelper and read by ExportLine.
 */
public class BackupHelper
{
	/** 1;net;type;id - a sensor or range extender known by its address only */
	public static final int backupBaseSensor = 1;
	/** 2;net;type;id;uniqueNet;uniqueType;uniqueId - a device with its unique ID */
	public static final int backupBaseDevice = 2;
	/** 16;net;type;id;settingID;length;hexData - a base station setting */
	public static final int backupHostDeviceSetting = 16;
	/** 17;net;type;id;settingID;length;hexData - a radio setting (not written by the export) */
	public static final int backupRadioSetting = 17;
	/** 18;net;type;id;settingID;length;hexData - an I/O board setting */
	public static final int backupIOBoardSetting = 18;
	/** 19;net;type;id;channelID;parameterID;length;hexData - an analog channel parameter */
	public static final int backupIOBoardAnalogPortSetting = 19;
	/** 20;net;type;id;parameterID;length;hexData[;flags] - a sensor parameter or range extender setting */
	public static final int backupSensorSetting = 20;
	/** 32;net;type;id;value - the radio PA power */
	public static final int backupRadioPAPower = 32;
	/** 33;net;type;id;pincode - the radio pincode */
	public static final int backupRadioPincode = 33;
	/** 34;net;type;id;value - the radio encryption state */
	public static final int backupRadioEncryptionEnable = 34;
}
