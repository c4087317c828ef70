package nl.solvotra.wisensys.sensorgraph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and CSV files (*.csv) in a file chooser.
 */
public class CSVFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
	}

	@Override
	public String getDescription() {
		return "CSV (*.csv)";
	}
}
