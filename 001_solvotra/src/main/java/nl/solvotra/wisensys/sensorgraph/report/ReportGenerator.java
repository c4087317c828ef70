/*
 * Builds a PDF report for a chosen set of sensor data channels over a period derived from a
 * reference time, using iText for layout and JFreeChart for chart images. The static
 * generateReport creates an instance, whose constructor fixes the period start and end, and then
 * calls generate. Generate collects the sensors, channels and graphs, then writes a title chapter,
 * a min/avg/max data table, an optional energy total chapter and a graph chapter, and finally
 * strips the data it fed into the graphs. Daily reports use a time-of-day window from getWindow
 * instead of the whole period for the table and graphs. The sensors, dataChannels and graphs lists
 * are shared state filled by initializeDataChannels and read by every chapter method, so it must
 * run first.
 */
package nl.solvotra.wisensys.sensorgraph.report;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.protocol.deviceaddress.DeviceAddress;
import nl.solvotra.wisensys.sensorgraph.LogValueSimple;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.database.DB;
import nl.solvotra.wisensys.sensorgraph.database.DBLogValue;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelCumulativeEnergy;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannelDifferential;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphManager;

import org.jfree.chart.ChartUtilities;

/**
 * One instance serves one report run; its lists are filled during generate and emptied again by
 * clearAllGraphs and cleanup, so each run goes through a fresh instance created by generateReport.
 */
@SuppressWarnings("unused")
public class ReportGenerator {
	/**
	 * Carriage return plus line feed, appended inside Phrases to break lines in the PDF text.
	 */
	public final static String NEWLINE = "\r\n";
	
	// Fonts
	public final static Font FONT_TITLE = new Font(Font.HELVETICA, 8, Font.BOLD);
	/**
	 * Body text is 6 point Helvetica; in the data table the blue variant marks minimum cells, bold
	 * marks average cells and red marks maximum cells.
	 */
	public final static Font FONT_TEXT = new Font(Font.HELVETICA, 6, Font.NORMAL);
	public final static Font FONT_TEXT_BOLD = new Font(Font.HELVETICA, 6, Font.BOLD);
	public final static Font FONT_TEXT_RED = new Font(Font.HELVETICA, 6, Font.NORMAL, Color.RED);
	public final static Font FONT_TEXT_BLUE = new Font(Font.HELVETICA, 6, Font.NORMAL, Color.BLUE);

	/**
	 * Number of interval timestamps per data table; each takes three cells (min, avg, max), so a
	 * full table has 3 legend columns plus 18 value columns.
	 */
	public final static int MAX_COLUMNS = 6;
	   
	/**
	 * Taken from the running SensorGraph instance; all log queries for the tables and graphs go
	 * through it.
	 */
	private final DB db;
	
	private final Report report;
	/**
	 * Point in time the report is generated for; start, end and the daily window are all derived
	 * from it.
	 */
	private final Calendar reference;
	/**
	 * Whole-day bounds of the report period, fixed at construction: start at 00:00:00.000 and end
	 * at 23:59:59.999 of their days.
	 */
	private final Calendar start;
	private final Calendar end;
	
	/**
	 * Every data channel of each sensor that has a selected channel, filled by
	 * initializeDataChannels; selection is rechecked with isDataChannelSelected wherever the list
	 * is used.
	 */
	private final ArrayList<DataChannel> dataChannels;
	/**
	 * One entry per distinct device address, shared between the chapter methods and emptied by
	 * clearAllGraphs.
	 */
	private final ArrayList<ReportSensor> sensors;
	/**
	 * Graphs of the collected channels, at most one per unique graph name.
	 */
	private final ArrayList<Graph> graphs;
	
	/**
	 * Only generateReport creates instances, and it runs cleanup after generate.
	 */
	private ReportGenerator(Report report, Calendar reference) {
		// Get the database from SensorGraph
		db = SensorGraph.getSensorGraph().getDB();
		
		this.report = report;
		this.reference = reference;
	    
		// Period start and end
		start = getPeriodStart(this.reference);
		end = getPeriodEnd(this.reference);
		sensors = new ArrayList<ReportSensor>();
		dataChannels = new ArrayList<DataChannel>();
		graphs = new ArrayList<Graph>();
	}
	
	/**
	 * Writes the report to outputFile, or to a temporary PDF when it is null, and returns that
	 * file. Exceptions are printed, not thrown, so the returned file may be incomplete, and it is
	 * null when neither file could be created.
	 */
	public File generate(File outputFile) {
		PdfWriter writer = null;
		Document document = new Document();
		// Incremented after each chapter is added, so chapter numbers stay consecutive whether or
		// not the energy chapter is present.
		int i = 0; // Chapter index counter
		File file = null;
		ReportWindow window = null;
		
		// Must run before any chapter method, since they all iterate the sensors, dataChannels and
		// graphs it fills.
		initializeDataChannels();
		
		// Only daily reports get a time-of-day window; for other types window stays null and the
		// chapters fall back to the start and end fields.
		if (report.getReportType() == ReportType.DAILY) {
			window = getWindow(report, reference);
		}
		
		// Initialize PDF document
		try {
			if (outputFile != null) {
				// We have a file, use it.
				if (!outputFile.exists()) outputFile.createNewFile();
				
				file = outputFile;
			}
			else {
				// The name is REPORT_, the report type name, an underscore, the formatted current
				// time and a trailing underscore; createTempFile then appends its random part and
				// the .pdf suffix.
				String filename = "REPORT_" + 
					report.getReportType().name + "_" +
					PHPDateFormat.formatDateTimeFilename(Calendar.getInstance()) + "_";
				
				file = File.createTempFile(filename, ".pdf");
				// The temporary file is removed when the JVM exits, so callers must copy or send
				// it before then.
				file.deleteOnExit();
			}
			
			// The writer has to be attached before document.open; the FileOutputStream is closed
			// when the document is closed below.
			writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			document.open();
			
			// Title
			addTitleChapter(document, window, i++);
			
			// Data table
			addDataTableChapter(document, writer, window, i++);
			
			// Energy calculation
			if (isEnergyChannelsSelected()) {
				// The energy chapter only appears when at least one selected channel is a
				// cumulative energy channel.
				addEnergyUsageChapter(document, window, i++);
			}
			
			// Generate graphs
			addGraphsChapter(document, writer, window, i++);
		}
		catch(Exception e) {
			e.printStackTrace();
		}	
		
		// Close the file stream
		try {
		    // The close is skipped when no writer was attached, since no document was opened then.
		    if (writer != null) document.close();
		}
		catch (Exception e) {
		    e.printStackTrace();
		}		
		
		// Cleanup
		try {
			// Runs even after a failure, so graph data added for this report does not linger in
			// the shared channels.
			clearAllGraphs();
		}
		catch (Exception f) {
            f.printStackTrace();
		}
		
		return file;
	}
	
	
	/**
	 * For each channel chosen in the report, finds or creates the ReportSensor for its device and
	 * adds every channel of that sensor's data type, not only the chosen one. Graphs are compared
	 * by unique name, so channels that share a graph contribute it once.
	 */
	private void initializeDataChannels() {
		ReportSensor rs = null;
		
		for (DataChannel dc : report.getDataChannels()) {
			rs = getReportSensor(dc.getDataType().getSensor().getDeviceAddress());
			
			for (DataChannel object : rs.getDataType().getDataChannels()) {
				DataChannel dataChannel = object;
				
				dataChannels.add(object);
				
				Graph graph = null;
				boolean found = false;
				
				// The channel's equation must already be linked to a graph, because getUniqueName
				// is called on it without a null check.
				graph = dataChannel.getEquation().getGraph();
				
				for (Graph g : graphs) {
					if (g.getUniqueName().equals(graph.getUniqueName())) {
						found = true;
					}
				}
				
				if (!found) {
					graphs.add(graph);
				}
			}
		}
	}
	
	/**
	 * Writes the first chapter with generation time, data period, report type, target and one line
	 * per selected channel as sensor name and equation title, in the order of the sensors list.
	 */
	private void addTitleChapter(Document document, ReportWindow window, int item) {
		Chapter chapter = new Chapter(report.getTitle(), item);
		// setPageSize applies to pages started after the call, so each chapter method sets the
		// size it needs before adding content.
		document.setPageSize(PageSize.A4);
		
		chapter.add(new Phrase(Translation.get("reportgenerator_generatedon") + 
				": " + 
				PHPDateFormat.formatDateTime(new Date()) + NEWLINE, FONT_TEXT));
		// Daily reports show the window with times of day; other types show only the dates of
		// start and end.
		if (window != null) {
			chapter.add(new Phrase("Data period: " + 
					PHPDateFormat.formatDateTime(window.getStart().getTime()) +
					" - " +
					PHPDateFormat.formatDateTime(window.getEnd().getTime()) + 
					NEWLINE, FONT_TEXT));
		}
		else {
			chapter.add(new Phrase("Data period: " + 
					PHPDateFormat.formatDate(start.getTime()) +
					" - " +
					PHPDateFormat.formatDate(end.getTime()) + 
					NEWLINE, FONT_TEXT));
		}
		chapter.add(new Phrase(Translation.get("reportgenerator_type") +
				": " + report.getReportType() + NEWLINE, FONT_TEXT));
		chapter.add(new Phrase(Translation.get("reportgenerator_target") + 
				": " + report.getTarget() + 
				NEWLINE + 
				NEWLINE, FONT_TEXT));
		
		// Selected data channels...
		chapter.add(new Phrase(Translation.get("datachannel") + 
				": " + NEWLINE, FONT_TEXT));
		// General loop to get all of the data channels from our ReportSensor objects
		DataChannel template;
		for (ReportSensor r : sensors) {
			for (DataChannel d : r.getDataType().getDataChannels()) {
				// Selected?
				if (isDataChannelSelected(d)) {
					template = d;
					chapter.add(new Phrase(
							" - " +	template.getDataType().getSensor().getFriendlyName() + ": " + 
							template.getEquation().getTitle() + NEWLINE, FONT_TEXT));
				}
			}
		}
		
		try {
			document.add(chapter);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one table per group of up to MAX_COLUMNS intervals, all placed in one chapter. For 14
	 * intervals the loop makes tables of 6, 6 and 2 timestamp groups, i.e. 21, 21 and 9 columns.
	 */
	private void addDataTableChapter(Document document, PdfWriter writer, ReportWindow window, int item) {
		long millis = 0L;
		int columns = 0;
		LinkedList<Calendar> intervals = getIntervals(window);
		PdfPTable table = null;
		Chapter chapter = new Chapter(Translation.get("reportgenerator_chaptertable"), item);
		DataChannel template = null;
		LogValueSimple value = null;
		// Interval length in milliseconds; each log query below spans millis to millis + interval.
		long interval = report.getDataTableInterval().seconds * 1000;
		ArrayList<DBLogValue> data = new ArrayList<DBLogValue>();
		PeriodData period = null;
		String dateFormat = "";
		Calendar cal = null;
		
		// Landscape, to fit up to 21 columns.
		document.setPageSize(PageSize.A4.rotate());
		// Divide the intervals into groups of at most MAX_COLUMNS per table
		for (int col = 0; col < intervals.size(); col+= MAX_COLUMNS) {	
			// Remaining interval count, capped at MAX_COLUMNS.
			columns = (intervals.size() - col >= MAX_COLUMNS) ? MAX_COLUMNS : intervals.size() - col;
			
			// 3 legend columns (sensor, title, unit), 3 columns per timestamp interval
			table = new PdfPTable((1 + 1 + 1) + 3*columns);
			table.setExtendLastRow(false);
			table.setLockedWidth(false);
			table.setWidthPercentage(100f);
			
			// First two rows are the header...
			table.setHeaderRows(2);
			
			// Default border for empty fields.
			table.getDefaultCell().setBorder(com.lowagie.text.Rectangle.BOTTOM);
			table.getDefaultCell().setBorderColor(Color.LIGHT_GRAY);
			
			// The first two columns are twice as wide as the others.
			try {
				// For 9 columns the relative widths are 2, 2, 1, 1, 1, 1, 1, 1, 1.
				table.setWidths(getFixedWidths(table.getNumberOfColumns()));
			} catch (DocumentException e1) {
				e1.printStackTrace();
			}
			
			// Timestamps (for columns spanning 3 columns - min, avg and max)
			table.addCell(new Phrase("", FONT_TEXT));
			table.addCell(new Phrase("", FONT_TEXT));
			table.addCell(new Phrase("", FONT_TEXT));
			
			// Timestamps
			for (int i = 0; i < MAX_COLUMNS && i < intervals.size()-col; i++) {	
				cal = intervals.get(col + i);
				
				// Intervals of a day or longer (86,400,000 ms) show only the date; shorter ones
				// show date and time.
				if (interval >= 3600L*24L*1000L) {
					// Date only
					dateFormat = PHPDateFormat.formatDate(cal.getTimeInMillis());
				}
				else {
					dateFormat = PHPDateFormat.formatDateTime(cal.getTimeInMillis());
				}
				
				PdfPCell c = new PdfPCell(new Phrase(dateFormat, FONT_TEXT));
				// Spans the min, avg and max cells of its interval in the second header row.
				c.setColspan(3);
				c.setBorder(com.lowagie.text.Rectangle.BOTTOM);
				c.setBorderColor(Color.LIGHT_GRAY);
				
				table.addCell(c);
			}

			// Min, avg, max
			
			// First three columns
			table.addCell(new Phrase("", FONT_TEXT));
			table.addCell(new Phrase("", FONT_TEXT));
			table.addCell(new Phrase("", FONT_TEXT));

			for (int i = 0; i < MAX_COLUMNS && i < intervals.size()-col; i++) {	
				// Min, avg, max
				table.addCell(new Phrase(Translation.get("min"), FONT_TEXT_BLUE));
				table.addCell(new Phrase(Translation.get("avg"), FONT_TEXT_BOLD));
				table.addCell(new Phrase(Translation.get("max"), FONT_TEXT_RED));
			}

			// Every DataChannel is added separate, and can contain multiple timestamps (effectively multiple columns)
			for (ReportSensor r : sensors) {
				// Rows follow the sensor order and, within a sensor, its data type's channel
				// order; each selected channel gives one row of 3 + 3*columns cells, matching the
				// header.
				for (DataChannel d : r.getDataType().getDataChannels()) {
					// Selected?
					if (isDataChannelSelected(d)) {
						template = d;
						
						// Legend
						table.addCell(new Phrase(template.getDataType().getSensor().getFriendlyName(), FONT_TEXT));
						table.addCell(new Phrase(template.getTitle(), FONT_TEXT));
						table.addCell(new Phrase(template.getUnit(), FONT_TEXT));
						
						for (int i = 0; i < MAX_COLUMNS && i < intervals.size()-col; i++) {
							// Timestamp
							cal = intervals.get(col + i);
						
							millis = cal.getTimeInMillis();
							data.clear();
						
							// Cumulative energy channels put a value only in the avg cell: the
							// summed increase over the interval from getDifference, passed through
							// the channel's equation and formatter; min and max show a dash.
							if (template instanceof DataChannelCumulativeEnergy) {
								data.addAll(db.logGetData(millis, millis + interval, template));
							
								table.addCell(new Phrase("-", FONT_TEXT_BLUE));
								table.addCell(new Phrase(template.getValueFormatter().format(template.getEquation().evaluate(getDifference(data))), FONT_TEXT_BOLD));
								table.addCell(new Phrase("-", FONT_TEXT_RED));
							}	
							else if (template instanceof DataChannelDifferential) {
								// Differential channels show the largest per-second rate from
								// getDifferenceMinAvgMax in the avg cell, or a dash when the
								// interval has fewer than two samples.
								data.addAll(db.logGetData(millis, millis + interval, template));
								
								period = getDifferenceMinAvgMax(data);
							
								table.addCell(new Phrase("-", FONT_TEXT_BLUE));
								if (period != null) {
									table.addCell(new Phrase(template.getValueFormatter().format(template.getEquation().evaluate(period.max)), FONT_TEXT_BOLD));
								}
								else {
									table.addCell(new Phrase("-", FONT_TEXT_BOLD));
								}
								table.addCell(new Phrase("-", FONT_TEXT_RED));
							}
							else {
								// Min
								value = db.logGetMinData(millis, millis + interval, template);
								// For other channels, min, avg and max each come from their own
								// database query; a null result leaves an empty cell so the row
								// keeps its cell count.
								if (value != null) {
									table.addCell(new Phrase(template.getValueFormatter().format(template.getEquation().evaluate(value.value)), FONT_TEXT_BLUE));
								}
								else {
									table.addCell(new Phrase("", FONT_TEXT));
								}

								// Avg
								value = db.logGetAvgData(millis, millis + interval, template);
								if (value != null) {
									table.addCell(new Phrase(template.getValueFormatter().format(template.getEquation().evaluate(value.value)), FONT_TEXT_BOLD));
								}
								else {
									table.addCell(new Phrase("", FONT_TEXT));
								}

								// Max
								value = db.logGetMaxData(millis, millis + interval, template);
								if (value != null) {
									table.addCell(new Phrase(template.getValueFormatter().format(template.getEquation().evaluate(value.value)), FONT_TEXT_RED));
								}	
								else {
									table.addCell(new Phrase("", FONT_TEXT));
								}
							}

						}
					}
				}
			}
			
			table.setComplete(true);
			
			chapter.add(new Phrase(NEWLINE, FONT_TEXT));

			// Each group's table goes into the same chapter after a line break; the chapter itself
			// is added to the document once, after the loop.
			chapter.add(table);
			
			chapter.setComplete(true);
		}
		
		try {
			document.add(chapter);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists each selected cumulative energy channel with its total increase over the whole report
	 * period, using start and end even for daily reports, in four columns: sensor, channel, total
	 * and unit.
	 */
	public void addEnergyUsageChapter(Document document, ReportWindow window, int item) {
		Chapter chapter = new Chapter(Translation.get("reportgenerator_chapterenergy"), item);
		PdfPTable table = new PdfPTable(4);
		DataChannel template;
		ArrayList<DBLogValue> data = new ArrayList<DBLogValue>();
		
		table.setExtendLastRow(false);
		table.setLockedWidth(false);
		table.setWidthPercentage(100f);
		
		// Default border for empty fields.
		table.getDefaultCell().setBorder(com.lowagie.text.Rectangle.BOTTOM);
		table.getDefaultCell().setBorderColor(Color.LIGHT_GRAY);

		document.setPageSize(PageSize.A4);
		
		table.addCell(new Phrase(Translation.get("sensor"), FONT_TEXT));
		table.addCell(new Phrase(Translation.get("datachannel"), FONT_TEXT));
		table.addCell(new Phrase(Translation.get("reportgenerator_totalusage"), FONT_TEXT));
		// Empty header cell above the unit column.
		table.addCell(new Phrase("", FONT_TEXT));
		
		for (ReportSensor r : sensors) {
			for (DataChannel d : r.getDataType().getDataChannels()) {
				data.clear();
				
				// Selected?
				if (isDataChannelSelected(d)) {
					// Is it a DataChannelCumulativeEnergy object?
					if (d instanceof DataChannelCumulativeEnergy) {
						template = d;
						
						table.addCell(new Phrase(template.getDataType().getSensor().getFriendlyName(), FONT_TEXT));
						table.addCell(new Phrase(template.getTitle(), FONT_TEXT));
						
						// Difference for the range
						data.addAll(db.logGetData(start.getTimeInMillis(), end.getTimeInMillis(), template));
						// Readings 100, 105, 103, 110 give 5 + 7 = 12 before the equation converts
						// the total.
						table.addCell(new Phrase(template.getValueFormatter().format(template.getEquation().evaluate(getDifference(data))), FONT_TEXT));
						table.addCell(new Phrase(template.getUnit(), FONT_TEXT));
					}
				}
			}
		}
		
		table.setComplete(true);
		
		chapter.add(new Phrase(NEWLINE, FONT_TEXT));
		
		chapter.add(table);
		
		chapter.setComplete(true);
		
		data.clear();
		
		try {
			document.add(chapter);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when any collected channel is both selected and a cumulative energy channel; generate
	 * uses it to decide whether to add the energy chapter.
	 */
	private boolean isEnergyChannelsSelected() {
		boolean selected = false;
		
		for (DataChannel d : dataChannels) {
			if (isDataChannelSelected(d)) {
				if (d instanceof DataChannelCumulativeEnergy) {
					// When we find one energy channel we are done.
					selected = true;
					break;
				}
			}
		}
		return selected;
	}
	
	/**
	 * Sums only rises between consecutive readings, so a drop adds nothing, and a reading is only
	 * compared with a previous one above zero. Example: 100, 105, 103, 110 adds 5, skips the fall
	 * to 103, then adds 7, giving 12; an empty or single-value list gives 0.
	 */
	private long getDifference(ArrayList<DBLogValue> data) {
		double previous = 0;
		long difference = 0L;
		
		for (DBLogValue value : data) {
			if (previous > 0) {
				if (value.value > previous) {
					// The compound assignment narrows each new sum to long, so only whole units
					// accumulate.
					difference += (value.value - previous);
				}
			}
			previous = value.value;
		}
		
		return difference;
	}
	
	/**
	 * Computes the per-second rate of change between consecutive samples and returns its min,
	 * average and max, or null when data has fewer than two entries. Pairs where the value falls
	 * or the timestamp does not increase are skipped; if every pair is skipped, min and max keep
	 * their infinite start values and avg is 0.
	 */
	private PeriodData getDifferenceMinAvgMax(ArrayList<DBLogValue> data) {
		DBLogValue previous = null;
		double yWh = 0; // Calculated Y/Wh
		double min = Double.POSITIVE_INFINITY;
		double avg = 0;
		double total = 0;
		double max = Double.NEGATIVE_INFINITY;
		long dt = 0L;
		PeriodData period = null;

		for (DBLogValue p : data) {
			if ((previous != null) && (p.value >= previous.value) && (previous.timestamp < p.timestamp)) {
				// Timestamps are milliseconds, so the gap is divided by 1000: a rise from 10 to 40
				// over 30,000 ms gives 30 / 30 = 1.0 per second.
				yWh = (p.value - previous.value) / (((double)p.timestamp - (double)previous.timestamp) / 1000.0);
				
				if (yWh < min) min = yWh;
				if (yWh > max) max = yWh;
				
				total += yWh;
				
				// Counts qualifying pairs, not elapsed time.
				dt++;
			}
			previous = p;
		}
		
		// Plain mean of the pair rates, each pair weighted equally whatever its duration.
		avg = (dt > 0) ? total / dt : 0;
		
		if (data.size() > 1) {
			period = new PeriodData(min, avg, max);
		}
		
		return period;
	}
	
	/**
	 * Min, average and max rate from getDifferenceMinAvgMax; the data table reads only max.
	 */
	public class PeriodData {
		public final double min;
		public final double avg;
		public final double max;
		
		public PeriodData(double min, double avg, double max) {
			this.min = min;
			this.avg = avg;
			this.max = max;
		}
		
		@Override
		public String toString() {
			return "PeriodData: " + min + ", " + avg + ", " + max;
		}
	}
	
	/**
	 * Feeds interval values of each selected channel into its graph's time series, then renders
	 * each graph touched that way as a PNG into a one-column table in the graph chapter. Graphs
	 * appear in the order their first selected channel occurs in dataChannels.
	 */
	private void addGraphsChapter(Document document, PdfWriter writer, ReportWindow window, int item) {
		LinkedList<Calendar> intervals = getIntervals(window);
		ArrayList<Graph> g = new ArrayList<Graph>();
		long interval = report.getDataTableInterval().seconds * 1000;
		PdfPTable table = new PdfPTable(1);
		Chapter chapter = null;
		ByteArrayOutputStream bos = null;
		
		document.setPageSize(PageSize.A4.rotate());
		
		// Prepare the chart panels
		for (Graph graph : graphs) {
			// Sets the panel size before any redraw; the exported PNG size is given separately
			// below.
			graph.getChartPanel().setDoubleBuffered(true);
			graph.getChartPanel().setSize(1600, 1200);
		}
		
		// Loop through the intervals
		for (Calendar cal : intervals) {
			long millis = cal.getTimeInMillis();
			LogValueSimple log = null;
			
			for (DataChannel d : dataChannels) {
				// Failures are caught per channel and interval, so one failing query does not stop
				// the points of the others.
				try {
					// Selected?
					if (isDataChannelSelected(d)) {
						// g holds only graphs with a selected channel, so graphs in the field
						// without one are not drawn.
						if (!g.contains(d.getEquation().getGraph())) g.add(d.getEquation().getGraph());
						
						// Energy channels get one point per interval: the summed increase, stamped
						// at the interval end.
						if (d instanceof DataChannelCumulativeEnergy) {
							ArrayList<DBLogValue> data = db.logGetData(millis, millis + interval, d);
							if (data != null) {
								d.addLogValueToGraph((double) getDifference(data), millis + interval, 0, true);
							}
						}
						else if (d instanceof DataChannelDifferential) {
							// Differential channels plot the largest raw value in the interval,
							// also at the interval end.
							log = db.logGetMaxData(millis, millis + interval, d);
							if (log != null) {
								d.addLogValueToGraph(log.value, millis + interval, 0, true);
							}
						}
						else {
							// Draw horizontal lines from left to right for the average
							log = db.logGetAvgData(millis, millis + interval, d);
							if (log != null) {
								d.addLogValueToGraph(log.value, millis, 0, true);
								d.addLogValueToGraph(log.value, millis + interval, 0, true);
							}
							else {
								// Without samples, null points at both ends leave the series with
								// no value for that interval.
								d.addLogValueToGraph(null, millis, 0, true);
								d.addLogValueToGraph(null, millis + interval, 0, true);
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			
		chapter = new Chapter(Translation.get("reportgenerator_chaptergraphs"), item);
		
		table.setWidthPercentage(100f);
		
		for (int i = 0; i < g.size(); i++) {
			Graph graph =g.get(i);
			graph.getChartPanel().configureAndRedraw();
			
			for (DataChannel d : graph.getDataChannels()) {
				d.getTimeSeries().fireSeriesChanged();
			}
			
			graph.getChartPanel().configureAndRedraw();
			
			try {
				bos = new ByteArrayOutputStream();
				// Rendered at 1000 x 570 pixels, then scaled to 75 % in the PDF; the final 0 is
				// the PNG compression level.
				ChartUtilities.writeChartAsPNG(bos, graph.getChart(), 1000, 570, true, 0);
				Image image = Image.getInstance(bos.toByteArray());
				image.scalePercent(75.0f);
				PdfPCell cell = new PdfPCell(image);
				cell.setBorder(0);
				table.addCell(cell);
				
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (g.size() == 1) {
			PdfPCell cell = new PdfPCell(new Phrase(""));
			cell.setBorder(0);
			table.addCell(cell);
		}
		
		try {
			chapter.add(new Phrase(NEWLINE));
			chapter.add(table);
			document.add(chapter);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
		// Flush document
		try {
			// Pushes buffered output after the graph images are added; closing still happens in
			// generate.
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the ReportSensor whose device address isSame as the given one, creating and
	 * appending one when none matches, so sensors holds one entry per device.
	 */
	private ReportSensor getReportSensor(DeviceAddress deviceAddress) {
		ReportSensor rs = null;
		ReportSensor temp = null;
		
		// Recycle the ReportSensor object
		for (Iterator<ReportSensor> it = sensors.iterator(); it.hasNext(); ) {
			temp = it.next();
			
			if (temp.getDeviceAddress().isSame(deviceAddress)) {
				rs = temp;
				break;
			}
		}
		
		// Create...
		if (rs == null) {
			rs = new ReportSensor(deviceAddress, true, true);
			sensors.add(rs);
		}
		
		return rs;
	}
	
	/**
	 * Relative widths for setWidths: 2 for the first two legend columns, 1 for the unit column and
	 * for every value column.
	 */
	private float[] getFixedWidths(int columns) {
		float[] widths = new float[columns];

		for (int i = 0; i < columns; i++) {
			switch (i) {
			case 0:
			case 1:
				widths[i] = 2f;
				break;
			case 2:
				widths[i] = 1f;
				break;
			default:
				widths[i] = 1f;
				break;
			}
		}
		
		return widths;
	}

	/**
	 * Returns interval start times from the window for daily reports, or from start to end
	 * otherwise, stepping by the data table interval; the first entry is the start itself and the
	 * last is the final step still before the end. Example: 00:00:00.000 to 23:59:59.999 with a
	 * 3600 s interval gives 24 starts, 00:00 through 23:00.
	 */
	private LinkedList<Calendar> getIntervals(ReportWindow window) {
		LinkedList<Calendar> intervals = new LinkedList<Calendar>();
		Calendar current = null;
		Calendar end = null;
		
		if (window != null) {
			// For daily reports
			current = (Calendar)window.getStart().clone();
			end = (Calendar)window.getEnd().clone();
		}
		else {
			// For all other reports
			current = (Calendar)this.start.clone();
			end = (Calendar)this.end.clone();
		}
		
		while (current.before(end)) {	
			// Each entry is a clone because current keeps moving.
			intervals.add((Calendar)current.clone());
			// The interval must be positive seconds, or current never passes end and the loop
			// never ends.
			current.add(Calendar.SECOND, report.getDataTableInterval().seconds);
		}
		
		return intervals;
	}
	
	/**
	 * Monthly reports start on the first day of the previous month, weekly ones on the Monday of
	 * the reference's week (as the Calendar's week settings define it) minus one week, all others
	 * on the day before the reference; every case starts at midnight.
	 */
	private Calendar getPeriodStart(Calendar reference) {
		Calendar start = (Calendar)reference.clone();
		
		switch (report.getReportType()) {
		case MONTHLY:
			start.set(Calendar.DAY_OF_MONTH, 1); // Start last month
			start.add(Calendar.MONTH, -1);
			break;
		case WEEKLY:
			start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // Start in the past week
			start.add(Calendar.WEEK_OF_YEAR, -1);
			break;
		default:
			start.add(Calendar.DAY_OF_MONTH, -1); // Start yesterday
			break;
		}
		
		// In all cases: Start at the beginning of the day.
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		return start;
	}
	
	/**
	 * Monthly reports end on the last day of the previous month, weekly ones on the day before
	 * that Monday, all others on the day before the reference, so a daily period covers exactly
	 * the previous day through 23:59:59.999.
	 */
	private Calendar getPeriodEnd(Calendar reference) {
		Calendar end = (Calendar)reference.clone();
		
		switch (report.getReportType()) {
		case MONTHLY:
			end.set(Calendar.DAY_OF_MONTH, 1); // Start this month
			end.add(Calendar.DAY_OF_MONTH, -1); // Until the last day of last month
			break;
		case WEEKLY:
			end.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // Start in the past week
			end.add(Calendar.DAY_OF_MONTH, -1); // Until last sunday
			break;
		default:
			end.add(Calendar.DAY_OF_MONTH, -1); // End yesterday
			break;
		}
		
		// In all cases: End at the end of the day.
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		
		return end;
	}
		
	/**
	 * Clears the data of every collected channel and detaches it from its equation, then removes
	 * each collected graph's channels and the graph itself from GraphManager group 0. In
	 * generateReport this runs after generate, whose clearAllGraphs has already emptied sensors,
	 * so there only the graph part has an effect.
	 */
	public void cleanup() {
		// Loop through the sensors, and their data channels
		for (ReportSensor r : sensors) {
			ArrayList<DataChannel> dataChannels = r.getDataType().getDataChannels();
			for (int i = 0; i < dataChannels.size(); i++) {
				DataChannel d = dataChannels.get(i);
				
				d.removeAllData();
				d.getEquation().removeDataChannel(d);
			}
		}
		
		sensors.clear();
		
		for (Graph g : graphs) {
			// Iterates a copy so removeDataChannel can change the graph's own list without
			// disturbing the loop.
			for (Object o : new ArrayList<DataChannel>(g.getDataChannels())) {
				DataChannel d = (DataChannel)o;
				g.removeDataChannel(d);
			}
			
			GraphManager.removeGraph(0, g);
		}
	}
	
	/**
	 * Matches by device address and channel index rather than object identity, so channel objects
	 * taken from a sensor's data type match the report's own entries.
	 */
	public boolean isDataChannelSelected(DataChannel channel) {
		boolean isSelected = false;
		
		for (DataChannel d : report.getDataChannels()) {
			if (channel.getDataType().getSensor().getDeviceAddress().isSame(d.getDataType().getSensor().getDeviceAddress())) {
				if (channel.getIndex() == d.getIndex()) {
					// Found it
					isSelected = true;
					break;
				}
			}
		}
		
		return isSelected;
	}
	
	/**
	 * Same channel teardown as cleanup, then clears GraphManager's group 0x10; the local list
	 * named graphs hides the field of the same name.
	 */
	private void clearAllGraphs() {
		DataChannel d = null;
		
		// Loop through the sensors, and their data channels
		for (ReportSensor r : sensors) {
			ArrayList<DataChannel> dataChannels = r.getDataType().getDataChannels();
			for (int i = 0; i < dataChannels.size(); i++) {
				d = dataChannels.get(i);
				
			    d.removeAllData();
			    d.getEquation().removeDataChannel(d);
			}
		}

		sensors.clear();
		
		// Remove all graphs of group 16 from GraphManager
		ArrayList<Graph> graphs = GraphManager.getGraphs(0x10);
		
		for (int i = 0; i < graphs.size(); i++) {
			GraphManager.removeGraph(0x10, graphs.get(i));
		}
	}
	
	/**
	 * Builds a generator for the report and reference time, writes the PDF and then runs cleanup;
	 * returns the file from generate, which is null when no file could be created.
	 */
	public static File generateReport(Report report, Calendar reference, File outputFile) {
		ReportGenerator generator = new ReportGenerator(report, reference);
	    File file = generator.generate(outputFile);
	    
	    // Clean up (important for next report instance)
	    generator.cleanup();
	    
	    return file;
	}
	
	/**
	 * Builds the daily window on the day of current from the report's start and end times, with
	 * the start minute counted from second 0 and the end minute through 59.999, then moves it back
	 * a day where needed so it lies before current and before the generate time.
	 */
	public static ReportWindow getWindow(Report report, Calendar current) {
		int generateHour = report.getGenerateTimeHour();
		int generateMinute = report.getGenerateTimeMinute();
		int startHour = report.getWindowTimeStartHour();	
		int startMinute = report.getWindowTimeStartMinute();
		int endHour = report.getWindowTimeEndHour();
		int endMinute = report.getWindowTimeEndMinute();
		Calendar generate = (Calendar)current.clone();
		Calendar start = (Calendar)current.clone();
		Calendar end = (Calendar)current.clone();
		
		generate.set(Calendar.HOUR_OF_DAY, generateHour);
		generate.set(Calendar.MINUTE, generateMinute);
		generate.set(Calendar.SECOND, 59);
		generate.set(Calendar.MILLISECOND, 999);
		
		start.set(Calendar.HOUR_OF_DAY, startHour);
		start.set(Calendar.MINUTE, startMinute);
		start.set(Calendar.SECOND, 00);
		start.set(Calendar.MILLISECOND, 0);
		
		end.set(Calendar.HOUR_OF_DAY, endHour);
		end.set(Calendar.MINUTE, endMinute);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		
		// A window that has not ended by current is taken from the previous day.
		if (end.after(current)) {
			start.add(Calendar.DAY_OF_MONTH, -1);
			end.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		// A same-day window that ends before the generate time stays as is: 08:00 to 17:00 with
		// generation at 18:00 gives 08:00:00 to 17:00:59.999.
		if (start.before(generate) && end.before(generate) && end.after(start)) {
			if (start.after(generate)) {
				start.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
		else {
			// A window that straddles the generate time moves back a whole day.
			if (start.before(generate) && end.after(generate)) {
				start.add(Calendar.DAY_OF_MONTH, -1);
				end.add(Calendar.DAY_OF_MONTH, -1);
			}
			// An overnight window takes its start from the previous day: 22:00 to 06:00 with
			// generation and current at 07:00 gives 22:00 the day before through 06:00:59.999.
			if (start.after(end)) start.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		
		return new ReportWindow(start, end);
	}
}
