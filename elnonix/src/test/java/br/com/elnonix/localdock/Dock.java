package br.com.elnonix.localdock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Starts the dock once for the tests, as Main does but without the tray, with its settings under
 * the user.home of the tests, and calls its commands.
 */
public class Dock {
  private static boolean started;

  public static synchronized void start() throws IOException {
    if (!started) {
      // the settings of an earlier run of the dock, with one printer and a terminal port, written
      // before Config loads, and the price list of the terminals
      File folder = new File(System.getProperty("user.home"), ".localdock");
      folder.mkdirs();
      File priceList = new File(System.getProperty("user.home"), "lista.txt");
      Files.write(priceList.toPath(), "CAFE01\tCafé Torrado Extra Forte 500g\t12.5\n".getBytes("UTF-8"));
      int terminalPort;
      try (ServerSocket free = new ServerSocket(0)) {
        terminalPort = free.getLocalPort();
      }
      try (Writer out = new FileWriter(new File(folder, "localdock.properties"))) {
        out.write("PRINTERS=url\\=http%3A%2F%2Flocalhost%3A1%2Fq&printer\\=Anterior&local\\=COM1%3A"
            + "&frequency\\=30\nPORTA_TERMINAL_CONSULTA=" + terminalPort
            + "\nURL_ATUALIZACAO_LISTA=" + priceList.toURI() + "\n");
      }
      TrayIconMenu menu = new TrayIconMenu();
      menu.setTray(false);
      menu.run();
      started = true;
    }
  }

  /**
   * The status and the body of a GET, or of a POST when body is not null.
   */
  public static String call(String command, String body) throws IOException {
    URL url = new URL("http://localhost:" + Constants.PORT + "/tdown/" + command);
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    if (body != null) {
      con.setDoOutput(true);
      try (OutputStream out = con.getOutputStream()) {
        out.write(body.getBytes("UTF-8"));
      }
    }
    int status = con.getResponseCode();
    try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
      return status + " " + new String(in.readAllBytes());
    }
  }

  public static String get(String command) throws IOException {
    return call(command, null);
  }

  /**
   * A file of settings as the dock saved it.
   */
  public static Properties saved(String name) throws IOException {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(Config.DOCK_CONFIG_PATH + name)) {
      properties.load(in);
    }
    return properties;
  }
}
