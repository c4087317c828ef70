package nl.solvotra.wisensys.protocol;

import java.util.Arrays;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

/**
 * Holds one device setting (base station, range extender or I/O board): an ID and the value
 * bytes, each kept as an int in 0..255, least significant byte first. The type (one of the
 * WiSensysProtocol.SETTING_TYPE_* values), the name, the limits and the flags follow from the ID.
 * Names and descriptions are the translations of "setting_name_" and "setting_description_"
 * followed by the key given in setProperties.
 */
public class WiSensysSetting implements Cloneable
{

	/**
	 * Developer option: makes every setting editable in the configuration panels.
	 */
	public static boolean ignoreEditability = false;

	/**
	 * Longest string: the data (string plus terminating zero) must fit the one-byte length of a
	 * message parameter.
	 */
	private static final int MAX_STRING_LENGTH = 254;

	private int iSettingID;
	private int[] iSettingData;

	private String key;
	private int type;
	private boolean editable;
	private boolean visible;
	private int minLimit;
	private int maxLimit;

	/**
	 * @param iSettingID
	 * @param iSettingData the value bytes as read from the device; kept, not copied
	 */
	public WiSensysSetting(int iSettingID, int[] iSettingData)
	{
		this.iSettingID = iSettingID;
		this.iSettingData = iSettingData;
		setProperties();
	}

	/**
	 * Sets name key, type, flags and limits for the ID. An integer without own limits may take
	 * any unsigned value its current byte count holds. Unknown IDs are hidden, read-only byte
	 * arrays.
	 */
	private void setProperties()
	{
		int maxInt = (iSettingData.length >= 4) ? Integer.MAX_VALUE : (1 << (8 * iSettingData.length)) - 1;

		switch (iSettingID)
		{
		// base station and range extender settings
		case WiSensysProtocol.WIS_BASE_SETTING_UNIQUE_ID:				define("uniqueid", WiSensysProtocol.SETTING_TYPE_STRING, false, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_BASE_SETTING_FRIENDLY_NAME:			define("friendlyname", WiSensysProtocol.SETTING_TYPE_STRING, true, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_BASE_SETTING_RANGE_TIME_OUT:			define("rangetimeout", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_BASE_SETTING_PASSWORD_READ_ONLY:		define("passwordreadonly", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_BASE_SETTING_PASSWORD_ADMINISTRATOR:	define("passwordadministrator", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_BASE_SETTING_DEFAULT_GATEWAY:			define("defaultgateway", WiSensysProtocol.SETTING_TYPE_DEVICE_ADDRESS, false, 0, 0); break;
		case WiSensysProtocol.WIS_BASE_SETTING_ROOT_BASESTATION:		define("rootbasestation", WiSensysProtocol.SETTING_TYPE_DEVICE_ADDRESS, false, 0, 0); break;

		// I/O board settings
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_IP_USE_DHCP:			define("ipusedhcp", WiSensysProtocol.SETTING_TYPE_BOOLEAN, true, 0, 1); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_IP_ADDRESS:			define("ipaddress", WiSensysProtocol.SETTING_TYPE_IP, true, 0, 0); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_IP_NETWORK_MASK:		define("ipnetworkmask", WiSensysProtocol.SETTING_TYPE_IP, true, 0, 0); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_IP_DEFAULT_GATEWAY:	define("ipdefaultgateway", WiSensysProtocol.SETTING_TYPE_IP, true, 0, 0); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_IP_DEVICE_NAME:		define("ipdevicename", WiSensysProtocol.SETTING_TYPE_STRING, true, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_IP_DNS_SERVER:		define("ipdnsserver", WiSensysProtocol.SETTING_TYPE_IP, true, 0, 0); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_ETH_MAC_ADDRESS:		define("ethmacaddress", WiSensysProtocol.SETTING_TYPE_MAC_ADDRESS, false, 0, 0); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_RS485_BAUDRATE:		define("rs485baudrate", WiSensysProtocol.SETTING_TYPE_INT, true, WiSensysProtocol.WIS_PAR_BAUDRATE_110, WiSensysProtocol.WIS_PAR_BAUDRATE_230400); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_RS485_MODE:			define("rs485mode", WiSensysProtocol.SETTING_TYPE_INT, true, WiSensysProtocol.WIS_SETTING_RS485_DUPLEX_FULL, WiSensysProtocol.WIS_SETTING_RS485_DUPLEX_HALF); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_RS485_PARITY:		define("rs485parity", WiSensysProtocol.SETTING_TYPE_INT, true, WiSensysProtocol.WIS_SETTING_RS485_PARITY_NONE, WiSensysProtocol.WIS_SETTING_RS485_PARITY_ODD); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_MODBUS_SLAVE_ADDRESS:	define("modbusslaveaddress", WiSensysProtocol.SETTING_TYPE_INT, true, 1, 247); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_ATAL_DEVICE_ADDRESS:	define("ataldeviceaddress", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_ATAL_MULTI_INPUT_DEVICE:	define("atalmultiinputdevice", WiSensysProtocol.SETTING_TYPE_BOOLEAN, true, 0, 1); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_HTTPDB_REQUEST_URI:	define("httpdbrequesturi", WiSensysProtocol.SETTING_TYPE_URL, true, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_HTTPDB_HOSTNAME:		define("httpdbhostname", WiSensysProtocol.SETTING_TYPE_URL, true, 0, MAX_STRING_LENGTH); break;
		// the post intervals, the server call delay and the power off delay are in steps of 10 seconds
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_HTTPDB_POST_INTERVAL:	define("httpdbpostinterval", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_HTTPDB_POST_INTERVAL_ALARM:	define("httpdbpostintervalalarm", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_HTTPDB_IP_PORT:		define("httpdbipport", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_HTTPDB_MASTER_UNIQUE_ID:	define("httpdbmasteruniqueid", WiSensysProtocol.SETTING_TYPE_STRING, true, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_GPRS_APN:			define("gprsapn", WiSensysProtocol.SETTING_TYPE_STRING, true, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_GPRS_USERNAME:		define("gprsusername", WiSensysProtocol.SETTING_TYPE_STRING, true, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_GPRS_PASSWORD:		define("gprspassword", WiSensysProtocol.SETTING_TYPE_STRING, true, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_GPRS_ROAMING_ENABLED:	define("gprsroamingenabled", WiSensysProtocol.SETTING_TYPE_BOOLEAN, true, 0, 1); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_GPRS_SIM_ICCID:		define("gprssimiccid", WiSensysProtocol.SETTING_TYPE_STRING, false, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_RELAY_ENABLED:		define("relayenabled", WiSensysProtocol.SETTING_TYPE_BOOLEAN, true, 0, 1); break;
		// relay alarm event mask (WiSensysRelayAlarmMask)
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_ALARM_EVENT_MASK:		define("relayalarmeventmask", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_RELAY_HOLD_TIME:		define("relayholdtime", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_SERVERDIAL_CALL_SERVER_FIRST:	define("serverdialcallserverfirst", WiSensysProtocol.SETTING_TYPE_BOOLEAN, true, 0, 1); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_SERVERDIAL_SERVER_CALL_DELAY:	define("serverdialservercalldelay", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_SERVERDIAL_SERVER_PHONE_NO:	define("serverdialserverphoneno", WiSensysProtocol.SETTING_TYPE_STRING, true, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_SERVERDIAL_MODEM_OFF_IN_CALL_DELAY:	define("serverdialmodemoffincalldelay", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_POWEROFF_POWER_OFF_DELAY:	define("poweroffdelay", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_MODEM_BAUDRATE:		define("modembaudrate", WiSensysProtocol.SETTING_TYPE_INT, true, WiSensysProtocol.WIS_PAR_BAUDRATE_110, WiSensysProtocol.WIS_PAR_BAUDRATE_230400); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_MODEM_SUPPORT_UP_FIRMWARE:	define("modemsupportupfirmware", WiSensysProtocol.SETTING_TYPE_BOOLEAN, true, 0, 1); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_OAMPSERVER_CONNECT_DELAY:	define("oampserverconnectdelay", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_OAMPSERVER_CONNECT_ADDRESS:	define("oampserverconnectaddress", WiSensysProtocol.SETTING_TYPE_URL, true, 0, MAX_STRING_LENGTH); break;
		case WiSensysProtocol.WIS_IO_BOARD_SETTING_OAMPSERVER_CONNECT_TCPPORT:	define("oampserverconnecttcpport", WiSensysProtocol.SETTING_TYPE_INT, true, 0, maxInt); break;

		default:
			define("unknown", WiSensysProtocol.SETTING_TYPE_BYTE_ARRAY, false, 0, 0);
			this.visible = false;
			return;
		}
		this.visible = true;
	}

	private void define(String key, int type, boolean editable, int minLimit, int maxLimit)
	{
		this.key = key;
		this.type = type;
		this.editable = editable;
		this.minLimit = minLimit;
		this.maxLimit = maxLimit;
	}

	/**
	 * Check a boolean value; there is no out of range value for a boolean
	 */
	public boolean check(boolean value)
	{
		return type == WiSensysProtocol.SETTING_TYPE_BOOLEAN;
	}

	/**
	 * Check an integer value against the limits (both inclusive)
	 */
	public boolean check(int value)
	{
		return (type == WiSensysProtocol.SETTING_TYPE_INT) && (value >= minLimit) && (value <= maxLimit);
	}

	/**
	 * Check the length of a string value against the limits (both inclusive)
	 */
	public boolean check(String value)
	{
		return (type == WiSensysProtocol.SETTING_TYPE_STRING) && (value.length() >= minLimit) && (value.length() <= maxLimit);
	}

	/**
	 * Check an IP address: four dot-separated numbers of 0 to 255, e.g. "192.168.1.10"
	 */
	public boolean checkIP(String value)
	{
		if (!value.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
		{
			return false;
		}
		for (String part : value.split("\\."))
		{
			if (Integer.parseInt(part) > 255)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Check a MAC address: six colon-separated two-digit hexadecimal bytes, e.g. "00:1a:2b:3c:4d:5e"
	 */
	public boolean checkMACAddress(String value)
	{
		return value.matches("[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}");
	}

	/**
	 * Check a phone number: digits with an optional leading '+', within the string limits
	 */
	public boolean checkPhoneNumber(String value)
	{
		return value.matches("\\+?\\d*") && (value.length() >= minLimit) && (value.length() <= maxLimit);
	}

	/**
	 * Check a URL, host name or URI: only characters allowed in a URL (RFC 3986), within the
	 * string limits
	 */
	public boolean checkUrl(String value)
	{
		return value.matches("[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]*") && (value.length() >= minLimit) && (value.length() <= maxLimit);
	}

	/**
	 * Clone this object
	 * 
	 * @return [Object] cloned object
	 */
	@Override
	public Object clone()
	{
		try
		{
			WiSensysSetting clone = (WiSensysSetting) super.clone();
			// The data array is copied so edits to the clone's bytes do not reach the original.
			clone.iSettingData = (int[]) iSettingData.clone();
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage());
		}
	}

	/**
	 * Compare values of setting
	 * 
	 * @return [boolean] true if ID and data are the same, false when not
	 */
	public boolean compareValues(WiSensysSetting compared)
	{
		return (this.iSettingID == compared.iSettingID) && Arrays.equals(this.iSettingData, compared.iSettingData);
	}

	/**
	 * No setting is stored in steps other than the 10 second ones the I/O board panel handles by
	 * ID, so the value is used as it is.
	 * 
	 * @return [int] step size of the stored value, 0 for none
	 */
	public int getInterval()
	{
		return 0;
	}

	/**
	 * Get setting value in a readable form, e.g. for exports. The two passwords stay blank, as in
	 * the configuration panels.
	 */
	public String getReadableValue()
	{
		switch (iSettingID)
		{
		case WiSensysProtocol.WIS_BASE_SETTING_PASSWORD_READ_ONLY:
		case WiSensysProtocol.WIS_BASE_SETTING_PASSWORD_ADMINISTRATOR:
			return "";
		default:
			break;
		}

		switch (type)
		{
		case WiSensysProtocol.SETTING_TYPE_BOOLEAN:
			return getSettingBooleanData() ? "yes" : "no";
		case WiSensysProtocol.SETTING_TYPE_INT:
			return String.valueOf(getSettingIntData());
		case WiSensysProtocol.SETTING_TYPE_DEVICE_ADDRESS:
			DeviceAddress address = getSettingDeviceAddressData();
			return (address != null) ? address.toString() : "";
		case WiSensysProtocol.SETTING_TYPE_BYTE_ARRAY:
			StringBuilder hex = new StringBuilder();
			for (int value : iSettingData)
			{
				hex.append(HexString.dechex(value, 2));
			}
			return hex.toString();
		default:
			return getSettingStringData();
		}
	}

	public boolean getSettingBooleanData()
	{
		return (iSettingData.length > 0) && (iSettingData[0] != 0);
	}

	/**
	 * Get setting data
	 * 
	 * @return [int[]] byte-array with setting data; the live array
	 */
	public int[] getSettingData()
	{
		return iSettingData;
	}

	/**
	 * The address layout is [network ID, device type, device ID low byte, device ID high byte].
	 * Longer data is read from its first 4 bytes; returns null when there are fewer.
	 */
	public DeviceAddress getSettingDeviceAddressData()
	{
		if (iSettingData.length < 4)
		{
			return null;
		}
		return new DeviceAddress(iSettingData[0], iSettingData[1], iSettingData[2] + (iSettingData[3] << 8));
	}

	public String getSettingDescription()
	{
		return Translation.get("setting_description_" + key);
	}

	public int getSettingID()
	{
		return iSettingID;
	}

	/**
	 * Unsigned, little-endian over all bytes (at most 4)
	 */
	public int getSettingIntData()
	{
		int value = 0;
		for (int i = Math.min(iSettingData.length, 4) - 1; i >= 0; i--)
		{
			value = (value << 8) + iSettingData[i];
		}
		return value;
	}

	/**
	 * Formats the bytes as a dotted quad, e.g. "192.168.1.10"
	 */
	public String getSettingIPData()
	{
		StringBuilder ip = new StringBuilder();
		for (int i = 0; i < iSettingData.length; i++)
		{
			ip.append(i > 0 ? "." : "").append(iSettingData[i]);
		}
		return ip.toString();
	}

	public int getSettingLength()
	{
		return iSettingData.length;
	}

	/**
	 * Formats the bytes as colon-separated hexadecimal, e.g. "00:1a:2b:3c:4d:5e"
	 */
	public String getSettingMACAddressData()
	{
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < iSettingData.length; i++)
		{
			mac.append(i > 0 ? ":" : "").append(HexString.dechex(iSettingData[i], 2));
		}
		return mac.toString();
	}

	public String getSettingName()
	{
		return Translation.get("setting_name_" + key);
	}

	/**
	 * IP and MAC settings give their formatted address; any other setting gives its bytes as
	 * characters up to the first zero byte.
	 */
	public String getSettingStringData()
	{
		if (type == WiSensysProtocol.SETTING_TYPE_IP)
		{
			return getSettingIPData();
		}
		if (type == WiSensysProtocol.SETTING_TYPE_MAC_ADDRESS)
		{
			return getSettingMACAddressData();
		}

		StringBuilder string = new StringBuilder();
		for (int value : iSettingData)
		{
			if (value == 0)
			{
				break;
			}
			string.append((char) value);
		}
		return string.toString();
	}

	public int getSettingType()
	{
		return type;
	}

	/**
	 * The unique ID as shown to the user: a unique ID of the form "12.345.678" gets its MOD10
	 * check digit appended, as for sensors; any other text is given as it is.
	 */
	public String getSettingUniqueID()
	{
		String uid = getSettingStringData();
		String digits = uid.replace(".", "");

		if (!uid.matches("\\d+\\.\\d+\\.\\d+") || digits.length() != 8)
		{
			return uid;
		}

		// Even indexes count once, odd indexes are doubled (less 9 above 9).
		int sum = 0;
		for (int i = 0; i < digits.length(); i++)
		{
			int digit = digits.charAt(i) - '0';
			sum += (i % 2 == 0) ? digit : ((digit * 2 > 9) ? digit * 2 - 10 : digit * 2);
		}
		return uid + ((sum * 9) % 10);
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Sets a boolean value as 1 or 0 in the first byte
	 */
	public void setSettingData(boolean value)
	{
		if (iSettingData.length > 0)
		{
			iSettingData[0] = value ? 1 : 0;
		}
	}

	/**
	 * Sets an integer value little-endian into the current number of bytes
	 */
	public void setSettingData(int value)
	{
		for (int i = 0; i < iSettingData.length; i++)
		{
			iSettingData[i] = value & 0xFF;
			value = value >> 8;
		}
	}

	/**
	 * Set the setting data
	 * 
	 * @param [int[]] value byte-array with setting data; kept, not copied
	 */
	public void setSettingData(int[] value)
	{
		this.iSettingData = value;
	}

	/**
	 * Sets a string value: its characters followed by a terminating zero byte
	 */
	public void setSettingData(String value)
	{
		int[] data = new int[value.length() + 1];
		for (int i = 0; i < value.length(); i++)
		{
			data[i] = value.charAt(i);
		}
		this.iSettingData = data;
	}

	/**
	 * Sets a dotted quad such as "192.168.1.10" as 4 bytes; checkIP must accept it first
	 */
	public void setSettingIPData(String value)
	{
		String[] parts = value.split("\\.");
		int[] data = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			data[i] = Integer.parseInt(parts[i]);
		}
		this.iSettingData = data;
	}

	/**
	 * Sets a MAC address such as "00:1a:2b:3c:4d:5e" as 6 bytes; checkMACAddress must accept it
	 * first
	 */
	public void setSettingMACAddressData(String value)
	{
		String[] parts = value.split(":");
		int[] data = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			data[i] = HexString.hexdec(parts[i]);
		}
		this.iSettingData = data;
	}

	/**
	 * Get friendly / human readable setting name
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return getSettingName();
	}
}
