/*
 * Holds the dock's settings as a single Properties instance, loaded from localdock.properties when
 * the class loads and written back by save. Build settings are stored under keys BUILD.<active
 * build>.<name>, so setActiveBuild must come before setBuildPath or setBuildProperty. File
 * timestamps of the active build live in a separate map: they are recorded by walking the build
 * folder or read lazily from <build>.timestamps, and save writes them too when present. Printers
 * are parsed once from the space-separated PRINTERS value into a map, and updatePrintersProperty
 * writes that map back into it.
 */
package br.com.elnonix.localdock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings of the dock, kept in localdock.properties under DOCK_CONFIG_PATH. A build's own
 * values are kept as BUILD.&lt;build id&gt;.&lt;NAME&gt;.
 */
public class Config extends SortedProperties {

    /**
     * Ends with a slash, so the file names below are appended without a separator.
     */
    public static final String DOCK_CONFIG_PATH = System.getProperty("user.home") + "/.localdock/";
    private static final String CONFIG_FILE = DOCK_CONFIG_PATH + "localdock.properties";
    /**
     * Must stay after the two path constants: they are computed at runtime, so the constructor
     * would see CONFIG_FILE as null if this initializer ran first.
     */
    private static final Config instance = new Config();
    private Map<String, Printer> printers;
    /**
     * The timestamps of the active build, read from its file on first use.
     */
    private Map<String, String> buildTimestamps;

    /**
     * Creates the folder first so that save and the timestamps file have a place to go. A missing
     * file leaves the settings empty; a read error is logged and whatever was loaded so far is
     * kept.
     */
    private Config() {
        // Repositorio writes precos.txt in this folder too.
        new File(DOCK_CONFIG_PATH).mkdirs();
        File file = new File(CONFIG_FILE);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                load(in);
            } catch (IOException ex) {
                Logger.getLogger(Config.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static Config getInstance() {
        return instance;
    }

    /**
     * Writes the main file first. The timestamps are written only if they were recorded or read
     * since the active build was last set, to that build's file with the build id as header. A
     * failed first write throws before the timestamps are written.
     */
    public void save() throws IOException {
        try (OutputStream out = new FileOutputStream(CONFIG_FILE)) {
            store(out, "Local dock");
        }
        if (buildTimestamps != null) {
            SortedProperties timestamps = new SortedProperties();
            timestamps.putAll(buildTimestamps);
            try (OutputStream out = new FileOutputStream(getTimestampsFile())) {
                timestamps.store(out, getActiveBuild());
            }
        }
    }

    public static String getString(String key) {
        return instance.getProperty(key);
    }

    /**
     * Returns null when the key is missing.
     */
    public static Integer getInteger(String key) {
        String value = getString(key);
        // Surrounding spaces are ignored, so " 5 " gives 5; a value that is not a number throws
        // NumberFormatException.
        return value == null ? null : Integer.valueOf(value.trim());
    }

    public static long getLong(String key, long defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        // Any value other than true, in any case, gives false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public String getBaseUrl() {
        return getProperty("TELESCOPE_URL");
    }

    public void setBaseUrl(String baseUrl) {
        setProperty("TELESCOPE_URL", baseUrl);
    }

    public String getSessionId() {
        return getProperty("SESSION_ID");
    }

    public void setSessionId(String sessionId) {
        setProperty("SESSION_ID", sessionId);
    }

    public String getTelescopeCharset() {
        return getProperty("TELESCOPE_CHARSET", "UTF-8");
    }

    /**
     * The key of this installation, made and saved on the first call.
     */
    public synchronized String getInstallKey() throws IOException {
        String key = getProperty("INSTALL_KEY");
        // The key is saved at once so it survives a restart. If save throws, the key is still set
        // in memory and the same one is returned next time.
        if (key == null) {
            key = UUID.randomUUID().toString();
            setProperty("INSTALL_KEY", key);
            save();
        }
        return key;
    }

    public String getActiveBuild() {
        return getProperty("ACTIVE_BUILD");
    }

    public void setActiveBuild(String buildId) {
        setProperty("ACTIVE_BUILD", buildId);
        // Drops the previous build's timestamps so the next getBuildTimestamps reads the new
        // build's file; recorded ones that were not saved are lost.
        buildTimestamps = null;
    }

    public String getPath(String buildId) {
        // getBuildPath passes the active build id here, so with none set the key becomes
        // BUILD.null.PATH.
        return getProperty("BUILD." + buildId + ".PATH");
    }

    /**
     * Sets the path of the active build and records the timestamps of the files under it.
     */
    public synchronized void setBuildPath(File path) {
        // Stored under the active build. The old timestamps are replaced, not merged, so files
        // that are gone from disk drop out of the map.
        setBuildProperty("PATH", path.getAbsolutePath());
        buildTimestamps = new TreeMap<>();
        // The base length turns absolute names into relative keys: with base /home/u/proj (12
        // characters), /home/u/proj/src/A.java gives /src/A.java.
        recordTimestamps(path.getAbsoluteFile(), path.getAbsolutePath().length());
    }

    private void recordTimestamps(File file, int basePathLength) {
        // listFiles is null for anything that is not a readable directory, which ends the
        // recursion; unreadable directories are skipped without error.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recordTimestamps(child, basePathLength);
            }
        } else if (file.isFile()) {
            // The value is the last-modified time in milliseconds as text, the same form the
            // timestamps file keeps.
            buildTimestamps.put(file.getAbsolutePath().substring(basePathLength),
                    String.valueOf(file.lastModified()));
        }
    }

    /**
     * The path of the active build, or null when it is not set.
     */
    public File getBuildPath() {
        String path = getPath(getActiveBuild());
        return path == null ? null : new File(path);
    }

    public String getBuildProperty(String name, String defaultValue) {
        return getProperty("BUILD." + getActiveBuild() + "." + name, defaultValue);
    }

    public void setBuildProperty(String name, String value) {
        setProperty("BUILD." + getActiveBuild() + "." + name, value);
    }

    /**
     * The timestamp, in milliseconds, of each file under the build path when it was set, by its
     * path relative to the build path, such as "/src/A.java"; empty when none were recorded.
     */
    public synchronized Map<String, String> getBuildTimestamps() {
        // Read lazily once per active build. A missing file leaves an empty map; a read error is
        // logged and the entries read so far are kept. The live map is returned, so changes made
        // through it are written by save.
        if (buildTimestamps == null) {
            buildTimestamps = new TreeMap<>();
            File file = getTimestampsFile();
            if (file.exists()) {
                Properties timestamps = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    timestamps.load(in);
                } catch (IOException ex) {
                    Logger.getLogger(Config.class.getName()).log(Level.SEVERE, null, ex);
                }
                for (String name : timestamps.stringPropertyNames()) {
                    buildTimestamps.put(name, timestamps.getProperty(name));
                }
            }
        }
        return buildTimestamps;
    }

    private File getTimestampsFile() {
        // For example, build b1 uses b1.timestamps under DOCK_CONFIG_PATH.
        return new File(DOCK_CONFIG_PATH + getActiveBuild() + ".timestamps");
    }

    /**
     * The printers by their key, read once from PRINTERS: one query string a printer, separated by
     * spaces.
     */
    public synchronized Map<String, Printer> getPrinters() {
        // Parsed only once, so later changes made to PRINTERS with setProperty are not read back
        // into this map.
        if (printers == null) {
            printers = new ConcurrentHashMap<>();
            // Splitting an empty value gives one empty string, which the isEmpty check skips. Two
            // queries with the same URL and remote name share a key, so the later one wins.
            for (String query : getProperty("PRINTERS", "").trim().split("\\s+")) {
                if (!query.isEmpty()) {
                    Printer printer = toPrinter(query);
                    printers.put(printer.getKey(), printer);
                }
            }
        }
        return printers;
    }

    public void addPrinter(Printer printer) {
        // Replaces any printer with the same URL and remote name. Only the property is updated;
        // the file changes when save is called.
        getPrinters().put(printer.getKey(), printer);
        updatePrintersProperty();
    }

    /**
     * Writes the printers back to PRINTERS.
     */
    public void updatePrintersProperty() {
        StringBuilder value = new StringBuilder();
        try {
            // Printers are written in the map's iteration order, which need not match the order
            // they were read in.
            for (Printer printer : getPrinters().values()) {
                URLParameters parameters = new URLParameters()
                        .put("url", printer.getUrl())
                        .put("printer", printer.getRemoteName())
                        .put("local", printer.getLocalName())
                        .put("token", printer.getToken())
                        .put("frequency", printer.getFrequency());
                if (value.length() > 0) {
                    value.append(" ");
                }
                // The query string is encoded, so a space inside a value becomes + and cannot
                // split one printer into two.
                value.append(parameters.getURLParameters());
            }
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
        setProperty("PRINTERS", value.toString());
    }

    private Printer toPrinter(String query) {
        URLParameters parameters = new URLParameters();
        try {
            // A full URL is accepted too; only what follows the question mark is read.
            parameters.setURLParameters(query);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
        Printer printer = new Printer();
        printer.setUrl(parameters.get("url"));
        printer.setRemoteName(parameters.get("printer"));
        printer.setLocalName(parameters.get("local"));
        printer.setToken(parameters.get("token"));
        String frequency = parameters.get("frequency");
        // Without a frequency the printer keeps its default of 10 seconds; a value that is not a
        // number throws NumberFormatException.
        if (frequency != null) {
            printer.setFrequency(Integer.valueOf(frequency));
        }
        return printer;
    }
}
