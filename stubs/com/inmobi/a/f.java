// Stand-in for an ad SDK's internals (its report request): a request that carries the remaining entries.
package com.inmobi.a;

import java.util.List;
import java.util.Map;

public class f extends b_2 {
	public final List entries;
	public final c response;

	public f(String url, String e, Map<String, String> f, Map<String, String> headers, List entries, c response) {
		super(url, e, f, headers);
		this.entries = entries;
		this.response = response;
	}
}
