// Stand-in for an ad SDK's internals (its package-list request): an address, headers and timeouts.
package com.inmobi.a;

import java.util.Map;

public class b_2 {
	public final String url;
	public final String e;
	public final Map<String, String> f;
	public final Map<String, String> headers;
	public int r; // connect timeout in ms
	public int s; // read timeout in ms
	public int v;

	public b_2(String url, String e, Map<String, String> f, Map<String, String> headers) {
		this.url = url;
		this.e = e;
		this.f = f;
		this.headers = headers;
	}
}
