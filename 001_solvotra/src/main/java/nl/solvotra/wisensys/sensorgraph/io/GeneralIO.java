/*
 * Runs request/response exchanges with one WiSensys device over a shared host device. sendMessage
 * transmits a message under the host's IO_LOCK and retransmits it until the data link acks its
 * packet number. sendMessageAndWait wraps that in application-level retries and then calls
 * waitForResponse, which reads replies from the queue given to the constructor. The request
 * methods only build a message and pass it to sendMessageAndWait. The confirm and indication
 * senders call sendMessage and expect no reply. iLastError holds the outcome of the latest
 * exchange and is reset by most request methods, so read it before issuing the next request.
 */
package nl.solvotra.wisensys.sensorgraph.io;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import nl.solvotra.protocol.datalink.DataLinkMessage;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.io.configuration.IOConfiguration;

public class GeneralIO
{
    /**
     * The host device supplies the IO lock, the ack queue, the transmitter and the connection that
     * yields the IO configuration.
     */
    protected final HostDevice base;
    
    /**
     * Fixed in the constructor. The DLE retry count and timeout are read from it on every send,
     * while the application retries and timeout are copied into iRetries and iTimeOut and can
     * later be changed independently.
     */
    protected final IOConfiguration ioConf;
    
    /**
     * waitForResponse polls replies from this queue. Anything polled that does not match is
     * consumed and not put back.
     */
    protected BlockingQueue<WiSensysMessage> queue;
    /**
     * Values set in this class: 0 on reset, 3 when the reply is command 32, 6 when every attempt
     * went unanswered, 8 when a range check fails before sending.
     */
    protected int iLastError; //Error value of last wisensys communication (comm, timeout, etc.)
    
    /**
     * The application-level retry count. With 0, the one direct attempt is still made.
     */
    protected int iRetries;
    /**
     * In milliseconds. It bounds the wait for a reply and includes the time the link-level send
     * took.
     */
    protected int iTimeOut;
    
    protected DeviceAddress destinationAddress; //Address to send wisensys message to
    protected DeviceAddress sourceAddress;      //Address of sender of wisensys message

    /**
     * Passed as the request command, any negative value makes waitForResponse accept the first 32,
     * 33 or 55 confirm, whatever command it echoes.
     */
    public static final int NO_COMMAND = -1;
    
    
    
    public GeneralIO (BlockingQueue<WiSensysMessage> _queue, int _iLocalAppID, DeviceAddress _sourceAddress, DeviceAddress _destinationAddress, HostDevice _base)
    {
        DeviceAddress sourceAddress = null;
        DeviceAddress destinationAddress = null;
        
        try
        {
            // Each address is copied with clone(). If that throws, for example on a null argument,
            // a zero address is used instead.
            sourceAddress = _sourceAddress.clone();
        }
        catch (Exception e)
        {
            sourceAddress = new DeviceAddress(0x00, 0x00, 0x00);
        }

        try
        {
            destinationAddress = _destinationAddress.clone();
        }
        catch (Exception e)
        {
            destinationAddress = new DeviceAddress(0x00, 0x00, 0x00);
        }

        
        base = _base;
        queue = _queue;
        
        this.destinationAddress = destinationAddress;
        this.sourceAddress = sourceAddress;
        
        // The low four bits of the source device ID are replaced by the local application ID:
        // 0x1235 with app ID 2 becomes 0x1230 | 2 = 0x1232. The mask also drops bits above 16, and
        // an app ID above 15 sets bits outside the cleared nibble.
        this.sourceAddress.setDeviceID(this.sourceAddress.getDeviceID() & 0xFFF0);
        this.sourceAddress.setDeviceID(this.sourceAddress.getDeviceID() | _iLocalAppID);
        
        iLastError = 0;
        
        
        
        // Without a connection, the WAN configuration is used.
        if (base.getConnection() != null)
        {
            ioConf = base.getConnection().getIOConfiguration();
        } else
        {
            ioConf = IOConfiguration.WAN;
        }

        iRetries = ioConf.applicationRetries;
        iTimeOut = ioConf.applicationTimeout;
    }
    
    public WiSensysMessage clearEventLogRequest ()
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(10);

        return sendMessageAndWait(req, 33);
    }
    
    public WiSensysMessage clearStatistcsRequest ()
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(15);

        return sendMessageAndWait(req, 33);
    }
    
    public WiSensysMessage doPollCommand ()
    {
        WiSensysMessage req = null;
        
        req = new WiSensysMessage();
        iLastError = 0;
        
        req.setCommandID(0);
        return sendMessageAndWait(req, 33);
    }
    
    /**
     * Only link-level acking happens here. No reply is awaited, and iLastError stays 0 whether or
     * not the ack arrives.
     */
    public void doResetCommand ()
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(1);
        
        sendMessage(req);
    }
    
    public WiSensysMessage getEventRequest (boolean _bFullEventLog)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(9);
        // Parameter 32790 carries 1 for the full log and 0 otherwise. The reply must be command 37
        // or a confirm echoing command 9.
        if (_bFullEventLog) req.setParameter (new WiSensysParameter(32790, 1, 1));
        else req.setParameter (new WiSensysParameter(32790, 0, 1));
        
        return sendMessageAndWait(req, 37);
    }
    
    public int getLastError ()
    {
        return iLastError;
    }
    
    public WiSensysMessage getNumberOfSettingsRequest ()
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(11);

        return sendMessageAndWait(req, 38);
    }
    
    public WiSensysMessage getProductIDRequest ()
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(3);

        return sendMessageAndWait(req, 35);
    }
    
    public DeviceAddress getDestinationAddress ()
    {
        return destinationAddress;
    }
    
    public DeviceAddress getSourceAddress ()
    {
        return sourceAddress;
    }
    
    public int getRetries ()
    {
        return iRetries;
    }
    
    public WiSensysMessage getSettingNumberRequest (int _settingIndex)
    {
        WiSensysMessage rsp = null;
        iLastError = 0;

        // The index is sent in one byte, hence 0 to 255. Anything outside gives error 8 and null
        // without sending.
        if (_settingIndex >= 0 && _settingIndex <= 255)
        {
            WiSensysMessage req = new WiSensysMessage();
            req.setCommandID(12);
            req.setParameter (new WiSensysParameter(32795, _settingIndex, 1));

            rsp = sendMessageAndWait(req, 39);
        }
        else
        {
            iLastError = 8; //Value out of range
        }

        return rsp;
    }
    
    public WiSensysMessage getSettingRequest (int _settingNumber)
    {
        WiSensysMessage rsp = null;
        iLastError = 0;

        // The setting number is sent in two bytes, hence 0 to 65535.
        if (_settingNumber >= 0 && _settingNumber <= 65535)
        {
            WiSensysMessage req = new WiSensysMessage();
            req.setCommandID(14);
            req.setParameter (new WiSensysParameter(32785, _settingNumber, 2));

            rsp = sendMessageAndWait(req, 40);
        }
        else
        {
            iLastError = 8; //Value out of range
        }

        return rsp;
    }
    
    public WiSensysMessage getStatisticsRequest (boolean _bClearAfterRead)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(7);
        
        // This uses the same parameter ID 32790 as getEventRequest, here as the clear-after-read
        // flag.
        if (_bClearAfterRead)
        {
            req.setParameter(new WiSensysParameter(32790, 1, 1));
        }
        else
        {
            req.setParameter(new WiSensysParameter(32790, 0, 1));
        }

        return sendMessageAndWait(req, 36);
    }
    
    public int getTimeOut ()
    {
        return iTimeOut;
    }
    
    public WiSensysMessage getVersionRequest ()
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(2);

        return sendMessageAndWait(req, 34);
    }
    
    public WiSensysMessage resetFactoryDefaultsRequest ()
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(8);

        return sendMessageAndWait(req, 33);
    }
    
    public void sendErrorConfirm (int _errorCode, int _commandID)
    {
        WiSensysMessage confirm = new WiSensysMessage();
        
        confirm.setCommandID(32);
        // The error code and the command ID go out as one-byte parameters, so only their low byte
        // is meaningful.
        confirm.setParameter (new WiSensysParameter (32771, _errorCode, 1));
        confirm.setParameter (new WiSensysParameter (32774,  _commandID, 1));
        
        sendMessage (confirm);
    }
    
    public void sendGeneralConfirm (int _errorCode)
    {
        WiSensysMessage confirm = new WiSensysMessage();
        
        confirm.setCommandID(33);
        confirm.setParameter (new WiSensysParameter (32771, _errorCode, 1));
        
        sendMessage(confirm);
    }
    
    public void sendGetProductIDConfirm (String _productID)
    {
        WiSensysMessage confirm = new WiSensysMessage();
        
        confirm.setCommandID(35);
        confirm.setParameter (new WiSensysParameter (32779, _productID, _productID.length()));
        
        sendMessage (confirm);
    }
    
    public void sendGetStatisticsConfirm (int _statisticsType, int _statisticsData, boolean _bClearAfterRead)
    {
        WiSensysMessage confirm = new WiSensysMessage();
        
        confirm.setCommandID (36);
        // The clear flag is always sent. The data parameter follows only for the four types
        // handled below.
        confirm.setParameter (new WiSensysParameter (32775, _bClearAfterRead ? 1: 0, 1));
        
        //The statistics type doubles as the parameter ID
        if (_statisticsType ==  61440)
        {
            // Type 61440 is sent unmasked in four bytes.
            confirm.setParameter (new WiSensysParameter (61440, _statisticsData, 4));
        }
        else if (_statisticsType == 61441)
        {
            // Types 61441 to 61443 are cut to 16 bits, so 70000 goes out as 4464. A type matching
            // no branch sends only the clear flag.
            confirm.setParameter (new WiSensysParameter (61441, _statisticsData & 0xFFFF, 2));
        }
        else if (_statisticsType == 61442)
        {
            confirm.setParameter (new WiSensysParameter (61442, _statisticsData & 0xFFFF, 2));
        }
        else if (_statisticsType ==  61443)
        {
            confirm.setParameter (new WiSensysParameter (61443, _statisticsData & 0xFFFF, 2));
        }
        
        sendMessage (confirm);
    }
    
    public void sendGetVersionConfirm (String _version)
    {
        WiSensysMessage confirm = new WiSensysMessage();
        
        confirm.setCommandID(34);
        confirm.setParameter (new WiSensysParameter (32786, _version, _version.length()));
        
        sendMessage (confirm);
    }
    
    public void sendHeartbeatIndication ()
    {
        WiSensysMessage indication = new WiSensysMessage();
        
        indication.setCommandID(51);
        
        sendMessage(indication);
    }
    
    /**
     * Sends one message and waits only for its link-level ack, never for a reply. Up to dleRetries
     * transmissions are made, each waiting up to dleTimeout ms. Nothing is returned: a message
     * that is never acked is dropped, and exceptions are only printed. An interrupt stays set for
     * the caller.
     */
    public void sendMessage (WiSensysMessage _message)
    {
        DataLinkMessage ack = null;
        
        // dleTimeout stays fixed as the budget for one transmission, while timeOut counts down
        // inside it.
        int dleTimeout = ioConf.dleTimeout;
        // -1 means no packet number is assigned yet. Because it is local, every call, and so every
        // sendMessageAndWait attempt, starts with a fresh number.
        int packetNumber = -1;
        long timeOut = 0;
        boolean bAckReceived = false;
        int iRepeat = 0;
        
        long iStartTime = 0;
        iRepeat = 0;
        timeOut = ioConf.dleTimeout;
        bAckReceived = false; //Keep track of ack
        
        try
        {
            // The caller's message is changed in place: its flags are cleared and both addresses
            // are overwritten with this instance's.
            _message.setFlags(0);
            _message.setDestinationDeviceAddress(this.destinationAddress);
            _message.setSourceDeviceAddress(this.sourceAddress);

            // Holding the lock across the whole retransmit cycle serializes it with any other code
            // taking the same host lock, including other instances on this host.
            base.IO_LOCK.lock();
            // Acks left from earlier traffic are dropped, so an old one with the same packet
            // number cannot count for this message.
            base.getRxAckNackQueue().clear(); //Clear all acks before sending new message

            // With dleRetries at 0 or less, the loop never runs and nothing is transmitted.
            while ((iRepeat < ioConf.dleRetries) && !bAckReceived)
            {
                iStartTime = System.nanoTime();
                timeOut = ioConf.dleTimeout; //Translate timeout to long

                //send message, retransmissions reuse the packet number
                if (packetNumber < 0)
                {
                    // The first transmission takes the number the transmitter assigns. Later ones
                    // pass it back, so an ack for any copy matches.
                    packetNumber = base.getProcMain().getProcTxData().transmitPacket(_message);
                }
                else
                {
                    packetNumber = base.getProcMain().getProcTxData().transmitPacket(_message, packetNumber);
                }

                //wait for ack or timeout
                while ((!bAckReceived) && (timeOut > 0))
                {

                    //wait for arrival of new rx queue object
                    ack = base.getRxAckNackQueue().poll(timeOut, TimeUnit.MILLISECONDS);

                    //check for valid command, if valid, check for acked value, if ack on command and sequence nr -> done
                    if (ack != null)
                    {
                        int ackPn = ack.getPacketNumber();
                        int ackCommand = ack.getCommand();
                        // Only command 64 with this packet number counts. Other entries are
                        // consumed, and the wait continues for the remaining time.
                        if (ackPn == packetNumber && (ackCommand == 64))
                        {
                            bAckReceived = true; //Ack is arrived
                        }
                    }

                    // Remaining time is measured from this transmission's start, so stray entries
                    // do not extend the wait. With dleTimeout 100 and a stray ack at 30 ms, the
                    // next poll waits 70 ms. Integer division ends the loop once less than 1 ms is
                    // left.
                    long iTimer = dleTimeout * 1000000L + iStartTime - System.nanoTime();
                    timeOut = iTimer/ 1000000;
                }

                iRepeat ++;
            }
        }
        catch (Exception e)
        {
            if (e instanceof InterruptedException)
            {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }
        finally
        {
            // Unlocking in finally keeps an exception during sending from leaving the host locked.
            base.IO_LOCK.unlock();
        }
    }
    
    public WiSensysMessage sendMessageAndWait (WiSensysMessage _message, int ... _responseIds)
    {
        long timeOut;
        long iStartTime = 0, iTranslatedTime = 0;
        int iCommandID = NO_COMMAND;
        WiSensysMessage response = null;
        WiSensysParameter parameter = null;
        
        // With a negative iRetries the loop is skipped: nothing is sent, and null is returned with
        // iLastError untouched.
        for (int n=0; n<iRetries+1; n++) //Amount of total retries is 1 (direct try) + iRetries
        {
            // Taking the start time before sendMessage subtracts the link-level wait from the
            // reply budget.
            iStartTime = System.nanoTime();
            sendMessage(_message);

            // Translating time out
            iTranslatedTime = (System.nanoTime() - iStartTime) / 1000000;
            // With iTimeOut 2000 and a send that took 300 ms, 1700 ms remain for the reply. A send
            // slower than iTimeOut leaves 0, and the poll then returns at once.
            timeOut = iTimeOut - iTranslatedTime;

            if (timeOut < 0)
            {
                timeOut = 0;
            }
            else if (timeOut > iTimeOut)
            {
                timeOut = iTimeOut; //So always the same timeout is applied
            }

            // Passing the request's own command ID lets confirms be matched to this request.
            response = waitForResponse(timeOut, _message.getCommandID(), _responseIds);
            if (response != null)
            {
                iCommandID = response.getCommandID();
                // A command-32 reply ends the retries and is returned to the caller with
                // iLastError left at 3.
                if (iCommandID == 32)
                {
                    parameter = response.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);
                    if (parameter != null)
                    {
                        iLastError = parameter.getParameterData8BitUnsigned();
                    }

                    iLastError = 3; //Error response
                }

                return response; //Response received
            }
            else
            {
                // A missed reply leads to a full resend with a new packet number. After the last
                // attempt, null is returned with iLastError 6.
                iLastError = 6; //No reply
                response = null;
            }
        }
        
        return response;
    }
    
    public void sendNoConfigIndication ()
    {
        WiSensysMessage ind = new WiSensysMessage();
        ind.setCommandID(48);
        
        sendMessage(ind);
    }
    
    public WiSensysMessage setAddressRequest (DeviceAddress _deviceAddress)
    {
        iLastError = 0;
        
        WiSensysMessage req = new WiSensysMessage();
        req.setCommandID(5);
        req.setParameter(new WiSensysParameter(_deviceAddress));
        
        return sendMessageAndWait(req, 33);
    }
    
    /**
     * Takes effect on the next sendMessageAndWait. ioConf keeps its own value.
     */
    public void setRetries (int _retries)
    {
        iRetries = _retries;
    }
    
    public WiSensysMessage setSettingRequest (int _settingNumber, int[] _settingData)
    {
        WiSensysMessage rsp = null;
        iLastError = 0;
        
        if (_settingNumber >= 0 && _settingNumber <= 65535)
        {
            WiSensysMessage req = new WiSensysMessage();
            req.setCommandID(13);
            req.setParameter (new WiSensysParameter(32785, _settingNumber, 2));
            // A null _settingData throws when its length is read, before anything is sent.
            req.setParameter (new WiSensysParameter(32783, _settingData, _settingData.length));
            
            rsp = sendMessageAndWait(req, 33);
        }
        else
        {
            iLastError = 8; //Value out of range
            rsp = null;
        }
        
        return rsp;
    }
    
    /**
     * In milliseconds. The DLE ack timeout read from ioConf is separate and unaffected.
     */
    public void setTimeOut (int _timeOut)
    {
        iTimeOut = _timeOut;
    }
    
    /**
     * Polls up to dleRetries times, each with the full _timeOut, so the total wait can reach
     * dleRetries times _timeOut. Messages that do not match are taken off the queue and lost. Any
     * exception ends the wait with null, and an interrupt stays set for the caller.
     */
    public WiSensysMessage waitForResponse (long _timeOut, int _iRequestCommand, int ... _responseIds)
    {
        WiSensysMessage rsp = null;
        WiSensysParameter parameter = null;
        int iCommand = 0;
        
        //While not found response and timeout not expired
        try
        {
            // The loop count reuses the DLE retry setting, not iRetries.
            for (int i=0; i<ioConf.dleRetries; i++)
            {
                // A poll that times out yields null. The call on it then throws, and the catch
                // returns null, so an empty interval ends the wait.
                rsp = queue.poll(_timeOut, TimeUnit.MILLISECONDS);
                
                iCommand =  rsp.getCommandID();
                switch (iCommand)
                {
                    case 32:
                    case 33:
                    case 55:
                        // Confirms 32, 33 and 55 echo the command they answer in a command-ID
                        // parameter, which is held in iErrorCode and compared with the request. If
                        // that parameter is absent, the read throws and the wait ends with null.
                        parameter = rsp.getParameterByID(WiSensysProtocol.WIS_IEI_COMMAND_ID);
                        int iErrorCode =  parameter.getParameterData8BitUnsigned();

                        //If no specific request command is given always take it
                        if (_iRequestCommand == iErrorCode || _iRequestCommand < 0)
                        {
                            return rsp; //Immediately return, makes it possible to return to the right point in the code
                        }
                        
                        break;
                        
                    default: //All other commands, check if one of the expected ones
                        // Other commands pass only if listed in _responseIds. Listing 32, 33 or 55
                        // has no effect, because those never reach this branch.
                        for (int commandID: _responseIds)
                        {
                            if (iCommand == commandID)
                            {
                                return rsp; //Immediately return, makes it possible to return to the right point in the code
                            }
                        }
                        
                        break;
                }
            }

            return null; //Nothing received
        }
        catch (Exception e)
        {
            if (e instanceof InterruptedException)
            {
                Thread.currentThread().interrupt();
            }
            rsp = null;
            return rsp;
        }
    }
}
