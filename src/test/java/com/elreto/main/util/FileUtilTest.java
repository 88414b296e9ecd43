package com.elreto.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
    public void unZipRefusesEntriesLeavingDestDir() throws Exception {
        File files = tmp.getRoot();
        String dest = new File(files, "camweb").getPath() + "/"; // as UpdateManager passes it
        String[][] cases = {
                {"../out.html", "out.html"},
                {"data/../../out.html", "out.html"},
                {"../camweb2/out.html", "camweb2/out.html"}, // a sibling whose name starts with destDir's
        };
        for (String[] c : cases) {
            File zip = new File(files, "web.zip");
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
                zos.putNextEntry(new ZipEntry(c[0]));
                zos.write(1);
            }
            try {
                FileUtil.unZip(zip.getPath(), dest);
                fail(c[0]);
            } catch (IOException expected) {
                assertFalse(c[0], new File(files, c[1]).exists());
            }
        }
    }

    @Test
    public void missingFileReadsAsEmptyTextAndNoJson() throws Exception {
        String missing = new File(tmp.getRoot(), "none.json").getPath();
        assertEquals("", FileUtil.readFile(missing));
        assertNull(FileUtil.readJsonFile(missing));
    }
}
