package nl.solvotra.wisensys.sensorgraph;

/**
 * The origin of a device event. This enum is package-private. Codes run from 0x00 to 0x24 without
 * gaps, then 0x26. No constant has 0x25.
 */
enum WiSensysSource {
    /**
     * Source I/O Board Data Store.
     */
    WIS_SOURCE_IOBOARD_DATASTORE(0x00, "I/O Board Datastore"),
    /**
     * General event log.
     */
    WIS_SOURCE_EVENT_LOG(0x01, "General EventLog"),
    /**
     * I/O Board SDCard.
     */
    WIS_SOURCE_IOBOARD_SD_CARD(0x02, "I/O Board SD-Card"),
    /**
     * General device.
     */
    WIS_SOURCE_GENERAL_DEVICE(0x03, "General Device"),
    /**
     * I/O Board Analog Output.
     */
    WIS_SOURCE_IOBOARD_ANALOGOUTPUT(0x04, "I/O Board Analogue Output"),
    /**
     * I/O Board ATAL.
     */
    WIS_SOURCE_IOBOARD_ATAL(0x05, "I/O Board ATAL"),
    /**
     * I/O Board Basehandler.
     */
    WIS_SOURCE_IOBOARD_BASEHANDLER(0x06, "I/O Board Basehandler"),
    /**
     * I/O Board Application.
     */
    WIS_SOURCE_IOBOARD_APPLICATION(0x07, "I/O Board Application"),
    /**
     * I/O Board Modbus.
     */
    WIS_SOURCE_IOBOARD_MODBUS(0x08, "I/O Board Modbus"),
    /**
     * I/O Board Externalhandler.
     */
    WIS_SOURCE_IOBOARD_EXTERNALHANDLER(0x09, "I/O Board Externalhandler"),
    /**
     * Timer.
     */
    WIS_SOURCE_GENERAL_TIMER(0x0A, "General Timer"),
    /**
     * Watchdog.
     */
    WIS_SOURCE_GENERAL_WATCHDOG(0x0B, "General Watchdog"),
    /**
     * I/O Board HTTP Sendtask.
     */
    WIS_SOURCE_IOBOARD_HTTP_SENDTASK(0x0C, "I/O Board HTTP Send Task"),
    /**
     * I/O Board HTTP Sensortask.
     */
    WIS_SOURCE_IOBOARD_HTTP_SENSORTASK(0x0D, "I/O Board HTTP Sensor Task"),
    /**
     * I/O Board GPRS functionality.
     */
    WIS_SOURCE_IOBOARD_GPRS(0x0E, "I/O Board GPRS"),
    /**
     * I/O Board DataTaker.
     */
    WIS_SOURCE_IOBOARD_DATA_TAKER(0x0F, "I/O Board DataTaker"),
    /**
     * Settings.
     */
    WIS_SOURCE_GENERAL_SETTINGS(0x10, "General Settings"),
    /**
     * Base Synchronizing task.
     */
    WIS_SOURCE_BASE_SYNC_TASK(0x11, "Base Sync Task"),
    /**
     * Base Pair task.
     */
    WIS_SOURCE_BASE_PAIR_TASK(0x12, "Base Pair Task"),
    /**
     * Base Out of Range task.
     */
    WIS_SOURCE_BASE_OUT_OF_RANGE_TASK(0x13, "Base Out-Of-Range Task"),
    /**
     * Base Radiohandler RX.
     */
    WIS_SOURCE_BASE_RADIOHANDLER(0x14, "Base Radio Handler RX"),
    /**
     * Base Externalhandler.
     */
    WIS_SOURCE_BASE_EXTERNALHANDLER(0x15, "Base External Handler"),
    /**
     * I/O Board TCP/IP - WHOTCP.
     */
    WIS_SOURCE_IOBOARD_TCPIP_WHOTCP(0x16, "I/O Board TCP/IP Backend"),
    /**
     * I/O Board TCP/IP - TCPIP Task.
     */
    WIS_SOURCE_IOBOARD_TCPIP_TASK(0x17, "I/O Board TCP/IP Task"),
    /**
     * I/O Board External TX Handler.
     */
    WIS_SOURCE_IOBOARD_EXTERNAL_TX_HANDLER(0x18, "I/O Board External TX Handler"),
    /**
     * I/O Board Debug Handler.
     */
    WIS_SOURCE_IOBOARD_DEBUG_HANDLE(0x19, "I/O Board Debug Handler"),
    /**
     * I/O Board Dialin Application.
     */
    WIS_SOURCE_IOBOARD_DIALINAPP(0x1A, "I/O Board Dial-in application"),
    /**
     * I/O Board Power Off Task.
     */
    WIS_SOURCE_IOBOARD_POWER_OFF(0x1B, "I/O Board Power-off Task"),
    /**
     * Source Network Routing.
     */
    WIS_SOURCE_BASE_NETWORK_ROUTING(0x1C, "Base Network Routing"),
    /**
     * Source Child Device Manager.
     */
    WIS_SOURCE_BASE_CHILD_DEV_MAN(0x1D, "Base Child Device Manager"),
    /**
     * Source Network Layer.
     */
    WIS_SOURCE_BASE_NETWORK_LAYER(0x1E, "Base Network Layer"),
    /**
     * Source Sensor Attach Task.
     */
    WIS_SOURCE_BASE_SENSATTACH_TASK(0x1F, "Base Sensor Attach Task"),
    /**
     * Source Sensor Update Task.
     */
    WIS_SOURCE_BASE_SENSUPDATE_TASK(0x20, "Base Sensor Update Task"),
    /**
     * Source Radio Handler TX.
     */
    WIS_SOURCE_BASE_RADIO_HANDLER_TX(0x21, "Base Radio-Handler TX"),
    /**
     * Source Vomar message.
     */
    WIS_SOURCE_IOBOARD_VOMAR(0x22, "I/O Board Vomar"),
    /**
     * Source Air application.
     */
    WIS_SOURCE_BASE_AIRAPPLICATION(0x23, "Base Air-application"),
    /**
     * I/O Board HTTP General.
     */
    WISP_SOURCEID_IOBOARD_HTTP_GENERAL(0x24, "I/O Board HTTP General"),
    /**
     * I/O Board OAMP Server.
     */
    WISP_SOURCEID_IOBOARD_OAMPSERVER(0x26, "I/O OAMP Server");

    /**
     * Codes must stay unique, because getSource returns the first constant in declaration order
     * whose code matches.
     */
    public final int source;
    /**
     * A fixed English label that is never translated, unlike the severity labels.
     */
    public final String description;

    WiSensysSource(int source, String description) {
        this.source = source;
        this.description = description;
    }

    /**
     * A linear search over all constants. It returns null for a code with no constant, such as
     * 0x25 or anything above 0x26, so callers must check before using the result.
     */
    public static WiSensysSource getSource(int sourceInt) {
        WiSensysSource ret = null;
        for (WiSensysSource source : values()) {
            if (source.source == sourceInt) {
                ret = source;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the English label, so 0x11 shows as "Base Sync Task".
     */
    @Override
    public String toString() {
        return description;
    }
}
