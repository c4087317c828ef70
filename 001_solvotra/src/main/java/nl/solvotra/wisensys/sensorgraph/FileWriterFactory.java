/*
 * Opens files for writing text in UTF-8: both shorter overloads end in the File-and-append
 * variant, which opens a FileOutputStream (overwriting unless append is true) and wraps it in an
 * OutputStreamWriter. The caller owns the returned writer and must close it.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FileWriterFactory {

	public static final String ENCODING = "UTF-8";
	
	public static OutputStreamWriter getOutputStreamWriter(File file, boolean append) throws Exception {
		
		OutputStreamWriter writer = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, append);
		} catch (Exception e) {
			throw e;
		}
		try {
			writer = new OutputStreamWriter(fos, ENCODING);
		} catch (Exception e) {
			throw e;
		}
		return writer;
	}
	
	public static OutputStreamWriter getOutputStreamWriter(File file) throws Exception {
		return getOutputStreamWriter(file, false);
	}
	
	public static OutputStreamWriter getOutputStreamWriter(String path) throws Exception {
		return getOutputStreamWriter(new File(path));
	}
	
}
