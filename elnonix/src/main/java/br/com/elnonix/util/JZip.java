/*
 * Packs into a zip the files under a root directory whose modification time, formatted as
 * yyyyMMdd-HHmmss, is at or after a date string. The file list is gathered recursively once into a
 * sorted set of time|relative-path entries; show prints them, and zip writes each file with its
 * relative path and time. max prints the newest time in the tree. Path and date must be set before
 * the first show or zip, because the set is cached.
 */
package br.com.elnonix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JZip {

  private static SimpleDateFormat dateFormatter = new SimpleDateFormat(
      "yyyyMMdd-HHmmss");

  private String path;

  private String date;

  private String name;

  /**
   * Built at construction from getPath, which is then the working directory; setPath recomputes
   * this field and rootLength.
   */
  private File rootFile = new File(getPath());

  /**
   * Length of the root's absolute path, cut from each file's absolute path to get a name starting
   * with the separator.
   */
  private int rootLength = rootFile.getAbsolutePath().length();

  private Set<String> fileSet;

  private PrintStream out = System.out;

  public void max() {
    // An empty or unreadable tree yields 0, which prints as the epoch time.
    Date lastModified = new Date(lastModified(rootFile, 0));
    out.println("Path = " + rootFile.getAbsolutePath());
    out.println("Max = " + dateFormatter.format(lastModified));
  }

  public void show() throws IOException {
    for (String key : getFileSet()) {
      out.println(key);
    }
  }

  public void zip() throws IOException {
    File zipfile = new File(getName());
    try (ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(
        zipfile))) {
      for (String item : getFileSet()) {
        // Entries look like yyyyMMdd-HHmmss|/dir/a.txt, and part 1 is the path relative to the
        // root.
        String fileName = item.split("\\|")[1];
        addFileToZip(zipStream, fileName);
      }
      zipStream.finish();
    }
    out.println("\nFile " + zipfile.getAbsolutePath() + " created!");
  }

  private void addFileToZip(ZipOutputStream zos, String fileName)
      throws IOException {
    // Drops the leading separator, so /dir/a.txt becomes dir/a.txt.
    String entryName = fileName.substring(1).trim();
    out.println(entryName);
    File file = new File(rootFile + fileName);
    ZipEntry entry = new ZipEntry(entryName);
    entry.setTime(file.lastModified());
    zos.putNextEntry(entry);
    writeFileToOutputStream(zos, file);
  }

  private void writeFileToOutputStream(OutputStream os, File file)
      throws IOException {
    try (FileInputStream in = new FileInputStream(file)) {
      byte[] buffer = new byte[8192];
      int r;
      while ((r = in.read(buffer)) > 0)
        os.write(buffer, 0, r);
    }

  }

  private void addToFileSet(File file) {
    if (file.isDirectory())
      for (File child : Objects.requireNonNullElse(file.listFiles(), new File[0]))
        addToFileSet(child);
    else if (file.isFile()) {
      String dt = dateFormatter.format(new Date(file.lastModified()));
      // The fixed-width digit format sorts as text in time order, so string comparison works. The
      // default empty date admits every file, and a shorter date such as yyyyMMdd alone admits
      // that whole day.
      if (dt.compareTo(getDate()) >= 0) {
        String entryname = file.getAbsolutePath().substring(rootLength);
        // The date prefix makes the TreeSet order entries oldest first, then by path.
        fileSet.add(dt + "|" + entryname);
      }
    }
  }

  private long lastModified(File file, long lastModified) {
    if (file.isFile()) {
      long m = file.lastModified();
      if (m > lastModified)
        lastModified = m;
    } else if (file.isDirectory()) {
      for (File child : Objects.requireNonNullElse(file.listFiles(), new File[0]))
        lastModified = lastModified(child, lastModified);
    }
    return lastModified;
  }

  public String getPath() {
    if (path == null)
      path = System.getProperty("user.dir");
    return path;
  }

  public void setPath(String path) throws IOException {
    this.path = path;
    this.rootFile = new File(path);
    this.rootLength = rootFile.getAbsolutePath().length();
  }

  public String getDate() {
    if (date == null)
      date = "";
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getName() {
    if (name == null)
      name = "patch.zip";
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  private Collection<String> getFileSet() {
    if (fileSet == null) {
      fileSet = new TreeSet<String>();
      addToFileSet(rootFile);
    }
    return fileSet;
  }

}
