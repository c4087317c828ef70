package nl.solvotra.wisensys.sensorgraph.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.SwingUtilities;

import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageSender;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;

/**
 * Takes care of finding and loading external jar files, that is, SensorGraph
 * plugins. These plugins can extend the functionality of the main application.
 * 
 * @see nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPlugin
 * 
 * 
 */
public class SensorGraphPluginFinder implements EventMessageSender {
	
	/**
	 * Compared with Class.getName(); for a top-level interface this equals the canonical name.
	 */
	private static final String INTERFACE = SensorGraphPlugin.class.getCanonicalName();
	
	/**
	 * Resolved against the working directory, not the application's install location.
	 */
	private static final String PLUGINS_DIR = "plugins/";
	
	private static final JarFilter JAR_FILTER = new JarFilter();
	
	/**
	 * Parameter types of URLClassLoader.addURL(URL), used for the reflective lookup.
	 */
	private static final Class<?>[] PARAMETERS = new Class[] { URL.class };
	
	/**
	 * Holds the plugin jars. Since Java 9 the system class loader is no URLClassLoader, so the jars
	 * are added to this one, whose parent is the application's class loader.
	 */
	private static final PluginClassLoader PLUGIN_LOADER = new PluginClassLoader();
	
	private static class PluginClassLoader extends URLClassLoader {
		
		PluginClassLoader() {
			super(new URL[0], SensorGraphPluginFinder.class.getClassLoader());
		}
		
		@Override
		public void addURL(URL url) {
			super.addURL(url);
		}
	}
	
	private ArrayList<SensorGraphPlugin> pluginCollection = new ArrayList<SensorGraphPlugin>();

	/**
	 * Searches the directory {@link #PLUGINS_DIR} for plugins and tries to load
	 * them. If any of the found classes (jar-archives) implement the
	 * {@link nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPlugin}
	 * interface they will be added to the
	 * {@link #getPluginCollection() PluginCollection}
	 * 
	 * @throws Exception If a jar-archive cannot be read or a class cannot be
	 *             loaded or instantiated
	 */
	public void search() throws Exception {
		
		File directory = new File(PLUGINS_DIR);
		
		String className = null;
		Class<?> classz = null;
		Class<?>[] interfaces = null;
		List<String> classes = null;
		
		// A directory that does not exist makes listFiles return null, so nothing is loaded.
		if (directory.isFile()) {
			
			return;
		}
		
		File[] pluginJARs = directory.listFiles(JAR_FILTER);
		
		if (pluginJARs != null) {
			
			for (File file : pluginJARs) {
				
				// Every class in the jar, including nested and anonymous classes, gets loaded. Any
				// failure throws out of search and skips the remaining jars.
				classes = getClassNames(file.getAbsolutePath());
				
				for (String name : classes) {
					
					// strip the ".class" suffix
					className = name.substring(0, name.length() - 6);
					classz = getClass(file, className);
					
					interfaces = classz.getInterfaces();
					
					// Only directly declared interfaces count. A class that inherits
					// SensorGraphPlugin from a superclass or sub-interface is not picked up.
					for (Class<?> interfazz : interfaces) {
						
						if (interfazz.getName().equals(INTERFACE)) {
							
							pluginCollection.add((SensorGraphPlugin) classz.newInstance());
						}
						
					}
					
				}
				
			}
			
		}
	}
	
	/**
	 * Returns a list of class names of the classes present in the given
	 * jar-archive.
	 * 
	 * @param jarName Name of the jar-archive
	 * 
	 * @throws IOException If an I/O error has occured.
	 */
	protected List<String> getClassNames(String jarName) throws IOException {
		
		ArrayList<String> classes = new ArrayList<String>();
		
		FileInputStream fileStream = new FileInputStream(jarName);
		JarInputStream jarFile;
		try {
			jarFile = new JarInputStream(fileStream);
		}
		catch (IOException e) {
			fileStream.close();
			throw e;
		}
		JarEntry jarEntry = null;
		
		try {
			
			while (true) {
				
				jarEntry = jarFile.getNextJarEntry();
				
				if (jarEntry == null) {
					
					break;
				}
				
				if (jarEntry.getName().endsWith(".class")) {
					
					// Entry paths become dotted names: "com/x/Foo.class" gives "com.x.Foo.class".
					classes.add(jarEntry.getName().replaceAll("/", "\\."));
				}
				
			}
		}
		finally {
			
			if (jarFile != null)
				jarFile.close();
		}
		
		return classes;
	}
	
	/**
	 * Returns the class from the given file.
	 * 
	 * @param file The jar-archive to use to load the given class name
	 * @param className The class name to load and return
	 * @return The loaded class object
	 */
	@SuppressWarnings("resource")
	public Class<?> getClass(File file, String className) throws Exception {
		
		File jarFile = null;
		String urls = null;
		URL url = null;
		URLClassLoader urlCl = null;
		
		jarFile = file;
		
		urls = "jar:file://" + jarFile.getAbsolutePath() + "!/";
		
		try {
			
			// The jar is added to the plugin class loader, which loads the class.
			addURL(jarFile.toURI().toURL());
			
			return PLUGIN_LOADER.loadClass(className);
			
		}
		finally {
			
			if (urlCl != null)
				urlCl.close();
			
		}
		
	}
	
	/**
	 * Adds the content pointed by the given URL to the classpath.
	 * 
	 * @param u URL to add
	 * @throws IOException If it fails to add the URL to the class loader
	 */
	public void addURL(URL u) throws IOException {
		
		URLClassLoader sysloader = PLUGIN_LOADER;
		URL urls[] = sysloader.getURLs();
		Class<URLClassLoader> sysclass = URLClassLoader.class;
		
		// getClass calls this once per class. The case-insensitive check keeps the same jar from
		// being appended repeatedly.
		for (URL url : urls) {
			
			if (url.toString().equalsIgnoreCase(u.toString())) {
				
				return;
			}
			
		}
		
		try {
			
			// URLClassLoader.addURL is protected, so it is reached through the subclass.
			PLUGIN_LOADER.addURL(u);
			
		}
		catch (Throwable t) {
			
			t.printStackTrace();
			throw new IOException("Error, could not add URL to system classloader");
		}
	}
	
	/**
	 * Returns the collection of found plugins that implement the
	 * {@link nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPlugin}
	 * interface.
	 * 
	 * @return The collection of found plugins that implement the
	 *         {@link nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPlugin}
	 *         interface
	 */
	public ArrayList<SensorGraphPlugin> getPluginCollection() {
		
		// Returns the live list. Each call to search appends to it, so searching twice yields
		// duplicates.
		return pluginCollection;
	}
	
	@Override
	public String getSenderName() {
		
		return "Plugin Manager";
	}
	
	/**
	 * Searches for plugins, registers a new instance of each found plugin and
	 * starts it using the method
	 * {@link nl.solvotra.wisensys.sensorgraph.plugin.SensorGraphPlugin#startPlugin()
	 * SensorGraphPlugin.startPlugin}.
	 */
	public static void loadPlugins() {
		
		final SensorGraphPluginFinder finder = new SensorGraphPluginFinder();
		
		try {
			
			finder.search();
			
			for (SensorGraphPlugin plugin : finder.getPluginCollection()) {
				
				// The instances created by search are only used to find the type. A fresh instance
				// is created and registered here, resolved through the plugin class loader that
				// now holds the jar.
				Class<?> pluginClass = Class.forName(plugin.getClass().getName(), true, PLUGIN_LOADER);
				final SensorGraphPlugin currentPlugin = (SensorGraphPlugin) pluginClass.newInstance();
				
				Debug.println("PLUGINS -> Loaded plugin (class: " + pluginClass.getCanonicalName() + ")", Debug.DEBUG_MASK_EVENT_LOG);
				// The plugin is registered and announced before startPlugin runs. An exception
				// from any plugin aborts loading of all plugins after it.
				SensorGraph.PLUGINS.add(currentPlugin);
				
				notifySystemOfLoadedPlugin(finder, currentPlugin);
				
				currentPlugin.startPlugin();
				
				Debug.println("PLUGINS -> Started plugin (class: " + pluginClass.getCanonicalName() + ")", Debug.DEBUG_MASK_EVENT_LOG);
				
				notifySystemOfStartedPlugin(finder, currentPlugin);
			}
			
		}
		catch (Exception | LinkageError e) {
			e.printStackTrace();
		}
		
	}
	
	private static void notifySystemOfLoadedPlugin(final SensorGraphPluginFinder finder, final SensorGraphPlugin plugin) {
		
		// Queued on the event dispatch thread because PanelSystem is a UI component.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				
				PanelSystem.addEventMessage(EventMessage.createEventMessage(finder, EventMessageType.INFORMATION, "Plugin",
						"Plugin '" + plugin.getName() + "' loaded"));
				
			}
		});
		
	}
	
	private static void notifySystemOfStartedPlugin(final SensorGraphPluginFinder finder, final SensorGraphPlugin plugin) {
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				
				PanelSystem.addEventMessage(EventMessage.createEventMessage(finder, EventMessageType.INFORMATION, "Plugin",
						"Plugin '" + plugin.getName() + "' started"));
				
			}
		});
		
	}
	
}
