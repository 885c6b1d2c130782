/*
 * Starts a MaspServer that writes into a temporary folder and launches the app host. The host's
 * print stream, at each "crash: " line, records how many files the server's logs folder holds at
 * that moment. The test then sets a log URL and triggers two crashes. The recorded counts show the
 * order of events: the crash log is stored before the system's handler prints. With the server
 * stopped, the handler still prints even though no new log arrives.
 */
package com.mimelor.module.masp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimelor.module.masp.config.SettingBus;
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
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** An uncaught exception after a page's setLogUrl, against the stand-in MASP server. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The server's logs folder; list() returns null while it is absent, which the print stream
     * counts as zero.
     */
    private File logs;
    private MaspServer server;
    private AppHost host;
    /** For each crash the system's handler got: how many logs the server held by then. */
    private final List<Integer> logsWhenTheSystemGotIt = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File serverData = tmp.newFolder("masp");
        logs = new File(serverData, "logs");
        // Port 0 is passed and the real port is read back through server.port() when the log URL
        // is built.
        server = MaspServer.start(0, serverData);
        // Every other print is discarded. The count is taken at the moment the "crash: " line is
        // printed, so it shows whether the upload had finished by then.
        host = new AppHost(true, new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.startsWith("crash: ")) {
                    String[] held = logs.list();
                    logsWhenTheSystemGotIt.add(held == null ? 0 : held.length);
                }
            }
        }).launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCrashIsPostedToTheLogUrlBeforeTheSystemGetsItAndWithTheServerDownTheSystemStillDoes() throws Exception {
        // The URL points at the server's /log/crash path, so each crash should leave one file in
        // logs.
        host.call("setLogUrl('http://127.0.0.1:" + server.port() + "/log/crash')");
        host.crash();

        File[] held = logs.listFiles();
        assertEquals(1, held.length);
        JsonObject log = JsonParser.parseString(new String(Files.readAllBytes(held[0].toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The stored JSON carries the exception text and the device id that SettingBus holds for
        // this app.
        assertTrue(log.get("appLog.error_content").getAsString().startsWith("java.lang.RuntimeException: shell-induced crash"));
        assertEquals(SettingBus.getInstance().getmSettingBean(host.app).getDeviceUniqueId(),
                log.get("appLog.device_id").getAsString());

        // After the stop the second crash has nowhere to post, so the folder still holds one file.
        // List.of(1, 1) means both crashes reached the system's handler, each with exactly one
        // stored log.
        server.stop();
        host.crash();
        assertEquals(List.of(1, 1), logsWhenTheSystemGotIt);
    }
}
