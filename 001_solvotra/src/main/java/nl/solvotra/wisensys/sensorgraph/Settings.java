/*
 * Keeps the program's settings in three stores: an XML file read and written through jconfig, and
 * two java.util.prefs nodes, a system one (Root) and a per-user one (User), both under the package
 * of SensorGraph. The file values are named by Application keys and reached through instance
 * methods on the shared Configuration. The usual order is construct, loadSettings, set*Prop calls,
 * then saveSettings, because setters only change the in-memory Configuration. The Root and User
 * getters first ask their root node for a legacy entry under the key as given. If one is found
 * they return it and delete it; otherwise they read the lowercased key from the package node.
 */
package nl.solvotra.wisensys.sensorgraph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import nl.solvotra.utilities.SystemUtilities;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.handler.XMLFileHandler;

public class Settings {
    // start Application
    public enum Application {

        /**
         * Each constant carries the property name used in the XML file, and that string, not the
         * constant name, is what is stored; several differ, for example MODBUS_TCPIP_TCPPORT is
         * stored as "MODBUSTCPIPPORT".
         */
        AUTO_RESET_SENSOR_SETTINGS("AUTORESETSENSORSETTINGS"),
        AUTO_FULL_STATUS_REPORTXML("AUTOFULLSTATUSREPORTXML"),
        AUTO_REPORTXML_FOLDER("AUTOREPORTXMLFOLDER"),
        AUTO_SYNC_RTC("AUTOSYNCRTC"),
        AUTODETECT("AUTODETECT"),
        AUTOSYNC("AUTOSYNC"),
        AUTOLOGIN("AUTOLOGIN"),
        BASEPORT("BASEPORT"),
        COUNTRY("COUNTRY"),
        EMAIL("EMAIL"),
        EMAILSERVER("EMAILSERVER"),
        EMAILPORT("EMAILPORT"),
        EMAILSECURITY("EMAILSECURITY"),
        SMTPNEEDSAUTH("SMTPNEEDSAUTH"),
        SMTPUSER("SMTPUSER"),
        SMTPPASSWORD("SMTPPASSWORD"),
        GENERALSETTINGEMAIL("GENERALSETTINGEMAIL"),
        GENERALSETTINGEMAILADDRESS("GENERALSETTINGEMAILADDRESS"),
        GENERALSETTINGPOPUP("GENERALSETTINGPOPUP"),
        GENERALSETTINGSMS("GENERALSETTINGSMS"),
        GENERALSETTINGSMSNUMBER("GENERALSETTINGSMSNUMBER"),
        GENERALSETTINGSOUND("GENERALSETTINGSOUND"),
        GENERALSETTINGNOTIFICATION("GENERALSETTINGNOTIFICATION"),
        SENSORALARMSETTINGSOUND("SENSORALARMSETTINGSOUND"),
        SENSORALARMSETTINGNOTIFICATION("SENSORALARMSETTINGNOTIFICATION"),
        LOGGER_SHOWONLYPAIRED("LOGGER_SHOWONLYPAIRED"),
        LOGGER_STEPSIZE("LOGGER_STEPSIZE"),
        LOGHOST("LOGHOST"),
        LOGMODE("LOGMODE"),
        LOGPATH("LOGPATH"),
        MOBILEPHONEBAUDRATE("MOBILEPHONEBAUDRATE"),
        MOBILEPHONEPORT("MOBILEPHONEPORT"),
        MYSQLDATABASE("MYSQLDATABASE"),
        MYSQLHOST("MYSQLHOST"),
        MYSQLPASSWORD("MYSQLPASSWORD"),
        MYSQLPORT("MYSQLPORT"),
        MYSQLUSER("MYSQLUSER"),
        REPORT_DISPATCHER_HOUR("REPORT_DISPATCHER_HOUR"),
        REPORT_DISPATCHER_MINUTE("REPORT_DISPATCHER_MINUTE"),
        USEDATABASE("USEDATABASE"),
        BUILTINDATABASE("BUILTINDATABASE"),
        EXTERNALDATABASE("EXTERNALDATABASE"),
        DATABASEBACKUPHOUR("DATABASEBACKUPHOUR"),
        DATABASEBACKUPMINUTE("DATABASEBACKUPMINUTE"),
        DATABASEBACKUPENABLED("DATABASEBACKUPENABLED"),
        DATABASEBACKUPPATH("DATABASEBACKUPPATH"),
        MODBUS_TCPIP_ENABLED("MODBUSTCPIPENABLED"),
        MODBUS_TCPIP_TCPPORT("MODBUSTCPIPPORT"),
        MODBUS_SERIAL_ADDRESS("MODBUSSERIALADDRESS"),
        MODBUS_SERIAL_COMPORT("MODBUSSERIALCOMPORT"),
        MODBUS_SERIAL_ENABLED("MODBUSSERIALENABLED"),
        REST_ENABLED("RESTENABLED"),
        REST_TCPPORT("RESTTCPPORT");
        /**
         * Property name passed to the Configuration by every instance getter and setter of
         * Settings.
         */
        public final String key;

        private Application(String key) {
            this.key = key;
        }

        /**
         * Linear scan over all constants with a case-sensitive match, so "AUTOSYNC" gives true and
         * "autosync" gives false; clearConfig uses it to decide which file properties survive.
         */
        public static final boolean exists(String searchingKey) {
            boolean result = false;
            for(Application application : Application.values()) {
                if (application.key.equals(searchingKey)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }
    // end Application

    // start Root enum
    public static enum Root {

        /**
         * Keys are already lowercase, so the lowercasing in the getters and setters leaves them
         * unchanged and the legacy lookup and the package node use the same name.
         */
        LANGUAGE("language"),
        LOCALELANGUAGE("localelanguage"),
        LOCALECOUNTRY("localecountry"),
        MOBILEPHONEALTERNATEMETHOD("mobilephonealternatemethod"),
        DATABASELASTSUCCESSFULL("databaselastsuccessfull"),
        DATABASESKIPINDEXUPDATE("databaseskipindexupdate");
        /**
         * System preference node for SensorGraph's package, shared by every Root getter, setter
         * and clear.
         */
        public static final Preferences prefs = Preferences.systemNodeForPackage(SensorGraph.class);
        public final String key;
        /**
         * Lazily filled snapshot of the keys stored directly on the system root node, shared by
         * all Root getters through oldKeyExists.
         */
        private static LinkedList<String> oldKeysCache = null;

        private Root(final String key) {
            this.key = key;
        }

        /**
         * For a legacy key the value is moved out of the root node but not written into the
         * package node, so a caller that wants to keep it must call setString. Example: with a
         * root entry "language"="nl", getString("language", "en") returns "nl" and deletes it; a
         * later call reads the package node and gives "en" unless something was stored there.
         */
        public static String getString(final String key, final String defaultValue) {
            final String result;

            if (oldKeyExists(key)) {
                result = Preferences.systemRoot().get(key, defaultValue);
                // Deleting the root entry after reading makes later calls fall through to the
                // package node, matching the cache removal in oldKeyExists.
                Preferences.systemRoot().remove(key);
            } else {
                result = prefs.get(key.toLowerCase(), defaultValue);
            }

            return result;
        }

        /**
         * A null value removes the entry under the key as given, while a non-null value is stored
         * under the lowercased key; for the lowercase Root keys both are the same entry.
         */
        public static void setString(final String key, final String value) {
            if (value != null) {
                prefs.put(key.toLowerCase(), value);
            } else {
                prefs.remove(key);
            }
        }

        /**
         * Same legacy-then-package lookup as getString, parsed as a boolean by the Preferences
         * API; an unparsable stored text yields defaultValue.
         */
        public static boolean getBoolean(final String key, final boolean defaultValue) {
            final boolean result;

            if (oldKeyExists(key)) {
                result = Preferences.systemRoot().getBoolean(key, defaultValue);
                Preferences.systemRoot().remove(key);
            } else {
                result = prefs.getBoolean(key.toLowerCase(), defaultValue);
            }

            return result;
        }

        public static void setBoolean(final String key, final boolean value) {
            prefs.putBoolean(key.toLowerCase(), value);
        }

        /**
         * Same legacy-then-package lookup as getString, parsed as a long; an unparsable stored
         * text yields defaultValue.
         */
        public static long getLong(final String key, final long defaultValue) {
            final long result;

            if (oldKeyExists(key)) {
                result = Preferences.systemRoot().getLong(key, defaultValue);
                Preferences.systemRoot().remove(key);
            } else {
                result = prefs.getLong(key.toLowerCase(), defaultValue);
            }

            return result;
        }

        public static void setLong(final String key, final long value) {
            prefs.putLong(key.toLowerCase(), value);
        }

        /**
         * Clears only the package node; legacy entries on the system root node are not touched.
         */
        public static void clear() throws BackingStoreException {
            prefs.clear();
        }

        /**
         * The first call reads all root-node keys into the cache; if that read throws, the cache
         * stays empty and every later lookup reports no legacy key. Each key is dropped from the
         * cache once asked for, so a given legacy key answers true at most once per run even if
         * the root entry could not be deleted.
         */
        public static boolean oldKeyExists(final String key) {
            boolean result = false;

            // create a list of all old keys
            if (oldKeysCache == null) {
                oldKeysCache = new LinkedList<String>();
                try {
                    // keys() lists only entries stored directly on the root node, not those of
                    // child nodes such as the package node.
                    for (String oldKey : Preferences.systemRoot().keys()) {
                        oldKeysCache.add(oldKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (String oldKey : oldKeysCache) {
                if (oldKey.equals(key)) {
                    result = true;
                    break;
                }
            }

            // once an old key is used, remove it from the cache
            oldKeysCache.remove(key);

            return result;
        }
    }
    // end Root enum

    public static enum User {

        /**
         * Stored names come from the key strings; CSVFIELDENCLOSER, for instance, is stored as
         * "csvfileencloser", so renaming a key string would lose values already saved.
         */
        SYNCHRONIZATIONMANAGER_FILEPATH("synchronizationmanagerfilepath"),
        LANGUAGE("language"),
        LOCALELANGUAGE("localelanguage"),
        LOCALECOUNTRY("localecountry"),
        WINDOWX("windowx"),
        WINDOWY("windowy"),
        WINDOWW("windoww"),
        WINDOWH("windowh"),
        STARTMAXIMIZED("startmaximized"),
        STARTMINIMIZED("startminimized"),
        LOGLOADONLYPAIREDSENSORS("logloadonlypairedsensors"),
        LOGSTARTTIMESTAMP("logstarttimestamp"),
        LOGENDTIMESTAMP("logendtimestamp"),
        LOGINTERVAL("loginterval"),
        CSVDECIMALSEPARATOR("csvdecimalseparator"),
        CSVCOLUMNSEPARATOR("csvcolumnseparator"),
        CSVFIELDENCLOSER("csvfileencloser"),
        GRAPHANNOTATIONSLOGALARM("graphannotationslogalarm"),
        GRAPHANNOTATIONSLOGUSER("graphannotationsloguser"),
        GRAPHANNOTATIONSDELTA("graphannotationsdelta"),
        SUMMARYHISTORYLENGTH("summaryhistorylength"),
        SELECTEDLOGSENSORS("selectedlogsensors"),
        LOGEXPORTTYPE("logexporttype"),
        SELECTEDTAB("selectedtab"),
        FILLGRAPHSAFTERLOAD("fillgraphsafterload"),
        USEDARKGRAPHS("usedarkgraphs"),
        HIDEUNCONFIGUREDCHANNELS("hideunconfiguredchannels");
        /**
         * Per-user preference node for SensorGraph's package, shared by all User accessors and by
         * the long-array methods.
         */
        public static final Preferences prefs = Preferences.userNodeForPackage(SensorGraph.class);
        public final String key;

        private User(final String key) {
            this.key = key;
        }

        /**
         * Looks up a legacy entry on the user root node first, returns it and deletes it there;
         * otherwise reads the lowercased key from the package node. The moved value is not copied
         * into the package node.
         */
        public static String getString(final String key, final String defaultValue) {
            final String result;

            if (oldKeyExists(key)) {
                result = Preferences.userRoot().get(key, defaultValue);
                Preferences.userRoot().remove(key);
            } else {
                result = prefs.get(key.toLowerCase(), defaultValue);
            }

            return result;
        }

        /**
         * Null removes the entry under the key exactly as passed; non-null values go under the
         * lowercased key.
         */
        public static void setString(final String key, final String value) {
            if (value != null) {
                prefs.put(key.toLowerCase(), value);
            } else {
                prefs.remove(key);
            }
        }

        /**
         * Same legacy-then-package lookup as getString, parsed as an int; a stored text such as
         * "abc" yields defaultValue.
         */
        public static int getInt(final String key, final int defaultValue) {
            final int result;

            if (oldKeyExists(key)) {
                result = Preferences.userRoot().getInt(key, defaultValue);
                Preferences.userRoot().remove(key);
            } else {
                result = prefs.getInt(key.toLowerCase(), defaultValue);
            }

            return result;
        }

        public static void setInt(final String key, final int value) {
            prefs.putInt(key.toLowerCase(), value);
        }

        /**
         * Same legacy-then-package lookup as getString, parsed as a boolean.
         */
        public static boolean getBoolean(final String key, final boolean defaultValue) {
            final boolean result;

            if (oldKeyExists(key)) {
                result = Preferences.userRoot().getBoolean(key, defaultValue);
                Preferences.userRoot().remove(key);
            } else {
                result = prefs.getBoolean(key.toLowerCase(), defaultValue);
            }

            return result;
        }

        public static void setBoolean(final String key, final boolean value) {
            prefs.putBoolean(key.toLowerCase(), value);
        }

        /**
         * Same legacy-then-package lookup as getString, parsed as a long; window positions and
         * timestamps stored with setLong are read back here.
         */
        public static long getLong(final String key, final long defaultValue) {
            final long result;

            if (oldKeyExists(key)) {
                result = Preferences.userRoot().getLong(key, defaultValue);
                Preferences.userRoot().remove(key);
            } else {
                result = prefs.getLong(key.toLowerCase(), defaultValue);
            }

            return result;
        }

        public static void setLong(final String key, final long value) {
            prefs.putLong(key.toLowerCase(), value);
        }

        /**
         * Same legacy-then-package lookup as getString, parsed as a double.
         */
        public static double getDouble(final String key, final double defaultValue) {
            final double result;

            if (oldKeyExists(key)) {
                result = Preferences.userRoot().getDouble(key, defaultValue);
                Preferences.userRoot().remove(key);
            } else {
                result = prefs.getDouble(key.toLowerCase(), defaultValue);
            }

            return result;
        }

        public static void setDouble(final String key, final double value) {
            prefs.putDouble(key.toLowerCase(), value);
        }

        /**
         * Same legacy-then-package lookup as getString, parsed as a float.
         */
        public static float getFloat(final String key, final float defaultValue) {
            final float result;

            if (oldKeyExists(key)) {
                result = Preferences.userRoot().getFloat(key, defaultValue);
                Preferences.userRoot().remove(key);
            } else {
                result = prefs.getFloat(key.toLowerCase(), defaultValue);
            }

            return result;
        }

        public static void setFloat(final String key, final float value) {
            prefs.putFloat(key.toLowerCase(), value);
        }

        /**
         * Clears only the user package node; legacy root entries stay until read once.
         */
        public static void clear() throws BackingStoreException {
            prefs.clear();
        }
        /**
         * Separate from Root's cache, so the system and user legacy keys are tracked
         * independently.
         */
        private static LinkedList<String> oldKeysCache = null;

        /**
         * Works like Root.oldKeyExists but snapshots the user root node; a key reports true only
         * on its first query in a run.
         */
        public static boolean oldKeyExists(final String key) {
            boolean result = false;

            // create a list of all old keys
            if (oldKeysCache == null) {
                oldKeysCache = new LinkedList<String>();
                try {
                    for (String oldKey : Preferences.userRoot().keys()) {
                        oldKeysCache.add(oldKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (String oldKey : oldKeysCache) {
                if (oldKey.equals(key)) {
                    result = true;
                    break;
                }
            }

            // once an old key is used, remove it from the cache
            oldKeysCache.remove(key);

            return result;
        }

        /**
         * Stores the array in Java serialized form through putByteArray, which encodes it as
         * Base64 text. The key is used as given, not lowercased, and getLongArray must use the
         * same string. Only IOException is caught here; putByteArray throws
         * IllegalArgumentException when the byte array exceeds three quarters of
         * Preferences.MAX_VALUE_LENGTH.
         */
        public static void setLongArray(String key, long[] value) {
            try {
                // serialize the object to byte array
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(value);
                oos.flush();
                oos.close();
                // save the serialized object to the preferences
                prefs.putByteArray(key, baos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * A missing key yields an empty byte array, which makes the ObjectInputStream constructor
         * fail on the missing stream header; that exception is caught and the empty array is
         * returned. Content that deserializes to anything other than long[] also gives the empty
         * array.
         */
        public static long[] getLongArray(String key) {
            long[] result = {};
            try {
                // read the serialized object
                ByteArrayInputStream bais = new ByteArrayInputStream(prefs.getByteArray(key, new byte[0]));
                ObjectInputStream ois = new ObjectInputStream(bais);
                // The Object which was returned by 'readObject()' is then converted to the desired
                // object e.g. long[]
                Object o = ois.readObject();
                if (o instanceof long[]) {
                    result = (long[]) o;
                }
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
    // end User enum

    private Configuration config;
    /**
     * Shared jconfig manager; load binds the file to the name "ApplicationConfig" and save writes
     * the current Configuration through a handler.
     */
    private final ConfigurationManager configManager = ConfigurationManager.getInstance();
    /**
     * Replaced by a new handler on every load and save, each pointed at the settings file.
     */
    private XMLFileHandler fileHandler;
    private final String strFileName;
    private final String strSettingsDirectory;

    /**
     * Until loadSettings succeeds, config is jconfig's default Configuration, so getters called
     * earlier read from it rather than from settings.xml.
     */
    public Settings() {
        this.config = ConfigurationManager.getConfiguration();
        this.fileHandler = null;

        String publicSettingsDirectory = SensorGraph.getPublicSettingsDirectory();
        // The path is built with the platform separator.
        this.strSettingsDirectory = publicSettingsDirectory + File.separator;
        this.strFileName = "settings.xml";
    }

    /**
     * Absent or unparsable properties give false.
     */
    public boolean getBooleanProp(Application key) {
        return this.config.getBooleanProperty(key.key, false);
    }

    public boolean getBooleanProp(Application key, boolean defaultValue) {

        return this.config.getBooleanProperty(key.key, defaultValue);
    }

    /**
     * Absent properties give 0.0.
     */
    public double getDoubleProp(Application key) {
        return this.config.getDoubleProperty(key.key, 0.0d);
    }

    /**
     * Absent properties give 0; the overload below lets callers pick another default.
     */
    public int getIntProp(Application key) {
        return this.config.getIntProperty(key.key, 0);
    }

    public int getIntProp(Application key, int defaultValue) {

        return this.config.getIntProperty(key.key, defaultValue);
    }

    /**
     * Absent properties give 0L.
     */
    public long getLongProp(Application key) {
        return this.config.getLongProperty(key.key, 0L);
    }

    /**
     * The delimiter is a regular expression handed to String.split, and trailing empty strings are
     * dropped. Example: "COM1;COM3;" split on ";" gives {"COM1", "COM3"}; an absent property gives
     * {""}, one empty element, not an empty array.
     */
    public String[] getSplittedStringProp(Application key, String Delimiter) {
        return this.config.getProperty(key.key, "").split(Delimiter);
    }

    /**
     * Absent properties give the empty string.
     */
    public String getStringProp(Application key) {
        return this.config.getProperty(key.key, "");
    }

    /**
     * Returns true only when the file exists (already or newly created) and jconfig loads it
     * without throwing; on failure config keeps its previous Configuration. Unlike saveSettings
     * this does not create the directory, so createNewFile throws in a missing directory, the
     * exception is printed and the method returns false.
     */
    public boolean loadSettings() {
        File file = new File(strSettingsDirectory + strFileName);
        boolean fileCreated = false;
        boolean successLoadFile = false;

        this.fileHandler = new XMLFileHandler();

        Debug.println("SETTINGS: Loading settings", Debug.DEBUG_MASK_EVENT_LOG);

        // A missing file is created empty so it can be bound to the handler and then filled with
        // defaults.
        if (!file.exists()) {
            Debug.println("SETTINGS: The settings file does not exist", Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);

            try {
                if (file.createNewFile()) {
                    Debug.println("SETTINGS: The settings file has been created in: " + file.getAbsolutePath(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
                    fileCreated = true;
                } else {
                    Debug.println("SETTINGS: The settings file could not be created in: " + file.getAbsolutePath(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Checked again because creation above may have failed or thrown; in that case nothing is
        // loaded.
        if (file.exists()) {
            try {
                this.fileHandler.setFile(file);
                this.configManager.load(this.fileHandler, "ApplicationConfig");
                this.config = ConfigurationManager.getConfiguration("ApplicationConfig");

                // Only a file created in this call gets defaults, which are written back to it
                // through setDefaultSettings and saveSettings.
                if (fileCreated) {
                    this.setDefaultSettings();
                }

                successLoadFile = true;
            } catch (Exception ex) {
                Debug.println("SETTINGS: Could not load settings file: " + ex.getMessage(), Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_GUI);
            }
        }

        return successLoadFile;
    }

    public void setDefaultSettings() {
        // Built with "/" separators from the public home and the branding folder; it is the
        // LOGPATH value that ends up saved.
        String db_log_path = SystemUtilities.getPublicHome()+"/"+SensorGraphFlags.BRANDING.appFolder+"/db";
        setBooleanProp(Settings.Application.AUTOLOGIN, true);
        setBooleanProp(Settings.Application.GENERALSETTINGPOPUP, false);
        setBooleanProp(Settings.Application.GENERALSETTINGEMAIL, false);
        setBooleanProp(Settings.Application.GENERALSETTINGSMS, false);
        setBooleanProp(Settings.Application.SMTPNEEDSAUTH, false);
        setBooleanProp(Settings.Application.AUTO_RESET_SENSOR_SETTINGS, true);
        setStringProp(Settings.Application.MOBILEPHONEPORT, "COM1");
        setStringProp(Settings.Application.MOBILEPHONEBAUDRATE, "115200");
        // LOGPATH is set twice in this method; the later assignment with db_log_path replaces this
        // working-directory value before the save.
        setStringProp(Settings.Application.LOGPATH, new File("").getAbsolutePath() + "\\db");
        setStringProp(Settings.Application.LOGHOST, "localhost");
        setStringProp(Settings.Application.EMAIL, "email@yourdomain.com");
        setStringProp(Settings.Application.EMAILSERVER, "smtp.yourdomain.com");
        setStringProp(Settings.Application.EMAILPORT, "25");
        setStringProp(Settings.Application.GENERALSETTINGEMAILADDRESS, "");
        setStringProp(Settings.Application.GENERALSETTINGSMSNUMBER, "");
        setStringProp(Settings.Application.SMTPPASSWORD, "");
        setStringProp(Settings.Application.SMTPUSER, "");
        setStringProp(Settings.Application.LOGPATH, db_log_path);
        setIntProp(Settings.Application.LOGMODE, 0);
        // The stored integer is the type code of the built-in database type.
        setIntProp(Settings.Application.USEDATABASE, DatabaseType.BUILTIN.type);
        setStringProp(Settings.Application.DATABASEBACKUPPATH, new File("").getAbsolutePath() + "\\db_backup");

        setBooleanProp(Settings.Application.MODBUS_TCPIP_ENABLED, false);
        setBooleanProp(Settings.Application.MODBUS_SERIAL_ENABLED, false);
        setIntProp(Settings.Application.MODBUS_SERIAL_ADDRESS, 2);

        // Null values remove the user's locale entries, so later reads fall back to their callers'
        // defaults.
        User.setString(Settings.User.LOCALELANGUAGE.key,null);
        User.setString(Settings.User.LOCALECOUNTRY.key,null);

        // Writes all defaults to settings.xml at once; no earlier setter call persists anything on
        // its own.
        this.saveSettings();

        Debug.println("SETTINGS: Default settings restored", Debug.DEBUG_MASK_EVENT_LOG);
    }

    /**
     * Creates the directory and an empty file if needed, then writes the whole Configuration.
     * Returns false without writing if the file cannot be created, and false if jconfig reports a
     * save error.
     */
    public boolean saveSettings() {
        boolean result = false;

        Debug.println("SETTINGS: Saving settings", Debug.DEBUG_MASK_EVENT_LOG);

        new File(strSettingsDirectory).mkdirs();

        File file = new File(strSettingsDirectory + strFileName);

        try {
            // createNewFile returns false when the file already exists, which is fine here; only
            // an IOException aborts the save.
            file.createNewFile();
        } catch (IOException e) {
            return result;
        }

        this.fileHandler = new XMLFileHandler();
        this.fileHandler.setFile(file);

        try {
            this.configManager.save(this.fileHandler, this.config);
            result = true;
        } catch (ConfigurationManagerException cme) {
            result = false;
        }

        return result;
    }

    public void setBooleanProp(Application key, boolean value) {
        this.config.setBooleanProperty(key.key, value);
    }

    /**
     * Takes a raw property name rather than an Application constant, so any name can be written,
     * including ones that clearConfig would later remove.
     */
    public void setDoubleProp(String key, Double value) {
        this.config.setDoubleProperty(key, value);
    }

    public void setIntProp(Application key, int value) {
        this.config.setIntProperty(key.key, value);
    }

    /**
     * Also takes a raw property name; clearConfig removes it unless it equals some Application
     * key.
     */
    public void setLongProp(String key, long value) {
        this.config.setLongProperty(key, value);
    }

    /**
     * Only entries containing "COM" or starting with "/dev/tty" are kept, each followed by ";". Null entries are skipped
     * through the caught NullPointerException. For example, {"COM1", null, "LPT1"} is stored as
     * "COM1;".
     */
    public void setSplittedStringProp(Application key, String[] value) {
        // The text is meant to be read back with getSplittedStringProp(key, ";"); a null array
        // throws NullPointerException from the loop, which lies outside the try.
        String result = "";

        for (String s : value) {
            try {
                if (s.contains("COM") || s.startsWith("/dev/tty")) {
                    result += s + ";";
                }
            } catch (NullPointerException ex) {
            }
        }

        this.setStringProp(key, result);
    }

    /**
     * Unlike the array overload, every element is kept without filtering, and string concatenation
     * writes a null element as "null". Example: ["COM2", "/dev/ttyS0"] is stored as
     * "COM2;/dev/ttyS0;".
     */
    public void setSplittedStringProp(Application key, List<String> value) {
        String result = "";

        for (String s : value) {
            try {
                result += s + ";";
            } catch (NullPointerException ex) {
            }
        }

        this.setStringProp(key, result);
    }

    public void setStringProp(Application key, String value) {
        this.config.setProperty(key.key, value);
    }

    /**
     * Drops every property whose name is not an Application key, but only in memory; saveSettings
     * must follow for the file to change.
     */
    public void clearConfig() {

        Enumeration e = this.config.getProperties().keys();

        Object obj = null;

        while (e.hasMoreElements()) {
            obj = e.nextElement();

            // Properties with non-String names are left in place.
            if (obj instanceof String) {
                if (!Application.exists((String) obj)) {
                    this.config.removeProperty((String) obj);
                }
            }

        }

    }

    /**
     * Returns jconfig's text form of the current Configuration, or "No config loaded" if producing
     * it throws.
     */
    @Override
    public String toString() {

        String result = "";

        try {
            result = this.config.toString();
        } catch (Exception e) {
            result = "No config loaded";
        }

        return result;
    }
}
