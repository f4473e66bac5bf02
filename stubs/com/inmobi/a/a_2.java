// Stand-in for an ad SDK's internals (its preferences): an in-memory key-value store in field a.
package com.inmobi.a;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
	public final Store a = new Store();

	public static class Store {
		private final Map<String, Long> values = new HashMap<>();

		public synchronized long b(String key, long defaultValue) {
			Long value = values.get(key);
			return value == null ? defaultValue : value;
		}

		public synchronized void a(String key, long value) {
			values.put(key, value);
		}
	}
}
