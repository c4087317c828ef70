/*
 * Defines one constant per numeric event id, each paired with a fixed English text, and resolves
 * an id to its constant by scanning all constants. The high byte of each id follows the category
 * comment above its block: for example, 0x04xx is file system and 0xA1xx is SD-card. String
 * conversion returns the description rather than the constant name. A lookup of an unknown id
 * returns null, so callers must handle a missing match.
 */
package nl.solvotra.wisensys.protocol;

/**
 * Wisensys event descriptions 
 */
public enum WiSensysEventDescription {
	
	/**
	 * Id 0 is a real constant, so a lookup of 0 returns WIS_EVENT_NONE rather than null.
	 */
	WIS_EVENT_NONE(0x0000, "None"),
 
	// General
	WIS_EVENT_UNHANDLED_COMMAND(0x0001, "Unhandled command"),
	WIS_EVENT_UNEXPECTED_MESSAGE(0x0002, "Unexpected message"),
	WIS_EVENT_MISSING_PARAMETER(0x0003, "Missing parameter"),
	WIS_EVENT_RETRIEVE_PARAMETER_ERROR(0x0004, "Retrieve parameter error"),
	
	// Tasks
	WIS_EVENT_MODULE_STARTED(0x0100, "Module started"),
	EVLOG_EVENT_MODULE_STOPPED(0x0101, "The module has terminated"),
	
	// Communications
	WIS_EVENT_TOO_MANY_RETRIES(0x0200, "Too many retries"),
	WIS_EVENT_TOO_MUCH_DATA(0x0201, "Too much data"),
	WIS_EVENT_COMMUNICATION_ERROR(0x0202, "Communication error"),
	
	// Database
	WIS_EVENT_DATABASE_ADD_ERROR(0x0300, "Database: Add error"),
	WIS_EVENT_DATABASE_REMOVE_ERROR(0x0301, "Database: Remove error"),
	WIS_EVENT_DATABASE_NOT_FOUND_ERROR(0x0302, "Database: Not found error"),
	WIS_EVENT_DATABASE_TOO_MANY_DEVICES(0x0303, "Database: Too many devices"),
	
	// File system
	WIS_EVENT_FILE_FREE_ERROR(0x0400, "File free error"),
	WIS_EVENT_FILE_CLOSE_ERROR(0x0401, "File close error"),
	WIS_EVENT_FILE_CREATE_ERROR(0x0402, "File create error"),
	WIS_EVENT_FILE_READ_ERROR(0x0403, "File read error"),
	WIS_EVENT_FILE_WRITE_ERROR(0x0404, "File write error"),
	WIS_EVENT_FILE_REMOVE_ERROR(0x0405, "File remove error"),
	WIS_EVENT_FILE_REMOVED(0x0406, "File removed"),
	
	// Devices
	WIS_EVENT_DEVICE_NORMAL_STARTUP(0x0500, "Normal startup"),
	WIS_EVENT_DEVICE_WATCHDOG_RESET(0x0501, "Watchdog reset"),
	
	// Clock
	WIS_EVENT_DEVICE_RTC_READ_ERROR(0x0600, "RTC read error"),
	
	// TCP/IP
	WIS_EVENT_TCPIP_APPLICATION_REGISTRATION_ERROR(0x0700, "Application registration error"),
	WIS_EVENT_TCPIP_APPLICATION_REGISTERED(0x0701, "Application registered"),
	WIS_EVENT_TCPIP_NO_DNS_SERVER(0x0702, "No DNS server setup"),
	WIS_EVENT_TCPIP_INVALID_IP_ADDRESS(0x0703, "Invalid IP address set"),
	WIS_EVENT_TCPIP_HOSTNAME_RESOLVE_ERROR(0x0704, "Hostname resolve error"),
	
	// Network
	WIS_EVENT_DEVICE_NETWORK_DISCONNECTED(0x0800, "Network disconnected"),
	WIS_EVENT_DEVICE_NETWORK_UP(0x0801, "Network up"),
	WIS_EVENT_DEVICE_NO_MAC_ADDRESS(0x0802, "No MAC address set"),
	EVLOG_EVENT_NWK_COULD_NOT_INIT_IF(0x0803, "Network init error"),
	
	// Modem
	WIS_EVENT_MDM_INIT_ERROR(0x0900, "Modem initialisation error"),
	
	// EVLOG_*
	WIS_EVLOG_EVENT_NO_UNIQUE_ID(0x0A00, "Base unique ID is not set"),
	
	// Memory
	WIS_EVENT_MEMORY_FULL(0x0B00, "Memory full"),
	
	// User
	WIS_EVENT_EVENT_LOG_CLEARED(0x8000, "Event log cleared"),
	
	// Data store
	WIS_EVENT_DATA_STORE_START_RETRIEVE_SENS(0xA000, "Start retrieve sensors"),
	WIS_EVENT_DATA_STORE_READY_RETRIEVE_SENS(0xA001, "Ready retrieve sensors"),
	
	// SD-Card
	WIS_EVENT_SD_CARD_NOT_INITIALISED(0xA100, "SD-card not initialised"),
	WIS_EVENT_SD_CARD_INITIALISED(0xA101, "Card initialised"),
	WIS_EVENT_SD_CARD_FORMATTED(0xA102, "SD-card formatted"),
	WIS_EVENT_SD_CARD_FULL_ERROR(0xA103, "SD-card full"),
	WIS_EVENT_SD_CARD_REMOVED(0xA104, "SD-card removed"),
	WIS_EVENT_SD_CARD_INIT_ERROR(0xA105, "SD-card initialisation error"),
	WIS_EVENT_SD_CARD_EJECTED(0xA106, "SD-card ejected"),
	WIS_EVENT_SD_CARD_CLEARED(0xA107, "SD-card cleared"),
	WIS_EVENT_SD_CARD_FORMAT_ERROR(0xA108, "SD-card format error"),
	EVLOG_EVENT_SDCARD_HARDWARE_RESET(0xA109, "SD-card was reset by a hardware reset"),
	EVLOG_EVENT_SDCARD_RESET_FAILED(0xA10A, "Hardware reset of the SD-card has failed"),
	EVLOG_EVENT_SDCARD_OLD_FILE_REMOVED(0xA10B, "Old file removed"),

	// GPRS
	WIS_EVENT_GPRS_APN_NOTSET(0xA200, "APN not set"),
	WIS_EVENT_GPRS_NETWORK_PROBLEMS(0xA201, "Network problems"),
	WIS_EVENT_GPRS_MODEM_PROBLEMS(0xA202, "Modem problems"),
	WIS_EVENT_GPRS_NO_CIMCARD_INSERTED(0xA203, "No SIM card inserted"),
	WIS_EVENT_GPRS_INVALID_PIN(0xA204, "Invalid PIN (must be not set or 0000)"),
	WIS_EVENT_GPRS_PUK_REQUIRED(0xA205, "SIM card blocked, PUK required"),
	WIS_EVENT_GPRS_REGISTRATION_DENIED(0xA206, "Network registration denied"),
	WIS_EVENT_GPRS_ROAMING_NOT_ALLOWED(0xA207, "Roaming not allowed"),
	WIS_EVENT_GPRS_WRONG_SIM_CARD(0xA208, "Wrong SIM, roaming not enabled for this card"),

	// HTTP
	WIS_EVENT_HTTP_LOGIN_INFO_NOT_SET(0xA300, "GPRS login data not set"),
	WIS_EVENT_HTTP_INVALID_URI(0xA301, "Invalid URI"),
	WIS_EVENT_HTTP_NO_SERVER_RESPONSE(0xA302, "No server response"),
	WIS_EVENT_HTTP_PAGE_ERROR(0xA303, "Page error"),
	WIS_EVENT_HTTP_SERVER_CONNECT_ERROR(0xA304, "Error connecting to server"),
	EVLOG_EVENT_HTTP_PAGEMNGR_INIT_ERROR(0xA305, "Flash initialisation error"),
	EVLOG_EVENT_HTTP_FLASH_ERASED(0xA306, "Flash erased"),
	EVLOG_EVENT_HTTP_FLASH_ERASE_FAILED(0xA307, "Flash erase error"),
	EVLOG_EVENT_HTTP_FLASH_PAGE_ERROR(0xA308, "Flash page error"),

	// Settings
	WIS_EVENT_GENERAL_CHECKSUM_1_COPY(0xA400, "Checksum error 1st copy"),
	WIS_EVENT_GENERAL_CHECKSUM_2_COPY(0xA401, "Checksum error 2nd copy"),
	WIS_EVENT_GENERAL_SETTINGS_VERSION_MISMATCH(0xA402, "Settings version mismatch"),
	WIS_EVENT_GENERAL_LOADED_SUCCESSFULLY(0xA403, "Loaded successfully"),

	/**
	 * These two ids carry the device block's high byte 0x05, following 0x0500 and 0x0501, even
	 * though they are declared after the settings block. The lookup scans every constant, so
	 * declaration order does not change which id is found.
	 */
	EVLOG_EVENT_EXTENDER_ADDRESS_SET(0x502, "The extender address, default gateway and rootbase was set"),
	EVLOG_EVENT_EXTENDER_ADDRESS_RESET(0x503, "The extender address, default gateway and rootbase was reset"),
	
	// Dial in
	WIS_EVENT_DIALIN_NO_PHONENUMBER_SET(0xA500, "No phone number set"),
	
	// Base application
	WIS_EVENT_BASEAIRAPP_DUPLICATE_ADDRESS(0xA600, "Duplicate address detected"),

	// OAMP server
	WIS_EVENT_OAMPSERVER_NO_CONNECT_ADDRESS(0xA700, "OAMP server connect to address not set"), 
	WIS_EVENT_OAMPSERVER_TCP_PORT_NOT_SET(0xA701, "OAMP server's tcp port not set"),
	/**
	 * The lone semicolon ends the constant list, so a new constant can be added above it with a
	 * trailing comma without touching this line.
	 */
	;
	
	/**
	 * The id is the key used by getEventDescription and must stay unique. The scan returns the
	 * first constant whose id matches, so a later duplicate would never be found.
	 */
	public final int id;
	/**
	 * Fixed English text returned by toString; nothing in this class passes it through
	 * translation.
	 */
	public final String description;
	
	private WiSensysEventDescription(int id, String description) {
		this.id = id;
		this.description = description;
	}
	
	/**
	 * Retrieves a event enum by the event id, or null if the id is unknown
	 */
	public static WiSensysEventDescription getEventDescription(int eventID) {
		// Stays null when no constant matches, so an id such as 0x0C00 yields null.
		WiSensysEventDescription result = null;
		// values() builds a new array on each call, so each lookup costs an array copy plus a
		// linear scan. The loop variable reuses the enum's name, which shadows the type inside the
		// loop body.
		for (WiSensysEventDescription WiSensysEventDescription : WiSensysEventDescription.values()) {
			if (WiSensysEventDescription.id == eventID) {
				result = WiSensysEventDescription;
				// Stops at the first match; with unique ids this is also the only match.
				break;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		// String concatenation and anything else that calls toString shows the English text.
		// name() still gives the constant name, e.g. WIS_EVENT_MEMORY_FULL for id 0x0B00.
		return description;
	}
	
}
