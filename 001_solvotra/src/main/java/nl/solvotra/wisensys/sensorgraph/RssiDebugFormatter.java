/*
 * Formats each log record as one semicolon-separated line: epoch milliseconds, the record time in
 * the default locale's medium date-time style, then the message. The stack trace follows when the
 * record carries a throwable. A StringBuffer and a StringWriter are kept between calls and emptied
 * after each one, so every call starts from empty text.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

class RssiDebugFormatter extends SimpleFormatter
{
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
    private final String lineSeparator = System.getProperty("line.separator");

    private final StringBuffer buffer = new StringBuffer(256);
    private final StringWriter sink = new StringWriter(1024);
    
    public RssiDebugFormatter()
    {

    }

    public String format(LogRecord record)
    {
        String methodName = "";
        Throwable thrown;

        buffer.append(record.getMillis());
        buffer.append(";");

        buffer.append(dateFormat.format(new Date(record.getMillis())));
        buffer.append(";");
        buffer.append(formatMessage(record));
        
        buffer.append(lineSeparator);

        if((thrown = record.getThrown()) != null)
        {
            PrintWriter outputWriter = new PrintWriter(sink, true);
            thrown.printStackTrace(outputWriter);

            buffer.append(sink.toString());
        }
        
        String result = buffer.toString();
        // Clearing both here keeps the next record from repeating this record's text.
        sink.flush();
        sink.getBuffer().setLength(0);
        buffer.delete(0, buffer.length());
        return(result);
     }  
}
