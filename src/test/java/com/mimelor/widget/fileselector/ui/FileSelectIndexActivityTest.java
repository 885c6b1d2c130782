/*
 * Covers file selection started by the page's selectFile call: setup writes a notes folder holding
 * a.txt and b.txt and an empty folder to external storage, then launches the host. Tests tap
 * through the selector screens by their labels and check the answer js: done(tag, files), where
 * files is a JSON array of name and path objects, or check that no answer comes. Camera capture is
 * answered with a file path through host.answer. A final test closes the image screen while its
 * loader setup task is still queued behind blocked pool threads.
 */
package com.mimelor.widget.fileselector.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.widget.fileselector.bean.PictureExplorerNode;

import com.mimelor.webapp.activity.LoginActivity;
import com.mimelor.webapp.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class FileSelectIndexActivityTest {
    /**
     * Kept so tests can build the expected JSON for each file.
     */
    private AppHost host;
    private File a;
    private File b;

    /** The phone's storage holds a folder with two files and an empty folder. */
    @Before
    public void setUp() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes");
        notes.mkdirs();
        a = new File(notes, "a.txt");
        b = new File(notes, "b.txt");
        Files.write(a.toPath(), "hello".getBytes());
        Files.write(b.toPath(), "world".getBytes());
        // An empty folder next to notes, for the empty-listing case.
        new File(Environment.getExternalStorageDirectory(), "empty").mkdirs();
        // Launched only after the files exist, so the selector lists them.
        host = new AppHost(true, null).launch();
    }

    /**
     * The multi flag becomes the last selectFile argument; the taps go to local files, then the
     * storage root by its directory name, then notes.
     */
    private void openNotes(boolean multi) {
        host.call("selectFile(\"t1\", \"*/*\", \"\", function done(tag, files) {}, " + multi + ")");
        host.tap("本地文件");
        host.tap(Environment.getExternalStorageDirectory().getName());
        host.tap("notes");
    }

    private static String json(File file) {
        // Strings are joined without escaping, so the expected text matches only for names and
        // paths without quotes or backslashes.
        return "{\"name\":\"" + file.getName() + "\",\"path\":\"" + file.getAbsolutePath() + "\"}";
    }

    @Test
    public void multiModeReturnsBothTickedFilesOfAFolderToThePage() {
        openNotes(true);
        host.tap("a.txt");
        host.tap("b.txt");
        // The done label carries the number of ticked files, here 2.
        host.tap("完成(2)");

        // Finishing returns to the login page.
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(host.events.toString(), host.events.contains("js: done(\"t1\",[" + json(a) + "," + json(b) + "])"));
    }

    @Test
    public void singleModeKeepsOnlyTheLastTickedFile() {
        openNotes(false);
        host.tap("a.txt");
        host.tap("b.txt");
        // In single mode ticking b replaces a, so the label shows 1 and only b is returned.
        host.tap("完成(1)");

        assertTrue(host.events.toString(), host.events.contains("js: done(\"t1\",[" + json(b) + "])"));
    }

    @Test
    public void emptyFolderGoingUpNothingTickedAndBackLeaveThePageUnanswered() {
        host.call("selectFile(\"t1\", \"*/*\", \"\", function done(tag, files) {}, true)");
        host.tap("本地文件");
        host.tap(Environment.getExternalStorageDirectory().getName());
        host.tap("empty");
        // The same ListView instance is checked again after going up and into notes.
        ListView list = host.top().findViewById(com.mimelor.widget.R.id.list_view);
        assertEquals(0, list.getCount());

        host.tap("完成(0)");
        // With nothing ticked the done button is disabled: the tap is recorded as disabled and the
        // selector stays open.
        assertTrue(host.events.contains("disabled: 完成(0)"));
        assertTrue(host.top() instanceof LocalFileActivity);

        // The return button goes up one level; opening notes then fills the same list with its two
        // files.
        host.tap("return_image");
        host.tap("notes");
        assertEquals(2, list.getCount());

        host.back();
        host.back();
        // Two back presses leave the selector, and the page gets no done answer at all.
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(host.events.toString(), host.events.stream().noneMatch(e -> e.startsWith("js: done(")));
    }

    @Test
    public void cameraActionReturnsThePhotoTakenIntoTheCaptureFolder() throws Exception {
        File photo = new File(host.app.getCacheDir(), "photo.jpg");
        // These three bytes are checked at the end to prove the photo's content reached the
        // captured file.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});

        host.call("selectFile(\"t1\", \"image/*\", \"camera\", function done(tag, files) {}, false)");
        host.tap("拍照");
        String started = host.events.get(host.events.size() - 1);
        // The camera is given a content Uri as its output, not a file path.
        assertTrue(started, started.startsWith("other app: android.media.action.IMAGE_CAPTURE {output=content://"));
        host.answer(photo.getPath());

        String answer = host.events.stream().filter(e -> e.startsWith("js: done(")).findFirst().get();
        // The path lies between "path":" (8 characters) and the closing quote and brace.
        String path = answer.substring(answer.indexOf("\"path\":\"") + 8, answer.lastIndexOf("\"}"));
        File taken = new File(path);
        // The captured file lies directly in the default capture directory.
        assertEquals(new File(FileSelectIndexActivity.DEFAULT_CAPTURE_FILE_DIRECTORY), taken.getParentFile());
        assertEquals("js: done(\"t1\",[" + json(taken) + "])", answer);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(taken.toPath()));
    }

    @Test
    public void imageScreenClosedBeforeItsImageLoaderIsSetUpIsDestroyed() throws Exception {
        ReflectionHelpers.setStaticField(LocalImageActivity.class, "mImageLoader", null); // the app's first use
        // Opened in the finally block, so the blocking tasks end even if building or destroying
        // the screen throws.
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 5; i++) { // the pool's threads are all busy: the screen's task waits
            ThreadPool.GENERAL_THREAD_POOL.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        PictureExplorerNode node = new PictureExplorerNode();
        node.mTitle = "手机相册";
        node.mData = new ArrayList<>();
        try {
            // The screen is set up and destroyed at once, while its loader setup task still waits
            // in the queue; the test passes if nothing throws.
            Robolectric.buildActivity(LocalImageActivity.class, new Intent(host.app, LocalImageActivity.class)
                    .putExtra(LocalImageActivity.EXTRA_PICTURE_EXPLORE_NODE, node)).setup().destroy();
        } finally {
            busy.countDown();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.GENERAL_THREAD_POOL;
            // Waits until the pool is idle, so work queued here does not run into later tests.
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                Thread.sleep(10);
            }
        }
    }
}
