package nl.solvotra.wisensys.sensorgraph.equation;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.NaturalStringOrder;
import nl.solvotra.wisensys.sensorgraph.datachannel.DataChannel;
import nl.solvotra.wisensys.sensorgraph.graph.Graph;
import nl.solvotra.wisensys.sensorgraph.graph.GraphManager;
import nl.solvotra.wisensys.sensorgraph.valuetype.ValueType;

/**
 * A mathematic equation
 */
public abstract class Equation implements Comparable<Equation> {
	
	/** Equation unique name empty/unused */
	public static final String DEFAULT_EQUATION_UNKNOWN = "_default_unknown";
	/**
	 * Empty so unknown values are shown without a unit suffix.
	 */
	public static final String DEFAULT_EQUATION_UNIT_UNKNOWN = "";
	
	// Equation for temperature
	public static final String DEFAULT_EQUATION_UNIT_TEMPERATURE = "°C";
	public static final String DEFAULT_EQUATION_TEMPERATURE = "_default_temperature";
	// Equation for humidity
	public static final String DEFAULT_EQUATION_UNIT_HUMIDITY = "%RH";
	public static final String DEFAULT_EQUATION_HUMIDITY = "_default_humidity";
	// Equation for CO2
	public static final String DEFAULT_EQUATION_UNIT_CO2 = "ppm";
	public static final String DEFAULT_EQUATION_CO2 = "_default_co2";
	// Equation for current
	public static final String DEFAULT_EQUATION_UNIT_CURRENT = "mA";
	public static final String DEFAULT_EQUATION_CURRENT = "_default_current";
	// Equation for voltage
	public static final String DEFAULT_EQUATION_UNIT_VOLTAGE = "V";
	public static final String DEFAULT_EQUATION_VOLTAGE = "_default_voltage";
	// Equation for contact
	public static final String DEFAULT_EQUATION_UNIT_CONTACT = "Contact";
	public static final String DEFAULT_EQUATION_CONTACT = "_default_contact";
	// Equation for power
	public static final String DEFAULT_EQUATION_UNIT_POWER = "W";
	public static final String DEFAULT_EQUATION_POWER = "_default_power";
	// Equation for energy
	public static final String DEFAULT_EQUATION_UNIT_ENERGY = "kWh";
	public static final String DEFAULT_EQUATION_ENERGY = "_default_energy";
	// Equation for low voltage
	public static final String DEFAULT_EQUATION_UNIT_LOW_VOLTAGE = "V";
	public static final String DEFAULT_EQUATION_LOW_VOLTAGE = "_default_low_voltage";
	// Equation for pulses
	public static final String DEFAULT_EQUATION_UNIT_PULSE = "pulses";
	public static final String DEFAULT_EQUATION_PULSE = "_default_pulse";
	// Equation for pulse differential
	public static final String DEFAULT_EQUATION_UNIT_PULSE_DIFFERENTIAL = "pulses/sec";
	public static final String DEFAULT_EQUATION_PULSE_DIFFERENTIAL = "_default_pulse_differential";
	// Equation for energy calculated from pulses differential
	public static final String DEFAULT_EQUATION_UNIT_ENERGY_PULSE = "kWh";
	public static final String DEFAULT_EQUATION_ENERGY_PULSE = "_default_energy_pulse";
	
	// Equation for percentages
	public static final String DEFAULT_EQUATION_UNIT_PERCENTAGE = "%";
	public static final String DEFAULT_EQUATION_PERCENTAGE = "_default_percentage";
	// Equation for millivoltage
	public static final String DEFAULT_EQUATION_UNIT_MILLIVOLTAGE = "mV";
	public static final String DEFAULT_EQUATION_MILLIVOLTAGE = "_default_millivoltage";
	// Equation for RMS voltage
	public static final String DEFAULT_EQUATION_UNIT_RMS_VOLTAGE = "mV";
	public static final String DEFAULT_EQUATION_RMS_VOLTAGE = "_default_rms_voltage";
	// Equation for changed
	public static final String DEFAULT_EQUATION_UNIT_CHANGED = "Changed";
	public static final String DEFAULT_EQUATION_CHANGED = "_default_changed";
	// Equation for RSSI
	public static final String DEFAULT_EQUATION_UNIT_RSSI = "RSSI";
	public static final String DEFAULT_EQUATION_RSSI = "_default_rssi";
	// Equation for kilogram
	public static final String DEFAULT_EQUATION_UNIT_KG = "kg";
	public static final String DEFAULT_EQUATION_KG = "_default_kg";
	
	
	
	/**
	 * Creates a new {@link Equation}
	 * 
	 * @param screen
	 * @param uniqueName
	 * @return
	 */
	public static Equation createEquation(final int screen, final String uniqueName) {
		// Every branch builds an EquationLinear. A name that matches no branch gets
		// DEFAULT_EQUATION_UNKNOWN as its unique name, so the result can carry a different name
		// than requested. A null name throws on the first equals call.
		Equation equation = null;
		// Temperature
		if (uniqueName.equals(DEFAULT_EQUATION_TEMPERATURE)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_temperature", 
					Translation.get("equation_name_temperature"), 
					DEFAULT_EQUATION_UNIT_TEMPERATURE,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_TEMPERATURE));
		// Humidity
		} else if (uniqueName.equals(DEFAULT_EQUATION_HUMIDITY)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_humidity", 
					Translation.get("equation_name_humidity"), 
					DEFAULT_EQUATION_UNIT_HUMIDITY,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_HUMIDITY));
		// CO2
		} else if (uniqueName.equals(DEFAULT_EQUATION_CO2)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_co2",
					Translation.get("equation_name_co2"), 
					DEFAULT_EQUATION_UNIT_CO2,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_CO2));
		// Contact
		} else if (uniqueName.equals(DEFAULT_EQUATION_CONTACT)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_contact",
					Translation.get("equation_name_contact"),
					DEFAULT_EQUATION_UNIT_CONTACT,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_CONTACT));
		// Voltage
		} else if (uniqueName.equals(DEFAULT_EQUATION_VOLTAGE)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_voltage",
					Translation.get("equation_name_voltage"), 
					DEFAULT_EQUATION_UNIT_VOLTAGE,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_VOLTAGE));
		// Current
		} else if (uniqueName.equals(DEFAULT_EQUATION_CURRENT)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_current",
					Translation.get("equation_name_current"), 
					DEFAULT_EQUATION_UNIT_CURRENT,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_CURRENT));
		// Energy
		} else if (uniqueName.equals(DEFAULT_EQUATION_ENERGY)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_energy",
					Translation.get("equation_name_energy"), 
					DEFAULT_EQUATION_UNIT_ENERGY,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_ENERGY));
			((EquationLinear) equation).setConversionValues(0., 0., 1000. * 3600., 1.);
		// Low voltage
		} else if (uniqueName.equals(DEFAULT_EQUATION_LOW_VOLTAGE)) {
			// Reuses the voltage title, so it is told apart from DEFAULT_EQUATION_VOLTAGE only by
			// its graph and value type.
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_low_voltage",
					Translation.get("equation_name_voltage"), 
					DEFAULT_EQUATION_UNIT_LOW_VOLTAGE,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_LOW_VOLTAGE));
		// Power
		} else if (uniqueName.equals(DEFAULT_EQUATION_POWER)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_power",
					Translation.get("equation_name_power"), 
					DEFAULT_EQUATION_UNIT_POWER,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_POWER));
		// Pulses
		} else if (uniqueName.equals(DEFAULT_EQUATION_PULSE)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_pulse",
					Translation.get("equation_name_pulses"), 
					DEFAULT_EQUATION_UNIT_PULSE,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_PULSE));
		// Pulse differential
		} else if (uniqueName.equals(DEFAULT_EQUATION_PULSE_DIFFERENTIAL)) {
			// Shares VALUE_TYPE_PULSE with the plain pulse equation and differs only in title and
			// unit.
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_pulse_differential",
					Translation.get("equation_name_pulses") + "/sec", 
					DEFAULT_EQUATION_UNIT_PULSE_DIFFERENTIAL,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_PULSE));
		// Pulse energy
		} else if (uniqueName.equals(DEFAULT_EQUATION_ENERGY_PULSE)) {
			// Uses the same graph unique name as DEFAULT_EQUATION_ENERGY.
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_energy",
					Translation.get("equation_name_energy"), 
					DEFAULT_EQUATION_UNIT_ENERGY_PULSE,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_ENERGY_PULSE));
			// Converts pulse energy to kWh
			((EquationLinear) equation).setConversionValues(0., 0., 3600., 1.);
		// Percentage
		} else if (uniqueName.equals(DEFAULT_EQUATION_PERCENTAGE)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_percentage",
					Translation.get("equation_name_percentage"), 
					DEFAULT_EQUATION_UNIT_PERCENTAGE,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_PERCENTAGE));
		// Mv
		} else if (uniqueName.equals(DEFAULT_EQUATION_MILLIVOLTAGE)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_millivoltage",
					Translation.get("equation_name_voltage"), 
					DEFAULT_EQUATION_UNIT_MILLIVOLTAGE,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_MILLIVOLTAGE));
		// RMS
		} else if (uniqueName.equals(DEFAULT_EQUATION_RMS_VOLTAGE)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_rms_voltage", 
					Translation.get("equation_name_voltage") + " (RMS)", 
					DEFAULT_EQUATION_UNIT_RMS_VOLTAGE,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_RMS_VOLTAGE));
		// Changed
		} else if (uniqueName.equals(DEFAULT_EQUATION_CHANGED)) {
			// Uses VALUE_TYPE_CONTACT, the same value type as the contact equation.
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_changed",
					Translation.get("equation_name_changed"), 
					DEFAULT_EQUATION_UNIT_CHANGED,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_CONTACT));
		// RSSI
		} else if (uniqueName.equals(DEFAULT_EQUATION_RSSI)) {
			// The title is the literal unit text, not a translation key.
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_rssi",
					DEFAULT_EQUATION_UNIT_RSSI,
					DEFAULT_EQUATION_UNIT_RSSI,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_RSSI));
		// Kilogram
		} else if (uniqueName.equals(DEFAULT_EQUATION_KG)) {
			equation = new EquationLinear(screen, uniqueName, 
					"_default_graph_gram",
					DEFAULT_EQUATION_UNIT_KG,
					DEFAULT_EQUATION_UNIT_KG,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_KG));
		// Unknown
		} else { 
			// Stored under the shared unknown name, not the requested one.
			equation = new EquationLinear(screen, DEFAULT_EQUATION_UNKNOWN, 
					"_default_graph_unknown", 
					Translation.get("equation_name_unknown"), 
					DEFAULT_EQUATION_UNIT_UNKNOWN,
					new ValueType(ValueType.ValueTypes.VALUE_TYPE_UNKNOWN));

		}
		return equation;
	}
	
	
	
	/**
	 * Not volatile, so a getGraph call without the lock may still see the previous graph after
	 * setGraph.
	 */
	private Graph graph;				// The graph associated with this equation
	private final String uniqueName;	// The unique name describing the equation
	private final ValueType valueType;	// The value type for this equation
	
	/**
	 * Volatile so the unsynchronized getters and compareTo see the latest title and unit.
	 */
	private volatile String title;		// The title of this equation
	private volatile String unit;		// The unit of this equation
	/**
	 * Used as a bit mask: getEquations matches an equation when all requested bits are set here.
	 */
	private final int screen;			// The screen(s) this equation should be available on.
	
	
	
	/**
	 * Defines an empty equation
	 * 
	 * @param screen
	 * @param uniqueName
	 * @param graphUniqueName
	 * @param title
	 * @param unit
	 * @param valueType
	 */
	protected Equation(int screen, final String uniqueName, final String graphUniqueName, 
			final String title, final String unit, final ValueType valueType) {
		Debug.println("EQUATION (...): Creating -> " + title, Debug.DEBUG_MASK_GUI);
		this.screen = screen;
		// Set unique name
		this.uniqueName = uniqueName;
		// Set value type
		this.valueType = valueType;
		// Set title
		this.title = title;
		// Set unit
		this.unit = unit;
		// Create this graph
		this.graph = GraphManager.createGraph(screen, graphUniqueName);
	}
	
	
	
	/**
	 * Add a channel to this equation
	 * 
	 * @param dataChannel
	 */
	public synchronized void addDataChannel(final DataChannel dataChannel) {
		// dataChannel, its data type and its sensor must be non-null, because the log line
		// dereferences them before the channel is added.
		Debug.println("EQUATION (" + this + "): Adding data channel -> sensor: " + 
				dataChannel.getDataType().getSensor().getFriendlyName() + ", channel: " + dataChannel.getIndex(), Debug.DEBUG_MASK_GUI);
		// Add data channel to graph
		graph.addDataChannel(dataChannel);
		Debug.println("EQUATION (" + this + "): Total data channels = " + graph.getDataChannels().size(), Debug.DEBUG_MASK_GUI);
	}
	
	/**
	 * Get evaluated value
	 * 
	 * @param y input value
	 * @return output of equation
	 */
	public abstract double evaluate(double y);
	
	/**
	 * Evaluates reverse equation
	 * 
	 * @return Evaluated inverse value
	 */
	public abstract double evaluateInverse(double y);
	
	/**
	 * Formula
	 * 
	 * @return
	 */
	public abstract String getFormulaString();
	
	/**
	 * Gets the {@link Graph} object associated with this equation
	 * 
	 * @return
	 */
	public Graph getGraph() {
		return graph;
	}
	
	/**
	 * Get the screen(s) this equation can be used on.
	 * 
	 * @return
	 */
	public int getScreen() {
		return screen;
	}
	
	/**
	 * Get the associated title
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Get the unit of this equation
	 * 
	 * @return
	 */
	public String getUnit() {
		return unit;
	}
	
	/**
	 * Unique name
	 * 
	 * @return
	 */
	public String getUniqueName() {
		return uniqueName;
	}
	
	/**
	 * Gets the {@link ValueType} this equation refers to
	 * 
	 * @return
	 */
	public ValueType getValueType() {
		return valueType;
	}
	
	/**
	 * Returns whether this equation is a built-in, default equation, or a user equation. Default equations have
	 * a unique name which starts with "_default".
	 * 
	 * @return Will return true if it is a default equation
	 */
	public boolean isDefault() {
		// Unique names from EquationManager.generateUniqueName start with "equation", so user
		// equations never count as default. The unknown equation does count.
		return getUniqueName().startsWith("_default");
	}
	
	/**
	 * Returns whether this equation is inverse, i.e. does not increase with its input.
	 * 
	 * @return Will return true if it is an inverse equation
	 */
	public abstract boolean isInverse();
	
	/**
	 * Remove a channel from this equation
	 * 
	 * @param dataChannel
	 */
	public synchronized void removeDataChannel(final DataChannel dataChannel) {
		Debug.println("EQUATION (" + this + "): Removing data channel -> sensor: " + 
				dataChannel.getDataType().getSensor().getFriendlyName() + ", channel: " + dataChannel.getIndex(), Debug.DEBUG_MASK_GUI);
		// Remove data channel from graph
		graph.removeDataChannel(dataChannel);
		Debug.println("EQUATION (" + this + "): Total data channels = " + graph.getDataChannels().size(), Debug.DEBUG_MASK_GUI);
	}
	
	/**
	 * Sets the graph for this equation
	 * 
	 * @param graph
	 */
	public synchronized void setGraph(Graph graph) {
		this.graph = graph;
	}
	
	/**
	 * Set the title of this equation
	 * 
	 * @param title
	 */
	public synchronized void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Set the unit for this equation
	 * 
	 * @param unit
	 */
	public synchronized void setUnit(String unit) {
		this.unit = unit;
	}
	
	/**
	 * To string
	 */
	@Override
	public String toString() {
		// Returns null when the title is null, which also affects compareTo.
		return getTitle();
	}
	

	/**
	 * Compare equations; use for alphabetically ordering in lists
	 */
	@Override
	public int compareTo(Equation other) {
		// Orders by title only. Two equations with equal titles compare as 0 even when their
		// unique names or screens differ.
		return NaturalStringOrder.compareNatural(getTitle(), other.getTitle());
	}
	


}
