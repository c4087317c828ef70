/*
 * Drives one LED from lightUp requests: each call raises a flag, and the worker consumes it every
 * 50 ms in turbo mode or every 2000 ms otherwise.
 */
package nl.solvotra.wisensys.sensorgraph.processes;

import nl.solvotra.wisensys.sensorgraph.leds.BlinkingLED;

public class ProcLEDUpdater implements Runnable
{
	private final long UPDATE_RATE_BLINKING = 50;
	
	private final long UPDATE_RATE_NONBLINKING = 2000;
	
	private final boolean turbo;
	private final BlinkingLED led;
	private volatile Thread process;
	private boolean shouldBeLit;
	private volatile boolean isLit;
	
	public ProcLEDUpdater(final BlinkingLED led, final boolean turbo) 
	{
		this.led = led;
		this.turbo = turbo;
		process = null;
		shouldBeLit = false;
		isLit = false;
		this.led.setOff();
	}
	
	@Override
	public void run()
	{
		final Thread thisThread = Thread.currentThread();
		
		while(process == thisThread)
		{
			// Consuming clears the request, so the LED stays lit only while lightUp is called at
			// least once per period; e.g. in turbo mode one call gives an on-time of about 50 ms
			// before the next tick turns it off.
			if(consumeLightRequest())
			{
				if(!isLit)
				{
					led.setOn();
					isLit = true;
				}
			}
			else 
			{
				if(isLit)
				{
					led.setOff();
					isLit = false;
				}
			}
			
			try 
			{
				Thread.sleep((turbo ? UPDATE_RATE_BLINKING : UPDATE_RATE_NONBLINKING));
			}
			catch(Exception e){}
		}
	}
	
	public synchronized void lightUp()
	{
		shouldBeLit = true;
	}
	
	private synchronized boolean consumeLightRequest()
	{
		final boolean requested = shouldBeLit;
		shouldBeLit = false;
		return requested;
	}
	
	public void start() 
	{
		if(process == null) 
		{
			process = new Thread(this, "LED_UPDATER");
			process.setDaemon(true);
			process.setPriority(Thread.MIN_PRIORITY);
			process.start();
		}
	}
	
	public void stop() 
	{
		process = null;
	}
}
