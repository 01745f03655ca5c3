/*
 * Builds a folder with one file given an old modification time and two new files in a subfolder,
 * runs JZip over it with a cutoff that lies between those times, and checks that the archive holds
 * only the two newer files, named relative to the folder with "/" separators.
 */
package br.com.elnonix.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JZipTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void zipsOnlyTheFilesChangedSinceTheDate() throws Exception {
    File root = folder.newFolder("build");
    new File(root, "sub").mkdir();
    File old = new File(root, "Old.java");
    old.createNewFile();
    old.setLastModified(1_000_000_000_000L); // 2001
    new File(root, "sub/New.java").createNewFile();
    new File(root, "sub/Newer.java").createNewFile();

    JZip zip = new JZip();
    // the root relative to the working folder, through ".."
    zip.setPath(new File("").getAbsoluteFile().toPath().relativize(root.toPath()).toString());
    // Only files modified after this cutoff are zipped, so Old.java is left out.
    zip.setDate("20100101-000000");
    zip.setName(new File(folder.getRoot(), "patch.zip").getPath());
    zip.zip();

    try (ZipFile patch = new ZipFile(zip.getName())) {
      // Entries are sorted before comparing because the archive order is not asserted.
      assertEquals(Arrays.asList("sub/New.java", "sub/Newer.java"),
          Collections.list(patch.entries()).stream().map(e -> e.getName()).sorted().toList());
    }
  }
}
