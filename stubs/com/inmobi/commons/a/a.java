// Stand-in for an ad SDK's internals (its shared context holder): keeps the Context the host hands over.
package com.inmobi.commons.a;

import android.content.Context;

public class a {
	private static Context context;

	// Called by the host to hand over its Context
	public static void a(Context c) {
		context = c;
	}

	// The Context handed over, null until then
	public static Context b() {
		return context;
	}
}
