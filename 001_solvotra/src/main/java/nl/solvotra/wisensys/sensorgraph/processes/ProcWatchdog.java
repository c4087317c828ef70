/*
 * Runs a background loop on one daemon thread that checks that a host device is still answering,
 * using either a poll command or an access-level request depending on the method field. In each
 * enabled round it polls up to twice. A reply marks the device alive and clears the failure count,
 * while silence marks it dead, counts a failure and flags a reset. After three failed rounds the
 * connection is reset before each poll, and while the device stays dead a general alarm is raised
 * once until the sent flag is cleared. When a flagged reset meets a live device, the device is
 * reinitialized: it is logged out, fetches a new address and logs in again.
 */
package nl.solvotra.wisensys.sensorgraph.processes;

import java.util.Date;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.Alarm;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.GeneralAlarmFactory;
import nl.solvotra.wisensys.sensorgraph.HostDevice;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorGraphEvent;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.io.HostDeviceIO;

/**
 * Process which periodically polls the host device. When the host does not respond the connection is
 * reset and an alarm may be raised; when a reset is pending and the host responds, it is reinitialized.
 */
public class ProcWatchdog implements Runnable
{
	/**
	 * Sleep between rounds in milliseconds: 5000 while the host answers and 1000 (next line) while
	 * it does not, so a lost host is retried five times as often.
	 */
	public static final long DELAY                = 1000 * 5;
	public static final long DELAY_WHILE_CONN_LOST= 1000 * 1;
	/**
	 * Number of one-second waits for the new address in reinitializeHostDevice, so the wait lasts
	 * at most about 20 seconds.
	 */
	public static final int RETRIEVE_ADDRESS_TRIES= 20;
	/**
	 * Number of failed rounds after which every further round resets the connection before
	 * polling.
	 */
	public static final int MAX_POLL_COUNT = 3;
	/**
	 * Tries per round; the loop stops at the first non-null reply.
	 */
	public static final int POLL_ATTEMPTS = 2;
	/**
	 * Command ID that a LEGACY reply must carry to count as a response.
	 */
	public static final int CMD_POLL_CFM = 0x21;
	
	public static enum Method { LEGACY, DEFAULT };
	
	/**
	 * Global switch shared by all watchdogs; a round only polls when both this and the device's
	 * own heartbeat setting are on.
	 */
	public static volatile boolean heartbeatEnabled = true;
	
	private final HostDevice base;
	private Thread watchdogProcess = null;
	/**
	 * Pending reinitialization flag. It is set by a failed round, by a reply whose error parameter
	 * is 9, or by setReset, and it is cleared only after reinitialization succeeds.
	 */
	private boolean reset;
	public Method method;
	
	public ProcWatchdog(HostDevice base)
	{
		this.base = base;
		this.reset = false;
		this.method = Method.DEFAULT;
	}
	/**
	 * Marks the alarm as sent before sounding it, so later rounds of the run loop see the flag and
	 * do not queue another alarm for the same outage.
	 */
	private void doAlarm( final HostDevice device )
	{
		final String CATEGORY = Translation.get( "communication" );
		String message = Translation.format( "alarm_hostdidnotrespond", new String[]{ device.toString(), PHPDateFormat.formatTime(new Date()) } );
		device.setHeartbeatAlarmSent( true );
		GeneralAlarmFactory.soundGeneralAlarm( device, CATEGORY, message );
	}
	public void run()
	{
		Thread thisThread = Thread.currentThread();
		int pollCount = 0;
		boolean hostAlive = true, pollSent;
		WiSensysMessage msg = null;
		DeviceAddress baseOAMPAddr=null, hostOAMPAddr=null;
		HostDeviceIO hio = null;
		
		// The loop ends once stop() clears watchdogProcess.
		while( watchdogProcess == thisThread )
		{
			msg = null;
			pollSent = false;
			
			// While alarms are not all active, the sent flag is cleared every round, so an alarm
			// can fire again once they become active.
			if ( !Alarm.ALL_ALARMS_ACTIVE )
			{
				try {
					base.setHeartbeatAlarmSent( false );
				}
				catch( Exception ex ) {}
			}
			
			//if enabled and ready, poll status
			if( heartbeatEnabled && base.isHeartbeatEnabled() && base.isReady() )
			{
				baseOAMPAddr = base.getBaseDeviceAddress();
				// While the host is considered dead, polls go to a fixed address built from
				// constants instead of the stored host address.
				hostOAMPAddr = hostAlive ? base.getHostDeviceAddress() : new DeviceAddress(0xFF,0x84,0xFFF0);				
				
				// Example: three silent rounds leave pollCount at 3, so the fourth round resets
				// the connection first; this repeats each round until a reply sets pollCount back
				// to 0.
				if( pollCount >= MAX_POLL_COUNT )
				{
					log( base, Translation.format( "event_watchdogresettingconnection", new String[]{ base.getFriendlyName() } ), false );
					try {
						base.getConnection().reset();
					} catch ( final Exception ex ) {
					}
				}
					
				for( int i=0; i<POLL_ATTEMPTS && msg==null; i++ )
				{
					// A fresh IO object is created for each attempt.
					hio = HostDeviceIO.createHostDeviceIO( base.getBaseIOQueue(), 2, hostOAMPAddr, baseOAMPAddr, base );
					
					switch( method )
					{
					case LEGACY: msg = hio.doPollCommand(); break;
					default:     msg = hio.getCurrentAccessLevelRequest(); break;
					}
				}
				
				if( msg != null )
				{
					switch( method )
					{
					case LEGACY: //legacy method
						// Any other command ID leaves pollSent false, so the round counts as
						// failed.
						if( msg.getCommandID()==CMD_POLL_CFM )
						{
							if( pollCount > 0 ) { log( base, Translation.get( "event_hostresponds" ), true ); }
							base.setHeartbeatAlarmSent( false );
							base.setAlive( true );
							pollSent = true;
							hostAlive = true;
							pollCount = 0;
						}
						break;
					default: //Method.DEFAULT
						
						// Any reply other than an error confirmation counts as a response.
						if( msg.getCommandID() != WiSensysProtocol.WIS_ERROR_CFM )
						{
							if( pollCount > 0 ) { log( base, Translation.get( "event_hostresponds" ) + " [DEFAULT]", true ); }
							base.setHeartbeatAlarmSent( false );
							base.setAlive( true );
							pollSent = true;
							hostAlive = true;
							pollCount = 0;
						}
						else if( msg.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM
								&&
								msg.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned() == 9 )
						{
							// An error reply with parameter 9 still proves the host answers, but
							// it also flags a reset, so the host is reinitialized in this same
							// round.
							if( pollCount > 0 ) { log( base, Translation.get( "event_hostresponds" ) + " [DEFAULT]", true ); }
							base.setHeartbeatAlarmSent( false );
							base.setAlive( true );
							pollSent = true;
							hostAlive = true;
							pollCount = 0;
							reset = true;
						}
						break;
					}
				}
				if( !pollSent )
				{
					log( base, Translation.get( "event_hostdoesnotrespond" ), false );
					base.setAlive( false );
					
					reset = true;
					hostAlive = false;
					pollCount++;
				}
				
				// Reinitialization needs a live host: a failed round sets hostAlive false, so it
				// runs no earlier than the next responding round. If it returns false, reset stays
				// set and it is retried next round.
				if( reset && hostAlive )
				{
					log( base, Translation.get( "event_hostinitializing" ), true );
					if( reinitializeHostDevice( base ) )
					{
						hostAlive = true;
						reset = false;
					}
				}
				else if( !hostAlive && !base.isHeartbeatAlarmSent() && Alarm.ALL_ALARMS_ACTIVE )
				{
					// The alarm runs on the shared executor so sounding it does not delay the
					// loop.
					SensorGraph.EXECUTOR_SERVICE_MULTI.execute( new Runnable() { @Override
					public void run() { doAlarm( base ); } } );
				}
			}
			// Fired on every pass, whether or not a poll happened.
			SensorGraph.getNetwork().fireEvent( this, SensorGraphEvent.BASE_CONNECTION );
			
			try {
				Thread.sleep( hostAlive ? DELAY : DELAY_WHILE_CONN_LOST );
			}
			catch ( final InterruptedException ex )
			{
				// setReset interrupts the sleep to start the next round at once; the interrupt
				// flag is only restored when stop() caused the interrupt, and the loop then ends.
				if( watchdogProcess != thisThread )
				{
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
	/**
	 * Setting true interrupts the running watchdog thread, so the reset is handled without waiting
	 * out the delay.
	 */
	public void setReset( boolean value )
	{
		reset = value;
		if( reset )
		{
			watchdogProcess.interrupt();
		}
	}
	
	/**
	 * Always writes to the debug log; showMsg also adds an information event to the panel.
	 */
	private static void log( final HostDevice hd, String msg, boolean showMsg )
	{
		if( showMsg )
		{
			PanelSystem.addEventMessage( EventMessage.createEventMessage( hd, EventMessageType.INFORMATION, Translation.get("communication"), msg ) );
		}
		Debug.println( "WATCHDOG: "+msg, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_COMMUNICATION );
	}
	
	public static boolean reinitializeHostDevice( final HostDevice hostDevice )
	{
		return reinitializeHostDevice( hostDevice, false );
	}

	/**
	 * Holds the device's INIT_LOCK throughout, so concurrent reinitializations run one after
	 * another. It returns whether a login succeeded: with auto-login or forceLogin, level 1 is
	 * tried first and level 0 is the fallback. It returns false if no address arrived within the
	 * wait or if an exception occurred.
	 */
	public static boolean reinitializeHostDevice( final HostDevice hostDevice, boolean forceLogin )
	{
		boolean didLogin = false;
		
		try
		{
			hostDevice.INIT_LOCK.lock();
			
			log( hostDevice, Translation.get( "event_hostinitializing" ), true );
			
			//invalidate OAMP address / logout, and retrieve the (new) OAMP address.
			try
			{
				// Logout errors are ignored so that the address is still refreshed.
				hostDevice.logout( false );
			} catch ( final Exception ex ) { }
			
			// Cleared before the request so the wait below only ends on the newly retrieved
			// address.
			hostDevice.setHostAddressSet( false );
			
			hostDevice.retrieveOAMPAddress();

			//Wait for the address retrieval to complete.
			for( int i=0; i<RETRIEVE_ADDRESS_TRIES && !hostDevice.isHostAddressSet(); i++ )
			{
				try {
					Thread.sleep(1000);
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
				}
			}
			if( hostDevice.isHostAddressSet() )
			{
				boolean autoLogin = SensorGraph.getApplicationSettings().getBooleanProp( Settings.Application.AUTOLOGIN );
				if( autoLogin || forceLogin )
				{
					didLogin = hostDevice.setAccessLevel( 1, 0 );
				}
				if( !didLogin )
				{
					didLogin = hostDevice.setAccessLevel(0, 0);
				}
				
				log( hostDevice, Translation.format( "event_hostinitialized", new String[]{ hostDevice.getHostDeviceAddress().toString() } ), true );
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		finally
		{
			hostDevice.INIT_LOCK.unlock();
		}
		return didLogin;
	}
	
	/**
	 * Only the first call creates the thread; it is a daemon, so it does not keep the JVM running.
	 */
	public void start()
	{
		if( watchdogProcess == null )
		{
			watchdogProcess = new Thread( this, "WATCHDOG" );
			watchdogProcess.setDaemon( true );
			watchdogProcess.start();
		}
	}
	
	/**
	 * Clearing the field before interrupting lets the woken thread see that it is no longer
	 * current and exit.
	 */
	public void stop()
	{
		Thread wd = watchdogProcess;
		watchdogProcess = null;
		if( wd != null )
		{
			wd.interrupt();
		}
	}
	public Method getMethod()
	{
		return method;
	}
	public void setMethod( final Method method )
	{
		this.method = method;
	}
}
