// Stand-in for an ad SDK's internals (its configuration): plain fields the host fills in.
package com.inmobi.a;

import java.util.Map;

public class p {
	public static class a {
		public String b;              // address of the package list
		public String c;              // address the report goes to
		public long d;                // interval between updates, in seconds
		public String e;              // handed to the requests
		public Map<String, String> f; // handed to the requests
		public int g;                 // request timeout, in seconds
		public int h;                 // handed to request.v
	}
}
