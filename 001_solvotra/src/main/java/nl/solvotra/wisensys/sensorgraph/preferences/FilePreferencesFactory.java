/*
 * Reads the XML file once, on the first call to either root, into two trees of FilePreferences
 * nodes that hold their keys and children in memory. Each node change runs under this factory's
 * lock and calls save, which rebuilds the whole document from both trees and overwrites the file.
 * save needs the file and both roots set by load; nodes only exist after load has run.
 */
package nl.solvotra.wisensys.sensorgraph.preferences;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

import nl.solvotra.wisensys.sensorgraph.FileWriterFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Keeps the system and the user preference trees apart in one XML file, named by the system
 * property {@link #FILE_PROPERTY}. The file is read when a tree is first asked for, and written
 * again after every change.
 */
public class FilePreferencesFactory implements PreferencesFactory {
	public static final String FILE_PROPERTY = "nl.solvotra.programmer.file";

	private FilePreferences systemRoot = null;
	private FilePreferences userRoot = null;
	private File file = null;

	@Override
	public synchronized Preferences systemRoot() {
		load();
		return systemRoot;
	}

	@Override
	public synchronized Preferences userRoot() {
		load();
		return userRoot;
	}

	/**
	 * A missing or unreadable file gives empty trees.
	 */
	private void load() {
		// The file field is the loaded flag, so the file is read at most once and later calls
		// return the same roots.
		if (file != null) {
			return;
		}
		// A relative name such as the default is resolved against the working directory.
		file = new File(System.getProperty(FILE_PROPERTY, "prefs.xml"));
		// The roots are made before parsing, so an absent or broken file still leaves both trees
		// in place.
		systemRoot = new FilePreferences(this, null, "", false);
		userRoot = new FilePreferences(this, null, "", true);

		if (file.exists()) {
			try {
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Element root = builder.build(file).getRootElement();
				if (root.getChild("system") != null) {
					read(systemRoot, root.getChild("system"));
				}
				if (root.getChild("user") != null) {
					read(userRoot, root.getChild("user"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void read(FilePreferences node, Element element) {
		// An element <node name="a"><entry key="k" value="v"/></node> becomes child "a" holding
		// k=v; children take the user flag of their parent.
		for (Element entry : (List<Element>) element.getChildren("entry")) {
			node.entries.put(entry.getAttributeValue("key"), entry.getAttributeValue("value"));
		}
		for (Element child : (List<Element>) element.getChildren("node")) {
			FilePreferences childNode = new FilePreferences(this, node, child.getAttributeValue("name"), node.user);
			node.children.put(childNode.name(), childNode);
			read(childNode, child);
		}
	}

	/**
	 * Mirrors read, entries before nodes, each in the sorted order of the TreeMaps.
	 */
	private Element write(FilePreferences node, Element element) {
		for (String key : node.entries.keySet()) {
			element.addContent(new Element("entry").setAttribute("key", key).setAttribute("value", node.entries.get(key)));
		}
		for (FilePreferences child : node.children.values()) {
			element.addContent(write(child, new Element("node").setAttribute("name", child.name())));
		}
		return element;
	}

	/**
	 * Writes both trees. Every node change goes through here, so the file always holds the
	 * current state.
	 */
	synchronized boolean save() {
		try {
			Element root = new Element("preferences");
			root.addContent(write(systemRoot, new Element("system")));
			root.addContent(write(userRoot, new Element("user")));

			OutputStreamWriter writer = FileWriterFactory.getOutputStreamWriter(file);
			try {
				new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), writer);
			} finally {
				// Closed even when output fails; that exception then makes save return false.
				writer.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
