/*
 * Keeps one measured channel of a sensor. Raw readings are scaled by the value type's precision,
 * optionally clamped at zero, passed through the channel's equation and written into a JFreeChart
 * time series, while the last, lowest and highest equated samples and a running average are
 * tracked for display. The equation is the hub: its graph supplies the renderer and series
 * collection through which the series paint, stroke, shape, visibility and annotations are read
 * and set, so the equation must be assigned before any appearance call, as the constructor does.
 * Alarms are held per channel, and appearance is saved to and restored from user settings, with
 * each appearance change firing an event on the shared dispatcher.
 */
package nl.solvotra.wisensys.sensorgraph.datachannel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import nl.solvotra.wisensys.protocol.WiSensysParameter;
import nl.solvotra.wisensys.sensorgraph.Alarm;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.MyColor;
import nl.solvotra.wisensys.sensorgraph.PHPDateFormat;
import nl.solvotra.wisensys.sensorgraph.RealtimeSensor;
import nl.solvotra.wisensys.sensorgraph.Sensor;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorTableAppearanceRenderer;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.WiSensysIcon;
import nl.solvotra.wisensys.sensorgraph.appearance.AppearanceChangedEvent;
import nl.solvotra.wisensys.sensorgraph.datachannel.appearance.AppearanceLineStyle;
import nl.solvotra.wisensys.sensorgraph.datachannel.appearance.AppearanceLineWidth;
import nl.solvotra.wisensys.sensorgraph.datatype.DataType;
import nl.solvotra.wisensys.sensorgraph.equation.Equation;
import nl.solvotra.wisensys.sensorgraph.equation.EquationManager;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.MyXYLineAndShapeRenderer;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueAutoFormatter;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYImageAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.ui.TextAnchor;

/*
 * This class represents a single data channel for a sensor. A data channel can
 * have a graph (with a time series) or have no graph. Every data channel has an
 * equation. An average value is maintained and alarms are kept along with the
 * data channel.
 */
public class DataChannel {

	/**
	 * Each key is completed by the prefix built in saveAppearance and loadAppearance: the device
	 * address, an underscore and the channel index. For an address whose string is A and index 2,
	 * the red key becomes DATACHANNEL_COLOR_RED_A_2.
	 */
	public static final String KEY_COLOR_RED = "DATACHANNEL_COLOR_RED_";
	public static final String KEY_COLOR_GREEN = "DATACHANNEL_COLOR_GREEN_";
	public static final String KEY_COLOR_BLUE = "DATACHANNEL_COLOR_BLUE_";
	public static final String KEY_COLOR_ALPHA = "DATACHANNEL_COLOR_ALPHA_";
	public static final String KEY_VISIBILITY = "DATACHANNEL_VISIBILITY_";
	public static final String KEY_LINEWIDTH = "DATACHANNEL_LINEWIDTH_";
	public static final String KEY_LINESTYLE = "DATACHANNEL_LINESTYLE_";

	public static final int ANNOTATION_GENERIC = -1;
	public static final int ANNOTATION_HIGH = 0;
	public static final int ANNOTATION_LOW = 1;

	/**
	 * The bold font is used by addPointerAnnotation and the plain one by addDeltaAnnotation.
	 */
	public static final Font FONT_POINTER_ANNOTATION = new Font("Arial Unicode MS", Font.BOLD, 12);
	public static final Font FONT_DELTA_ANNOTATION = new Font("Arial Unicode MS", Font.PLAIN, 12);

	/**
	 * Fallbacks that loadAppearance passes to the settings lookups when no width or style has been
	 * stored.
	 */
	public static final float DEFAULT_STROKE_WIDTH = 1.0f;
	public static final int DEFAULT_LINESTYLE = 0;

	public final SensorTableAppearanceRenderer sensorTableAppearanceRenderer;

	/**
	 * Alarm rules of this channel; addAlarm replaces an existing owner-0 alarm of the same type,
	 * while alarms with other owners are simply appended.
	 */
	protected ArrayList<Alarm> alarms;
	/**
	 * Only image annotations from addImageAnnotation are recorded here, so removeAlarmAnnotations
	 * can take them off the renderer later; pointer and delta text annotations go to the renderer
	 * alone. Access is guarded by synchronizing on the list itself.
	 */
	protected final LinkedList<XYAnnotation> annotations; // List with all
															// annotations for
															// the data channel

	protected double average; // Running average of the added values
	protected int averageFlags; // Combined flags of all averaged values

	// Divisor for the running average, always one more than the weight
	protected int count;
	protected DataType dataType;
	private int dbDataChannelID;
	protected String defaultEquation; // Name of the equation used by default
	protected Equation equation;

	/**
	 * True until updateLastData stores a sample, and again after resetSamples. While true, the
	 * sample strings are empty and the next sample becomes both lowest and highest regardless of
	 * their current values.
	 */
	protected boolean firstValue;
	protected double highestSample; // Realtime highest sample
	protected int index; // Data channel index
	/**
	 * Written by the addRealtimeValueToGraph overloads and read through getLastEquatedValue and
	 * the parameterless addAlarmAnnotation.
	 */
	protected volatile Double lastEquatedValue; // Cached EQUATED values of last
												// equated samples
	protected long lastHighestSampleTimestamp;
	protected long lastLowestSampleTimestamp;
	/**
	 * Realtime value after precision scaling but before the zero clamp and the equation;
	 * getAlarmValue returns this one.
	 */
	protected volatile Double lastMultipliedValue; // Cached value of last
													// multiplied samples
	protected volatile Double lastMultipliedMissedValue;
	protected double lastSample; // Realtime last sample
	protected int lastSampleSequence;
	protected long lastSampleTimestamp; // Timestamp of the last received sample

	protected double lowestSample; // Realtime lowest sample
	protected DataChannelTimeSeries timeSeries; // Time series used to show the
												// data point

	protected ValueType valueType;
	protected boolean visible;
	protected int weight; // Number of values in the average

	/**
	 * Both flags are set only by handleOAMPFlags.
	 */
	protected boolean isValueInvalid;
	protected boolean isUnconfigured;

	/**
	 * When false, values below zero are replaced by 0 before the equation, and a negative running
	 * average is reported as 0.
	 */
	final boolean canBeNegative;
	final DataChannel parentDataChannel;

	private DataChannelLineAppearance lineAppearance;

	private String name;
	/**
	 * Set once the database has been asked for the name, so getTitle queries it at most once per
	 * channel.
	 */
	private boolean isNameRetrieved;

	/**
	 * Monitor that guards only reads and writes of the equation field, so a swap in setEquation or
	 * setDefaultEquation is seen whole by getEquation without locking the whole channel.
	 */
	private final byte[] LOCK_EQUATION = new byte[0];

	/**
	 * Order matters here: the time series exists before the equation registers the channel, and
	 * the equation is set before setTimeSeriesPaint and setDataChannelLineAppearance, which both
	 * reach the renderer through getEquation.
	 */
	public DataChannel(final DataType dataType, final String defaultEquation, final ValueType valueType, final int index, final boolean canBeNegative,
			final DataChannel parentDataChannel) {
		super();

		this.firstValue = true;
		// These starting extremes are never compared against the first sample, because firstValue
		// makes updateLastData take it as both lowest and highest.
		this.highestSample = -65535;
		this.lastHighestSampleTimestamp = 0;
		this.lastLowestSampleTimestamp = 0;
		this.lastSample = 0;
		this.lastSampleTimestamp = 0;
		this.lastSampleSequence = 0;
		this.lowestSample = 65535;

		this.annotations = new LinkedList<XYAnnotation>();
		this.alarms = new ArrayList<Alarm>();
		this.index = index;
		this.valueType = valueType;
		this.dataType = dataType;
		this.visible = true;
		this.averageFlags = 0;

		this.canBeNegative = canBeNegative;
		this.parentDataChannel = parentDataChannel;

		this.dbDataChannelID = 0;
		this.average = 0;
		this.count = 1; // 1st sample has weight 1.0
		// With weight 0, addValueToAverage takes the first value as the average unchanged.
		this.weight = 0;
		this.isValueInvalid = false;
		this.isUnconfigured = false;

		this.name = null;
		this.isNameRetrieved = false;

		Debug.println("DATA CHANNEL " + this.index + " (" + this.dataType.getSensor().getFriendlyName() + "): Creating a new time series", Debug.DEBUG_MASK_GUI); //$NON-NLS-1$ //$NON-NLS-2$
		this.timeSeries = new DataChannelTimeSeries(this);

		Debug.println("DATA CHANNEL " + this.index + " (" + this.dataType.getSensor().getFriendlyName() + "): Setting equation", Debug.DEBUG_MASK_GUI); //$NON-NLS-1$ //$NON-NLS-2$
		// The equation is looked up by screen and default name, then told about this channel so
		// its graph can hold the series.
		this.equation = EquationManager.getEquation(dataType.getScreen(), defaultEquation);
		this.defaultEquation = defaultEquation;
		this.equation.addDataChannel(this);

		// A random colour is applied at once; loadAppearance may later replace it with a stored
		// one.
		this.setTimeSeriesPaint(MyColor.random());
		this.setDataChannelLineAppearance(DataChannelLineAppearance.DEFAULT);

		// Only on screen 1 is the series pruned by age: items older than the graph's history
		// length, in milliseconds, are dropped as newer ones arrive.
		if (dataType.getScreen() == 1) {
			try {
				this.timeSeries.setMaximumItemAge(this.equation.getGraph().getHistoryLength());
			} catch (Exception e) {
				// No graph history available, use one hour
				this.timeSeries.setMaximumItemAge(3600000L);
			}
		}

		this.sensorTableAppearanceRenderer = new SensorTableAppearanceRenderer(this);
	}

	public DataChannel getParentDataChannel() {
		return this.parentDataChannel;
	}

	/**
	 * Uses the last realtime sample's timestamp and equated value as the position of the flag.
	 */
	public void addAlarmAnnotation() {
		this.addAlarmAnnotation(this.lastSampleTimestamp, this.getLastEquatedValue());
	}

	public void addAlarmAnnotation(final double xValue, final double yValue) {
		try {
			this.addImageAnnotation(WiSensysIcon.ALARM_FLAG_RED.getImageIcon().getImage(), xValue, yValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flags are OR-combined, so a bit once set stays until resetAverageFlags; for example 0x1 then
	 * 0x4 leaves 0x5.
	 */
	public void addFlagsToAverage(final int flags) {
		this.averageFlags |= flags;
	}

	/**
	 * The annotation is attached to the renderer for this channel's unit and recorded in the list
	 * even when no renderer exists. If the graph lookup throws, the exception is printed and
	 * neither step runs.
	 */
	public void addImageAnnotation(final Image image, final double xValue, final double yValue) {
		final XYImageAnnotation annotation = new XYImageAnnotation(xValue, yValue, image);
		final String equationUnit = this.getUnit();

		try {
			final XYItemRenderer renderer = this.getEquation().getGraph().getRenderer(equationUnit);
			if (renderer != null) {
				renderer.addAnnotation(annotation);
			}
			synchronized (this.annotations) {
				this.annotations.add(annotation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addLogFlagsToGraph(final Double equatedValue, final long timestamp, final long flags) {

		// The user setting defaults to on. The three flag tests are alternatives, so at most one
		// alarm flag is drawn per sample even when several of the bits are set.
		if (Settings.User.getBoolean(Settings.User.GRAPHANNOTATIONSLOGALARM.key, true)) {
			// Any of these alarm flags adds an alarm annotation
			if ((flags & 0x10000L) == 0x10000L) {
				this.addAlarmAnnotation(timestamp, equatedValue);
			}
			else if ((flags & 0x20L) == 0x20L) {
				this.addAlarmAnnotation(timestamp, equatedValue);
			}
			else if ((flags & 0x10L) == 0x10L) {
				this.addAlarmAnnotation(timestamp, equatedValue);
			}
		}
	}

	/**
	 * Log values arrive already scaled, so only the zero clamp and the equation are applied. The
	 * result is the equated value, or null when valueAdd is null.
	 */
	public Double addLogValueToGraph(final Double valueAdd, final long timestamp, final long flags, final boolean updateChart) {
		Double equatedValue = null;

		if (valueAdd == null) {
			// No data for this sample
			if (updateChart) {
				// Adds a null item at that timestamp, so no value is drawn for it in the series.
				updateTimeSeries(this.getTimeSeries(), timestamp, null, false);
			}
		} else {
			/*
			 * Values are equated - NOT MULTIPLIED by the precision
			 */
			Double value = valueAdd;

			if (!this.canBeNegative && (value < 0)) {
				value = 0.0;
			}
			equatedValue = this.getEquation().evaluate(value);
			if (updateChart) {
				updateTimeSeries(this.getTimeSeries(), timestamp, equatedValue, false);
			}
			// Alarm flags are checked only for samples that have a value, and even when
			// updateChart is false.
			this.addLogFlagsToGraph(equatedValue, timestamp, flags);
		}

		return equatedValue;
	}

	/**
	 * Unlike the realtime path, missed values do not touch lastSample, the extremes or
	 * lastEquatedValue; they only add a point to the series.
	 */
	public void addMissedValueToGraph(double missedValue, final long timestamp) {
		missedValue = this.multiplyMissedValue(missedValue);
		/*
		 * Values are multiplied by the precision and then equated
		 */
		final double equated = this.getEquation().evaluate(missedValue);

		updateTimeSeries(this.getTimeSeries(), timestamp, equated, false);
	}

	/**
	 * The caller supplies a value already scaled by precision; no zero clamp is applied and the
	 * last-sample state is left unchanged.
	 */
	public void addMultipliedValueToGraph(final double realtimeMultiplied, final long timestamp) {
		/*
		 * Values are already multiplied by the precision and are only equated
		 */
		final double equated = this.getEquation().evaluate(realtimeMultiplied);

		updateTimeSeries(this.getTimeSeries(), timestamp, equated, false);
	}

	/**
	 * The clamp happens before scaling, and the result is cached in lastMultipliedMissedValue. If
	 * reading the precision throws, for instance with a null valueType, the clamped value is kept
	 * unscaled. Example: -3 with canBeNegative false becomes 0; 215 with precision 0.1 becomes
	 * 21.5.
	 */
	public double multiplyMissedValue(double valueAdd) {
		// Missed value, must consider negative state
		if (!this.canBeNegative && (valueAdd < 0)) {
			valueAdd = 0.0;
		}

		try {
			this.lastMultipliedMissedValue = valueAdd * this.valueType.precision;
		} catch (Exception e) {
			this.lastMultipliedMissedValue = valueAdd;
		}

		return this.lastMultipliedMissedValue;
	}

	/**
	 * Text annotations go straight to the renderer and are not kept in the annotations list, so
	 * removeAlarmAnnotations does not remove them.
	 */
	public void addPointerAnnotation(final String annotation, final Date timestamp, final double xValue, final double yValue) {
		final Color seriesPaint = (Color) this.getTimeSeriesPaint();

		try {
			final XYItemRenderer renderer = this.getEquation().getGraph().getRenderer(this.getUnit());
			final Color textColor = Color.WHITE;
			// The background is the series colour at alpha 153 of 255, about 60 percent opaque,
			// behind white bold text.
			final Color backgroundColor = new Color( //
					seriesPaint.getRed(), //
					seriesPaint.getGreen(), //
					seriesPaint.getBlue(), //
					153//
			);

			final XYTextAnnotation a = new XYTextAnnotation(annotation, xValue, yValue);
			a.setFont(FONT_POINTER_ANNOTATION);
			a.setPaint(textColor);
			// The tooltip is HTML: the formatted date and time in bold, then the annotation text
			// on the next line.
			a.setToolTipText("<html><b>" + PHPDateFormat.formatDateTime(timestamp) + "</b><br />" + annotation + "</html>");
			a.setTextAnchor(TextAnchor.TOP_LEFT);
			a.setBackgroundPaint(backgroundColor);

			renderer.addAnnotation(a);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drawn in the series colour, fully opaque, and anchored at the text's bottom right, so the
	 * text sits above and to the left of the given point.
	 */
	public void addDeltaAnnotation(final String annotation, final double timestamp, final double lowestEquatedSample) {
		final Color seriesPaint = (Color) this.getTimeSeriesPaint();

		try {
			final XYItemRenderer renderer = this.getEquation().getGraph().getRenderer(this.getUnit());
			final XYTextAnnotation a = new XYTextAnnotation(annotation, timestamp, lowestEquatedSample);

			a.setFont(FONT_DELTA_ANNOTATION);
			a.setPaint(new Color(seriesPaint.getRed(), seriesPaint.getGreen(), seriesPaint.getBlue()));
			a.setToolTipText(annotation);
			a.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
			renderer.addAnnotation(a);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Integer readings are scaled by precision, cached for alarms, clamped at zero if needed,
	 * equated, plotted, and then fed to the last, lowest and highest samples. Example: raw 215
	 * with precision 0.1 gives 21.5 before the equation.
	 */
	public void addRealtimeValueToGraph(final int sequence, final long valueAdd, final long timestamp) {
		/*
		 * Values are multiplied by the precision and then equated
		 */
		double value = valueAdd * this.valueType.precision;
		// Cached before the clamp, so with canBeNegative false this value can still be negative
		// while the plotted value is based on 0.
		this.lastMultipliedValue = value;
		/*
		 * If this is an integer that should never go below 0, use 0 if it does
		 */
		if (!this.canBeNegative && (value < 0)) {
			value = 0.0;
		}

		final double equated = this.getEquation().evaluate(value);

		this.lastEquatedValue = equated;
		updateTimeSeries(this.getTimeSeries(), timestamp, equated, false);

		this.updateLastData(sequence, equated, timestamp);
	}

	/**
	 * Float readings are taken as already in their final scale: no precision factor and no zero
	 * clamp are applied, but the same caching and last-sample update follow.
	 */
	public void addRealtimeValueToGraph(final int sequence, float floatValue, final long timestamp) {

		final double multipliedValue = floatValue;
		this.lastMultipliedValue = multipliedValue;
		final double equated = this.getEquation().evaluate(multipliedValue);
		this.lastEquatedValue = equated;
		updateTimeSeries(this.getTimeSeries(), timestamp, equated, false);

		this.updateLastData(sequence, equated, timestamp);
	}

	/**
	 * Running mean. count is always weight plus one at the top of the method, so the new average
	 * is (old × weight + value) / (weight + 1). Values 10, 20, 30 give 10, then (10×1+20)/2 = 15,
	 * then (15×2+30)/3 = 20.
	 */
	public double addValueToAverage(final double value, final long timeStamp) {
		if (this.weight == 0) {
			this.average = value;
		} else {
			this.average = (this.average * this.weight + value) / this.count;
		}

		this.count++;
		this.weight++;

		// Only the returned value is clamped; the stored average stays negative and keeps feeding
		// later updates.
		if (!this.canBeNegative && (this.average < 0)) {
			return 0;
		}

		return this.average;
	}

	public boolean canHaveAlarms() {
		return true;
	}

	public boolean canHaveAnalogOutput() {
		return true;
	}

	/**
	 * Resolves the renderer that draws this channel's unit on the equation's graph. The result is
	 * null when the sensor has no graph or the equation has none.
	 */
	public synchronized AbstractRenderer getAbstractRenderer() {
		AbstractRenderer abstractRenderer = null;

		if (this.getDataType().getSensor().hasGraph()) {
			final Graph graph = this.getEquation().getGraph();
			if (graph != null) {
				final int plotIndex = graph.getPlotIndex(this.getEquation().getUnit());

				abstractRenderer = (AbstractRenderer) graph.getChart().getXYPlot().getRenderer(plotIndex);
			}
		}

		return abstractRenderer;
	}

	public ArrayList<Alarm> getAlarms() {
		return this.alarms;
	}

	/**
	 * An owner-0 alarm replaces the first owner-0 alarm of the same type. An alarm of any other
	 * owner is appended without a duplicate check.
	 */
	public void addAlarm(Alarm alarm) {
		Alarm otherAlarm = null;

		// Remove the existing alarm
		if (alarm.getAlarmOwner() == 0) {
			for (final Alarm t : this.getAlarms()) {
				if (t.getAlarmOwner() == 0) {
					if (t.getAlarmType() == alarm.getAlarmType()) {
						otherAlarm = t;
						break;
					}
				}
			}

			if (otherAlarm != null) {
				this.getAlarms().remove(otherAlarm);
			}
		}

		this.getAlarms().add(alarm);
	}

	/**
	 * The stored average is of the values passed to addValueToAverage, so the equation is applied
	 * on request rather than stored.
	 */
	public double getAverage(final boolean equated) {
		if (equated) {
			return this.getEquation().evaluate(this.average);
		}
		return this.average;
	}

	public int getAverageFlags() {
		return this.averageFlags;
	}

	public double getAverageWeight() {
		return this.weight;
	}

	public DataType getDataType() {
		return this.dataType;
	}

	public int getDbDataChannelID() {
		return this.dbDataChannelID;
	}

	public String getDefaultEquationName() {
		return this.defaultEquation;
	}

	public Equation getEquation() {
		synchronized (this.LOCK_EQUATION) {
			return this.equation;
		}
	}

	/**
	 * Highest and lowest are equated values, formatted by the value type's formatter and followed
	 * by the equation's unit.
	 */
	public String getHighestSampleString() {
		// Avoid retrieving the unit if there is no sample to print
		if(!this.firstValue) {
			// Highest equated value, with unit
			return this.valueType.getFormatter().format(this.highestSample) + " " + this.getUnit();  //$NON-NLS-1$
		}
		
		return "";
	}

	public double getHighestEquatedSample() {
		return this.highestSample;
	}

	public int getIndex() {
		return this.index;
	}

	/**
	 * For parameter IDs 8, 11 and 17 this returns 32767 (Short.MAX_VALUE) times the precision, for
	 * 9, 12 and 18 the negative of that, and 0.0 for any other ID. With precision 0.1 these are
	 * 3276.7 and -3276.7.
	 */
	public double getInvisibleAlarmValue(final WiSensysParameter parameter) {
		switch (parameter.getParameterID()) {
		case 8:
		case 11:
		case 17:
			return Short.MAX_VALUE * this.getValueType().precision;
		case 9:
		case 12:
		case 18:
			return -Short.MAX_VALUE * this.getValueType().precision;
		}

		return 0.0;
	}

	public double getLastEquatedValue() {
		return this.lastEquatedValue;
	}

	public double getLastMultipliedValue() {
		return this.lastMultipliedValue;
	}

	public double getLastMultipliedMissedValue() {
		return this.lastMultipliedMissedValue;
	}

	/**
	 * Alarms compare against the scaled value before the zero clamp and the equation, not against
	 * the plotted value.
	 */
	public double getAlarmValue() {
		return this.getLastMultipliedValue(); 
	}

	/**
	 * Only realtime sensors show a last sample; any other sensor yields an empty string.
	 */
	public String getLastSampleString() {
		// Avoid retrieving the unit if there is no sample to print
		if (this.getDataType().getSensor() instanceof RealtimeSensor) {
			if(!this.firstValue) {
			// Last equated value, with unit
			return this.valueType.getFormatter().format(this.lastSample) + " " + this.getUnit(); //$NON-NLS-1$
			}
		}
		
		return "";
	}

	
	
	public String getLowestSampleString() {
		// Avoid retrieving the unit if there is no sample to print
		if(!this.firstValue) {
			// Lowest equated value, with unit
			return this.valueType.getFormatter().format(this.lowestSample) + " " + this.getUnit();  //$NON-NLS-1$
		}
		
		return "";
	}
	
	public double getLowestEquatedSample() {
		return this.lowestSample;
	}

	/**
	 * The choice between date-and-time and time only depends on the age of the last sample
	 * (86400000 ms is 24 hours), while the timestamp printed is that of the highest sample.
	 */
	public String getHighestSampleTimestampString() {
		String timestamp = "";
		
		if(!this.firstValue) {
			if (this.lastSampleTimestamp < (System.currentTimeMillis() - 86400000)) {
				// Older than a day: date and time
				timestamp = PHPDateFormat.formatDateTime(new Date(this.lastHighestSampleTimestamp));
			} else {
				// Within the last day: time only
				timestamp = PHPDateFormat.formatTime(new Date(this.lastHighestSampleTimestamp));
			}
		}
		
		return timestamp;
	}
	
	public String getLowestSampleTimestampString() {
		String timestamp = "";
		
		if(!this.firstValue) {
			if (this.lastSampleTimestamp < (System.currentTimeMillis() - 86400000)) {
				// Older than a day: date and time
				timestamp = PHPDateFormat.formatDateTime(new Date(this.lastLowestSampleTimestamp));
			} else {
				// Within the last day: time only
				timestamp = PHPDateFormat.formatTime(new Date(this.lastLowestSampleTimestamp));
			}
		}
		
		return timestamp;
	}

	public String getSampleTimestampString() {
		String timestamp = "";
		
		if(!this.firstValue) {
			if (this.lastSampleTimestamp < (System.currentTimeMillis() - 86400000)) {
				// Older than a day: date and time
				timestamp = PHPDateFormat.formatDateTime(new Date(this.lastSampleTimestamp));
			} else {
				// Within the last day: time only
				timestamp = PHPDateFormat.formatTime(new Date(this.lastSampleTimestamp));
			}
		}

		return timestamp;
	}

	/**
	 * Always prints date and time, whatever the age of the sample.
	 */
	public String getSampleTimestampShortString() {
		if(!this.firstValue) {
			return PHPDateFormat.formatDateTime(new Date(this.lastSampleTimestamp));
		}
		
		return "";
	}
	
	public long getSampleTimestamp() {
		return this.lastSampleTimestamp;
	}

	public synchronized DataChannelTimeSeries getTimeSeries() {
		return this.timeSeries;
	}

	/**
	 * Finds this channel's own series object by identity in the collection the graph assigns to
	 * it. Returns -1 when the collection is missing or does not hold the series. The renderer
	 * calls use this position as the series index.
	 */
	public int getTimeSeriesIndex() {
		final TimeSeriesCollection collection = this.getEquation().getGraph().getTimeSeriesCollection(this);

		if (collection != null) {
			final List<?> series = (List<?>) collection.getSeries();

			for (int i = 0; i < series.size(); i++) {
				if (series.get(i) == this.getTimeSeries()) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Reads the paint through the renderer's lookup, which falls back to the renderer defaults
	 * when no per-series paint is set. Returns null when the sensor has no graph.
	 */
	public synchronized Paint getTimeSeriesPaint() {
		Paint paint = null;

		if (this.getDataType().getSensor().hasGraph()) {
			final AbstractRenderer abstractRenderer = this.getAbstractRenderer();

			if (abstractRenderer != null) {
				paint = abstractRenderer.lookupSeriesPaint(this.getTimeSeriesIndex());
			}
		}

		return paint;
	}

	public synchronized Paint getTimeSeriesItemFillPaint() {
		Paint paint = null;

		if (this.getDataType().getSensor().hasGraph()) {
			final AbstractRenderer abstractRenderer = this.getAbstractRenderer();

			if (abstractRenderer != null) {
				paint = abstractRenderer.lookupSeriesFillPaint(this.getTimeSeriesIndex());
			}
		}

		return paint;
	}

	public Shape getTimeSeriesShape() {
		Shape shape = null;

		if (this.getDataType().getSensor().hasGraph()) {
			final AbstractRenderer abstractRenderer = this.getAbstractRenderer();

			if (abstractRenderer != null) {
				shape = abstractRenderer.lookupSeriesShape(this.getTimeSeriesIndex());
			}
		}

		return shape;
	}

	public boolean getTimeSeriesVisibility() {
		synchronized (this) {
			return this.visible;
		}
	}

	// The name is looked up in the database only once
	public String getTitle() {
		// The flag is claimed inside the lock but the database call runs outside it, so only the
		// first qualifying caller queries and other callers do not wait on the query.
		boolean retrieveName = false;

		synchronized (this) {
			// Without a database ID (still 0), nothing is fetched and the flag stays clear, so a
			// call after setDbDataChannelID can still fetch. Until then the name stays null unless
			// setTitle sets it.
			if (!this.isNameRetrieved && this.getDbDataChannelID() > 0) {
				retrieveName = true;
				this.isNameRetrieved = true;
			}
		}

		if (retrieveName) {
			final String name = this.getName();

			// If null, fall back to the default name
			if ((name == null) || name.trim().isEmpty()) {
				// Example fallback: an equation title T and index 3 give "T [3]".
				this.name = this.getEquation().getTitle() + " [" + this.getIndex() + "]";   //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				this.name = name;
			}
		}

		return this.name;
	}

	public String getName() {
		return SensorGraph.getSensorGraph().getDB().getDataChannelName(this.getDbDataChannelID());
	}

	/**
	 * A blank name stores null in the database and shows the default title, so this fallback and
	 * getTitle's produce the same text.
	 */
	public void setTitle(final String name) {
		if ((name == null) || name.trim().isEmpty()) {
			this.name = this.getEquation().getTitle() + " [" + this.getIndex() + "]"; //$NON-NLS-1$ //$NON-NLS-2$

			SensorGraph.getSensorGraph().getDB().setDataChannelName(this.getDbDataChannelID(), null);
		} else {
			this.name = name;

			SensorGraph.getSensorGraph().getDB().setDataChannelName(this.getDbDataChannelID(), name);
		}

	}

	public String getUnit() {
		return this.getEquation().getUnit();
	}

	public ValueAutoFormatter getValueFormatter() {
		return this.valueType.getFormatter();
	}

	public ValueType getValueType() {
		return this.valueType;
	}

	/**
	 * True when the current equation's unique name equals the default name passed to the
	 * constructor.
	 */
	public boolean isDefault() {
		if (this.getEquation().getUniqueName()
				.equals(this.getDefaultEquationName())) {
			return true;
		}
		return false;
	}

	/**
	 * A minAge of 0 removes every annotation of this channel from the renderer and empties this
	 * channel's list. When the list is already empty, the method returns before touching the
	 * renderer at all.
	 */
	public void removeAlarmAnnotations(final long minAge) {
		// The size check is made outside the lock, before the renderer lookup.
		if (this.annotations.size() == 0) {
			return;
		}

		final LinkedList<Object> remove = new LinkedList<Object>();
		// The renderer is found through the current equation, so annotations must be removed
		// before the equation is swapped. setEquation and setDefaultEquation keep that order by
		// calling removeAllData before the swap.
		final XYItemRenderer renderer = this.getEquation().getGraph().getRenderer(this.getUnit());

		synchronized (this.annotations) {
			if (minAge == 0) {
				if (renderer != null) {
					for (final XYAnnotation a : this.annotations) {
						renderer.removeAnnotation(a);
					}
				}
				this.annotations.clear();
			} else {
				// Annotations older than now minus the series' maximum item age lie outside the
				// pruned series and are taken off the renderer. Example: a maximum age of 3600000
				// ms removes flags more than one hour old.
				for (int i = 0; i < this.annotations.size(); i++) {
					final long minimumTimestamp = System.currentTimeMillis() - this.getTimeSeries().getMaximumItemAge();
					final XYImageAnnotation annotation = (XYImageAnnotation) this.annotations.get(i);

					// If the annotation is out of the graph
					if (annotation.getX() < minimumTimestamp) {
						if (renderer != null) {
							renderer.removeAnnotation(annotation);
						}
						remove.add(annotation);
					} else if (minimumTimestamp == 0) {
						if (renderer != null) {
							renderer.removeAnnotation(annotation);
						}
						remove.add(annotation);
					}
				}

				// Remove the marked resources
				for (int i = 0; i < remove.size(); i++) {
					this.annotations.remove(remove.get(i));
				}
			}
		}

		remove.clear();
	}

	/**
	 * Clears the last sample and extremes, empties the series and drops every recorded image
	 * annotation. Alarms and the running average are kept.
	 */
	public void removeAllData() {
		/*
		 * Clear the numbers
		 */
		this.resetSamples();
		/*
		 * Clear the time series
		 */
		this.getTimeSeries().clear();

		/*
		 * Remove the alarm annotations
		 */
		this.removeAlarmAnnotations(0);
	}

	/**
	 * Removes alarms with owner 1. The index is stepped back after each removal so the element
	 * shifted into that place is checked too.
	 */
	public void removeAllUserAlarms() {
		synchronized (this) {
			for (int i = 0; i < this.alarms.size(); i++) {
				if (this.alarms.get(i).getAlarmOwner() == 1) {
					this.alarms.remove(i);
					i--;
				}
			}
		}
	}

	public void resetAverage() {
		synchronized (this) {
			this.average = 0.0;
			this.count = 1; // 1st sample has weight 1.0
			this.weight = 0;
		}
	}

	public void resetAverageFlags() {
		synchronized (this) {
			this.averageFlags = 0;
		}
	}

	/**
	 * The zeros are only placeholders: with firstValue true again, the next sample overwrites both
	 * extremes.
	 */
	public void resetSamples() {
		synchronized (this) {
			this.lastSample = 0.0;
			
			this.lowestSample = 0.0;
			this.highestSample = 0.0;
			
			this.lastSampleTimestamp = 0;
			
			this.lastLowestSampleTimestamp = 0;
			this.lastHighestSampleTimestamp = 0;
			
			this.firstValue = true;
		}
	}

	public void setDbDataChannelID(final int dataChannelID) {
		synchronized (this) {
			this.dbDataChannelID = dataChannelID;
		}
	}

	/**
	 * Creates a fresh equation from screen and default name through Equation.createEquation,
	 * unlike the constructor's EquationManager lookup. Data and annotations are cleared while the
	 * old equation still resolves the renderer. An exception at any step is printed and leaves
	 * whichever equation was set by then.
	 */
	public void setDefaultEquation() {
		try {
			this.removeAllData();
			this.equation.removeDataChannel(this);
			synchronized (this.LOCK_EQUATION) {
				this.equation = Equation.createEquation(this.getDataType().getScreen(), this.getDefaultEquationName());
			}
			this.equation.addDataChannel(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same sequence as setDefaultEquation with a caller-supplied equation. The channel
	 * leaves the old equation before joining the new one.
	 */
	public void setEquation(final Equation equation) {
		try {
			this.removeAllData();
			this.equation.removeDataChannel(this);
			synchronized (this.LOCK_EQUATION) {
				this.equation = equation;
			}
			this.equation.addDataChannel(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets how far back, in milliseconds, the series keeps items. removeAlarmAnnotations uses the
	 * same age.
	 */
	public void setHistoryLength(final long historyMillis) {
		this.getTimeSeries().setMaximumItemAge(historyMillis);
	}

	/**
	 * Final because the constructor calls it. For MyXYLineAndShapeRenderer, line and fill are both
	 * set fully opaque from the colour's RGB, so any alpha is dropped, and shapes are filled. The
	 * renderer's base fill paint is changed too, which affects every series without its own fill.
	 * Other renderers get the paint as given. A non-Color paint fails the cast, and the exception
	 * is printed.
	 */
	public final void setTimeSeriesPaint(Paint color) {
		if (this.dataType.getSensor().hasGraph()) {
			try {
				final AbstractRenderer abstractRenderer = this.getAbstractRenderer();
				final int index = this.getTimeSeriesIndex();

				// An index of -1 means the series is not yet in the graph: nothing is set, but the
				// event below still fires.
				if (index >= 0) { // Only if the time series is in the graph
					if (this.dataType.getSensor().hasGraph()) {
						if (abstractRenderer instanceof MyXYLineAndShapeRenderer) {
							final Color c = (Color) color;
							final MyXYLineAndShapeRenderer renderer = (MyXYLineAndShapeRenderer) abstractRenderer;
							final Color line = new Color(c.getRed(), c.getGreen(), c.getBlue(), 255);
							final Color fill = new Color(c.getRed(), c.getGreen(), c.getBlue(), 255);

							// Set the line and shape color
							renderer.setSeriesPaint(index, line, true);
							renderer.setSeriesFillPaint(index, fill, true);
							renderer.setSeriesShapesFilled(index, true);
							// Additionally, also set the default fill paint
							renderer.setBaseFillPaint(fill, true);
						} else {
							abstractRenderer.setSeriesPaint(index, color);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			AppearanceChangedEvent event = new AppearanceChangedEvent(this);
			SensorGraph.APPEARANCE_CHANGED_DISPATCHER.fireAppearanceChangedEvent(event);
		}
	}

	/**
	 * Reached only from setDataChannelLineAppearance, after the index check there.
	 */
	private void setTimeSeriesShape(final Shape shape) {
		if (this.dataType.getSensor().hasGraph()) {
			try {
				final AbstractRenderer abstractRenderer = this.getAbstractRenderer();

				if (this.dataType.getSensor().hasGraph()) {
					abstractRenderer.setSeriesShape(this.getTimeSeriesIndex(), shape);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Final because the constructor calls it. Sets the stroke and the matching shape on the
	 * renderer, then records the appearance and fires the event. The field is written only when
	 * the sensor has a graph.
	 */
	public final void setDataChannelLineAppearance(final DataChannelLineAppearance dataChannelLineAppearance) {
		if (this.dataType.getSensor().hasGraph()) {
			try {
				final AbstractRenderer abstractRenderer = this.getAbstractRenderer();
				final int index = this.getTimeSeriesIndex();

				if (this.dataType.getSensor().hasGraph() && (index >= 0)) {
					abstractRenderer.setSeriesStroke(this.getTimeSeriesIndex(), dataChannelLineAppearance.getStroke());

					this.setTimeSeriesShape(MyXYLineAndShapeRenderer.getShapeDataChannelLineAppearance(dataChannelLineAppearance));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			synchronized (this) {
				this.lineAppearance = dataChannelLineAppearance;
			}

			final AppearanceChangedEvent event = new AppearanceChangedEvent(this);
			SensorGraph.APPEARANCE_CHANGED_DISPATCHER.fireAppearanceChangedEvent(event);
		}
	}

	/**
	 * The flag is stored even if the renderer could not be updated, so getTimeSeriesVisibility
	 * reports the requested state.
	 */
	public void setTimeSeriesVisibility(final boolean visible) {
		if (this.dataType.getSensor().hasGraph()) {
			final AbstractRenderer abstractRenderer = this.getAbstractRenderer();
			final int index = this.getTimeSeriesIndex();

			try {
				if (this.dataType.getSensor().hasGraph() && (index >= 0)) {
					abstractRenderer.setSeriesVisible(this.getTimeSeriesIndex(), visible);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			synchronized (this) {
				this.visible = visible;
			}

			final AppearanceChangedEvent event = new AppearanceChangedEvent(this);
			SensorGraph.APPEARANCE_CHANGED_DISPATCHER.fireAppearanceChangedEvent(event);
		}
	}

	@Override
	public String toString() {
		return this.getTitle();
	}

	/**
	 * Ties do not replace an extreme because only strict comparisons do, so the earlier timestamp
	 * is kept. Example: samples 5, 3, 3 leave lowest 3 with the second sample's time.
	 */
	protected void updateLastData(final int sequence, final double equated, final long timestamp) {
		this.lastSample = equated;
		this.lastSampleTimestamp = timestamp;
		this.lastSampleSequence = sequence;

		if ((equated < this.lowestSample) || this.firstValue) {
			this.lowestSample = equated;
			this.lastLowestSampleTimestamp = timestamp;
		}
		if ((equated > this.highestSample) || this.firstValue) {
			this.highestSample = equated;
			this.lastHighestSampleTimestamp = timestamp;
		}

		this.firstValue = false;
	}

	/**
	 * Items are keyed by millisecond. TimeSeries.add throws SeriesException when that millisecond
	 * already holds an item, and that exception is swallowed, so a second value at the same
	 * timestamp is dropped. With notify false, no change event is sent to listeners.
	 */
	protected static final void updateTimeSeries(final TimeSeries series, final long timestamp, final Double valueAdd, final boolean notify) {
		final Millisecond time = new Millisecond(new Date(timestamp));
		final TimeSeriesDataItem v = new TimeSeriesDataItem(time, valueAdd);

		try {
			series.add(v, notify);
		} catch (SeriesException e) {
			// Ignored
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the appearance of each channel in the network's list for argument 1.
	 */
	public static void finalizeBeforeExit() {
		for (final DataChannel channel : SensorGraph.getNetwork().getDataChannels(1)) {
			DataChannel.saveAppearance(channel);
		}
	}

	/**
	 * Reads colour (including alpha), line width, style and visibility, and writes them under the
	 * key prefix. A failure, such as a missing paint, is logged and stops the remaining writes.
	 */
	public static void saveAppearance(final DataChannel dataChannel) {
		/*
		 * Save the data channel paint, line and visibility
		 */
		try {

			final Sensor sensor = dataChannel.getDataType().getSensor();
			final String prefix =
					sensor.getDeviceAddress().toString() + "_" + dataChannel.getIndex();
			Color color;

			color = (Color) dataChannel.getTimeSeriesPaint();
			float lineWidth = dataChannel.getDataChannelLineAppearance().lineWidth.pixels;
			int lineStyle = dataChannel.getDataChannelLineAppearance().lineStyle.id;
			boolean isLineVisible = dataChannel.getTimeSeriesVisibility();

			Settings.User.setInt(KEY_COLOR_RED + prefix, color.getRed());
			Settings.User.setInt(KEY_COLOR_GREEN + prefix, color.getGreen());
			Settings.User.setInt(KEY_COLOR_BLUE + prefix, color.getBlue());
			Settings.User.setInt(KEY_COLOR_ALPHA + prefix, color.getAlpha());
			Settings.User.setFloat(KEY_LINEWIDTH + prefix, lineWidth);
			Settings.User.setInt(KEY_LINESTYLE + prefix, lineStyle);
			Settings.User.setBoolean(KEY_VISIBILITY + prefix, isLineVisible);

			Debug.println(
					"Saving data channel configuration for: " + //$NON-NLS-1$ 
							dataChannel + " (" + prefix + ")" + //$NON-NLS-1$ //$NON-NLS-2$
							", color: " + color + ", lineWidth: " + lineWidth + 
							", style: " + lineStyle +
							", visibility: " + isLineVisible, Debug.DEBUG_MASK_EVENT_LOG); //$NON-NLS-1$ //$NON-NLS-2$

		}
		catch (Exception e) {
			Debug.println("Could not save data channel configuration for: " + dataChannel + ", error: " + e.getLocalizedMessage(), Debug.DEBUG_MASK_EVENT_LOG); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static void loadAppearance(final DataChannel dataChannel, boolean forceVisibility) {
		// Loads the data channel appearance from the settings and applies it
		// immediately.
		try {
			final Sensor sensor = dataChannel.getDataType().getSensor();
			final String prefix =
					sensor.getDeviceAddress().toString() + "_" + dataChannel.getIndex();
			Color color;

			// forceVisibility true shows the line whatever was saved; false uses the stored
			// visibility, which defaults to visible.
			final boolean isEnabled = forceVisibility; // If force, ignore the saved visibility
			final boolean isLineVisible =
					((!forceVisibility) ? Settings.User.getBoolean(KEY_VISIBILITY + prefix, true)
							: isEnabled);

			final int r = Settings.User.getInt(KEY_COLOR_RED + prefix, -1);
			final int g = Settings.User.getInt(KEY_COLOR_GREEN + prefix, -1);
			final int b = Settings.User.getInt(KEY_COLOR_BLUE + prefix, -1);

			AppearanceLineWidth lineWidth = AppearanceLineWidth.getAppearanceLineWidth(Settings.User.getFloat(KEY_LINEWIDTH + prefix,
					DEFAULT_STROKE_WIDTH));

			AppearanceLineStyle lineStyle =
					AppearanceLineStyle.getAppearanceLineStyle(Settings.User.getInt(KEY_LINESTYLE + prefix, DEFAULT_LINESTYLE));

			// A colour is restored only when red, green and blue are all stored, since the -1
			// defaults mark a missing key; otherwise a random colour is used.
			if ((r >= 0) && (b >= 0) && (g >= 0)) {
				color = new Color(r, g, b);
			} else {
				color = MyColor.random();
			}

			// Applies visibility, then line appearance, then colour. Each call fires its own
			// appearance event, and any exception is swallowed without logging.
			dataChannel.setTimeSeriesVisibility(isLineVisible);
			dataChannel
					.setDataChannelLineAppearance(new DataChannelLineAppearance(lineWidth, lineStyle));
			dataChannel.setTimeSeriesPaint(color);

			Debug.println(
					"Loading data channel configuration for: " + //$NON-NLS-1$ //$NON-NLS-2$
							dataChannel + " (" + prefix + ")" + //$NON-NLS-1$ //$NON-NLS-2$
							", color: " + color + ", lineWidth: " + lineWidth + // $NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							", lineStyle: " + lineStyle + // $NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							", visibility: " + isLineVisible, Debug.DEBUG_MASK_EVENT_LOG); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e) {
		}
	}

	public DataChannelLineAppearance getDataChannelLineAppearance() {
		synchronized (this) {
			return this.lineAppearance;
		}
	}

	public boolean isValueInvalid() {
		return this.isValueInvalid;
	}

	public boolean isNotConfigured() {
		return this.isUnconfigured;
	}

	/**
	 * Each call overwrites both states from the given flags, so flags with a bit clear also clear
	 * that state.
	 */
	public void handleOAMPFlags(final int flags) {
		this.isValueInvalid = ((flags & 0x40000) == 0x40000);
		this.isUnconfigured = ((flags & 0x80000) == 0x80000);
	}

	/**
	 * True once any alarm reports itself triggered. An exception while iterating yields false.
	 */
	public boolean isTripValueExceeded() {
		boolean isExceeded = false;

		try {
			for (final Alarm alarm : this.getAlarms()) {
				if (alarm.isCurrentlyTriggered()) {
					isExceeded = true;
					break;
				}
			}
		} catch (Exception e) {

		}

		return isExceeded;
	}

	/**
	 * Linear search over the channels for argument 1, returning the first match or null. Channels
	 * not yet given an ID hold 0, so a lookup of 0 returns the first of them.
	 */
	public static DataChannel getDataChannelByDbID(final int dataChannelID) {
		try {
			for (final DataChannel currDataChannel : SensorGraph.getNetwork().getDataChannels(1)) {
				if (currDataChannel.getDbDataChannelID() == dataChannelID) {
					return currDataChannel;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
