/*
 * Builds the requests a base-station host device accepts and sends each one through the inherited
 * GeneralIO exchange. Each request method clears iLastError, fills a WiSensysMessage with a
 * command ID and parameters, and hands it to sendMessageAndWait. That call returns the first
 * matching reply or null and leaves the outcome in iLastError. The device-named methods only
 * forward to their sensor-named counterparts, so both names send the same message. The pair-mode
 * and setting-number range checks set iLastError to 8 and return null without sending.
 */
package nl.solvotra.wisensys.sensorgraph.io;

import java.util.concurrent.BlockingQueue;

import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Base;

public class BaseIO extends HostDeviceIO
{
    public BaseIO (BlockingQueue<WiSensysMessage> _queue, int _iLocalAppID, DeviceAddress _sourceAddress, DeviceAddress _destinationAddress, Base _base)
    {
        // The superclass stores the result of clone() on each address, or a new zero address if
        // that throws, so the device type set below lands on that stored object.
        super (_queue, _iLocalAppID, _sourceAddress, _destinationAddress, _base);
        
        // Messages from this instance then go out with device type 0x87, replacing whatever type
        // the passed destination carried.
        destinationAddress.setDeviceType(0x87);
    }
    
    public WiSensysMessage addSensorRequest (DeviceAddress _sensorAddress)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(64);
        req.setParameter(new WiSensysParameter(_sensorAddress));

        // Accepts a reply with command 241, or a 32, 33 or 55 confirm whose command-ID parameter
        // echoes 64. Listing 33 here has no effect, because waitForResponse never checks confirms
        // against this list.
        return sendMessageAndWait(req, 33, 241);
    }
    
    public WiSensysMessage createSensorRequest (DeviceAddress _sensorAddress)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(81);
        // Here the address goes in under the explicit parameter ID 32768, whereas addSensorRequest
        // uses the single-argument constructor.
        req.setParameter(new WiSensysParameter(32768, _sensorAddress));

        return sendMessageAndWait(req, 33, 241);
    }
    
    public WiSensysMessage createDeviceUniqueIdRequest(DeviceAddress _deviceAddress, DeviceAddress _macAddress)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(96);
        req.setParameter(new WiSensysParameter(32768, _deviceAddress));
        // The two addresses travel in one request and are told apart by parameter IDs 32768 and
        // 32864.
        req.setParameter(new WiSensysParameter(32864, _macAddress));

        return sendMessageAndWait(req, 172);
    }
    
    public WiSensysMessage createDeviceRequest (DeviceAddress _deviceAddress)
    {   
        return createSensorRequest (_deviceAddress);
    }
    
    /**
     * Sends the same four parameters as createSensorSettingRequest, but under command 99, and
     * accepts a 174 reply as well as a confirm echoing 99.
     */
    public WiSensysMessage createDeviceSettingWithResult(DeviceAddress _deviceAddress, int _settingNumber, int[] _settingValues, int _settingDuration, int _valueCount)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(99);
        req.setParameter(new WiSensysParameter(32768, _deviceAddress));
        req.setParameter(new WiSensysParameter(32785, _settingNumber, 2));       //parameter ID and length
        // The length passed is _valueCount, not _settingValues.length, so the caller decides the
        // declared count.
        req.setParameter(new WiSensysParameter(32783, _settingValues, _valueCount)); //parameter ID, data and length
        req.setParameter(new WiSensysParameter(32831,_settingDuration, 1));      //parameter ID and length

        return sendMessageAndWait(req, 174);
    }
    
    public WiSensysMessage createSensorSettingRequest (DeviceAddress _sensorAddress, int _settingNumber, int[] _settingValues, int _settingDuration, int _valueCount)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(82);
        req.setParameter(new WiSensysParameter(32768, _sensorAddress));
        req.setParameter(new WiSensysParameter(32785, _settingNumber, 2));       //parameter ID and length
        req.setParameter(new WiSensysParameter(32783, _settingValues, _valueCount)); //parameter ID, data and length
        req.setParameter(new WiSensysParameter(32831,_settingDuration, 1));      //parameter ID and length

        return sendMessageAndWait(req, 33);
    }

    
    public WiSensysMessage createDeviceSettingRequest (DeviceAddress _deviceAddress, int _settingNumber, int[] _settingValues, int _settingDuration, int _valueCount)
    {   
        return createSensorSettingRequest(_deviceAddress, _settingNumber, _settingValues, _settingDuration, _valueCount);
    }
    
    public WiSensysMessage enterPairModeRequest (int _timeOut)
    {
        WiSensysMessage rsp = null;
        iLastError = 0;

        // The timeout goes out in two bytes, so only 0 to 65535 is sent. For example, 70000 sets
        // iLastError to 8 and returns null with nothing sent.
        if (_timeOut >= 0 && _timeOut <= 65535)
        {
            WiSensysMessage req = new WiSensysMessage();
            req.setCommandID(72);
            req.setParameter(new WiSensysParameter(32788, _timeOut, 2));       //parameter ID and length

            rsp = sendMessageAndWait(req, 33);
        }
        else
        {
            iLastError = 8; //Value out of range
        }

        return rsp;
    }

    public WiSensysMessage exitPairModeRequest ()
    {
        WiSensysMessage rsp = null;
        iLastError = 0;

        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(74);

        rsp = sendMessageAndWait(req, 33);

        return rsp;
    }
    
    public WiSensysMessage removeSensorRequest(DeviceAddress _sensorAddress)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(65);
        req.setParameter(new WiSensysParameter(_sensorAddress));

        return sendMessageAndWait(req, 33);
    }
    
    public WiSensysMessage removeDeviceRequest(DeviceAddress _deviceAddress)
    {
        return removeSensorRequest(_deviceAddress);
    }
    
    public WiSensysMessage setSensorSettingRequest(DeviceAddress _sensorAddress, int _settingNumber, int[] _settingData)
    {
        iLastError = 0;
        WiSensysMessage rsp = null;
        
        // The upper bound is 32767, while GeneralIO.setSettingRequest accepts up to 65535 for the
        // same two-byte field.
        if (_settingNumber >= 0 && _settingNumber <= 32767)
        {
            WiSensysMessage req = new WiSensysMessage();
            req.setCommandID(67);
            req.setParameter(new WiSensysParameter(_sensorAddress));
            req.setParameter(new WiSensysParameter(32785, _settingNumber, 2));       //parameter ID and length
            // A null _settingData throws a NullPointerException here, when its length is read,
            // before anything is sent.
            req.setParameter(new WiSensysParameter(32783, _settingData, _settingData.length));  //parameter ID, data and length

            rsp = sendMessageAndWait(req, 33);
        }
        else
        {
            iLastError = 8; //Value out of range
            rsp = null;
        }

        return rsp;
    }
    
    public WiSensysMessage setDeviceSettingRequest(DeviceAddress _deviceAddress, int _settingNumber, int[] _settingData)
    {
        return setSensorSettingRequest(_deviceAddress, _settingNumber, _settingData);
    }
    
    public WiSensysMessage getSensorStateRequest(DeviceAddress _sensorAddress)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(76);
        req.setParameter(new WiSensysParameter(_sensorAddress));

        return sendMessageAndWait(req, 169);
    }
    
    public WiSensysMessage pollChildDevice(DeviceAddress _deviceAddress, int _group, int _frequency)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(88);
        req.setParameter(new WiSensysParameter(_deviceAddress));
        // The group is scaled by 10 and cut to 16 bits to fit the two-byte field. Group 5 gives
        // 50; group 7000 gives 70000 & 0xFFFF = 4464.
        int timeout = (_group*10) & 0xFFFF;
        req.setParameter(new WiSensysParameter(32788, timeout, 2));
        // Only the low byte of the frequency is kept, so 300 is sent as 44.
        req.setParameter(new WiSensysParameter(32848, (_frequency & 0xFF), 1));

        return sendMessageAndWait(req, 33);
    }
    
}
