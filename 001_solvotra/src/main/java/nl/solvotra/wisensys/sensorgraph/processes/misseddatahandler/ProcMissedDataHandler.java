/*
 * Queues samples for later handling in a shared in-memory list and retries them on a
 * minimum-priority background thread. Samples arrive through addSample, which routes them to the
 * application's handler instance. On each pass, with a ten-second sleep between passes, the thread
 * drops entries older than two hours and resolves a timestamp for each due entry. It logs the data
 * of entries that resolve and removes them, while failures are postponed by a minute. Queue state
 * is published to listeners through EVENT_DISPATCHER at the start and end of each pass and after
 * each add.
 */
package nl.solvotra.wisensys.sensorgraph.processes.misseddatahandler;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageSender;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.Sample;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;

public class ProcMissedDataHandler implements Runnable, EventMessageSender
{
	public static final MissedDataHandlerEventDispatcher EVENT_DISPATCHER = new MissedDataHandlerEventDispatcher();

	public static final String	TAG					= "MISSED_QUEUE_PROCESSING";
	/**
	 * Hard cap: at this size new samples are rejected with an error event.
	 */
	public static final int		MAX_SAMPLES			= 100000;
	/**
	 * Queued entries older than this (7,200,000 ms, two hours) since being enqueued are dropped
	 * without processing.
	 */
	public static final int		MAX_SAMPLE_AGE		= 7200000;
	/**
	 * Above this size each add interrupts the thread, so the next pass starts without waiting for
	 * the sleep.
	 */
	public static final int		WARNING_SAMPLES		= 80000;
	public static final int		SLEEP_TIME			= 10000;
	/**
	 * Delay before a failed sample is retried.
	 */
	public static final int		UNPROCESSED_SAMPLES_DELAY_TIME = 60000;


	/**
	 * Static, so it is shared by all instances; every access synchronizes on the list itself.
	 */
	private static final LinkedList<TimestampedSample> SAMPLES = new LinkedList<ProcMissedDataHandler.TimestampedSample>();
	private Thread process = null;	
	
	/**
	 * Pairs a sample with its enqueue time. The handle threshold starts at 0, so a new entry is
	 * due on the first pass.
	 */
	class TimestampedSample
	{
		private final long timestamp;
		private final Sample sample;
		private long timestampHandleThreshold;

		public TimestampedSample( final long timestamp, final Sample sample )
		{
			this.timestamp = timestamp;
			this.sample = sample;
		}
		public String toString()
		{
			return "TimestampedSample: " + PHPDateFormat.formatDateTime( timestamp ) + " [" + sample + "]";
		}
		public void delayHandling( final long referenceTimestamp )
		{
			this.timestampHandleThreshold = referenceTimestamp + UNPROCESSED_SAMPLES_DELAY_TIME;
		}
		public boolean isHandlingDelayPassed( final long referenceTimestamp )
		{
			return referenceTimestamp > timestampHandleThreshold;
		}
	}
	
	public ProcMissedDataHandler()
	{
		updateLED( false );
	}

	@Override
	public void run()
	{
		final Thread currentThread = Thread.currentThread();

		long timestampNow = 0;
		List<TimestampedSample> processedList = new ArrayList<ProcMissedDataHandler.TimestampedSample>();
		List<TimestampedSample> readySamples = new ArrayList<ProcMissedDataHandler.TimestampedSample>();

		boolean b = false;
		
		Debug.println( TAG+": Starting...", Debug.DEBUG_MASK_PROCESS_LOG );
		
		while ( process == currentThread )
		{
			timestampNow = System.currentTimeMillis();
			
			// Signals "handling" at the start of the pass; updateLED(false) at the end reports the
			// remaining count.
			updateLED( true );
			
			processedList.clear();
			
			removeOldSamples();
			
			readySamples.clear();
			// Due entries are copied under the lock and processed outside it, so addSampleToQueue
			// is not held up by slow processing.
			synchronized( SAMPLES )
			{
				for( final TimestampedSample timestampedSample : SAMPLES )
				{
					if( timestampedSample.isHandlingDelayPassed( timestampNow ) )
					{
						readySamples.add( timestampedSample );
					}
				}
			}
			
			if( readySamples.size() > 0 )
			{
			
				try
				{
					for( final TimestampedSample timestampedSample : readySamples )
					{
						b = processMissedSamplesQueue( timestampedSample.sample );
						if( b )
						{
							processedList.add( timestampedSample );
						}
						else
						{
							// Example: a failure at time T moves the threshold to T + 60000, so
							// passes skip the entry until then.
							timestampedSample.delayHandling( timestampNow );
						}
					}
				}
				catch ( final ConcurrentModificationException ex )
				{
					ex.printStackTrace();
				}
	
				// delete processed samples
				for( final TimestampedSample timestampedSample : processedList )
				{
					synchronized( SAMPLES )
					{
						SAMPLES.remove( timestampedSample );
					}
				}

			}

			updateLED( false );

			try
			{
				// Thread.interrupted clears the flag; if an add above the warning size set it, the
				// sleep is skipped and the next pass starts at once.
				if( !Thread.interrupted() )
				{
					Thread.sleep( SLEEP_TIME );
				}
			}
			catch ( final InterruptedException ex )
			{
				/* interrupted if limit reached */
			}
			catch ( final Exception ex )
			{
				/* e.g. process cleared by stop() */
			}
		}
	}
	
	/**
	 * Age is measured from enqueue time, not from the sample's own timestamp. Candidates are
	 * collected under the lock and then removed one by one.
	 */
	private void removeOldSamples()
	{
		ArrayList<TimestampedSample> oldSamples = new ArrayList<TimestampedSample>();
		long now = System.currentTimeMillis();
		synchronized( SAMPLES )
		{
			for( TimestampedSample sample : SAMPLES )
			{
				if( sample.timestamp < now - MAX_SAMPLE_AGE )
				{
					oldSamples.add( sample );
				}
			}
		}
		for( TimestampedSample sample : oldSamples )
		{
			synchronized( SAMPLES )
			{
				SAMPLES.remove( sample );
			}
		}
	}
	
	/**
	 * Returns true only when a positive timestamp is found and the data is logged. Any exception
	 * is written to the debug log and returns false, so the caller retries later.
	 */
	private boolean processMissedSamplesQueue( final Sample sample )
	{
		boolean b;
		long timestampReference = sample.timestampReference;
		// search window of 15 days before the reference
		long dateMinTimestamp = timestampReference - 86400000L * 15L;
		long timestamp = 0;
		DataType dataType;
		
		b = false;
		
		Debug.println( TAG+": Handling sample ["+sample+"]", Debug.DEBUG_MASK_PROCESS_LOG );
		try
		{
			dataType = sample.sensor.getDataType();
			
			timestamp = DataType.determineTimestamp( sample.sensor, sample.sequence, dateMinTimestamp, timestampReference );
			
			Debug.println( TAG+": Got a timestamp "+PHPDateFormat.formatDateTime( timestamp )+" for sample ["+sample+"]", Debug.DEBUG_MASK_PROCESS_LOG );

			// A timestamp of 0 or less means none was found within the window.
			if( timestamp > 0 )
			{
				dataType.logData( timestamp, sample.datatype, sample.sequence, sample.flags, sample.values );
				b = true;
			}
		}
		catch ( final Exception ex )
		{
			Debug.println( TAG+": Could not process missed sample [" + sample + "]: " + ex.getLocalizedMessage(), Debug.DEBUG_MASK_PROCESS_LOG );
		}

		return b;
	}
	
	/**
	 * The size check comes before the add, so the queue never exceeds MAX_SAMPLES. Example: with
	 * 80,001 entries queued, an add interrupts the thread and becomes the 80,002nd entry.
	 */
	private void addSampleToQueue( final Sample sample )
	{
		Thread p = process;
		
		synchronized( SAMPLES )
		{
			if( SAMPLES.size() >= MAX_SAMPLES )
			{
				PanelSystem.addEventMessage( EventMessage.createEventMessage( this, EventMessageType.ERROR, Translation.get( "database" ), "Missed samples queue full." ) );
				return;
			}
			if( SAMPLES.size() > WARNING_SAMPLES && p != null )
			{
				p.interrupt();
			}
			SAMPLES.add( new TimestampedSample( System.currentTimeMillis(), sample ) );
		}
		
		updateLED( false );
	}
	
	/**
	 * The sample is dropped when the application has no handler instance.
	 */
	public static void addSample( final Sample sample )
	{
		ProcMissedDataHandler processMissedData = SensorGraph.PROC_MISSED_DATA_HANDLER;
		if( processMissedData != null )
		{
			processMissedData.addSampleToQueue( sample );
		}
	}
	
	/**
	 * Maps the queue size to one event: empty; "handling" when blinking; otherwise non-empty with
	 * the count.
	 */
	private void updateLED( boolean blinking )
	{
		int size;
		synchronized( SAMPLES )
		{
			size = SAMPLES.size();
		}
		if( size > 0 )
		{
			if( blinking )
			{
				EVENT_DISPATCHER.fireMissedDataQueueHandling();
			}
			else
			{
				EVENT_DISPATCHER.fireMissedDataQueueNonEmpty( size );
			}
		}
		else
		{
			EVENT_DISPATCHER.fireMissedDataQueueEmpty();
		}
	}
	
	public boolean isSamplesStillInQueue()
	{
		synchronized( SAMPLES )
		{
			boolean b = SAMPLES.size() > 0;
			return b;
		}
	}

	/**
	 * Only the first call creates the thread, which runs at minimum priority.
	 */
	public void start()
	{
		if ( process == null )
		{
			process = new Thread( this, "MISSED_DATA_HANDLER" );
			process.setPriority( Thread.MIN_PRIORITY );
			process.start();
		}
	}

	/**
	 * Does not interrupt the thread; it leaves the loop after finishing its current pass and
	 * sleep.
	 */
	public void stop()
	{
		process = null;
	}

	@Override
	public String getSenderName()
	{
		return "Missed Data Handler";
	}
}
