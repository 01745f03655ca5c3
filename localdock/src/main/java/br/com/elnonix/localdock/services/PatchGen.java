/*
 * Renders a page showing the active build settings and a search form, and when both a query and a
 * local build path are present it walks the build directory and lists matching files. A "b"
 * parameter replaces the build path and is persisted as the LOCAL_BUILD_PATH build property, so
 * later requests reuse it. Before each search, run sets cutLength, which searchFiles reads to
 * print each hit relative to the searched root.
 */
package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.HtmlService;
import br.com.elnonix.localdock.RequestContext;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class PatchGen extends HtmlService {
    /**
     * Root absolute path length plus one for the separator; for example, root /home/u/build (14
     * chars) gives 15, so /home/u/build/a/B.class prints as a/B.class.
     */
    private int cutLength;

    @Override
    public void run(RequestContext ctx) {
        Config cfg = Config.getInstance();
        String path = cfg.getPath(cfg.getActiveBuild()) + "/";
        String buildPath = cfg.getBuildProperty("LOCAL_BUILD_PATH", "");
        String query = ctx.getParameter("q", "");
        String s = ctx.getParameter("b");
        // Any "b" value, even an empty one, replaces and saves the path; an empty value therefore
        // clears it and disables the search below.
        if (s != null) {
            buildPath = s;
            cfg.setBuildProperty("LOCAL_BUILD_PATH", s);
        }
        header("Geração de patch");
        ctx.pl("<ul>");
        ctx.pl("<li>Active Build = " + escape(cfg.getActiveBuild()) + "</li>");
        ctx.pl("<li>Telescope URL = " + escape(cfg.getBaseUrl()) + "</li>");
        ctx.pl("<li>Local path = " + escape(path) + "</li>");
        ctx.pl("<li>Build path = " + escape(buildPath) + "</li>");
        ctx.pl("</ul>");
        openForm("PatchGen");
        textField("Local build path", "b", buildPath);
        textField("Buscar", "q", query);
        if (!query.isEmpty() && !buildPath.isEmpty()) {
            String searchkey = getSearchKey(query);
            File dir = new File(buildPath);
            cutLength = dir.getAbsolutePath().length() + 1;
            searchFiles(dir, searchkey);
        }
        openActions();
        submitButton("Avançar", "");
        closeActions();
        closeForm();
    }

    private String getDataArquivoMaisRecente(String path) {
        Date lastModified = new Date(lastModified(new File(path), 0));
        return lastModified.toString();
    }

    /**
     * Returns the largest modification time among all regular files under the path, or the given
     * starting value if none is newer; entries that are neither file nor directory add nothing.
     */
    private long lastModified(File file, long lastModified) {
        if (file.isFile()) {
            long modified = file.lastModified();
            if (modified > lastModified) {
                lastModified = modified;
            }
        } else if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                lastModified = lastModified(child, lastModified);
            }
        }
        return lastModified;
    }

    /**
     * Reduces a path or class name to a comparable key: the last segment after "/" or "\", cut at
     * the first "." and "$", lowercased, with underscores removed; for example,
     * "src/My_Class$Inner.java" becomes "myclass".
     */
    private String getSearchKey(String text) {
        System.out.println(text);
        int p = text.lastIndexOf("/");
        if (p >= 0) {
            text = text.substring(p+1);
        }
        p = text.lastIndexOf("\\");
        if (p >= 0) {
            text = text.substring(p+1);
        }
        p = text.indexOf(".");
        if (p >= 0) {
            text = text.substring(0, p);
        }
        p = text.indexOf("$");
        if (p >= 0) {
            text = text.substring(0, p);
        }
        text = text.toLowerCase().replace("_", "");
        System.out.println(text);
        return text;
    }

    private void searchFiles(File dir, String searchkey) {
        File[] files = dir.listFiles();
        // listFiles() returns null when the path is missing or not a directory
        if (files == null) {
            return;
        }
        for (File file: files) {
            if (file.isDirectory()) {
                searchFiles(file, searchkey);
            } else {
                try {
                    String canonical = file.getCanonicalPath();
                    String filename = getSearchKey(canonical);
                    // This is a substring test, so a query key "class" also matches a file keyed
                    // "myclass".
                    if (filename.contains(searchkey)) {
                        // The key drops everything after "$", so inner-class files would match
                        // their outer class; this skips any hit whose canonical path contains "$".
                        if (!canonical.contains("$")) {
                            ctx.pl(escape(file.getAbsolutePath().substring(cutLength))+"<br>");
                        }
                    }
                } catch (IOException ex) {
                    // A failed canonical path resolution aborts the whole search as an unchecked
                    // exception.
                    throw new RuntimeException(ex);
                }
            }
        }
    }


}
