/*
 * Drives g.refresh against a local HTTP server: /list returns three package names and /report
 * records each line posted back. Each test gets a fresh server and config, marks
 * com.example.installed as installed, then checks what is reported, whether a fetch happens for a
 * given stored time, and the time stored afterwards.
 */
package com.inmobi.a;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    /**
     * Written by the server's handler threads and read by the test thread, hence the atomic
     * counter and copy-on-write list.
     */
    private final AtomicInteger fetches = new AtomicInteger();
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private final p.a config = new p.a();
    private HttpServer server;

    @Before
    public void serveTheList() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back below to build the
        // URLs.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/list", exchange -> {
            fetches.incrementAndGet();
            byte[] body = "com.example.installed\ncom.example.first\ncom.example.second\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/report", exchange -> {
            BufferedReader reader = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) reported.add(line);
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        config.b = base + "/list";
        config.c = base + "/report";
        config.d = 3600;
        config.g = 5;

        Context context = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Installed through Robolectric's package manager shadow, so of the three listed names
        // only com.example.installed counts as present.
        shadowOf(context.getPackageManager()).installPackage(installed);
        com.inmobi.commons.a.a.a(context);
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    @Test
    public void refreshReportsTheListedPackagesNotInstalledAndRecordsTheTime() throws Exception {
        g updater = new g();
        long before = System.currentTimeMillis();
        updater.refresh(config);
        await(updater);
        // Only the two names not installed are reported, in list order.
        assertEquals(Arrays.asList("com.example.first", "com.example.second"), reported);
        // The stored carb_last_update_ts must fall between the clock before the refresh and now.
        long recorded = updater.prefs.a.b("carb_last_update_ts", 0L);
        assertTrue(recorded >= before && recorded <= System.currentTimeMillis());
    }

    @Test
    public void refreshFetchesOnlyOnceTheIntervalHasPassed() throws Exception {
        g updater = new g();
        // Stored 3599 s ago, one second short of config.d's 3600, refresh must not start: updating
        // stays false and the list is never fetched.
        updater.prefs.a.a("carb_last_update_ts", System.currentTimeMillis() - 3599 * 1000L);
        updater.refresh(config);
        assertFalse(updater.updating);
        assertEquals(0, fetches.get());

        // At exactly 3600 s ago the refresh goes ahead and fetches once.
        updater.prefs.a.a("carb_last_update_ts", System.currentTimeMillis() - 3600 * 1000L);
        updater.refresh(config);
        await(updater);
        assertEquals(1, fetches.get());
    }

    @Test
    public void withoutAContextEveryListedPackageIsKept() throws Exception {
        // With null passed, nothing is filtered out, so even com.example.installed is reported.
        com.inmobi.commons.a.a.a(null);
        g updater = new g();
        updater.refresh(config);
        await(updater);
        assertEquals(Arrays.asList("com.example.installed", "com.example.first", "com.example.second"), reported);
    }

    /** The update runs on its own thread; waits until it has finished. */
    private static void await(g updater) throws InterruptedException {
        // Polls every 20 ms, at most 500 times (about 10 s), before failing.
        for (int i = 0; i < 500 && updater.updating; i++) Thread.sleep(20);
        assertFalse("update still running", updater.updating);
    }
}
