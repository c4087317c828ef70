package nl.solvotra.wisensys.sensorgraph.preferences;

import java.util.TreeMap;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * One node of a tree kept by {@link FilePreferencesFactory}. Its keys and children are held here
 * and written to the file by the factory, under the factory's lock.
 */
class FilePreferences extends AbstractPreferences {
	final TreeMap<String, String> entries = new TreeMap<String, String>();
	final TreeMap<String, FilePreferences> children = new TreeMap<String, FilePreferences>();
	final boolean user;
	private final FilePreferencesFactory factory;
	private final FilePreferences parent;

	FilePreferences(FilePreferencesFactory factory, FilePreferences parent, String name, boolean user) {
		super(parent, name);
		this.factory = factory;
		this.parent = parent;
		this.user = user;
	}

	@Override
	public boolean isUserNode() {
		return user;
	}

	@Override
	protected void putSpi(String key, String value) {
		synchronized (factory) {
			entries.put(key, value);
			factory.save();
		}
	}

	@Override
	protected String getSpi(String key) {
		synchronized (factory) {
			return entries.get(key);
		}
	}

	@Override
	protected void removeSpi(String key) {
		synchronized (factory) {
			entries.remove(key);
			factory.save();
		}
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		synchronized (factory) {
			parent.children.remove(name());
			factory.save();
		}
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		synchronized (factory) {
			return entries.keySet().toArray(new String[0]);
		}
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		synchronized (factory) {
			return children.keySet().toArray(new String[0]);
		}
	}

	/**
	 * A node read from the file is returned as it is; any other name gets a new, empty node,
	 * written with the next change.
	 */
	@Override
	protected AbstractPreferences childSpi(String name) {
		synchronized (factory) {
			FilePreferences child = children.get(name);
			if (child == null) {
				child = new FilePreferences(factory, this, name, user);
				children.put(name, child);
			}
			return child;
		}
	}

	/**
	 * Every change is already in the file.
	 */
	@Override
	protected void syncSpi() throws BackingStoreException {
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
		if (!factory.save()) {
			throw new BackingStoreException("Could not write the preferences file");
		}
	}
}
