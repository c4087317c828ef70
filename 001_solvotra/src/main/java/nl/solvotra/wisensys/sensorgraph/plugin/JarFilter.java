package nl.solvotra.wisensys.sensorgraph.plugin;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the plugin files (*.jar) in a folder listing.
 */
public class JarFilter implements FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isFile() && f.getName().toLowerCase().endsWith(".jar");
	}
}
