// Stand-in for an ad SDK's internals (its shared request settings): the headers every request carries.
package com.inmobi.a;

import java.util.HashMap;
import java.util.Map;

public class o {
	private static final o instance = new o();

	private final Map<String, String> headers = new HashMap<>();

	public static o a() {
		return instance;
	}

	public Map<String, String> d() {
		return headers;
	}
}
