/*
 * Starts the shared dock, then a JDK HttpServer on a free localhost port whose /telescope/app
 * context logs each request as method, URI, Cookie header and body. The tests call the dock and
 * TelescopeService, and compare the last logged request with the one they expect. The print test
 * queues data, adds a printer pointing at the PrintQueue path and watches a local file that the
 * spool thread writes. The log and the queue are static, so all tests share them, and the server
 * is stopped once after the class.
 */
package br.com.elnonix.localdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SendKey, TelescopeService and the print spool against a small server in place of Telescope, which
 * records each call and hands out the print data queued here.
 */
public class TelescopeTest {
  private static HttpServer telescope;
  private static String base;
  /**
   * The server's handler thread writes here while the test thread reads, hence a concurrent list.
   */
  private static final List<String> calls = new CopyOnWriteArrayList<>();
  /**
   * Each PrintQueue request removes one entry; an empty queue yields an empty answer.
   */
  private static final Queue<String> printData = new ConcurrentLinkedQueue<>();

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void start() throws IOException {
    Dock.start();
    // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
    telescope = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    telescope.createContext("/telescope/app", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
      calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
          + exchange.getRequestHeaders().getFirst("Cookie") + " " + body);
      String answer = "answer to " + body;
      if (exchange.getRequestURI().getPath().endsWith("/PrintQueue")) {
        answer = printData.isEmpty() ? "" : printData.remove();
      }
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
      // A length of -1 tells HttpServer there is no body; otherwise answer.length() counts
      // characters, which equals the UTF-8 byte count for the ASCII answers used here.
      exchange.sendResponseHeaders(200, answer.isEmpty() ? -1 : answer.length());
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer.getBytes("UTF-8"));
      }
    });
    telescope.start();
    // TelescopeService names the session cookie after the second-to-last path segment of this
    // base, so "/telescope/app" gives TELESCOPE.SID, as the expected cookies show.
    base = "http://localhost:" + telescope.getAddress().getPort() + "/telescope/app";
  }

  @AfterClass
  public static void stop() {
    telescope.stop(0);
  }

  /**
   * Assumes at least one request was logged; an empty log throws.
   */
  private static String lastCall() {
    return calls.get(calls.size() - 1);
  }

  @Test
  public void sendKeyRegistersTheInstallKeyForTheSession() throws Exception {
    // SendKey stores a new INSTALL_KEY and registers it with a GET to ProDockInstance using the
    // given session.
    String answer = Dock.get("SendKey?sid=S1&url=" + base);
    String key = Dock.saved("localdock.properties").getProperty("INSTALL_KEY");
    assertEquals("200 Key = " + key + "\nSid = S1\nurl = " + base + "/ProDockInstance?key=" + key
        + "\n", answer);
    // A GET has an empty body, so the logged line ends with a space.
    assertEquals("GET /telescope/app/ProDockInstance?key=" + key
        + " JSESSIONID=S1;TELESCOPE.SID=S1 ", lastCall());
    // A second SendKey reuses the saved key, so the answer is unchanged.
    assertEquals(answer, Dock.get("SendKey?sid=S1&url=" + base));
    // Without url the answer is still 200, with an ERROR body.
    assertTrue(Dock.get("SendKey?sid=S1").startsWith("200 ERROR: "));
  }

  @Test
  public void telescopeServicePostsItsParametersWithTheSessionOfSendKey() throws Exception {
    // SendKey leaves session S2 in Config, which TelescopeService reads for its cookies.
    Dock.get("SendKey?sid=S2&url=" + base);
    TelescopeService service = new TelescopeService();
    service.setServiceName("Echo");
    // "1 2" is form-encoded as 1+2 and sent as the POST body; getContent trims the echoed reply.
    assertEquals("answer to a=1+2", service.param("a", "1 2").getContent());
    assertEquals("POST /telescope/app/Echo JSESSIONID=S2;TELESCOPE.SID=S2 a=1+2", lastCall());
  }

  @Test
  public void printSpoolPrintsTheQueuedDataOnceAndNothingWithoutRoundtrip() throws Exception {
    File local = new File(folder.getRoot(), "printer.txt");
    printData.add("page 1");
    // The local name is a file path, so no print service matches it and the spool writes the data
    // to that file.
    String page = Dock.call("PrintersAddConnect", "url=" + URLEncoder.encode(base + "/PrintQueue", "UTF-8")
        + "&printer=Balcao&local=" + URLEncoder.encode(local.getPath(), "UTF-8") + "&token=t9");
    assertTrue(page.contains("Balcao"));
    Printer printer = null;
    // The key is generated by the dock, so the printer is found by its remote name.
    for (Printer each : Config.getInstance().getPrinters().values()) {
      if ("Balcao".equals(each.getRemoteName())) {
        printer = each;
      }
    }
    // The spool thread reads the printers from Config on every pass, so a frequency of 1 makes it
    // fetch about once a second.
    printer.setFrequency(1);
    try {
      // waitFor polls up to 5 seconds for the file, then waits 200 ms more so the write can
      // finish.
      waitFor(local);
      assertEquals("page 1", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
      // The spool fetches with a GET carrying printer and token in the query string.
      assertTrue(lastCall().startsWith("GET /telescope/app/PrintQueue?printer=Balcao&token=t9 "));

      // an empty answer prints nothing
      local.delete();
      // Over 2.5 seconds at a frequency of 1 at least one more fetch must happen; it gets an empty
      // answer and must not recreate the file.
      int fetched = calls.size();
      Thread.sleep(2500);
      assertTrue(calls.size() > fetched);
      assertFalse(local.exists());

      // With ROUNDTRIP off the spool skips fetching; the 1.5 second pause lets a pass already
      // under way finish before counting.
      Config.getInstance().setProperty("ROUNDTRIP", "false");
      Thread.sleep(1500);
      fetched = calls.size();
      Thread.sleep(2500);
      assertEquals(fetched, calls.size());
    } finally {
      // ROUNDTRIP is turned back on and the printer removed so the shared dock is left as the
      // other tests expect.
      Config.getInstance().setProperty("ROUNDTRIP", "true");
      Dock.get("PrintersDelete?key=" + printer.getKey());
    }
  }

  private static void waitFor(File file) throws InterruptedException {
    for (int i = 0; i < 50 && !file.exists(); i++) {
      Thread.sleep(100);
    }
    Thread.sleep(200);
  }
}
