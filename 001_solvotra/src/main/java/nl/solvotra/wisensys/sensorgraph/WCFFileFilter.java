package nl.solvotra.wisensys.sensorgraph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and WCF backup files (*.wcf) in a file chooser.
 */
public class WCFFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".wcf");
	}

	@Override
	public String getDescription() {
		return "WCF backup (*.wcf)";
	}
}
