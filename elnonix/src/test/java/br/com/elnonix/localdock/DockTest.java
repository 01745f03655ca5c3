/*
 * Drives the dock started by Dock through its HTTP commands and checks the pages, the status
 * codes, the settings files it saves and the files it creates or lists. The dock is started once
 * for the class and shares one Config across all tests, so settings left by one test, such as the
 * active build, can be seen by the next. Each test gets its own temporary folder for build paths
 * and files.
 */
package br.com.elnonix.localdock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DockTest {
  /**
   * The rule gives each test a fresh folder and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void startDock() throws IOException {
    // Dock.start does nothing on later calls, so this class and the other test classes share one
    // running dock.
    Dock.start();
  }

  @Test
  public void printersAreListedAddedKeptAndDeleted() throws Exception {
    // Anterior comes from the PRINTERS line that Dock writes; its encoded local name COM1%3A is
    // shown decoded, next to the frequency of 30 given there.
    assertTrue(Dock.get("Printers").contains("<td>Anterior</td><td>COM1:</td><td>30</td>"));

    // The body is form-encoded, so the page receives printer "Caixa <1>" and local "LPT 9"; no
    // frequency is sent.
    String page = Dock.call("PrintersAddConnect",
        "url=http%3A%2F%2Flocalhost%3A1%2Fq&printer=Caixa+%3C1%3E&local=LPT+9&token=t1");
    // The expected row shows the angle brackets escaped as entities and a frequency of 10 when
    // none was sent.
    assertTrue(page.contains(
        "<td>http://localhost:1/q</td><td>Caixa &lt;1&gt;</td><td>LPT 9</td><td>10</td>"));
    // The saved PRINTERS value keeps the printer name URL-encoded, as the dock wrote it.
    assertTrue(Dock.saved("localdock.properties").getProperty("PRINTERS")
        .contains("printer=Caixa+%3C1%3E"));

    // The pattern takes the key from the last delete link before the end of the table, so the test
    // relies on the printer just added being the last row.
    Matcher key = Pattern.compile("PrintersDelete\\?key=(\\w+)\">[^<]*</a></td></tr>\\s*</table>")
        .matcher(Dock.get("Printers"));
    assertTrue(key.find());
    // The delete command answers with the updated listing.
    page = Dock.get("PrintersDelete?key=" + key.group(1));
    assertFalse(page.contains("Caixa"));
    assertTrue(page.contains("Anterior"));
    assertFalse(Dock.saved("localdock.properties").getProperty("PRINTERS").contains("Caixa"));
  }

  @Test
  public void buildPathIsSavedShownAndSearched() throws Exception {
    File build = folder.getRoot();
    new File(build, "sub").mkdir();
    new File(build, "sub/FooBar.java").createNewFile();
    new File(build, "Other.java").createNewFile();

    // SetBuildPath answers 200 with an empty body; the folder path goes into the query unencoded.
    assertEquals("200 ", Dock.get("SetBuildPath?build_id=b1&path=" + build));
    // The path is saved under BUILD.<build_id>.PATH as an absolute path.
    assertEquals(build.getAbsolutePath(), Dock.saved("localdock.properties").getProperty("BUILD.b1.PATH"));

    // The expected result shows the query foo_bar.class matching FooBar.java in a subfolder and
    // not matching Other.java.
    String page = Dock.get("PatchGen?q=foo_bar.class&b=" + build);
    assertTrue(page.contains("Active Build = b1"));
    // The local path is shown with a trailing "/".
    assertTrue(page.contains("Local path = " + build + "/"));
    assertTrue(page.contains("sub" + File.separator + "FooBar.java<br>"));
    assertFalse(page.contains("Other.java"));

    // The b value "<b>" is sent encoded and must come back escaped in the page.
    assertTrue(Dock.get("PatchGen?b=%3Cb%3E").contains("Build path = &lt;b&gt;</li>"));
  }

  @Test
  public void getInfoShowsTheVersionAndTheActiveBuild() throws Exception {
    // SetBuildPath also makes "info" the active build that GetInfo reports.
    Dock.get("SetBuildPath?build_id=info&path=" + folder.getRoot());
    String page = Dock.get("GetInfo");
    // Each line of GetInfo ends with a newline, which the assertions include.
    assertTrue(page.contains("Version = 1.0.13\n"));
    assertTrue(page.contains("Active build = info\n"));
  }

  @Test
  public void checkFilesListsTheFilesChangedSinceTheBuildPathWasSet() throws Exception {
    // An active build with no saved path makes CheckFiles answer only with the notice.
    Config.getInstance().setActiveBuild("without-path");
    assertEquals("200 No build path is set.\n", Dock.get("CheckFiles"));

    File build = folder.getRoot();
    File touched = new File(build, "Touched.java");
    touched.createNewFile();
    // Touched.java gets an old timestamp before SetBuildPath, so the time recorded for it is that
    // old value.
    touched.setLastModified(1_000_000_000_000L);
    new File(build, "Kept.java").createNewFile();
    Dock.get("SetBuildPath?build_id=b2&path=" + build);
    // Right after the path is set nothing counts as changed, so the body is empty.
    assertEquals("200 ", Dock.get("CheckFiles"));

    // A newer timestamp and a new file in a subfolder must both be listed.
    touched.setLastModified(System.currentTimeMillis());
    new File(build, "sub").mkdir();
    new File(build, "sub/Added.java").createNewFile();
    // substring(4) drops the "200 " prefix; the lines come in no fixed order, hence the sort.
    String[] listed = Dock.get("CheckFiles").substring(4).split("\n");
    Arrays.sort(listed);
    String sep = File.separator;
    // Entries are relative to the build root and begin with the platform separator.
    assertArrayEquals(new String[]{sep + "Touched.java", sep + "sub" + sep + "Added.java"}, listed);

    // kept for the next start of the dock
    assertEquals("1000000000000", Dock.saved("b2.timestamps").getProperty(sep + "Touched.java"));
  }

  @Test
  public void errorsAndUnknownCommandsAreAnswered() throws Exception {
    // A missing build_id is answered with status 200 and an ERROR body, not with an error status.
    assertEquals("200 ERROR: Parameter build_id is required!\n", Dock.get("SetBuildPath?path=x"));
    // An unknown command gets 404, and its body has no trailing newline.
    assertEquals("404 Command not found: Nope", Dock.get("Nope"));
  }

  @Test
  public void onlyThisMachineReachesTheDock() throws Exception {
    // Every non-loopback IPv4 address of this machine is tried on the dock port; only a refused
    // connection passes, and a successful connect fails the test.
    for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      for (InetAddress address : Collections.list(nic.getInetAddresses())) {
        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
          try (Socket socket = new Socket()) {
            // The 2000 ms timeout bounds each attempt; a timeout is not caught and also ends the
            // test.
            socket.connect(new InetSocketAddress(address, Constants.PORT), 2000);
            fail("reached at " + address);
          } catch (ConnectException refused) {
            // as expected
          }
        }
      }
    }
  }

  @Test
  public void sleepAnswersAfterThePause() throws Exception {
    long start = System.currentTimeMillis();
    // The reply to t=300 must come no sooner than 300 ms after the request.
    assertEquals("200 ", Dock.get("Sleep?t=300"));
    assertTrue(System.currentTimeMillis() - start >= 300);
  }

  @Test
  public void sshRunsTheCommandOfTheSettingsWithTheRequestValues() throws Exception {
    File dir = folder.getRoot();
    // The template's ${login}, ${ip} and ${porta} are expected to be replaced by the request
    // values, so this touch creates u1@h1:2222 in the folder.
    Config.getInstance().setProperty("SSH_COMMAND", "touch " + dir + "/${login}@${ip}:${porta}");
    Dock.get("Ssh?ip=h1&porta=2222&login=u1&senha=s");
    File made = new File(dir, "u1@h1:2222");
    // The file may appear only after the reply, so the test polls up to 50 times at 100 ms, about
    // 5 seconds.
    for (int i = 0; i < 50 && !made.exists(); i++) {
      Thread.sleep(100);
    }
    assertTrue(made.exists());
    // An ip value that starts with "-" must be refused with an IllegalArgumentException naming the
    // ip parameter.
    assertTrue(Dock.get("Ssh?ip=-oProxyCommand=x&porta=22&login=u&senha=s")
        .contains("ERROR: java.lang.IllegalArgumentException: Parametro invalido: ip"));
  }
}
