package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.WiSensysFunctions;
import nl.solvotra.wisensys.protocol.WiSensysMessage;
import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.protocol.WiSensysProtocol;
import nl.solvotra.wisensys.sensorgraph.io.IOBoardIO;

public class LogRetrieverSD extends LogRetriever {
	
	private static final long SPEED_CALCULATION_TIME = 5000;  /*< ms */
	
	/**
	 * Shared by all instances: a base appears here while its SD sync runs, so only one SD sync per
	 * base station can be active at a time.
	 */
	private static final List<Base> currentRetrievers = new ArrayList<Base>();
	
	final Hashtable<String, WiSensysMessage> fileCache;
	
	private boolean busy;
	
	//This boolean determines if a file info request should be done directly with a single request per date or by creating a list of the files
	//and parsing them
	private boolean searchFileInfoByList = true;
	
	public LogRetrieverSD(Base base, Calendar start, Calendar end, Job job) throws BasestationAlreadySynchronizingException, Exception {
		
		super(base, start, end, job);
		
		// A second retriever for a base that is already syncing is refused before it registers
		// itself.
		if(currentRetrievers.contains(this.base)) {
			throw new BasestationAlreadySynchronizingException();
		}
		
		// From here the base must leave the list again; run() removes it when it finishes.
		currentRetrievers.add(this.base);
		
		Debug.println("SD-SYNC: Creating sync process (SD) - " + this.base.getFriendlyName(), Debug.DEBUG_MASK_GUI);

		//Cache of file info responses by file name. Files are sometimes called more than once.
		this.fileCache = new Hashtable<String, WiSensysMessage>(100);
		
		if(ioBoard == null) {
			currentRetrievers.remove(this.base);
			throw new NullPointerException("No I/O board found on " + this.base.getFriendlyName());
		}
		
	}
	
	/**
	 * Looks in the cache first, then lists the card's files. A file matches only if its name
	 * contains ".csv" in any case and starts with the day's DDMMYYYY. Returns null when nothing
	 * matches.
	 */
	private WiSensysMessage findSDFileByListing(Calendar date) {
		
		WiSensysMessage fileInfo = null;
		WiSensysParameter fileNameParam = null;
		
		//Check if file information is already in memory
		Enumeration<WiSensysMessage> elements = fileCache.elements();
		// The loop does not stop at the first hit, so with several matches the last one in the
		// Hashtable's unordered enumeration wins.
		while(elements.hasMoreElements()) {
			WiSensysMessage entry = elements.nextElement();
			if(entry != null) {
				fileNameParam = entry.getParameterByID(WiSensysProtocol.WIS_IEI_FILE_NAME);	//File name
				if(fileNameParam != null) {
					String searchedFileName = fileNameParam.getParameterDataString();
					if(searchedFileName.toLowerCase().contains(".csv")
						&& isSameDay(searchedFileName, date)) {
						fileInfo = entry;//Found a file whose date matches the sought Date
					}
				}
			}
		}
		
		//Search on remote
		if(fileInfo == null) {
			//No cached information found, search remote file system for file
			IOBoardIO ioBoardIO = new IOBoardIO(base.getIOBoardIOSDSyncQueue(), 
					7,
					this.base.getHostDeviceAddress(),
					this.base.getBaseDeviceAddress(),
					this.base);
			
			// The first call passes true and later calls pass false to step through the listing. A
			// null reply ends the search.
			fileInfo = ioBoardIO.findFileRequest(true);
			while(fileInfo != null) {
				fileNameParam = fileInfo.getParameterByID(WiSensysProtocol.WIS_IEI_FILE_NAME);	//File name
				if(fileNameParam == null) {
					// A listed entry without a file-name parameter ends the whole search with no
					// result.
					return null;
				}
				
				String searchedFileName = fileNameParam.getParameterDataString();
				//Put information in memory if file isn't there yet
				if(searchedFileName != null && !fileCache.containsKey(searchedFileName)) {
					// Every listed file is cached, matching or not, so later days in the same run
					// can often be found without listing again.
					fileCache.put(searchedFileName, fileInfo);
				}

				if(searchedFileName.toLowerCase().contains(".csv")
					&& isSameDay(searchedFileName, date)) {
					return fileInfo;
				}
				
				fileInfo = ioBoardIO.findFileRequest(false);
			}
		}
		
		return fileInfo;
	}

	/**
	 * Asks for one file named after the date plus ".CSV", without listing the card.
	 */
	private WiSensysMessage findSDFileByName(Calendar date) {
		
		//Search on remote
		//Directly try to find the file with the given date
		IOBoardIO ioBoardIO = new IOBoardIO(base.getIOBoardIOSDSyncQueue(), 
				7,
				this.base.getHostDeviceAddress(),
				this.base.getBaseDeviceAddress(),
				this.base);
		
		//Read the file information of the file named after the date, without retrieving a file list
		final String fileName = PHPDateFormat.formatDateFilenameCSV(date) + ".CSV";
		
		Debug.println("SD-SYNC: Searching file name '" + fileName + "': " + this.base.getFriendlyName(), Debug.DEBUG_MASK_GUI);

		return ioBoardIO.getFileInfoRequest(fileName);
	}

	/**
	 * Returns the text before the first dot, e.g. "01022020.CSV" gives "01022020". A name without
	 * a dot is returned whole, and null input gives null.
	 */
	private String getBaseName(String fileName) {
		
		String baseName = "";
		
		try {
			String[] components = fileName.split("\\.");
			baseName = components[0];
		} catch(Exception e) {
			baseName = null;
		}
		
		return baseName;
		
	}
	
	/**
	 * Appends the remote file from offset up to fileSize to the local copy and feeds every chunk
	 * to the line buffer. Returns normally only when the base reports error code 14.
	 */
	private void getFileData(String fileName, int fileSize, int offset, Calendar date) throws Exception {
		
		int pos = offset;
		int errors = 0;
		
		String lastReply = "";
		String reply = null;
		
		Writer fileWriter = null;
		
		int maxErrors = 3;
		
		String nameOnly = null;
		String speedHistory = "-";
		long lastSpeedCalculationTime = 0;
		long lastSpeedCalculationBytes = 0;
		double bytesPerSecond = Double.NaN;
		
		Debug.println("SD-SYNC: Trying to get file data of file " + fileName + " from base station: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
		
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTime(date.getTime());
		// The line buffer is given the day after the file's date.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		
		File file = new File(currentdir + "/" + fileName);
		
		// The remote name always ends in upper-case ".CSV", whatever case the local name uses.
		nameOnly = getBaseName(file.getName()) + ".CSV";
		
		String dateString = PHPDateFormat.formatDate(date.getTime());
		
		if(!file.exists()) {
			
			Debug.println("SD-SYNC: Local copy does not exist, creating...", Debug.DEBUG_MASK_EVENT_LOG);
			
			try {
				file.createNewFile();
			} catch(Exception e) {
				Debug.println("SD-SYNC: Local copy could not be created: " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG);
				throw new Exception("Local copy could not be created: " + e.getMessage());
			}
			
		} else if(!file.canWrite()) {
			Debug.println("SD-SYNC: Local copy is not writable", Debug.DEBUG_MASK_EVENT_LOG);
			throw new Exception("Local copy is not writable");
		}

		try {
			//Create a write-appending file writer to write the remaining bytes to the end of the file
			fileWriter = new OutputStreamWriter(new FileOutputStream(file, true), "ISO-8859-1");
		} catch(Exception e) {
			Debug.println("SD-SYNC: Could not create a file writer: " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG);
			throw new Exception("Could not create a file writer: " + e.getMessage());
		}
		
		SDLineBuffer lineBuffer = new SDLineBuffer(fileName, this.currentdir, this.sensors, this.gaps, this.gapSequences, this.gapTimestamps);
		
		//Initialize the job progress before the first chunk is read
		if(this.job != null) {
			this.job.setDescription(fileName);
			this.job.setMax(fileSize);
			this.job.setValue(pos);
		}
		
		while(true) {
			
			long currentTime = System.currentTimeMillis();
			long bytesDelta = 0;
			long timeDelta = 0;
			
			// Runs at most once per SPEED_CALCULATION_TIME. On the first pass the last time is 0,
			// so this only sets the baseline.
			if(lastSpeedCalculationTime + SPEED_CALCULATION_TIME < currentTime) {
				bytesPerSecond = 0;
				speedHistory = "-";
				
				bytesDelta = pos - lastSpeedCalculationBytes;
				timeDelta = currentTime - lastSpeedCalculationTime;
				
				if(bytesDelta > 0 && timeDelta > 0) {
					// timeDelta is over 5000 here, so timeDelta / 1000 is at least 5 and never
					// zero. Long division: 12000 bytes over 6400 ms gives 12000 / 6 = 2000 B/s.
					bytesPerSecond = bytesDelta / (timeDelta / 1000);
					if(bytesPerSecond > 0) {
						speedHistory = String.valueOf((long) bytesPerSecond);
					}
				}
				
				lastSpeedCalculationTime = currentTime;
				lastSpeedCalculationBytes = pos;
			}
			
			//Start loop, check if cancelled
			if(isCancelled()) {
				
				//Close the file writer and throw exception
				try {
					fileWriter.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				throw new InterruptedException("Cancelled by user");
			}
			
			//Read chunk
			WiSensysMessage recvMessage = null;
			
			IOBoardIO ioBoardIO = new IOBoardIO(base.getIOBoardIOSDSyncQueue(), 
					7,
					this.base.getHostDeviceAddress(),
					this.base.getBaseDeviceAddress(),
					this.base);
				
			recvMessage = ioBoardIO.readFileDataRequest(nameOnly, pos);
			
			// Retries are allowed only while the file is unfinished. Three consecutive failures
			// are retried and the fourth throws. The counter is reset after each accepted chunk.
			if(recvMessage == null) {
				//No result, try again with a maximum of 'maxErrors' attempts
				
				Debug.println("SD-SYNC: No response while reading file " + nameOnly + " at offset " + pos + " from base station " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
				
				//Errors++ on an unfinished file, and only try if errors does not reach maxErrors
				if(pos < fileSize && errors < maxErrors) {
					errors++;
					continue;
				}
				
				//Maximum attempts reached, close the file writer and throw
				try {
					fileWriter.close();
				} catch(Exception e) {
					//We Don't give a shit about the exception anymore
				}
				
				throw new Exception(Translation.get("procsdlogretrieve_label_errorreading") + " (" + this.base + ")");
			}
			
			// 0x20 is the error reply.
			if(recvMessage.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
				//Received error message
				WiSensysParameter param = recvMessage.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR);	//Error code
				final int errorcode = param.getParameterData8BitSigned();

				//Close file writer
				try {
					fileWriter.close();
				} catch(Exception e) {
					//We Don't give a shit about the exception anymore
				}
				
				//Return when it is a file does not exist error, throw when the error is different
				if(errorcode == 14) {
					return;
				} else {
					throw new Exception(Translation.get("procsdlogretrieve_label_errorreading") + ": " + WiSensysFunctions.getErrorString(recvMessage));
				}
			}
			
			reply = null;
			//Grab the info
			try {
				reply = recvMessage.getParameterByID(WiSensysProtocol.WIS_IEI_DATA).getParameterDataString(true);	//Log data
			} catch (Exception e) {
				//Errors++ on an unfinished file, and only try if errors does not reach maxErrors
				if(pos < fileSize && errors < maxErrors) {
					errors++;
					continue;
				}
				
				//Before returning simply close the file writer
				try {
					fileWriter.close();
				} catch(Exception e2) {
					//We Don't give a shit about the exception anymore
				}
				
				throw new Exception(Translation.get("procsdlogretrieve_label_errorreading") + ": " + e.getLocalizedMessage());
			}
			
			// An empty reply also ends the loop once the file is complete or the retries are used
			// up.
			if(reply == null || reply.length() == 0) {
				//Errors++ on an unfinished file, and only try if errors does not reach maxErrors
				if(pos < fileSize && errors < maxErrors) {
					errors++;
					continue;
				}
				
				break;
			}
			
			WiSensysParameter offsetParam = recvMessage.getParameterByID(WiSensysProtocol.WIS_IEI_OFFSET);	//File offset
			
			//Check the retrieved offset when the base station sends it
			if(offsetParam == null) {
				
				//Without an offset, check if the current response is the same as the previous response
				if(lastReply.equals(reply) && errors < maxErrors) {
					errors++;
					continue;
				} else {
					lastReply = reply;
				}
				
			} else {
				
				//Simply compare the pos class var with the responded offset,
				//if they don't match we can just try again
				
				if(offsetParam.getParameterData32BitUnsigned() != pos) {
					if(errors >= maxErrors) {
						try {
							fileWriter.close();
						} catch(Exception e) {
							//We Don't give a shit about the exception anymore
						}
						throw new Exception(Translation.get("procsdlogretrieve_label_errorreading") + " (" + this.base + ")");
					}
					errors++;
					continue;
				}
			}
			
			//A valid chunk was retrieved, reset error counter
			errors = 0;
			
			try {
				try {
					// A failed write to the local copy ends the sync before the data reaches
					// the line buffer and before pos advances.
					fileWriter.write(reply);
					fileWriter.flush();
				} catch(Exception e) {
					Debug.println("SD-SYNC: Could not write to storage copy", Debug.DEBUG_MASK_PROCESS_LOG);
					throw e;
				}
	
				//Pass the data to the line buffer
				lineBuffer.write(reply.replace("\0", ""), tomorrow);
				
				// pos counts characters of the reply and is the offset of the next request.
				pos += reply.length();
				
				//Set percentage progress
				if(this.job != null) {
					//Show the speed if calibration is enabled
					if(WiSensysParameter.bCalibrationEnabled) {
						this.job.setDescription(dateString + " [" + fileName + "]: " + String.valueOf(pos) + " / " + String.valueOf(fileSize) + " bytes [" + speedHistory + " B/s]");
					} else {
						this.job.setDescription(dateString + " [" + fileName + "]: " + String.valueOf(pos) + " / " + String.valueOf(fileSize) + " bytes");
					}
					this.job.setValue(pos);
				}
				
			} catch(Exception e) {
				
				//Before returning simply close the file writer
				try {
					fileWriter.close();
				} catch(Exception e2) {
					//We Don't give a shit about the exception anymore
				}
				
				throw new Exception(Translation.get("error") + ": " + e.getLocalizedMessage());
			}
			
		}
		
		// The loop is left only through break, so arriving here always ends in the "No data"
		// exception.
		try {
			fileWriter.close();
		} catch(Exception e) {
			//We Don't give a shit about the exception anymore
		}
		
		throw new Exception(Translation.get("procsdlogretrieve_label_errorreading") + ": No data");
	}
	
	private void getFileInfo(Calendar date) throws Exception {

		WiSensysMessage fileInfo = null;
		WiSensysParameter fileNameParam = null;
		long fileSize = 0;
		
		Debug.println("SD-SYNC: Trying to get file info (" + date.getTime().toString() + ") on base station: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
		
		if(this.job != null) {
			this.job.setDescription("Searching file for " + PHPDateFormat.formatDate(date.getTimeInMillis()));
		}
		//Try to find the file by searching for a file which Date matches
		
		//Method 1: look up the file info directly with a single request
		if(!searchFileInfoByList) {
			
			Debug.println("SD-SYNC: Trying to get file info by looking up file info directly: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
			
			fileInfo = findSDFileByName(date);
			// Command 32 is the same error reply as 0x20. Error code 2 switches this retriever to
			// listing for the current day and all later days.
			if(fileInfo != null && fileInfo.getCommandID() == WiSensysProtocol.WIS_ERROR_CFM) {
				//An error occurred, fall back to the other method
				if(fileInfo.getParameterByID(WiSensysProtocol.WIS_IEI_ERROR).getParameterData8BitUnsigned() == 2) {
					searchFileInfoByList = true;
				}
			}
		}
		
		//Method 2: list all files on the SD card and look for the file info
		if(searchFileInfoByList) {
			
			Debug.println("SD-SYNC: Trying to get file info by listing files: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
			
			fileInfo = findSDFileByListing(date);
			
		}
		
		if(fileInfo != null) {
			fileNameParam = fileInfo.getParameterByID(WiSensysProtocol.WIS_IEI_FILE_NAME);	//File name
			String base1Name = fileNameParam.getParameterDataString();
			Debug.println("SD-SYNC: Found file " + base1Name + " on base station: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
			File localFile = matchLocalFile(base1Name);
			
			if(localFile != null) {
				
				Debug.println("SD-SYNC: Local file " + localFile.getAbsolutePath() + " on base station: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
				
				//The first 100 bytes must be equal so we can continue reading from the end
		    	String requiredPart = getFilePart(this.base, base1Name, 0, 100);
		    	String localPart = LogRetrieverDirectory.getFilePart(localFile, 0, 100);
		    	
				if(!requiredPart.equals(localPart)) {
					Debug.println("SD-SYNC: File beginnings do not match, synchronizing from the beginning.", Debug.DEBUG_MASK_EVENT_LOG);
					//File beginnings do not match, recreate file
					try {
						localFile.delete();
						localFile.createNewFile();
					} catch(IOException e) {
						e.printStackTrace();
					}
				} else {
					Debug.println("SD-SYNC: File beginnings match, resuming from offset " + localFile.length() + ".", Debug.DEBUG_MASK_EVENT_LOG);
				}
				
				fileSize = fileInfo.getParameterByID(WiSensysProtocol.WIS_IEI_FILE_SIZE).getParameterData32BitUnsigned();	//File size
				Debug.println("SD-SYNC: Remote file size: " + fileSize + " from base station: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
				Debug.println("SD-SYNC: Local file size: " + localFile.length() + " from base station: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
				
				// A local file longer than the remote one is also emptied and read from the start.
				if(localFile.length() > fileSize) {
					//Local file is larger than remote file (?), recreate file
					try {
						localFile.delete();
						localFile.createNewFile();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
				
				// Equal sizes mean the day is already complete, and nothing is read.
				if(localFile.length() < fileSize) {
					//Now get the rest of the data
					try {
						Debug.println("SD-SYNC: Trying to get file data of " + localFile.getAbsolutePath() + " from base station: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
						getFileData(localFile.getName(), (int)fileSize, (int)localFile.length(), date);
					} catch(InterruptedException e) {
						//Allow cancellation, don't do anything here but rethrow it to the handler
						throw e;
					}
				}
				
			}
			
		} else {
			//No file info retrieved
			Debug.println("SD-SYNC: Could not retrieve file from SD card, no response from base station: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
		}
		
	}
	
	public boolean initialize() throws Exception {
		
		IOBoardIO ioBoardIO = null;
		WiSensysMessage sdStatusInfo = null;
		int status = 0;
		
		Debug.println("SD-SYNC: Initializing " + this.base.getFriendlyName(), Debug.DEBUG_MASK_GUI);
		
		//Check if connected base station supports SD sync, give up if it isn't
		if((ioBoard.getCapabilities() & 4) != 4) {
			Debug.println("SD-SYNC: SD sync not supported by base station " + this.base.getFriendlyName(), Debug.DEBUG_MASK_GUI);
			throw new Exception("SD-SYNC: SD sync not supported by base station " + this.base.getFriendlyName());
		}
		ioBoardIO = new IOBoardIO(base.getIOBoardIOSDSyncQueue(), 
				7,
				this.base.getHostDeviceAddress(),
				this.base.getBaseDeviceAddress(),
				this.base);
		
		sdStatusInfo = ioBoardIO.retrieveStorageStatusRequest();
		if(sdStatusInfo == null) {
			Debug.println("SD-SYNC: Could not retrieve storage status on " + this.base.getFriendlyName(), Debug.DEBUG_MASK_GUI);
			throw new Exception(Translation.get("error") + ": could not retrieve storage status.");
		}
		
		status = sdStatusInfo.getParameterByID(WiSensysProtocol.WIS_IEI_CARD_STATUS).getParameterData8BitSigned();	//Storage status
		
		//Determine state based on flags
		if((status & 1) != 1) {
			Debug.println("SD-SYNC: Card not present on " + this.base.getFriendlyName(), Debug.DEBUG_MASK_GUI);
			throw new Exception(Translation.get("procsdlogretrieve_dialog_notpresent") + " (" + this.base.getFriendlyName() + ")");
		} else if((status & 4) != 4) {
			Debug.println("SD-SYNC: Card not formatted on " + this.base.getFriendlyName(), Debug.DEBUG_MASK_GUI);
			throw new Exception(Translation.get("procsdlogretrieve_dialog_notformatted") + " (" + this.base.getFriendlyName() + ")");
		}
		
		Debug.println("SD-SYNC: Initialization complete on base: " + this.base, Debug.DEBUG_MASK_GUI);
		return true;
	}

	/**
	 * Helper function for sorting out files that are not from the date we want
	 */
	public boolean isSameDay(String filename, Calendar date) {
		// Expects the name to start with DDMMYYYY. "25122019.CSV" matches 25 December 2019, and
		// Calendar.MONTH is zero-based, hence the + 1. Short or non-numeric names give false.
		try {
			final int day = Integer.parseInt(filename.charAt(0) + "" + filename.charAt(1));
			final int month = Integer.parseInt(filename.charAt(2) + "" + filename.charAt(3));
			final int year = Integer.parseInt(filename.charAt(4) + "" + filename.charAt(5) + filename.charAt(6) + "" + filename.charAt(7));
			if(year == date.get(Calendar.YEAR)) {
				if(month == (date.get(Calendar.MONTH) + 1)) {
					if(day == date.get(Calendar.DAY_OF_MONTH)) {
						return true;
					}
				}
			}
		} catch(Exception ex) {
		}
		return false;
	}

	/**
	 * The base is unregistered on success and on any exception except
	 * BasestationAlreadySynchronizingException, which leaves it registered.
	 */
	public void run() throws BasestationAlreadySynchronizingException, Exception {
		try {
			if(this.initialize()) {
				this.syncronizeSelectedDays();
			}
			currentRetrievers.remove(base);
		} catch (BasestationAlreadySynchronizingException e) {
			throw e;
		} catch(Exception e) {
			currentRetrievers.remove(base);
			throw e;
		}
	}

	/**
	 * Walks day by day from start to end inclusive. A cancel stops before the next day, and an
	 * exception on any day aborts the rest.
	 */
	private void syncronizeSelectedDays() throws Exception {
		
		Debug.println("SD-SYNC: Starting sync on base station: " + this.base, Debug.DEBUG_MASK_EVENT_LOG);
		
		current.setTimeInMillis(start.getTimeInMillis());
		
		while(current.getTimeInMillis() <= end.getTimeInMillis()) {
			Debug.println("SD-SYNC: Starting action for date " + current.getTime().toString(), Debug.DEBUG_MASK_EVENT_LOG);
			if(isCancelled()) {
				break;
			}
			
			try {
				this.getFileInfo(current);
			} catch(Exception e) {
				e.printStackTrace();
				throw e;
			}
			
			//One day forward
			current.add(Calendar.DAY_OF_MONTH, 1);
			
		}
		
		if(this.job != null) {
			this.job.reset();
			this.job.setDescription(Translation.get("synchronizationmanagerdialog_label_progressbar_done"));
		}
	}
	
	/**
	 * Reads up to max characters from offset, over the general I/O queue. Stops at the first
	 * missing or non-163 reply, so the result can be shorter than max or empty.
	 */
	public static String getFilePart(Base base, String fileName, int offset, int max) {

		StringBuilder builder = new StringBuilder();
		WiSensysMessage recvMessage = null;
		
		boolean gaveError = false;
		
		IOBoardIO ioBoardIO = null;
		ioBoardIO = new IOBoardIO(base.getIOBoardIOQueue(), 
				4,
				base.getHostDeviceAddress(),
				base.getIOBoard().getDeviceAddress(),
				base);
			
		
		while(builder.length() < max && !gaveError) {
			//Read chunk
			recvMessage = null;
			recvMessage = ioBoardIO.readFileDataRequest(fileName, offset + builder.length());
			
			if(recvMessage != null && recvMessage.getCommandID() == 163) {	//File data reply
				try {
					//If reply, append the data we got to the builder
					String msgData = recvMessage.getParameterByID(WiSensysProtocol.WIS_IEI_DATA).getParameterDataString();
					//Only append the part that we want
					builder.append(msgData.substring(0, builder.length() + msgData.length() > max ? max - builder.length() : msgData.length()));
				} catch(Exception e) {
					gaveError = true;
				}
			} else {
				gaveError = true;
			}
		}
		
		return builder.toString();
	}

	public void setEnd(Calendar cal) {
		this.end = cal;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
	
	public boolean isBusy() {
		return this.busy;
	}
	
	/**
	 * Synchronizes the past week of data from the given base station on startup, only if autosync is enabled.
	 */
	public static void runStartupSync(Base base) {
		
		final Calendar from = Calendar.getInstance();
		final Calendar to = Calendar.getInstance();
		
		final boolean enableAutosync = SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.AUTOSYNC);
		
		if(enableAutosync) {
			
			Debug.println("Starting auto-sync for base: " + base, Debug.DEBUG_MASK_EVENT_LOG);
			
			//Only sync the past week
			from.add(Calendar.DAY_OF_MONTH, -7);

			try {
				// With a null job no progress is reported. Errors are only logged.
				new LogRetrieverSD(base, from, to, null).run();
			} catch(Exception e) {
				Debug.println("Error while running auto-sync: " + e.getMessage(), Debug.DEBUG_MASK_EVENT_LOG);
			}
		} else {
			Debug.println("Skipping auto-sync for base: " + base, Debug.DEBUG_MASK_EVENT_LOG);
		}
	}
}
