package nl.solvotra.wisensys.sensorgraph.plugin;

/**
 * Plugin for the Sensor Graph application.
 * 
 * <p>
 * For a plugin to be found its JAR-archive must be placed in a directory named
 * "plugins". Furthermore, a class in the JAR-file must implement this interface
 * {@link nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPlugin} to be
 * recognised as a plugin.
 * 
 */
public interface SensorGraphPlugin {
	
	/**
	 * The code that starts the plugin. A handle to the main application object
	 * can be obtained in this method with
	 * {@link nl.solvotra.wisensys.sensorgraph.SensorGraph#getSensorGraph()
	 * SensorGraph.getSensorGraph} and allows access to most functions of the
	 * current application.
	 */
	public void startPlugin();
	
	/**
	 * Stops the plugin. Perform actions to close the plugin's internal
	 * thread(s) gracefully here if needed.
	 */
	public void stopPlugin();
	
	/**
	 * Returns a short description of the plugin ID.
	 * 
	 * @return A short description of the plugin ID.
	 */
	public String getID();
	
	/**
	 * Returns the name of this plugin.
	 * 
	 * @return The name of this plugin.
	 */
	public String getName();
	
}
