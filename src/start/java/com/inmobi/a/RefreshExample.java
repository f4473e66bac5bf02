/*
 * Runs one refresh of the class g under Robolectric, against a local HTTP server that serves a
 * list of package names and collects whatever is posted back, with one of the listed packages
 * installed on the emulated device. main runs the single test through JUnit so it can be started
 * as a program. refresh hands the application Context to com.inmobi.commons.a.a.a, installs the
 * package, starts the server and fills a p.a with the two server addresses and two numbers. It
 * then calls refresh and polls the updating flag until it clears. The server's handlers write into
 * a shared StringBuilder that the test prints afterwards, together with the stored time.
 */
package com.inmobi.a;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

// Example: one update of the package list, with one of the listed packages installed on the device
@RunWith(RobolectricTestRunner.class)
public class RefreshExample {

	public static void main(String[] args) {
		// The exit status is 0 only when the test passed, so a script can check the result; each
		// failure's description and stack trace are printed first.
		Result result = JUnitCore.runClasses(RefreshExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.toString());
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void refresh() throws Exception {
		// The host hands over its Context
		Context context = RuntimeEnvironment.getApplication();
		com.inmobi.commons.a.a.a(context);

		// Registers com.example.installed with Robolectric's package manager, so the first name in
		// the served list is installed on the device and the other two are not.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		Shadows.shadowOf(context.getPackageManager()).installPackage(installed);

		final StringBuilder reported = new StringBuilder();
		// Port 0 lets the system pick a free port; the real port is read back from getAddress when
		// the base address is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/list", exchange -> {
			// The body holds three names, one per line, with an empty line before the last one.
			byte[] body = "com.example.installed\ncom.example.first\n\ncom.example.second\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.createContext("/report", exchange -> {
			// Reads the whole request body line by line into reported; this runs on the server's
			// thread, and the test reads reported only after the updating flag has cleared.
			BufferedReader reader = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				reported.append(line).append('\n');
			}
			System.out.println("Report endpoint received:\n" + reported);
			// A length of -1 sends the 200 status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			p.a config = new p.a();
			config.b = base + "/list";
			config.c = base + "/report";
			config.d = 3600;
			config.g = 5;

			g updater = new g();
			updater.refresh(config);
			// Checks the updating flag every 50 ms after refresh returns; there is no time limit,
			// so the loop runs until the flag turns false.
			while (updater.updating) {
				Thread.sleep(50);
			}

			System.out.println("Reported: " + reported.toString().trim().replace('\n', ' '));
			// Reads carb_last_update_ts with a default of 0, so a printed 0 means no time was
			// stored.
			System.out.println("Recorded time: " + updater.prefs.a.b("carb_last_update_ts", 0L));
		} finally {
			// Stopping in finally frees the port even when refresh throws; the 0 means exchanges
			// still in progress get no grace period.
			server.stop(0);
		}
	}
}
