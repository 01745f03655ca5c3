package br.com.elnonix.localdock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Fetches the print data of each printer of the settings every frequency seconds, while the
 * ROUNDTRIP setting is on, and prints it on the local printer.
 */
public class PrintSpoolThread extends Thread {
  private final Map<String, Long> nextFetch = new HashMap<>();

  @Override
  public void run() {
    while (true) {
      Config cfg = Config.getInstance();
      if (cfg.getBoolean("ROUNDTRIP", true)) {
        for (Printer printer : cfg.getPrinters().values()) {
          Long next = nextFetch.get(printer.getKey());
          if (next == null || System.currentTimeMillis() >= next) {
            nextFetch.put(printer.getKey(), System.currentTimeMillis() + printer.getFrequency() * 1000L);
            try {
              byte[] data = fetch(printer);
              if (data.length > 0) {
                print(printer.getLocalName(), data);
              }
            } catch (Exception ex) {
              Logger.getLogger(PrintSpoolThread.class.getName()).log(Level.SEVERE,
                  "Printer " + printer.getRemoteName() + ": " + ex);
            }
          }
        }
      }
      try {
        sleep(1000);
      } catch (InterruptedException ex) {
        return;
      }
    }
  }

  /**
   * Gets the print data queued for the printer on its system, empty when there is none.
   */
  private byte[] fetch(Printer printer) throws IOException {
    URLParameters parameters = new URLParameters()
        .put("printer", printer.getRemoteName())
        .put("token", printer.getToken());
    URL url = new URL(printer.getUrl() + "?" + parameters.getURLParameters());
    try (InputStream in = url.openStream()) {
      return in.readAllBytes();
    }
  }

  /**
   * Sends the data to the print service of that name or, when there is none, such as a COM port,
   * writes it to the name as a file.
   */
  private void print(String localName, byte[] data) throws IOException, PrintException {
    for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
      if (service.getName().equals(localName)) {
        service.createPrintJob().print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
        return;
      }
    }
    try (OutputStream out = new FileOutputStream(localName)) {
      out.write(data);
    }
  }
}
