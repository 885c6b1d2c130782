package com.mimelor.widget.exwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.mimelor.webapp.host.AppHost;
import com.mimelor.widget.fileselector.ui.FileSelectIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExWebChromeClientTest {

    private static String last(AppHost host) {
        return host.events.get(host.events.size() - 1);
    }

    @Test
    public void fileInputGetsThePickedFile() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        File doc = new File(host.app.getCacheDir(), "doc.pdf");
        Files.write(doc.toPath(), new byte[] {1});

        host.fileInput("");
        assertTrue(last(host), last(host).startsWith(
                "other app: chooser \"文件选择方式\" for android.intent.action.GET_CONTENT type=*/*"));
        host.answer(doc.getPath());

        assertEquals("input: " + Uri.fromFile(doc), last(host));
    }

    @Test
    public void cameraInputGetsThePhotoTakenIntoTheCaptureFolder() throws Exception {
        AppHost host = new AppHost(true, null).launch();
        File photo = new File(host.app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});

        host.fileInput("image/*;capture=camera");
        assertTrue(last(host), last(host).startsWith(
                "other app: chooser \"文件选择方式\" for android.media.action.IMAGE_CAPTURE {output=content://com.mimelor.webapp.fileprovider/"));
        host.answer(photo.getPath());

        String input = last(host);
        assertTrue(input, input.startsWith("input: file://"));
        File taken = new File(Uri.parse(input.substring("input: ".length())).getPath());
        assertEquals(new File(FileSelectIndexActivity.DEFAULT_CAPTURE_FILE_DIRECTORY), taken.getParentFile());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(taken.toPath()));
    }
}
