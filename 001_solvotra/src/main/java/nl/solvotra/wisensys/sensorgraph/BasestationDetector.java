/*
 * Finds host devices on serial ports or by UDP broadcast and passes each one that answers to
 * discovery. detectHostDevices lists the serial ports and, through searchBasestationsTCPIP, the
 * addresses that answered a broadcast ping. Each port or address not already used by a host device
 * in the network is probed by checkHostDevice on the shared multi-thread executor. checkHostDevice
 * tries a base station, then a range extender, then a test tool; each probe opens the connection,
 * sends one poll, stops, and starts a ProcDiscover when a confirm comes back. get probes the same
 * three kinds but returns the started host device instead of discovering it.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import nl.solvotra.wisensys.protocol.GeneralProtocol;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.communication.connection.Connection;
import nl.solvotra.wisensys.sensorgraph.communication.connection.CouldNotOpenConnectionException;
import nl.solvotra.wisensys.sensorgraph.communication.connection.serial.ConnectionSerialPort;
import nl.solvotra.wisensys.sensorgraph.io.BaseIO;
import nl.solvotra.wisensys.sensorgraph.io.RangeExtenderIO;
import nl.solvotra.wisensys.sensorgraph.io.TestToolIO;
import nl.solvotra.wisensys.sensorgraph.processes.ProcDiscover;

public class BasestationDetector
{
    /**
     * Number of probe rounds in checkHostDevice and get. At 1, each device kind is polled once per
     * call and these loops never retry a failure.
     */
    private static final int MAX_CHECK_ITERATIONS = 1;
    /**
     * Milliseconds, used both as the socket receive timeout and as the length of the listening
     * window after each broadcast. One broadcast address therefore takes about one to two seconds:
     * a receive that starts just before the window closes can still wait its full timeout.
     */
    private static final int SEARCH_TIME_OUT = 1000;
    /**
     * Ping payload sent in every broadcast. The trailing NUL character is part of the string, so
     * it is sent too.
     */
    private static final String REQUEST_DATA = "WISENSYSBASE:PING\0";
    /**
     * Marker a reply must contain to be accepted. It is searched for anywhere in the decoded
     * reply, not only at its start.
     */
    private static final String RESPONSE_DATA = "WISENSYSBASE";
    /**
     * Read once when the class initializes, so isAutoDetectEnabled does not see a later change to
     * the setting during the run.
     */
    private static final boolean AUTO_DETECT_ENABLED = SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTODETECT);

    public static boolean isAutoDetectEnabled()
    {
        return AUTO_DETECT_ENABLED;
    }

    /*
    * Detect new host devices on the serial ports and via a TCP/IP broadcast,
    * each when requested.
    *
    * Each connection that is not yet part of the network is checked
    * in the background and discovered when a device answers.
    */

    public static void detectHostDevices(boolean detectCOMBasestations, boolean detectTCPIPBasestations)
    {
        // With auto-detection off, neither serial ports nor the network are searched, and only a
        // log line is written.
        if (isAutoDetectEnabled())
        {
            try
            {
                // When serial detection is not requested the list is empty, and the loop below
                // does nothing.
                ArrayList<String> comPorts = detectCOMBasestations ? ConnectionSerialPort.listSerialPorts() : new ArrayList<String>();

                for (final String port : comPorts)
                {
                    boolean alreadyAdded = false;

                    // A fresh copy of the network's host devices is taken for every port. The
                    // comparison therefore sees devices added while earlier ports were handled,
                    // and the loop iterates the copy rather than the network's own collection.
                    ArrayList<HostDevice> hostDevices = new ArrayList<HostDevice>(SensorGraph.getNetwork().getHostDevices());

                    for (HostDevice hostDevice : hostDevices)
                    {
                        // A port counts as taken only when its name equals a host device's
                        // connection string exactly.
                        if (port.equals(hostDevice.getConnection().getConnectionString()))
                        {
                            alreadyAdded = true;
                            break;
                        }
                    }

                    if (alreadyAdded)
                    {
                        Debug.println("BASE DETECTOR: Skipping because the base station on " + port + " is already added to the network", Debug.DEBUG_MASK_EVENT_LOG);
                    }
                    else
                    {
                        // The probe runs on the shared executor, so ports are checked concurrently
                        // and this method returns without waiting. The task does not read the
                        // result of checkHostDevice.
                        SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // No host device uses this port yet, check what is connected.
                                Debug.println("BASE DETECTOR: Checking device on " + port, Debug.DEBUG_MASK_EVENT_LOG);
                                checkHostDevice(Connection.getConnection(port));
                            }
                        });
                    }
                }
            }
            catch (Exception e)
            {
                // A failure while listing or scheduling ports is only printed; control still
                // continues to the TCP/IP search below.
                e.printStackTrace();
            }

            if (detectTCPIPBasestations)
            {
                // This call blocks the caller while each IPv4 broadcast address is pinged and
                // listened to in turn.
                ArrayList<BroadcastHostDevice> hostDevices = searchBasestationsTCPIP();

                try
                {
                    for (final BroadcastHostDevice broadcastHostDevice : hostDevices)
                    {
                        boolean alreadyAdded = false;

                        ArrayList<HostDevice> networkHostDevices = new ArrayList<HostDevice>(SensorGraph.getNetwork().getHostDevices());

                        // The replying device's textual IP address is the key both for the
                        // duplicate check and for creating the connection.
                        final String connectionString = broadcastHostDevice.address.getHostAddress();

                        for (HostDevice hostDevice : networkHostDevices)
                        {
                            if (connectionString.equals(hostDevice.getConnection().getConnectionString()))
                            {
                                alreadyAdded = true;
                                break;
                            }
                        }

                        if (alreadyAdded)
                        {
                            Debug.println("BASE DETECTOR: Skipping because the base station on " + connectionString + " is already added to the network", Debug.DEBUG_MASK_EVENT_LOG);
                        }
                        else
                        {
                            SensorGraph.EXECUTOR_SERVICE_MULTI.execute(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // No host device uses this address yet, check what is connected.
                                    Debug.println("BASE DETECTOR: Checking device on " + connectionString, Debug.DEBUG_MASK_EVENT_LOG);
                                    checkHostDevice(Connection.getConnection(connectionString));
                                }
                            });
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            Debug.println("BASE DETECTOR: Skipping because auto-detecing host devices is disabled", Debug.DEBUG_MASK_EVENT_LOG);
        }
    }

    /**
     * Probes one connection for the three host kinds in a fixed order and returns true when any of
     * them answered; the successful check has already started discovery. An exception from a probe
     * is printed and ends that round, so no later kind is tried in it.
     */
    private static boolean checkHostDevice(Connection connection)
    {
        boolean deviceFound = false;
        boolean isBaseStation = false;
        boolean isRangeExtender = false;
        boolean isTestTool = false;

        for (int i = 0; i < MAX_CHECK_ITERATIONS && !deviceFound; i++)
        {
            try
            {
                isBaseStation = checkAndDiscoverBasestation(connection);

                // Each later probe runs only when the earlier ones failed, so at most one
                // ProcDiscover is started per round.
                if (!isBaseStation)
                    isRangeExtender = checkAndDiscoverRangeExtender(connection);

                if (!isBaseStation && !isRangeExtender)
                    isTestTool = checkAndDiscoverTestTool(connection);

                if (isBaseStation || isRangeExtender || isTestTool)
                {
                    deviceFound = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return deviceFound;
    }

    /**
     * Probes the connection like checkHostDevice but keeps the device that answers. The matching
     * Base, HostRangeExtender or HostTestTool is returned still started, and each non-matching one
     * is stopped. Returns null for a null connection or when nothing answers. A
     * CouldNotOpenConnectionException propagates to the caller; any other exception is logged and
     * ends the round.
     */
    public static HostDevice get(Connection connection) throws CouldNotOpenConnectionException
    {
        HostDevice hostDevice = null;

        Base base = null;
        HostRangeExtender hostRangeExtender = null;
        HostTestTool hostTestTool = null;

        if (connection != null)
        {
            for (int i = 0; i < MAX_CHECK_ITERATIONS && hostDevice == null; i++)
            {
                try
                {
                    DeviceAddress destinationDeviceAddress;
                    DeviceAddress sourceDeviceAddress;

                    WiSensysMessage wiSensysMessage;

                    /*
                     * Check for base station.
                     */

                    destinationDeviceAddress = new DeviceAddress(0, 135, 0);
                    // The same source address is used for all three probes; only the destination
                    // address differs per device kind.
                    sourceDeviceAddress = new DeviceAddress(255, 132, 65520);
                    base = new Base(connection);

                    Debug.println("BASE DETECTOR: Searching for base station on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                    if (base.startBase())
                    {
                        BaseIO baseIO = new BaseIO(base.getBaseIOQueue(), 2, sourceDeviceAddress, destinationDeviceAddress, base);
                        // A single retry keeps the probe short. The checkAndDiscover methods do
                        // not set a retry count.
                        baseIO.setRetries(1);
                        wiSensysMessage = baseIO.doPollCommand();

                        // A reply counts only when it is a general confirm and its source device
                        // type is the base CPU type, so another device kind answering the poll is
                        // not taken for a base station.
                        if (wiSensysMessage != null && wiSensysMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM && wiSensysMessage.getSourceDeviceAddress().getDeviceType() == GeneralProtocol.DEVTYPE_WS_BASE_CPU)
                        {
                            Debug.println("BASE DETECTOR: Found base station on COM port: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                            hostDevice = base;
                        }
                        else
                        {
                            Debug.println("BASE DETECTOR: No base station found on COM port: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                            base.stopBase();
                        }
                    }
                    else
                    {
                        Debug.println("BASE DETECTOR: Could not open connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
                        // The catch-all handler at the end of the try catches and logs this
                        // exception. The range extender and test tool probes are then skipped in
                        // this round.
                        throw new Exception("Could not open serial port.");
                    }

                    /*
                     * Check for range extender
                     */

                    if (hostDevice == null)
                    {

                        destinationDeviceAddress = new DeviceAddress(0, 138, 0);
                        sourceDeviceAddress = new DeviceAddress(255, 132, 65520);
                        hostRangeExtender = new HostRangeExtender(connection);

                        Debug.println("BASE DETECTOR: Searching for range extender on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                        if (hostRangeExtender.startBase())
                        {
                            RangeExtenderIO rangeExtenderIO = new RangeExtenderIO(hostRangeExtender.getBaseIOQueue(), 2, sourceDeviceAddress, destinationDeviceAddress, hostRangeExtender);
                            rangeExtenderIO.setRetries(1);
                            wiSensysMessage = rangeExtenderIO.doPollCommand();

                            // Here the reply's source device type must be the range-extender type.
                            if (wiSensysMessage != null && wiSensysMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM && wiSensysMessage.getSourceDeviceAddress().getDeviceType() == GeneralProtocol.DEVTYPE_WS_RANGE_EXTENDER)
                            {
                                Debug.println("BASE DETECTOR: Found range extender on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                                hostDevice = hostRangeExtender;
                            }
                            else
                            {
                                Debug.println("BASE DETECTOR: No range extender found on port: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
                                hostRangeExtender.stopBase();
                            }
                        }
                        else
                        {
                            Debug.println("BASE DETECTOR: Could not open connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
                            throw new Exception("Could not open serial port.");
                        }
                    }

                    /*
                    *   Check for test tool
                    */

                    if (hostDevice == null)
                    {
                        destinationDeviceAddress = new DeviceAddress(0, 224, 0);
                        sourceDeviceAddress = new DeviceAddress(255, 132, 65520);

                        hostTestTool = new HostTestTool(connection);

                        Debug.println("BASE DETECTOR: Searching for test tool on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                        if (hostTestTool.startBase())
                        {
                            TestToolIO testToolIO = new TestToolIO(hostTestTool.getBaseIOQueue(), 2, sourceDeviceAddress, destinationDeviceAddress, hostTestTool);
                            testToolIO.setRetries(1);
                            wiSensysMessage = testToolIO.doPollCommand();

                            // For the test tool, any general confirm is accepted; the source
                            // device type is not compared.
                            if (wiSensysMessage != null && wiSensysMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
                            {
                                Debug.println("BASE DETECTOR: Found test tool on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                                hostDevice = hostTestTool;
                            }
                            else
                            {
                                Debug.println("BASE DETECTOR: No test tool found on port: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
                                hostTestTool.stopBase();
                            }
                        }
                        else
                        {
                            Debug.println("BASE DETECTOR: Could not open connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
                            throw new Exception("Could not open serial port.");
                        }
                    }
                }
                catch (CouldNotOpenConnectionException t)
                {
                    // This exception type reaches the caller; the handler below swallows every
                    // other exception.
                    throw t;
                }
                catch (Exception e)
                {
                    Debug.println("BASE DETECTOR: Could not open connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
                }

            }

            if (hostDevice == null)
            {
                Debug.println("BASE DETECTOR: No base station found: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
            }
        }

        return hostDevice;
    }

    /*
     * Polls the connection for a base station and starts
     * discovery on it when a status reply is received.
     */

    private static boolean checkAndDiscoverBasestation(Connection connection) throws CouldNotOpenConnectionException, Exception
    {
        Base base = new Base(connection);
        DeviceAddress destinationDeviceAddress = new DeviceAddress(0, 135, 0);
        DeviceAddress sourceDeviceAddress = new DeviceAddress(255, 132, 65520);
        boolean isBaseStation = false;
        WiSensysMessage wiSensysMessage = null;

        Debug.println("BASE DETECTOR: Searching for base station on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

        if (base.startBase())
        {
            BaseIO baseIO = new BaseIO(base.getBaseIOQueue(), 2, sourceDeviceAddress, destinationDeviceAddress, base);
            // No retry count is set here, unlike in get.
            wiSensysMessage = baseIO.doPollCommand();

            // The probe's Base is stopped right after the poll, before the reply is examined, so
            // it is not left running whether or not a device answered. ProcDiscover then receives
            // only the connection.
            base.stopBase();

            // Any general confirm is accepted here; unlike in get, the source device type is not
            // checked.
            if (wiSensysMessage != null && wiSensysMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
            {
                Debug.println("BASE DETECTOR: Found base station on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                ProcDiscover procDiscover = new ProcDiscover(connection);
                procDiscover.start();
                isBaseStation = true;
            }
            else
            {
                Debug.println("BASE DETECTOR: No base station found on connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
            }
        }
        else
        {
            Debug.println("BASE DETECTOR: Could not open connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
        }

        return isBaseStation;
    }

    /*
     * Polls the connection for a range extender and starts
     * discovery on it when a status reply is received.
     */

    private static boolean checkAndDiscoverRangeExtender(Connection connection) throws CouldNotOpenConnectionException, Exception
    {
        HostRangeExtender hostRangeExtender = new HostRangeExtender(connection);

        DeviceAddress destinationDeviceAddress = new DeviceAddress(0, 138, 0);
        DeviceAddress sourceDeviceAddress = new DeviceAddress(255, 132, 65520);
        WiSensysMessage wiSensysMessage = null;
        boolean isRangeExtender = false;

        Debug.println("BASE DETECTOR: Searching for range extender on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

        if (hostRangeExtender.startBase())
        {
            RangeExtenderIO rangeExtenderIO = new RangeExtenderIO(hostRangeExtender.getBaseIOQueue(), 2, sourceDeviceAddress, destinationDeviceAddress, hostRangeExtender);
            wiSensysMessage = rangeExtenderIO.doPollCommand();

            // As in the base-station check, the probe is stopped before the reply is examined, and
            // any general confirm counts.
            hostRangeExtender.stopBase();

            if (wiSensysMessage != null && wiSensysMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
            {
                Debug.println("BASE DETECTOR: Found range extender on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                ProcDiscover procDiscover = new ProcDiscover(connection);
                procDiscover.start();
                isRangeExtender = true;
            }
            else
            {
                Debug.println("BASE DETECTOR: No range extender found on connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
            }
        }
        else
        {
            Debug.println("BASE DETECTOR: Could not open connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
        }

        return isRangeExtender;
    }

    /*
     * Polls the connection for a test tool and starts
     * discovery on it when a status reply is received.
     */

    private static boolean checkAndDiscoverTestTool(Connection connection) throws CouldNotOpenConnectionException, Exception
    {
        HostTestTool hostTestTool = new HostTestTool(connection);

        DeviceAddress destinationDeviceAddress = new DeviceAddress(0, 224, 0);
        DeviceAddress sourceDeviceAddress = new DeviceAddress(255, 132, 65520);
        WiSensysMessage wiSensysMessage = null;
        boolean isTestTool = false;

        Debug.println("BASE DETECTOR: Searching for test tool on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

        if (hostTestTool.startBase())
        {
            TestToolIO testToolIO = new TestToolIO(hostTestTool.getBaseIOQueue(), 2, sourceDeviceAddress, destinationDeviceAddress, hostTestTool);
            wiSensysMessage = testToolIO.doPollCommand();

            // Stopped before the reply is examined, as in the other two checks; any general
            // confirm starts discovery.
            hostTestTool.stopBase();

            if (wiSensysMessage != null && wiSensysMessage.getCommandID() == WiSensysProtocol.WIS_GENERAL_CFM)
            {
                Debug.println("BASE DETECTOR: Found test tool on: " + connection, Debug.DEBUG_MASK_EVENT_LOG);

                ProcDiscover procDiscover = new ProcDiscover(connection);
                procDiscover.start();
                isTestTool = true;
            }
            else
            {
                Debug.println("BASE DETECTOR: No test tool found on connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
            }
        }
        else
        {
            Debug.println("BASE DETECTOR: Could not open connection: " + connection, Debug.DEBUG_MASK_EVENT_LOG);
        }

        return isTestTool;
    }

    /**
     * Pings every IPv4 broadcast address of every local network interface, one after another, and
     * concatenates the replies. If enumeration fails, the failure is printed and the replies
     * gathered so far are returned.
     */
    public static ArrayList<BroadcastHostDevice> searchBasestationsTCPIP()
    {
        ArrayList<BroadcastHostDevice> broadcastListers = new ArrayList<BroadcastHostDevice>();

        Enumeration interfaces = null;
        NetworkInterface iface = null;
        List interfaceAddresses = null;
        ArrayList<BroadcastHostDevice> broadcastListers2;

        try
        {
            interfaces = NetworkInterface.getNetworkInterfaces();

            if (interfaces != null)
            {
                while (interfaces.hasMoreElements())
                {
                    iface = (NetworkInterface) interfaces.nextElement();

                    interfaceAddresses = iface.getInterfaceAddresses();

                    for (InterfaceAddress interfaceAddress : (List<InterfaceAddress>) interfaceAddresses)
                    {
                        InetAddress broadcast = interfaceAddress.getBroadcast();

                        // getBroadcast yields null for addresses that have no broadcast address,
                        // such as IPv6 ones, and instanceof is false for null, so only IPv4
                        // broadcasts are pinged.
                        if (broadcast instanceof Inet4Address)
                        {
                            broadcastListers2 = searchBasestationsTCPIP(broadcast);

                            if (broadcastListers2 != null)
                            {
                                broadcastListers.addAll(broadcastListers2);
                            }
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return broadcastListers;
    }

    /**
     * Sends one ping to port 708 at the given address and collects every matching reply that
     * arrives within SEARCH_TIME_OUT milliseconds. If the socket cannot be created or the send
     * fails, the list comes back empty.
     */
    public static ArrayList<BroadcastHostDevice> searchBasestationsTCPIP(InetAddress inetAddress)
    {
        ArrayList<BroadcastHostDevice> broadcastListers = new ArrayList<BroadcastHostDevice>();

        byte[] buf = null;
        DatagramSocket datagramSocket = null;
        DatagramPacket datagramPacket = null;
        String dataString = null;
        String[] dataStringArray = null;
        long endTime = 0;

        // getBytes uses the platform default charset, and the final NUL is included.
        byte[] data = REQUEST_DATA.getBytes();

        try
        {
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(SEARCH_TIME_OUT);

            try
            {
                datagramSocket.send(new DatagramPacket(data, data.length, inetAddress, 708));
            }
            catch (Exception exception)
            {
                datagramSocket.close();
                return broadcastListers;
            }

            endTime = Calendar.getInstance().getTimeInMillis() + SEARCH_TIME_OUT;

            // The loop is bounded by wall-clock time, not by a reply count, so several devices can
            // answer one ping.
            while (Calendar.getInstance().getTimeInMillis() < endTime)
            {
                try
                {
                    // A new 29-byte buffer is used for each receive. Longer replies are cut to 29
                    // bytes, and shorter ones leave trailing zero bytes that getData still
                    // returns, so the decoded string may end in NUL characters.
                    buf = new byte[29];
                    datagramPacket = new DatagramPacket(buf, buf.length);
                    // A receive timeout throws SocketTimeoutException, which the empty catch below
                    // swallows before the time check runs again.
                    datagramSocket.receive(datagramPacket);
                    dataString = new String(datagramPacket.getData());

                    if (dataString.contains(RESPONSE_DATA))
                    {
                        dataStringArray = dataString.split(":");

                        // Fields are split on ':'; field 1 is passed as text and field 2 is
                        // reduced to its digits. For a reply 'WISENSYSBASE:abc:12' padded with
                        // NULs, field 1 is 'abc' and field 2 parses to 12 because the NULs are
                        // dropped. A reply with fewer than three fields throws inside the try and
                        // is skipped.
                        broadcastListers.add(new BroadcastHostDevice(datagramPacket.getAddress(), getIntFromString(dataStringArray[2]), dataStringArray[1]));
                    }
                }
                catch (Exception e)
                {
                }
            }

            datagramSocket.close();
        }
        catch (Exception e)
        {
        }

        return broadcastListers;
    }

    /**
     * Keeps only the digit characters of str and parses them, so 'a1b2' gives 12. A null string,
     * no digits, or a digit run too long for an int gives -0xffff, which is -65535.
     */
    private static int getIntFromString(String str)
    {
        int returnValue = -0xffff;
        String intString = "";

        try
        {
            for (int i = 0; i < str.length(); i++)
            {
                if (Character.isDigit(str.charAt(i)))
                {
                    intString += str.charAt(i);
                }
            }

            returnValue = Integer.parseInt(intString);

        }
        catch (Exception e)
        {
            returnValue = -0xffff;
        }

        return returnValue;
    }

}
