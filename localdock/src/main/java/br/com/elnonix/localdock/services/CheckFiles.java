package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.RequestContext;
import br.com.elnonix.localdock.TextService;

import java.io.File;
import java.util.Map;

/**
 * Lists the files under the active build path that changed after the timestamp recorded for them
 * by SetBuildPath, or that have none, one path relative to the build path a line.
 */
public class CheckFiles extends TextService {

    private Map<String, String> timestamps;
    private int basePathLength;

    @Override
    public void run(RequestContext ctx) {
        Config cfg = Config.getInstance();
        File buildPath = cfg.getBuildPath();
        if (buildPath == null) {
            ctx.pl("No build path is set.");
            return;
        }
        timestamps = cfg.getBuildTimestamps();
        basePathLength = buildPath.getAbsolutePath().length();
        checkFile(buildPath);
    }

    private void checkFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                checkFile(child);
            }
        } else if (file.isFile()) {
            String key = file.getAbsolutePath().substring(basePathLength);
            String timestamp = timestamps.get(key);
            if (timestamp == null || file.lastModified() > Long.parseLong(timestamp)) {
                ctx.pl(key);
            }
        }
    }
}
