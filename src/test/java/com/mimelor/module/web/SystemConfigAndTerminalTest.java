/*
 * Checks a page's system-config and terminal calls through AppHost against a local MaspServer.
 * During each test a JVM-wide proxy selector throws NetworkOnMainThreadException whenever a
 * connection is opened on the main looper thread. One test saves and reads back the config, checks
 * the HTTP header parameters built from it and checks the user kept after login. Two tests cover
 * terminal registration and activation, including a wrong code, an unregistered terminal and a
 * stopped server. tearDown puts back the selector that was the default before.
 */
package com.mimelor.module.web;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimelor.module.masp.config.SettingBus;
import com.mimelor.module.masp.identify.IdentityBuss;
import com.mimelor.module.masp.utils.MaspHelper;
import com.mimelor.webapp.host.AppHost;

import masp.MaspServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** A page's system config and terminal calls against the stand-in MASP server. */
@RunWith(RobolectricTestRunner.class)
public class SystemConfigAndTerminalTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MaspServer server;
    private AppHost host;
    private ProxySelector jvmProxySelector;

    @Before
    public void setUp() throws Exception {
        // Android refuses network on the main thread: every connection asks the proxy selector first
        jvmProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                // Off the main thread, connections go direct.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        server = MaspServer.start(0, tmp.newFolder("masp"));
        host = new AppHost(true, null).launch();
    }

    @After
    public void tearDown() {
        server.stop();
        ProxySelector.setDefault(jvmProxySelector);
    }

    @Test
    public void systemConfigIsSavedAnsweredSentInTheHeaderAndTheUserKept() {
        host.call("saveSystemConfig({server_url: 'http://127.0.0.1:" + server.port() + "', env_id: 'e1', token: 't9'})");
        host.call("getSystemConfig(function cfg(c) {})");

        String answer = last("js: cfg(");
        // The event looks like js: cfg("…"). Cutting the prefix and the closing parenthesis leaves
        // a JSON string literal, which is parsed once to unquote it and again to read the object.
        JsonObject config = JsonParser.parseString(JsonParser.parseString(
                answer.substring("js: cfg(".length(), answer.length() - 1)).getAsString()).getAsJsonObject();
        // The saved root URL is answered with /masp/services appended to it.
        assertEquals("http://127.0.0.1:" + server.port() + "/masp/services", config.get("server_url").getAsString());
        assertEquals("e1", config.get("env_id").getAsString());
        assertEquals("t9", config.get("token").getAsString());
        // The header parameters are JSON that carries the same env id and token under the names
        // envId and token.
        JsonObject header = JsonParser.parseString(MaspHelper.getHttpHeaderParam(host.app)).getAsJsonObject();
        assertEquals("e1", header.get("envId").getAsString());
        assertEquals("t9", header.get("token").getAsString());

        host.call("loginFeedBack('SUCCESS', {token: 't9', userName: 'bob'})");
        assertEquals("bob", IdentityBuss.getInstance().getmUserInfo().getUserName());
    }

    @Test
    public void aTerminalRegistersAndActivatesWithItsCode() {
        host.call("saveSystemConfig({server_url: 'http://127.0.0.1:" + server.port() + "'})");
        host.call("registerTerminal('前台', '13800000000', function reg(s, r) {})");
        // Registration answers "true" together with the terminal name.
        host.expect("js: reg(\"true\",\"前台\")");

        host.call("activateTerminal('前台', '13800000000', '000000', function act(s, r) {})");
        // '000000' is not the code the server holds, so activation answers "false" but still
        // echoes the name.
        host.expect("js: act(\"false\",\"前台\")");

        // The valid code is the one the server holds for this device's unique id, read back
        // through SettingBus.
        String code = server.activationCode(SettingBus.getInstance().getmSettingBean(host.app).getDeviceUniqueId());
        host.call("activateTerminal('前台', '13800000000', '" + code + "', function act2(s, r) {})");
        host.expect("js: act2(\"true\",\"前台\")");
    }

    @Test
    public void anUnregisteredTerminalIsNotActivatedAndAServerDownAnswersFalse() {
        host.call("saveSystemConfig({server_url: 'http://127.0.0.1:" + server.port() + "'})");
        host.call("activateTerminal('前台', '13800000000', '123456', function act(s, r) {})");
        // Activation before any registration is answered with a toast.
        host.expect("toast: 请先注册！");

        server.stop();
        host.call("registerTerminal('前台', '13800000000', function reg(s, r) {})");
        // With the server stopped, registration answers "false" and an empty name.
        host.expect("js: reg(\"false\",\"\")");
    }

    /**
     * Returns the newest event with the prefix, or a text listing all events when none matches.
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
