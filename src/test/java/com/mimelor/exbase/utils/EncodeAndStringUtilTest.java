/*
 * Checks file charset detection by EncodeUtil.getFilecharset and number recognition by
 * StringUtil.isFloat, against inputs whose answer is fixed by how they are built.
 */
package com.mimelor.exbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EncodeAndStringUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void utf8WithoutBomIsSeenWhereverItsFirstCharacterStarts() throws Exception {
        // The first non-ASCII character sits at offsets 0 to 3, so detection must not depend on
        // where the multi-byte sequence starts.
        for (String text : new String[] {"中", "a中文", "ab中文", "abc中文"}) {
            File file = tmp.newFile();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            // The text is the assertion message, so a failure names the input that was misread.
            assertEquals(text, "UTF-8", EncodeUtil.getFilecharset(file.getPath()));
        }
        File gbk = tmp.newFile();
        // The same kind of text written as GBK must not be taken for UTF-8.
        Files.write(gbk.toPath(), "a中文".getBytes("GBK"));
        assertEquals("GBK", EncodeUtil.getFilecharset(gbk.getPath()));
    }

    @Test
    public void isFloatTakesOnlyNumbers() {
        // A sign, a missing integer part and a trailing point are all accepted.
        for (String number : new String[] {"1.5", "-2", "+.5", "3."}) {
            assertTrue(number, StringUtil.isFloat(number));
        }
        // An empty string, a bare sign, a bare point and two points are refused.
        for (String text : new String[] {"", "-", ".", "1.2.3"}) {
            assertFalse(text, StringUtil.isFloat(text));
        }
    }
}
