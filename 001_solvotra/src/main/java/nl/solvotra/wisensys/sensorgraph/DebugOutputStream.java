package nl.solvotra.wisensys.sensorgraph;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Output stream writing to a logger. Lines will be forced to be written
 * when they contain more than a line separator.
 *
 */
class DebugOutputStream extends ByteArrayOutputStream {

	/**
	 * The logger used for writing purposes.
	 */
	private final Logger logger;
	
	/**
	 * The line separator used by the used operating system.  
	 */
	private final String lineSeparator;

	/**
	 * Constructor taking the error logger.
	 * 
	 * @param logger The logger to stream to.
	 */
	public DebugOutputStream(final Logger logger) {
		this.logger = logger;
		lineSeparator = System.getProperty("line.separator");
	}

	/**
	 * Upon flush check whether the buffer should be written to the logger.
	 * 
	 * @see java.io.ByteArrayOutputStream#flush()
	 */
	@Override
	public void flush() {
		// A lone line separator is not logged and stays in the buffer, so it can prefix the next
		// text. Stripping it here keeps it off the front of the record.
		String record = this.toString();
		if (record.startsWith(lineSeparator))
			record = record.substring(lineSeparator.length());
		
		try {
			super.flush();
		} catch (IOException e) {
			//Can never occur.
		}
		
		// Any non-empty text is logged at SEVERE and cleared on each flush. With the auto-flushing
		// PrintStream set up in Debug, that happens on every println and every write of a byte
		// array.
		if (record.length() > 0 && !record.equals(lineSeparator)) {
			super.reset();
			logger.severe(record);
		}
	}
}
