/*
 * Runs the page's file calls (upload, service download, HTTP download, open and install) through
 * AppHost against a local MaspServer whose data folder also holds the served files. Each test then
 * checks the callbacks recorded in host.events, the bytes on disk and the download records. setUp
 * saves a system config pointing at the server and reports a successful login before every test,
 * so each job runs with a server URL and a token. Small helpers build URLs, place server files,
 * look up download records and find the newest event with a given prefix.
 */
package com.mimelor.module.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mimelor.webapp.host.AppHost;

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
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The file jobs as a page runs them, against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File serverData;
    private MaspServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        serverData = tmp.newFolder("masp");
        server = MaspServer.start(0, serverData);
        host = new AppHost(true, null).launch();
        host.call("saveSystemConfig({server_url: '" + url("") + "', token: 't1'})");
        host.call("loginFeedBack('SUCCESS', {token: 't1', userName: 'alice'})");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadSendsTheFileAndThePageHearsItsNewId() throws Exception {
        // 1500 * 1024 = 1,536,000 bytes; progress must still reach exactly 100.0 and done() must
        // report SUCCESS with an empty message.
        byte[] data = bytes(1500 * 1024);
        File local = tmp.newFile("notes.bin");
        Files.write(local.toPath(), data);

        host.call("uploadFileByAbsPath('u', '" + local + "', '', function created(t, id) {}, "
                + "function progress(t, p) {}, function done(t, r, m) {})");

        // Events are joined with newlines so one regex can pull out the id passed to created().
        // That id names the stored copy under files/ on the server.
        Matcher created = Pattern.compile("js: created\\(\"u\", \"(.+)\"\\)").matcher(String.join("\n", host.events));
        assertTrue(host.events.toString(), created.find());
        assertTrue(host.events.contains("js: progress(\"u\", 100.0)"));
        assertEquals("js: done(\"u\", \"SUCCESS\", \"\")", last("js: done"));
        assertArrayEquals(data, Files.readAllBytes(new File(serverData, "files/" + created.group(1)).toPath()));
    }

    @Test
    public void serviceFileDownloadsInSectionsAndIsRecorded() throws Exception {
        // 1200 * 1024 = 1,228,800 bytes, placed as files/f1.pdf, the id the page asks for.
        byte[] data = bytes(1200 * 1024);
        serverFile("f1.pdf", data);

        host.call("downloadSerivceFile('d', 'f1.pdf', 'job-report.pdf', function progress(t, p) {}, "
                + "function done(t, r, m) {})");

        // A service download keeps the name the page gave, and done() reports the saved absolute
        // path as its message.
        File saved = new File(WebModuleConfig.mDownLoadFilePath, "job-report.pdf");
        assertEquals("js: done(\"d\", \"SUCCESS\", \"" + saved + "\")", last("js: done"));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        assertTrue(recorded(DownloadFileBean.FILE_TYPE_DOCUMENT, saved));
    }

    @Test
    public void httpDownloadSavesTheUrlsBytesAndAFailureLeavesNoFile() throws Exception {
        host.call("downloadHttpFile('h', '" + url("/docs/a.txt") + "', 'a.txt', function progress(t, p) {}, "
                + "function done(t, r, m) {})");
        // Before docs/a.txt exists the request fails, and done() answers FAIL with the app's
        // message.
        assertEquals("js: done(\"h\", \"FAIL\", \"下载HttpFile失败\")", last("js: done"));

        File source = new File(serverData, "docs/a.txt");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "hello".getBytes());
        host.call("downloadHttpFile('h', '" + url("/docs/a.txt") + "', 'a.txt', function progress(t, p) {}, "
                + "function done(t, r, m) {})");

        // An HTTP download is saved with the task id as a prefix: task 'h' and name 'a.txt' give
        // h_a.txt.
        File saved = new File(WebModuleConfig.mDownLoadFilePath, "h_a.txt");
        assertEquals("js: done(\"h\", \"SUCCESS\", \"" + saved + "\")", last("js: done"));
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
        assertTrue(recorded(DownloadFileBean.FILE_TYPE_DOCUMENT, saved));
    }

    @Test
    public void aClosedRecordStoreOpensAgainForTheNextDownload() throws Exception {
        File source = new File(serverData, "docs/b.txt");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), "hello".getBytes());
        // Closing the record database first checks that the next download still gets its record
        // stored.
        WebModuleConfig.getDownLoadFileManager(host.app).closeDB();

        host.call("downloadHttpFile('h', '" + url("/docs/b.txt") + "', 'b.txt', function progress(t, p) {}, "
                + "function done(t, r, m) {})");

        assertTrue(recorded(DownloadFileBean.FILE_TYPE_DOCUMENT, new File(WebModuleConfig.mDownLoadFilePath, "h_b.txt")));
    }

    @Test
    public void openFileHandsTheFileToAnotherAppOrAnswersFail() throws Exception {
        File file = tmp.newFile("letter.txt");

        host.call("openFile('" + file + "', function opened(r) {})");
        assertEquals("js: opened(\"SUCCESS\")", last("js: opened"));
        // The intent carries a content URI from the app's file provider rather than a file path,
        // with the MIME type of a .txt file.
        assertTrue(last("other app:"), last("other app:").matches(
                "other app: android.intent.action.VIEW content://com.mimelor.webapp.fileprovider/.*/letter.txt type=text/plain"));

        // With checkActivities(true), Robolectric fails any activity start that nothing resolves,
        // so this openFile has to answer FAIL.
        shadowOf(host.app).checkActivities(true); // no app on the phone opens it
        host.call("openFile('" + file + "', function opened(r) {})");
        assertEquals("js: opened(\"FAIL\")", last("js: opened"));
    }

    @Test
    public void installAppDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        File apk = new File(serverData, "apk/2.0.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), bytes(3000));

        host.call("installApp('" + url("/apk/2.0.apk") + "', function progress(p) {}, function installed(r) {})");

        // installed() reports SUCCESS_ followed by the local APK path; group 1 captures that path
        // so its bytes can be compared with the served file.
        Matcher result = Pattern.compile("js: installed\\(\"SUCCESS_(.+\\.apk)\"\\)").matcher(last("js: installed"));
        assertTrue(last("js: installed"), result.matches());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(result.group(1)).toPath()));
        assertTrue(last("other app:").endsWith(new File(result.group(1)).getName()
                + " type=application/vnd.android.package-archive"));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.port() + path;
    }

    private void serverFile(String fileId, byte[] data) throws Exception {
        File file = new File(serverData, "files/" + fileId);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /**
     * A record matches only when both its path and its size equal those of the saved file.
     */
    private boolean recorded(int type, File file) {
        for (DownloadFileBean bean : WebModuleConfig.getDownLoadFileManager(host.app).queryByType(type)) {
            if (bean.localFilePath.equals(file.getPath()) && bean.fileSize == file.length()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans from the end so the newest matching event wins. With no match it returns a text
     * listing all events instead of null, which fails the caller's comparison and shows the events
     * in the message.
     */
    private String last(String prefix) {
        for (int i = host.events.size() - 1; i >= 0; i--) {
            if (host.events.get(i).startsWith(prefix)) {
                return host.events.get(i);
            }
        }
        return "no " + prefix + " in " + host.events;
    }

    /**
     * Seeding Random with n makes the data repeatable: the same size always yields the same bytes.
     */
    private static byte[] bytes(int n) {
        byte[] data = new byte[n];
        new Random(n).nextBytes(data);
        return data;
    }
}
