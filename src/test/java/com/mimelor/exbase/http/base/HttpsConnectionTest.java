package com.mimelor.exbase.http.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/** Secure connections made by the connection factory. */
@RunWith(RobolectricTestRunner.class)
public class HttpsConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aServerTheSystemDoesNotTrustAndAnUnprovenHostNameAreRefused() throws Exception {
        char[] password = "secret1".toCharArray();
        File store = new File(tmp.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret1", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            HttpURLConnection conn = new DefaultHttpConnectionFactory()
                    .createConnection("https://127.0.0.1:" + server.getAddress().getPort() + "/");
            try {
                conn.getResponseCode();
                fail("a self-signed certificate was accepted");
            } catch (SSLException expected) {
            }

            SSLSession session = serverContext.createSSLEngine().getSession();
            assertFalse(((HttpsURLConnection) conn).getHostnameVerifier().verify("example.com", session));
            assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("example.com", session));
        } finally {
            server.stop(0);
        }
    }
}
