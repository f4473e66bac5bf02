// Stand-in for an ad SDK's internals (its request sender): sends a request over HTTP and reads the reply as
// one package name per line.
package com.inmobi.a;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class e {
	// Returns the reply's non-blank lines as entries, or null when the request fails
	public static c a(b_2 request) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
			connection.setConnectTimeout(request.r);
			connection.setReadTimeout(request.s);
			for (Map.Entry<String, String> header : request.headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (request instanceof f) {
				// The report posts the remaining package names, one per line
				StringBuilder body = new StringBuilder();
				for (Object entry : ((f) request).entries) {
					body.append(((d) entry).a).append('\n');
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				return null;
			}
			List<d> entries = new ArrayList<>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty()) {
					entries.add(new d(line));
				}
			}
			reader.close();
			return new c(entries);
		} catch (Exception ex) {
			return null;
		}
	}
}
