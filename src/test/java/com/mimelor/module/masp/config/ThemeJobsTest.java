/*
 * Exercises a page's theme calls through AppHost and checks the callback answers, the page that
 * gets loaded and the files under SourseConfig.localSourcePath. setUp writes the themes into the
 * server's data folder before starting the server, then points the app at it. Callbacks show up in
 * host.events as js: lines with the function name and its arguments, so each call names its
 * callback uniquely to tell its answer apart from earlier ones.
 */
package com.mimelor.module.masp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A page's theme calls against the stand-in MASP server holding the built-in theme and a second one, "blue". */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File serverData;
    private MaspServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        serverData = tmp.newFolder("masp");
        // default keeps the built-in identifier element; only its version changes to 7.
        theme("default", "<themeIdentifier value=\"default\" />");
        theme("blue", "<themeIdentifier value=\"blue\" />");
        server = MaspServer.start(0, serverData);
        host = new AppHost(true, null).launch();
        host.call("saveSystemConfig({server_url: 'http://127.0.0.1:" + server.port() + "'})");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPageDownloadsSelectsUpdatesAndDeletesThemes() throws Exception {
        host.call("downloadTheme('blue', function dl(s, m) {})");
        host.expect("js: dl(\"SUCCESS\",\"下载主题成功\")");
        host.call("getLocalTheme(function lt(s, l) {})");
        // Only the start of the JSON list is matched: blue comes first, not current (currentTheme
        // 0), right after its download.
        assertTrue(last("js: lt"), last("js: lt").startsWith("js: lt(\"SUCCESS\",\"[{\\\"currentTheme\\\":\\\"0\\\",\\\"id\\\":\\\"blue\\\""));

        host.call("selectTheme('blue')");
        // Selecting a theme restarts the login page from that theme's folder.
        host.expect("started: .activity.LoginActivity");
        assertTrue(host.pageUrl(host.currentWebView()).endsWith("/source/blue/login.html"));
        host.call("resourceVersion(function v(x) {})");
        // 7 is the version theme() writes into every server-side config.xml.
        host.expect("js: v(\"7\")");

        // Changing a page on the server and calling updateResource must bring the new content into
        // the local copy.
        Files.write(new File(serverData, "themes/blue/login.html").toPath(), "<p>v8</p>".getBytes(StandardCharsets.UTF_8));
        host.call("updateResource('blue')");
        assertEquals("<p>v8</p>", new String(Files.readAllBytes(
                new File(SourseConfig.localSourcePath, "blue/login.html").toPath()), StandardCharsets.UTF_8));

        // default is downloaded and made current first, since the current theme cannot be deleted.
        host.call("downloadTheme('default', function dl(s, m) {})");
        host.call("selectTheme('default')");
        assertTrue(host.pageUrl(host.currentWebView()).endsWith("/source/default/login.html"));
        host.call("deleteTheme('blue', function del(s, m) {})");
        host.expect("js: del(\"SUCCESS\",\"删除主题成功\")");
        assertFalse(new File(SourseConfig.localSourcePath, "blue/login.html").exists());
    }

    @Test
    public void theCurrentThemeIsNeverDeletedAndUnknownOrUnreachableThemesFail() throws Exception {
        // a first start: nothing downloaded yet
        host.call("selectTheme('blue')");
        // Deleting default fails here, with blue never downloaded.
        host.call("deleteTheme('default', function del(s, m) {})");
        host.expect("js: del(\"FAIL\",\"删除主题失败\")");

        host.call("downloadTheme('blue', function dl(s, m) {})");
        host.call("deleteTheme('default', function del2(s, m) {})");
        host.expect("js: del2(\"FAIL\",\"删除主题失败\")");
        // The refused delete leaves the default theme's files in place.
        assertTrue(new File(SourseConfig.localSourcePath, "default/login.html").exists());
        host.call("selectTheme('blue')");
        // blue is now current, so it cannot be deleted either.
        host.call("deleteTheme('blue', function del3(s, m) {})");
        host.expect("js: del3(\"FAIL\",\"删除主题失败\")");

        // green is not on the server, so its download fails; once the server stops, even a held
        // theme fails.
        host.call("downloadTheme('green', function dl2(s, m) {})");
        host.expect("js: dl2(\"FAIL\",\"下载主题失败\")");
        server.stop();
        host.call("downloadTheme('default', function dl3(s, m) {})");
        host.expect("js: dl3(\"FAIL\",\"下载主题失败\")");
    }

    @Test
    public void aThemeWhoseConfigLacksThemeIdentifierIsRefusedAtTheNextStart() throws Exception {
        // An empty identifierElement removes the themeIdentifier element from plain's config.xml.
        theme("plain", "");
        host.call("downloadTheme('plain', function dl(s, m) {})");
        host.call("selectTheme('plain')");
        host.expect("toast: null"); // the fault message carries no text

        // A fresh LoginActivity start falls back to the default theme's login page.
        host.start("LoginActivity", null);
        assertTrue(host.pageUrl(host.currentWebView()).endsWith("/source/default/login.html"));
    }

    /** The built-in theme's files under another identifier element, in version 7. */
    private void theme(String id, String identifierElement) throws Exception {
        File dir = new File(serverData, "themes/" + id);
        dir.mkdirs();
        // Every built-in theme file is copied, so the themes differ only in config.xml.
        for (File f : new File("src/main/theme").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        File config = new File(dir, "config.xml");
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
                .replace("<themeIdentifier value=\"default\" />", identifierElement)
                .replace("<version value=\"1\" />", "<version value=\"7\" />").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Searches the events from newest back for one starting with prefix; if none is found it
     * returns a text listing all events, so an assertion on it fails with that text shown.
     */
    private String last(String prefix) {
        for (int i = host.events.size() - 1; i >= 0; i--) {
            if (host.events.get(i).startsWith(prefix)) {
                return host.events.get(i);
            }
        }
        return "no " + prefix + " in " + host.events;
    }
}
