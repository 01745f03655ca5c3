/*
 * Talks to the dock's terminal port over a socket as a price terminal would, exchanging short
 * ASCII messages: the greeting, the handshake, the keep-alive reply, a found code and an unknown
 * one. The product comes from the price list that Dock.start writes, and the test first waits for
 * the dock's price cache file so the list is loaded.
 */
package br.com.elnonix.localdock.gertec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.Dock;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.junit.Test;

public class TerminalTest {

  /**
   * Writes the message when one is given, then returns what a single read delivers, up to 255
   * bytes; end of stream gives -1 and makes the String constructor throw.
   */
  private static String exchange(Socket terminal, String message) throws IOException {
    if (message != null) {
      terminal.getOutputStream().write(message.getBytes("US-ASCII"));
    }
    byte[] answer = new byte[255];
    return new String(answer, 0, terminal.getInputStream().read(answer), "US-ASCII");
  }

  @Test
  public void aTerminalGetsThePricesOfTheList() throws Exception {
    Dock.start();
    // Polls up to 5 seconds for precos.txt before connecting.
    File cache = new File(Config.DOCK_CONFIG_PATH + "precos.txt");
    for (int i = 0; i < 50 && !cache.exists(); i++) {
      Thread.sleep(100);
    }
    assertTrue(cache.exists());

    try (Socket terminal = new Socket("localhost", Config.getInteger("PORTA_TERMINAL_CONSULTA"))) {
      terminal.setSoTimeout(5000);
      // The dock speaks first, sending #ok without any request.
      assertEquals("#ok", exchange(terminal, null));
      assertEquals("#alwayslive", exchange(terminal, "#TC502|1.0"));
      // The keep-alive reply gets no answer, so it is written directly and followed by a pause
      // before the next query.
      terminal.getOutputStream().write("#alwayslive_ok".getBytes("US-ASCII"));
      Thread.sleep(300);
      // The lowercase code still finds CAFE01; the description loses its accent and is cut into
      // two 20-character parts joined by "|", the second padded before the price, with 12.5 shown
      // as R$ 12,50.
      assertEquals("#Cafe Torrado Extra F|orte 500g   R$ 12,50", exchange(terminal, "#cafe01"));
      assertEquals("#nfound", exchange(terminal, "#CAFE02"));
    }
  }
}
