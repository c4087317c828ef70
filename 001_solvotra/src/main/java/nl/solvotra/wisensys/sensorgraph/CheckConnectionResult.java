/*
 * Tallies ping attempts and successes per device address along a path from one base, to report
 * link quality. Callers increment the counters as pings are sent and answered. toString walks the
 * path in order and prints each device with its counts and success percentage.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.util.HashMap;
import java.util.LinkedList;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

public class CheckConnectionResult
{
    private final LinkedList<DeviceAddress> path;
    private final Base base;
    private final HashMap<DeviceAddress, Integer> total;
    private final HashMap<DeviceAddress, Integer> succeeded;

    public CheckConnectionResult(Base base, LinkedList<DeviceAddress> path)
    {
        this.path = path;
        this.base = base;

        total = new HashMap<DeviceAddress, Integer>(2);
        succeeded = new HashMap<DeviceAddress, Integer>(2);
    }

    /**
     * Counters start at 1 on the first increment. The maps rely on DeviceAddress equality and
     * hashing, so equal addresses share one counter.
     */
    public void incrementTotal(DeviceAddress deviceAddress)
    {
        Integer c = total.get(deviceAddress);

        if (c == null) total.put(deviceAddress, 1);
        else total.put(deviceAddress, c + 1);
    }

    public void incrementSucceeded(DeviceAddress deviceAddress)
    {
        Integer c = succeeded.get(deviceAddress);

        if (c == null) succeeded.put(deviceAddress, 1);
        else succeeded.put(deviceAddress, c + 1);
    }

    /**
     * An address that was never counted returns 0 instead of null.
     */
    public int getTotal(DeviceAddress deviceAddress)
    {
        Integer i = total.get(deviceAddress);

        if (i == null) i = 0;

        return i;
    }

    public int getSucceeded(DeviceAddress deviceAddress)
    {
        Integer i = succeeded.get(deviceAddress);

        if (i == null) i = 0;

        return i;
    }

    /**
     * Returns the very list passed to the constructor, not a copy.
     */
    public LinkedList<DeviceAddress> getPath()
    {
        return path;
    }

// TO STRING METHODS

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();

        Object device = null;

        double totalDouble = 0;
        double succeededDouble = 0;

        for (DeviceAddress deviceAddress : path)
        {
            // The device is looked up in the network for this base; when it is not found, the raw
            // address is printed instead.
            device = SensorGraph.getNetwork().getDevice(base, deviceAddress);

            totalDouble = getTotal(deviceAddress);
            succeededDouble = getSucceeded(deviceAddress);


            if (device != null)
            {
                stringBuilder.append(device.toString());
            }
            else
            {
                stringBuilder.append(deviceAddress);
            }

            stringBuilder.append(" -> ");
            stringBuilder.append("Pings: ").append(((int) totalDouble)).append(", ");
            stringBuilder.append("Successful: ").append(((int) succeededDouble)).append(", ");
            // Quality is succeeded over total as a truncated percentage, so 2 of 3 pings prints
            // 66%. A device with no pings prints 0% instead of dividing by zero.
            stringBuilder.append("Connection quality: ").append(totalDouble > 0 ? ((int) ((succeededDouble / totalDouble) * 100)) : 0).append("%");
            stringBuilder.append("\n");

        }

        return stringBuilder.toString();
    }
}
