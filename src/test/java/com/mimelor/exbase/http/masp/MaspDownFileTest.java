package com.mimelor.exbase.http.masp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** A MASP download whose size the server does not give (no File-Size, no Content-Length). */
@RunWith(RobolectricTestRunner.class)
public class MaspDownFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aDownloadOfUnknownSizeIsSavedWithOrWithoutAListener() throws Exception {
        final byte[] data = new byte[100 * 1024];
        new Random(1).nextBytes(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(data);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/masp/services";
            final List<Float> progress = new ArrayList<>();
            final List<HttpResponse> done = new ArrayList<>();
            File saved = new File(tmp.getRoot(), "heard.bin");
            new MaspDownFileMethod(saved.getPath(), new MaspHttpRequest(null, url, "{}", "download", "{}", String.class,
                    new HttpRequest.DoRequestListener() {
                        @Override
                        public void reportProgress(float p) {
                            progress.add(p);
                        }

                        @Override
                        public void finished(HttpResponse response) {
                            done.add(response);
                        }
                    })).run();
            assertEquals(200, done.get(0).getResponseCode());
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
            for (float p : progress) {
                assertTrue("progress " + p, p >= 0);
            }

            File unheard = new File(tmp.getRoot(), "unheard.bin");
            new MaspDownFileMethod(unheard.getPath(),
                    new MaspHttpRequest(null, url, "{}", "download", "{}", String.class, null)).run();
            assertArrayEquals(data, Files.readAllBytes(unheard.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
