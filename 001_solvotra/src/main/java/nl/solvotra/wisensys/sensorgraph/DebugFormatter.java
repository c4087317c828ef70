/*
 * Turns each log record into one text entry: a US-locale medium date and time, a semicolon, the
 * formatted message and the line separator, then the full stack trace when the record carries a
 * throwable. The text buffer and the stack-trace writer are fields reused by every call, so format
 * clears both before returning.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Formatter class used to logging purposes.
 *
 */
class DebugFormatter extends SimpleFormatter {
    
    /**
     * Date format.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
    
    /**
     * Line separator to use.
     */
    private final String lineSeparator = System.getProperty("line.separator");
    
    /**
     * Transient buffer for creating the log lines.
     */
    private final StringBuffer buffer = new StringBuffer(256);
    
    /**
     * Transient sink to convert a stack trace into text.
     */
    private final StringWriter sink = new StringWriter(1024);
    
    /**
     * Constructor.
     */
    public DebugFormatter() {
        
    }
    
    /* (non-Javadoc)
     * @see java.util.logging.SimpleFormatter#format(java.util.logging.LogRecord)
     */
    @Override
    public String format(LogRecord record) {
        
        String result = "";
        
        // The timestamp comes from the record's own millisecond value, not the moment of
        // formatting.
        buffer.append(dateFormat.format(new Date(record.getMillis())));
        buffer.append("; ");
        buffer.append(formatMessage(record));
        buffer.append(lineSeparator);
        
        final Throwable throwable = record.getThrown();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(sink, true));
            buffer.append(sink.toString());
        }
        
        result = buffer.toString();
        sink.flush();
        // Both reused buffers are emptied only after the result has been copied out; without this
        // each entry would repeat all earlier ones.
        sink.getBuffer().setLength(0);
        buffer.delete(0, buffer.length());
        
        return result;
    }
}
