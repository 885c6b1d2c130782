/*
 * Drives the app through AppHost against a MaspServer and checks the update check: which dialog or
 * toast appears, what gets downloaded and where it ends up. setUp starts the server on a free port
 * and saves its address as server_url before any test call, so every request reaches that server;
 * tearDown stops it. file writes into the server's data folder, which the server reads on each
 * request, so a test can change what is offered between two calls.
 */
package com.mimelor.module.masp.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/** The update check (a page's appCheckUpdate and IndexActivity's on start) against the stand-in MASP server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The offer for version 2.0, shared by the tests that expect it to appear and the one that
     * expects it to be absent.
     */
    private static final String OFFER = "dialog: 升级提示 / 检测到软件有更新的版本，版本号为2.0，是否进行更新？ [现在更新] [以后提醒] [忽略此版本]";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File serverData;
    private MaspServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        serverData = tmp.newFolder("masp");
        // Port 0 lets the server pick a free port, read back by port() when server_url is saved.
        server = MaspServer.start(0, serverData);
        host = new AppHost(true, null).launch();
        host.call("saveSystemConfig({server_url: 'http://127.0.0.1:" + server.port() + "'})");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewerAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        // 300 KiB of seeded random bytes, so the installed content can be compared byte for byte
        // with what the server served.
        byte[] apk = file("apk/2.0.apk", bytes(300 * 1024));

        host.call("appCheckUpdate()");
        host.expect(OFFER);
        host.tap("现在更新");

        host.expect("toast: 安装包下载成功");
        // The installer intent is taken to be the last one handed to another app.
        Intent installer = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Reading through the content resolver checks that the intent's URI resolves to the
        // downloaded bytes.
        try (InputStream in = host.app.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void theSameVersionOrAServerDownIsNoOfferAndTypeOneForcesTheUpgrade() throws Exception {
        file("apk/1.0.apk", bytes(10));
        host.call("appCheckUpdate()");
        // The joined events are the message, so a failure shows what did appear.
        assertFalse(String.join("\n", host.events), String.join("\n", host.events).contains("dialog: 升级提示"));

        file("apk/2.0.apk", bytes(10));
        // An empty 2.0.force beside 2.0.apk makes the server send appObject type 1, which gives
        // the one-button forced-upgrade dialog.
        file("apk/2.0.force", new byte[0]);
        host.call("appCheckUpdate()");
        host.expect("dialog: 升级提示 / 检测到新版本2.0, 需要升级后才能继续使用. [确定]");

        // With the server stopped the check cannot get an answer and a toast reports the failure.
        server.stop();
        host.call("appCheckUpdate()");
        host.expect("toast: 检查更新失败");
    }

    @Test
    public void anIgnoredVersionIsNotOfferedOnStartButAPageCheckOffersItAgain() throws Exception {
        file("apk/2.0.apk", bytes(10));
        host.start("IndexActivity", null);
        host.expect(OFFER);
        // Ignoring 2.0 is kept across starts of IndexActivity.
        host.tap("忽略此版本");
        host.back();

        // Clearing events makes the assertFalse below see only what the second start produced.
        host.events.clear();
        host.start("IndexActivity", null);
        host.expect("toast: 已忽略升级版本2.0");
        assertFalse(host.events.contains(OFFER));

        host.back();
        // A page's own check offers the ignored version again.
        host.call("appCheckUpdate()");
        host.expect(OFFER);
    }

    @Test
    public void aNewerThemeIsDownloadedMadeCurrentAndTheLoginStartsAfreshWithIt() throws Exception {
        // the built-in theme in version 2, with another login page
        file("themes/default/config.xml", new String(Files.readAllBytes(new File("src/main/theme/config.xml").toPath()),
                StandardCharsets.UTF_8).replace("<version value=\"1\" />", "<version value=\"2\" />")
                .getBytes(StandardCharsets.UTF_8));
        // A login page that differs from the built-in one, so reading the local copy proves the
        // new theme was downloaded.
        file("themes/default/login.html", "<p>new login</p>".getBytes(StandardCharsets.UTF_8));

        host.start("IndexActivity", null);

        // The newer theme makes the app restart the login, now from the downloaded theme's folder.
        host.expect("started: .activity.LoginActivity");
        assertTrue(host.pageUrl(host.currentWebView()).endsWith("/source/default/login.html"));
        assertEquals("<p>new login</p>", new String(Files.readAllBytes(
                new File(SourseConfig.localSourcePath, "default/login.html").toPath()), StandardCharsets.UTF_8));
        // resourceVersion reports 2, the version written into the server's config.xml.
        host.call("resourceVersion(function v(x) {})");
        host.expect("js: v(\"2\")");
    }

    /**
     * Writes data to path under the server's data folder, creating parent folders, and returns
     * data so the caller can compare against it.
     */
    private byte[] file(String path, byte[] data) throws Exception {
        File file = new File(serverData, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    private static byte[] bytes(int n) {
        byte[] data = new byte[n];
        // Seeding Random with n gives the same bytes on every run for a given size.
        new Random(n).nextBytes(data);
        return data;
    }
}
