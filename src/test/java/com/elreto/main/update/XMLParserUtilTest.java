/*
 * Feeds XMLParserUtil.getUpdateInfo four byte streams that are not a readable version document and
 * expects null for each; a thrown exception would fail the test.
 */
package com.elreto.main.update;

import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLParserUtilTest {
    @Test
    public void unreadableVersionXmlGivesNull() throws Exception {
        String[] docs = {"", "not xml", "<version><updateTime>1</updateTime>", "<version><fileName>a</name></version>"};
        for (String doc : docs) {
            // The document itself is the assertion message, so a failure names the input that
            // broke.
            assertNull(doc, XMLParserUtil.getUpdateInfo(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8))));
        }
    }
}
