/*
 * Checks two FileUtil behaviours in a JUnit temporary folder. unZip throws IOException for an
 * entry whose path climbs out of the destination into a sibling directory whose name only begins
 * with the destination's name, and it writes nothing there. readFile returns empty text for a
 * missing file.
 */
package com.elreto.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unZipRefusesASiblingWhoseNameStartsWithDestDirs() throws Exception {
        File files = tmp.getRoot();
        File zip = new File(files, "web.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // Resolved against camweb/, this entry lands in camweb2, which a plain string prefix
            // comparison on the path would still accept.
            zos.putNextEntry(new ZipEntry("../camweb2/out.html"));
            zos.write(1);
        }
        try {
            FileUtil.unZip(zip.getPath(), new File(files, "camweb").getPath() + "/"); // as UpdateManager passes it
            fail();
        } catch (IOException expected) {
            assertFalse(new File(files, "camweb2/out.html").exists());
        }
    }

    @Test
    public void missingFileReadsAsEmptyText() {
        assertEquals("", FileUtil.readFile(new File(tmp.getRoot(), "none.json").getPath()));
    }
}
