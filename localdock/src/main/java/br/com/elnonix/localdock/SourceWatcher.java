/*
 * Runs as a background thread that wakes every two seconds and, while the tray's Roundtrip option
 * is checked, walks the configured build directory. For each file it compares the modification
 * time with the timestamp recorded under the file's path relative to that directory. Each pass
 * reloads the base directory and the timestamps from Config, so changes there are picked up
 * without restarting the thread.
 */
package br.com.elnonix.localdock;

import java.io.File;
import java.util.Map;
import java.util.Objects;

public class SourceWatcher extends Thread {

    private boolean closed;
    private long sleepTime = 2000;
    private String path;
    private File buildBaseFile;
    private Map<String, String> buildTimestamps;
    private int buildBaseFileLength;
    private TrayIconMenu tray;

    public SourceWatcher(TrayIconMenu trayIconMenu) {
        tray = trayIconMenu;
    }

    @Override
    public void run() {
        // An interrupt only ends the current sleep early; the loop keeps running while closed is
        // false.
        while (!closed) {
            if (tray.isRoundtripEnabled()) {
                checkAllFiles();
            }
            try {
                sleep(sleepTime);
            } catch (InterruptedException ex) {
                //ignore
            }
        }
    }

    public void setPath(String path) {
        buildBaseFile = new File(path);
        this.path = buildBaseFile.getAbsolutePath();
        buildBaseFileLength = buildBaseFile.getAbsolutePath().length();
    }

    private void checkAllFiles() {
        loadConfig();
        if (buildBaseFile == null) {
            return;
        }
        checkFile(buildBaseFile);
    }

    private void checkFile(File file) {
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, which is treated here as an empty directory.
            for (File child : Objects.requireNonNullElse(file.listFiles(), new File[0])) {
                checkFile(child);
            }
        } else if (file.isFile()) {
            String key = getKey(file);
            // The recorded timestamp is in milliseconds; a file with none, such as a new one,
            // counts as modified.
            String recorded = buildTimestamps.get(key);
            long ts = recorded == null ? 0 : Long.parseLong(recorded);
            if (file.lastModified() > ts) {
                sendFile(file);
            }
        }
    }

    private String getKey(File file) {
        Config.getInstance();
        // The key is the path after the base directory, including its leading separator. For
        // example, base /w/build and file /w/build/js/a.js give "/js/a.js".
        return file.getAbsolutePath().substring(buildBaseFileLength);
    }

    private void loadConfig() {
        Config cfg = Config.getInstance();
        buildBaseFile = cfg.getBuildPath();
        if (buildBaseFile != null) {
            buildBaseFileLength = buildBaseFile.getAbsolutePath().length();
        }
        buildTimestamps = cfg.getBuildTimestamps();
    }

    private void sendFile(File file) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
