/*
 * Holds the shared state and helpers for copying day-based sensor log files into local storage
 * copies. The constructor normalizes the date range to midnights and creates the storage_copy
 * folder tree. Subclasses use the matchLocalFile variants to map a source file name to its .copy
 * file. The sensor collection and the three gap tables live here, so every file one retriever
 * processes feeds the same mappings. A cancel flag set from outside is polled by subclasses to
 * stop work.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Hashtable;

import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;

public class LogRetriever
{
	/**
	 * May be null. The constructor then skips the IO board lookup and leaves currentdir null, but
	 * the one-argument matchLocalFile still reads this field.
	 */
	protected Base base;
	protected IOBoard ioBoard;
	protected boolean cancel = false;

	/* Contains the mapping between sensor ID from the log and the ID of the Sensor object saved in the base */
	protected SDLogSensorCollection sensors;
	
	/* Contains the lowest values for each sensor */
	protected Hashtable<DeviceAddress, BoundryValues> gaps = new Hashtable<DeviceAddress, BoundryValues>(10);

	/* Contains the lowest sequence number for each sensor */
	protected Hashtable<DeviceAddress, Integer> gapSequences = new Hashtable<DeviceAddress, Integer>(10);
	
	/* Contains the lowest timestamp for each sensor */
	protected Hashtable<DeviceAddress, Long> gapTimestamps = new Hashtable<DeviceAddress, Long>(10);
	
	protected Calendar start, end, current = null;
	
	protected final Job job;
	
	protected String currentdir = "";
	
	protected LogRetriever(Base base, Calendar start, Calendar end, Job job)
	{
		super();

		this.base = base;
		this.start = start;
		this.end = end;
		this.job = job;
		
		this.current = Calendar.getInstance();
		this.sensors = new SDLogSensorCollection();
		
		this.base = base;
		if(base != null)
		{
			this.ioBoard = base.getIOBoard();
		}
		this.start = start;
		// Truncating start to midnight makes the day-by-day loop in subclasses step on day
		// boundaries.
		this.start.set(Calendar.HOUR_OF_DAY, 0);
		this.start.set(Calendar.MINUTE, 0);
		this.start.set(Calendar.SECOND, 0);
		this.start.set(Calendar.MILLISECOND, 0);
		
		this.current.setTimeInMillis(this.start.getTimeInMillis());


		// The end is moved eight days past the given day before being truncated to midnight.
		// Because end is the caller's own Calendar, the caller sees this change too. For an end on
		// day 10, the inclusive day loop runs through day 18.
		end.add(Calendar.DATE, 8);
		this.end = end;
		this.end.set(Calendar.HOUR_OF_DAY, 0);
		this.end.set(Calendar.MINUTE, 0);
		this.end.set(Calendar.SECOND, 0);
		this.end.set(Calendar.MILLISECOND, 0);
		
		
		File folder = new File(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGPATH));
		if(!folder.exists())
		{
			folder.mkdirs();
		}
		
		File folder2 = new File(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGPATH) + "/storage_copy");
		if(!folder2.exists())
		{
			folder2.mkdirs();
		}

		if(base != null)
		{
			// The per-network folder is named from the base's network ID, so network 7 gives
			// storage_copy/Network 7.
			this.currentdir = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGPATH) + "/storage_copy/Network " + base.getBaseDeviceAddress().getNetworkID();
			File folder3 = new File(currentdir);
			if(!folder3.exists())
			{
				folder3.mkdirs();
			}
		}
		else
		{
			this.currentdir = null;
		}
	}
	
	/**
	 * Maps a source file name to its copy under currentdir. The name is cut at its first dot, and
	 * for dashed names every "_0" and dash is removed, so "12-34-5678_0.csv" becomes
	 * "12345678.copy" while "12345678.CSV" keeps its stem. Needs a non-null base, which is read
	 * before the try; a failure inside the try returns null.
	 */
	protected File matchLocalFile(String fileName)
	{
		String baseName;
		File localFile = null;
		
		Debug.println("SD: Matching local file " + fileName + " - " + this.base.getFriendlyName(), Debug.DEBUG_MASK_GUI);
		
		try
		{
			
			baseName = fileName.split("\\.")[0];
				if(baseName.contains("-"))
				{
					baseName = baseName.replaceAll("_0", "").replaceAll("-", "");
				}
				localFile = new File(currentdir + "/"+baseName+".copy");
			Debug.println("SD: Returning a local copy of file: " + localFile.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Debug.println("SD: An error occured while getting the local copy for: " + fileName, Debug.DEBUG_MASK_PROCESS_LOG);
		}
		return localFile;
	}

	/**
	 * Uses the same name mapping as the one-argument form but is rooted at
	 * LOGPATH/storage_copy/Network <basenetworkId>, so it needs no base. Each folder level is
	 * created if missing, and a plain file in its place is deleted and replaced by a directory.
	 */
	protected File matchLocalFile(int basenetworkId, String fileName)
	{
		String baseName;  
		File localCopy 	= new File(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.LOGPATH) + "/storage_copy");
		File localFile 	= null;
		
		Debug.println("SD-SYNC: Matching local file " + fileName + " - " + basenetworkId, Debug.DEBUG_MASK_GUI);
		
		try
		{
			
			baseName = fileName.split("\\.")[0];
				if(baseName.contains("-"))
				{
					baseName = baseName.replaceAll("_0", "").replaceAll("-", "");
				}
				
				// Check for local copy dir on / location
				if(!localCopy.exists())
				{
					localCopy.mkdirs();
				}
				else
				{
					if(localCopy.isFile())
					{
						if(localCopy.delete())
						{
							localCopy.mkdirs();
						}
					}
				}
				
				// Check for local copy dir on basenetworkId specific folder location
				localCopy = new File(localCopy.getAbsolutePath() + "/Network " + basenetworkId);
				if(!localCopy.exists())
				{
					localCopy.mkdirs();
				}
				else
				{
					if(localCopy.isFile())
					{
						if(localCopy.delete())
						{
							localCopy.mkdirs();
						}
					}
				}

				// Path of the local copy file
				localFile = new File(localCopy.getAbsolutePath() + "/" + baseName+".copy");
				
			Debug.println("SD-SYNC: Returning a local copy of file: " + localFile.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Debug.println("SD-SYNC: An error occured while getting the local copy", Debug.DEBUG_MASK_PROCESS_LOG);
		}
		return localFile;
	}
	
	/**
	 * Reads the third line, splits it on semicolons and parses the third field, so a line "x;y;42"
	 * yields 42. Any failure, including a file with fewer than three lines or fields, is caught
	 * and returns null.
	 */
	protected Integer getNetworkIDFromFile(File file) throws IOException
	{
		RandomAccessFile raf = null;
		Integer networkID = null;
		
		try
		{
			raf = new RandomAccessFile(file, "r"); // open the file for reading

			String skipLine = raf.readLine(); // skip the first line
			skipLine = raf.readLine(); // skip the second line
			
			String line = raf.readLine(); // read the sync info line
			String originArr[] = line.split(";");
			
			networkID = Integer.parseInt(originArr[2]);
			Debug.println("SD: Got network ID " + networkID + " from: " + file.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Debug.println("SD: Could not get the network ID from: " + file.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
		}
		finally
		{
			try
			{
				raf.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return networkID;
	}
	
	/**
	 * Builds basedir/DDMMYYYY.fileType from the local date of timestamp. The month is incremented
	 * because Calendar months start at zero, so day 5 of the third month yields "0503" followed by
	 * the four-digit year.
	 */
	public static String determineFileName(String basedir, long timestamp, String fileType)
	{
		DecimalFormat twoDigit = new DecimalFormat("00");
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(timestamp);
	
		// determine the name of the file
		return basedir 
						+ "/" 			+ twoDigit.format(date.get(Calendar.DATE))
						+ "" 			+ twoDigit.format(date.get(Calendar.MONTH) + 1)
						+ "" 			+ date.get(Calendar.YEAR) 
						+ "." 			+ fileType;
	}

	/**
	 * Subclasses poll this flag before each day and before each line.
	 */
	public void setCancelled(boolean cancel)
	{
		this.cancel = cancel;
	}
	
	public boolean isCancelled()
	{
		return this.cancel;
	}
}
