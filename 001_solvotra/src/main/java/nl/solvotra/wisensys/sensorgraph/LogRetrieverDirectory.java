/*
 * Copies log files from a source directory, one day at a time, into per-network storage copies,
 * and feeds each new line into an SDLineBuffer. run walks the days from start to end. For each
 * day, getFileInfo locates the source file, reads its network ID and compares its size with the
 * existing copy; getFileData then processes only the bytes past the copy's length. Because every
 * processed line is appended byte for byte to the copy, the copy's length serves as the resume
 * offset on the next run. A Job, when present, receives the day and the byte progress.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.regex.Pattern;

import nl.solvotra.translation.Translation;

public class LogRetrieverDirectory extends LogRetriever
{
	
	/**
	 * Source directory that getSourceFileFromDir searches for day files.
	 */
	private final String dir;
	
	public LogRetrieverDirectory(Base base, Calendar start, Calendar end, String dir, Job job)
	{
		super(base, start, end, job);
		if(base!=null){
			Debug.println("SD-SYNC: Creating sync process (Directory) - " + this.base.getFriendlyName(), Debug.DEBUG_MASK_GUI);
		}
		this.dir = dir;
	}
	
    /**
     * Processes file from offset to its end. Each line is appended raw to the storage copy and
     * then handed to the line buffer. Returns normally at end of file. Cancellation throws
     * InterruptedException, and every other failure closes the reader and writer before throwing.
     */
    private void getFileData(File file, int totalFileSize, int offset, int origin, Calendar date) throws Exception
    {
    		
    	String sourceFileName 	= file.getName();
    	int seekPosition = offset;
        RandomAccessFile raf = null;
        Writer writer = null;
       	String stringDate = null;
        Calendar next = null;
        String currentLine = null;
        long lineStart = 0;
       	
        
        // next is a separate Calendar one day after date, so the caller's Calendar is left
        // unchanged.
        next = Calendar.getInstance();
        next.setTime(date.getTime());
        next.add(Calendar.DATE,1);

        if (file.exists())
		{
	        try
	        {
	        	raf = new RandomAccessFile(file,"r");
	        	
	        	Debug.println("SD-Dir: Opened random access file: " + sourceFileName, Debug.DEBUG_MASK_PROCESS_LOG);
	        	// This is the only seek to seekPosition. After it, seekPosition only drives the progress display
	        	// and never repositions the reader.
	        	raf.seek(seekPosition);
	        	Debug.println("SD-Dir: Searching for offset " + seekPosition + " in " + sourceFileName, Debug.DEBUG_MASK_PROCESS_LOG);
	        }
	        catch(Exception e)
	        {
	        	Debug.println("SD-Dir: An error occured while searching in " + sourceFileName, Debug.DEBUG_MASK_PROCESS_LOG);
	        	throw new Exception("SD-Dir: An error occured while searching in " + sourceFileName);
	        }
			
	        /* Parse date from filename */
	        try
	        {

	        	
	        	// Names like DD-MM-YYYY_N.csv are rearranged to YYYY-MM-DD; any other name is read
	        	// as DDMMYYYY at its start, so "12345678.CSV" gives "5678-34-12". A name shorter
	        	// than eight characters throws here, and the exception propagates to stop the
	        	// whole run.
	        	if(Pattern.matches("^[0-9]{2}-[0-9]{2}-[0-9]{4}_[0-9]\\.(csv|CSV)$", sourceFileName))
	        	{
	        		stringDate = sourceFileName.substring(6, 10) +"-" +sourceFileName.substring(3, 5) +"-" +sourceFileName.substring(0, 2);
	        	}
	        	else
	        	{
	        		stringDate = sourceFileName.substring(4, 8) +"-" +sourceFileName.substring(2, 4) +"-" +sourceFileName.substring(0, 2);
	        	}
	        	
	        }
	        catch(Exception e)
	        {
	        	Debug.println("SD-Dir: Could not parse date from filename: " + sourceFileName, Debug.DEBUG_MASK_PROCESS_LOG);
	            	
				raf.close();
	            	
	        	throw new Exception("SD-Dir: Could not parse date from filename: " + sourceFileName);
	        }
	        
			if (!file.canRead())
			{
				// access is denied
				
				/* Close the file */
				raf.close();
            	
				throw new Exception("SD-Dir: The source file is not readable: " + sourceFileName);
			}

			// The line buffer shares the retriever's sensor collection and gap tables, so data
			// gathered across days accumulates in the same maps.
			SDLineBuffer lineBuffer = new SDLineBuffer
					(
						sourceFileName,
						currentdir,
						this.sensors, 
						this.gaps, 
						this.gapSequences, 
						this.gapTimestamps
					);
			
			// Progress starts at the offset, so a resumed file shows the fraction that was already
			// copied.
			if(this.job != null)
			{
				this.job.setDescription(stringDate);
				this.job.setMax(totalFileSize);
				this.job.setValue(seekPosition);
			}
			
			File localFile = this.matchLocalFile(origin, sourceFileName);
			try
			{
				// Appending in ISO-8859-1 turns each char back into one byte, so the copy receives
				// exactly the bytes that were read from the source.
				writer = new OutputStreamWriter(new FileOutputStream(localFile, true), "ISO-8859-1");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				raf.close();
				Debug.println("SD-SYNC: Could not create a file writer: " + e.getMessage(), Debug.DEBUG_MASK_PROCESS_LOG);
				throw e;
			}
			
			while(true)
			{
				/* Nullify line */
				currentLine = null;
				
				// Cancellation is checked before each line, so only the line in progress is
				// finished. The InterruptedException passes up through syncronizeSelectedDays
				// without resetting the job.
				if(isCancelled())
				{
					// Close writer
					try
					{
						writer.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
				        writer.close();
					}					
					// Close raf
					raf.close();
					
					// Stop synchronizing
					throw new InterruptedException("Cancelled by user");
				}
				
				/* Parse line */
	            try
	            {
					// lineStart is recorded so the exact bytes of the line, terminator included,
					// can be reread below.
					lineStart = raf.getFilePointer();
					currentLine = raf.readLine();
				}
	            catch(Exception e)
	            {
	            	e.printStackTrace();
	            	
	            	Debug.println("SD-Dir: Error while reading line from '"+ sourceFileName +"': " + e.getLocalizedMessage(), Debug.DEBUG_MASK_PROCESS_LOG);
	            	
	            	try 
	            	{
						writer.close();
					} 
	            	catch (IOException e1) 
	            	{
						e.printStackTrace();
					}
	            	raf.close();
	            	
	            	throw new Exception("SD-Dir: Error while reading line from '"+ sourceFileName +"': " + e.getLocalizedMessage());
				}
		       
	            // End of file: both streams are closed and the method returns normally. The copy
	            // now has the same length as the bytes consumed from the source.
	            if(currentLine == null)
	            {
	            	try
	            	{
		            	Debug.println("SD-Dir: Line is NULL, closing file and writer", Debug.DEBUG_MASK_PROCESS_LOG);
		            	raf.close();
		            	writer.close();
					}
	            	catch(Exception e)
	            	{
	            		Debug.println("SD-Dir: Error while closing file and/or writer", Debug.DEBUG_MASK_PROCESS_LOG);
	            		
	            		try
						{
							writer.close();
						} 
	            		catch (IOException e1) 
	            		{
							e.printStackTrace();
						}
	            		
						raf.close();
					}
	            	return;
	            }
	            else
	            {
	            	try
	            	{
		            	/* Re-add the line break removed by readLine */
		            	currentLine += "\n";
		            	
		            	/* The storage copy gets the bytes exactly as consumed from the source */
		            	long lineEnd = raf.getFilePointer();
		            	// readLine leaves the pointer after the terminator, so lineEnd - lineStart
		            	// covers the line plus its \r, \n or \r\n. Rereading those bytes keeps the
		            	// copy byte-identical, whereas the readLine string has lost its
		            	// terminator. readFully leaves the pointer at lineEnd again, so the next
		            	// readLine continues after this line.
		            	byte[] rawLine = new byte[(int) (lineEnd - lineStart)];
		            	raf.seek(lineStart);
		            	raf.readFully(rawLine);
		            	String rawText = new String(rawLine, "ISO-8859-1");
						
		            	try
			            {
							writer.write(rawText);
							writer.flush();
						}
			            catch(Exception e)
			            {
			            	// A failed write to the copy ends the sync before the line reaches
			            	// the line buffer.
			            	Debug.println("SD-SYNC: Could not write to storage copy", Debug.DEBUG_MASK_PROCESS_LOG);
			            	throw e;
						}

		                
		                // Null characters are stripped only from the parsed text; the copy keeps
		                // them. The line buffer also receives next, the day after the file's date.
		                lineBuffer.write(currentLine.replace("\0", ""), next);
		                
		                // Advancing by the raw byte count keeps seekPosition equal to the file
		                // pointer: offset 100 plus a 20-byte line gives 120.
		                seekPosition += rawLine.length;
		                if(this.job != null)
		    			{
		                	this.job.setDescription(stringDate + ": " + String.valueOf(seekPosition) + " / " 
		                	+ String.valueOf(totalFileSize) + " bytes");
		    				this.job.setValue(seekPosition);
		    			}
	            	}
	            	catch(Exception e)
	            	{
	            		// Any failure while copying or parsing a line closes both streams and is
	            		// rethrown as a plain Exception, which ends the whole run.
	            		Debug.println("SD-SYNC: Something has gone wrong while writing data: " + e.getMessage(), Debug.DEBUG_MASK_PROCESS_LOG);
	            		
	            		try
	            		{
	            			writer.close();
	            		}
	            		catch(Exception e1)
	            		{
	            			e.printStackTrace();
	            		}
	            		finally
	            		{
	            			writer.close();
	            		}
	            		raf.close();
	            		
	            		throw new Exception("Something has gone wrong while writing data: " + e.getMessage());
	            	}
	            }
	            
			}
        }
        else
        {
        	Debug.println("SD-Dir: The source file could not be found: " + sourceFileName, Debug.DEBUG_MASK_PROCESS_LOG);
        	throw new Exception("SD-Dir: The source file could not be found: " + sourceFileName);
        }
	}
	
	/**
	 * Handles the day in current. A missing source file skips the day, and a missing network ID
	 * throws. A copy larger than the source is recreated empty, so the source is read again from
	 * the start. A copy of equal size means nothing is new. A shorter copy's length becomes the
	 * resume offset, so a 500-byte copy of an 800-byte source resumes at byte 500.
	 */
	private void getFileInfo() throws Exception
	{
		File sourceFile = null;
		
		Integer networkID = null;
		File localFile = null;

		int offset = 0;
		// next is a separate Calendar set to current's time, so the day loop's later changes to
		// current do not reach this day's processing.
		Calendar next = Calendar.getInstance();

		next.setTime(current.getTime());
		
		sourceFile = this.getSourceFileFromDir(this.dir, next);
		if(sourceFile == null)
		{
			Debug.println("SD-Dir: No source file found.", Debug.DEBUG_MASK_PROCESS_LOG);
		}
		else
		{			
			
			networkID = this.getNetworkIDFromFile(sourceFile);
			
			if(networkID == null)
			{
				Debug.println("SD-Dir: Could not retrieve the network ID from the source file.", Debug.DEBUG_MASK_PROCESS_LOG);
				throw new Exception("Could not retrieve the network ID from the source file.");
			}
			
			localFile = this.matchLocalFile(networkID, sourceFile.getName());
	
			if(localFile != null)
			{
				long sourceFileSize = sourceFile.length();
				long localFileSize = localFile.length();
				
				if(localFileSize > sourceFileSize)
				{
					// Storage copy is larger than source! Difference should not be > 0!
					try
					{
						localFile.delete();
						localFile.createNewFile();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Debug.println("SD-Dir: Could not create new local file: " + localFile.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
					}
				}
				
				if(localFile.length() < sourceFileSize)
				{
					offset = (int) localFile.length();
					
					try
					{
						getFileData(sourceFile, (int) sourceFileSize, offset, networkID, next);
					}
					catch(Exception e)
					{
						throw e;
					}
				}
			}
		}
	}
    
    /**
     * Tries three names for the day and returns the first that exists, or null if none does. The
     * order is the formatDateFilenameCSV name with .CSV, then that name with .copy, then the
     * formatDateFilenameCSVDB name with _0.csv.
     */
    private File getSourceFileFromDir(String directory, Calendar next)
    {
    	File sourceFile = null;
    	
    	File tempFile = new File(directory + "/" + PHPDateFormat.formatDateFilenameCSV(next) + ".CSV");
    	Debug.println("SD-Dir: Looking for file: " + tempFile.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
    	if(tempFile.exists())
		{
    		Debug.println("SD-Dir: Found a file on source disk: " + tempFile.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
			sourceFile = tempFile;
		}
    	else
    	{
    		File tempCopyFile = new File(directory + "/" + PHPDateFormat.formatDateFilenameCSV(next) + ".copy");
    		if(tempCopyFile.exists())
    		{
	    		Debug.println("SD-Dir: Found a file on source disk: " + tempCopyFile.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
    			sourceFile = tempCopyFile;
    		}
    		else
    		{
		    	File tempFileDB = new File(directory + "/" + PHPDateFormat.formatDateFilenameCSVDB(next) + "_0" + ".csv");

		    	Debug.println("SD-Dir: Looking for file: " + tempFileDB.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
	    		if(tempFileDB.exists())
	    		{
		    		Debug.println("SD-Dir: Found a file on source disk: " + tempFileDB.getAbsolutePath(), Debug.DEBUG_MASK_PROCESS_LOG);
	    			sourceFile = tempFileDB;
	    		}
		    	else
		    	{
		    		Debug.println("SD-Dir: No file found on source disk for " + PHPDateFormat.formatDate(next.getTimeInMillis()),Debug.DEBUG_MASK_PROCESS_LOG);
		    	}
    		}
    	}
    	
    	return sourceFile;
    }
	
	/**
	 * Exceptions, including a cancellation inside a file, propagate to the caller.
	 */
	public void run() throws Exception
	{
		try
		{
			this.syncronizeSelectedDays();
		}
		catch(Exception e)
		{

				throw e;
		}
	}
	
	/**
	 * Visits every day from start to end inclusive and checks cancellation before each day. A
	 * cancel between days leaves the loop and still sets the job to its done state; an exception
	 * from getFileInfo skips that reset.
	 */
	private void syncronizeSelectedDays() throws Exception
	{
		this.current.setTimeInMillis(this.start.getTimeInMillis());

		while(this.current.getTimeInMillis() <= this.end.getTimeInMillis() && !isCancelled())
		{
			getFileInfo();
			this.current.add(Calendar.DATE, 1);
		}
		if(this.job != null)
		{
			this.job.reset();
			this.job.setDescription(Translation.get("synchronizationmanagerdialog_label_progressbar_done"));
		}
	}
	
	/**
	 * Returns up to numBytes bytes of file starting at offset, each byte turned into the char of
	 * the same value. A null file or a failure to open gives an empty string, and a read failure
	 * keeps the bytes gathered so far.
	 */
	public static String getFilePart(File file, int offset, int numBytes)
	{
		StringBuilder dataBuffer 	= new StringBuilder();
		RandomAccessFile raf 		= null;
		int dataByte 				= 0;
		
		if(file != null)
		{
			try
			{
				raf = new RandomAccessFile(file, "r");
	
				raf.seek(offset);
				while(dataBuffer.length() < numBytes && (dataByte = raf.read()) != -1)
				{
					dataBuffer.append((char) dataByte);
				}
			}
			catch(Exception e)
			{
				// Do nothing.				
			}
			finally
			{
				try
				{
					if(raf != null)
					{
						raf.close();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return dataBuffer.toString();
	}
}
