package com.mimelor.exbase.http.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.bean.HttpErrorBean;

import masp.MaspServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The rules the upload and download jobs rest on, against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
public class FSTransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File serverData;
    private MaspServer server;

    @Before
    public void setUp() throws Exception {
        serverData = tmp.newFolder("masp");
        server = MaspServer.start(0, serverData);
        FSMethod.setServer("http://127.0.0.1:" + server.port() + "/fs", "alice", "t1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadResumesAKnownFileAndStartsOverForAnUnknownId() throws Exception {
        byte[] data = bytes(1100 * 1024);
        File local = localFile("resume.bin", data);
        serverFile("part.bin", Arrays.copyOf(data, FSMethod.SECTION_SIZE_FOR_UPLOAD));

        Outcome resumed = upload(local, "part.bin");
        assertEquals(200, resumed.response.getResponseCode());
        assertEquals("part.bin", resumed.response.getResponseData());
        assertNull(resumed.createdId);
        assertArrayEquals(data, Files.readAllBytes(new File(serverData, "files/part.bin").toPath()));

        Outcome fresh = upload(local, "no-such-id");
        assertEquals(200, fresh.response.getResponseCode());
        assertNotNull(fresh.createdId);
        assertArrayEquals(data, Files.readAllBytes(new File(serverData, "files/" + fresh.createdId).toPath()));
    }

    @Test
    public void downloadResumesAPartialLocalFile() throws Exception {
        byte[] data = bytes(1100 * 1024);
        serverFile("whole.bin", data);
        File saved = localFile("whole.bin", Arrays.copyOf(data, 700 * 1024));

        Outcome outcome = download("whole.bin", saved);

        assertEquals(200, outcome.response.getResponseCode());
        assertEquals(saved.getPath(), outcome.response.getResponseData());
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void anExpiredLoginIsMetByOneReLogin() throws Exception {
        byte[] first = bytes(1000);
        assertEquals(200, upload(localFile("first.bin", first), null).response.getResponseCode());

        // a fresh upload of more than one section: its first section meets the 403
        server.expireLogins();
        byte[] data = bytes(600 * 1024);
        Outcome uploaded = upload(localFile("after-expiry.bin", data), null);
        assertEquals(200, uploaded.response.getResponseCode());
        assertEquals(uploaded.createdId, uploaded.response.getResponseData());
        assertArrayEquals(data, Files.readAllBytes(new File(serverData, "files/" + uploaded.createdId).toPath()));

        // a download: asking the size meets the 403
        server.expireLogins();
        File saved = new File(tmp.getRoot(), "downloaded.bin");
        Outcome downloaded = download(uploaded.createdId, saved);
        assertEquals(200, downloaded.response.getResponseCode());
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aMissingFileOrAServerErrorAnswersFail() throws Exception {
        Outcome missing = upload(new File(tmp.getRoot(), "no-such-file.txt"), null);
        assertEquals(400, missing.response.getResponseCode());
        assertTrue(error(missing).contains("上传的文件不存在"));

        Outcome unknown = download("no-such-id", new File(tmp.getRoot(), "unknown.bin"));
        assertEquals(400, unknown.response.getResponseCode());
        assertTrue(error(unknown), error(unknown).contains("服务器不存在该文件：no-such-id"));

        server.stop();
        Outcome down = upload(localFile("offline.bin", bytes(100)), null);
        assertEquals(400, down.response.getResponseCode());
    }

    /** One transfer's outcome as its listener hears it. */
    private static class Outcome extends FSListener {
        final CountDownLatch done = new CountDownLatch(1);
        String createdId;
        HttpResponse response;

        @Override
        public void serverFileCreated(String fileId) {
            createdId = fileId;
        }

        @Override
        public void finished(HttpResponse res) {
            response = res;
            done.countDown();
        }

        Outcome await() throws InterruptedException {
            assertTrue("finished in time", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private static Outcome upload(File local, String fileId) throws InterruptedException {
        Outcome outcome = new Outcome();
        FSUploadUtil.uploadFile(local.getPath(), fileId, outcome);
        return outcome.await();
    }

    private static Outcome download(String fileId, File saveTo) throws InterruptedException {
        Outcome outcome = new Outcome();
        FSDownloadUtil.downloadFile(fileId, saveTo.getPath(), outcome);
        return outcome.await();
    }

    private static String error(Outcome outcome) {
        return ((HttpErrorBean) outcome.response.getResponseData()).ERRORS;
    }

    private File localFile(String name, byte[] data) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private void serverFile(String fileId, byte[] data) throws Exception {
        File file = new File(serverData, "files/" + fileId);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static byte[] bytes(int n) {
        byte[] data = new byte[n];
        new Random(n).nextBytes(data);
        return data;
    }
}
