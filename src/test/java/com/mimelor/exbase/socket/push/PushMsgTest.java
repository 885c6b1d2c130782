/*
 * Checks that a PushMsg parsed from JSON by Gson counts as a doc-URL message only when its URL
 * attachment carries an info object with a desc.
 */
package com.mimelor.exbase.socket.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMsgTest {

    @Test
    public void docUrlMsgNeedsADescribedAttachment() {
        Gson gson = new Gson();
        assertTrue(gson.fromJson("{\"content\":{\"attachments\":[{\"type\":\"URL\",\"info\":{\"desc\":\"d\"}}]}}",
                PushMsg.class).isDOCURLMsg());
        // The same URL attachment without the info object must not count.
        assertFalse(gson.fromJson("{\"content\":{\"attachments\":[{\"type\":\"URL\"}]}}", PushMsg.class)
                .isDOCURLMsg());
    }
}
