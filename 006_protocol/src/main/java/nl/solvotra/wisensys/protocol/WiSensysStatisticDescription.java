/*
 * Maps numeric statistic identifiers to readable labels. Each constant pairs a fixed int id with a
 * text label, and getDescription turns a raw id into its constant by scanning values() for the
 * first equal id. toString is overridden to return the label instead of the constant name, so
 * printing a constant or concatenating it into a string shows the label. The ids are laid out in
 * blocks by their high bits, with one sub-block per component, and the existing section comments
 * name each block. Lookup keeps no state of its own and needs no set-up call, because Java builds
 * the enum constants before first use.
 */
package nl.solvotra.wisensys.protocol;

/**
 * Declaration order differs from numeric order in places, for example 0xFB10 is declared after
 * 0xFBF2. ordinal(), compareTo() and the order of values() follow declaration order, not id order.
 * Any code that sorts or ranges over statistics by number must sort on id itself.
 */
public enum WiSensysStatisticDescription {
    /**
     * Its id of -1 lies below every other id, which run from 0xF000 at the first RAD entry up to
     * 0xFFE5 at the last DLE entry. getDescription(-1) is the only lookup that returns this
     * constant, because every other unmatched id gives null. A 16-bit 0xFFFF that is sign-extended
     * to -1 before lookup therefore lands here and not on null.
     */
    UNKNOWN(-1, ""),
    // RAD
    WIS_STAT_IEI_RAD_PACKET_OK(0xF000, "RAD - Packets OK"),
    WIS_STAT_IEI_RAD_PACKET_INVAL_CRC(0xF001, "RAD - Packets Invalid CRC"),
    WIS_STAT_IEI_RAD_PACKET_INVAL_LEN(0xF002, "RAD - Packets Invalid Length"),
    WIS_STAT_IEI_RAD_PACKET_WRONG_ADDR(0xF003, "RAD - Packets Wrong Address"),
    WIS_STAT_IEI_RAD_PACKET_INVAL_STRONG_CRC(0xF004, "RAD - Packets Invalid Strong CRC"),
    WIS_STAT_IEI_RAD_SERIAL_TX_QUEUE_FULL(0xF005, "RAD - Serial TX Queue Full"),
    WIS_STAT_IEI_RAD_SWITCH_TO_RX_ERROR(0xF006, "RAD - Switch to RX errors"),
    WIS_STAT_IEI_RAD_SWITCH_TO_TX_ERROR(0xF007, "RAD - Switch to TX errors"),
    WIS_STAT_IEI_RAD_IGNORED_MESSAGES(0xF008, "RAD - Ignored messages"),
    WIS_STAT_IEI_RAD_FREE_STACK(0xF009, "RAD - Free stack space"),
    /**
     * Hex digits are case-insensitive in Java, so 0xF00a is the same value as 0xF00A, which is
     * 61450 (61440 + 10). The lower-case spelling used here and in later blocks has no effect on
     * lookup.
     */
    WIS_STAT_IEI_RAD_MSG_SIZE_ERR(0xF00a, "RAD - Message size errors"),
    WIS_STAT_IEI_RAD_TX_PASS_FAILED(0xF00b, "RAD - Failed to pass for TX"),
    // Base board
    // SYNC
    WIS_STAT_IEI_BASE_SYNC_SENSREC_NOTFOUND(0xF200, "SYNC - Sensor record not found"),
    WIS_STAT_IEI_BASE_SYNC_SENSSET_NOTCHANGED(0xF201, "SYNC - Sensor data not changed"),
    WIS_STAT_IEI_BASE_SYNC_SENSSET_RETRIEVE_ERR(0xF202, "SYNC - Data retrieve error"),
    WIS_STAT_IEI_BASE_SYNC_SENSMSG_SEND_ATTEMPT(0xF203, "SYNC - Settings send attempt"),
    WIS_STAT_IEI_BASE_SYNC_SENSMSG_SEND_SUCCESS(0xF204, "SYNC - Settings send success"),
    WIS_STAT_IEI_BASE_SYNC_SENSMSG_SEND_ERR(0xF205, "SYNC - Settings send error"),
    WIS_STAT_IEI_BASE_SYNC_SENSORS_LOST(0xF206, "SYNC - Sensors lost"),
    WIS_STAT_IEI_BASE_SYNC_LOCK_FAILED_DATA(0xF207, "SYNC - No. DATA lock failures"),
    WIS_STAT_IEI_BASE_SYNC_LOCK_FAILED_LOOKUP(0xF208, "SYNC - No. LOOKUP lock failures"),
    WIS_STAT_IEI_BASE_SYNC_SAME_SEQUENCE(0xF209, "SYNC - Same datalink sequence"),
    WIS_STAT_IEI_BASE_SYNC_SAMESEQ_DIFMSG(0xF20A, "SYNC - Same datalink, different msgs."),
    /**
     * The SYNC ids jump here from 0xF20A to 0xF225, so an id such as 0xF210 lies inside the
     * block's range but has no constant, and getDescription returns null for it.
     */
    WIS_STAT_IEI_BASE_SYNC_REFRESH_SUCCESSFUL(0xF225, "SYNC - No. of successfully refreshed sensors"),
    WIS_STAT_IEI_BASE_SYNC_REFRESH_UPDATED(0xF226, "SYNC - No. of settings refreshed indications"),
    // CONNMNGR
    WIS_STAT_IEI_BASE_CONN_NOOFCONNECTIONS(0xF240, "CONNMNGR - Active connections"),
    WIS_STAT_IEI_BASE_CONN_NOOFTIMEOUTS(0xF241, "CONNMNGR - No. of timeouts"),
    // BASE APPLICATION
    WIS_STAT_IEI_BASE_APP_FORWARD_COPY_ERR(0xF260, "BASE APP - Forward copy error"),
    WIS_STAT_IEI_BASE_APP_FORWARD_PASS_ERR(0xF261, "BASE APP - Forward pass error"),
    WIS_STAT_IEI_BASE_APP_FILTERED_MOBILE_MSGS(0xF262, "BASE APP - Filtered mobile msgs"),
    WIS_STAT_IEI_BASE_APP_EXTENDER_RECONNECT(0xF263, "BASE APP - No. of times a reconnect request is send"),
    // NWKR
    WIS_STAT_IEI_BASE_NWKR_LOCAL_PASS_ERR(0xF280, "NWKR - Local pass error"),
    WIS_STAT_IEI_BASE_NWKR_SENSOR_DEVICES(0xF281, "NWKR - Sensor devices in route"),
    WIS_STAT_IEI_BASE_NWKR_BASEDEV_DEVICES(0xF282, "NWKR - Base type devices in route"),
    WIS_STAT_IEI_BASE_NWKR_DEVICE_NOT_FOUND(0xF283, "NWKR - Device not found"),
    WIS_STAT_IEI_BASE_NWKR_INVALID_ROUTE(0xF284, "NWKR - Route invalid"),
    WIS_STAT_IEI_BASE_NWKR_ROUTE_TO_CHILD(0xF285, "NWKR - Route to child"),
    WIS_STAT_IEI_BASE_NWKR_ROUTE_ATTEMPT(0xF286, "NWKR - Route attempts"),
    WIS_STAT_IEI_BASE_NWKR_ROUTE_FAILURE(0xF287, "NWKR - Failed internally"),
    WIS_STAT_IEI_BASE_NWKR_STRIP_FAILURE(0xF288, "NWKR - Strip NKW layer failed"),
    WIS_STAT_IEI_BASE_NWKR_RADIO_PASS_ERR(0xF289, "NWKR - Error pass radio"),
    WIS_STAT_IEI_BASE_NWKR_ROUTED_GATEWAY(0xF28A, "NWKR - Routed gateway"),
    WIS_STAT_IEI_BASE_NWKR_ROUTED_CHILD(0xF28B, "NWKR - Routed child"),
    WIS_STAT_IEI_BASE_NWKR_INVALID_SENSOR(0xF28C, "NWKR - Invalid sensor"),
    WIS_STAT_IEI_BASE_NWKR_NWKLAY_PASS_ERR(0xF28D, "NWKR - Error passing routed msg"),
    WIS_STAT_IEI_BASE_NWKR_NO_ROUTE(0xF28E, "NWKR - No route to device"),
    WIS_STAT_IEI_BASE_NWKR_LOCK_FAILED(0xF28F, "NWKR - No. lock failures"),
    // NWKR SEC
    WIS_STAT_IEI_BASE_NWKR_SEC_LOCK_FAILED(0xF2A0, "NWKR Sec - Lock failures"),
    WIS_STAT_IEI_BASE_NWKR_SEC_TOTAL_MSGS(0xF2A1, "NWKR Sec - Number of msgs."),
    WIS_STAT_IEI_BASE_NWKR_SEC_FAILED_MSGS(0xF2A2, "NWKR Sec - Failed msgs."),
    WIS_STAT_IEI_BASE_NWKR_SEC_TX_ATTEMPTS(0xF2A3, "NWKR Sec - TX attempts"),
    WIS_STAT_IEI_BASE_NWKR_SEC_RX_RESP(0xF2A4, "NWKR Sec - RX response"),
    WIS_STAT_IEI_BASE_NWKR_SEC_VALID_RESP(0xF2A5, "NWKR Sec - Valid response"),
    WIS_STAT_IEI_BASE_NWKR_SEC_INVAL_RESP(0xF2A6, "NWKR Sec - Invalid response"),
    WIS_STAT_IEI_BASE_NWKR_SEC_PAUSE_RX(0xF2A7, "NWKR Sec - Receive pause"),
    WIS_STAT_IEI_BASE_NWKR_SEC_RESUME_RX(0xF2A8, "NWKR Sec - Receive resume"),
    // RADIO HANDLER
    WIS_STAT_IEI_BASE_RADIO_CURRENT_STATE(0xF2C0, "RADIOH - Current state"),
    WIS_STAT_IEI_BASE_RADIO_SWITCH_ERRORS(0xF2C1, "RADIOH - State switch errors"),
    WIS_STAT_IEI_BASE_RADIOH_SENSOR_RX_PAUSED(0xF2C2, "RADIOH - Sensor RX paused"),
    WIS_STAT_IEI_BASE_RADIOH_SENSOR_RX_RESUMED(0xF2C3, "RADIOH - Sensor RX resumed"),
    /**
     * The retry-queue entries run contiguously from 0xF2D0 to 0xF2D7 and share the "RADIOH - Retry
     * Queue" label prefix.
     */
    WIS_STAT_IEI_BASE_RADIOH_RTRQ_ADD_QUEUE(0xF2D0, "RADIOH - Retry Queue added msgs"),
    WIS_STAT_IEI_BASE_RADIOH_RTRQ_ADD_ERROR(0xF2D1, "RADIOH - Retry Queue add errors"),
    WIS_STAT_IEI_BASE_RADIOH_RTRQ_RETRY_MSG(0xF2D2, "RADIOH - Retry Queue messages retried"),
    WIS_STAT_IEI_BASE_RADIOH_RTRQ_MSG_SUCCESS(0xF2D3, "RADIOH - Retry Queue messages success"),
    WIS_STAT_IEI_BASE_RADIOH_RTRQ_MSG_FAILED(0xF2D4, "RADIOH - Retry Queue messages failed"),
    WIS_STAT_IEI_BASE_RADIOH_RTRQ_RETRIES_SENT(0xF2D5, "RADIOH - Retry Queue retries sent"),
    WIS_STAT_IEI_BASE_RADIOH_RTRQ_INVALID_ACKS(0xF2D6, "RADIOH - Retry Queue invalid ACKs"),
    WIS_STAT_IEI_BASE_RADIOH_RTRQ_RX_ACKS(0xF2D7, "RADIOH - Retry Queue received ACKs"),
    // ATTACH
    WIS_STAT_IEI_BASE_ATTACH_ATTEMPTS_STARTED(0xF300, "ATTACH - Sensor attach attempts"),
    WIS_STAT_IEI_BASE_ATTACH_SUCCESS(0xF301, "ATTACH - Sensor attach success"),
    WIS_STAT_IEI_BASE_ATTACH_FAILED(0xF302, "ATTACH - Sensor attach failed"),
    WIS_STAT_IEI_BASE_ATTACH_LOCK_FAILED(0xF303, "ATTACH - No. of times we could not lock the semaphore for attaching a sensor"),
    // DATA TABLE
    WIS_STAT_IEI_BASE_DATATAB_STORE_ATTEMPT(0xF340, "DATATAB - Page store attempt"),
    WIS_STAT_IEI_BASE_DATATAB_STORE_SUCCESS(0xF341, "DATATAB - Page store success"),
    WIS_STAT_IEI_BASE_DATATAB_STORE_ERROR(0xF342, "DATATAB - Pages store error"),
    WIS_STAT_IEI_BASE_DATATAB_DEVICE_MOVES(0xF343, "DATATAB - Devices moved"),
    WIS_STAT_IEI_BASE_DATATAB_PAGES_AVAIL(0xF344, "DATATAB - Pages available"),
    WIS_STAT_IEI_BASE_DATATAB_PAGES_FREE(0xF345, "DATATAB - Pages free"),
    WIS_STAT_IEI_BASE_DATATAB_PAGES_ALLOCATED(0xF346, "DATATAB - Pages allocated"),
    WIS_STAT_IEI_BASE_DATATAB_PAGES_DESTROYED(0xF347, "DATATAB - Pages destroyed"),
    WIS_STAT_IEI_BASE_DATATAB_READ_FAULTS(0xF348, "DATATAB - Read faults"),
    // CHILD DEVICE MANAGER
    WIS_STAT_IEI_BASE_CDEVM_LOCK_FAILED(0xF380, "CDEVM - No. lock failures"),
    WIS_STAT_IEI_BASE_CDEVM_SAME_SEQUENCE(0xF381, "CDEVM - Same datalink sequence"),
    WIS_STAT_IEI_BASE_CDEVM_SAMESEQ_DIFMSG(0xF382, "CDEVM - Same datalink seq. different msg"),
    WIS_STAT_IEI_BASE_CDEVM_SET_EXTENDER_ADDR(0xF383, "CDEVM - No. of times a set extender address request is send"),
    WIS_STAT_IEI_BASE_CDEVM_RESET_EXTENDER_ADDR(0xF384, "CDEVM - No. of times a reset extender address request is send"),
    // RSSI UPDATE
    WIS_STAT_IEI_BASE_RSSI_UPDATE_STARTED(0xF3C0, "RSSI UPD - No. of updates started"),
    WIS_STAT_IEI_BASE_RSSI_UPDATE_SUCCESS(0xF3C1, "RSSI UPD - Successfull updates"),
    WIS_STAT_IEI_BASE_RSSI_UPDATE_FAILED(0xF3C2, "RSSI UPD - Failed updates"),
    WIS_STAT_IEI_BASE_RSSI_UPDMSGS_RECEIVED(0xF3C3, "RSSI UPD - Update msgs. received"),
    WIS_STAT_IEI_BASE_RSSI_UPDMSGS_PROCESSED(0xF3C4, "RSSI UPD - Update msgs. processed"),
    WIS_STAT_IEI_BASE_RSSI_UPDMSGS_FAILED(0xF3C5, "RSSI UPD - Update msgs. failed"),
    // I/O board
    WIS_STAT_IEI_IO_ATAL_MSGSRECEIVED(0xF400, "ATAL - Messages Received"),
    WIS_STAT_IEI_IO_ATAL_MSGSHANDLED(0xF401, "ATAL - Messages Handled"),
    WIS_STAT_IEI_IO_ATAL_SENSORFOUND(0xF402, "ATAL - Sensors Found"),
    WIS_STAT_IEI_IO_DATAS_NOOFSENSORS(0xF440, "DataS - Number Of Sensors"),
    WIS_STAT_IEI_IO_MODBUS_MSGRECEIVED(0xF480, "Modbus - Messages received"),
    WIS_STAT_IEI_IO_MODBUS_VALID_REQ(0xF481, "Modbus - Valid requests"),
    WIS_STAT_IEI_IO_MODBUS_INVALID_REQ(0xF482, "Modbus - Invalid requests"),
    WIS_STAT_IEI_IO_MODBUS_INVALID_REQDATA(0xF483, "Modbus - Invalid Request data"),
    /**
     * The HTTP entries run contiguously from 0xF4C0 to 0xF4CE (15 ids), the longest single
     * sub-block in the I/O section.
     */
    WIS_STAT_IEI_IO_HTTP_RESP_BUFFER_FULL(0xF4C0, "HTTP - Response buffer full"),
    WIS_STAT_IEI_IO_HTTP_POST_BUFFER_FULL(0xF4C1, "HTTP - Post buffer full"),
    WIS_STAT_IEI_IO_HTTP_PROCESSED_DATA_MSGS(0xF4C2, "HTTP - Processed messages"),
    WIS_STAT_IEI_IO_HTTP_FLUSHED_MSGS(0xF4C3, "HTTP - Flushed messages"),
    WIS_STAT_IEI_IO_HTTP_UNHANDLED_SENS_TYPES(0xF4C4, "HTTP - Unhandled sensor types"),
    WIS_STAT_IEI_IO_HTTP_TX_ATTEMPTS(0xF4C5, "HTTP - Data page transmit attempt"),
    WIS_STAT_IEI_IO_HTTP_TX_SUCCESS(0xF4C6, "HTTP - Data page transmit success"),
    WIS_STAT_IEI_IO_HTTP_TX_FAILURE(0xF4C7, "HTTP - Data page transmit failure"),
    WIS_STAT_IEI_IO_HTTP_DATA_PAGES_ACCEPTED(0xF4C8, "HTTP - Data pages accepted"),
    WIS_STAT_IEI_IO_HTTP_DATA_PAGES_REJECTED(0xF4C9, "HTTP - Data pages rejected"),
    WIS_STAT_IEI_IO_HTTP_DATAPAGE_PAGE_FLUSHED(0xF4CA, "HTTP - Data pages flushed"),
    WIS_STAT_IEI_IO_HTTP_SERIAL_PAGE_READ(0xF4CB, "HTTP - Serial data pages read"),
    WIS_STAT_IEI_IO_HTTP_SERIAL_PAGE_READ_ERR(0xF4CC, "HTTP - Serial data page read errors"),
    WIS_STAT_IEI_IO_HTTP_SERIAL_PAGE_WRITE(0xF4CD, "HTTP - Serial data pages written"),
    WIS_STAT_IEI_IO_HTTP_SERIAL_PAGE_DONE(0xF4CE, "HTTP - Serial data pages done"),
    WIS_STAT_IEI_IO_APP_CURRENTSTATE(0xF500, "APP - Current state"),
    WIS_STAT_IEI_IO_DATA_TAKER_MSGSRECEIVED(0xF540, "DataTaker - Messages received"),
    WIS_STAT_IEI_IO_DATA_TAKER_MSGSHANDLED(0xF541, "DataTaker - Messages Handled"),
    WIS_STAT_IEI_IO_DATA_TAKER_SENSORFOUND(0xF542, "DataTaker - Sensors found"),
    /**
     * GPRS ids run 0xF580 to 0xF588, and the two MODEM entries that follow fill 0xF589 and 0xF58A.
     */
    WIS_STAT_IEI_IO_GPRS_SWRESET(0xF580, "GPRS - Software reset"),
    WIS_STAT_IEI_IO_GPRS_HWRESET(0xF581, "GPRS - Hardware reset"),
    WIS_STAT_IEI_IO_GPRS_LAST_SUCCESS_STEP(0xF582, "GPRS - Last successful connect step"),
    WIS_STAT_IEI_IO_GPRS_MODEM_RSSI(0xF583, "GPRS - Received Signal Strength"),
    WIS_STAT_IEI_IO_GPRS_MODEM_BER(0xF584, "GPRS - Bit Error Rate"),
    WIS_STAT_IEI_IO_GPRS_MODEM_ADC_0(0xF585, "GPRS - ADC 0"),
    WIS_STAT_IEI_IO_GPRS_MODEM_ADC_1(0xF586, "GPRS - ADC 1"),
    WIS_STAT_IEI_IO_GPRS_MODEM_ADC_2(0xF587, "GPRS - ADC 2"),
    WIS_STAT_IEI_IO_GPRS_MODEM_ADC_3(0xF588, "GPRS - ADC 3"),
    /**
     * Here 0xF58A is declared before 0xF589. Lookup is unaffected because getDescription compares
     * every entry's id, but values() and ordinal() list this entry first.
     */
    WIS_STAT_IEI_IO_MODEM_LASTTX_BER(0xF58A, "MODEM - Last tx rssi value"),
    WIS_STAT_IEI_IO_MODEM_LASTTX_RSSI(0xF589, "MODEM - Last tx rssi value"),
    /**
     * The SDCard entries mix constants with and without an IO prefix, yet their ids stay
     * contiguous from 0xF5C0 to 0xF5CF.
     */
    WIS_STAT_IEI_SD_READ_FILE_DATA_REQ(0xF5C0, "SDCard - Read requests"),
    WIS_STAT_IEI_SD_TX_FILE_DATA_RESP(0xF5C1, "SDCard - Read responses"),
    WIS_STAT_IEI_SD_EOF_EOF(0xF5C2, "SDCard - EOF Reads"),
    WIS_STAT_IEI_SD_FILE_READ_ERRORS(0xF5C3, "SDCard - Read errors"),
    WIS_STAT_IEI_SD_FILE_SEEK_ERRORS(0xF5C4, "SDCard - File seek errors"),
    WIS_STAT_IEI_SD_RX_SENSOR_DATA(0xF5C5, "SDCard - RX Sensor data"),
    WIS_STAT_IEI_SD_NO_OF_DATA_LOGS(0xF5C6, "SDCard - Lines logged"),
    WIS_STAT_IEI_IO_SDCARD_UNHANDLED_SENSTYPE(0xF5C7, "SDCard - Unhandled sensor types"),
    WIS_STAT_IEI_IO_SDCARD_FILE_WRITE_ERROR(0xF5C8, "SDCard - File write errors"),
    WIS_STAT_IEI_IO_SDCARD_DISK_FULL_ERROR(0xF5C9, "SDCard - Disk full errors"),
    /**
     * 0xF5Ca equals 0xF5CA, which is 62922 (62912 + 10). The following entries 0xF5Cb to 0xF5Cf
     * likewise continue the sequence one by one up to 0xF5CF.
     */
    WIS_STAT_IEI_IO_SDCARD_RESET_ATTEMPTS(0xF5Ca, "SDCard - Number of times software tries to reset"),
    WIS_STAT_IEI_IO_SDCARD_HWRESETS(0xF5Cb, "SDCard - Number of hardware resets"),
    WIS_STAT_IEI_IO_SDCARD_FILESYSTEM(0xF5Cc, "SDCard - Mounted file system"),
    WIS_STAT_IEI_IO_SDCARD_STREAM_STARTED(0xF5Cd, "SDCard - Streaming started"),
    WIS_STAT_IEI_IO_SDCARD_STREAM_COMPLETED(0xF5Ce, "SDCard - Streaming completed"),
    WIS_STAT_IEI_IO_SDCARD_STREAM_FAILED(0xF5Cf, "SDCard - Streaming failed"),
    //OAMP TCP/IP Client
    WIS_STAT_IEI_IO_OAMPSERVER_CALL_ATTEMPS(0xF760, "Number of connections attemps made by the OAMP server"),
    WIS_STAT_IEI_IO_OAMPSERVER_CONNECT_ESTABLISH(0xF762, "Number of estaqblished connections made by the OAMP server"),
    WIS_STAT_IEI_IO_OAMPSERVER_CONNMNGR_REFUSE(0xF763, "Number of connections refused to the OAMP server by the connection manager"),
    // COMBINED Base and I/O Board
    WIS_STAT_IEI_EXT_TX_RECEIVED_MSG(0xF600, "ExtTX - Received messages"),
    WIS_STAT_IEI_EXT_TX_QUEUE_FULL(0xF601, "ExtTX - Not routed messages"),
    WIS_STAT_IEI_EXT_TX_UNABLE_TO_ROUTE(0xF602, "ExtTX - Discarded messages"),
    // General
    WIS_STAT_IEI_TCPIP_CURRENTSTATE(0xF640, "TCPIP - Current state"),
    WIS_STAT_IEI_TCPIP_NETWORK_DISCONNECT(0xF641, "TCPIP - Network disconnects"),
    WIS_STAT_IEI_TCPIP_PACKETS_RECEIVED(0xF642, "TCPIP - Received Ethernet packets"),
    // IP
    WIS_STAT_IEI_IO_TCPIP_RECEIVED_PACKETS(0xF643, "TCPIP - IP: Received packets"),
    WIS_STAT_IEI_IO_TCPIP_SENT_PACKETS(0xF644, "TCPIP - IP: Sent packets"),
    WIS_STAT_IEI_IO_TCPIP_DROPPED_PACKETS(0xF645, "TCPIP - IP: Dropped packets"),
    WIS_STAT_IEI_IO_TCPIP_DROPPED_VERS_LENGTH(0xF646, "TCPIP - IP: Dropped packets due to wrong IP version or header length"),
    WIS_STAT_IEI_IO_TCPIP_DROPPED_IP_LENGTH(0xF647, "TCPIP - IP: Dropped packets due to wrong IP length"),
    WIS_STAT_IEI_IO_TCPIP_DROPPED_FRAGMENTED(0xF648, "TCPIP - IP: Dropped packets since they were IP fragments"),
    WIS_STAT_IEI_IO_TCPIP_CHECKSUM_ERRORS(0xF649, "TCPIP - IP: Packets with checksum errors"),
    WIS_STAT_IEI_IO_TCPIP_PROTOCOL_ERRORS(0xF64A, "TCPIP - IP: Packets with an invalid protocol"),
    // ICMP
    WIS_STAT_IEI_IO_TCPIP_ICMP_RECEIVED(0xF64B, "TCPIP - ICMP: Received packets"),
    WIS_STAT_IEI_IO_TCPIP_ICMP_SENT(0xF64C, "TCPIP - ICMP: Sent packets"),
    WIS_STAT_IEI_IO_TCPIP_ICMP_DROPPED(0xF64D, "TCPIP - ICMP: Dropped packets"),
    WIS_STAT_IEI_IO_TCPIP_ICMP_TYPE_ERROR(0xF64E, "TCPIP - ICMP: Packets with a wrong type"),
    // TCP
    WIS_STAT_IEI_IO_TCPIP_TCP_RECEIVED(0xF64F, "TCPIP - TCP: Received packets"),
    WIS_STAT_IEI_IO_TCPIP_TCP_SENT(0xF650, "TCPIP -  TCP: Sent packets"),
    WIS_STAT_IEI_IO_TCPIP_TCP_DROPPED(0xF651, "TCPIP - TCP: Dropped packets"),
    WIS_STAT_IEI_IO_TCPIP_TCP_CHECKSUM_ERROR(0xF652, "TCPIP - TCP: Packets with checksum errors"),
    WIS_STAT_IEI_IO_TCPIP_TCP_ACK_ERROR(0xF653, "TCPIP - TCP: Packest with a bad ACK number"),
    WIS_STAT_IEI_IO_TCPIP_TCP_RESET(0xF654, "TCPIP - TCP: RST (reset) packets"),
    WIS_STAT_IEI_IO_TCPIP_TCP_REXMIT(0xF655, "TCPIP - TCP: Retransmitted TCP packets"),
    WIS_STAT_IEI_IO_TCPIP_TCP_SYNDROPPED(0xF656, "TCPIP - TCP: Dropped SYN packets, to too few conn avaliable"),
    WIS_STAT_IEI_IO_TCPIP_TCP_SYNRST(0xF657, "TCPIP - TCP: SYN packets for closed ports, triggering a RST"),
    // UDP
    WIS_STAT_IEI_IO_TCPIP_UDP_RECEIVED(0xF658, "TCPIP - UDP: Received packets"),
    WIS_STAT_IEI_IO_TCPIP_UDP_SENT(0xF659, "TCPIP - UDP: Sent packets"),
    WIS_STAT_IEI_IO_TCPIP_UDP_DROPPED(0xF65A, "TCPIP - UDP: Dropped packets"),
    WIS_STAT_IEI_IO_TCPIP_UDP_CHECKSUM_ERROR(0xF65B, "TCPIP - UDP: Packets with checksum errors"),
    // OAMP Over IP
    WIS_STAT_IEI_IO_OAMPIP_NOOFCONNECTIONS(0xF680, "OAMPIP - Active connections"),
    WIS_STAT_IEI_IO_OAMPIP_UNEXPECTEDCLOSE(0xF681, "OAMPIP - Unexpected close"),
    WIS_STAT_IEI_IO_OAMPIP_EXISTINGRECONNECT(0xF682, "OAMPIP - Existing reconnect"),
    WIS_STAT_IEI_IO_OAMPIP_NEWCONNECTION(0xF683, "OAMPIP - Connections established"),
    WIS_STAT_IEI_IO_OAMPIP_ERRCREATECONN(0xF684, "OAMPIP - Error creating connection"),
    WIS_STAT_IEI_IO_OAMPIP_NEWOAMPCONFLICT(0xF685, "OAMPIP - New OAMP conflicts"),
    WIS_STAT_IEI_IO_OAMPIP_NOFREECONNECTION(0xF686, "OAMPIP - No free connections"),
    WIS_STAT_IEI_IO_OAMPIP_CONNECTATTEMPT(0xF687, "OAMPIP - No. of connection attempts"),
    WIS_STAT_IEI_IO_OAMPIP_CONNECTIONTIMEOUT(0xF688, "OAMPIP - Connection time-outs"),
    WIS_STAT_IEI_IO_OAMPIP_COMMUNICATIONPAUSE(0xF689, "OAMPIP - Communication paused"),
    // Connection Manager
    WIS_STAT_IEI_IO_CONNMNGR_NOOFCONNECTIONS(0xF6C0, "CONNMNGR - Active OAMP connections"),
    // OAMP HANDLER
    WIS_STAT_IEI_OAMPH_MSGRECEIVED(0xF700, "OAMPH - Received messages"),
    WIS_STAT_IEI_OAMPH_MSGTOPROCESS(0xF701, "OAMPH - Msgs to process"),
    WIS_STAT_IEI_OAMPH_FORWARD_ERROR(0xF702, "OAMPH - Forward errors"),
    WIS_STAT_IEI_OAMPH_MSGS_FROM_NOTCONNECTED(0xF703, "OAMPH - Msgs from not connected"),
    WIS_STAT_IEI_OAMPH_LOCAL_HANDLE_ERRORS(0xF704, "OAMPH - Local handle errors"),
    WIS_STAT_IEI_IO_OAMPH_IGNOREMSG(0xF705, "OAMPH - Number of ignored messages"),
    // DIAL-IN PROCESS
    WIS_STAT_IEI_IO_DIALIN_CALL_ATTEMPTS(0xF740, "DIALIN - Server call attempts"),
    WIS_STAT_IEI_IO_DIALIN_WAIT_CONNECTION(0xF741, "DIALIN - No. connect wait"),
    WIS_STAT_IEI_IO_DIALIN_CONNECT_ESTABLISH(0xF742, "DIALIN - Connection established"),
    WIS_STAT_IEI_IO_DIALIN_CONNMNGR_REFUSE(0xF743, "DIALIN - Conn Mngr refused"),
    WIS_STAT_IEI_IO_DIALIN_CONN_KILLS(0xF744, "DIALIN - Connection killed"),
    WIS_STAT_IEI_IO_DIALIN_CONNECT_FAILED(0xF745, "DIALIN - Connect failed"),
    // VOMAR DATA OUTPUT
    WIS_STAT_IEI_IO_VOMAR_MSG_RECEIVED(0xF780, "VOMAR - Number of sensor data messages received"),
    WIS_STAT_IEI_IO_VOMAR_MSG_HANDLED(0xF781, "VOMAR - Number of messages that can be handled"),
    WIS_STAT_IEI_IO_VOMAR_MSG_INVALID(0xF782, "VOMAR - Number of messages that can not be handled"),
    WIS_STAT_IEI_IO_VOMAR_OUTPUT_SENT(0xF783, "VOMAR - Number of Vomar strings sent"),
    // NETWORK INTERFACE CONTROLLER
    WIS_STAT_IEI_IO_NIC_RX_BYTES(0xF7C0, "NIC - Bytes received"),
    WIS_STAT_IEI_IO_NIC_RX_PACKETS(0xF7C1, "NIC - Packets received"),
    WIS_STAT_IEI_IO_NIC_TX_BYTES(0xF7C2, "NIC - Bytes transmitted"),
    WIS_STAT_IEI_IO_NIC_TX_PACKETS(0xF7C3, "NIC - Packets transmitted"),
    WIS_STAT_IEI_IO_NIC_NO_OVERFLOWS(0xF7C4, "NIC - Controller overflows"),
    // RTOS Stats
    WIS_STAT_IEI_FREE_HEAP(0xF980, "RTOS - Free heap"),
    // GENERAL
    WIS_STAT_IEI_GEN_INVALID_STAT_IDS(0xF9F0, "Stat - Invalid statistics ID's"),
    // WISMEM
    WIS_STAT_IEI_WISMEM_FREE_MEMORY(0xFA00, "WisMem - Free Memory"),
    WIS_STAT_IEI_WISMEM_MAX_IN_USE(0xFA01, "WisMem - Max in use"),
    WIS_STAT_IEI_WISMEM_ALLOC_FAILED(0xFA02, "WisMem - Allocation failed"),
    WIS_STAT_IEI_WISMEM_INVALID_PTR(0xFA03, "WisMem - Invalid buffer pointers"),
    // WISMEM EVENT ANALYSIS
    WIS_STAT_IEI_WISMEM_EVENT_MAX_IN_USE(0xFA10, "WisMem - Events max in use"),
    WIS_STAT_IEI_WISMEM_EVENT_NEARING_MAX(0xFA11, "WisMem - Events nearly full"),
    WIS_STAT_IEI_WISMEM_EVENT_ENOUGH_BUF_FREE(0xFA12, "WisMem - Events enough free"),
    WIS_STAT_IEI_WISMEM_EVENT_ALL_BUF_FREE(0xFA13, "WisMem - Evetns all free"),
    // STACK ITEMS
    // I/O Board
    WIS_STAT_IEI_HTTP_SENSOR_TASK(0xFB00, "STACK - HTTP Sensor Task"),
    WIS_STAT_IEI_HTTP_SEND_TASK(0xFB01, "STACK - HTTP Send Task"),
    WIS_STAT_IEI_ANALOG_PROCESS(0xFB02, "STACK - Analog process"),
    WIS_STAT_IEI_ATAL_HANDLER(0xFB03, "STACK - ATAL Handler"),
    WIS_STAT_IEI_MODBUS_HANDLER(0xFB04, "STACK - Modbus Handler"),
    WIS_STAT_IEI_DATATAKER_HANDLER(0xFB05, "STACK - DataTaker Handler"),
    WIS_STAT_IEI_BASE_HANDLER(0xFB06, "STACK - Base Handler"),
    WIS_STAT_IEI_APPLICATION(0xFB07, "STACK - I/O Application"),
    WIS_STAT_IEI_OAMP_HANDLER(0xFB08, "STACK - OAMP Handler"),
    WIS_STAT_IEI_SD_CARD_PROCESS(0xFB09, "STACK - SD-Card process"),
    WIS_STAT_IEI_TCPIP_STACK(0xFB0A, "STACK - TCP/IP stack"),
    WIS_STAT_IEI_OAMP_TX_HANDLER(0xFB0B, "STACK - OAMP TX handler process"),
    WIS_STAT_IEI_STACK_IO_SERVER_DIAL(0xFB0C, "STACK - Server dial process"),
    WIS_STAT_IEI_STACK_IO_POWER_OFF(0xFB0D, "STACK - Power-off process"),
    WIS_STAT_IEI_STACK_IO_VOMAR_IO(0xFB0E, "STACK - Vomar process"),
    WIS_STAT_IEI_STACK_DATASTORE(0xFB0F, "STACK - Data store"),
    // Base Board
    WIS_STAT_IEI_EXTERNAL_HANDLER(0xFB30, "STACK - External Handler"),
    WIS_STAT_IEI_RADIO_HANDLER(0xFB31, "STACK - Radio Handler RX"),
    WIS_STAT_IEI_PAIRING_PROCESS(0xFB32, "STACK - Pairing process"),
    WIS_STAT_IEI_SYNC_PROCESS(0xFB33, "STACK - Sync process"),
    WIS_STAT_IEI_OUT_OF_RANGE_PROCESS(0xFB34, "STACK - Out-Of-Range process"),
    WIS_STAT_IEI_STACK_BASE_CONNMNGR(0xFB35, "STACK - Connection Manager"),
    WIS_STAT_IEI_STACK_BASE_APPLICAITON(0xFB36, "STACK - Base Application"),
    WIS_STAT_IEI_STACK_BASE_ROUTING_PROCESS(0xFB37, "STACK - Routing Process"),
    WIS_STAT_IEI_STACK_BASE_CHILDDEV_MAN(0xFB38, "STACK - Child Device Manager"),
    WIS_STAT_IEI_STACK_BASE_NWKLAY(0xFB39, "STACK - Network Layer"),
    WIS_STAT_IEI_STACK_BASE_SENSATT_TASK(0xFB3A, "STACK - Sensor attach"),
    WIS_STAT_IEI_STACK_BASE_SENSUPDATE_TASK(0xFB3B, "STACK - Sensor Update task"),
    WIS_STAT_IEI_STACK_BASE_RADIO_HANDLER_TX(0xFB3C, "STACK - Radio-Handler TX"),
    // Shared
    WIS_STAT_IEI_DLE_1_RECEIVE(0xFBE0, "STACK - DLE 0 Receive"),
    WIS_STAT_IEI_DLE_1_TRANSMIT(0xFBE1, "STACK - DLE 0 Transmit"),
    WIS_STAT_IEI_DLE_2_RECEIVE(0xFBE2, "STACK - DLE 1 Receive"),
    WIS_STAT_IEI_DLE_2_TRANSMIT(0xFBE3, "STACK - DLE 1 Transmit"),
    WIS_STAT_IEI_DLE_3_RECEIVE(0xFBE4, "STACK - DLE 2 Receive"),
    WIS_STAT_IEI_DLE_3_TRANSMIT(0xFBE5, "STACK - DLE 2 Transmit"),
    WIS_STAT_IEI_DLE_4_RECEIVE(0xFBE6, "STACK - DLE 3 Receive"),
    WIS_STAT_IEI_DLE_4_TRANSMIT(0xFBE7, "STACK - DLE 3 Transmit"),
    WIS_STAT_IEI_DLE_5_RECEIVE(0xFBE8, "STACK - DLE 4 Receive"),
    WIS_STAT_IEI_DLE_5_TRANSMIT(0xFBE9, "STACK - DLE 4 Transmit"),
    /**
     * The timer, watchdog, stack monitor and debug handler entries take 0xFBF0 to 0xFBF3.
     */
    WIS_STAT_IEI_TIMER_PROCESS(0xFBF0, "STACK - Timer process"),
    WIS_STAT_IEI_WATCHDOG_PROCESS(0xFBF1, "STACK - Watchdog process"),
    WIS_STAT_IEI_STACK_GEN_STACKMON(0xFBF2, "STACK - Stack monitor"),
    /**
     * 0xFB10 is declared here between 0xFBF2 and 0xFBF3, but numerically it follows 0xFB0F at the
     * end of the I/O-board STACK entries.
     */
    WIS_STAT_IEI_STACK_IO_OAMP_SERVER(0xFB10, "STACK - OAMP Server"),
    WIS_STAT_IEI_STACK_GEN_DEBUGHANDLER(0xFBF3, "STACK - Debug handler"),
    // QUEUE OVERFLOW Counts
    WIS_STAT_IEI_MSGQ_OF_BASE_EXTERNAL_RX(0xFC00, "Queue Overflow - Base - MSGQ_Queue_ExternalRx"),
    WIS_STAT_IEI_MSGQ_OF_BASE_EXTERNAL_TX(0xFC01, "Queue Overflow - Base - MSGQ_Queue_ExternalTx"),
    WIS_STAT_IEI_MSGQ_OF_BASE_RADIO_DLE_RX(0xFC02, "Queue Overflow - Base - MSGQ_Queue_RadioDLERx"),
    WIS_STAT_IEI_MSGQ_OF_BASE_RADIO_DLE_TX(0xFC03, "Queue Overflow - Base - MSGQ_Queue_RadioDLETx"),
    WIS_STAT_IEI_MSGQ_OF_BASE_RADIO_AIR_TX(0xFC04, "Queue Overflow - Base - MSGQ_Queue_RadioAirTx"),
    WIS_STAT_IEI_MSGQ_OF_BASE_RADIO_AIR_ACK(0xFC05, "Queue Overflow - Base - MSGQ_Queue_RadioAirAcks"),
    WIS_STAT_IEI_MSGQ_OF_BASE_SENSSYNC_GEN(0xFC06, "Queue Overflow - Base - MSGQ_Queue_SensSync_General"),
    WIS_STAT_IEI_MSGQ_OF_BASE_SENSSYNC_REPLY(0xFC07, "Queue Overflow - Base - MSGQ_Queue_SensSync_Reply"),
    WIS_STAT_IEI_MSGQ_OF_BASE_SENSSYNC_UPD(0xFC08, "Queue Overflow - Base - MSGQ_Queue_SensSync_Update"),
    WIS_STAT_IEI_MSGQ_OF_BASE_PAIRING(0xFC09, "Queue Overflow - Base - MSGQ_Queue_Pairing"),
    WIS_STAT_IEI_MSGQ_OF_BASE_ATTACH(0xFC0A, "Queue Overflow - Base - MSGQ_Queue_Attach"),
    WIS_STAT_IEI_MSGQ_OF_BASE_NWK_ROUTING(0xFC0B, "Queue Overflow - Base - MSGQ_Queue_NwkRouting"),
    WIS_STAT_IEI_MSGQ_OF_BASE_NWK_LAYER(0xFC0C, "Queue Overflow - Base - MSGQ_Queue_NwkLayer"),
    WIS_STAT_IEI_MSGQ_OF_BASE_LOCAL_CMD(0xFC0D, "Queue Overflow - Base - MSGQ_Queue_LocalCommands"),
    WIS_STAT_IEI_MSGQ_OF_BASE_CHILD_DEV_MNGR(0xFC0E, "Queue Overflow - Base - MSGQ_Queue_ChildDevManager"),
    /**
     * I/O-board queue overflow ids start at 0xFC50, 0x50 above the base-board start.
     */
    WIS_STAT_IEI_MSGQ_OF_IO_BASE_TX(0xFC50, "Queue Overflow - I/O Board - MSGQ_Queue_BaseTX"),
    WIS_STAT_IEI_MSGQ_OF_IO_BASE_RX(0xFC51, "Queue Overflow - I/O Board - MSGQ_Queue_BaseRX"),
    WIS_STAT_IEI_MSGQ_OF_IO_OAMP_RX(0xFC52, "Queue Overflow - I/O Board - MSGQ_Queue_OampRX"),
    WIS_STAT_IEI_MSGQ_OF_IO_OAMP_SER_TX(0xFC53, "Queue Overflow - I/O Board - MSGQ_Queue_OampSerTX"),
    WIS_STAT_IEI_MSGQ_OF_IO_EXTERNAL_TX(0xFC54, "Queue Overflow - I/O Board - MSGQ_Queue_ExternalTX"),
    WIS_STAT_IEI_MSGQ_OF_IO_LOCAL_CMD(0xFC55, "Queue Overflow - I/O Board - MSGQ_Queue_LocalCommands"),
    WIS_STAT_IEI_MSGQ_OF_IO_ANA_OUT(0xFC56, "Queue Overflow - I/O Board - MSGQ_Queue_AnalogueOut"),
    WIS_STAT_IEI_MSGQ_OF_IO_HTTP(0xFC57, "Queue Overflow - I/O Board - MSGQ_Queue_HTTP"),
    WIS_STAT_IEI_MSGQ_OF_IO_SDCARD(0xFC58, "Queue Overflow - I/O Board - MSGQ_Queue_SDCard"),
    WIS_STAT_IEI_MSGQ_OF_IO_OAMP_IP_TX_0(0xFC59, "Queue Overflow - I/O Board - MSGQ_Queue_OampIPTX [0]"),
    WIS_STAT_IEI_MSGQ_OF_IO_OAMP_IP_TX_1(0xFC5A, "Queue Overflow - I/O Board - MSGQ_Queue_OampIPTX [1]"),
    WIS_STAT_IEI_MSGQ_OF_IO_OAMP_IP_TX_2(0xFC5B, "Queue Overflow - I/O Board - MSGQ_Queue_OampIPTX [2]"),
    WIS_STAT_IEI_MSGQ_OF_IO_POWEROFF(0xFC5C, "Queue Overflow - I/O Board - MSGQ_Queue_PowerOff"),
    /**
     * 0xFC60 is declared before 0xFC5D to 0xFC5F. Its label does not follow the "Queue Overflow -
     * I/O Board" pattern of its neighbours.
     */
    WIS_STAT_IEI_MSGQ_OF_IO_OAMPSERVER_TX(0xFC60, "TX message queue overflow OAMP Server"),
    WIS_STAT_IEI_MSGQ_OF_IO_DIALIN_TX(0xFC5D, "Queue Overflow - I/O Board - MSGQ_Queue_DialInTX"),
    WIS_STAT_IEI_MSGQ_OF_IO_VOMARIO(0xFC5E, "Queue Overflow - I/O Board - MSGQ_Queue_VomarIO"),
    WIS_STAT_IEI_MSGQ_OF_IO_DATASTORE(0xFC5F, "Queue Overflow - I/O Board - MSGQ_Queue_Datastore"),
    // SERIAL FLASH Statistics
    WIS_STAT_IEI_SERFLASH_PAGE_WRITES_WIS_STAT_IEI_FLASHCHIP0_OFS(0xFD00, "Flash Chip 0 - Page writes"),
    WIS_STAT_IEI_SERFLASH_PAGE_READS_WIS_STAT_IEI_FLASHCHIP0_OFS(0xFD01, "Flash Chip 0 - Page reads"),
    WIS_STAT_IEI_SERFLASH_BUFFER_WRITES_WIS_STAT_IEI_FLASHCHIP0_OFS(0xFD02, "Flash Chip 0 - Buffer writes"),
    WIS_STAT_IEI_SERFLASH_BUFFER_READS_WIS_STAT_IEI_FLASHCHIP0_OFS(0xFD03, "Flash Chip 0 - Buffer reads"),
    WIS_STAT_IEI_SERFLASH_AUTO_PAGE_REWRITES_WIS_STAT_IEI_FLASHCHIP0_OFS(0xFD04, "Flash Chip 0 - Auto Page Rewrites"),
    WIS_STAT_IEI_SERFLASH_PAGE_ERASES_WIS_STAT_IEI_FLASHCHIP0_OFS(0xFD05, "Flash Chip 0 - Page erases"),
    WIS_STAT_IEI_SERFLASH_CHIP_ERASES_WIS_STAT_IEI_FLASHCHIP0_OFS(0xFD06, "Flash Chip 0 - Chip erases"),
    WIS_STAT_IEI_SERFLASH_COMPARES_WIS_STAT_IEI_FLASHCHIP0_OFS(0xFD07, "Flash Chip 0 - Compares"),
    WIS_STAT_IEI_SERFLASH_COMPARE_FAILS_WIS_STAT_IEI_FLASHCHIP0_OFS(0xFD08, "Flash Chip 0 - Compare fails"),
    /**
     * The chip 1 entries mirror chip 0 item by item, offset by 0x20 from 0xFD20 to 0xFD28.
     */
    WIS_STAT_IEI_SERFLASH_PAGE_WRITES_WIS_STAT_IEI_FLASHCHIP1_OFS(0xFD20, "Flash Chip 1 - Page writes"),
    WIS_STAT_IEI_SERFLASH_PAGE_READS_WIS_STAT_IEI_FLASHCHIP1_OFS(0xFD21, "Flash Chip 1 - Page reads"),
    WIS_STAT_IEI_SERFLASH_BUFFER_WRITES_WIS_STAT_IEI_FLASHCHIP1_OFS(0xFD22, "Flash Chip 1 - Buffer writes"),
    WIS_STAT_IEI_SERFLASH_BUFFER_READS_WIS_STAT_IEI_FLASHCHIP1_OFS(0xFD23, "Flash Chip 1 - Buffer reads"),
    WIS_STAT_IEI_SERFLASH_AUTO_PAGE_REWRITES_WIS_STAT_IEI_FLASHCHIP1_OFS(0xFD24, "Flash Chip 1 - Auto Page Rewrites"),
    WIS_STAT_IEI_SERFLASH_PAGE_ERASES_WIS_STAT_IEI_FLASHCHIP1_OFS(0xFD25, "Flash Chip 1 - Page erases"),
    WIS_STAT_IEI_SERFLASH_CHIP_ERASES_WIS_STAT_IEI_FLASHCHIP1_OFS(0xFD26, "Flash Chip 1 - Chip erases"),
    WIS_STAT_IEI_SERFLASH_COMPARES_WIS_STAT_IEI_FLASHCHIP1_OFS(0xFD27, "Flash Chip 1 - Compares"),
    WIS_STAT_IEI_SERFLASH_COMPARE_FAILS_WIS_STAT_IEI_FLASHCHIP1_OFS(0xFD28, "Flash Chip 1 - Compare fails"),
    // DLE 0 Stat items
    WIS_STAT_IEI_DLESTAT_RXPACKETS_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF00, "DLE 0 - Received Packets"),
    WIS_STAT_IEI_DLESTAT_RXDATAPACKETS_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF01, "DLE 0 - Received Data packets"),
    WIS_STAT_IEI_DLESTAT_RXDOUBLEDATAPACKETS_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF02, "DLE 0 - Received Double data packets"),
    WIS_STAT_IEI_DLESTAT_RXQUEUEFULL_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF03, "DLE 0 - Receive Queue Full"),
    WIS_STAT_IEI_DLESTAT_RXUNKNOWNPACKETS_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF04, "DLE 0 - Receive Unknown Packet"),
    WIS_STAT_IEI_DLESTAT_RXMEMFULL_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF05, "DLE 0 - Receive Memory Full"),
    WIS_STAT_IEI_DLESTAT_RXACKPOSTED_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF06, "DLE 0 - Receive Acks Posted"),
    WIS_STAT_IEI_DLESTAT_RXACKRECV_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF07, "DLE 0 - Receive Acks Received"),
    WIS_STAT_IEI_DLESTAT_RXNACKRECV_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF08, "DLE 0 - Receive Nacks Received"),
    WIS_STAT_IEI_DLESTAT_RX_CHAR_ERROR_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF09, "DLE 0 - Receive character errors (in packet)"),
    /**
     * 0xFF0a, 0xFF0b and so on are plain hex values, equal to 0xFF0A and 0xFF0B, continuing the
     * receive run to 0xFF0E.
     */
    WIS_STAT_IEI_DLESTAT_RX_CHECKSUM_ERROR_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF0a, "DLE 0 - Receive checksum errors"),
    WIS_STAT_IEI_DLESTAT_RXCHARERROR_NOPKT_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF0b, "DLE 0 - Receive character errors (outside packet)"),
    WIS_STAT_IEI_DLESTAT_RXMINLENERR_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF0c, "DLE 0 - Minimum length errors"),
    WIS_STAT_IEI_DLESTAT_RXMAXLENERR_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF0d, "DLE 0 - Maximum length errors"),
    WIS_STAT_IEI_DLESTAT_RXINVALIDDLEINDATA_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF0e, "DLE 0 - Invalid DLE in data"),
    // TX DLE 0 Stat items
    WIS_STAT_IEI_DLESTAT_TXPACKETS_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF20, "DLE 0 - Transmit Packets"),
    WIS_STAT_IEI_DLESTAT_TXRETRIES_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF21, "DLE 0 - Transmit Retries"),
    WIS_STAT_IEI_DLESTAT_TXACKSEND_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF22, "DLE 0 - Transmit Acks Send"),
    WIS_STAT_IEI_DLESTAT_TXNACKSEND_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF23, "DLE 0 - Transmit Nacks Send"),
    WIS_STAT_IEI_DLESTAT_TXDATASEND_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF24, "DLE 0 - Transmit Data Send"),
    WIS_STAT_IEI_DLESTAT_TXFAILED_WIS_STAT_IEI_DLEINSTANCE0_OFS(0xFF25, "DLE 0 - Transmit failed packets"),

    // DLE 1 Stat items
    WIS_STAT_IEI_DLESTAT_RXPACKETS_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF40, "DLE 1 - Received Packets"),
    WIS_STAT_IEI_DLESTAT_RXDATAPACKETS_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF41, "DLE 1 - Received Data packets"),
    WIS_STAT_IEI_DLESTAT_RXDOUBLEDATAPACKETS_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF42, "DLE 1 - Received Double data packets"),
    WIS_STAT_IEI_DLESTAT_RXQUEUEFULL_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF43, "DLE 1 - Receive Queue Full"),
    WIS_STAT_IEI_DLESTAT_RXUNKNOWNPACKETS_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF44, "DLE 1 - Receive Unknown Packet"),
    WIS_STAT_IEI_DLESTAT_RXMEMFULL_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF45, "DLE 1 - Receive Memory Full"),
    WIS_STAT_IEI_DLESTAT_RXACKPOSTED_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF46, "DLE 1 - Receive Acks Posted"),
    WIS_STAT_IEI_DLESTAT_RXACKRECV_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF47, "DLE 1 - Receive Acks Received"),
    WIS_STAT_IEI_DLESTAT_RXNACKRECV_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF48, "DLE 1 - Receive Nacks Received"),
    WIS_STAT_IEI_DLESTAT_RX_CHAR_ERROR_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF49, "DLE 1 - Receive character errors (in packet)"),
    WIS_STAT_IEI_DLESTAT_RX_CHECKSUM_ERROR_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF4a, "DLE 1 - Receive checksum errors"),
    WIS_STAT_IEI_DLESTAT_RXCHARERROR_NOPKT_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF4b, "DLE 1 - Receive character errors (outside packet)"),
    WIS_STAT_IEI_DLESTAT_RXMINLENERR_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF4c, "DLE 1 - Minimum length errors"),
    WIS_STAT_IEI_DLESTAT_RXMAXLENERR_WIS_STAT_IEI_DLEINSTANCE0_OFS_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF4d, "DLE 1 - Maximum length errors"),
    WIS_STAT_IEI_DLESTAT_RXINVALIDDLEINDATA_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF4e, "DLE 1 - Invalid DLE in data"),
    // TX DLE 1 Stat items
    WIS_STAT_IEI_DLESTAT_TXPACKETS_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF60, "DLE 1 - Transmit Packets"),
    WIS_STAT_IEI_DLESTAT_TXRETRIES_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF61, "DLE 1 - Transmit Retries"),
    WIS_STAT_IEI_DLESTAT_TXACKSEND_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF62, "DLE 1 - Transmit Acks Send"),
    WIS_STAT_IEI_DLESTAT_TXNACKSEND_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF63, "DLE 1 - Transmit Nacks Send"),
    WIS_STAT_IEI_DLESTAT_TXDATASEND_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF64, "DLE 1 - Transmit Data Send"),
    WIS_STAT_IEI_DLESTAT_TXFAILED_WIS_STAT_IEI_DLEINSTANCE1_OFS(0xFF65, "DLE 1 - Faild packets"),

    // DLE 2 Stat items
    WIS_STAT_IEI_DLESTAT_RXPACKETS_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF80, "DLE 2 - Received Packets"),
    WIS_STAT_IEI_DLESTAT_RXDATAPACKETS_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF81, "DLE 2 - Received Data packets"),
    WIS_STAT_IEI_DLESTAT_RXDOUBLEDATAPACKETS_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF82, "DLE 2 - Received Double data packets"),
    WIS_STAT_IEI_DLESTAT_RXQUEUEFULL_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF83, "DLE 2 - Receive Queue Full"),
    WIS_STAT_IEI_DLESTAT_RXUNKNOWNPACKETS_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF84, "DLE 2 - Receive Unknown Packet"),
    WIS_STAT_IEI_DLESTAT_RXMEMFULL_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF85, "DLE 2 - Receive Memory Full"),
    WIS_STAT_IEI_DLESTAT_RXACKPOSTED_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF86, "DLE 2 - Receive Acks Posted"),
    WIS_STAT_IEI_DLESTAT_RXACKRECV_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF87, "DLE 2 - Receive Acks Received"),
    WIS_STAT_IEI_DLESTAT_RXNACKRECV_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF88, "DLE 2 - Receive Nacks Received"),
    WIS_STAT_IEI_DLESTAT_RX_CHAR_ERROR_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF89, "DLE 2 - Receive character errors  (in packet)"),
    WIS_STAT_IEI_DLESTAT_RX_CHECKSUM_ERROR_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF8a, "DLE 2 - Receive checksum errors"),
    WIS_STAT_IEI_DLESTAT_RXCHARERROR_NOPKT_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF8b, "DLE 2 - Receive character errors (outside packet)"),
    WIS_STAT_IEI_DLESTAT_RXMINLENERR_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF8c, "DLE 2 - Minimum length errors"),
    WIS_STAT_IEI_DLESTAT_RXMAXLENERR_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF8d, "DLE 2 - Maximum length errors"),
    WIS_STAT_IEI_DLESTAT_RXINVALIDDLEINDATA_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFF8e, "DLE 2 - Invalid DLE in data"),
    // TX DLE 2 Stat items
    WIS_STAT_IEI_DLESTAT_TXPACKETS_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFFA0, "DLE 2 - Transmit Packets"),
    WIS_STAT_IEI_DLESTAT_TXRETRIES_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFFA1, "DLE 2 - Transmit Retries"),
    WIS_STAT_IEI_DLESTAT_TXACKSEND_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFFA2, "DLE 2 - Transmit Acks Send"),
    WIS_STAT_IEI_DLESTAT_TXNACKSEND_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFFA3, "DLE 2 - Transmit Nacks Send"),
    WIS_STAT_IEI_DLESTAT_TXDATASEND_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFFA4, "DLE 2 - Transmit Data Send"),
    WIS_STAT_IEI_DLESTAT_TXFAILED_WIS_STAT_IEI_DLEINSTANCE2_OFS(0xFFA5, "DLE 2 - Faild packets"),

    // DLE 3 Stat items
    WIS_STAT_IEI_DLESTAT_RXPACKETS_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC0, "DLE 3 - Received Packets"),
    WIS_STAT_IEI_DLESTAT_RXDATAPACKETS_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC1, "DLE 3 - Received Data packets"),
    WIS_STAT_IEI_DLESTAT_RXDOUBLEDATAPACKETS_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC2, "DLE 3 - Received Double data packets"),
    WIS_STAT_IEI_DLESTAT_RXQUEUEFULL_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC3, "DLE 3 - Receive Queue Full"),
    WIS_STAT_IEI_DLESTAT_RXUNKNOWNPACKETS_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC4, "DLE 3 - Receive Unknown Packet"),
    WIS_STAT_IEI_DLESTAT_RXMEMFULL_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC5, "DLE 3 - Receive Memory Full"),
    WIS_STAT_IEI_DLESTAT_RXACKPOSTED_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC6, "DLE 3 - Receive Acks Posted"),
    WIS_STAT_IEI_DLESTAT_RXACKRECV_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC7, "DLE 3 - Receive Acks Received"),
    WIS_STAT_IEI_DLESTAT_RXNACKRECV_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC8, "DLE 3 - Receive Nacks Received"),
    WIS_STAT_IEI_DLESTAT_RX_CHAR_ERROR_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFC9, "DLE 3 - Receive character errors (in packet)"),
    WIS_STAT_IEI_DLESTAT_RX_CHECKSUM_ERROR_IS_STAT_IEI_DLEINSTANCE3_OFS(0xFFCa, "DLE 3 - Receive checksum errors"),
    WIS_STAT_IEI_DLESTAT_RXCHARERROR_NOPKT_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFCb, "DLE 3 - Receive character errors (outside packet)"),
    WIS_STAT_IEI_DLESTAT_RXMINLENERR_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFCc, "DLE 3 - Minimum length errors"),
    WIS_STAT_IEI_DLESTAT_RXMAXLENERR_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFCd, "DLE 3 - Maximum length errors"),
    WIS_STAT_IEI_DLESTAT_RXINVALIDDLEINDATA_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFCe, "DLE 3 - Invalid DLE in data"),
    // TX DLE 3 Stat items
    WIS_STAT_IEI_DLESTAT_TXPACKETS_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFE0, "DLE 3 - Transmit Packets"),
    WIS_STAT_IEI_DLESTAT_TXRETRIES_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFE1, "DLE 3 - Transmit Retries"),
    WIS_STAT_IEI_DLESTAT_TXACKSEND_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFE2, "DLE 3 - Transmit Acks Send"),
    WIS_STAT_IEI_DLESTAT_TXNACKSEND_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFE3, "DLE 3 - Transmit Nacks Send"),
    WIS_STAT_IEI_DLESTAT_TXDATASEND_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFE4, "DLE 3 - Transmit Data Send"),
    WIS_STAT_IEI_DLESTAT_TXFAILED_WIS_STAT_IEI_DLEINSTANCE3_OFS(0xFFE5, "DLE 3 - Faild packets");

    /**
     * The value compared with == in getDescription. Every constant except UNKNOWN holds a value
     * between 0xF000 and 0xFFE5, which is positive as an int. A caller that reads a 16-bit id into
     * a short must widen it without sign extension, for example with value & 0xFFFF, or 0xF000
     * arrives as -4096 and matches nothing.
     */
    public final int id;
    /**
     * This is the text returned by toString, so it is what appears when a constant is printed or
     * joined into a string.
     */
    public final String description;

    /**
     * Enum constructors are implicitly private, so the set of id and label pairs is fixed by the
     * constants above and cannot be extended at run time.
     */
    WiSensysStatisticDescription(int id, String description) {
        this.id = id;
        this.description = description;
    }

    // Returns null when no entry has the given id
    public static WiSensysStatisticDescription getDescription(int id) {
        // Starting from null means a scan that finds no equal id falls straight through to the
        // return. An id such as 0xF210 or 0xF761 therefore yields null, and callers must check for
        // it before calling toString.
        WiSensysStatisticDescription description = null;
        for (WiSensysStatisticDescription d : WiSensysStatisticDescription.values()) {
            // Exact int comparison: 0xF00a and 61450 match the same entry, while a sign-extended
            // -4096 does not match 0xF000.
            if (d.id == id) {
                description = d;
                // Stopping at the first hit means that if two constants ever shared an id, the one
                // declared earlier would always be returned.
                break;
            }
        }

        return description;
    }

    /**
     * Only the printed form changes: name() still returns the constant name, and valueOf(String)
     * still expects that name, so passing a label such as "RAD - Packets OK" to valueOf throws
     * IllegalArgumentException.
     */
    @Override
    public String toString() {
        return description;
    }
}
